package lansatro.mmp.admin.components;

import lansatro.mmp.admin.accounts.ManageAccounts;
import lansatro.mmp.admin.server.CpAdminCoreConstants;

import java.util.Vector;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminException;

import org.apache.log4j.Logger;

/**
 * Admin view of one account. It also holds the queues and routing filters in components, which are
 * created or updated together with it.
 */
public class Account extends Component {

    ManageAccounts manageAccounts;
    String accountName;
    String accountPassword;
    String accountDisplayName;
    String accountDescription;
    boolean enableAccount;
    boolean enableMessagePersistance;
    int accountPersistenceLevel;


    /**
     * Snapshot in fixed order: 0 description, 1 display name, 2 enabled, 3 message persistence
     * enabled, 4 persistence level. fillDetails and rollBackUpdate read these indexes, so all
     * three places must keep the same order.
     */
    private Vector currentAccountDetails = null;
    /**
     * Sub components, processed in insertion order by create and update.
     */
    Vector components = null;

    private static final Logger logger = Logger.getLogger(
            CpAdminCoreConstants.LOGGER);

    public Account() {
        currentAccountDetails = new Vector();
        components = new Vector();
    }

    /**
     * Getter for property 'manageAccounts'.
     *
     * @return Value for property 'manageAccounts'.
     */
    public ManageAccounts getManageAccounts() {
        return manageAccounts;
    }

    /**
     * Getter for property 'accountName'.
     *
     * @return Value for property 'accountName'.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Setter for property 'manageAccounts'.
     *
     * @param manageAccounts Value to set for property 'manageAccounts'.
     */
    public void setManageAccounts(ManageAccounts manageAccounts) {
        this.manageAccounts = manageAccounts;
    }

    /**
     * Setter for property 'accountName'.
     *
     * @param accountName Value to set for property 'accountName'.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Setter for property 'accountPassword'.
     *
     * @param accountPassword Value to set for property 'accountPassword'.
     */
    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    /**
     * Getter for property 'accountDisplayName'.
     *
     * @return Value for property 'accountDisplayName'.
     */
    public String getAccountDisplayName() {
        return accountDisplayName;
    }

    /**
     * Setter for property 'accountDisplayName'.
     *
     * @param accountDisplayName Value to set for property 'accountDisplayName'.
     */
    public void setAccountDisplayName(String accountDisplayName) {
        this.accountDisplayName = accountDisplayName;
    }

    /**
     * Getter for property 'accountDescription'.
     *
     * @return Value for property 'accountDescription'.
     */
    public String getAccountDescription() {
        return accountDescription;
    }

    /**
     * Setter for property 'accountDescription'.
     *
     * @param accountDescription Value to set for property 'accountDescription'.
     */
    public void setAccountDescription(String accountDescription) {
        this.accountDescription = accountDescription;
    }

    /**
     * Getter for property 'enableAccount'.
     *
     * @return Value for property 'enableAccount'.
     */
    public boolean isEnableAccount() {
        return enableAccount;
    }

    /**
     * Setter for property 'enableAccount'.
     *
     * @param enableAccount Value to set for property 'enableAccount'.
     */
    public void setEnableAccount(boolean enableAccount) {
        this.enableAccount = enableAccount;
    }

    /**
     * Getter for property 'enableMessagePersistance'.
     *
     * @return Value for property 'enableMessagePersistance'.
     */
    public boolean isEnableMessagePersistance() {
        return enableMessagePersistance;
    }

    /**
     * Setter for property 'enableMessagePersistance'.
     *
     * @param enableMessagePersistance Value to set for property 'enableMessagePersistance'.
     */
    public void setEnableMessagePersistance(boolean enableMessagePersistance) {
        this.enableMessagePersistance = enableMessagePersistance;
    }


    /**
     * Getter for property 'accountPersistenceLevel'.
     *
     * @return Value for property 'accountPersistenceLevel'.
     */
    public int getAccountPersistenceLevel() {
        return accountPersistenceLevel;
    }

    /**
     * Setter for property 'accountPersistenceLevel'.
     *
     * @param accountPersistenceLevel Value to set for property 'accountPersistenceLevel'.
     */
    public void setAccountPersistenceLevel(int accountPersistenceLevel) {
        this.accountPersistenceLevel = accountPersistenceLevel;
    }


    /**
     * Looks the account up by exact name in the full account list. currentAccountDetails is reset
     * first, so an absent account leaves an empty snapshot and returns false. accountName must
     * not be null.
     */
    private boolean fillAccountDetails() throws AdminException {

        currentAccountDetails = new Vector();
        Vector accountNames = manageAccounts.getAllAccounts();

        for (int i = 0 ; i < accountNames.size() ; i++) {
            if (accountName.equals(accountNames.get(i))) {
                AdminAccount adminAccount = manageAccounts.getAccount(accountName);

                currentAccountDetails.add(adminAccount.getDescription());
                currentAccountDetails.add(adminAccount.getDisplayName());
                currentAccountDetails.add(new Boolean(adminAccount.isEnabled()));
                currentAccountDetails.add(new Boolean(adminAccount.isMessagePersistenceEnabled()));
                currentAccountDetails.add(new Integer(adminAccount.getBaseMessagePersistenceLevel()));
                logger.debug(" [ Account ] Load existing account data ... ");
                return true;
            }
        }

        return false;
    }

