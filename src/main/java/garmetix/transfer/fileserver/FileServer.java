package garmetix.transfer.fileserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import garmetix.transfer.properties.SocketProperties;

/**
 * FTP server running inside the root server, through which the request servers download the
 * executions and upload the solutions. It has one user whose home is the project directory. It is
 * configured by Spring; when a keystore is set it uses explicit FTPS.
 */
public class FileServer {
	private File home;
	/**
	 * Only told to the request servers; the listener does not bind to this address.
	 */
	private String host;
	private int port;
	private String user;
	private String password;
	private File keystore;
	private String keystorePassword;
	private FtpServer server;

	/**
	 * @param home directory of the project, home of the FTP user
	 */
	public void setHome(File home) {
		this.home = home;
	}

	/**
	 * @param host address of the file server told to the request servers
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @param port port the file server listens on
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @param user name of the FTP user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @param password password of the FTP user
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param keystore keystore with the key of the server, for FTPS
	 */
	public void setKeystore(File keystore) {
		this.keystore = keystore;
	}

	/**
	 * @param keystorePassword password of the keystore, for FTPS
	 */
	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	/**
	 * Builds the FTP server, with one listener on the port of every interface and one user with
	 * write permission, and starts it.
	 * @throws Exception if the server cannot be built or started
	 */
	public void start() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();

		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setPort(port);
		if (isSecure()) {
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystorePassword(keystorePassword);
			listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
			// Explicit FTPS: clients connect in plain text on this same port and then switch to
			// TLS with AUTH, as FTPSClient(false) in the tests does.
			listenerFactory.setImplicitSsl(false);
		}
		// The name "default" replaces the listener the factory creates by itself, so only the
		// configured port is opened.
		serverFactory.addListener("default", listenerFactory.createListener());

		BaseUser ftpUser = new BaseUser();
		ftpUser.setName(user);
		ftpUser.setPassword(password);
		// The home must be set before start. A relative path is resolved against the working
		// directory at this point.
		ftpUser.setHomeDirectory(home.getAbsolutePath());
		// In Apache FtpServer, zero here and in the two permissions below means no limit: no idle
		// timeout, any number of logins, unlimited transfer rates.
		ftpUser.setMaxIdleTime(0);
		List<Authority> authorities = new ArrayList<Authority>();
		// Without it the user can only read, and the request servers could not upload the
		// solutions.
		authorities.add(new WritePermission());
		authorities.add(new ConcurrentLoginPermission(0, 0));
		authorities.add(new TransferRatePermission(0, 0));
		ftpUser.setAuthorities(authorities);
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		userManager.save(ftpUser);
		serverFactory.setUserManager(userManager);

		server = serverFactory.createServer();
		server.start();
	}

	/**
	 * @return where and how the request servers reach this file server
	 */
	public SocketProperties getFileServerProperties() {
		// Can be called before start; it reports the configured values, not the state of a running
		// server.
		return new SocketProperties(host, port, user, password, isSecure());
	}

	/**
	 * @return true when a keystore is set, so the server uses FTPS
	 */
	private boolean isSecure() {
		// Setting only the keystore password does not turn on FTPS.
		return keystore != null;
	}
}
