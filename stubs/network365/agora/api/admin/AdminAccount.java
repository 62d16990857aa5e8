/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * One account: its settings, its queues and its pre- and post-routing chains.
 */
package network365.agora.api.admin;

import java.io.Serializable;
import java.util.Iterator;

public class AdminAccount implements Serializable {

    private String password;
    private String description;
    private String displayName;
    private boolean enabled;
    private boolean messagePersistenceEnabled;
    private int baseMessagePersistenceLevel = 1;
    private final NamedMap<AdminQueue> queues = new NamedMap<>("queue");
    private final AdminMessageFilterChain preRoutingChain = new AdminMessageFilterChain();
    private final AdminMessageFilterChain postRoutingChain = new AdminMessageFilterChain();

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isMessagePersistenceEnabled() {
        return messagePersistenceEnabled;
    }

    public void enableMessagePersistence() {
        messagePersistenceEnabled = true;
    }

    public void disableMessagePersistence() {
        messagePersistenceEnabled = false;
    }

    public int getBaseMessagePersistenceLevel() {
        return baseMessagePersistenceLevel;
    }

    public void setBaseMessagePersistenceLevel(int level) throws AdminException {
        if (level < 0 || level > 2) {
            throw new AdminException("the persistence level " + level + " is not 0, 1 or 2");
        }
        baseMessagePersistenceLevel = level;
    }

    public Iterator enumerateQueues() {
        return queues.names();
    }

    public AdminQueue openQueue(String name) throws AdminException {
        return queues.open(name);
    }

    public AdminQueue createQueue(String name) throws AdminException {
        return queues.create(name, new AdminQueue());
    }

    public void deleteQueue(String name) throws AdminException {
        queues.delete(name);
    }

    public AdminMessageFilterChain openPreRoutingMessageFilterChain() {
        return preRoutingChain;
    }

    public AdminMessageFilterChain openPostRoutingMessageFilterChain() {
        return postRoutingChain;
    }

    /** What was opened stays readable, so closing has nothing to release. */
    public void close() {
    }
}
