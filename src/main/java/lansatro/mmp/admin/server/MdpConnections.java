/*
 * Hands out an admin connection; callers pair each getConnection with a later closeConnection.
 */
package lansatro.mmp.admin.server;

import network365.agora.api.admin.AdminConnection;
import network365.agora.api.admin.AdminConnectionException;

public interface MdpConnections {

	AdminConnection getConnection();

	void closeConnection() throws AdminConnectionException;
}
