package lansatro.mmp.admin;

import lansatro.mmp.admin.components.Account;
import lansatro.mmp.admin.components.ComponentManager;
import lansatro.mmp.admin.server.CpAdminCoreConstants;
import lansatro.mmp.admin.server.MdpConnections;
import lansatro.mmp.admin.server.MdpConnectionsImpl;
import lansatro.mmp.admin.server.SaveConfig;

import java.io.File;

import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.StandInServer;

/**
 * Starts the stand-in server once per test run, on the settings of cpadmincore-context.xml, and
 * hands out the context's beans.
 */
public class StandIn {

    public static final File CONFIG_FILE = new File("target/stand-in-test.cfg");

    private static StandInServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            CONFIG_FILE.delete();
            MdpConnectionsImpl admin = bean("mdpConnections");
            SaveConfig jmx = bean("saveConfig");
            server = StandInServer.start(Integer.parseInt(admin.getAdminPort()), admin.getAccountName(),
                    admin.getAccountPassword(), jmx.getPort(), jmx.getUserName(), jmx.getPassword(), CONFIG_FILE);
        }
    }

    public static <T> T bean(String id) throws Exception {
        return (T) CpAdminCoreConstants.getBean(id);
    }

    public static ComponentManager manager() throws Exception {
        return bean("componentManager");
    }

    /** A connection to the stand-in, to see what a job left there. */
    public static AdminConnection server() throws Exception {
        return ((MdpConnections) bean("mdpConnections")).getConnection();
    }

    /** A new account component bound to the name, not yet created. */
    public static Account account(String name) throws Exception {
        Account account = bean("account");
        account.setAccountName(name);
        account.setAccountPassword("secret");
        account.setAccountDescription(name + " description");
        account.setAccountDisplayName(name);
        account.setEnableAccount(true);
        return account;
    }

    /** Creates the account with nothing in it on the stand-in. */
    public static Account createdAccount(String name) throws Exception {
        Account account = account(name);
        manager().create(account);
        return account;
    }
}
