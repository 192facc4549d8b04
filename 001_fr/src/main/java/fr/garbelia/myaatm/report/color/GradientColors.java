package fr.garbelia.myaatm.report.color;

import java.util.ArrayList;
import java.util.List;

/**
 * One background colour for each level of a report tree, from a dark blue at the first level to a
 * light one at the last, and the style block that gives them to the levels' rows.
 */
public class GradientColors {
    /**
     * Red, green and blue parts of the first and of the last level's colour.
     */
    private static final int[] DARK = { 0x3b, 0x73, 0xaf };
    private static final int[] LIGHT = { 0xeb, 0xf2, 0xf9 };

    /**
     * The colours ("#rrggbb") of levels 1 to _nbLevels.
     *
     * @param _nbLevels the number of levels
     * @return one colour a level
     */
    public static List<String> getGradientsColors(int _nbLevels) {
        List<String> colors = new ArrayList<String>();
        // Zero or fewer levels give no colour and a style block with no class.
        for (int level = 0; level < _nbLevels; level++) {
            StringBuilder color = new StringBuilder("#");
            for (int c = 0; c < 3; c++) {
                // A single level takes the dark colour, which also avoids dividing by zero.
                // Otherwise each part moves in steps with integer division: for 3 levels the
                // middle red is 0x3b + 176 * 1 / 2 = 147, "93". Values stay between the dark and
                // light parts, so two hex digits always suffice.
                int value = _nbLevels == 1 ? DARK[c] : DARK[c] + (LIGHT[c] - DARK[c]) * level / (_nbLevels - 1);
                color.append(String.format("%02x", value));
            }
            colors.add(color.toString());
        }
        return colors;
    }

    /**
     * A style block with a class "level<n>" for each level, n from 1.
     *
     * @param _nbLevels the number of levels
     * @return the style block
     */
    public static String buildGradientStyleBlock(int _nbLevels) {
        StringBuilder block = new StringBuilder("<style type=\"text/css\">\n");
        List<String> colors = getGradientsColors(_nbLevels);
        for (int level = 0; level < colors.size(); level++) {
            block.append(".level").append(level + 1).append(" { background-color: ").append(colors.get(level)).append("; }\n");
        }
        return block.append("</style>").toString();
    }
}
