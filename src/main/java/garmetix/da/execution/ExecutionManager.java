/*
 * Creates, stores, updates and removes executions by handing the work to an injected
 * IExecutionDAO. Its Throwable failures become CurrentOperationException with localized messages,
 * except on removal, where they are only printed. setExecutionDAO must be called before any method
 * that reads or writes the database, since all of them go through that field.
 */
package garmetix.da.execution;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

import garmetix.da.IExecutionManager;
import garmetix.da.IExecutionManagerDAO;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;

/**
 * Class that manages the executions.
 *
 */
class ExecutionManager implements IExecutionManager, IExecutionManagerDAO
{    
    private IExecutionDAO executionDAO;
    
    public ExecutionManager() {}
    
    public void setExecutionDAO(IExecutionDAO executionDAO) {
        this.executionDAO = executionDAO;
    }
    
    public long addExecution(Locale locale, ExecutionPriority priority, String group
            , String nick, String keyAccess)
        throws CurrentOperationException 
    {
        Execution execution = new Execution(group, nick, keyAccess, priority);
        try {           
            executionDAO.saveExecution(locale, execution);
            // The id is read after the save so that it holds the value assigned when the execution
            // was stored.
            return execution.getId();
        } catch (CurrentOperationException e) {
            // Errors for a missing problem or user already carry a localized message, so they pass
            // through unchanged; any other failure becomes the generic execution_add_failed
            // message.
            throw e;
        } catch (Throwable e) {
            throw new CurrentOperationException(
                    ResourcesUtil.getString(locale, "execution_add_failed"));
        }
    }
    
    public void removeExecution(Locale locale, long executionID) {
        try {
            executionDAO.removeExecution(locale, executionID);
        } catch (Throwable e) {
            // Failures, including an unknown id, are printed to standard error and are not passed
            // on to the caller.
            e.printStackTrace();
        }
    }
    
    public void updateExecution(Execution execution) throws Throwable {
        executionDAO.updateExecution(execution);
    }
    
    public void setTimeExecutionInformation(Execution execution) {
        // Only the in-memory execution is stamped with the current time; nothing is written until
        // updateExecution is called.
        execution.getInformation().setTimeInformation(System.currentTimeMillis());
    }
    
    public void setExecutionState(Execution execution, ExecutionState state) 
        throws Throwable
    {
        ExecutionState previousState = execution.getState();
        try {
            execution.setState(state);
            executionDAO.updateExecution(execution);
        } catch (Throwable e) {
            // Puts the old state back so the object in memory matches what the database still
            // holds after a failed update, then rethrows the original error.
            execution.setState(previousState);
            throw e;
        }
    }
    
    public Execution getExecution(long executionID) {
        return executionDAO.getExecution(executionID);
    }
    
    public Vector<Execution> getAllExecutions() {
        return executionDAO.getAllExecutions();
    }
    
    public void removeExecution(Session session, Execution execution) 
        throws Throwable 
    {
        executionDAO.removeExecution(session, execution);
    }
}
