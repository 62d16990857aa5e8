/*
 * Invokes operations on the server's management MBeans over a remote JMX connection. Each query
 * method calls connect, uses the resulting MBeanServerConnection, and calls disconnect in finally,
 * so no connection is held between calls. The methods that touch the connector and mbeanServer
 * fields are synchronized, so calls on one instance do not interleave their use of these fields.
 * save runs the no-argument save operation on the fixed server MBean.
 */
package lansatro.mmp.admin.server;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import network365.management.sdk.connector.AgentConnectionFactory;
import network365.management.sdk.utils.UserInfo;

import org.apache.log4j.Logger;

public class SaveConfig {
	String MBEAN_NAME = "mzone-agora:Name=server,Type=Server,DisplayName=Server Settings,Location=localhost,DomainRoot=mzone agora";
	String MBEAN_METHOD = "save";
	private MBeanServerConnection mbeanServer;
	private JMXConnector connector;
	/**
	 * Index 0 holds the user name and index 1 the hashed password; both stay null until the
	 * setters are called.
	 */
	private String[] credentials;
	private String userName = "";
	private String password = "";
	private String host = "127.0.0.1";
	private int port = 1099;

	private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);

	public SaveConfig() {
		credentials = new String[2];
	}

	public synchronized void save() {
		runMethod(MBEAN_NAME, MBEAN_METHOD, null, null);
	}

	public synchronized Vector getAllMbeans() {
		Vector mbeans = null;
		try {
			connect();
			// This pattern matches every MBean in any domain whose name starts with mzone.
			ObjectName objectName = new ObjectName("mzone*:*");
			Set names = mbeanServer.queryNames(objectName, null);
			// The result is null, not an empty Vector, when nothing matches or when any step
			// throws.
			if (!names.isEmpty()) {
				mbeans = new Vector(names.size());
				// Convert the Set to a vector.
				Iterator iterator = names.iterator();
				while (iterator.hasNext()) {
					Object mbean = iterator.next();
					mbeans.addElement(mbean);
				}
			}
		} catch (Exception exception) {
			mbeans = null;
		} finally {
			disconnect();
		}
		return mbeans;
	}

	public synchronized void disconnect() {
		if (connector != null) {
			AgentConnectionFactory.releaseConnection(connector);
			// Reset the connector so that connection can be established
			// again if required.
			connector = null;
			mbeanServer = null;
			logger.debug(" [ SaveConfig ] Mbean Server disconnected successfully ...");
		}
	}

	/**
	 * Callers pair each connect with disconnect in a finally block; host, port and credentials are
	 * read at this moment.
	 */
	public synchronized void connect() throws Exception {
		connector = AgentConnectionFactory.getRemoteServerConnection(host,
				port, credentials);
		// Get the connection to the MBeanServer from the connector.
		mbeanServer = connector.getMBeanServerConnection();
		logger.debug(" [ SaveConfig ] Mbean Server connected successfully ...");
	}

	public synchronized MBeanInfo queryMBean(String name) {
		MBeanInfo mbeanInfo = null;
		try {
			connect();
			ObjectName objectName = new ObjectName(name);
			mbeanInfo = mbeanServer.getMBeanInfo(objectName);
		} catch (Exception exception) {
			System.out.println("Failed to query MBeanInfo for "
					+ exception.toString());
			// On failure, a message goes to standard output and null is returned.
			mbeanInfo = null;
		} finally {
			disconnect();
		}
		return mbeanInfo;
	}

	public synchronized Object runMethod(String name, String methodName,
			Object[] parameters, String[] signature) {
		Object result = null;
		try {
			connect();
			ObjectName objectName = new ObjectName(name);
			// The result is null when the invoke fails or when the operation returns nothing, as
			// save's does.
			result = mbeanServer.invoke(objectName, methodName, parameters,
					signature);
		} catch (Exception exception) {
			logger.error(" [ SaveConfig ] Cannot save the changes ...",exception);
			// disconnect clears connector, so the finally call that follows finds it null and does
			// nothing.
			disconnect();
		} finally {
			disconnect();
		}
		return result;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		credentials[0] = userName;
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Only the hashed form goes into credentials; the plain password is kept solely for
		// getPassword.
		credentials[1] = UserInfo.hash(password);
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	/**
	 * A new host or port is used from the next connect on.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
