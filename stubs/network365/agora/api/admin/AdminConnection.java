/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * An admin login on the stand-in server: its accounts and installed plugins.
 */
package network365.agora.api.admin;

import java.util.ArrayList;
import java.util.Iterator;

public class AdminConnection {

    private final StandInServer server;

    AdminConnection(StandInServer server) {
        this.server = server;
    }

    public Iterator enumerateAccounts() {
        return server.accounts.names();
    }

    public AdminAccount openAccount(String name) throws AdminException {
        return server.accounts.open(name);
    }

    public AdminAccount createAccount(String name) throws AdminException {
        return server.accounts.create(name, new AdminAccount());
    }

    public void deleteAccount(String name) throws AdminException {
        server.accounts.delete(name);
    }

    public Iterator getInstalledMessageFilters() {
        return new ArrayList<>(StandInServer.FILTER_PLUGINS.keySet()).iterator();
    }

    public Iterator getInstalledAddressAcceptors() {
        return new ArrayList<>(StandInServer.ACCEPTOR_PLUGINS.keySet()).iterator();
    }

    /** What was opened stays readable, so closing has nothing to release. */
    public void close() {
    }
}
