/*
 * Models one message queue of an account, with a description and a list of child components such
 * as acceptors, and applies it to the server through a ManageQueues service. create makes the
 * queue, sets its description, then calls create on each child in order; if a child fails, the
 * children already made are deleted in reverse. update first copies the stored description so
 * rollBackUpdate can put it back, then writes the new one and creates the children. accountName,
 * queueName and manageQueues must be set before these calls, and children bound through
 * createAcceptor or setAcceptor take the queue's account and name at the moment they are added.
 */
package lansatro.mmp.admin.components;

import lansatro.mmp.admin.queues.ManageQueues;
import lansatro.mmp.admin.server.CpAdminCoreConstants;

import java.util.Vector;

import network365.agora.api.admin.AdminException;
import network365.agora.api.admin.AdminQueue;

import org.apache.log4j.Logger;

public class Queue extends Component
{

    ManageQueues manageQueues;
    String accountName;
    String queueName;
    String queueDescription;
    /**
     * Copy of the stored description taken by fillQueueDetails; element 0 is what fillDetails and
     * rollBackUpdate use.
     */
    private Vector currentQueueDetails;
    /**
     * Child components in the order they were added; create and update walk the list from index 0
     * upward, and rollBackCreate walks it back down.
     */
    Vector components;
    private static final Logger logger = Logger.getLogger(CpAdminCoreConstants.LOGGER);


