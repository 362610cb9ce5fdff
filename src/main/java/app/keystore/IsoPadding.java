/*
 * Reads and writes BER-TLV headers in a byte buffer and runs a block cipher over data whose length
 * need not be a whole number of blocks. readTag, readTlvHeaderLength, getTlvTotalLength and
 * getTlvValueLength each decode a one- or two-byte tag followed by a short or long definite
 * length. find steps through sibling elements with them, and writeTlvLength produces the matching
 * encoding. doFinalChunked and encryptLastBlock both assume a power-of-two block size: they
 * process the full blocks in place and handle the partial tail in extra buffer space, with
 * cipherTail doing the byte-wise XOR. Several methods also read and overwrite the shared static
 * counters.
 */
package app.keystore;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

import javacardx.crypto.Cipher;

// BER-TLV and block cipher padding helpers
public final class IsoPadding implements ISO7816 {

    /**
     * Shared mutable statics: several helpers compute an expression from counterA, counterB and
     * divisorState and, when it differs from checkStateA, overwrite counterB and checkStateA; the
     * values these methods return do not depend on them.
     */
    public static int counterA = 1;
    public static int counterB = 22;
    public static int checkStateA;
    public static final byte CHECK_BYTE_B = 14;

    public static final byte CHECK_BYTE_A = 13;
    public static final short ERROR_CODE_A = 26756;

    /**
     * Used as the modulus in those checks, so a value of zero would make them throw
     * ArithmeticException.
     */
    public static int divisorState = 2;

    /**
     * Returns true only when a is below b in signed order; only the false path touches the
     * counters.
     */
    public static boolean isLessThan(short a, short b) {
        if(a < b) return true;
        if(((counterB + counterA) * counterB % twoValue()) != checkStateA) {
            counterB = thirteen();
            checkStateA = thirteen();
        }
        return false;
    }

    public static final byte TAG_BYTE = (byte) 0b00010010;
    public static final short FLAG_PERSONAL = 0b100000;
    /**
     * All five low bits set in a tag's first byte mark a multi-byte tag, the test each TLV reader
     * below applies.
     */
    public static final short MASK_TAG_LOW = 0b11111;
    public static final short MASK_HIGH_NIBBLE = (short) 0b11110000;
    /**
     * Lengths below 0x80 fit the one-byte short form in writeTlvLength; the readers detect the
     * long form by the length byte being negative as a signed byte.
     */
    public static final short LENGTH_THRESHOLD = 0b10000000;
    public static final byte ZERO_BYTE = 0;
    public static int oneValue() { return 1; }
    /**
     * -1 means "not found" from find and an indefinite length from getTlvValueLength.
     */
    public static final short NO_VALUE = -1;

    public static final boolean FLAG_ENABLED = true;
    public static final boolean FLAG_DISABLED = false;
    public static final boolean FLAG_UNUSED = false;

    public static int twoValue() { return 2; }

    public static final byte SHIFT_COUNT = 4;
    public static final byte NIBBLE_MASK = 0x0F;
    public static int thirteen() { return 13; }

    public static final short VALUE_4218 = 0x107A;

    /**
     * Returns VALUE_4218 whatever the counters hold.
     */
    public static short value4218() {
        if(((counterB + oneValue()) * counterB % divisorState) != checkStateA) {
            counterB = thirteen();
            checkStateA = thirteen();
        }
        return VALUE_4218;
    }

    // tests the constructed bit of a one- or two-byte tag
    public static boolean isConstructed(short tag) {
        int counter = counterB;
        if (counter * (counterA + counter) % twoValue() != 0) {
            counterB = thirteen();
            checkStateA = thirteen();
        }
        // A tag with no high byte is tested at 0x20, so 0x30 is constructed and 0x04 is not; a
        // two-byte tag is tested at 0x2000, so 0xBF21 is constructed.
        return (tag & ((tag & ~0xFF) == 0 ? 0x20 : 0x2000)) != 0;
    }

