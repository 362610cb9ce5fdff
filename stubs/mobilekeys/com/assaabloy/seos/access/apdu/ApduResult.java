// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access.apdu;

/** A response APDU: data followed by the two status bytes SW1 SW2. */
public class ApduResult {

    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** SW1 SW2 as one short. */
    public short status() {
        return (short) ((bytes[bytes.length - 2] & 0xFF) << 8 | bytes[bytes.length - 1] & 0xFF);
    }

    /** SW1 0x61: more response data waits for a GET RESPONSE. */
    public boolean isMoreDataStatus() {
        return (status() & 0xFF00) == 0x6100;
    }

    /** SW 0x9000. */
    public boolean isValidStatus() {
        return status() == (short) 0x9000;
    }

    public String toHexString() {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.toUpperCase(Character.forDigit(b >> 4 & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hex.toString();
    }
}