    public Queue()
    {
        // Both lists start empty rather than null, so rollBackUpdate's isEmpty check and the loops
        // over components work before any fill has run.
        currentQueueDetails = new Vector();
        components = new Vector();
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public ManageQueues getManageQueues()
    {
        return manageQueues;
    }

    public void setManageQueues(ManageQueues manageQueues)
    {
        this.manageQueues = manageQueues;
    }

    public String getQueueName()
    {
        return queueName;
    }

    public void setQueueName(String queueName)
    {
        this.queueName = queueName;
    }

    public String getQueueDescription()
    {
        return queueDescription;
    }

    public void setQueueDescription(String queueDescription)
    {
        this.queueDescription = queueDescription;
    }


    private boolean fillQueueDetails()
            throws AdminException
    {
        // Reset first, so a failed read leaves an empty snapshot rather than one from an earlier
        // call.
        currentQueueDetails = new Vector();

        Vector queueNames = manageQueues.getAllQueues(accountName);
        // One entry is appended for each queue in the account, each holding this queue's
        // description, so an account with three queues gives three equal entries and one with none
        // gives an empty list; callers ignore the boolean result.
        for (int i = 0; i < queueNames.size(); i++)
        {
            AdminQueue adminQueue = manageQueues.getQueue(accountName, queueName);
            currentQueueDetails.add(adminQueue.getDescription());
        }

        return false;
    }

    protected void fillDetails()
            throws CompenentException
    {
        try
        {
            fillQueueDetails();
            // An account without queues gives no entry, and queueDescription keeps whatever was
            // set on it.
            if (currentQueueDetails != null && currentQueueDetails.size() >= 1)
            {
                queueDescription = (String) currentQueueDetails.get(0);
            }
        }
        catch (AdminException e)
        {
            logger.error(" [ Queue ] Cannot load the queue details ... ", e);
            throw new CompenentException(e);
        }
    }

    protected void create()
            throws CompenentException
    {
        // Declared outside the try so the catch knows how many children were created: on a failure
        // at index i, children 0 to i-1 exist.
        int i = 0;
        try
        {
            // An AdminException from this call or the description write is thrown before the loop
            // starts, so the first catch has no children to undo.
            manageQueues.createQueue(accountName, queueName);

            manageQueues.setQueueDescription(accountName, queueName, queueDescription);

            logger.debug(" [ Queue ] Create new queue successfully ... ");
            logger.debug(" [ Queue ] Sub components size to be created :  [ " + components.size() + " ]  ... ");

            for (i = 0; i < components.size(); i++)
            {
                Component component = (Component) components.get(i);
                component.create();
            }

            logger.debug(" [ Queue ] Sub components Created successfully ...");
        }
        catch (AdminException e)
        {
            logger.error(" [ Queue ] Cannot create the queue  ... ", e);
            throw new CompenentException(e);
        }
        catch (CompenentException e)
        {
            logger.error(" [ Queue ] Cannot create the queue , will be rolled backed ... ", e);
            // Example: with three children, a failure in child 2 leaves i at 2, and
            // rollBackCreate(1) deletes child 1 then child 0; a failure in child 0 leaves i at 0,
            // so there is nothing to delete.
            if (i >= 1)
            {
                rollBackCreate(i - 1);
            }
            throw new CompenentException(e);
        }
    }

    protected void delete()
            throws CompenentException
    {
        try
        {
            manageQueues.deleteQueue(accountName, queueName);
        }
        catch (AdminException e)
        {
            logger.error(" [ Queue ] Cannot delete the queue ... ", e);
            throw new CompenentException(e);
        }
    }


    protected void update()
            throws CompenentException
    {
        int i = 0;
        try
        {
            // The snapshot must be taken before the new description is written, or rollBackUpdate
            // would restore the new value.
            fillQueueDetails();
            manageQueues.setQueueDescription(accountName, queueName, queueDescription);

            for (i = 0; i < components.size(); i++)
            {
                Component component = (Component) components.get(i);
                component.create();
            }

            logger.debug(" [ Queue ] Update queue successfully ... ");
        }
        catch (AdminException e)
        {
            logger.error(" [ Queue ] Cannot update the queue ... ", e);
            // Children are not touched on this path, since an AdminException here can only come
            // from the snapshot read or the description write, both before the loop.
            rollBackUpdate();
            throw new CompenentException(e);
        }
        catch (CompenentException e)
        {
            logger.error(" [ Queue ] Cannot update the queue , will be rolled backed ... ", e);
            // As in create, components 0 to i-1 were created here and are deleted in reverse.
            rollBackUpdate();
            if (i >= 1)
            {
                rollBackCreate(i - 1);
            }
            throw new CompenentException(e);
        }
    }

    /**
     * Restores element 0 of the snapshot. An empty snapshot, from an account without queues or a
     * read that failed, has nothing to restore, and nothing is written.
     */
    public void rollBackUpdate()
            throws CompenentException
    {
        if (currentQueueDetails.isEmpty())
        {
            return;
        }
        try
        {
            manageQueues.setQueueDescription(accountName, queueName, (String) currentQueueDetails.get(0));
        }
        catch (AdminException e)
        {
            logger.error(" [ Queue ] Cannot rollback the queue ... ", e);
            throw new CompenentException(e);
        }
    }


    private void rollBackCreate(int i)
    {
        try
        {
            // Walks down from index i to 0, undoing creation in reverse order; the first delete
            // that throws ends the loop, and the error is logged rather than rethrown, so the
            // caller's own exception is the one that propagates.
            for (int j = i; j >= 0; j--)
            {
                Component component = (Component) components.get(j);
                component.delete();
            }

        }
        catch (CompenentException e)
        {
            logger.error(" [ Queue ] Cannot rollback the sub components ... ", e);
        }
    }


    /**
     * Takes a new acceptor bean, binds it to this queue's account and name, and adds it to
     * components. Any exception is logged, and null is returned if the bean lookup fails.
     */
    public Acceptor createAcceptor(String acceptorName, String acceptorPluginName)
    {
        Acceptor acceptor = null;
        try
        {
            acceptor = (Acceptor) CpAdminCoreConstants.getBean("acceptor");
            acceptor.setAccountName(accountName);
            acceptor.setQueueName(queueName);
            acceptor.setAcceptorName(acceptorName);
            acceptor.setAcceptorPluginName(acceptorPluginName);
            components.add(acceptor);

        }
        catch (Exception e)
        {
            logger.error(" [ Queue ] Cannot add the acceptor ... ", e);
        }
        return acceptor;
    }

    public void setAcceptor(Acceptor acceptor)
    {
        // The queue's account and name overwrite whatever the given acceptor held, binding it to
        // this queue; a null acceptor throws NullPointerException here.
        acceptor.setAccountName(accountName);
        acceptor.setQueueName(queueName);
        components.add(acceptor);
    }

    public Vector getAcceptors()
            throws CompenentException
    {
        try
        {
            // Read from the server through manageQueues on each call; the components list is not
            // consulted here.
            return (manageQueues.getAcceptors(accountName, queueName));
        }
        catch (AdminException e)
        {
            throw new CompenentException(e);
        }
    }

    public Vector getAcceptorNames()
            throws CompenentException
    {
        try
        {
            return (manageQueues.getAcceptorNames(accountName, queueName));
        }
        catch (AdminException e)
        {
            throw new CompenentException(e);
        }
    }
}
