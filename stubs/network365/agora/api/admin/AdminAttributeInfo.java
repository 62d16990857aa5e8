/*
 * Stand-in for the messaging server's admin SDK, which no registry serves: not the real library.
 * An attribute's name and the type of its value.
 */
package network365.agora.api.admin;

import java.io.Serializable;

public class AdminAttributeInfo implements Serializable {

    private final String name;
    private final Class type;

    AdminAttributeInfo(String name, Class type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }
}
