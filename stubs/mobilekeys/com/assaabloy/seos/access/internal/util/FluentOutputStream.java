// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** A byte buffer whose writes chain. */
public class FluentOutputStream {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public FluentOutputStream write(byte b) {
        buffer.write(b);
        return this;
    }

    public FluentOutputStream write(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
        return this;
    }

    /** A BER length in long form: 0x80 | size, then the length in size bytes, most significant first. */
    public FluentOutputStream writeLength(int length, int size) {
        buffer.write(0x80 | size);
        for (int shift = 8 * (size - 1); shift >= 0; shift -= 8) {
            buffer.write(length >>> shift);
        }
        return this;
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
