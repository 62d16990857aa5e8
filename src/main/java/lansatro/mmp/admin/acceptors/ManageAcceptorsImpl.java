/*
 * Implements ManageAcceptors by walking the server's admin object tree on each call: take a
 * connection from the shared MdpConnections holder, open the account, then the queue, then the
 * acceptor where needed, and act on it. Every method that reaches the server calls closeConnection
 * in a finally block, so the connection is released whether the call returns or throws. No state
 * is kept between calls beyond the holder itself. getAttributes and getAttributeInfo first call
 * getAttributeNames, which takes and releases its own connection, and then take a second
 * connection to read the values.
 */
package lansatro.mmp.admin.acceptors;

import lansatro.mmp.admin.server.MdpConnections;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminAddressAcceptor;
import network365.agora.api.admin.AdminAttributeInfo;
import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminException;
import network365.agora.api.admin.AdminQueue;

public class ManageAcceptorsImpl implements ManageAcceptors {

    /**
     * Package-private and null until setMdpConnection is called, so every server method throws
     * NullPointerException before it is set.
     */
    MdpConnections mdpConnection;

    public MdpConnections getMdpConnection() {
        return mdpConnection;
    }

    public void setMdpConnection(MdpConnections mdpConnection) {
        this.mdpConnection = mdpConnection;
    }

    /**
     * Copies the installed address acceptor names into a new Vector, in the order the server
     * iterator yields them; the Vector is empty when none are installed.
     */
    public Vector getInstalledAddressAcceptors() throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector installedAcceptorNames = new Vector();
            String acceptorName;
            for (Iterator installedAcceptors = connection.getInstalledAddressAcceptors();
                 installedAcceptors.hasNext();) {
                // The raw Iterator is cast element by element; a non-String element throws
                // ClassCastException, and the finally block still releases the connection.
                acceptorName = (String) installedAcceptors.next();
                installedAcceptorNames.add(acceptorName);
            }
            return installedAcceptorNames;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Opens the account and then the queue by name and collects the names of the acceptors
     * attached to that queue, in iteration order.
     */
    public Vector getQueueAcceptors(String accountName, String queueName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector acceptorNames = new Vector();
            String acceptorName;
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            for (Iterator acceptors = queue.enumerateAcceptors(); acceptors.hasNext();) {
                acceptorName = (String) acceptors.next();
                acceptorNames.add(acceptorName);
            }
            return acceptorNames;
        } finally {
            mdpConnection.closeConnection();
        }
    }


    public AdminAddressAcceptor getAcceptor(String accountName, String queueName, String acceptorName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            return queue.openAcceptor(acceptorName);
        } finally {
            mdpConnection.closeConnection();
        }
    }

    /**
     * Passes both names straight to the queue's createAcceptor; nothing is returned, and any
     * AdminException propagates after the connection is released.
     */
    public void createAcceptor(String accountName, String queueName, String acceptorName, String acceptorPluginName)
            throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            queue.createAcceptor(acceptorName, acceptorPluginName);
        } finally {
            mdpConnection.closeConnection();
        }

    }

    /**
     * Removes the named acceptor from the queue; failures from openAccount, openQueue or
     * deleteAcceptor propagate after finally releases the connection.
     */
    public void deleteAcceptor(String accountName, String queueName, String acceptorName) throws AdminException {

        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            queue.deleteAcceptor(acceptorName);
        } finally {
            mdpConnection.closeConnection();
        }

    }

    /**
     * Opens the acceptor itself and lists its attribute names; getAttributes and getAttributeInfo
     * use this list as their keys.
     */
    public Vector getAttributeNames(String accountName, String queueName, String acceptorName)
            throws AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Vector attributeNames = new Vector();
            String attributeName;
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            AdminAddressAcceptor acceptor = queue.openAcceptor(acceptorName);
            for (Iterator attributes = acceptor.enumerateAttributes(); attributes.hasNext();) {
                attributeName = (String) attributes.next();
                attributeNames.add(attributeName);
            }
            return attributeNames;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    public Hashtable getAttributes(String accountName, String queueName, String acceptorName) throws AdminException {
        Vector attributeNames = getAttributeNames(accountName, queueName, acceptorName);
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Hashtable attributes = new Hashtable();
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            AdminAddressAcceptor acceptor = queue.openAcceptor(acceptorName);
            // Each name becomes a key mapped to the acceptor's current value, so for names [a, b]
            // the result is {a=getAttribute(a), b=getAttribute(b)}. Hashtable rejects null values,
            // so an attribute whose value comes back null makes put throw NullPointerException.
            for (int i = 0; i < attributeNames.size(); i++) {
                attributes.put(attributeNames.get(i), acceptor.getAttribute((String) attributeNames.get(i)));
            }
            return attributes;
        } finally {
            mdpConnection.closeConnection();
        }
    }

    public Hashtable getAttributeInfo(String accountName, String queueName, String acceptorName) throws
            AdminException {
        Vector attributeNames = getAttributeNames(accountName, queueName, acceptorName);
        AdminConnection connection = mdpConnection.getConnection();
        try {
            Hashtable attributesInfo = new Hashtable();
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            AdminAddressAcceptor acceptor = queue.openAcceptor(acceptorName);
            for (int i = 0; i < attributeNames.size(); i++) {
                // Each name maps to the server's AdminAttributeInfo for it; as in getAttributes, a
                // null result would make Hashtable.put throw NullPointerException.
                AdminAttributeInfo adminAttributeInfo = acceptor.getAttributeInfo((String) attributeNames.get(i));
                attributesInfo.put(attributeNames.get(i), adminAttributeInfo);
            }
            return attributesInfo;
        } finally {
            mdpConnection.closeConnection();
        }

    }

    public void setAttributes(String accountName, String queueName, String acceptorName, Hashtable attributes) throws
            AdminException {
        AdminConnection connection = mdpConnection.getConnection();
        try {
            AdminAccount account = connection.openAccount(accountName);
            AdminQueue queue = account.openQueue(queueName);
            AdminAddressAcceptor acceptor = queue.openAcceptor(acceptorName);
            // A null map sets nothing, but the account, queue and acceptor are still opened first.
            if (attributes != null) {
                // Keys are set one at a time in the Hashtable's iteration order and must be
                // Strings; an exception part way leaves the attributes set before it in place.
                for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
                    Object key = it.next();
                    acceptor.setAttribute((String) key, attributes.get(key));
                }
            }
        } finally {
            mdpConnection.closeConnection();
        }
    }


}
