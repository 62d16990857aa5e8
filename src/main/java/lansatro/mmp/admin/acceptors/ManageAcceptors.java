/*
 * Declares the operations for listing, reading, creating, deleting and configuring address
 * acceptors, each addressed by account name, queue name and acceptor name, with the server
 * connection supplied through setMdpConnection.
 */
package lansatro.mmp.admin.acceptors;

import lansatro.mmp.admin.server.MdpConnections;

import java.util.Hashtable;
import java.util.Vector;

import network365.agora.api.admin.AdminAddressAcceptor;
import network365.agora.api.admin.AdminException;

public interface ManageAcceptors {

    /**
     * In ManageAcceptorsImpl every other method dereferences this holder, so it must be set before
     * any other call.
     */
    public void setMdpConnection(MdpConnections mdpConnection);

    public Vector getInstalledAddressAcceptors() throws AdminException;

    public Vector getQueueAcceptors(String accountName, String queueName)
            throws AdminException;

    public AdminAddressAcceptor getAcceptor(String accountName, String queueName, String acceptorName)
            throws AdminException;

    public void createAcceptor(String accountName, String queueName, String acceptorName, String acceptorPluginName) throws AdminException;

    public void deleteAcceptor(String accountName, String queueName, String acceptorName) throws AdminException;

    public Vector getAttributeNames(String accountName, String queueName, String acceptorName) throws AdminException;

    /**
     * Maps each attribute name to its current value; getAttributeInfo maps the same names to
     * AdminAttributeInfo descriptions instead.
     */
    public Hashtable getAttributes(String accountName, String queueName, String acceptorName) throws AdminException;

    public Hashtable getAttributeInfo(String accountName, String queueName, String acceptorName) throws AdminException;

    public void setAttributes(String accountName, String queueName, String acceptorName, Hashtable attributes) throws AdminException;

}
