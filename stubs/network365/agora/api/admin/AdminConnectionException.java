/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * No server on that port of this machine, or a wrong admin login.
 */
package network365.agora.api.admin;

public class AdminConnectionException extends AdminException {

    public AdminConnectionException(String message) {
        super(message);
    }
}
