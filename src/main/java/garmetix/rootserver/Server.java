package garmetix.rootserver;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.security.Policy;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import garmetix.ClientUpdate;
import garmetix.communication.ClientCommunication;
import garmetix.communication.RequestServerCommunication;
import garmetix.communication.RootServerAdminCommunication;
import garmetix.communication.RootServerCommunication;
import garmetix.communication.RootServerReportCommunication;
import garmetix.communication.RootServerSchedulerCommunication;
import garmetix.da.IDAManager;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionInformation;
import garmetix.da.iprange.AddressRange;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.requestserver.RequestServerState;
import garmetix.da.solution.Solution;
import garmetix.exception.CurrentOperationException;
import garmetix.language.ResourcesUtil;
import garmetix.transfer.fileserver.FileServer;
import garmetix.transfer.properties.SocketProperties;
import garmetix.util.Util;

/**
 * Implements remote methods from the request servers: {@link RootServerCommunication}. <br>
 * This class initializes the global variables ({@link #dam}, {@link #report}, 
 * {@link #scheduler}), initializes the {@link TimerThread} and stores information about
 * the client updates ({@link #clientUpdates}).
 */
@SuppressWarnings("static-access")
public class Server implements RootServerCommunication {
	
	private static final long serialVersionUID = -8348686043648762445L;
	
	private static final long TIME_IN_MILLIS_STARTED = System.currentTimeMillis();

	private static final String UPDATE_CLIENT = "update info.in";
	private static final String PROPERTIES_DIR = "properties";
	private static final String SYSTEM_FILE = PROPERTIES_DIR + File.separator + "server.properties";

    private static final String JAR_FILE_NAME = "t-arenalRootServer.jar";

    private static File PROJECT_DIRECTORY;
	private static File PROBLEMS_DIRECTORY;
	private static File EXECUTIONS_DIRECTORY;
	private static File SOLUTIONS_DIRECTORY;
	private static File CLIENT_UPDATES_DIRECTORY;
	private static File COMMUNICATIONS_RS_DIRECTORY;

	/**	Timer for regular verification of the status of the request servers */
	private long timeout;
	private long waitTimeBySolution;
	/**	Data Access Manager object */
	private IDAManager dam;
	/**	Thread that verifies the status of the request servers regularly */
	private TimerThread timer;
	/**	Keeps the IP range associated with the client update */
	private Hashtable<AddressRange, ClientUpdate> clientUpdates;
	private FileServer fileServer;
	
	private static Logger systemLog;
	private static Logger errorLog;
	
	private static Server server;
	/**	Object to provide information about the state of different entities within the server */
	private static Report report;
	/**	Object to schedule the different executions of the server */
	private static Scheduler scheduler;
	/**	Object to perform administrative operations on the server */
	private static Administration administration;
	/**	Object to allocate clients to new problems */
	private static ClientAllocator clientAllocator;


	/**
	 * Server constructor. Initiates all the fields and directories. 
	 * Furthermore check if there exists client updates and registers them. 
	 * @throws Throwable If the initialization has problems
	 */
	public Server(boolean isRunningWeb) throws Throwable {
		if (isRunningWeb) {
			PROJECT_DIRECTORY = new File("webapps" + File.separator + "t-arenalRootServer");
		} else {
			PROJECT_DIRECTORY = new File(System.getProperty("user.dir"));
		}
		/* keeps the properties of the system */
		Properties systemInfo = new Properties(); 
		BufferedReader br = new BufferedReader(new FileReader(new File(PROJECT_DIRECTORY, SYSTEM_FILE)));
		String line = br.readLine();
		while (line != null) {
			line = line.trim();
			if (line.length() > 0) {
				if (line.charAt(0) != '#') {
					// A value containing '=' keeps only the text up to the next '='. Names are
					// lower-cased, so lookups below must use lower-case keys.
					StringTokenizer lineBreaker = new StringTokenizer(line, "=");
					try {
						/* identify the parameter */
						String name = lineBreaker.nextToken();
						name = name.trim();
						name = name.toLowerCase();

						/* identify the value of the parameter */
						String value = lineBreaker.nextToken();
						value = value.trim();
						systemInfo.setProperty(name, value);
					} catch (NoSuchElementException e) {
						System.out.println("Exception in Server setup -> Malformed initialisation file: " + e.toString());
						System.exit(0);
					}
				}
			}
			line = br.readLine();
		}
		br.close();
		initializeServer(isRunningWeb, systemInfo);
	}
	
