/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * Finds the stand-in server that runs in this JVM on the configured port of this machine.
 */
package network365.agora.api.admin;

import java.util.Properties;

public class AdminConnectionFactory {

    private final StandInServer server;

    private AdminConnectionFactory(StandInServer server) {
        this.server = server;
    }

    /** environment is not read by the stand-in. */
    public static AdminConnectionFactory getAdminConnectionFactory(Object environment, Properties config)
            throws AdminConnectionException {
        return new AdminConnectionFactory(StandInServer.running(
                config.getProperty("mzone.agora.admin.host"), config.getProperty("mzone.agora.admin.port")));
    }

    public AdminConnection openAdminConnection(String name, String password) throws AdminConnectionException {
        server.checkAdminLogin(name, password);
        return new AdminConnection(server);
    }

    public void shutdown() {
    }
}
