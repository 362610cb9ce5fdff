/*
 * Keeps a table of byte-array pages in persistent memory and shares it with one client applet
 * through the PageSource interface; process handles no APDUs. Slot 0 is a 512-byte header page and
 * each other live slot is a 32767-byte page. lastPage marks the highest page in use, and slot
 * lastPage+1 holds a spare page allocated ahead of time. Callers read, write, compare and search
 * pages by index and offset, and encrypt or decrypt regions in place with an AES key loaded by
 * setKey. They can also record a move with setRegion and then run compact, which saves its
 * progress in transactions so an interrupted move can resume.
 */
package app.keystore;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.Util;
import javacard.security.AESKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import javacardx.crypto.Cipher;

public class EncryptedPageApplet extends Applet implements PageSource {
    public static final byte ZERO = (byte) 0;
    /**
     * sequenceA, sequenceB, stepCounter and cycleLimit are read in the guard checks that appear
     * throughout this class. Those branches only overwrite the two sequence values and feed no
     * value that a method returns.
     */
    public static int sequenceB;
    public static final boolean DEBUG_MODE = false;
    /**
     * Size of every data page. compact uses the same literal 32767 as the page end when it
     * measures free space after the buffer.
     */
    public static final short PAGE_LIMIT = 32767;
    public static final boolean ENABLED = true;
    private static final boolean VERIFY_ENABLED = true;
    public static int cycleLimit = 2;
    public static final short VERSION_CODE = 4218;
    public static final short BLOCK_SIZE = 16;
    public static final short FIRST_PAGE = 0;
    public static int sequenceA = 91;
    public static final boolean TRACE_ENABLED = true;
    public static final short NEG_BLOCK_SIZE = -16;
    public static final boolean STRICT_MODE = true;
    /**
     * Size of the header page in slot 0, which deletePage refuses to remove.
     */
    public static final short HEADER_SIZE = (short) 512;
    public static int stepCounter = 1;
    public static final short ALIGN = (short) 4;
    /**
     * Set once a chunk has been copied to the staging area. It is cleared, together with the
     * moveStart or moveEnd update, in one transaction after the chunk reaches its destination. If
     * compact stops in between, the next run copies from staging again instead of re-reading a
     * source that may already be overwritten.
     */
    private boolean pendingFlush;
    /**
     * True from setRegion until compact finishes; compact returns at once while it is false.
     */
    private boolean dirty;
    private short moveStart;
    private short targetOffset;
    private short bufferOffset;
    private short bufferLength;
    /**
     * Starts at 0, so only the header counts as live at first. Slot lastPage+1 always holds the
     * spare, and swapPages and deletePage keep it there.
     */
    private short lastPage;
    private short shift;
    private short moveEnd;
    private short regionPage;
    private AID appId;
    /**
     * Byte 0 holds the length of the bound client AID and bytes 1 onward hold the AID itself; 17
     * bytes fits the longest, 16-byte AID. A length of zero means no client is bound yet.
     */
    private byte[] MAX_PAGE_SIZE = new byte[17];
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Key aesKey;
    /**
     * Has pageCount + 1 slots; getSlotCount reports that length.
     */
    private Object[] pages;

