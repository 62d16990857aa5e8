/*
 * Part of the stand-in messaging server in stubs/, not the real one: a filter or acceptor made
 * from an installed plugin, holding a value for each attribute that the plugin has.
 */
package network365.agora.api.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class PluginInstance implements Serializable {

    private final String pluginName;
    private final Map<String, Object> defaults;
    private final Map<String, Object> attributes;

    PluginInstance(String pluginName, Map<String, Object> defaults) {
        this.pluginName = pluginName;
        this.defaults = defaults;
        this.attributes = new LinkedHashMap<>(defaults);
    }

    public synchronized Iterator enumerateAttributes() {
        return new ArrayList<>(attributes.keySet()).iterator();
    }

    public synchronized Object getAttribute(String name) throws AdminException {
        return attributes.get(known(name));
    }

    public AdminAttributeInfo getAttributeInfo(String name) throws AdminException {
        return new AdminAttributeInfo(name, defaults.get(known(name)).getClass());
    }

    public synchronized void setAttribute(String name, Object value) throws AdminException {
        attributes.put(known(name), value);
    }

    private String known(String name) throws AdminException {
        if (!defaults.containsKey(name)) {
            throw new AdminException("the plugin " + pluginName + " has no attribute " + name);
        }
        return name;
    }
}