    protected void fillDetails() throws CompenentException {

        try {
            this.fillAccountDetails();
            // Returns early when the account was not found, leaving the fields as they were.
            if (currentAccountDetails == null || currentAccountDetails.size() < 2)
                return;
            accountDescription = (String) currentAccountDetails.get(0);
            accountDisplayName = (String) currentAccountDetails.get(1);
            enableAccount = ((Boolean) currentAccountDetails.get(2)).booleanValue();
            enableMessagePersistance = ((Boolean) currentAccountDetails.get(3)).booleanValue();
            accountPersistenceLevel = ((Integer) currentAccountDetails.get(4)).intValue();

        } catch (AdminException e) {
            logger.error(" [ Account ] Cannot load the account details ... ", e);
            throw (new CompenentException(e));
        }
    }


    /**
     * Account settings are applied before any sub component, because sub components are created
     * inside the account.
     */
    protected void create() throws CompenentException {

        // Declared outside the try so the catch knows how far the loop got.
        int i = 0;
        try {

            manageAccounts.createAccount(accountName);
            manageAccounts.setAccountPassword(accountName, accountPassword);
            manageAccounts.setAccountDescription(accountName, accountDescription);
            manageAccounts.setAccountDisplayName(accountName, accountDisplayName);
            manageAccounts.setBaseMessagePersistenceLevel(accountName, accountPersistenceLevel);
            manageAccounts.enableMessagePersistence(accountName, enableMessagePersistance);
            manageAccounts.enableAccount(accountName, enableAccount);
            logger.debug(" [ Account ] Create new account successfully ... ");

            logger.debug(" [ Account ] Sub components size to be created :  [ " + components.size() + " ]  ... ");

            // i is the index of the component being created; if it fails, components 0 to i-1
            // already exist. For example, a failure at i = 2 calls rollBackCreate(1), which
            // deletes component 1 and then component 0.
            for (i = 0; i < components.size(); i++) {
                Component component = (Component) components.get(i);
                component.create();
            }

            logger.debug(" [ Account ] Sub components Created successfully ...");
        } catch (AdminException e) {
            // An AdminException can only come from the account calls before the loop. No sub
            // component exists yet, so nothing is rolled back.
            logger.error(" [ Account ] Cannot create the account ... ", e);
            throw (new CompenentException(e));
        } catch (CompenentException e) {
            logger.error(" [ Account ] Cannot create the account , will be rolled backed ... ", e);
            // delete the sub components created before the failing one
            if (i >= 1) {
                rollBackCreate(i - 1);
            }
            throw (new CompenentException(e));
        }

    }


    /**
     * Deletes the account on the server only; this method does not touch the components list.
     */
    protected void delete() throws CompenentException {
        try {
            manageAccounts.deleteAccount(accountName);
            logger.debug(" [ Account ] Deleted account successfully ... ");
        } catch (AdminException e) {
            logger.error(" [ Account ] Cannot delete the account ... ", e);
            throw (new CompenentException(e));
        }
    }

    /**
     * The snapshot is taken first so rollBackUpdate has the previous values to restore.
     */
    protected void update() throws CompenentException {

        int i = 0;
        try {

            this.fillAccountDetails();
            // The password is not part of the snapshot, so rollBackUpdate leaves the new password
            // in place.
            manageAccounts.setAccountPassword(accountName, accountPassword);
            manageAccounts.setAccountDescription(accountName, accountDescription);
            manageAccounts.setAccountDisplayName(accountName, accountDisplayName);
            manageAccounts.setBaseMessagePersistenceLevel(accountName, accountPersistenceLevel);
            manageAccounts.enableMessagePersistence(accountName, enableMessagePersistance);
            manageAccounts.enableAccount(accountName, enableAccount);


            // Each sub component runs its own update, with its own snapshot and rollback.
            for (i = 0; i < components.size(); i++) {
                Component component = (Component) components.get(i);
                component.update();
            }

            logger.debug(" [ Account ] Update account successfully ... ");
        } catch (AdminException | CompenentException e) {
            // A failing sub component has rolled itself back; the account settings are restored
            // here.
            logger.error(" [ Account ] Cannot update the account ... ", e);
            // If the rollback fails, its exception is thrown in place of the update error.
            this.rollBackUpdate();
            throw (new CompenentException(e));
        }
    }

    /**
     * Restores the values held in currentAccountDetails. When the snapshot is empty, as for an
     * account that was not found, there is nothing to restore and nothing is written.
     */
    public void rollBackUpdate() throws CompenentException {
        if (currentAccountDetails.isEmpty()) {
            return;
        }
        try {
            manageAccounts.setAccountDescription(accountName, (String) currentAccountDetails.get(0));
            manageAccounts.setAccountDisplayName(accountName, (String) currentAccountDetails.get(1));
            manageAccounts.enableAccount(accountName, (Boolean) currentAccountDetails.get(2));
            manageAccounts.enableMessagePersistence(accountName, (Boolean) currentAccountDetails.get(3));
            manageAccounts.setBaseMessagePersistenceLevel(accountName, (Integer) currentAccountDetails.get(4));
            logger.debug(" [ Account ] Rolled back successfully ... ");
        } catch (AdminException e) {
            logger.error(" [ Account ] Cannot rollback the account ... ", e);
            throw (new CompenentException(e));
        }
    }

