/*
 * Part of the stand-in messaging server in stubs/, not the real one: the named things that one
 * level of it holds (accounts, queues, acceptors, filters), refusing what is missing or doubled.
 */
package network365.agora.api.admin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

class NamedMap<T> extends LinkedHashMap<String, T> {

    private final String kind;

    NamedMap(String kind) {
        this.kind = kind;
    }

    synchronized Iterator names() {
        return new ArrayList<>(keySet()).iterator();
    }

    synchronized T open(String name) throws AdminException {
        T item = get(name);
        if (item == null) {
            throw new AdminException("there is no " + kind + " named " + name);
        }
        return item;
    }

    synchronized T create(String name, T item) throws AdminException {
        if (containsKey(name)) {
            throw new AdminException("the " + kind + " " + name + " exists already");
        }
        put(name, item);
        return item;
    }

    synchronized void delete(String name) throws AdminException {
        open(name);
        remove(name);
    }
}
