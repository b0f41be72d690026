/*
 * Stand-in request server for development and tests. It is NOT part of the root server: real
 * request servers are separate programs. This plain one only lets the root server's own code run:
 * it registers with the root server, runs the executions it is given for a while, ends each one by
 * downloading its zip from the root's file server and uploading a result zip, and keeps the IP
 * ranges, clients and client updates it is sent in memory.
 *
 * Start it from the project directory, after "mvn package", with its settings file as the only
 * argument:
 *   java -cp "target/rootserver/*:target/rootserver/lib/*:target/stubs-lib/*" stubs/RequestServerStandIn.java stubs/requestserver.properties
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

import garmetix.ClientUpdate;
import garmetix.communication.RequestServerCommunication;
import garmetix.communication.RootServerCommunication;
import garmetix.da.client.Client;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionInformation;
import garmetix.da.iprange.AddressRange;
import garmetix.da.iprange.IPRange;
import garmetix.da.requestserver.RequestServer;
import garmetix.da.requestserver.RequestServerState;
import garmetix.exception.CurrentOperationException;
import garmetix.transfer.properties.SocketProperties;
import garmetix.util.Compressor;

public class RequestServerStandIn extends UnicastRemoteObject implements RequestServerCommunication {
	private static final long serialVersionUID = 1L;

	/** Kept here so that the exported object is never collected */
	private static RequestServerStandIn standIn;

	private final String ip;
	private final int capacity;
	private final long runMillis;
	private volatile RootServerCommunication root;
	private volatile SocketProperties fileServer;

	/** Executions being run, by identifier */
	private final Map<Long, Run> runs = new LinkedHashMap<Long, Run>();
	/** IP of the request server it helps, or null */
	private String helpedServer;
	private final Vector<IPRange> ipRanges = new Vector<IPRange>();
	private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
	private Vector<ClientUpdate> clientUpdates = new Vector<ClientUpdate>();

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -cp ... stubs/RequestServerStandIn.java <requestserver.properties>");
			System.exit(2);
		}
		Properties settings = new Properties();
		InputStream in = new FileInputStream(args[0]);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		String ip = setting(settings, "standin.ip");
		int port = Integer.parseInt(setting(settings, "standin.port"));
		String rootHost = setting(settings, "standin.root.host");
		int rootPort = Integer.parseInt(setting(settings, "standin.root.port"));
		int capacity = Integer.parseInt(setting(settings, "standin.capacity"));
		long runSeconds = Long.parseLong(setting(settings, "standin.run.seconds"));
		String clientInterface = setting(settings, "standin.client.interface");

		System.setProperty("java.rmi.server.hostname", ip);
		try {
			standIn = new RequestServerStandIn(ip, capacity, runSeconds * 1000);
			LocateRegistry.createRegistry(port).rebind("RequestServer", standIn);
			standIn.root = (RootServerCommunication) LocateRegistry.getRegistry(rootHost, rootPort).lookup("RootServer");
			standIn.fileServer = standIn.root.notifyRequestServer(ip, clientInterface, springXml(ip, port));
		} catch (Exception e) {
			System.err.println("Request server stand-in could not register with the root server at " + rootHost + ":" + rootPort + ": " + e);
			System.exit(1);
		}
		if (standIn.fileServer == null) {
			System.err.println("Request server stand-in not registered: the root server answered no file server (see its logs/error0.log)");
			System.exit(1);
		}
		System.out.println("Request server stand-in registered as " + ip);
		// The RMI threads keep it running until it is killed
	}

	private static String setting(Properties settings, String name) {
		String value = settings.getProperty(name);
		if (value == null || value.trim().length() == 0) {
			throw new IllegalArgumentException("Missing setting " + name);
		}
		return value.trim();
	}

	/** Spring beans document whose bean "xml" is the root server's proxy to this stand-in */
	private static String springXml(String ip, int port) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<beans xmlns=\"http://www.springframework.org/schema/beans\"\n"
			+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "\txsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">\n"
			+ "\t<bean id=\"xml\" class=\"org.springframework.remoting.rmi.RmiProxyFactoryBean\">\n"
			+ "\t\t<property name=\"serviceUrl\" value=\"rmi://" + ip + ":" + port + "/RequestServer\"/>\n"
			+ "\t\t<property name=\"serviceInterface\" value=\"garmetix.communication.RequestServerCommunication\"/>\n"
			+ "\t</bean>\n"
			+ "</beans>\n";
	}

	private RequestServerStandIn(String ip, int capacity, long runMillis) throws RemoteException {
		super(0);
		this.ip = ip;
		this.capacity = capacity;
		this.runMillis = runMillis;
	}

	public boolean isConnected() {
		return true;
	}

	public synchronized float getServerValueToScheduling() {
		return capacity - runs.size();
	}

	public synchronized boolean addExecution(Execution execution) {
		long id = execution.getId();
		if (runs.containsKey(id)) {
			return true;
		}
		if (runs.size() >= capacity) {
			return false;
		}
		Run run = new Run(execution);
		runs.put(id, run);
		new Thread(run, "execution " + id).start();
		System.out.println("Execution " + id + " accepted");
		return true;
	}

	public synchronized boolean addCollaboration(RequestServer collaboration, Execution execution) {
		helpedServer = collaboration.getIP();
		System.out.println("Helping request server " + helpedServer + " with execution " + execution.getId());
		return true;
	}

	public synchronized void stopCollaboration() {
		helpedServer = null;
	}

	public synchronized void pauseExecution(long executionId) {
		Run run = runs.get(executionId);
		if (run != null) {
			run.pause();
		}
	}

	public synchronized void resumeExecution(long executionId) {
		Run run = runs.get(executionId);
		if (run != null) {
			run.resume();
		}
	}

	/** The run is stopped without uploading anything; 1 tells the root to keep its own zip */
	public synchronized int stopExecution(long executionId, boolean onlyErrors) {
		Run run = runs.remove(executionId);
		if (run != null) {
			run.stop();
			System.out.println("Execution " + executionId + " stopped");
		}
		return 1;
	}

	public synchronized byte[] getExecutionStatus(long executionId, Locale locale) {
		Vector<String> status = new Vector<String>();
		Run run = runs.get(executionId);
		if (run == null) {
			status.add("Execution " + executionId + " is not run by this request server");
		} else {
			status.add("Execution " + executionId + ": " + run.status(run.ranMillis()));
		}
		return Compressor.compress_1(status);
	}

	public synchronized byte[] getExecutionErrors(long executionId) {
		Vector<String> errors = new Vector<String>();
		if (!runs.containsKey(executionId)) {
			errors.add("Execution " + executionId + " is not run by this request server");
		}
		return Compressor.compress_1(errors);
	}

	public synchronized Object[] getExecutionsInformation() {
		if (helpedServer != null) {
			return new Object[] { RequestServerState.HELPING, helpedServer };
		}
		if (runs.isEmpty()) {
			return new Object[] { RequestServerState.IDLE, null };
		}
		long now = System.currentTimeMillis();
		Object[][] infos = new Object[runs.size()][];
		int i = 0;
		for (Run run : runs.values()) {
			long ran = run.ranMillis();
			int percent = run.percent(ran);
			long average = percent == 0 ? 0 : ran / percent;
			infos[i++] = new Object[] { Long.valueOf(run.execution.getId()),
				new ExecutionInformation(percent, 100 - percent, average, now, run.status(ran), null) };
		}
		return new Object[] { RequestServerState.WORKING, infos };
	}

	public synchronized void addIPRange(Locale locale, IPRange ipRange) throws CurrentOperationException {
		if (ipRanges.contains(ipRange)) {
			throw new CurrentOperationException("The IP range " + ipRange + " is already held by the request server " + ip);
		}
		ipRanges.add(ipRange);
	}

	public synchronized void removeIPRanges(Locale locale, Vector<AddressRange> addressRanges) {
		ipRanges.removeAll(addressRanges);
	}

	public synchronized void setAllowIPRange(Locale locale, AddressRange addressRange, boolean allowIPRange) throws CurrentOperationException {
		IPRange range = getIPRange(addressRange);
		if (range == null) {
			throw new CurrentOperationException("The IP range " + addressRange + " is not held by the request server " + ip);
		}
		range.setAllow(allowIPRange);
	}

	public synchronized IPRange getIPRange(AddressRange addressRange) {
		for (IPRange range : ipRanges) {
			if (range.equals(addressRange)) {
				return range;
			}
		}
		return null;
	}

	public synchronized Vector<IPRange> getAllIPRanges() {
		return new Vector<IPRange>(ipRanges);
	}

	public synchronized void removeClients(Locale locale, Vector<String> nicks) {
		for (String nick : nicks) {
			clients.remove(nick);
		}
	}

	public synchronized void setAllowClient(Locale locale, String nick, boolean allowClient) {
		Client client = clients.get(nick);
		if (client == null) {
			clients.put(nick, new Client(nick, allowClient));
		} else {
			client.setAllow(allowClient);
		}
	}

	public synchronized Client getClient(String nick) {
		return clients.get(nick);
	}

	public synchronized Vector<Client> getAllClients() {
		return new Vector<Client>(clients.values());
	}

	public Vector<Client> getAuthorizedClients() {
		return clientsAllowed(true);
	}

	public Vector<Client> getNotAuthorizedClients() {
		return clientsAllowed(false);
	}

	private synchronized Vector<Client> clientsAllowed(boolean allow) {
		Vector<Client> found = new Vector<Client>();
		for (Client client : clients.values()) {
			if (client.isAllow() == allow) {
				found.add(client);
			}
		}
		return found;
	}

	/** No client reports on an execution: the stand-in runs its executions itself */
	public Vector<Client> getReportedClients(Long executionId) {
		return new Vector<Client>();
	}

	public Vector<Client> getNotReportedClients(Long executionId) {
		return getAllClients();
	}

	public synchronized void addClientsUpdate(Vector<ClientUpdate> clientsUpdate) {
		clientUpdates = new Vector<ClientUpdate>(clientsUpdate);
		System.out.println("Received " + clientUpdates.size() + " client updates");
	}

	public synchronized byte[] getRequestServerStats(Locale locale) {
		Vector<String> stats = new Vector<String>();
		stats.add("Request-server stand-in " + ip);
		stats.add("Running executions: " + runs.size() + " of " + capacity);
		stats.add("Helping: " + (helpedServer == null ? "no request server" : helpedServer));
		stats.add("IP ranges: " + ipRanges.size());
		stats.add("Clients: " + clients.size() + " (" + clientsAllowed(true).size() + " authorized)");
		stats.add("Client updates held: " + clientUpdates.size());
		return Compressor.compress_1(stats);
	}

	private synchronized void forget(Run run) {
		Long id = Long.valueOf(run.execution.getId());
		if (runs.get(id) == run) {
			runs.remove(id);
		}
	}

	/**
	 * Ends an execution: downloads its zip from the root's file server, uploads a result zip made
	 * from it as the solution "F<id>" and tells the root server.
	 */
	private void endExecution(Run run) throws Exception {
		long id = run.execution.getId();
		SocketProperties properties = fileServer;
		FTPClient ftp = properties.isSecure() ? new FTPSClient(false) : new FTPClient();
		String target = "solutions/F" + id + ".zip.part";
		try {
			ftp.connect(properties.getHost(), properties.getPort());
			if (!ftp.login(properties.getUser(), properties.getPassword())) {
				throw new IOException("the file server refused the login: " + ftp.getReplyString().trim());
			}
			if (ftp instanceof FTPSClient) {
				((FTPSClient) ftp).execPBSZ(0);
				((FTPSClient) ftp).execPROT("P");
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			String source = "executions/" + id + "/" + id + ".zip";
			ByteArrayOutputStream download = new ByteArrayOutputStream();
			if (!ftp.retrieveFile(source, download)) {
				throw new IOException("could not download " + source + ": " + ftp.getReplyString().trim());
			}
			byte[] result = resultZip(run.execution, download.toByteArray());
			if (run.isStopped()) {
				return;
			}
			if (!ftp.storeFile(target, new ByteArrayInputStream(result))) {
				throw new IOException("could not upload " + target + ": " + ftp.getReplyString().trim());
			}
			if (run.isStopped()) {
				ftp.deleteFile(target);
				return;
			}
			ftp.logout();
		} finally {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
		if (!root.notifyEndedExecution(ip, Long.valueOf(id), Character.valueOf('F'))) {
			throw new IOException("the root server did not take the solution F" + id);
		}
		System.out.println("Execution " + id + " ended: solution F" + id + " uploaded");
	}

	/** A zip holding the execution's zip and a small result text with its size */
	private static byte[] resultZip(Execution execution, byte[] executionZip) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(execution.getId() + ".zip"));
		zip.write(executionZip);
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("result.txt"));
		String text = "Execution " + execution.getId() + " of problem " + execution.getProblem()
			+ ", run by the request-server stand-in\nExecution zip: " + executionZip.length + " bytes\n";
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** One execution being run, in its own thread: it advances while not paused */
	private class Run implements Runnable {
		private final Execution execution;
		/** Running time before the last resume */
		private long ranBefore;
		/** When it was last started or resumed, 0 while paused */
		private long resumedAt = System.currentTimeMillis();
		private boolean stopped;

		Run(Execution execution) {
			this.execution = execution;
		}

		synchronized long ranMillis() {
			return ranBefore + (resumedAt == 0 ? 0 : System.currentTimeMillis() - resumedAt);
		}

		int percent(long ran) {
			return (int) Math.min(100, ran * 100 / Math.max(1, runMillis));
		}

		synchronized String status(long ran) {
			String state = stopped ? "stopped" : resumedAt == 0 ? "paused" : ran >= runMillis ? "ending" : "running";
			return state + ", " + percent(ran) + "% done";
		}

		synchronized void pause() {
			if (resumedAt != 0) {
				ranBefore += System.currentTimeMillis() - resumedAt;
				resumedAt = 0;
			}
		}

		synchronized void resume() {
			if (resumedAt == 0) {
				resumedAt = System.currentTimeMillis();
				notifyAll();
			}
		}

		synchronized void stop() {
			stopped = true;
			notifyAll();
		}

		synchronized boolean isStopped() {
			return stopped;
		}

		public void run() {
			try {
				synchronized (this) {
					long left;
					while (!stopped && (left = runMillis - ranMillis()) > 0) {
						wait(resumedAt == 0 ? 0 : left);
					}
					if (stopped) {
						return;
					}
				}
				endExecution(this);
			} catch (Exception e) {
				System.err.println("Execution " + execution.getId() + " failed: " + e);
			} finally {
				forget(this);
			}
		}
	}
}
