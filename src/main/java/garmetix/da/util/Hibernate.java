package garmetix.da.util;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the Hibernate session factory. The database is an H2 file under the project directory.
 */
public class Hibernate {

	private static File proyectDirectory;

	private static SessionFactory sessionFactory;

	/**
	 * Sets the directory where the database lives; must be called before {@link #initialize()}.
	 * @param directory project directory of the root server
	 */
	public static void setProyectDirectory(File directory) {
		proyectDirectory = directory;
	}

	/**
	 * Builds the session factory from hibernate.cfg.xml; the schema is made or updated by Hibernate.
	 */
	public static void initialize() {
		// Names the file base <project>/database/rootserver; H2 adds its own extension. With a
		// null project directory, "database" is resolved against the working directory.
		File database = new File(new File(proyectDirectory, "database"), "rootserver");
		// The URL set here overrides any in hibernate.cfg.xml, which configure() reads from the
		// classpath root.
		sessionFactory = new Configuration().configure()
				.setProperty("hibernate.connection.url", "jdbc:h2:file:" + database.getAbsolutePath())
				.buildSessionFactory();
	}

	/**
	 * Opens a new session, which the caller closes.
	 * @return Session - new session
	 */
	public static Session getSession() {
		// initialize must have run first, or sessionFactory is still null.
		return sessionFactory.openSession();
	}
}
