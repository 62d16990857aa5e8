/*
 * Holds the integer message persistence levels, 0 low to 2 high, with the default equal to normal.
 */
package lansatro.mmp.admin.accounts;

public interface AccountInfo {

    //Message persist level
    public static final int MESSAGE_PERSIST_LEVEL_LOW = 0;
    public static final int MESSAGE_PERSIST_LEVEL_NORMAL = 1;
    public static final int MESSAGE_PERSIST_LEVEL_DEFAULT = 1;
    public static final int MESSAGE_PERSIST_LEVEL_HIGH = 2;


}
