/*
 * Declares account administration by name: listing, fetching, creating and deleting accounts,
 * setting password, display name, description, persistence and enabled state, and reading account
 * queues plus the names, objects and ordering of pre- and post-routing filter chains. The
 * connection holder comes through setMdpConnection, which ManageAccountsImpl needs before any
 * other call.
 */
package lansatro.mmp.admin.accounts;

import lansatro.mmp.admin.server.MdpConnections;

import java.util.Vector;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminConnectionException;
import network365.agora.api.admin.AdminException;

public interface ManageAccounts {

    public void setMdpConnection(MdpConnections mdpConnection);

    public Vector getCreatedAccounts() throws AdminException;

    public AdminAccount getAccount(String accountName) throws AdminException;

    /**
     * Returns the same account names as getCreatedAccounts in ManageAccountsImpl but declares only
     * AdminConnectionException.
     */
    public Vector getAllAccounts() throws AdminConnectionException;

    public void createAccount(String name) throws AdminException;

    public void deleteAccount(String name) throws AdminException;

    public void setAccountPassword(String accountName, String accountPassword) throws AdminException;

    public void setAccountDisplayName(String accountName, String displayName) throws AdminException;

    public void setAccountDescription(String accountName, String description) throws AdminException;

    public void enableMessagePersistence(String accountName, boolean enable) throws AdminException;

    /**
     * ManageAccountsImpl passes level unchanged to the account; AccountInfo defines the persist
     * levels 0, 1 and 2.
     */
    public void setBaseMessagePersistenceLevel(String accountName, int level) throws AdminException;

    public void enableAccount(String accountName, boolean enable) throws AdminException;

    public Vector getQueues(String accountName)
            throws AdminException;

    public Vector getPostRoutingFilters(String accountName)
            throws AdminException;

    public Vector getPreRoutingFilters(String accountName)
            throws AdminException;

    public Vector getGetQueueNames(String accountName)
            throws AdminException;

    public Vector getPostRoutingFilterNames(String accountName)
            throws AdminException;

    public Vector getPreRoutingFilterNames(String accountName)
            throws AdminException;

    /**
     * Returns the chain's ordering as a String array, the form setPreRoutingFilterOder takes.
     */
    public String[] getPreRoutingFilterOder(String accountName)
            throws AdminException;

    public void setPreRoutingFilterOder(String accountName, String[] orderString)
            throws AdminException;

    public String[] getPostRoutingFilterOder(String accountName)
            throws AdminException;

    public void setPostRoutingFilterOder(String accountName, String[] orderString)
            throws AdminException;

}
