// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access.apdu;

import app.keystore.FileSystemData;

/**
 * Builds the command APDUs the SDK sends. The instruction bytes of the two file-system commands
 * are the stand-in's own (proprietary class 0x80): no credential applet here answers them.
 */
public final class SeosApduFactory {

    private SeosApduFactory() {
    }

    /** GET RESPONSE for the byte count SW2 announces. */
    public static ApduCommand getResponseCommand(short status) {
        return new ApduCommand(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, (byte) status});
    }

    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(new byte[]{(byte) 0x80, (byte) 0xE4, 0x00, 0x00});
    }

    public static ApduCommand initializeFileSystemCommand(FileSystemData fileSystemData) {
        byte[] data = fileSystemData.getBytes();
        byte[] command = new byte[5 + data.length];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0xE0;
        command[4] = (byte) data.length;
        System.arraycopy(data, 0, command, 5, data.length);
        return new ApduCommand(command);
    }
}
