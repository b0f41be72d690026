package garmetix.rootserver;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import garmetix.da.IDAManager;
import garmetix.rootserver.scheduling.ISchedulingExecution;
import garmetix.rootserver.scheduling.ISchedulingResource;
import garmetix.transfer.fileserver.FileServer;

/**
 * This class is used to execute all the initialization processes as well as the appropriate
 * registries and the loading of the aforesaid values into the system.
 * <p>
 * In addition, this class contains the mechanisms required for the initialization of Springs
 * in the RootServer side.
 * </p>
 * 
 */
class Factory {
	/**
	 * It is in charge of loading the Spring files such that it is possible to register the
	 * communication package.
	 */
	public static void beginServerCommunication() {
		//RootServer side...
		new ClassPathXmlApplicationContext("beans/communication/server/rmi.xml");
	}

	/**
	 * This method loads the Spring file, which grants access to the data in the database.
	 * @return the database manager
	 */
	public static IDAManager getInstanceDAManager() {
		// Each call builds a new Spring context, so repeated calls return beans from separate
		// contexts rather than one shared instance. Callers should keep the result.
		return (IDAManager)new ClassPathXmlApplicationContext("beans/da/da.xml").getBean("da");
	}

	/**
	 * This method loads the execution manager, which is used to manage the server's future
	 * executions (see {@link Scheduler} class for further information).
	 * @return the object which process future executions
	 */
	static ISchedulingExecution getInstanceSchedulingExecution() {
		// A new context is built on every call, as in getInstanceDAManager.
		return (ISchedulingExecution)new ClassPathXmlApplicationContext("beans/scheduler/SchedulerExecution.xml").getBean("scheduler_execution");
	}

	/**
	 * This method loads the resources manager, which is used to manage the server's resources
	 * manager (see {@link Scheduler} for further information).
	 * @return the object which process the resources
	 */
	static ISchedulingResource getInstanceSchedulingResources() {
		return (ISchedulingResource)new ClassPathXmlApplicationContext("beans/scheduler/SchedulerResources.xml").getBean("scheduler_resources");
	}

	/**
	 * This method creates the file server that will be used to access the request server file system.
	 * @param transfer protocol used to access to the temporal folder
	 * @return the bean of the file server associated with the protocol
	 */
	static FileServer getInstanceFileServer(String transfer) throws Exception {
		String location = null;
		if (transfer != null) {
			// The protocol is compared case-insensitively only to choose the file. getBean uses
			// transfer as passed, so "FTP" loads ftp.xml but looks up a bean named "FTP".
			if (transfer.toLowerCase().equals("ftp")) {
				location = "beans/transfer/fileserver/ftp.xml";
			}
			else {
				if (transfer.toLowerCase().equals("ftps")) {
					location = "beans/transfer/fileserver/ftps.xml";
				}
			}
			if (location != null) {
				return (FileServer)new ClassPathXmlApplicationContext(location).getBean(transfer);
			}
		}
		// A null protocol, or anything other than ftp or ftps, ends here.
		throw new Exception("The transfer protocol is incorrect");
	}
}
