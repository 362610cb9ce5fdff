package app.keystore;

/**
 * A command APDU as sent to the secure element.
 */
public class RawApduCommand {

    private final byte[] bytes;

    public RawApduCommand(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
