/*
 * Opens and closes administrative connections to a server whose host, port and login come from the
 * setters. getConnection builds a new factory and connection on each call and stores both in
 * fields. closeConnection then closes the connection and shuts down the factory from the latest
 * getConnection, so the two are used as a pair. Failures while opening are logged and reported as
 * a null return rather than an exception.
 */
package lansatro.mmp.admin.server;

import java.util.Properties;

import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminConnectionException;
import network365.agora.api.admin.AdminConnectionFactory;

import org.apache.log4j.Logger;

/**
 * MdpConnectionsImpl implements MdpConnections Interface. Here new connections
 * are tried to physically establish with their connection properties.
 * 
 */
public class MdpConnectionsImpl implements MdpConnections {
	/**
	 * Properties rejects null values, so if host or port is unset, setProperty throws
	 * NullPointerException, which the catch turns into a null connection.
	 */
	private String adminHost;
	private String adminPort;
	private String accountName;
	private String accountPassword;
	/**
	 * Hold the objects made by the most recent getConnection; closeConnection reads them.
	 */
	AdminConnectionFactory connectionFactory;
	AdminConnection connection;

	private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);
	
	public AdminConnection getConnection() {
		
		try{
			Properties config = new Properties();
			config.setProperty("mzone.agora.admin.host", adminHost);
			config.setProperty("mzone.agora.admin.port", adminPort);
			// Create the connection factory.
			connectionFactory = AdminConnectionFactory
					.getAdminConnectionFactory(null, config);
			// Create a connection with the server.
			connection = connectionFactory.openAdminConnection(accountName,
					accountPassword);
			logger.debug(" [ MdpConnectionsImpl ] Get connection successfully ...");
			return connection;
		}catch(Exception e){
			logger.error(" [ MdpConnectionsImpl ] A connection exceptions occurred " , e);
			// Any failure, including missing configuration or a refused login, reaches callers
			// only as null.
			return null;
		}
	}

	// Close the connection and its factory.
	public void closeConnection() throws AdminConnectionException {
		// The null checks let closeConnection run before any getConnection; the fields are not
		// cleared afterwards.
		if (connection != null) {
			connection.close();
			logger.debug(" [ MdpConnectionsImpl ] Connection closed successfully ...");
		}
		if (connectionFactory !=null) {
			connectionFactory.shutdown();
			logger.debug(" [ MdpConnectionsImpl ] connectionFactory shutted down successfully ...");
		}
	}

	public String getAdminHost() {
		return adminHost;
	}

	public void setAdminHost(String adminHost) {
		this.adminHost = adminHost;
	}

	public String getAdminPort() {
		return adminPort;
	}

	public void setAdminPort(String adminPort) {
		this.adminPort = adminPort;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountPassword() {
		return accountPassword;
	}

	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}

}
