package fr.garbelia.jira.alkpf.factory.fields;

/**
 * A field of a model's screen: its id, the tab it stands on, the operations it is shown for, and
 * its renderer (none: the default one).
 */
public class FieldDescriptor {

    private final String fieldId;
    private final String tabName;
    /**
     * The array is held as given, not copied.
     */
    private final String[] operations;
    private String rendererType;

    public FieldDescriptor(String _fieldId, String _tabName, String[] _operations) {
        this.fieldId = _fieldId;
        this.tabName = _tabName;
        this.operations = _operations;
    }

    /**
     * Returns this so the renderer can be set where the descriptor is built.
     */
    public FieldDescriptor setRendererType(String _rendererType) {
        this.rendererType = _rendererType;
        return this;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getTabName() {
        return tabName;
    }

}
