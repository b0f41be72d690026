package garmetix.rootserver;

import java.io.File;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import garmetix.communication.RequestServerCommunication;
import garmetix.communication.RootServerSchedulerCommunication;
import garmetix.da.IDAManager;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionInformation;
import garmetix.da.execution.ExecutionState;
import garmetix.da.group.Group;
import garmetix.da.problem.Problem;
import garmetix.da.problem.ProblemState;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.requestserver.RequestServerState;
import garmetix.da.solution.Solution;
import garmetix.da.user.User;
import garmetix.da.user.UserPrivilege;
import garmetix.directory.DirectoryZipper;
import garmetix.exception.CurrentOperationException;
import garmetix.exception.InvalidSessionException;
import garmetix.exception.PrivilegeException;
import garmetix.language.ResourcesUtil;
import garmetix.rootserver.scheduling.ISchedulingExecution;
import garmetix.rootserver.scheduling.ISchedulingResource;
import garmetix.util.Util;

public class Scheduler extends Thread implements RootServerSchedulerCommunication
{
	private static final long serialVersionUID = 1940796512932243675L;
	/**
	 * --------------------------------------------------------------
	 * --------------------------------------------------------------
	 * CONSTANTS
	 * --------------------------------------------------------------
	 * --------------------------------------------------------------
	 */

	/**
	 * Time in milliseconds before a server that was assigned to help can be assigned to help again
	 */
	private final int TIME_HELP;
	/**
	 * Number of verifications that a running execution may go unreported before it is removed from its server
	 */
	private final int TIMES_UNKNOWN_STATUS;

	/**
	 * --------------------------------------------------------------
	 * --------------------------------------------------------------
	 * OBJECTS
	 * --------------------------------------------------------------
	 * --------------------------------------------------------------
	 */

	/**
	 * Object to control the access to the database of the system data
	 */
	private IDAManager dam;
	/**
	 * Object to control the scheduling of executions (tasks)
	 */
	private ISchedulingExecution schedulingExecution;
	/**
	 * Object to control the scheduling of request servers (resources)
	 */
	private ISchedulingResource schedulingResources;	
	/**
	 * Executions that are running in the system
	 */
	private Vector<Long> executionsInSystem;
	/**
	 * Contain the Request Servers that were assigned to help another request server.
	 * The Second value is the time in which it was assigned
	 */
	private Hashtable<String, Long> serversThatHelp;
	/**
	 * Number of verifications in which a running execution was not reported by any request server
	 */
	private Hashtable<Long, Long> executionsUnknownStatus;
	/**
	 * Keep the request servers that cannot attend a execution
	 */
	private Hashtable<Long, Vector<String>> requestsServersNotAttendExecution;
	/**
	 * Communications to request server as objects
	 */
	private Hashtable<String, RequestServerCommunication> communicationsToRequestServer;
	/**
	 * Logs
	 */
	private Logger errorLog, systemLog;
	/**
	 * Directories
	 */
	private File PROBLEMS_DIRECTORY, EXECUTIONS_DIRECTORY, SOLUTIONS_DIRECTORY, COMMUNICATIONS_RS_DIRECTORY;