	private void initializeServer(boolean isRunningWeb, Properties systemInfo) throws Throwable {
		/* It is created the directory 'logs', if it already exists it is renamed and deleted, after is recreated */
		File LOGS_DIRECTORY = new File(PROJECT_DIRECTORY, "logs");
		// Every start begins with an empty logs directory. The old one is renamed to a random name
		// first, and deleted only if the rename succeeds.
		if (!LOGS_DIRECTORY.isDirectory()) {
			LOGS_DIRECTORY.mkdir();
		} else if (LOGS_DIRECTORY.isDirectory()) {
			File renamed = new File(PROJECT_DIRECTORY, "logs" + new Random().nextInt());
			if (LOGS_DIRECTORY.renameTo(renamed)) {
				Util.deleteDirectory(renamed);
				LOGS_DIRECTORY.mkdir();
			} else {
				// The rename fails for example when files are held open. Startup stops rather than
				// mix old and new logs.
				System.out.println("There may be old log files you may wish to keep - delete or rename the 'logs' directory and try again");
				System.exit(0);
			}
		}
		
		System.out.println("Starting server......");
		System.out.println("Check log files ('logs' directory) for more information on server status and progress");
		
		File stderr = new File(LOGS_DIRECTORY, "stderror.log");
		// From here on, console output goes to files, so the earlier messages are the last ones
		// seen on the console.
		System.setErr(new PrintStream(new BufferedOutputStream(new FileOutputStream(stderr)), true));
		File stdout = new File(LOGS_DIRECTORY, "stdout.log");
		System.setOut(new PrintStream(new BufferedOutputStream(new FileOutputStream(stdout)), true));
		
		/* initiates the directories that will be used */
		PROBLEMS_DIRECTORY = new File(PROJECT_DIRECTORY, "problems");
		EXECUTIONS_DIRECTORY = new File(PROJECT_DIRECTORY, "executions");
		SOLUTIONS_DIRECTORY = new File(PROJECT_DIRECTORY, "solutions");
		CLIENT_UPDATES_DIRECTORY = new File(PROJECT_DIRECTORY, "client updates");
		COMMUNICATIONS_RS_DIRECTORY = new File(PROJECT_DIRECTORY, "communications request servers");
		
		if (!PROBLEMS_DIRECTORY.isDirectory()) {
			PROBLEMS_DIRECTORY.mkdir();
		}
		if (!EXECUTIONS_DIRECTORY.isDirectory()) {
			EXECUTIONS_DIRECTORY.mkdir();
		}
		if (!SOLUTIONS_DIRECTORY.isDirectory()) {
			SOLUTIONS_DIRECTORY.mkdir();
		}
		if (!CLIENT_UPDATES_DIRECTORY.isDirectory()) {
			CLIENT_UPDATES_DIRECTORY.mkdir();
		}
		if (!COMMUNICATIONS_RS_DIRECTORY.isDirectory()) {
			COMMUNICATIONS_RS_DIRECTORY.mkdir();
		}

		// Adds the properties directory to the classpath so resources there can be loaded by name.
		Util.addURLToClassPath(new File(PROJECT_DIRECTORY, PROPERTIES_DIR).toURI().toURL());
		
		int systemLogSize = 0;
		int errorLogSize = 0;
		// The sizes are read before the handlers are built; a value that is not a number keeps 0
		// here and is reported below, once the error log exists.
		try {
			systemLogSize = Integer.parseInt(systemInfo.getProperty("rootserver.systemlog.size"));
			errorLogSize = Integer.parseInt(systemInfo.getProperty("rootserver.errorlog.size"));
		} catch (NumberFormatException e) {
		}

		systemLog = Logger.getAnonymousLogger();
		/* second logging subsystem that sends messages to log files. */
		errorLog = Logger.getAnonymousLogger();
		
        // FileHandler replaces %g with the generation number. With a count of 1 there is a single
        // generation, so the file is always system0.log. The limit is size * 1000000 / 20 bytes,
        // so a size of 20 gives 1000000; a limit of 0 means no limit.
        FileHandler shandler = new FileHandler(LOGS_DIRECTORY.toString() + File.separator + "system%g.log", (systemLogSize * 1000000 / 20), 1, false);
        // The error log uses a divisor of 5, so an errorLogSize of 5 gives a 1000000-byte limit.
        FileHandler ehandler = new FileHandler(LOGS_DIRECTORY.toString() + File.separator + "error%g.log", (errorLogSize * 1000000 / 5), 1, false);
        
        SimpleFormatter simple = new SimpleFormatter();
        /* keeps messages of the system */
        shandler.setFormatter(simple);
        /* keeps messages of the error */
        ehandler.setFormatter(simple);

        systemLog.setUseParentHandlers(false);
        systemLog.addHandler(shandler);
        errorLog.setUseParentHandlers(false);
        errorLog.addHandler(ehandler);
	
        systemLog.info("Log files successfully created");
		
		
		try {
			try {
				timeout = Long.parseLong(systemInfo.getProperty("rootserver.timeout"));	
			} catch (Exception ex) {
				throw new IOException("Could not read rootserver.timeout property from " + SYSTEM_FILE);					
			}
			
			try {
				// The property is in minutes and is stored in milliseconds, so a value of 3
				// becomes 3 * 60 * 1000 = 180000.
				waitTimeBySolution = Long.parseLong(systemInfo.getProperty("rootserver.wait.time.by.solution")) * 60 * 1000;	
			} catch (Exception ex) {
				throw new IOException("Could not read rootserver.wait.time.by.solution property from " + SYSTEM_FILE);
			}
			
			// These two sizes were read for the handlers above; here a value that is not a number
			// stops the start.
			try {
				systemLogSize = Integer.parseInt(systemInfo.getProperty("rootserver.systemlog.size"));
			} catch (Exception ex) {
				throw new IOException("Could not read rootserver.systemlog.size property from " + SYSTEM_FILE);					
			}
			
			try {
				errorLogSize = Integer.parseInt(systemInfo.getProperty("rootserver.errorlog.size"));
			} catch (Exception ex) {
				throw new IOException("Could not read rootserver.errorlog.size property from " + SYSTEM_FILE);					
			}
		} catch (Exception e) {
			Util.printExceptionToLog(errorLog, e);
			System.exit(0);
		}
		
		clientUpdates = new Hashtable<AddressRange, ClientUpdate>();
		// Each subdirectory is expected to hold one serialized update. Entries that cannot be
		// read, including plain files, are deleted.
		for (File file : CLIENT_UPDATES_DIRECTORY.listFiles()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(new File(file, UPDATE_CLIENT)));
				ClientUpdate update = (ClientUpdate) ois.readObject();
				clientUpdates.put(update.getAddressRange(), update);
			} catch (Throwable e) {
				/* a client update that can not be read is deleted */
				Util.deleteDirectory(file);
			} finally {
				if (ois != null) {
					ois.close();
				}
			}
		}
		
		byte[] schemaValidatorXML = null;
		if (isRunningWeb) {
			// When running inside the web container the schema is read from the classes directory;
			// otherwise it is read from the jar in the working directory.
			schemaValidatorXML = Util.readFile(new File(new File(PROJECT_DIRECTORY, "WEB-INF" + File.separator + "classes" + File.separator + "beans" + File.separator + "xsd"), "Execution.xsd"));
		} else {
			schemaValidatorXML = Util.readFileIntoJar(new JarFile(new File(JAR_FILE_NAME)), "beans/xsd/Execution.xsd");
		}
		// Without the Execution schema the administration object cannot validate executions, so
		// startup stops.
		if (schemaValidatorXML == null) {
			System.exit(0);
		}
		
		/* generates the object to handle the database */
		systemLog.info("Creating Data Access Object");
		dam = Factory.getInstanceDAManager();
		
		systemLog.info("Creating File Server");
		fileServer = Factory.getInstanceFileServer(systemInfo.getProperty("rootserver.transfer.fileserver"));
		fileServer.start();
		
		/* keeps the instance that handles the communication with the request servers */
		server = this;

		/* generates the object responsible for assigning clients for the requested solutions */
		systemLog.info("Creating Client Allocator object");
		clientAllocator = new ClientAllocator();
		
		// These two properties have no fallback; a missing or non-numeric value throws
		// NumberFormatException out of the constructor.
		int timeHelp = Integer.parseInt(systemInfo.getProperty("rootserver.time.help"));
		int timesUnknownStatus = Integer.parseInt(systemInfo.getProperty("rootserver.amount.unknown.status"));
		
		/* generates the object responsible to scheduling the requested solutions */
		systemLog.info("Creating Scheduler object");
		scheduler = new Scheduler(timeHelp,
				timesUnknownStatus,
				dam, 
				systemLog, 
				errorLog, 
				EXECUTIONS_DIRECTORY, 
				PROBLEMS_DIRECTORY, 
				SOLUTIONS_DIRECTORY, 
				COMMUNICATIONS_RS_DIRECTORY);
		scheduler.setSchedulingExecution(Factory.getInstanceSchedulingExecution());
		scheduler.setSchedulingResources(Factory.getInstanceSchedulingResources());
		scheduler.start();

		/* generates the object responsible for the generation of reports on the status of the execution of solutions */
		systemLog.info("Creating Report object");
		report = new Report(this, scheduler, dam, errorLog);
		
		/* generates the object responsible for adding new request servers information in the database */
		systemLog.info("Creating Administration object");
		administration = new Administration(this, scheduler, dam, systemLog, errorLog, PROBLEMS_DIRECTORY, SOLUTIONS_DIRECTORY, schemaValidatorXML);

		/* if the server is not running on web - starts RMI communication */
		if (!isRunningWeb) {
			systemLog.info("Starting RMI Communication");
			Factory.beginServerCommunication();
		}
			
		/* thread that periodically checks the status of the request servers */
		systemLog.info("Creating Timer Thread object");
		
		// The timer is started last, after every object that serverTimeout uses exists.
		timer = new TimerThread(timeout, this, systemLog, errorLog);
		timer.setPriority(Thread.MIN_PRIORITY);
		timer.start();
			
		systemLog.info("******  Completed Root Server Initialization  ******");
	}
	
	/**
	 * Registers or updates a request server that has notified the root server.
	 * @param serverIP - IP Address of the request server
	 * @param connectionToClientInterface - TCP port number where the socket server listens
	 * for the {@link ClientCommunication}
	 * @param connectionToRequestServerInterface - TCP port number where the Servant 
	 * for the {@link RequestServerCommunication} is exported
	 * @return SocketProperties - Properties for the {@link FileServer}, or null on error
	 */
	public SocketProperties notifyRequestServer(String serverIP, String connectionToClientInterface, String connectionToRequestServerInterface) {
		try {
			// Registration in the database happens first; the scheduler is told about the returned
			// request server only if that succeeds.
			scheduler.notifyRequestServer(administration.addOrUpdateRequestServer(serverIP, connectionToClientInterface, connectionToRequestServerInterface));
			systemLog.info("Request Server " + serverIP + " has notified");
			return fileServer.getFileServerProperties();
		} catch (Throwable e) {
			Util.printExceptionToLog(errorLog, e);
			return null;
		} finally {
			// The timer is woken in finally, so even a failed registration triggers a status
			// check once the timer exists. notifyAll must be called while holding the timer's monitor.
			if (timer != null) {
				synchronized (timer) {
					timer.notifyAll();
				}
			}
		}
	}

	/**
	 * The request server that has sent the request to the execution is notifying
	 * that he is not going to attend the request.
	 * @param requestServerIP - IP Address of the request server
	 * @param executionID - Identifier of the execution
	 */
	public void notifyNotAttendsExecution(String requestServerIP, Long executionID) {
		/* calls the appropriate scheduler method if the server does not attend the batches requested */
		scheduler.notifyNotAttendsExecution(requestServerIP, executionID);
	}

	/**
	 * Receives the solution when an execution has ended is notifying that the execution ended
	 * @param serverIP - IP Address of the request server
	 * @param executionID - Identifier of the execution
	 * @param modeOrInformation - Either the mode character of an uploaded solution or the
	 * {@link ExecutionInformation} of the execution
	 * @return boolean - Value indicating whether the system has managed to receive the solution
	 * and has stored it correctly
	 */
	public synchronized boolean notifyEndedExecution(String serverIP, Long executionID, Object modeOrInformation) {
		// A Character means a solution zip was uploaded and carries its mode prefix. Any other
		// object is cast to ExecutionInformation, so a value of a third type fails with
		// ClassCastException.
		if (modeOrInformation instanceof Character) {
			try {
				// Waits up to one second before checking the uploaded files. Since this method is
				// synchronized, wait releases this object's monitor meanwhile, so other
				// synchronized calls on the server can run during the pause.
				this.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			/* variable that hold the object of the file solution */
			File solutionZipFile = null;
			File solutionPartFile = null;
			Character mode = (Character) modeOrInformation;
			/* the name of the solution of that execution is build with the id and the mask */
			String solutionName = mode + executionID.toString();
			
			/* makes sure that the creation of the file has not been done before */
			solutionZipFile = new File(SOLUTIONS_DIRECTORY, solutionName + ".zip");
			solutionPartFile = new File(SOLUTIONS_DIRECTORY, solutionName + ".zip" + ".part");
			// An existing zip means this solution was already stored. The method refuses rather
			// than overwrite it.
			if (solutionZipFile.exists()) {
				errorLog.severe("The solution " + solutionName + " already exist");
				return false;
			}
			
			// The upload arrives as "<name>.zip.part"; without it there is nothing to promote to a
			// solution.
			if (!solutionPartFile.exists()) {
				errorLog.severe("The solution " + solutionName + " uploaded from server " + serverIP + " does not exist");
				return false;
			}
			
			Execution execution = dam.getExecutionManager().getExecution(executionID);
			if (execution != null) {
				systemLog.info("Server " + serverIP + " notify ended execution " + executionID);
				
				// The zip is deleted before the rename because renameTo may fail when the target
				// exists. The renameTo result is not checked; the length test below treats a
				// missing or empty zip as no solution.
				solutionZipFile.delete();
				solutionPartFile.renameTo(solutionZipFile);
				
				/* a non empty file means that the solution file was created in the directory SOLUTIONS_DIRECTORY */
				if (solutionZipFile.length() > 0) {
					String user = execution.getUser();
					String problem = execution.getProblem();
					Solution solution = dam.getSolutionManager().createSolution(solutionName, problem, user, solutionZipFile.length());
					boolean stored = false;
					try {
						/* the execution information can be removed - it is imperative to carry out that as soon as possible to
						 * avoid notify the user that the process is running when it is really ended */
						scheduler.removeExecution(execution, true, false);
						dam.getSolutionManager().addSolution(user, solution);
						stored = true;

						// The scheduler is woken while holding its monitor, as notify requires. It
						// presumably waits for free capacity after an execution ends.
						synchronized (scheduler) {
							scheduler.notify();
						}
					} catch (Throwable e) {
						Util.printExceptionToLog(errorLog, e);
					} finally {
						/* to make sure that at least the information is removed to avoid an information 
						 * about the batches already ended */
						Util.deleteDirectory(new File(EXECUTIONS_DIRECTORY, executionID.toString()));
					}
					return stored;
				} else {
					/* the empty solution files are removed */
					solutionZipFile.delete();
					solutionPartFile.delete();
					errorLog.info("It was not created the solution file of the execution " + executionID);
					return false;
				}
			}
			// Reached when no execution matches the id. The .part file is left in place in this
			// case.
			return false;
		} else {
			return scheduler.notifyEndedExecution(serverIP, executionID, (ExecutionInformation) modeOrInformation);
		}
	}

	/**
	 * Returns a Vector containing the client updates existing in {@link #clientUpdates}
	 * @return Vector - Containing the client updates
	 */
	public Vector<ClientUpdate> getClientsUpdate() {
		// Returns a copy taken under the table's lock, so callers can iterate while updates are
		// added or removed.
		synchronized (clientUpdates) {
			return new Vector<ClientUpdate>(clientUpdates.values());	
		}	
	}
	
	/**
	 * Returns the server properties to transfer the files
	 * @return SocketProperties - Properties for the {@link FileServer}
	 */
	public SocketProperties getFileServerProperties() {
		return fileServer.getFileServerProperties();
	}
	
	/**
	 * Adds a new client update.
	 * @param clientVersion - Number version of the new client
	 * @param clientBytes - Bytes of the new client
	 * @param ipRange - Range of IP addresses where the update applies
	 * @throws CurrentOperationException If the update can not be added to the root server because
	 * another range of the update is assigned in the range of the new update
	 * @see #canAddUpdate(AddressRange)
	 */
	public synchronized void addClientUpdate(Locale locale, int clientVersion, byte[] clientBytes, AddressRange ipRange) throws CurrentOperationException {
		File clientsUpdateDirectory = null;
		try {
			/* first of all check if it is possible to add the new client update, if it is received
			 * a range not correct, an exception is thrown */
			if (!canAddUpdate(ipRange)) {
				throw new CurrentOperationException(ResourcesUtil.getString(locale, "clientupdate_incorrect"));
			}

			// Creates update
			clientsUpdateDirectory = new File(CLIENT_UPDATES_DIRECTORY, ipRange.toString());
			clientsUpdateDirectory.mkdir();
			
			File clientFile = new File(clientsUpdateDirectory, "t-arenalClient.jar");
			clientFile.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(clientFile);
			try {
				fos.write(clientBytes);
			} finally {
				fos.close();
			}
			
			ClientUpdate update = new ClientUpdate(clientBytes, clientVersion, ipRange);
			File updateInfo = new File(clientsUpdateDirectory, UPDATE_CLIENT);
			// This serialized file is what the constructor reads back on startup. A directory
			// without a readable one is deleted then.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(updateInfo));
			try {
				oos.writeObject(update);
			} finally {
				oos.close();
			}
			
			synchronized (clientUpdates) {
				clientUpdates.put(update.getAddressRange(), update);
			}
			synchronized (timer) {
				/* wakes up the timer */
				timer.notifyAll();
			}
			
			systemLog.info("New Client version added: " + clientVersion);
		} catch (Exception e) {
			Util.printExceptionToLog(errorLog, e);
			// The directory is set only after the range check passed. So a rejected range never
			// triggers removal of an existing update with the same range.
			if (clientsUpdateDirectory != null) {
				/* it is deleted the information added previously using the IP range specified */
				removeClientUpdate(ipRange);
			}
			// A CurrentOperationException, such as the range rejection, keeps its own localized
			// message. Any other failure is reported with the generic "clientupdate_error"
			// message.
			if (e instanceof CurrentOperationException) {
				throw (CurrentOperationException) e;
			} else {
				throw new CurrentOperationException(ResourcesUtil.getString(locale, "clientupdate_error"));
			}
		}
	}

	/**
	 * It removes all the information about the client update specified by the <code>AddressRange</code>
	 * @param ipRange - range of IP addresses of the range whose client update is desired to be removed
	 */
	public void removeClientUpdate(AddressRange ipRange) {
		/* it is deleted from the directory CLIENT_UPDATES_DIRECTORY the directory with 
		 * the files and information of the update */
		Util.deleteDirectory(new File(CLIENT_UPDATES_DIRECTORY, ipRange.toString()));

		/* withdraw from the table that contain the information */
		synchronized (clientUpdates) {
			// The map key is the range itself, so the range passed in must be equal to the one
			// used when adding.
			clientUpdates.remove(ipRange);
		}
		synchronized (timer) {
			/* wakes up the timer */
			timer.notifyAll();
		}
		
		systemLog.info("Client update of the range " + ipRange + " has been removed");
	}
	
	/**
	 * Check if the new client update can be accepted. A new client update does not contain
	 * ranges that are already used by other clients updates
	 * @param ipRange - Range of IP addresses that is being examined
	 * @return boolean - Value indicating whether is it possible to add the new client update to root server
	 */
	private boolean canAddUpdate(AddressRange ipRange) {
		/* the range must not be equal to, contained in or overlapping an existing range */
		synchronized (clientUpdates) {
			for (AddressRange range : clientUpdates.keySet()) {
				// Rejects a range equal to, inside, or overlapping an existing one. So every address
				// maps to at most one update, and the range can serve as the table key.
				if (range.equals(ipRange) || ipRange.belongs(range) || range.partiallyBelongs(ipRange)) {
					return false;				
				}
			}
		}

		return true;
	}
	
	/**
	 * Gets the server statistics
	 * @return Vector - Containing the server statistics in the form of strings
	 */
	public Vector<String> getServerStats(Locale locale) {
		systemLog.info("Scheduler requested server statistics - retrieving");
		int allow = 0;
		int notallow = 0;
		int idle = 0;
		int work = 0;
		int help = 0;
		Vector<String> stats = new Vector<String>();
		
		for (RequestServer server: dam.getRequestServerManager().getAllRequestsServers()) {
			if (server.isAllow()) {
				allow++;
				if (server.getState() == RequestServerState.IDLE) {
					idle++;
				} else if (server.getState() == RequestServerState.WORKING) {
					work++;
				} else if (server.getState() == RequestServerState.HELPING) {
					help++;
				}
			} else {
				notallow++;
			}
		}
		stats.add(ResourcesUtil.getString(locale, "server_stat_rs_total", Integer.toString(allow + notallow)));
		stats.add("    " + ResourcesUtil.getString(locale, "server_stat_rs_allow", Integer.toString(allow)));
		stats.add("           " + ResourcesUtil.getString(locale, "server_stat_rs_allow_idle", Integer.toString(idle)));
		stats.add("           " + ResourcesUtil.getString(locale, "server_stat_rs_allow_work", Integer.toString(work)));
		stats.add("           " + ResourcesUtil.getString(locale, "server_stat_rs_allow_help", Integer.toString(help)));
		
		stats.add("    " + ResourcesUtil.getString(locale, "server_stat_rs_not_allow", Integer.toString(notallow)));
		stats.add(ResourcesUtil.getString(locale, "server_stat_rs_timeout", Long.toString(timeout)));
		synchronized (clientUpdates) {
			if (clientUpdates.isEmpty()) {
				stats.add(ResourcesUtil.getString(locale, "server_stat_rs_client_update"));
			} else {
				stats.add(ResourcesUtil.getString(locale, "server_stat_rs_amount_client_update", Integer.toString(clientUpdates.values().size())));
			}
		}
		stats.add(ResourcesUtil.getString(locale, "server_stat_rs_amount_execution", Integer.toString(scheduler.getAmountExecutions())));
		
		systemLog.info("Got server statistics successfully");
		return stats;
	}
	
	/**
	 * Main directory of the server
	 * @return String - Absolute path of the directory
	 */
	private static String getProjectDirectory() {
		return PROJECT_DIRECTORY.getAbsolutePath();
	}
	
	/**
	 * Returns the absolute string name for the problems directory 
	 * @return String - Absolute path of the directory
	 */
	private static String getProblemsDirectory() {
		return PROBLEMS_DIRECTORY.getAbsolutePath();
	}
	
	/**
	 * Returns the absolute string name for the executions directory 
	 * @return String - Absolute path of the directory
	 */
	private static String getExecutionsDirectory() {
		return EXECUTIONS_DIRECTORY.getAbsolutePath();
	}
	
	/**
	 * Returns the absolute string name for the Solutions directory 
	 * @return String - Absolute path of the directory
	 */
	private static String getSolutionsDirectory() {
		return SOLUTIONS_DIRECTORY.getAbsolutePath();
	}
	
	/**
	 * Gets the system log
	 * @return Logger - Object used to display the system messages
	 */
	private static Logger getSystemLogs() {
		return systemLog;
	}

	/**
	 * Gets the error log
	 * @return Logger - Object used to display the system error messages
	 */
	private static Logger getErrorsLogs() {
		return errorLog;
	}
	
	/**
	 * Static method that returns the {@link ClientAllocator} object.
	 * @return ClientAllocator - Static object that allows the clients to communicate with the system
	 */
	private static ClientCommunication getInstanceClientAllocator() {
		return clientAllocator;
	}
	/**
	 * @return Servant for the remote invocation - Static method that returns the instance of the server.
	 */
	private static RootServerCommunication getInstanceRootServer() {
		return server;
	}
	
	/**
	 * Static method that returns the report object to the request server.
	 * @return Report - Static object that provides information about the state of the server
	 * @see garmetix.communication.RootServerReportCommunication
	 */
	private static RootServerReportCommunication getInstanceReport() {
		return report;
	}

	/**
	 * Static method that returns the scheduler object with the request servers.
	 * @return Scheduler - Static object that allows the request servers to inform to the scheduler object
	 * @see garmetix.communication.RootServerSchedulerCommunication
	 */
	private static RootServerSchedulerCommunication getInstanceScheduler() {
		return scheduler;
	}

	/**
	 * Static method that returns the administrative object with the request servers.
	 * @return Administration - Static object that allows Request Servers to make administrative calls
	 * @see garmetix.communication.RootServerAdminCommunication
	 */
	private static RootServerAdminCommunication getInstanceAdministration() {
		return administration;
	}

	/**
	 * Each time the server responds it is checked the memory and the status of the queue
	 * and the clients.
	 */
	public void serverTimeout() {
		// This runs on every timer cycle: it checks for finished executions, rotates oversized
		// console logs, and pushes the full update list to request servers.
		System.gc();
		scheduler.verifyExecutionFinishing(waitTimeBySolution);
		// it is verify that the file std has not been exceeded [10M]
		// in such case create a new one
		try {
			File dir = new File(PROJECT_DIRECTORY, "logs");
			
			File stdout = new File(dir, "stdout.log");
			// Once a console log passes 10000000 bytes, it is reopened without append, which
			// truncates it to zero. The new stream is unbuffered, unlike the one set at startup.
			if (stdout.length() > 10000000) {
				PrintStream previous = System.out;
				System.setOut(new PrintStream(new FileOutputStream(stdout), true));
				previous.close();
			}
		
			File stderr = new File(dir, "stderror.log");
			if (stderr.length() > 10000000) {
				PrintStream previous = System.err;
				System.setErr(new PrintStream(new FileOutputStream(stderr), true));	
				previous.close();
			}
		} catch (Exception e) {
			Util.printExceptionToLog(errorLog, e);
		}
		
		for (RequestServer server: dam.getRequestServerManager().getAllRequestsServers()) {
			/* sends the client updates to every request server that has a communication available */
			RequestServerCommunication communication = scheduler.getRequestServerCommunication(server.getIP());
			// Only request servers with an open communication get updates. A RemoteException for
			// one server is logged and does not stop the others.
			if (communication != null) {
				try {
					communication.addClientsUpdate(getClientsUpdate());
					systemLog.info("Add clients updates to request server " + server.getIP());
				} catch (RemoteException e) {
					Util.printExceptionToLog(errorLog, e);
				}
			}
		}
		System.gc();
	}
	
	/**
	 * Main method for the java application. 
	 * @param args - String array containing the executable arguments
	 */
	public static void main(String[] args) {
		try {
			String version = System.getProperty("java.version");
			int major = 0;
			int minor = 0;
			try {
				// Reads the first two numbers of the version string, so "1.6.0_45" gives major 1,
				// minor 6, and "17.0.2" gives major 17. Up to 1.5 is rejected.
				String[] numbers = version.split("\\D+");
				major = Integer.parseInt(numbers[0]);
				minor = numbers.length > 1 ? Integer.parseInt(numbers[1]) : 0;
				if (major < 1 || (major == 1 && minor <= 5)) {
					System.out.println("The root server requires JVM 1.6");
					System.exit(0);
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Error reading jvm version: " + nfe);
				System.exit(0);
			}
			
			// A security manager is installed if none exists; otherwise the current policy is
			// reloaded.
			if (System.getSecurityManager() == null) {
				System.setSecurityManager(new SecurityManager());
			} else {
				Policy.getPolicy().refresh();
			}
			/* initiates server's objects */
			new Server(false);
		} catch (Throwable e) {
			// Any startup failure is printed with its stack trace and the process exits with
			// status 0.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();	
			PrintStream ps = new PrintStream(bos);
			e.printStackTrace(ps);
			System.out.println("Exception in server - main -> " + bos.toString());
			System.exit(0);
		}
	}
}
