package fr.garbelia.myaatm.workflow.function;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Map;

/**
 * 
 * This FunctionProvider is associated to a given post-function in a workflow.
 * When a transition is fired and validate, for each post-function associated this FunctionProvider action is executed.
 * It is used to start working: when the function is executed, the worker manager is asked to start
 * working on the issue for the current user.
 * 
 */
public class StartWorkingFunctionProvider extends AbstractWorkingFunctionProvider implements FunctionProvider {

	/**
	 * Constructor
	 * @param _workerManager The workerManager injection (Spring dependency injection for JIRA)
	 */
	public StartWorkingFunctionProvider(WorkerManager _workerManager) {
		super(_workerManager);
	}

	/** @{inheritDoc} */
	@Override
	public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		
		// Without a valid license the post-function does nothing and the transition still goes
		// through.
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return;
		}
		/** Resolve the current issue and user */
		super.execute(transientVars, args, ps);
		// Runs only after the parent execute has set the issue and user; calling it earlier would
		// pass stale or null values.
		this.workerManager.startWorking(this.user, this.issue);
	}

    /**
     * The three parameters are not used; the descriptor only points the workflow at this class by
     * name.
     */
    public  static FunctionDescriptor makeDescriptor( String _fieldName, String _fieldValue, String _fieldType ) {

        DescriptorFactory descriptorFactory = DescriptorFactory.getFactory();
        FunctionDescriptor descriptor = descriptorFactory.createFunctionDescriptor();

        descriptor.setType("class");

        Map args = descriptor.getArgs();
        // The workflow engine instantiates the provider from this class name, so renaming the
        // class changes what this registers.
        args.put("class.name", StartWorkingFunctionProvider.class.getName() );

        return descriptor;
 
    }
	
}
