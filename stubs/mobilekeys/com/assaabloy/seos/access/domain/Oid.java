// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access.domain;

/** Identifier of a key. */
public final class Oid {

    private final String value;

    public Oid(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Oid && value != null && value.equals(((Oid) o).value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