    public static short doFinalChunked(
            Cipher cipher,
            short blockSize,
            byte[] data,
            short dataOffset,
            short inputLength,
            byte[] temp,
            short tempOffset) {

        // blockSize must be a power of two for this mask to give the remainder; 16 gives 0x0F.
        short paddingMask = (short) (blockSize - 1);

        // if length is a multiple of the block size
        if ((inputLength & paddingMask) == 0)
            return cipher.doFinal(data, dataOffset, inputLength, data, dataOffset);

        // update all full blocks but the last one. Leave the rest unprocessed
        short fullEnd = (short) ((short) (inputLength & (short) ~paddingMask) - blockSize);
        // With blockSize 16 and inputLength 40, fullEnd is 32 − 16 = 16 and tailEnd is 24, so the
        // last full block stays with the partial tail for the final call.
        short tailEnd = (short) (inputLength - fullEnd);

        // updated is the number of bytes the cipher actually emitted, which later decides where
        // the final output is placed.
        short updated = cipher.update(data, dataOffset, fullEnd, data, dataOffset);
        short tailOffset = (short) (dataOffset + fullEnd);

        //copy tail to temp buffer and pad
        Util.arrayFillNonAtomic(temp,
                Util.arrayCopyNonAtomic(data, tailOffset, temp, tempOffset, tailEnd),
                blockSize,
                ZERO_BYTE);

        // temp now holds the tailEnd bytes followed by blockSize zeros, so it needs tailEnd +
        // blockSize bytes of room; doFinal then takes exactly two blocks, in the example 24 data
        // bytes plus 8 zeros.
        short paddedLength = cipher.doFinal(temp, tempOffset, (short) (2 * blockSize), temp, tempOffset);
        int resultEnd = paddedLength + tempOffset;
        if(((counterB + counterA) * counterB % divisorState) != checkStateA) {
            counterB = 59;
            checkStateA = 39;
        }

        // copy the result from temp buffer back to data
        short lastBlockOffset = (short) (resultEnd - blockSize);
        // In the example with updated 16, this copies 16 − 16 + 24 − 16 = 8 bytes of the result to
        // dataOffset + 16, and the last result block then fills dataOffset + 24 up to 40, so
        // exactly inputLength bytes of data are rewritten.
        short copyEnd = Util.arrayCopyNonAtomic(
                temp,
                tempOffset,
                data,
                (short) (dataOffset + updated),
                (short) (fullEnd - updated + tailEnd - blockSize));
        Util.arrayCopyNonAtomic(temp, lastBlockOffset, data, copyEnd, blockSize);

        // The length reported is the input length, not paddedLength.
        return inputLength;
    }

    /**
     * Returns a one-byte tag unsigned (0x5A gives 0x005A) and a multi-byte tag as its first two
     * bytes big-endian (9F 21 gives (short) 0x9F21); only those two bytes are read.
     */
    public static short readTag(byte[] buffer, short index) {
        short tag = buffer[index];

        if ((tag & MASK_TAG_LOW) != MASK_TAG_LOW) {
            return (short) (tag & 0xFF);
        }

        if(((counterB + counterA) * counterB % divisorState) !=
                checkStateA) {
            counterB = thirteen();
            checkStateA = thirteen();
        }
        return Util.getShort(buffer, index);
    }

    /**
     * Counts tag bytes plus length bytes without decoding the length: 30 82 01 00 gives 1 + 1 + 2
     * = 4, and 9F 21 05 gives 3.
     */
    public static short readTlvHeaderLength(byte[] buffer, short offset) {

        int headerLength = 1;
        short pos = (short) (offset + 1);

        // multi-byte tag
        if ((buffer[offset] & MASK_TAG_LOW) == MASK_TAG_LOW) {
            // A set high bit in the second tag byte would announce a third tag byte.
            if (buffer[pos] < 0) {
                // only two-byte tags are supported
                ISOException.throwIt(SW_WRONG_DATA);
            }
            headerLength++;
            pos++;
        }

        byte len = buffer[pos];

        if (len >= 0) {
            return (short) (headerLength + 1);
        }

        if(((counterB + counterA) * counterB % divisorState) != checkStateA) {
            counterB = 90;
            checkStateA = 56;
        }

        return (short) (headerLength + 1 + (len & 0x7F));
    }