    /**
     * Deletes components from index i down to 0, the reverse of creation order. The first failed
     * delete ends the loop and is only logged, so components below it remain.
     */
    private void rollBackCreate(int i) {
        Component component;
        try {
            for (int j = i; j >= 0; j--) {
                component = (Component) components.get(j);
                component.delete();
            }
        } catch (CompenentException e) {
            logger.error(" [ Account ] Cannot rollback the sub components ... ", e);
        }
    }


    /**
     * The queue takes the account name current at this call, so setAccountName must be called
     * first. If the bean lookup or cast fails, the error is logged, null is returned and nothing
     * is added.
     */
    public Queue createQueue(String queueName) throws CompenentException {

        Queue queue = null;
        try {

            queue = (Queue) CpAdminCoreConstants.getBean("queue");
            queue.setAccountName(accountName);
            queue.setQueueName(queueName);
            components.add(queue);


        } catch (Exception e) {
            logger.error(" [ Account ] Cannot add the queue ... ", e);
        }
        return queue;
    }

    /**
     * Works like createQueue for a post-routing filter. Name and plugin are set before the filter
     * is added, and null is returned, with the error logged, if the bean cannot be obtained.
     */
    public PostRoutingFilter createPostRoutingFilter(String postFilterName, String filterPluginName) {

        PostRoutingFilter postRoutingFilter = null;
        try {

            postRoutingFilter = (PostRoutingFilter) CpAdminCoreConstants.getBean("postRoutingFilter");
            postRoutingFilter.setAccountName(accountName);
            postRoutingFilter.setFilterName(postFilterName);
            postRoutingFilter.setFilterPluginName(filterPluginName);
            components.add(postRoutingFilter);


        } catch (Exception e) {
            logger.error(" [ Account ] Cannot add the post routing filter ... ", e);
        }
        return postRoutingFilter;
    }

    public PreRoutingFilter createPreRoutingFilter(String preFilterName, String filterPluginName) {

        PreRoutingFilter preRoutingFilter = null;
        try {

            preRoutingFilter = (PreRoutingFilter) CpAdminCoreConstants.getBean("preRoutingFilter");
            preRoutingFilter.setAccountName(accountName);
            preRoutingFilter.setFilterName(preFilterName);
            preRoutingFilter.setFilterPluginName(filterPluginName);
            components.add(preRoutingFilter);

        } catch (Exception e) {
            logger.error(" [ Account ] Cannot add the pre routing filter ... ", e);
        }

        return preRoutingFilter;
    }


    /**
     * Binds the queue to this account's current name and adds it to components. A null queue
     * throws before anything is added.
     */
    public void setQueue(Queue queue) {
        queue.setAccountName(accountName);
        components.add(queue);
    }


    public void setPostRoutingFilter(PostRoutingFilter postRoutingFilter) {
        postRoutingFilter.setAccountName(accountName);
        components.add(postRoutingFilter);
    }

    public void setPreRoutingFilter(PreRoutingFilter preRoutingFilter) {
        preRoutingFilter.setAccountName(accountName);
        components.add(preRoutingFilter);
    }

    /**
     * These lookups read from the server through manageAccounts, not from the components list.
     * Items added here but not yet created are therefore not included.
     */
    public Vector getQueues() throws CompenentException {
        try {
            return manageAccounts.getQueues(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }


    public Vector getPostRoutingFilters() throws CompenentException {
        try {
            return manageAccounts.getPostRoutingFilters(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }

    public Vector getPreRoutingFilters() throws CompenentException {
        try {
            return manageAccounts.getPreRoutingFilters(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }

    public Vector getQueueNames() throws CompenentException {

        try {
            return manageAccounts.getGetQueueNames(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }

    public Vector getPostRoutingFilterNames() throws CompenentException {
        try {
            return manageAccounts.getPostRoutingFilterNames(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }

    public Vector getPreRoutingFilterNames() throws CompenentException {

        try {
            return manageAccounts.getPreRoutingFilterNames(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }

    public String[] getPreRoutingFilterOder() throws CompenentException {
        try {
            return manageAccounts.getPreRoutingFilterOder(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }


    public void setPreRoutingFilterOder(String[] preRoutingFilterSet) throws CompenentException {
        try {
            manageAccounts.setPreRoutingFilterOder(accountName, preRoutingFilterSet);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }

    public String[] getPostRoutingFilterOder() throws CompenentException {
        try {
            return manageAccounts.getPostRoutingFilterOder(accountName);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }


    public void setPostRoutingFilterOder(String[] postRoutingFilterSet) throws CompenentException {
        try {
            manageAccounts.setPostRoutingFilterOder(accountName, postRoutingFilterSet);
        } catch (AdminException e) {
            throw (new CompenentException(e));
        }
    }
}
