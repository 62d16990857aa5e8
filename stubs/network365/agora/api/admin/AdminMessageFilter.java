/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * One message filter of a routing chain.
 */
package network365.agora.api.admin;

import java.util.Map;

public class AdminMessageFilter extends PluginInstance {

    AdminMessageFilter(String pluginName, Map<String, Object> defaults) {
        super(pluginName, defaults);
    }
}