	/**
	 * Constructor
	 * @param timeHelp Time in minutes before a server that was assigned to help can be assigned to help again
	 * @param timesUnknownStatus Number of times to verify if a task is really running in a Request Server.
	 * @param dam
	 * @param systemLog
	 * @param errorLog
	 */
	public Scheduler(int timeHelp, int timesUnknownStatus, IDAManager dam, Logger systemLog, Logger errorLog, File executionsDirectory, File problemDirectory, File solutionsDirectory, File communicationsRSDirectory)
	{
		// Minutes to milliseconds, e.g. 5 gives 300000. timeHelp must not exceed 35791, or the int
		// product overflows.
		TIME_HELP = timeHelp*60*1000;
		TIMES_UNKNOWN_STATUS = timesUnknownStatus;
		initializeScheduler(dam, systemLog, errorLog, executionsDirectory, problemDirectory, solutionsDirectory, communicationsRSDirectory);
	}
	/**
	 * Initialize the scheduler
	 */
	private void initializeScheduler(IDAManager damManager, Logger systemLogger, Logger errorLogger, File executionsDirectory, File problemDirectory, File solutionsDirectory, File communicationsRSDirectory)
	{
		executionsInSystem = new Vector<Long>();
		serversThatHelp = new Hashtable<String, Long>();
		executionsUnknownStatus = new Hashtable<Long, Long>();
		requestsServersNotAttendExecution = new Hashtable<Long, Vector<String>>();
		communicationsToRequestServer = new Hashtable<String, RequestServerCommunication>();
		errorLog = errorLogger;
		systemLog = systemLogger;
		EXECUTIONS_DIRECTORY = executionsDirectory;
		PROBLEMS_DIRECTORY = problemDirectory;
		SOLUTIONS_DIRECTORY = solutionsDirectory;
		COMMUNICATIONS_RS_DIRECTORY = communicationsRSDirectory;
		dam = damManager;
		// The scheduling thread runs at maximum priority; the zipper started in beginExecution
		// runs at normal priority.
		setPriority(Thread.MAX_PRIORITY);
	}
	/**
	 * Set the scheduling to be used of ordinary. Also reset the information to the tasks contained in the database of the system.
	 * @param schedulerExecution
	 */
	public void setSchedulingExecution(ISchedulingExecution schedulerExecution)
	{
		// This must be set before the loop below, because addExecution registers each execution
		// with it.
		schedulingExecution = schedulerExecution;
		for(RequestServer server: dam.getRequestServerManager().getAllRequestsServers())
		{
			//Connect to request server. If the request server does not are available, then it is registered state Unknown
			connectToRequestServer(server.getIP());
		}

		RequestServer server;
		ExecutionState state;
		for(Execution execution: dam.getExecutionManager().getAllExecutions())
		{
			state = execution.getState();
			// Executions in any state other than Waiting or Finishing are tracked again with their
			// state kept. Waiting and Finishing ones are purged from their server, the database
			// and disk.
			if( state != ExecutionState.Waiting && state != ExecutionState.Finishing)
				addExecution(false, execution);
			else
			{
				try
				{
					if((server = execution.getServerAttends())!=null)
					{
						server.removeExecution(execution.getId());
						dam.getRequestServerManager().updateRequestServer(server);
					}
					removeExecutionFromDB(execution.getId());
				}
				catch (Throwable e)
				{
					Util.printExceptionToLog(errorLog, e);
				}
				// The directory is deleted even if the database cleanup above failed.
				Util.deleteDirectory(new File(EXECUTIONS_DIRECTORY, Long.toString(execution.getId())));
			}
		}
	}
	/**
	 * Set the scheduling that solve the allocation of executions to the Request Servers
	 * @param schedulingResources
	 */
	public void setSchedulingResources(ISchedulingResource schedulingResources)
	{
		this.schedulingResources = schedulingResources;
	}
	/**
	 * Algorithm to solve problem of scheduling
	 */
	@Override
	public void run()
	{	
		long currentTime;
		Hashtable<String, RequestServer> servers;
		float value;
		String serverIP;
		boolean addOrUpdate;
		for(;;)
		{
			//Wait until notified or until the timeout elapses
			synchronized(this)
			{	
				try
				{
					// wait releases the monitor, and notify from addExecution or notifyAll from
					// notifyRequestServer ends it before the 60000 ms timeout. The verification
					// then runs holding the monitor, so synchronized methods of this class block
					// until it ends.
					wait(1000*60);
					verifyTasksAssignedAndRequestsServers();
				}
				catch (InterruptedException e)
				{
					// An interrupt is only logged and the loop keeps running.
					Util.printExceptionToLog(errorLog, e);
				}
			}
			/**
			 * Send to Scheduling Resources the values associated with the servers as a resource.
			 * It is necessary that the Scheduling Resource has previous information or registered resources.
			 */
			servers = new Hashtable<String, RequestServer>();
			for(RequestServer server: dam.getRequestServerManager().getAllRequestsServersAvailableToWork())
			{
				addOrUpdate = false;
				serverIP = server.getIP();
				RequestServerCommunication communication = getRequestServerCommunication(server);
				if(communication != null)
				{
					//If the value is not the default, then add or update the server to be allocator of executions
					try
					{
						value = communication.getServerValueToScheduling();																			
						// Zero is taken as the default value. A server that reports it is removed
						// from resource scheduling instead of being ranked.
						if(value != 0)
						{
							schedulingResources.addOrUpdateServer(serverIP, value);
							servers.put(serverIP, server);
							addOrUpdate = true;
							systemLog.info("Scheduling value to server "+server.getIP()+"\t"+value);
						}
					}
					catch (RemoteException e)
					{
						Util.printExceptionToLog(errorLog, e);
					}
				}
				//If value was default
				if(!addOrUpdate)
					schedulingResources.removeServer(serverIP);
			}
			/**
			 * Send to Scheduling Executions the servers that are available to attends some task assigned
			 */
			if(!servers.isEmpty())
			{
				/**
				 * First: Allocate task to servers
				 */
				for(Long executionID : schedulingExecution.nextExecutionsAttends())
				{
					Execution execution = dam.getExecutionManager().getExecution(executionID);
					// servers.get returns null for IPs left out of this pass (zero value, no
					// communication, already assigned), and canServerAttendExecution rejects null.
					for(String IP: schedulingResources.serversToWork())
					{
						RequestServer server = servers.get(IP);
						if(!canServerAttendExecution(server, execution, ExecutionState.Queued))
							continue;
						try
						{
							RequestServerCommunication communication = getRequestServerCommunication(server);
							//Add job to request server.
							if( communication != null && communication.addExecution(execution) )
							{
								//Register that no will be schedule more times
								servers.remove(IP);
								// An assigned server leaves the map, so within one pass it gets at
								// most one execution and is not picked to help. Its help cooldown
								// is cleared.
								serversThatHelp.remove(IP);
								//Add the execution to the request server. (also change the state) 
								server.addExecution(execution);
								dam.getRequestServerManager().updateRequestServer(server);
								//Update the information of the task at in each scheduling
								schedulingExecution.updateValues(executionID, 0, 0, 0, System.currentTimeMillis());	
								systemLog.info("Server "+IP+" has been assigned the execution "+executionID);
								// Stopping at the first server that accepts assigns each execution
								// at most once per pass.
								break;
							}
						}
						catch (Throwable e)
						{
							Util.printExceptionToLog(errorLog, e);
						}
					}
				}					
			}
			/**
			 * Then: Request help to servers that do not have assigned tasks
			 */
			if(!servers.isEmpty())
			{
				currentTime = System.currentTimeMillis();
				for(Long executionID : schedulingExecution.nextExecutionsHelps())
				{
					Execution execution = dam.getExecutionManager().getExecution(executionID);
					for(String IP: schedulingResources.serversToWork())
					{
						// Help cooldown. With TIME_HELP at 300000 and a server last assigned at
						// time t, the server is skipped until t+300000.
						if(serversThatHelp.containsKey(IP) && currentTime-serversThatHelp.get(IP).longValue()<TIME_HELP)
							continue;
								
						RequestServer server =servers.get(IP);
						// The null and state checks come first, so getState is never called on a
						// server missing from this pass's map. A helper must not itself be
						// WORKING.
						if(!canServerAttendExecution(server, execution, ExecutionState.Running) || 	server.getState() == RequestServerState.WORKING)
							continue;
						try
						{
							RequestServer serverAttends = execution.getServerAttends(); //Server that attend the task
							RequestServerCommunication communication = getRequestServerCommunication(server);
							//Notify to the request to help to the server in the task
							if( communication != null && server.addServerToHelp(serverAttends) &&
									communication.addCollaboration(serverAttends, execution) )
							{
								//Register that the server was notify to help another server. His value is the notify time
								serversThatHelp.remove(IP);
								// The assignment time starts the cooldown checked above.
								serversThatHelp.put(IP, System.currentTimeMillis());
								dam.getRequestServerManager().updateRequestServer(server);
								systemLog.info("Server "+server+" has been assigned to help the server " +serverAttends+ " in the execution "+executionID);
								break;
							}
						}
						catch (Throwable e)
						{
							Util.printExceptionToLog(errorLog, e);
						}
					}
				}					
			}
		}
	}
	/**
	 * Notify to resume the thread when a request server is updated
	 * @param server
	 */
	public synchronized void notifyRequestServer(RequestServer server) throws Throwable
	{
		// The file is rewritten with the server's connection description and the cached
		// communication is dropped. The next getRequestServerCommunication then reconnects from
		// the new file.
		File serverXML = new File(COMMUNICATIONS_RS_DIRECTORY, server.getIP()+".xml");
		serverXML.delete();
		PrintStream ps = new PrintStream(serverXML);
		ps.println(server.getConnectionToRequestServerInterface());
		ps.close();
		//Remove from the system if is registered
		communicationsToRequestServer.remove(server.getIP());
		//Resume the scheduling process
		notifyAll();
	}
	/**
	 * Notify from a request server that cannot attend a execution
	 * @param serverIP
	 * @param executionID
	 */
	public void notifyNotAttendsExecution(String serverIP, Long executionID)
	{
		/****************************************************************\
		This method is invoked by a request server that was assigned 
		the execution, but after that this server cannot attend 
		the execution.
		\****************************************************************/
		/**
		 * If the executions is running in the system
		 */
		if(!executionsInSystem.contains(executionID))
			return;
		RequestServer server = dam.getRequestServerManager().getRequestServer(serverIP);
		/**
		 * Does not exist in the system on the request server
		 */
		if(server == null)
			return;
		systemLog.info("Server "+serverIP+" notify that cannot attends the execution "+executionID);
		/**
		 * Verify if the server was asigned of the execution
		 */
		Execution execution = server.getExecution(executionID);
		/**
		 * The execution is not assigned to this server
		 */
		if(execution == null)
		{
			// A server refusing an execution it is not registered for is reset to default values
			// instead of being recorded as refusing.
			try
			{
				//Set default values to the request server
				setDefaultRequestServerValues("notifyNotAttendsExecution", server);
			}
			catch (Throwable e)
			{
				Util.printExceptionToLog(errorLog, e);
			}
			return;
		}
		try
		{
			// The refusal is recorded first, so the scheduling loop no longer offers this
			// execution to this server. Refusals from every registered server later count as
			// starvation.
			addServerCannotAttendExecution(serverIP, executionID);
			removeExecutionFromServer("notifyNotAttendsExecution",executionID, server);
			systemLog.info("Execution "+executionID+" cannot be attended by the server "+serverIP);
		}
		catch (Throwable e)
		{
			Util.printExceptionToLog(errorLog, e);
		}
	}
	/**
	 * Notify from a request server that the execution in it was finished.
	 * @param serverIP
	 * @param executionID
	 * @param information
	 * @return True if the execution is finished by the server. False in other case.
	 */
	public boolean notifyEndedExecution(String serverIP, Long executionID, ExecutionInformation information)
	{
		//The request server must be registered in the system
		RequestServer server = dam.getRequestServerManager().getRequestServer(serverIP);
		if(server == null)
			return false;

		// finished is true, so an accepted report moves the execution to Finishing.
		return notifyExecutionAttended(server, executionID, information, true);
	}	
	/**
	 * Remove the executions from the system
	 * @param objects The objects identify if is necessary to use DelegateCompare to compare with the execution
	 */
	public void removeExecutions(Vector<String> objects, DelegateLocalAction action, DelegateCompare compare)throws CurrentOperationException
	{
		Vector<Execution> executions = dam.getExecutionManager().getAllExecutions();
		// The action runs before matching. An execution matching several objects is finalized once
		// per match. With returnResult false it leaves tracking without waiting for a solution,
		// and the server's record of it is kept.
		action.action(objects);
		for(String object: objects)
		{
			for(Execution execution : executions)
			{
				if(compare.equals(execution, object))
				{
					executionFinalizer(false, false, execution);
					Util.deleteDirectory(new File(EXECUTIONS_DIRECTORY, Long.toString(execution.getId())));
				}
			}
		}
	}
	/**
	 * Get the information about the current execution.
	 * @param locale
	 * @param executionID
	 * @return
	 */
	public Object getExecutionInformation(Locale locale, long executionID, DelegateExecutionInformation delegate)throws CurrentOperationException
	{
		Execution execution = null;
		// Fails for an execution not tracked in memory, even if a database record exists.
		if(!executionsInSystem.contains(executionID) ||
				(execution = dam.getExecutionManager().getExecution(executionID))==null)
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_exist_or_run", Long.toString(executionID)));
		RequestServer server = execution.getServerAttends();
		//Only if the server exits. If not exits, get from the database.
		if(server != null)
		{
			try
			{
				Object answer = null;
				RequestServerCommunication rc = getRequestServerCommunication(server);
				// Falls back to local information when there is no communication, the remote
				// answer is null, or the remote call throws.
				if(rc!=null && (answer = delegate.getRemoteExecutionInformation(rc))!=null)
					return answer;
			}
			catch (Throwable e)
			{
				Util.printExceptionToLog(errorLog, e);
			}
		}
		return delegate.getLocalExecutionInformation(execution);
	}
	/**
	 * Get information about parameters of a problem
	 * @param keyAccess
	 */
	@Override
	public Vector<Vector<String>> getXMLInterpretedOfProblem(String keyAccess)
	{
		File xml = new File(PROBLEMS_DIRECTORY, keyAccess + File.separatorChar+"Input Data Execution.xml");
		if(xml.exists())
		{
			try
			{
				Vector<Vector<String>> resp = new Vector<Vector<String>>();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				//Do not resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setXIncludeAware(false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db =  dbf.newDocumentBuilder();
				Document doc = db.parse(xml);
				// parseFileElements throws on a File or GroupFile element that lacks label or
				// description. The exception is caught below and the method returns null.
				parseFileElements(resp, doc);
				return resp;
			}
			catch (Exception e)
			{
				Util.printExceptionToLog(errorLog, e);
			}
		}
		return null;
	}
	/**
	 * Get an instance of a task
	 * @param sessionID
	 * @param locale
	 * @param keyAccess
	 * @return
	 * @throws InvalidSessionException
	 * @throws CurrentOperationException
	 */
	@Override
	public Long getInstanceExecution(Long sessionID, Locale locale, String keyAccess) throws InvalidSessionException, CurrentOperationException
	{
		User user = dam.getUserManager().getUser(sessionID);
		CheckUser.haveSessionValid(sessionID, locale, user);			
		Group group = user.getGroup();
		Problem problem = user.getProblem(keyAccess);

		if((problem==null) || (problem.getState() != ProblemState.Enabled))
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "problem_not_execute", keyAccess));

		// The quota check counts the new execution. With quota 3, a user holding 2 may create one;
		// a user holding 3 may not.
		if(user.getExecutions().size()+1 <= user.getQuota())
		{
			return dam.getExecutionManager().addExecution(locale, problem.getPriority(), group.getName(), user.getNick(), keyAccess);
		}
		else
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_exceed"));
	}
	/**
	 * Add the instance in running to the system
	 * @param locale
	 * @param executionID
	 * @throws CurrentOperationException
	 */
	@Override
	public synchronized void beginExecution(Locale locale,  Long executionID)throws CurrentOperationException
	{
		// First, get an instance of a execution NON verifying its quota
		Execution execution = dam.getExecutionManager().getExecution(executionID);
		if(execution==null)
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_exist", executionID.toString()));
		
		if(execution.getState() != ExecutionState.Waiting)
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_start", executionID.toString()));
		
		// For execution 42 the innermost directory is EXECUTIONS_DIRECTORY/42/42/42. The problem
		// zip goes to 42/42 and the execution files to 42/42/42.
		File executionDirectory = new File(
				EXECUTIONS_DIRECTORY, executionID+File.separator+executionID+
				File.separator+executionID);
		if(!executionDirectory.exists())
			executionDirectory.mkdirs();
		//Copy the files to the directory. If a throwable was catched, then Rollback transaction and throw an exception
		try
		{
			File problemZIP = new File(PROBLEMS_DIRECTORY, execution.getProblem()+
					File.separator+execution.getProblem()+".zip");
			Util.copyFileTo(problemZIP, executionDirectory.getParentFile());
			if(!problemZIP.exists())
				throw new CurrentOperationException(ResourcesUtil.getString(locale, "failed_copy_problem", problemZIP.getName()));
			
			File fileExecutions = new File(PROBLEMS_DIRECTORY, execution.getProblem()+
					File.separator+"files execution");
			if(fileExecutions.exists())
			{
				for(File file: fileExecutions.listFiles())
				{
					Util.copyFileTo(file, executionDirectory);
					if(!file.exists())
						throw new CurrentOperationException(ResourcesUtil.getString(locale, "failed_copy_execution_file", file.getName()));
				}
			}
		}
		catch (Throwable e)
		{
			// The database record goes first, so a later beginExecution for this ID reports that
			// it does not exist.
			removeExecutionFromDB(executionID);
			Util.printExceptionToLog(errorLog, e);
			//Delete the directory of the execution. This object does not exist in the database
			Util.deleteDirectory(executionDirectory.getParentFile().getParentFile());
			if(e instanceof CurrentOperationException)
				throw (CurrentOperationException)e;

			throw new CurrentOperationException(ResourcesUtil.getString(locale, "failed_move_problem_to_dir"));
		}
		//Compress the information
		DirectoryZipper dz = new DirectoryExecutionZipper(execution, this, 
				executionDirectory.getParentFile(), executionDirectory.getParentFile().getParentFile(),
				executionDirectory.getName());
		// Compression runs in its own thread, so this method returns before it finishes.
		dz.setPriority(Thread.NORM_PRIORITY);
		dz.start();
	}
	/**
	 * Pause a execution running
	 * @param sessionID
	 * @param locale
	 * @param executionID
	 * @throws InvalidSessionException
	 * @throws PrivilegeException
	 * @throws CurrentOperationException
	 */
	@Override
	public void pauseExecution(Long sessionID, Locale locale, Long executionID)throws InvalidSessionException, PrivilegeException, CurrentOperationException
	{
		pauseOrResumeExecution(sessionID, locale, executionID, ExecutionState.Pause);
	}
	/**
	 * Resume a execution paused
	 * @param sessionID
	 * @param locale
	 * @param executionID
	 * @throws InvalidSessionException
	 * @throws PrivilegeException
	 * @throws CurrentOperationException
	 */
	@Override
	public void resumeExecution(Long sessionID, Locale locale, Long executionID) throws InvalidSessionException, PrivilegeException, CurrentOperationException
	{
		pauseOrResumeExecution(sessionID, locale, executionID, ExecutionState.Running);
	}
	/**
	 * Stop a instance
	 * @param sessionID
	 * @param locale
	 * @param executionID
	 * @throws InvalidSessionException
	 * @throws CurrentOperationException
	 */
	@Override
	public void stopExecution(Long sessionID, Locale locale, Long executionID) throws InvalidSessionException, CurrentOperationException
	{
		User user = dam.getUserManager().getUser(sessionID);
		CheckUser.haveSessionValid(sessionID, locale, user);
		// Administrators may stop any execution; other users only their own.
		if(!UserPrivilege.Administrator.equals(user.getPrivilege()))
			if(!user.containsExecution(executionID))
				throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_init", executionID.toString()));

		// An execution not tracked in memory has its database record removed, and the caller still
		// gets an exception.
		if(!executionsInSystem.contains(executionID))
		{
			//The execution is not running in the system, so its data is removed from the database
			dam.getExecutionManager().removeExecution(locale, executionID);
			throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_run", executionID.toString()));
		}
		
		Execution execution = dam.getExecutionManager().getExecution(executionID);		
		// With returnResult true, the execution moves to Finishing only if the stop call returned.
		// Codes other than 0 to 3 fall through the switch with no action.
		int value = executionFinalizer(true, true, execution);
		switch (value)
		{
	
			case 0:
				/**
				 * In this case the system is waiting the reception of the solution of the execution.
				 */
				systemLog.info("The root server is waiting by the solution of the execution "+execution.getId());
				break;
			case 1://The server has stopped the execution
				// Mode 'K' gives a solution file named K<id>.zip, e.g. K42.zip.
				copySolutionToDirectory('K', execution);
				break;
			// Code 2 only comes with a registered server, so getServerAttends is non-null here;
			// the execution stays tracked.
			case 2://The execution cannot be stops in the request server. An Exception was catched.
				/**
				 * In this case the scheduling was not stop
				 */
				throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_stop_in_server", new String[]{Long.toString(execution.getId()), execution.getServerAttends().getIP()}));
			case 3://No request server attends the execution
				copySolutionToDirectory('K', execution);
				break;
		}
	}
	/**
	 * Add a new execution to the system
	 * @param running If the execution was running in the system
	 * @param execution 
	 */
	public synchronized void addExecution(boolean running, Execution execution)
	{
		//Add the executions number to the system and also to the scheduling
		long executionID = execution.getId();
		try
		{
			/**
			 * If is "running", then is necessary put "null" in the object that reference the request server that 
			 * is attends the task.
			 * Also, it is necessary change the state of the task to in queue and notify to the scheduling process 
			 * that allocate resources for tasks in queue
			 */
			if(running)
			{
				// A requeued execution loses its server and becomes Queued. The caller holds the
				// monitor, so notify wakes the scheduling thread early.
				execution.setServerAttends(null);
				dam.getExecutionManager().setExecutionState(execution, ExecutionState.Queued);
				notify();	
			}
			// Vector allows duplicates. Adding an ID already tracked tracks it twice, and
			// removeExecution drops one copy.
			executionsInSystem.add(executionID);
			schedulingExecution.addExecution(executionID, execution.getPriority());
		}
		catch (Throwable e)
		{
			Util.printExceptionToLog(errorLog, e);
			//Remove the information of the task from the database.
			removeExecutionFromDB(executionID);
		}
	}
	/**
	 * Remove the execution from the system
	 * @param execution
	 */
	public synchronized void removeExecution(Execution execution, boolean removeDB, boolean finish)
	{
		try
		{
			// removeDB takes precedence over finish. With both false, only the in-memory tracking
			// and the scheduling entry are dropped.
			executionsInSystem.remove(execution.getId());
			schedulingExecution.removeExecution(execution.getId());
			/**
			 * There are two ways to eliminate a execution from system:
			 * 		1) Removing from DataBase
			 * 		2) Setting the state of the task to Finishing
			 * 
			 * In the second way the task is kept in the database
			 */
			if(removeDB)
				removeExecutionFromDB(execution.getId());
			else if(finish)
			{
				dam.getExecutionManager().setExecutionState(execution, ExecutionState.Finishing);
				// Servers helping the attending server are released once the execution is
				// Finishing.
				updateRequestsServersHelpTo(execution.getServerAttends());
			}
		}
		catch (Throwable e)
		{
			Util.printExceptionToLog(errorLog, e);
		}
	}
	/**
	 * Verify if there are executions in the database which state is Finishing
	 * @param waitTimeBySolution Time in milliseconds to wait the reception of the solution for an execution finished
	 */
	public synchronized void verifyExecutionFinishing(long waitTimeBySolution)
	{
		long currentTime = System.currentTimeMillis();
		for(Execution execution : dam.getExecutionManager().getAllExecutions())
		{
			if(execution.getState() == ExecutionState.Finishing)
			{
				ExecutionInformation info = execution.getInformation();
				// E.g. with waitTimeBySolution 600000 and last information at t, the execution is
				// requeued after t+600000, and its server is reset first.
				if(currentTime-info.getTimeInformation() > waitTimeBySolution)
				{
					try
					{
						setDefaultRequestServerValues("verifyExecutionFinishing", execution.getServerAttends());
						// Reentrant: this thread already holds the monitor that addExecution
						// needs.
						addExecution(true, execution);
						systemLog.info("The execution "+execution.getId()+" has been changed state");
					}
					catch (Throwable e)
					{
						Util.printExceptionToLog(errorLog, e);
					}					
				}
			}
		}
	}
	/**
	 * Get the amount of executions in the system
	 * @return
	 */
	public int getAmountExecutions()
	{
		return executionsInSystem.size();
	}
	/**
	 * Get the communication established to certain request server
	 * @param serverIP
	 * @return
	 */
	public RequestServerCommunication getRequestServerCommunication(String serverIP)
	{
		return getRequestServerCommunication(dam.getRequestServerManager().getRequestServer(serverIP));
	}
	/**
	 * Remove the execution from the database
	 * @param executionID
	 */
	private void removeExecutionFromDB(Long executionID)
	{
		dam.getExecutionManager().removeExecution(Locale.US, executionID);
	}
	/**
	 * Get the communication established to certain request server
	 * @param server
	 * @return
	 */
	private synchronized RequestServerCommunication getRequestServerCommunication(RequestServer server)
	{
		// A server in UNKNOWN state gets no reconnection attempt here and always yields null.
		if(server==null || server.getState().equals(RequestServerState.UNKNOWN))
			return null;
		
		RequestServerCommunication communication = communicationsToRequestServer.get(server.getIP());
		//If there is not a communication
		if(communication == null)
			connectToRequestServer(server.getIP());
		else
		{
			// isConnected is used as a probe. Only an exception triggers reconnection; a false
			// result keeps the cached communication.
			try { communication.isConnected(); }
			catch (Exception e) { connectToRequestServer(server.getIP()); }
		}
		// The entry is read again because connectToRequestServer may have replaced or removed it.
		// The result can be null.
		return communicationsToRequestServer.get(server.getIP());
	}
	/**
	 * Try to connect to the request server using its communication XML file
	 * @param serverIP
	 */
	private void connectToRequestServer(String serverIP)
	{
		try
		{
			// The entry is dropped first so that a failed connection leaves no stale
			// communication.
			communicationsToRequestServer.remove(serverIP);
			File xml = new File(COMMUNICATIONS_RS_DIRECTORY, serverIP+".xml");
			if(!xml.exists())
			{
				// Without a communication file, the server's executions and help are reset and its
				// database record is removed.
				setDefaultRequestServerValues("connectToRequestServer", dam.getRequestServerManager().getRequestServer(serverIP));
				dam.getRequestServerManager().removeRequestServer(serverIP);
				return;
			}

			FileSystemXmlApplicationContext ac = new FileSystemXmlApplicationContext(xml.toURI().toURL().toString());
			RequestServerCommunication communication = (RequestServerCommunication)ac.getBean("xml");
			// The context is closed right after the bean is taken. The bean is cached only if
			// isConnected returns true; a false result caches nothing and leaves the server state
			// unchanged.
			ac.close();
			if(communication!=null && communication.isConnected())
				communicationsToRequestServer.put(serverIP, communication);
		}
		catch (Throwable e)
		{
			Util.printExceptionToLog(errorLog, "The communication with the request server "+serverIP+" is not possible");
			//Register the state of the server as UNKNOWN
			try
			{
				// Any exception marks the server UNKNOWN, and getRequestServerCommunication then
				// returns null for it.
				dam.getRequestServerManager().setUnknownStateToRequestServer(serverIP);
				Util.printExceptionToLog(errorLog, "The server "+serverIP+" is not available. The current state is UNKNOWN.");
			}
			catch (Throwable e1)
			{
				Util.printExceptionToLog(errorLog, e1);
			}
		}
	}
	/**
	 * Stopping the control of a task
	 * @param returnResult If the request server has to wait that the results and the information about a task
	 * @param removeFromServer Remove the execution from the server
	 * @param execution 
	 */
	private int executionFinalizer(boolean returnResult, boolean removeFromServer, Execution execution)
	{
		// Return codes: 3 when no server is registered, and 2 when there is no communication or
		// the stop throws. Otherwise the value is the server's own answer from stopExecution.
		boolean removeRemote = false;
		//Get the server that has the execution
		RequestServer server = execution.getServerAttends();
		//Only if the server exits
		if(server != null)
		{
			try
			{
				int value = -1;
				RequestServerCommunication rc = getRequestServerCommunication(server);
				if(rc==null)
					return 2; //This indicate that an Exception was occurred

				value = rc.stopExecution(execution.getId(), returnResult);
				removeRemote = true;
				if(returnResult)
					dam.getExecutionManager().setTimeExecutionInformation(execution);
				return value;
			}
			catch (Throwable e)
			{
				Util.printExceptionToLog(errorLog, e);
				return 2; //This indicate that an Exception was occurred
			}
			finally
			{
				//Delete the execution reference in the request server
				if((returnResult && removeRemote) || !returnResult)
				{
					// Reached only when the remote stop returned, or when results are not awaited.
					// With returnResult true and a failed stop, including a missing communication,
					// the execution stays tracked in the system.
					removeExecution(execution, false, returnResult); //Solve the state of the execution in the system
					if(!returnResult && removeFromServer)
						removeExecutionFromServer("executionFinalizer",execution.getId(), server);
				}
			}
		}
		// With no attending server, only the in-memory tracking changes. With returnResult true
		// the state also becomes Finishing.
		removeExecution(execution, false, returnResult); //Solve the state of the execution in the system
		return 3; //This indicate that no request server attends the execution
	}
	/**
	 * Pause or resume a execution
	 * @param sessionID
	 * @param locale
	 * @param executionID
	 * @throws InvalidSessionException
	 * @throws PrivilegeException
	 * @throws CurrentOperationException
	 */
	private synchronized void pauseOrResumeExecution(long sessionID, Locale locale, long executionID, ExecutionState state) throws InvalidSessionException, PrivilegeException, CurrentOperationException
	{
		CheckUser.havePrivilegeAndSessionValid(
				sessionID, locale, UserPrivilege.Administrator, dam.getUserManager().getUser(sessionID));
		{
			Execution execution = dam.getExecutionManager().getExecution(executionID);
			if(execution!=null)
			{
				ExecutionState executionState = execution.getState();
				// Only Running to Pause and Pause to Running are accepted.
				if(state == ExecutionState.Pause && executionState == ExecutionState.Running || 
						state == ExecutionState.Running && executionState == ExecutionState.Pause)
				{
					RequestServer server = execution.getServerAttends();
					try
					{
						//If the server attends the execution
						if(server != null)
						{
							if (state == ExecutionState.Pause)
								getRequestServerCommunication(server).pauseExecution(executionID);
							else
								getRequestServerCommunication(server).resumeExecution(executionID);
						}
						// The state changes only after the remote call succeeds. A missing
						// communication makes the call throw, which is reported as a failed pause
						// or resume.
						dam.getExecutionManager().setExecutionState(execution, state);
					}
					catch (Throwable e)
					{
						throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_paused_resumed_failed", Long.toString(executionID)));
					}
				}
				else
					throw new CurrentOperationException(ResourcesUtil.getString(locale, "invalid_operation"));
			}
			else
				throw new CurrentOperationException(ResourcesUtil.getString(locale, "execution_not_exist_or_run", Long.toString(executionID)));
		}
	}
	/**
	 * Get XML information.
	 * @param resp
	 * @param node
	 */
	private void parseFileElements(Vector<Vector<String>> resp, Node node)
	{
		String name = node.getNodeName();
		if(node instanceof Element)
		{
			if(name.equals("File") || name.equals("GroupFile"))
			{
				NamedNodeMap attributes = node.getAttributes();
				Vector<String> item = new Vector<String>();
				Node label = attributes.getNamedItem("label");
				Node description = attributes.getNamedItem("description");
				Node type = attributes.getNamedItem("type");
				if(node.getNodeName().equals("File"))
					item.add("File");
				else if(node.getNodeName().equals("GroupFile"))
					item.add("GroupFile");
				
				// label and description are required. type is optional and stored as null. Each
				// item is [tag name, label, description, type].
				item.add(label.getNodeValue());
				item.add(description.getNodeValue());
				if(type != null)
					item.add(type.getNodeValue());
				else
					item.add(null);

				resp.add(item);
			}							
		}
		NodeList list = node.getChildNodes();
		// Depth-first over all children, so items come in document order, nested ones included.
		for(int i = 0; list != null && i<list.getLength();++i)
			parseFileElements(resp, list.item(i));
	}

	/**
	 * Set the solution to the task
	 * @param mode
	 * @param execution
	 */
	private void copySolutionToDirectory(char mode, Execution execution)
	{
		Long executionID = execution.getId();
		String solutionName = mode+executionID.toString();
		// When this file already exists, the method returns without touching the database record
		// or the execution directory.
		File solutionFile = new File(SOLUTIONS_DIRECTORY, solutionName+".zip");
		//If the solution exist, then return
		if(solutionFile.exists())
			return;
		
		// A P checkpoint is preferred over the plain zip. If no file is renamed, length() is 0 and
		// no solution record is made. The execution record and directory are removed either way.
		File exe = new File(EXECUTIONS_DIRECTORY, executionID.toString());
		File zip = new File(exe, executionID + ".zip");
		File chk = new File(exe, "P"+ executionID + ".zip");
		//If there is a type P checkpoint, then rename it to the name of the Zip solution; else the Zip
		if(chk.exists())
			chk.renameTo(solutionFile);
		else
			zip.renameTo(solutionFile);
		//If the file does not exists, the could ocurred an exception or something else
		if(solutionFile.length() != 0)
		{
			String user = execution.getUser();
			String problem = execution.getProblem();
			Solution solution = dam.getSolutionManager().createSolution(solutionName, problem, user, solutionFile.length());
			//If the information of the task is in the database, then delete it
			removeExecutionFromDB(executionID);
			try
			{
				dam.getSolutionManager().addSolution(user, solution);
			}
			catch (Throwable e)
			{
				Util.printExceptionToLog(errorLog, e);
			}
		}else
			removeExecutionFromDB(executionID);
		//Delete the file a temporal
		Util.deleteDirectory(exe);
	}
	/**
	 * Remove the help assignment from the request servers that help to the given server
	 * @param server
	 * @throws Throwable
	 */
	private void updateRequestsServersHelpTo(RequestServer server) throws Throwable
	{
		if(server != null)
			for(RequestServer rs : dam.getRequestServerManager().getAllRequestsServersHelpTo(server.getIP()))
			{
				rs.removeServerToHelp();
				dam.getRequestServerManager().updateRequestServer(rs);
			}
	}
	/**
	 * Remove the execution reference of the RequestServer and also the associate resource. Also, the data
	 * of the execution are updated in the database.
	 * If there are request servers helping to the current server attend, then remove their help assignment.
	 * @param fromMethod Name of the method that calls to this method
	 * @param server
	 */
	private void removeExecutionFromServer(String fromMethod, Long executionID, RequestServer server)
	{
		if(server == null)
			return;

		// This is a no-op when the server does not hold the execution.
		Execution execution = server.removeExecution(executionID);
		//If the execution is not in the request server
		if(execution  == null)
			return;

		try
		{
			schedulingExecution.resetValues(executionID);
			dam.getExecutionManager().updateExecution(execution);
			dam.getRequestServerManager().updateRequestServer(server);
			updateRequestsServersHelpTo(server);			
			systemLog.severe(fromMethod+" --- The execution "+executionID+" was removed from the server "+server+
					". The server state is "+server.getState());
		}
		catch (Throwable e)
		{
			Util.printExceptionToLog(errorLog, e);
		}
	}
	/**
	 * Set the default values for a server. The help assignment of the servers that help to him is removed.
	 * Also the server remove all the information about the execution attended.
	 * @param fromMethod Name of the method that calls to this method
	 * @param server
	 * @throws Throwable
	 */
	private void setDefaultRequestServerValues(String fromMethod, RequestServer server) throws Throwable
	{
		if(server != null)
		{
			// Helpers are released before the server drops its own help and executions. Each
			// dropped execution gets its scheduling values reset and is saved.
			updateRequestsServersHelpTo(server);			
			server.removeServerToHelp();
			for(Execution execution: server.removeAllExecutions())
			{
				schedulingExecution.resetValues(execution.getId());
				dam.getExecutionManager().updateExecution(execution);
			}
			dam.getRequestServerManager().updateRequestServer(server);
			systemLog.severe(fromMethod+" --- The server "+server+" was setted to default values. The server state is "+server.getState());
		}
	}
	/**
	 * Add a request server that cannot attend the execution
	 * @param serverIP
	 * @param executionID
	 */
	private void addServerCannotAttendExecution(String serverIP, long executionID)
	{
		synchronized(requestsServersNotAttendExecution)
		{
			Vector<String> servers = null;
			if((servers = requestsServersNotAttendExecution.get(executionID))==null)
			{
				servers = new Vector<String>();
				requestsServersNotAttendExecution.put(executionID, servers);
			}
			// The list may hold the same IP more than once; only membership is ever checked.
			servers.add(serverIP);
		}
	}
	/**
	 * <br>Return true if the server can attend the execution</br>
	 * <br>If the server or execution are null, then return false</br>
	 * @param server
	 * @param execution
	 * @param state
	 * @return
	 */
	private boolean canServerAttendExecution(RequestServer server, Execution execution, ExecutionState state)
	{
		// The null checks come first, so the later calls never see a null server or execution. The
		// execution state must equal the expected one exactly.
		return (server!=null) && (server.isAllow()) && (execution != null) && (execution.getState() == state) && canServerAttendExecution(server.getIP(), execution.getId());
	}
	/**
	 * <br>Return true if the server was not registered as unable to attend the execution</br>
	 * @param serverIP
	 * @param executionID
	 * @return
	 */
	private boolean canServerAttendExecution(String serverIP, long executionID)
	{
		synchronized (requestsServersNotAttendExecution)
		{
			Vector<String> servers = requestsServersNotAttendExecution.get(executionID);
			return servers==null || !servers.contains(serverIP);
		}
	}
	/**
	 * Notify to the scheduler that attend a execution
	 * @param serverReporting Request server that want use as allocator of the execution
	 * @param executionID
	 * @param information
	 * @param finished If the execution finished or not
	 * @return
	 */
	private boolean notifyExecutionAttended(RequestServer serverReporting, Long executionID,
			ExecutionInformation information, boolean finished)
	{
		/**************************************************************\
		Two cases are analized here:
		1) The execution does not have a request server registered.
			The server reporting becomes the server that attends the
			execution.
		
		2) The execution already has a request server registered. If
			it is a different server, the server reporting replaces it
			only if its information about the execution is better.
			
		In both cases the request servers should be allow the execution
		of the task assigned.
		\**************************************************************/

		systemLog.info("Server "+serverReporting+" notify that attend the execution "+executionID);
		//If the executions is running in the system
		Execution execution = null;
		try
		{
			if(!executionsInSystem.contains(executionID) ||
					!canServerAttendExecution(serverReporting.getIP(), executionID) ||
						(execution=dam.getExecutionManager().getExecution(executionID))==null)
				return false;
		}
		finally
		{
			// This runs on every exit from the check above, including an exception it throws.
			// Whenever no execution was loaded, the reporting server is reset to default values,
			// which drops the executions and help it holds.
			if(execution==null)
			{
				try
				{
					//Set default values to the request server
					setDefaultRequestServerValues("notifyExecutionAttended", serverReporting);
				}
				catch (Throwable e)
				{
					Util.printExceptionToLog(errorLog, e);
				}
			}
		}		
		
		boolean changedServer = false;
		/**
		 * Request server to be set to default values
		 */
		RequestServer serverUpdate = null;
		/**
		 * Request server information that attends the execution
		 */
		RequestServer serverExecution = execution.getServerAttends();
		try
		{
			/**
			 * If the request server has a task
			 */
			if(serverExecution != null)
			{
				/**
				 * The request server that report is equal to the request server registered
				 */
				if( serverExecution.equals(serverReporting) )
				{
					serverExecution = serverReporting;
					/**
					 * The request server is not allow to work
					 */
					if(!serverReporting.isAllow())
					{
						serverUpdate = serverExecution;
						systemLog.info("The server "+serverExecution+" that attends the execution "+
								executionID+" is not allowed");
						return false;
					}
				}
				else
				{
					/**
					 * If the server reporting does not have better information than the server registered,
					 * then the server reporting is set to default values
					 */
					ExecutionInformation serverExecutionInformation = execution.getInformation();
					// Replacement needs strictly more received units than the registered
					// information. With 100 registered, a report of 100 is rejected and the
					// reporting server is reset. A report of 101 takes the execution, and the
					// previous server is reset instead.
					if(information.getReceivedUnits() <= serverExecutionInformation.getReceivedUnits())
					{
						serverUpdate = serverReporting;
						systemLog.info("The information of the server "+serverReporting+
								" is not better than the server "+serverExecution);
						return false;
					}
					serverUpdate = serverExecution;
					serverExecution = null;
				}
			}
			/**
			 * The server reporting is the new server to the execution
			 */
			if(serverExecution == null)
			{
				serverExecution = serverReporting;
				// If this follows a displacement and the reporting server is not allowed,
				// serverUpdate is overwritten. Only the reporting server is then reset, and the
				// registered server keeps the execution.
				if(!serverExecution.isAllow())
				{
					serverUpdate = serverExecution;
					systemLog.info("The new server "+serverExecution+" to the execution "+
							executionID+" is not allowed");
					return false;
				}
				changedServer = true;
				serverExecution.addExecution(execution);
			}
		}
		finally
		{
			/**
			 * The server marked to be updated is set to default values
			 */
			if(serverUpdate!=null)
			{
				// serverUpdate is set on every rejection and also when another server is
				// displaced. So the displaced server is reset even when this method goes on to
				// return true.
				try
				{
					//Set default values to the request server
					setDefaultRequestServerValues("notifyExecutionAttended", serverUpdate);
				}
				catch (Throwable e)
				{
					Util.printExceptionToLog(errorLog, e);
				}
			}
		}
		
		/**
		 * Update the information of the server attend
		 */
		try
		{
			execution.setInformation(information);
			serverExecution.setTimeReport(System.currentTimeMillis());
			if(finished)
			{
				// A finished execution leaves in-memory tracking and moves to Finishing to wait
				// for its solution. verifyExecutionFinishing requeues it if the wait runs out.
				removeExecution(execution, false, true);
				systemLog.info("Server "+serverExecution+" notify that execution "+executionID+" has finished");
			}
			else
			{
				// Issued units are received plus pending, e.g. 80 received and 20 pending give 100
				// issued.
				long issuedUnits 		= information.getReceivedUnits()+information.getPendingUnits();
				long receivedUnits 		= information.getReceivedUnits();
				long aveProcessingTime	= information.getAveProcessingTime();
				long lastTimeInformation = information.getTimeInformation();
				//Add a new value or update value
				schedulingExecution.updateValues(executionID, issuedUnits, receivedUnits, aveProcessingTime, lastTimeInformation);
				dam.getRequestServerManager().updateRequestServer(serverExecution);
				dam.getExecutionManager().updateExecution(execution);
				if(changedServer)
					systemLog.info("Execution "+executionID+" has been changed the server "+serverExecution);
			}
		}
		catch (Throwable e)
		{
			Util.printExceptionToLog(errorLog, e);
		}
		return true;
	}
	/**
	 * Get Servers IP that was connected
	 * @return
	 */
	private Vector<String> getServersIP()
	{
		Vector<String> ips = new Vector<String>();
		for(File xml: COMMUNICATIONS_RS_DIRECTORY.listFiles())
			ips.add(xml.getName().substring(0, xml.getName().length()-4));
		return ips;
	}
	/**
	 * Verify the tasks assigned and the request servers:
	 * <br>
	 * 
	 * <br>Queued executions that no request server can attend are finished by starvation.</br>
	 * 
	 * <br>1) The request server is IDLE: it is set to the default values.</br>
	 * 	  
	 * <br>2) The request server is HELPING another server: if it cannot help that server, <br>
	 * the collaboration is stopped and it is set to the default values.</br>
	 * 	  
	 * <br>3) The request server is WORKING: the information of each execution <br>
	 * attended is updated, and executions that do not exist or that the server <br>
	 * should not attend are stopped in the server.</br>
	 * 
	 * <br>Running executions not reported by any request server too many times are removed <br>
	 * from their server.</br>
	 */
	private void verifyTasksAssignedAndRequestsServers()
	{
		systemLog.info("Verify tasks that was assigned and the requests servers of the system");
		// The execution list is read once before any server is polled, so the final loop checks
		// the states from the start of this pass.
		Vector<Execution> executions = dam.getExecutionManager().getAllExecutions();
		Vector<RequestServer> servers = dam.getRequestServerManager().getAllRequestsServers();
		Hashtable<String, RequestServer> serverByIP = new Hashtable<String, RequestServer>();
		for(RequestServer server: servers)
			serverByIP.put(server.getIP(), server);

		for(int i = 0; i<executions.size(); ++i)
		{
			Execution execution = executions.get(i);
			if(execution.getState().equals(ExecutionState.Queued)==false)
				continue;

			Vector<String> rsIP;
			if((rsIP=requestsServersNotAttendExecution.get(execution.getId()))==null)
				continue;

			// Starvation means every registered server refused this execution. With no servers
			// registered, any queued execution that has a refusal list counts as starved.
			boolean starvation = true;
			//Verify that exist one server that is able to attend the execution to accept that a
			//execution is waiting by other state different that starvation
			for(RequestServer rs: servers)
			{
				if(rsIP.contains(rs.getIP())==false)
				{
					starvation = false;
					break;
				}
			}
			if(starvation)
			{
				// Decrementing i keeps the index on the next element. Removing the execution also
				// keeps it out of the running check at the end.
				executions.remove(i--);
				executionFinalizer(false, true, execution);
				// A starved execution produces an S-prefixed solution, e.g. S42.zip for execution
				// 42.
				copySolutionToDirectory('S', execution);
				systemLog.info("The execution "+execution+" has finished by starvation state");
			}
		}


		Vector<Long> executionsAttends = new Vector<Long>();
		// Servers are taken from the communication files, not the database. An IP with a file but
		// no database record maps to null, gets no communication and is skipped.
		for(String IP: getServersIP())
		{
			RequestServer server = serverByIP.get(IP);
			RequestServerCommunication communication = getRequestServerCommunication(server);
			if(communication!=null)
			{
				try
				{
					Object[] info = communication.getExecutionsInformation();
					// info[0] always holds the server state; what info[1] holds depends on that
					// state.
					RequestServerState serverState = (RequestServerState)info[0];
					/***********************************************************************************************************\
					The server send always a place with the number 0 (cero) that indicates the state of the Request Server
					\***********************************************************************************************************/

					/**
					 * 1) NON ATTENDS THE EXECUTION
					 */
					if(serverState.equals(RequestServerState.IDLE))
					{
						server.setTimeReport(System.currentTimeMillis());
						// An idle server holds nothing, so any executions and help recorded for it
						// are cleared.
						setDefaultRequestServerValues("verifyTasksAssignedAndRequestsServers (IDLE)", server);
						continue;
					}

					/**
					 * 2) HELP A SERVER. The place with the number 1 has the ip of the server to help
					 */
					if(serverState.equals(RequestServerState.HELPING))
					{
						server.setTimeReport(System.currentTimeMillis());
						if(server.isAllow())
						{
							// Help continues only if the target is known, allowed and WORKING, and
							// this server already helps it or can be set to. In any other case the
							// collaboration is stopped and the server reset.
							RequestServer serverToHelp = serverByIP.get(info[1]);
							/**************************************************************************************\
							The server keeps helping only if the server to help is allowed and working
							\**************************************************************************************/							
							if(serverToHelp!=null && serverToHelp.isAllow() && 
									serverToHelp.getState().equals(RequestServerState.WORKING) &&
									(server.isHelpingToServer((String)info[1]) || server.addServerToHelp(serverToHelp)))
							{
								dam.getRequestServerManager().updateRequestServer(server);
								continue;
							}
						}
						/**
						 * The request server should not help to the another server.
						 */
						communication.stopCollaboration();
						setDefaultRequestServerValues("verifyTasksAssignedAndRequestsServers (HELPING)", server);
						continue;
					}					
					/**
					 * 3) ATTENDING AN EXECUTION
					 */
					if(serverState.equals(RequestServerState.WORKING))
					{
						/***********************************************************************************************************************\
						The place with the number 1 has, for each execution, its identifier and its information. A "null" identifier
						means that no execution is attended in that place.
						\***********************************************************************************************************************/
						Object[][] infos = (Object[][])info[1];
						for( int i2 =0; i2< infos.length; ++i2)
						{
							Long executionID = (Long)infos[i2][0];
							ExecutionInformation information = (ExecutionInformation)infos[i2][1];
							if(executionID == null)
							{
								// A null identifier marks an empty slot; only the report time is
								// updated.
								server.setTimeReport(System.currentTimeMillis());
								//Update the time of last received data of the request server
								dam.getRequestServerManager().updateRequestServer(server);
							}else
							{
								// The ID is recorded before the checks below. An execution
								// reported by any server is therefore never counted as unreported
								// in the final loop, even when the report is rejected.
								executionsAttends.add(executionID);
								Execution execution = dam.getExecutionManager().getExecution(executionID);
								/**
								 * 3.1) EXECUTION DOES NOT EXIST
								 */
								if(execution == null)
								{
									systemLog.severe("The execution "+executionID+
											" does not exist in the system and it is attended by the server "+server);
									// An unknown execution is stopped without results and dropped
									// from the server's record.
									communication.stopExecution(executionID, false);
									server.removeExecution(executionID);
									dam.getRequestServerManager().updateRequestServer(server);
									continue;
								}

								/**
								 * 3.2) If the server is allow, then the execution is registered in the server.
								 */
								if(server.isAllow())
									server.addExecution(execution);

								/**
								 * 3.3) There is no information about the execution
								 */
								if(information == null)
								{
									//Update data of last received with the request server
									server.setTimeReport(System.currentTimeMillis());
									dam.getRequestServerManager().updateRequestServer(server);
								}
								/**
								 * 3.4) Update the information of the execution. If the server should not attend
								 * the execution, it is stopped in the server.
								 */
								else 
								{
									// A rejected report means the execution is not tracked, the
									// server refused it earlier or is not allowed, or another
									// server holds better information. The execution is then
									// stopped here without returning results.
									if(!notifyExecutionAttended(server, executionID, information, false))
									{
										communication.stopExecution(executionID, false);
										removeExecutionFromServer("verifyTasksAssignedAndRequestsServers (WORKING)",
												executionID, server);
										systemLog.info("The execution "+executionID+" is been removed from the server "+server);
									}
								}
							}
						}
					}
				} catch (Throwable e){	Util.printExceptionToLog(errorLog, e); }
			}
		}
		/**
		 * Verify that the running executions registered in the database are reported by a request server
		 */
		for(Execution execution: executions)
		{
			if(execution.getState()!=ExecutionState.Running)
				continue;

			if(executionsAttends.contains(execution.getId()))
			{
				executionsUnknownStatus.remove(execution.getId());
				continue;
			}

			// Counts the consecutive passes in which a Running execution was not reported. With
			// TIMES_UNKNOWN_STATUS at 3 the counts go 1, 2, 3, 4, and the execution is removed
			// from its server on the fifth unreported pass. One report clears the count; the
			// removal does not.
			Long times = executionsUnknownStatus.get(execution.getId());
			//The execution was not reported more times than allowed
			if(times!=null && times>TIMES_UNKNOWN_STATUS)
			{
				if(executionsInSystem.contains(execution.getId()))
					systemLog.info("Removing execution "+execution.getId()+" from the server "+execution.getServerAttends().getIP());
				removeExecutionFromServer("verifyTasksAssignedAndRequestsServers",execution.getId(), execution.getServerAttends());
			}
			else
			{
				times = executionsUnknownStatus.remove(execution.getId());
				executionsUnknownStatus.put(execution.getId(), times==null?1:times.longValue()+1);
			}
		}
	}
}
