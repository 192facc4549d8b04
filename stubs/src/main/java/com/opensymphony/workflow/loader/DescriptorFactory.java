// Stand-in for the host's build of OSWorkflow: the factory of workflow descriptors that the served
// OSWorkflow 2.7.0 lacks; it hands out the 2.7.0 descriptor objects.
package com.opensymphony.workflow.loader;

public class DescriptorFactory
{
    private static DescriptorFactory factory = new DescriptorFactory();

    public static DescriptorFactory getFactory()
    {
        return factory;
    }

    public FunctionDescriptor createFunctionDescriptor()
    {
        return new FunctionDescriptor();
    }

    public ValidatorDescriptor createValidatorDescriptor()
    {
        return new ValidatorDescriptor();
    }
}
