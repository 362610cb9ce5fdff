package app.keystore;

import java.io.IOException;

import javacard.framework.AID;

/**
 * A channel to a secure element that holds applets.
 */
public interface ApduChannel {

    /**
     * Sends a single byte to the element.
     */
    void writeByte(byte value);

    /**
     * Resets the element: the selected applet is deselected.
     */
    void reset();

    SelectResponse select(AID aid);

    /**
     * Installs an applet under the AID; the writer runs inside the install and registers it from
     * the install record.
     */
    void putRecord(AID aid, RecordWriter writer, byte[] record, short offset, byte length);

    AID getAid(byte[] buffer, short offset, byte length);

    /**
     * The applet object installed under the AID, or null.
     */
    Object getApplet(AID aid);

    SelectResponse transmitRaw(RawApduCommand command) throws IOException;

    void disconnect() throws IOException;
}
