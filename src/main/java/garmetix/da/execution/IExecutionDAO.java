package garmetix.da.execution;

import java.util.Locale;
import java.util.Vector;

import org.hibernate.Session;

/**
 * Contract for the execution store. Every write may throw any Throwable; the managers turn these
 * into localized CurrentOperationExceptions.
 */
interface IExecutionDAO 
{ 
    /**
     * Saves in the data base a given execution.
     * @param locale locale.
     * @param execution Execution to save.
     * @throws Throwable 
     */
    void saveExecution(Locale locale, Execution execution) 
        throws Throwable;
    
    /**
     * Removes in the data base a given execution.
     * @param locale locale.
     * @param executionID ID of execution to remove.
     * @throws Throwable 
     */
    void removeExecution(Locale locale, Long executionID) throws Throwable;
    
    /**
     * Removes in the data base a given execution.
     * @param session session for transaction.
     * @param execution Execution to remove.
     * @throws Throwable 
     */
    void removeExecution(Session session, Execution execution) throws Throwable;
    
    /**
     * Updates to database a given execution.
     * @param execution Execution to save.
     * @throws Throwable 
     */
    void updateExecution(Execution execution) throws Throwable;
    
    /**
     * Gets a execution to the given ID.
     * @param executionID ID of execution to get.
     * @return Return execution.
     */
    public Execution getExecution(long executionID);
    
    /**
     * Return the list of execution from the data base.
     * @return Return execution list.
     */
    public Vector<Execution> getAllExecutions();
}
