package fr.garbelia.jira.alkpf.factory.fields;

/**
 * A field of a model's screen: its id, the tab it stands on, the operations it is shown for, and
 * its renderer (none: the default one).
 */
public class FieldDescriptor
{
    private final String fieldId;
    private final String tabName;
    private final String[] operations;
    private String rendererType;

    public FieldDescriptor(String fieldId, String tabName, String[] operations)
    {
        this.fieldId = fieldId;
        this.tabName = tabName;
        this.operations = operations;
    }

    public FieldDescriptor setRendererType(String rendererType)
    {
        this.rendererType = rendererType;
        return this;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public String getTabName()
    {
        return tabName;
    }

}
