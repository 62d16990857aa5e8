/*
 * Tests SaveConfig, the bean that reaches the server over JMX. A commit through ComponentManager
 * must make the server write its configuration to StandIn.CONFIG_FILE, and a wrong JMX password
 * must leave the file absent without throwing. The server's MBeans can also be listed, described
 * and invoked by name. Each test deletes CONFIG_FILE first, so its existence afterwards proves a
 * fresh write.
 */
package lansatro.mmp.admin.server;

import static lansatro.mmp.admin.StandIn.CONFIG_FILE;
import static lansatro.mmp.admin.StandIn.bean;
import static lansatro.mmp.admin.StandIn.createdAccount;
import static lansatro.mmp.admin.StandIn.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lansatro.mmp.admin.StandIn;

import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminConnectionFactory;
import network365.agora.api.admin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveConfigTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Test
    public void commitHasTheServerSaveItsConfiguration() throws Exception {
        createdAccount("committed");
        // Deleted after the account is created, so only the commit can write the file.
        CONFIG_FILE.delete();
        manager().commit();

        // a server started on the saved file holds the account
        MdpConnectionsImpl admin = bean("mdpConnections");
        // Both ports are one above the running server's, so the second server can start beside it.
        String port = String.valueOf(Integer.parseInt(admin.getAdminPort()) + 1);
        SaveConfig jmx = bean("saveConfig");
        StandInServer restarted = StandInServer.start(Integer.parseInt(port), "admin", "admin", jmx.getPort() + 1,
                "jmx", "jmx", CONFIG_FILE);
        try {
            Properties config = new Properties();
            config.setProperty("mzone.agora.admin.host", admin.getAdminHost());
            config.setProperty("mzone.agora.admin.port", port);
            AdminConnection connection = AdminConnectionFactory.getAdminConnectionFactory(null, config)
                    .openAdminConnection("admin", "admin");
            // Reading the account from the server that loaded the saved file proves the save
            // included it.
            assertEquals("committed description", connection.openAccount("committed").getDescription());
        } finally {
            restarted.stop();
        }
    }

    @Test
    public void commitWithAWrongJmxPasswordSavesNothingAndThrowsNothing() throws Exception {
        SaveConfig saveConfig = bean("saveConfig");
        String password = saveConfig.getPassword();
        CONFIG_FILE.delete();
        // The password is restored in finally, so a failure here does not break the other tests'
        // commits.
        saveConfig.setPassword("wrong");
        try {
            manager().commit();
        } finally {
            saveConfig.setPassword(password);
        }
        assertFalse(CONFIG_FILE.exists());
    }

    @Test
    public void serverBeansAreListedDescribedAndRun() throws Exception {
        SaveConfig saveConfig = bean("saveConfig");
        Vector mbeans = saveConfig.getAllMbeans();
        // Exactly one MBean is expected, with "Server" as its Type key.
        assertEquals(1, mbeans.size());
        ObjectName name = (ObjectName) mbeans.get(0);
        assertEquals("Server", name.getKeyProperty("Type"));

        MBeanInfo info = saveConfig.queryMBean(name.toString());
        assertEquals("save", info.getOperations()[0].getName());
        CONFIG_FILE.delete();
        // The null parameters and signature invoke "save" with no arguments.
        saveConfig.runMethod(name.toString(), "save", null, null);
        assertTrue(CONFIG_FILE.exists());
    }
}