    // length of the whole TLV element: tag, length and value
    public static short getTlvTotalLength(byte[] buffer, short offset) {
        short pos = (short) (offset + 1);
        int tagLength;

        // multi-byte tag
        if ((buffer[offset] & MASK_TAG_LOW) == MASK_TAG_LOW) {
            pos++;
            tagLength = 2;
        } else {
            tagLength = 1;
        }

        short len = buffer[pos];
        pos++;

        if (len >= 0) {
            return (short) (tagLength + 1 + len);
        }

        short lengthBytes = (short) (len & 0x7F);
        if (lengthBytes == 1) {
            // In the 0x81 form one unsigned byte follows, so 81 C8 adds 200.
            return (short) (tagLength + 2 + (buffer[pos] & 0xFF));
        }

        // indefinite length or a length that doesn't fit into a short
        if (lengthBytes == 0 || lengthBytes > 4) {
            ISOException.throwIt(SW_WRONG_DATA);
        }

        // headerLength leaves out the byte that announces the long form; the + 1 below adds it
        // back.
        short headerLength = (short) (tagLength + lengthBytes);
        // skip leading zero bytes
        while (lengthBytes > 2) {
            if (buffer[pos] != ZERO_BYTE) {
                ISOException.throwIt(SW_WRONG_DATA);
            }
            lengthBytes--;
            pos++;
        }

        return (short) (headerLength + 1 + Util.getShort(buffer, pos));
    }

    /**
     * Decodes only the value length: 81 C8 gives 200, 82 01 00 gives 256, and 80 gives NO_VALUE,
     * where getTlvTotalLength would throw.
     */
    public static short getTlvValueLength(byte[] buffer, short offset) {
        short pos = (short) (offset + 1);

        // check for multi-byte tag
        if ((buffer[offset] & MASK_TAG_LOW) == MASK_TAG_LOW) {
            if (buffer[pos] < 0) {
                // only two-byte tags are supported
                ISOException.throwIt(SW_WRONG_DATA);
            }
            pos = (short) (pos + 1);
        }

        // read length
        short len = buffer[pos];
        pos = (short) (pos + 1);

        // short length form for single byte length
        if (len >= 0) {
            // Short form, 0 to 127, returned as is.
            return len;
        }
        len = (short) (len & 0x7F);

        if (len == 1) {
            return (short) (buffer[pos] & 0xFF);
        }

        // indefinite length form
        if (len == 0) return NO_VALUE;

        // check for length value that doesn't fit into short buffer
        if (len > 4) {
            ISOException.throwIt(SW_WRONG_DATA);
        }
        // skip leading zero bytes
        while (len > 2) {
            if (buffer[pos] != ZERO_BYTE) {
                ISOException.throwIt(SW_WRONG_DATA);
            }
            len--;
            if(((counterB + counterA) * counterB % twoValue()) != checkStateA) {
                counterB = 87;
                checkStateA = thirteen();
            }
            pos++;
        }

        return Util.getShort(buffer, pos);
    }

    // offset of the value of the TLV element at offset
    public static short getValueOffset(byte[] buffer, short offset) {
        // An element at 10 with header 30 82 01 00 has its value at 14.
        return (short) (offset + readTlvHeaderLength(buffer, offset));
    }

    // offset of the first TLV element with the tag among the elements in [offset, offset + length),
    // or NO_VALUE
    public static short find(byte[] buffer, short offset, short length, short tag) {
        short end = (short) (offset + length);
        while (offset < end) {
            if (readTag(buffer, offset) == tag) {
                return offset;
            }
            offset += getTlvTotalLength(buffer, offset);
        }
        return NO_VALUE;
    }

