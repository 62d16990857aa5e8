/*
 * Carries out account administration against a server reached through a shared MdpConnections
 * holder: creating and deleting accounts, changing password, display name, description,
 * persistence settings and enabled state, and listing queues and pre- and post-routing filter
 * chains. Each server method follows one pattern: take a connection from mdpConnection, act on it
 * (usually after opening the account by name), and call closeConnection in a finally block so the
 * connection is released whether the call succeeds or throws. setMdpConnection must therefore run
 * before any other method, or getConnection is called on a null field and throws
 * NullPointerException. Listing methods copy what the server iterators yield into new Vectors in
 * iteration order.
 */
package lansatro.mmp.admin.accounts;

import lansatro.mmp.admin.server.MdpConnections;

import java.util.Iterator;
import java.util.Vector;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminConnectionException;
import network365.agora.api.admin.AdminException;
import network365.agora.api.admin.AdminMessageFilter;
import network365.agora.api.admin.AdminMessageFilterChain;
import network365.agora.api.admin.AdminQueue;

public class ManageAccountsImpl implements ManageAccounts {

    /**
     * Connection holder shared by every server method here; null until setMdpConnection runs.
     */
    MdpConnections mdpConnection;

    public MdpConnections getMdpConnection() {
        return mdpConnection;
    }

    public void setMdpConnection(MdpConnections mdpConnection) {
        this.mdpConnection = mdpConnection;
    }

    /**
     * Copies every account name the server enumerates into a new Vector, in iteration order; a
     * server with no accounts gives an empty Vector.
     */
    public Vector getCreatedAccounts() throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector allAccounts = new Vector();
            String accountName;
            for (Iterator accounts = connection.enumerateAccounts(); accounts.hasNext();) {
                accountName = (String) accounts.next();
                allAccounts.add(accountName);
            }

            return allAccounts;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Returns the handle from openAccount; the finally block calls closeConnection as the method
     * returns.
     */
    public AdminAccount getAccount(String accountName) throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            return connection.openAccount(accountName);
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Same enumeration as getCreatedAccounts, but the Vector is built before the connection is
     * taken; since only AdminConnectionException is declared, getConnection and enumerateAccounts
     * throw no wider checked exception.
     */
    public Vector getAllAccounts() throws AdminConnectionException {
        Vector accountNames = new Vector();
        String accountName;
        AdminConnection connection = mdpConnection.getConnection();
        try {
            for (Iterator accounts = connection.enumerateAccounts(); accounts.hasNext();) {
                accountName = (String) accounts.next();
                accountNames.add(accountName);
            }
            return accountNames;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    public void createAccount(String name) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            // The new account's handle is closed straight away and nothing is returned, so callers
            // use getAccount or the listing methods to see it.
            AdminAccount account = connection.createAccount(name);
            account.close();
        } finally {
            mdpConnection.closeConnection();
        }

    }

