/*
 * Declares the calls another applet can make on the page store; extending Shareable is what lets
 * one applet hand this interface to another across the Java Card firewall. Page numbers, offsets
 * and lengths are shorts, and buffers are passed as a byte array with an offset, as Java Card code
 * does because int support is optional there.
 */
package app.keystore;

import javacard.framework.Shareable;

/**
 * The encrypted page store as another applet sees it: pages of bytes, TLV records in them, the
 * page key and the ciphers that run over page regions.
 */
public interface PageSource extends Shareable {

    short decryptInto(short srcIndex, short srcOffset, byte[] destBuffer, short destOffset, short length);

    void encryptRegion(short page, short offset, short length, byte[] scratch, short scratchOffset);

    void finalizeEncryption(short index, short offset, short length);

    byte readPageByte(short pageIndex, short byteIndex);

    /**
     * Takes only a start offset and no length, so how many key bytes are read is fixed by the
     * implementation.
     */
    void setKey(byte[] keyData, short keyOffset);

    byte comparePages(short srcIndex, short srcOffset, short dstIndex, short dstOffset, short length);

    void setRegion(short regionPage, short shift, short moveStart, short targetOffset, short bufferLength, short bufferOffset);

    short getVersion();

    short copyPageInto(short srcPage, short srcOffset, byte[] destBuffer, short destOffset, short length);

    short writeToPage(byte[] srcBuffer, short srcOffset, short pageIndex, short pageOffset, short length);

    void swapPages(short pageIndexA, short pageIndexB);

    byte compareWithPage(byte[] srcBuffer, short srcOffset, short pageIndex, short pageOffset, short length);

    short getSlotCount();

    void deletePage(short pageIndex);

    short getPageTag(short pageIndex, short byteIndex);

    short getValueLength(short pageIndex, short byteIndex);

    short getHeaderLength(short pageIndex, short byteIndex);

    short writeByte(short page, short offset, byte value);

    byte fetchKey(byte[] targetArray, short offset);

    short storeTlv(byte[] srcBuffer, short srcOffset, short pageIndex, short pageOffset);

    short getLastPageIndex();

    short setPageShort(short page, short offset, short value);

    short readPageShort(short page, short offset);

    short getValueOffset(short page, short offset);

    short copyInPage(short page, short srcOffset, short dstOffset, short length);

    short findInPage(short pageIndex, short offset, short length, short tag);

    short getNextPageIndex();

    short copyPageRange(short srcPage, short srcOffset, short dstPage, short dstOffset, short length);

    byte comparePage(short page, short offset1, short offset2, short length);

    void compact();
}
