/*
 * Stand-in for the messaging server, not the real one: it runs in the caller's JVM, answers the
 * admin SDK stand-in on its admin port of this machine, and serves JMX on loopback at its JMX port
 * with one MBean whose operation "save" writes its configuration to its file. The installed
 * plugins come from stand-in-plugins.properties in stubs/.
 */
package network365.agora.api.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

import network365.management.sdk.utils.UserInfo;

public class StandInServer {

    private static final String MBEAN_NAME = "mzone-agora:Name=server,Type=Server,DisplayName=Server Settings,Location=localhost,DomainRoot=mzone agora";

    /** The MBean's interface: save writes the configuration to the server's file. */
    public interface ServerSettings {
        void save() throws IOException;
    }

    /** Installed plugins by name, each with its attribute names and default values. */
    static final Map<String, Map<String, Object>> FILTER_PLUGINS = new TreeMap<>();
    static final Map<String, Map<String, Object>> ACCEPTOR_PLUGINS = new TreeMap<>();

    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();

    static {
        // Each line is kind.plugin.attribute=default value, the kind being filter or acceptor.
        Properties plugins = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/stand-in-plugins.properties")) {
            plugins.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : plugins.stringPropertyNames()) {
            String[] part = key.split("\\.", 3);
            Object value = plugins.getProperty(key);
            try {
                value = Integer.valueOf((String) value);
            } catch (NumberFormatException notANumber) {
                // the default stays a String
            }
            (part[0].equals("filter") ? FILTER_PLUGINS : ACCEPTOR_PLUGINS)
                    .computeIfAbsent(part[1], name -> new TreeMap<>()).put(part[2], value);
        }
    }

    final NamedMap<AdminAccount> accounts;
    private final int adminPort;
    private final String adminUser;
    private final String adminPassword;
    private final File configFile;
    private final Registry registry;
    private final JMXConnectorServer jmxServer;

    private StandInServer(int adminPort, String adminUser, String adminPassword, int jmxPort,
                          String jmxUser, String jmxPassword, File configFile) throws Exception {
        this.adminPort = adminPort;
        this.adminUser = adminUser;
        this.adminPassword = adminPassword;
        this.configFile = configFile;
        accounts = configFile.length() > 0 ? load(configFile) : new NamedMap<>("account");

        // JMX listens on loopback alone, and its RMI stubs name the loopback address.
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        System.setProperty("java.rmi.server.hostname", loopback);
        RMIServerSocketFactory loopbackSockets = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        registry = LocateRegistry.createRegistry(jmxPort, null, loopbackSockets);
        MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
        mbeanServer.registerMBean(new StandardMBean((ServerSettings) this::save, ServerSettings.class), new ObjectName(MBEAN_NAME));
        String[] login = {jmxUser, UserInfo.hash(jmxPassword)};
        Map<String, Object> environment = new HashMap<>();
        environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopbackSockets);
        environment.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
            if (credentials instanceof String[] && Arrays.equals((String[]) credentials, login)) {
                return new Subject();
            }
            throw new SecurityException("wrong JMX user or password");
        });
        jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
                "service:jmx:rmi:///jndi/rmi://" + loopback + ":" + jmxPort + "/jmxrmi"), environment, mbeanServer);
        jmxServer.start();
    }

    /**
     * Starts a stand-in server. A config file that holds a saved configuration gives its accounts;
     * a missing or empty one gives none.
     */
    public static synchronized StandInServer start(int adminPort, String adminUser, String adminPassword,
                                                   int jmxPort, String jmxUser, String jmxPassword,
                                                   File configFile) throws Exception {
        if (RUNNING.containsKey(adminPort)) {
            throw new IllegalStateException("a stand-in server runs on port " + adminPort + " already");
        }
        StandInServer server = new StandInServer(adminPort, adminUser, adminPassword, jmxPort, jmxUser,
                jmxPassword, configFile);
        RUNNING.put(adminPort, server);
        return server;
    }

    public void stop() throws IOException {
        synchronized (StandInServer.class) {
            RUNNING.remove(adminPort);
        }
        jmxServer.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    public void save() throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configFile))) {
            synchronized (accounts) {
                out.writeObject(accounts);
            }
        }
    }

    private static NamedMap<AdminAccount> load(File configFile) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configFile))) {
            return (NamedMap<AdminAccount>) in.readObject();
        }
    }

    static synchronized StandInServer running(String host, String port) throws AdminConnectionException {
        StandInServer server = null;
        try {
            if (InetAddress.getByName(host).isLoopbackAddress()) {
                server = RUNNING.get(Integer.valueOf(port));
            }
        } catch (IOException | NumberFormatException e) {
            // no server can be there
        }
        if (server == null) {
            throw new AdminConnectionException("no server runs at " + host + ":" + port);
        }
        return server;
    }

    void checkAdminLogin(String name, String password) throws AdminConnectionException {
        if (!adminUser.equals(name) || !adminPassword.equals(password)) {
            throw new AdminConnectionException("wrong admin login for " + name);
        }
    }

    static Map<String, Object> plugin(Map<String, Map<String, Object>> installed, String name)
            throws AdminException {
        Map<String, Object> defaults = installed.get(name);
        if (defaults == null) {
            throw new AdminException("the plugin " + name + " is not installed");
        }
        return defaults;
    }
}