    public void deleteAccount(String name) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            // Deletes by name directly on the connection, without opening the account first.
            connection.deleteAccount(name);
        } finally {
            mdpConnection.closeConnection();
        }

    }

    /**
     * The setters below share one shape: open the account, apply one change, close the account
     * handle, then release the connection in finally. If the change throws, account.close is
     * skipped but the connection is still released.
     */
    public void setAccountPassword(String accountName, String accountPassword) throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            account.setPassword(accountPassword);
            account.close();
        } finally {
            mdpConnection.closeConnection();
        }

    }

    public void setAccountDisplayName(String accountName, String displayName) throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            account.setDisplayName(displayName);
            account.close();
        } finally {
            mdpConnection.closeConnection();
        }


    }

    public void setAccountDescription(String accountName, String description) throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            account.setDescription(description);
            account.close();
        } finally {
            mdpConnection.closeConnection();
        }

    }

    public void enableMessagePersistence(String accountName, boolean enable) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            // true calls enableMessagePersistence and false disableMessagePersistence; there is no
            // leave-unchanged option.
            if (enable) {
                account.enableMessagePersistence();
            } else {
                account.disableMessagePersistence();
            }
            account.close();
        } finally {
            mdpConnection.closeConnection();
        }


    }

    public void setBaseMessagePersistenceLevel(String accountName, int level) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            // level goes to the account as given, with no range check here; AccountInfo's
            // constants are 0 low, 1 normal and default, 2 high.
            account.setBaseMessagePersistenceLevel(level);
            account.close();
        } finally {
            mdpConnection.closeConnection();
        }

    }

    public void enableAccount(String accountName, boolean enable) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            // true enables and false disables the account, then the handle is closed.
            if (enable) {
                account.enable();
            } else {
                account.disable();
            }
            account.close();
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Returns AdminQueue objects, not names: for an account with queues q1 and q2 the Vector holds
     * the two handles from openQueue in that order, while getGetQueueNames returns only the names.
     */
    public Vector getQueues(String accountName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector allQueues = new Vector();
            String queueName;
            AdminQueue queue;
            AdminAccount account = connection.openAccount(accountName);
            for (Iterator queues = account.enumerateQueues(); queues.hasNext();) {
                queueName = (String) queues.next();
                queue = account.openQueue(queueName);
                allQueues.add(queue);
            }
            return allQueues;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Opens the account's post-routing chain and each filter it enumerates, returning
     * AdminMessageFilter objects in enumeration order; getPreRoutingFilters does the same for the
     * pre-routing chain.
     */
    public Vector getPostRoutingFilters(String accountName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector allPostFilters = new Vector();
            String filterName;
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            AdminMessageFilter messageFilter;

            for (Iterator postRoutingFilter = postRoutingFilterChain.enumerateRoutingMessageFilters();
                 postRoutingFilter.hasNext();) {
                filterName = (String) postRoutingFilter.next();
                // Each name is resolved in the same chain that listed it, so the Vector holds one
                // AdminMessageFilter per enumerated name.
                messageFilter = postRoutingFilterChain.openRoutingMessageFilter(filterName);
                allPostFilters.add(messageFilter);
            }
            return allPostFilters;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Mirror of getPostRoutingFilters on the chain from openPreRoutingMessageFilterChain.
     */
    public Vector getPreRoutingFilters(String accountName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector allPreFilters = new Vector();
            String filterName;
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            AdminMessageFilter messageFilter;

            for (Iterator preRoutingFilter = preRoutingFilterChain.enumerateRoutingMessageFilters();
                 preRoutingFilter.hasNext();) {
                filterName = (String) preRoutingFilter.next();
                messageFilter = preRoutingFilterChain.openRoutingMessageFilter(filterName);
                allPreFilters.add(messageFilter);
            }
            return allPreFilters;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Names only; unlike getQueues, no queue is opened.
     */
    public Vector getGetQueueNames(String accountName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector allQueueNames = new Vector();
            String queueName;
            AdminAccount account = connection.openAccount(accountName);
            for (Iterator queues = account.enumerateQueues(); queues.hasNext();) {
                queueName = (String) queues.next();
                allQueueNames.add(queueName);
            }
            return allQueueNames;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Lists the post-routing chain's filter names without opening any filter;
     * getPreRoutingFilterNames is the same for the pre-routing chain.
     */
    public Vector getPostRoutingFilterNames(String accountName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector allPostFilterNames = new Vector();
            String filterName;
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();

            for (Iterator postRoutingFilter = postRoutingFilterChain.enumerateRoutingMessageFilters();
                 postRoutingFilter.hasNext();) {
                filterName = (String) postRoutingFilter.next();
                allPostFilterNames.add(filterName);
            }
            return allPostFilterNames;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    public Vector getPreRoutingFilterNames(String accountName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector allPreFilterNames = new Vector();
            String filterName;
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();

            for (Iterator preRoutingFilter = preRoutingFilterChain.enumerateRoutingMessageFilters();
                 preRoutingFilter.hasNext();) {
                filterName = (String) preRoutingFilter.next();
                allPreFilterNames.add(filterName);
            }
            return allPreFilterNames;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Returns the pre-routing chain's ordering array straight from getOrdering;
     * setPreRoutingFilterOder writes an ordering back.
     */
    public String[] getPreRoutingFilterOder(String accountName) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            return preRoutingFilterChain.getOrdering();
        } finally {
            mdpConnection.closeConnection();
        }
    }

    public void setPreRoutingFilterOder(String accountName, String[] orderString) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain preRoutingFilterChain = account.openPreRoutingMessageFilterChain();
            // orderString goes to setOrdering unchanged, with no null or content check in this
            // method.
            preRoutingFilterChain.setOrdering(orderString);
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Post-routing counterpart of getPreRoutingFilterOder.
     */
    public String[] getPostRoutingFilterOder(String accountName) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            return postRoutingFilterChain.getOrdering();
        } finally {
            mdpConnection.closeConnection();
        }

    }

    /**
     * Post-routing counterpart of setPreRoutingFilterOder; orderString is passed to setOrdering as
     * given.
     */
    public void setPostRoutingFilterOder(String accountName, String[] orderString) throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminMessageFilterChain postRoutingFilterChain = account.openPostRoutingMessageFilterChain();
            postRoutingFilterChain.setOrdering(orderString);
        } finally {
            mdpConnection.closeConnection();
        }

    }
}
