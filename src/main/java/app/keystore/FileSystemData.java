package app.keystore;

import com.assaabloy.seos.access.util.SeosConstants;

import javacard.framework.Util;

/**
 * The install parameters of the two applets of the emulated secure element: the file-system applet
 * that keeps the encrypted pages, and the credential applet. Both records are laid out as an
 * install call reads them: AID length, AID, control info (one byte), then the applet data, whose
 * first two bytes are the page count.
 */
public class FileSystemData {

    static final short DEFAULT_PAGE_COUNT = 4;

    private final short pageCount;

    private FileSystemData(short pageCount) {
        this.pageCount = pageCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    private byte[] record(byte[] aid, byte[] extra) {
        byte[] record = new byte[aid.length + 6 + extra.length];
        record[0] = (byte) aid.length;
        System.arraycopy(aid, 0, record, 1, aid.length);
        record[aid.length + 1] = 1;
        record[aid.length + 3] = (byte) (2 + extra.length);
        Util.setShort(record, (short) (aid.length + 4), pageCount);
        System.arraycopy(extra, 0, record, aid.length + 6, extra.length);
        return record;
    }

    /**
     * Install record of the file-system applet.
     */
    public byte[] getBytes() {
        return record(SeosConstants.getSeosFileSystemAppletAid(), new byte[0]);
    }

    /**
     * Install record of the credential applet; its last byte says whether the pages are kept
     * encrypted under loaded keys (1) or not (0).
     */
    public byte[] encrypt(boolean hasKeys) {
        return record(SeosConstants.getSeosAppletAid(), new byte[]{(byte) (hasKeys ? 1 : 0)});
    }

    public static final class Builder {

        private Builder() {
        }

        public FileSystemData build() {
            return new FileSystemData(DEFAULT_PAGE_COUNT);
        }
    }
}
