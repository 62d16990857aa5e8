/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * An account's pre- or post-routing chain: its filters and the order they are processed in.
 */
package network365.agora.api.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AdminMessageFilterChain implements Serializable {

    private final NamedMap<AdminMessageFilter> filters = new NamedMap<>("filter");
    private final List<String> ordering = new ArrayList<>();

    public Iterator enumerateRoutingMessageFilters() {
        return filters.names();
    }

    public AdminMessageFilter openRoutingMessageFilter(String name) throws AdminException {
        return filters.open(name);
    }

    public synchronized void createRoutingMessageFilter(String name, String pluginName) throws AdminException {
        filters.create(name, new AdminMessageFilter(pluginName,
                StandInServer.plugin(StandInServer.FILTER_PLUGINS, pluginName)));
        ordering.add(name);
    }

    public synchronized void deleteRoutingMessageFilter(String name) throws AdminException {
        filters.delete(name);
        ordering.remove(name);
    }

    public synchronized String[] getOrdering() {
        return ordering.toArray(new String[0]);
    }

    public synchronized void setOrdering(String[] order) throws AdminException {
        if (order == null || order.length != filters.size()
                || !new HashSet<>(Arrays.asList(order)).equals(filters.keySet())) {
            throw new AdminException("the order " + Arrays.toString(order)
                    + " does not name each filter of the chain once: " + filters.keySet());
        }
        ordering.clear();
        ordering.addAll(Arrays.asList(order));
    }
}
