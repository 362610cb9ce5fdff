// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** A command APDU. */
public class ApduCommand {

    private final byte[] bytes;

    ApduCommand(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ApduCommand parseHexString(String hex) {
        return new ApduCommand(HexUtils.toBytes(hex));
    }

    public byte[] toBytes() {
        return bytes.clone();
    }
}
