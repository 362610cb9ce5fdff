package app.keystore;

/**
 * Writes an install record (install parameters) into the secure element; run while the element
 * installs an applet.
 */
public interface RecordWriter {

    void writeRecord(byte[] bytes, Short offset, Byte length);
}
