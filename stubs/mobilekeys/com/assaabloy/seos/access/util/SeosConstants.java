// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access.util;

/**
 * Applet identifiers. The values are the stand-in's own, in the proprietary (unregistered) RID
 * range F0..: the credential applet and the file-system applet that keeps its pages.
 */
public final class SeosConstants {

    private static final byte[] SEOS_APPLET_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01};
    private static final byte[] SEOS_FILE_SYSTEM_APPLET_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x02};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return SEOS_FILE_SYSTEM_APPLET_AID.clone();
    }
}
