/*
 * Administers the message queues of an account through connections from the MdpConnections held in
 * mdpConnection. Each operation asks for a connection, opens the named account, does its work, and
 * closes the connection in a finally block, so the connection is released whether the work
 * succeeds or throws. No connection is kept between calls. Lists come back as raw Vectors holding
 * queue names, acceptor names or opened acceptor objects.
 */
package lansatro.mmp.admin.queues;

import lansatro.mmp.admin.server.MdpConnections;

import java.util.Iterator;
import java.util.Vector;

import network365.agora.api.admin.AdminAccount;
import network365.agora.api.admin.AdminAddressAcceptor;
import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminException;
import network365.agora.api.admin.AdminQueue;

/** ManageQueuesImpl implements the ManageQueues interface. */

public class ManageQueuesImpl implements ManageQueues{

	/**
	 * Set through setMdpConnection; every operation dereferences it, so calling one while it is
	 * null throws NullPointerException.
	 */
	MdpConnections mdpConnection;

	public MdpConnections getMdpConnection() {
		return mdpConnection;
	}

	public void setMdpConnection(MdpConnections mdpConnection) {
		this.mdpConnection = mdpConnection;
	}

	public AdminQueue getQueue(String accountName, String queueName)
			throws AdminException {
		AdminConnection connection = mdpConnection.getConnection();
		try {
			AdminAccount account = connection.openAccount(accountName);
			return account.openQueue(queueName);
		} finally {
			mdpConnection.closeConnection();
		}
	}

	/**
	 * getAllQueues returns all queue names in the given account.
	 */
	public Vector getAllQueues(String accountName) throws AdminException {
		Vector queueNames = new Vector();
		AdminConnection connection = mdpConnection.getConnection();
		try {
			AdminAccount account = connection.openAccount(accountName);
			Iterator queues = account.enumerateQueues();

			// Each enumerated element is cast to String and kept in enumeration order; an account
			// with no queues gives an empty Vector, not null.
			while (queues.hasNext()) {
				String queueName = (String) queues.next();
				queueNames.add(queueName);
			}
			return queueNames;
		} finally {
			mdpConnection.closeConnection();
		}
	}

	/**
	 * Creates a queue with name queueName in the given account.
	 */
	public void createQueue(String accountName, String queueName)
			throws AdminException {
		AdminConnection connection = mdpConnection.getConnection();
		try {
			AdminAccount account = connection.openAccount(accountName);
			AdminQueue queue = account.createQueue(queueName);
			// If any earlier step throws, these close calls are skipped; the connection is still closed.
			account.close();
			queue.close();
		} finally {
			mdpConnection.closeConnection();
		}
	}

	/**
	 * Delete queue with name queueName.
	 */
	public void deleteQueue(String accountName, String queueName)
			throws AdminException {
		AdminConnection connection = mdpConnection.getConnection();
		try {
			AdminAccount account = connection.openAccount(accountName);
			// Deletion goes through the account by name, so the queue itself is never opened here.
			account.deleteQueue(queueName);
			account.close();
		} finally {
			mdpConnection.closeConnection();
		}

	}

	/**
	 * setQueueDescription opens the relevant queue and sets its
	 * description.
	 */
	public void setQueueDescription(String accountName, String queueName,
			String description) throws AdminException {
		AdminConnection connection = mdpConnection.getConnection();
		try {
			AdminAccount account = connection.openAccount(accountName);
			AdminQueue queue = account.openQueue(queueName);
			// The description is set on an opened queue handle; queue and account are closed
			// afterwards only when this call returns normally.
			queue.setDescription(description);
			account.close();
			queue.close();
		} finally {
			mdpConnection.closeConnection();
		}
	}

	/** Close the connection. */
	public void close() throws AdminException {
		// Releases whatever connection and factory the MdpConnections opened most recently; the
		// other operations already do this in their own finally blocks.
		mdpConnection.closeConnection();
	}

	/** Returns AdminQueue Acceptors. */
	public Vector getAcceptors(String accountName, String queueName)
			throws AdminException {
		AdminConnection connection = mdpConnection.getConnection();
		try {
			Vector allAcceptors = new Vector();
			AdminAccount account = connection.openAccount(accountName);
			AdminQueue queue = account.openQueue(queueName);
			Iterator acceptorNames = queue.enumerateAcceptors();
			while (acceptorNames.hasNext()) {
				String acceptorName = (String) acceptorNames.next();
				// Each acceptor is opened on the queue and added still open; getAcceptorNames
				// walks the same enumeration but keeps only the name strings.
				AdminAddressAcceptor acceptor = queue.openAcceptor(acceptorName);
				allAcceptors.add(acceptor);
			}
			return allAcceptors;
		} finally {
			mdpConnection.closeConnection();
		}
	}

	/** Returns AdminQueue Acceptors names. */
	public Vector getAcceptorNames(String accountName, String queueName)
			throws AdminException {
		AdminConnection connection = mdpConnection.getConnection();
		try {
			Vector allAcceptors = new Vector();
			AdminAccount account = connection.openAccount(accountName);
			AdminQueue queue = account.openQueue(queueName);
			Iterator acceptorNames = queue.enumerateAcceptors();
			while (acceptorNames.hasNext()) {
				String acceptorName = (String) acceptorNames.next();
				allAcceptors.add(acceptorName);	
			}
			return allAcceptors;
		} finally {
			mdpConnection.closeConnection();
		}
	}
}
