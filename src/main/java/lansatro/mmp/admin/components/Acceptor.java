/*
 * Manages one acceptor, identified by account, queue and acceptor name, through ManageAcceptors.
 * Callers set the names and the ManageAcceptors instance with the setters, then run create,
 * update, delete or fillDetails. The attributes field holds the values to write. The
 * currentAttributes field holds the values read from the server, which fillDetails copies into
 * attributes and update keeps for rollBackUpdate. Each AdminException is logged and rethrown
 * wrapped in a CompenentException.
 */
package lansatro.mmp.admin.components;

import lansatro.mmp.admin.acceptors.ManageAcceptors;
import lansatro.mmp.admin.server.CpAdminCoreConstants;

import java.util.Hashtable;
import java.util.Vector;

import network365.agora.api.admin.AdminException;

import org.apache.log4j.Logger;

public class Acceptor extends Component {

    /**
     * Must be set before any method that reaches the server, since each of them dereferences it.
     */
    ManageAcceptors manageAcceptors;
    String accountName;
    String queueName;
    String acceptorName;
    String acceptorPluginName;
    /**
     * Values written by create and update; replaced with a fresh copy of the server's values each
     * time fillDetails runs.
     */
    Hashtable attributes = null;
    /**
     * Snapshot of the server's attributes taken by fillCurrentAttributes and restored by
     * rollBackUpdate; an empty table when the acceptor is not in the queue's list.
     */
    Hashtable currentAttributes = null;

