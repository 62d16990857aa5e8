/*
 * Stand-in for the messaging server's management SDK, which no registry serves: not the real
 * library. Opens the JDK's JMX RMI connector to a server's management agent.
 */
package network365.management.sdk.connector;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class AgentConnectionFactory {

    public static JMXConnector getRemoteServerConnection(String host, int port, String[] credentials)
            throws IOException {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
        return JMXConnectorFactory.connect(url, Map.<String, Object>of(JMXConnector.CREDENTIALS, credentials));
    }

    public static void releaseConnection(JMXConnector connector) {
        try {
            connector.close();
        } catch (IOException e) {
            // the connection is gone already
        }
    }
}
