/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * One address acceptor of a queue.
 */
package network365.agora.api.admin;

import java.util.Map;

public class AdminAddressAcceptor extends PluginInstance {

    AdminAddressAcceptor(String pluginName, Map<String, Object> defaults) {
        super(pluginName, defaults);
    }
}
