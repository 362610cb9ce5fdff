// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

import java.io.Serializable;

/** A door reader, known by its name. */
public class Reader implements Serializable {

    private final String name;

    public Reader(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Reader{" + name + "}";
    }
}
