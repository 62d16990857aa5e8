/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * One queue of an account, with its address acceptors.
 */
package network365.agora.api.admin;

import java.io.Serializable;
import java.util.Iterator;

public class AdminQueue implements Serializable {

    private String description;
    private final NamedMap<AdminAddressAcceptor> acceptors = new NamedMap<>("acceptor");

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Iterator enumerateAcceptors() {
        return acceptors.names();
    }

    public AdminAddressAcceptor openAcceptor(String name) throws AdminException {
        return acceptors.open(name);
    }

    public void createAcceptor(String name, String pluginName) throws AdminException {
        acceptors.create(name, new AdminAddressAcceptor(pluginName,
                StandInServer.plugin(StandInServer.ACCEPTOR_PLUGINS, pluginName)));
    }

    public void deleteAcceptor(String name) throws AdminException {
        acceptors.delete(name);
    }

    /** What was opened stays readable, so closing has nothing to release. */
    public void close() {
    }
}
