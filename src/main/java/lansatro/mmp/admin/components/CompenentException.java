/*
 * Checked exception for component operations; the shown code wraps an AdminException as its cause.
 */
package lansatro.mmp.admin.components;

public class CompenentException extends Exception {

    public CompenentException(String message) {
        super(message);
    }

    public CompenentException(Throwable cause) {
        super(cause);
    }
}