    private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);

    /**
     * Getter for property 'manageAcceptors'.
     *
     * @return Value for property 'manageAcceptors'.
     */
    public ManageAcceptors getManageAcceptors() {
        return manageAcceptors;
    }

    /**
     * Setter for property 'manageAcceptors'.
     *
     * @param manageAcceptors Value to set for property 'manageAcceptors'.
     */
    public void setManageAcceptors(ManageAcceptors manageAcceptors) {
        this.manageAcceptors = manageAcceptors;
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
     * Setter for property 'accountName'.
     *
     * @param accountName Value to set for property 'accountName'.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Getter for property 'queueName'.
     *
     * @return Value for property 'queueName'.
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * Setter for property 'queueName'.
     *
     * @param queueName Value to set for property 'queueName'.
     */
    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * Getter for property 'acceptorName'.
     *
     * @return Value for property 'acceptorName'.
     */
    public String getAcceptorName() {
        return acceptorName;
    }

    /**
     * Setter for property 'acceptorName'.
     *
     * @param acceptorName Value to set for property 'acceptorName'.
     */
    public void setAcceptorName(String acceptorName) {
        this.acceptorName = acceptorName;
    }

    /**
     * Getter for property 'acceptorPluginName'.
     *
     * @return Value for property 'acceptorPluginName'.
     */
    public String getAcceptorPluginName() {
        return acceptorPluginName;
    }

    /**
     * Setter for property 'acceptorPluginName'.
     *
     * @param acceptorPluginName Value to set for property 'acceptorPluginName'.
     */
    public void setAcceptorPluginName(String acceptorPluginName) {
        this.acceptorPluginName = acceptorPluginName;
    }

    /**
     * Reloads from the server before returning, so anything passed to setAttributes is replaced by
     * the stored values. The returned table is new, so editing it leaves currentAttributes
     * unchanged.
     */
    public Hashtable getAttributes() throws CompenentException {

        this.fillDetails();
        return attributes;
    }

    /**
     * Keeps the reference as given; create and update write it unchanged, and a later
     * getAttributes call discards it.
     */
    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;

    }

    /**
     * Asks the server for attribute info only when acceptorName appears in the queue's acceptor
     * list, matched with equals, so acceptorName must not be null. An absent acceptor yields an
     * empty table, not an error.
     */
    public Hashtable getAttributeInfo() throws CompenentException {

        Hashtable attributeInfo = new Hashtable();

        try {
            Vector acceptorNames = manageAcceptors.getQueueAcceptors(accountName, queueName);
            for (int i = 0; i < acceptorNames.size(); i++) {
                if (acceptorName.equals(acceptorNames.get(i))) {
                    attributeInfo = manageAcceptors.getAttributeInfo(accountName, queueName, acceptorName);
                    logger.debug(" [ Acceptor ] Load existing acceptor attribute info ... ");
                    return attributeInfo;
                }
            }

        } catch (AdminException e) {
            logger.error(" [ Acceptor ] Cannot load the acceptor attribute info ... ", e);
            throw (new CompenentException(e));
        }
        return attributeInfo;
    }

    /**
     * Resets currentAttributes to an empty table before the lookup, so an acceptor missing from
     * the list leaves an empty snapshot and returns false. Neither caller checks the returned
     * boolean.
     */
    private boolean fillCurrentAttributes() throws AdminException {

        currentAttributes = new Hashtable();

        Vector acceptorNames = manageAcceptors.getQueueAcceptors(accountName, queueName);
        for (int i = 0; i < acceptorNames.size(); i++) {
            if (acceptorName.equals(acceptorNames.get(i))) {
                currentAttributes = manageAcceptors.getAttributes(accountName, queueName, acceptorName);
                logger.debug(" [ Acceptor ] Load existing acceptor data ... ");
                return true;
            }
        }
        return false;
    }

    /**
     * Because the lookup result is ignored, an absent acceptor gives an empty attributes table
     * rather than an exception.
     */
    protected void fillDetails() throws CompenentException {

        try {
            this.fillCurrentAttributes();
            attributes = new Hashtable();

            attributes.putAll(currentAttributes);
        } catch (AdminException e) {
            logger.error(" [ Acceptor ] Cannot load the acceptor details ... ", e);
            throw (new CompenentException(e));
        }
    }

    /**
     * Creates the acceptor, then writes its attributes. Nothing is undone here: if setAttributes
     * fails after createAcceptor succeeded, the acceptor stays and the caller gets the wrapped
     * AdminException.
     */
    protected void create() throws CompenentException {
        try {
            manageAcceptors.createAcceptor(accountName, queueName, acceptorName, acceptorPluginName);
            manageAcceptors.setAttributes(accountName, queueName, acceptorName, this.attributes);
            logger.debug(" [ Acceptor ] Create new acceptor successfully ... ");
        } catch (AdminException e) {
            logger.error(" [ Acceptor ] Cannot create the acceptor, will be rolled backed ... ", e);
            throw (new CompenentException(e));
        }
    }

    protected void delete() throws CompenentException {
        try {
            manageAcceptors.deleteAcceptor(accountName, queueName, acceptorName);
            logger.debug(" [ Acceptor ] Create new acceptor successfully ... ");
        } catch (AdminException e) {
            logger.error(" [ Acceptor ] Cannot delete the acceptor ... ", e);
            throw (new CompenentException(e));
        }
    }

    /**
     * The snapshot must be read before the write so a failure can be undone. Example: the server
     * holds {a=1} and attributes is {a=2}; if setAttributes throws, rollBackUpdate writes {a=1}
     * back and the wrapped AdminException is thrown. If the rollback also fails, its exception is
     * thrown instead.
     */
    protected void update() throws CompenentException {
        try {
            // keeps the current attributes for a possible rollback
            this.fillCurrentAttributes();
            manageAcceptors.setAttributes(accountName, queueName, acceptorName, this.attributes);
        } catch (AdminException e) {
            logger.error(" [ Acceptor ] Cannot update the acceptor ... ", e);
            this.rollBackUpdate();
            throw (new CompenentException(e));
        }
    }

    /**
     * Writes the whole snapshot back in one setAttributes call.
     */
    private void rollBackUpdate() throws CompenentException {
        try {
            manageAcceptors.setAttributes(accountName, queueName, acceptorName, this.currentAttributes);
            logger.debug(" [ Acceptor ] Rolled back successfully  ... ");
        } catch (AdminException e) {
            logger.error(" [ Acceptor ] Cannot rollback the acceptor ... ", e);
            throw (new CompenentException(e));
        }
    }


}