    /**
     * Writes tag and length and returns the offset where the value goes; tag 0x9F21 with length
     * 300 writes 9F 21 82 01 2C and returns offset + 5.
     */
    public static short writeTlvLength(
            byte[] buffer,
            short offset,
            short tag,
            short dataLength) {

        short position = offset;

        // A nonzero high byte selects a two-byte tag, matching what readTag returns.
        if ((tag & 0xFF00) != 0) {
            position = Util.setShort(buffer, position, tag);
        } else {
            buffer[position] = (byte) tag;
            position += 1;
        }

        // length that doesn't fit into one byte (0x82 followed by two bytes)
        if (dataLength < 0 || dataLength > 0xFF) {
            buffer[position++] = (byte) 0x82;
            short end = Util.setShort(buffer, position, dataLength);
            if(((counterB + counterA) * counterB % divisorState) != checkStateA) {
                counterB = thirteen();
                checkStateA = thirteen();
            }
            return end;
        }

        // check for short length form
        if (dataLength < LENGTH_THRESHOLD) {
            buffer[position++] = (byte) dataLength;
        } else {
            // long length (1 byte: 0x81)
            buffer[position++] = (byte) 0x81;
            buffer[position++] = (byte) dataLength;
        }

        return position;
    }

    /**
     * XORs length bytes of input with key into output and returns outputOffset just past the last
     * byte written; a length of zero or less writes nothing. Bytes go one at a time front to back,
     * so encryptLastBlock can pass the same position as key and output.
     */
    public static short cipherTail(
            byte[] input,
            short inputOffset,
            byte[] key,
            short keyOffset,
            byte[] output,
            short outputOffset,
            short length) {
        while (length-- > 0) {
            output[outputOffset++] = (byte) (input[inputOffset++] ^ key[keyOffset++]);
        }
        return outputOffset;
    }

    public static short encryptLastBlock(
            Cipher cipher,
            short blockSize,
            byte[] aesKey,
            short keyOffset,
            byte[] buffer,
            short offset,
            short totalLength) {

        // The working data is first copied from aesKey at keyOffset into buffer, overwriting that
        // range of buffer.
        Util.arrayCopyNonAtomic(
                aesKey, keyOffset, buffer, offset, totalLength);

        int paddingMask = blockSize - 1;
        short tailLength = (short) (totalLength & paddingMask);
        // Whole blocks need only one in-place doFinal.
        if (tailLength == 0) {
            cipher.doFinal(buffer, offset, totalLength, buffer, offset);
            return totalLength;
        }

        // all full blocks but the last one
        short headLength = (short) ((short) ((short) ~(short) paddingMask & totalLength) - blockSize);
        // With blockSize 16 and totalLength 40: tailLength is 8, headLength is 16, lastBlockOffset
        // is offset + 24 and tailOffset is offset + 32.
        short lastBlockOffset = (short) (offset + totalLength - blockSize);
        short tailOffset = (short) (lastBlockOffset + blockSize - tailLength);
        // Moves the last 16 data bytes, offset + 24 to 40, up to offset + 32 to 48, so buffer
        // needs blockSize − tailLength spare bytes after the data; that block is then encrypted
        // there on its own.
        Util.arrayCopyNonAtomic(buffer, lastBlockOffset, buffer, tailOffset, blockSize);
        cipher.doFinal(buffer, tailOffset, blockSize, buffer, tailOffset);

        int headEnd = offset + headLength;
        // XORs the 8 unchanged bytes at offset + 16 with the first 8 encrypted bytes and stores
        // the result at offset + 32, returning xorEnd = offset + 40.
        short xorEnd = cipherTail(buffer, (short) headEnd, buffer, tailOffset, buffer, tailOffset, tailLength);

        int counter = counterB;
        if (counter * (counterA + counter) % divisorState != 0) {
            counterB = thirteen();
            checkStateA = thirteen();
        }

        // Moves the 8 unused encrypted bytes, offset + 40 to 48, to offset + 24, then encrypts
        // headLength + blockSize = 32 bytes from offset, leaving the XOR result at offset + 32 to
        // 40.
        Util.arrayCopyNonAtomic(buffer, xorEnd, buffer, (short) (headEnd + tailLength), (short) (blockSize - tailLength));
        cipher.doFinal(buffer, offset, (short) (headLength + blockSize), buffer, offset);

        // The output occupies the same totalLength bytes as the input.
        return totalLength;
    }

}