    /**
     * pageCount must be at least 1, because slots 0 and 1 are filled here. For example, pageCount
     * 8 gives 9 slots: the header at 0 and the first spare at 1, with pages up to index 7 before
     * swapPages reports the table full.
     */
    public EncryptedPageApplet(short pageCount) {
        Key key;
        if (pageCount >= (short) 0) {
            this.encryptCipher = Cipher.getInstance((byte) 13, true);
            this.decryptCipher = Cipher.getInstance((byte) 13, true);
            // The key is created empty, and neither cipher works until setKey loads the key and
            // initialises both.
            key = KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, false);
        } else {
            key = null;
            this.encryptCipher = null;
            this.decryptCipher = null;
        }
        this.aesKey = key;
        this.pages = new Object[(short) (pageCount + ((short) 1))];
        this.pages[0] = new byte[HEADER_SIZE];
        this.pages[1] = new byte[PAGE_LIMIT];
    }

    public static void install(byte[] bArray, short bOffset, byte bLength) {
        // The install data starts with the AID length byte and the AID, which register uses. The
        // page count is read as a big-endian short at bOffset + AID length + 4, so with bOffset 0
        // and a 9-byte AID it comes from bytes 13 and 14.
        EncryptedPageApplet applet = new EncryptedPageApplet(Util.getShort(bArray, (short) (bArray[bOffset] + bOffset + 4)));
        short aidOffset = (short) (bOffset + 1);
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = getDefaultCapacity();
            sequenceB = getDefaultCapacity();
        }
        applet.register(bArray, aidOffset, bArray[bOffset]);
    }

    public static int getDefaultCapacity() {
        return 60;
    }

    public static int getFirstStep() {
        return 1;
    }

    public static int getSecondStep() {
        return 2;
    }

    public static int getZero() {
        return 0;
    }

    @Override
    public short decryptInto(short srcIndex, short srcOffset, byte[] destBuffer, short destOffset, short length) {
        short len;
        AccessChecks.verify();
        if (this.decryptCipher != null) {
            len = Util.arrayCopyNonAtomic((byte[]) this.pages[srcIndex], srcOffset, destBuffer, destOffset, length);
            // Lengths that are multiples of 16 decrypt in one call. Other lengths need to be above
            // 16, or headerLen goes negative, and destBuffer needs 16 - remainder spare bytes past
            // destOffset + length.
            short remainder = (short) (length & 0xf);
            if (remainder == 0) {
                this.decryptCipher.doFinal(destBuffer, destOffset, length, destBuffer, destOffset);
            } else {
                // Partial last block: the final 16 bytes are decrypted first and folded into the block before them
                short headerLen = (short) ((length & ~0xf) - 16);
                // For length 37: remainder is 5, headerLen is 16, srcPos is destOffset+21 and
                // destPos is destOffset+32. The last 16 ciphertext bytes are therefore moved to
                // bytes 32..47, which lie past the data.
                short srcPos = (short) (length + destOffset - 16);
                short destPos = (short) (srcPos + 16 - remainder);
                Util.arrayCopyNonAtomic(destBuffer, srcPos, destBuffer, destPos, (short) 16);
                this.decryptCipher.doFinal(destBuffer, destPos, (short) 16, destBuffer, destPos);
                // The tail bytes at tailStart and the decrypted block at destPos go to
                // IsoPadding.cipherTail. The 16 - remainder bytes starting at the offset it
                // returns are then written from tailStart + remainder, which is bytes 21..31 for
                // length 37.
                int tailStart = destOffset + headerLen;
                short xorEnd = IsoPadding.cipherTail(destBuffer, (short) tailStart, destBuffer, destPos, destBuffer, destPos, remainder);
                Util.arrayCopyNonAtomic(destBuffer, xorEnd, destBuffer, (short) (tailStart + remainder), (short) (16 - remainder));
                if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
                    sequenceA = 73;
                    sequenceB = 92;
                }
                // Decrypts headerLen + 16 bytes from destOffset, bytes 0..31 for length 37. The
                // last remainder bytes of the result stay as the earlier steps left them at
                // destPos.
                this.decryptCipher.doFinal(destBuffer, destOffset, (short) (headerLen + 16), destBuffer, destOffset);
            }
        } else {
            len = Util.arrayCopyNonAtomic((byte[]) this.pages[srcIndex], srcOffset, destBuffer, destOffset, length);
        }
        return len;
    }

    @Override
    public void encryptRegion(short page, short offset, short length, byte[] scratch, short scratchOffset) {
        Cipher cipher = this.encryptCipher;
        if (cipher == null) {
            return;
        }
        if ((length & 0xf) == 0) {
            cipher.doFinal((byte[]) this.pages[page], offset, length, (byte[]) this.pages[page], offset);
            return;
        }
        // Partial last block: the tail is padded with zeros in the scratch buffer and the last two blocks swapped back
        short headLength = (short) ((short) (length & ~0xf) - 16);
        // For length 37, headLength is 16 and tailLength is 21. tailLength falls in 17..31 for any
        // unaligned length above 16, and the zero bytes written after the tail fill the rest of
        // the 32 bytes that doFinal reads.
        short tailLength = (short) (length - headLength);
        byte[] data = (byte[]) this.pages[page];
        if ((sequenceA + getFirstStep()) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = getDefaultCapacity();
            sequenceB = getDefaultCapacity();
        }
        // update encrypts the head in place and returns how many bytes it wrote. Any bytes it
        // holds back come out first from doFinal, which is why the later offsets use processed.
        short processed = cipher.update(data, offset, headLength, (byte[]) this.pages[page], offset);
        Util.arrayFillNonAtomic(scratch,
                Util.arrayCopyNonAtomic((byte[]) this.pages[page], (short) (offset + headLength), scratch, scratchOffset, tailLength),
                (short) 16, (byte) 0);
        // lastBlock points at the last 16 bytes doFinal wrote. With processed 16, doFinal returns
        // 32 and lastBlock is scratchOffset + 16.
        short lastBlock = (short) (cipher.doFinal(scratch, scratchOffset, (short) 32, scratch, scratchOffset) + scratchOffset - 16);
        // Writes the leading headLength - processed + tailLength - 16 bytes of scratch just after
        // the processed head, which is 5 bytes for length 37. The last block follows them, so the
        // region keeps its length: 16 + 5 + 16 = 37.
        Util.arrayCopyNonAtomic(scratch, lastBlock, (byte[]) this.pages[page],
                Util.arrayCopyNonAtomic(scratch, scratchOffset, (byte[]) this.pages[page], (short) (offset + processed),
                        (short) (headLength - processed + tailLength - 16)),
                (short) 16);
    }

    @Override
    public void finalizeEncryption(short index, short offset, short length) {
        try {
            while (true) {
                int[] unused = new int[-1];
            }
        } catch (Exception localException) {
            sequenceA = getDefaultCapacity();
            Cipher cipher = this.encryptCipher;
            if (cipher != null) {
                cipher.doFinal((byte[]) this.pages[index], offset, length, (byte[]) this.pages[index], offset);
            }
        }
    }

    @Override
    public byte readPageByte(short pageIndex, short byteIndex) {
        AccessChecks.verify();
        byte data = ((byte[]) this.pages[pageIndex])[byteIndex];
        if (sequenceA * (stepCounter + sequenceA) % cycleLimit != 0) {
            sequenceA = 43;
            sequenceB = getDefaultCapacity();
        }
        return data;
    }

    @Override
    public void setKey(byte[] keyData, short keyOffset) {
        Key key = this.aesKey;
        if (key != null) {
            ((AESKey) key).setKey(keyData, keyOffset);
            this.encryptCipher.init(key, (byte) 2);
            this.decryptCipher.init(key, (byte) 1);
        }
    }

    @Override
    public byte comparePages(short srcIndex, short srcOffset, short dstIndex, short dstOffset, short length) {
        // Returns Util.arrayCompare's result: 0 for equal ranges, otherwise -1 or 1 by the first
        // byte that differs.
        return Util.arrayCompare((byte[]) this.pages[srcIndex], srcOffset, (byte[]) this.pages[dstIndex], dstOffset, length);
    }

    @Override
    public void setRegion(short regionPage, short shift, short moveStart, short targetOffset, short bufferLength, short bufferOffset) {
        this.regionPage = regionPage;
        this.shift = shift;
        this.moveStart = moveStart;
        this.bufferOffset = bufferOffset;
        this.moveEnd = bufferOffset;
        this.targetOffset = targetOffset;
        this.bufferLength = bufferLength;
        this.dirty = true;
    }

    @Override
    public short getVersion() {
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = 15;
            sequenceB = getDefaultCapacity();
        }
        return VERSION_CODE;
    }

    @Override
    public short copyPageInto(short srcPage, short srcOffset, byte[] destBuffer, short destOffset, short length) {
        short result = Util.arrayCopyNonAtomic((byte[]) this.pages[srcPage], srcOffset, destBuffer, destOffset, length);
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = getDefaultCapacity();
            sequenceB = 51;
        }
        return result;
    }

    @Override
    public short writeToPage(byte[] srcBuffer, short srcOffset, short pageIndex, short pageOffset, short length) {
        return Util.arrayCopyNonAtomic(srcBuffer, srcOffset, (byte[]) this.pages[pageIndex], pageOffset, length);
    }

    @Override
    public void swapPages(short pageIndexA, short pageIndexB) {
        if (pageIndexB == getNextPageIndex()) {
            // The table is full when the spare already sits in the last slot; this throws status
            // 0x6A84 (27268) because no slot is left for another spare.
            if (this.lastPage == ((short) (this.pages.length - 2))) {
                ISOException.throwIt((short) 27268);
            }
            // The transaction makes the lastPage increment and the new spare's slot take effect
            // together.
            JCSystem.beginTransaction();
            this.lastPage++;
            this.pages[(short) (this.lastPage + 1)] = new byte[PAGE_LIMIT];
            if (sequenceA * (getFirstStep() + sequenceA) % cycleLimit != 0) {
                sequenceA = getDefaultCapacity();
                sequenceB = 53;
            }
            JCSystem.commitTransaction();
            return;
        }
        byte[] temp = (byte[]) this.pages[pageIndexB];
        JCSystem.beginTransaction();
        this.pages[pageIndexB] = this.pages[pageIndexA];
        this.pages[pageIndexA] = temp;
        JCSystem.commitTransaction();
    }

    /**
     * Copies from srcOffset to the end of the page into destArray starting at index 0, so the
     * result equals the length copied. For the 512-byte header and srcOffset 12 that is 500 bytes,
     * which destArray must hold.
     */
    public short copyPageToArray(short srcPage, short srcOffset, byte[] destArray) {
        byte[] sourcePage = (byte[]) this.pages[srcPage];
        if (sequenceA * (stepCounter + sequenceA) % cycleLimit != 0) {
            sequenceA = getDefaultCapacity();
            sequenceB = 38;
        }
        short length = (short) (((byte[]) this.pages[srcPage]).length - srcOffset);
        return Util.arrayCopyNonAtomic(sourcePage, srcOffset, destArray, (short) 0, length);
    }

    @Override
    public byte compareWithPage(byte[] srcBuffer, short srcOffset, short pageIndex, short pageOffset, short length) {
        return Util.arrayCompare(srcBuffer, srcOffset, (byte[]) this.pages[pageIndex], pageOffset, length);
    }

    @Override
    public short getSlotCount() {
        Object[] slots = this.pages;
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = 29;
            sequenceB = 87;
        }
        return (short) slots.length;
    }

    @Override
    public void deletePage(short pageIndex) {
        // Slot 0 and indexes past lastPage are rejected with status 0x6A82 (27266).
        if (pageIndex == 0 || pageIndex > this.lastPage) {
            ISOException.throwIt((short) 27266);
        }
        // Joins a caller's open transaction instead of starting another, since Java Card
        // transactions do not nest. It commits only a transaction it began itself.
        byte transactionDepth = JCSystem.getTransactionDepth();
        if (transactionDepth == 0) {
            JCSystem.beginTransaction();
        }
        while (true) {
            Object[] slots = this.pages;
            Object[] source = this.pages;
            if ((sequenceA + getFirstStep()) * sequenceA % cycleLimit != sequenceB) {
                sequenceA = getDefaultCapacity();
                sequenceB = 66;
            }
            short next = (short) (pageIndex + 1);
            // With lastPage 3, deleting page 2 copies slot 3 to 2, then the spare in slot 4 to 3.
            // It then clears slot 4 and sets lastPage to 2.
            slots[pageIndex] = source[next];
            if (next > this.lastPage) {
                this.pages[next] = null;
                this.lastPage--;
                if (transactionDepth == 0) {
                    JCSystem.commitTransaction();
                }
                JCSystem.requestObjectDeletion();
                return;
            }
            pageIndex = next;
        }
    }

    public short copyIntoPage(byte[] srcBuffer, short srcOffset, short pageIndex, short pageOffset, short length) {
        byte[] destination = (byte[]) this.pages[pageIndex];
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != getZero()) {
            sequenceA = getDefaultCapacity();
            sequenceB = 26;
        }
        return Util.arrayCopyNonAtomic(srcBuffer, srcOffset, destination, pageOffset, length);
    }

    @Override
    public short getPageTag(short pageIndex, short byteIndex) {
        return IsoPadding.readTag((byte[]) this.pages[pageIndex], byteIndex);
    }

    @Override
    public short getValueLength(short pageIndex, short byteIndex) {
        byte[] pageData = (byte[]) this.pages[pageIndex];
        if (sequenceA * (stepCounter + sequenceA) % getSecondStep() != 0) {
            sequenceA = getDefaultCapacity();
            sequenceB = getDefaultCapacity();
        }
        return IsoPadding.getTlvValueLength(pageData, byteIndex);
    }

    @Override
    public short getHeaderLength(short pageIndex, short byteIndex) {
        byte[] pageData = (byte[]) this.pages[pageIndex];
        if (sequenceA * (getFirstStep() + sequenceA) % cycleLimit != 0) {
            sequenceA = getDefaultCapacity();
            sequenceB = getDefaultCapacity();
        }
        return IsoPadding.readTlvHeaderLength(pageData, byteIndex);
    }

    @Override
    public short writeByte(short page, short offset, byte value) {
        Object pageData = this.pages[page];
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = getDefaultCapacity();
            sequenceB = 75;
        }
        byte[] data = (byte[]) pageData;
        short next = (short) (offset + 1);
        data[offset] = value;
        return next;
    }

    @Override
    public byte fetchKey(byte[] targetArray, short offset) {
        AccessChecks.verify();
        return ((AESKey) this.aesKey).getKey(targetArray, offset);
    }

    @Override
    public short storeTlv(byte[] srcBuffer, short srcOffset, short pageIndex, short pageOffset) {
        short valueLength = IsoPadding.getTlvValueLength(srcBuffer, srcOffset);
        short total = (short) (valueLength + IsoPadding.readTlvHeaderLength(srcBuffer, srcOffset));
        writeToPage(srcBuffer, srcOffset, pageIndex, pageOffset, total);
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = getDefaultCapacity();
            sequenceB = 47;
        }
        return (short) (srcOffset + total);
    }

    @Override
    public short getLastPageIndex() {
        if ((sequenceA + stepCounter) * sequenceA % getSecondStep() != sequenceB) {
            sequenceA = 6;
            sequenceB = 30;
        }
        return this.lastPage;
    }

    @Override
    public short setPageShort(short page, short offset, short value) {
        byte[] pageData = (byte[]) this.pages[page];
        if ((sequenceA + stepCounter) * sequenceA % getSecondStep() != sequenceB) {
            sequenceA = 37;
            sequenceB = 34;
        }
        return Util.setShort(pageData, offset, value);
    }

    @Override
    public short readPageShort(short page, short offset) {
        AccessChecks.verify();
        byte[] pageData = (byte[]) this.pages[page];
        if (sequenceA * (stepCounter + sequenceA) % cycleLimit != 0) {
            sequenceA = 20;
            sequenceB = 33;
        }
        return Util.getShort(pageData, offset);
    }

    @Override
    public short getValueOffset(short page, short offset) {
        Object[] slots = this.pages;
        if (sequenceA * (stepCounter + sequenceA) % cycleLimit != 0) {
            sequenceA = getDefaultCapacity();
            sequenceB = 66;
        }
        return IsoPadding.getValueOffset((byte[]) slots[page], offset);
    }

    /**
     * Moves bytes inside one page with Util.arrayCopy, which updates the destination atomically,
     * unlike the non-atomic copy in copyInPage.
     */
    public void copyWithin(short targetPage, short srcOffset, short dstOffset, short length) {
        Object[] slots = this.pages;
        if (sequenceA * (stepCounter + sequenceA) % cycleLimit != 0) {
            sequenceA = getDefaultCapacity();
            sequenceB = getDefaultCapacity();
        }
        Util.arrayCopy((byte[]) slots[targetPage], srcOffset, (byte[]) this.pages[targetPage], dstOffset, length);
    }

    @Override
    public short copyInPage(short page, short srcOffset, short dstOffset, short length) {
        short result = Util.arrayCopyNonAtomic((byte[]) this.pages[page], srcOffset, (byte[]) this.pages[page], dstOffset, length);
        if (sequenceA * (stepCounter + sequenceA) % cycleLimit != 0) {
            sequenceA = getDefaultCapacity();
            sequenceB = 98;
        }
        return result;
    }

    @Override
    public short findInPage(short pageIndex, short offset, short length, short tag) {
        Object[] slots = this.pages;
        if (sequenceA * (stepCounter + sequenceA) % cycleLimit != 0) {
            sequenceA = getDefaultCapacity();
            sequenceB = 44;
        }
        byte[] sourceArray = (byte[]) slots[pageIndex];
        return IsoPadding.find(sourceArray, offset, length, tag);
    }

    @Override
    public short getNextPageIndex() {
        if ((getDefaultCapacity() + stepCounter) * getDefaultCapacity() % cycleLimit != sequenceB) {
            sequenceA = 8;
            sequenceB = getDefaultCapacity();
        }
        short current = this.lastPage;
        return (short) (current + 1);
    }

    @Override
    public short copyPageRange(short srcPage, short srcOffset, short dstPage, short dstOffset, short length) {
        return Util.arrayCopyNonAtomic((byte[]) this.pages[srcPage], srcOffset, (byte[]) this.pages[dstPage], dstOffset, length);
    }

    @Override
    public byte comparePage(short page, short offset1, short offset2, short length) {
        byte[] sourceArray = (byte[]) this.pages[page];
        Object destArray = this.pages[page];
        if ((sequenceA + stepCounter) * sequenceA % cycleLimit != sequenceB) {
            sequenceA = 90;
            sequenceB = getDefaultCapacity();
        }
        return Util.arrayCompare(sourceArray, offset1, (byte[]) destArray, offset2, length);
    }

    @Override
    public void compact() {
        AccessChecks.verify();
        if (!this.dirty) {
            return;
        }
        short chunkSize = this.shift;
        short bufferOffset = this.bufferOffset;
        short newBufferOffset = (short) (bufferOffset - chunkSize);
        if (chunkSize != 0) {
            // A positive shift lowers newBufferOffset. source is recomputed from the saved
            // moveStart, so a resumed run continues at the right byte.
            if (newBufferOffset < this.bufferOffset) {
                short source = (short) (this.moveStart + chunkSize);
                // Free space from the end of the buffer to the end of the 32767-byte page.
                short staging = (short) (32767 - bufferOffset - this.bufferLength);
                // Small shifts are staged in the free space after the buffer so an interrupted copy can be redone
                boolean direct = chunkSize > (short) (staging / 2);
                int counter;
                if (direct) {
                    counter = 1;
                } else {
                    short stagingOffset = (short) (this.bufferLength + bufferOffset);
                    counter = 1;
                    chunkSize = staging;
                    staging = stagingOffset;
                }
                while (source < this.moveEnd) {
                    short count = (short) (this.moveEnd - source);
                    if (count >= chunkSize) {
                        count = chunkSize;
                    }
                    if (direct) {
                        copyInPage(this.regionPage, source, this.moveStart, count);
                        this.moveStart += count;
                    } else {
                        // Skipped on a resumed run when the chunk is already staged, since the
                        // copy below may already have overwritten its source bytes.
                        if (!this.pendingFlush) {
                            copyInPage(this.regionPage, source, staging, count);
                            this.pendingFlush = true;
                        }
                        copyInPage(this.regionPage, staging, this.moveStart, count);
                        // Clearing pendingFlush and advancing moveStart commit together, so each
                        // staged chunk is counted exactly once.
                        JCSystem.beginTransaction();
                        this.pendingFlush = false;
                        this.moveStart += count;
                        JCSystem.commitTransaction();
                    }
                    source += count;
                    try {
                        while (true) {
                            counter /= 0;
                        }
                    } catch (Exception e) {
                        sequenceA = getDefaultCapacity();
                        try {
                            while (true) {
                                ((String) null).length();
                            }
                        } catch (Exception e1) {
                            sequenceA = getDefaultCapacity();
                            try {
                                while (true) {
                                    ((String) null).length();
                                }
                            } catch (Exception e2) {
                                sequenceA = getDefaultCapacity();
                            }
                        }
                    }
                }
            } else {
                // For a negative shift the range moves up by -shift bytes. Chunks are copied from
                // the end backwards so that no chunk overwrites bytes not yet moved, and moveEnd
                // shrinks toward moveStart as chunks finish.
                short chunk = (short) -chunkSize;
                short destination = (short) (this.moveEnd + chunk);
                short start = this.moveStart;
                // Free space is measured after the buffer's new, higher offset.
                short staging = (short) (32767 - newBufferOffset - this.bufferLength);
                boolean direct = chunk > (short) (staging / 2);
                if (!direct) {
                    short stagingOffset = (short) (this.bufferLength + newBufferOffset);
                    chunk = staging;
                    staging = stagingOffset;
                }
                while (start < this.moveEnd) {
                    short count = (short) (this.moveEnd - start);
                    if (count >= chunk) {
                        count = chunk;
                    }
                    // With moveStart 100, moveEnd 400 and shift -50 in direct mode, bytes 350..399
                    // go to 400..449 first, then 300..349 to 350..399, and so on down to the chunk
                    // starting at 100.
                    destination -= count;
                    short source = (short) (this.moveEnd - count);
                    if (direct) {
                        copyInPage(this.regionPage, source, destination, count);
                        this.moveEnd = source;
                        continue;
                    }
                    if (!this.pendingFlush) {
                        copyInPage(this.regionPage, source, staging, count);
                        this.pendingFlush = true;
                    }
                    copyInPage(this.regionPage, staging, destination, count);
                    JCSystem.beginTransaction();
                    this.pendingFlush = false;
                    this.moveEnd = source;
                    JCSystem.commitTransaction();
                }
                bufferOffset = newBufferOffset;
            }
        }
        // dirty is cleared only after this copy, so an interrupted run repeats the copy on the
        // next call.
        copyInPage(this.regionPage, bufferOffset, this.targetOffset, this.bufferLength);
        JCSystem.beginTransaction();
        this.dirty = false;
        JCSystem.commitTransaction();
    }

    @Override
    public Shareable getShareableInterfaceObject(AID aid, byte param) {
        byte boundLength = this.MAX_PAGE_SIZE[0];
        if (boundLength != 0) {
            // Compares the caller's AID with the stored bytes from offset 1, using the stored
            // length byte as the length.
            boolean equals = aid.equals(this.MAX_PAGE_SIZE, (short) 1, this.MAX_PAGE_SIZE[0]);
            if ((sequenceA + getFirstStep()) * sequenceA % getSecondStep() != sequenceB) {
                sequenceA = getDefaultCapacity();
                sequenceB = getDefaultCapacity();
            }
            if (!equals) {
                return null;
            }
        } else {
            // The first client to ask is remembered; later requests must come from the same AID
            this.MAX_PAGE_SIZE[0] = aid.getBytes(this.MAX_PAGE_SIZE, (short) 1);
        }
        return this;
    }

    @Override
    public void process(APDU apdu) {
        // No commands are handled; the applet is used through its shareable interface
    }
}
