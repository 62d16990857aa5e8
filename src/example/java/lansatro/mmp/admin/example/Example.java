/*
 * Runs the admin library against a StandInServer the way a caller would. It reads the admin and
 * JMX settings from the context's beans and starts the server on them with an empty temp file as
 * its configuration. It then builds an account with a queue, an acceptor and a pre-routing filter
 * and creates it in one call. It reads the account back into a second Account and prints it, then
 * commits and prints the file's size. The finally block closes the Spring context, stops the
 * server and deletes the file, whether or not a step threw.
 */
package lansatro.mmp.admin.example;

import lansatro.mmp.admin.accounts.AccountInfo;
import lansatro.mmp.admin.components.Acceptor;
import lansatro.mmp.admin.components.Account;
import lansatro.mmp.admin.components.ComponentManager;
import lansatro.mmp.admin.components.Queue;
import lansatro.mmp.admin.server.CpAdminCoreConstants;
import lansatro.mmp.admin.server.MdpConnectionsImpl;
import lansatro.mmp.admin.server.SaveConfig;

import java.io.File;
import java.util.Hashtable;

import network365.agora.api.admin.StandInServer;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the stand-in messaging server from stubs/ on the settings of cpadmincore-context.xml, then
 * creates, views and commits an account through the library as a caller does.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The server is started on the same bean settings the library later connects with, so
        // port, account name and password match. getAdminPort returns a string, so parseInt throws
        // before anything starts if it is not numeric.
        MdpConnectionsImpl admin = (MdpConnectionsImpl) CpAdminCoreConstants.getBean("mdpConnections");
        SaveConfig jmx = (SaveConfig) CpAdminCoreConstants.getBean("saveConfig");
        // This file starts empty, and its length is read again only after commit.
        File configFile = File.createTempFile("stand-in", ".cfg");
        // Started before the try, so the finally block runs only once there is a server to stop.
        StandInServer server = StandInServer.start(Integer.parseInt(admin.getAdminPort()), admin.getAccountName(),
                admin.getAccountPassword(), jmx.getPort(), jmx.getUserName(), jmx.getPassword(), configFile);
        try {
            ComponentManager manager = (ComponentManager) CpAdminCoreConstants.getBean("componentManager");

            Account account = (Account) CpAdminCoreConstants.getBean("account");
            account.setAccountName("example");
            account.setAccountPassword("secret");
            account.setAccountDescription("An example account");
            account.setAccountDisplayName("Example");
            account.setEnableAccount(true);
            account.setEnableMessagePersistance(true);
            account.setAccountPersistenceLevel(AccountInfo.MESSAGE_PERSIST_LEVEL_HIGH);
            Queue queue = account.createQueue("inbox");
            queue.setQueueDescription("Incoming mail");
            Acceptor acceptor = queue.createAcceptor("smtp", "SmtpAcceptor");
            Hashtable attributes = new Hashtable();
            attributes.put("address", "inbox@example.org");
            acceptor.setAttributes(attributes);
            account.createPreRoutingFilter("spam", "SpamFilter");
            // Nothing reaches the server before this call, which writes the account together with
            // every part attached above it.
            manager.create(account);

            Account view = (Account) CpAdminCoreConstants.getBean("account");
            view.setAccountName("example");
            // Only the name was set on this second Account, so every other value printed below
            // comes from the server.
            manager.view(view);
            System.out.println("Account:            " + view.getAccountName());
            System.out.println("Description:        " + view.getAccountDescription());
            System.out.println("Display name:       " + view.getAccountDisplayName());
            System.out.println("Enabled:            " + view.isEnableAccount());
            System.out.println("Persistence:        " + view.isEnableMessagePersistance()
                    + ", level " + view.getAccountPersistenceLevel());
            System.out.println("Queues:             " + view.getQueueNames());
            // The acceptor names and attributes come from the components used for creation, not
            // from the viewed account.
            System.out.println("Acceptors of inbox: " + queue.getAcceptorNames() + " " + acceptor.getAttributes());
            System.out.println("Pre-routing:        " + view.getPreRoutingFilterNames());
            System.out.println("Created accounts:   " + manager.getCreatedAccountNames());

            // A printed length of 0 means nothing was written, since a refused save does not
            // throw.
            manager.commit();
            System.out.println("Committed:          " + configFile.length() + " bytes saved to " + configFile);
        } finally {
            ((ConfigurableApplicationContext) CpAdminCoreConstants.getApplicationContext()).close();
            server.stop();
            configFile.delete();
        }
    }
}
