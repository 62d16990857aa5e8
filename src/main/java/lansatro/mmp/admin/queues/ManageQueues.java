/*
 * Declares queue administration operations for a named account: looking up, listing, creating and
 * deleting queues, setting a queue's description and listing its acceptors. In ManageQueuesImpl,
 * setMdpConnection supplies the connection source that every other method uses, so it must be
 * called first.
 */
package lansatro.mmp.admin.queues;

import lansatro.mmp.admin.server.MdpConnections;

import java.util.Vector;

import network365.agora.api.admin.AdminException;
import network365.agora.api.admin.AdminQueue;

public interface ManageQueues {

	void setMdpConnection(MdpConnections mdpConnections);

	AdminQueue getQueue(String accountName, String queueName)
			throws AdminException;

	Vector getAllQueues(String accountName) throws AdminException;

	void createQueue(String accountName, String queueName)
			throws AdminException;

	void deleteQueue(String accountName, String queueName)
			throws AdminException;

	void setQueueDescription(String accountName, String queueName,
			String description) throws AdminException;

	void close() throws AdminException;

	Vector getAcceptors(String accountName, String queueName)
			throws AdminException;

	Vector getAcceptorNames(String accountName, String queueName)
			throws AdminException;

}
