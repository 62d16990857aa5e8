/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * The server's refusal of an admin call, with the reason.
 */
package network365.agora.api.admin;

public class AdminException extends Exception {

    public AdminException(String message) {
        super(message);
    }
}
