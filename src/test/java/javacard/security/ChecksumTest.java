/*
 * Checks the Java Card `Checksum` factory, including the class behind the ISO 3309 CRC16 instance.
 * It runs check values over "123456789" with and without an init value. It also checks that the
 * `Checksum`, `Signature` and `RandomData` factories throw CryptoException with NO_SUCH_ALGORITHM
 * for shared instances and unsupported algorithms.
 */
package javacard.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.keystore.Crc16Checksum;

import org.junit.Test;

public class ChecksumTest {

    /**
     * "123456789" is the usual check input for CRC parameter sets; the ASCII digits encode the
     * same in any common charset.
     */
    private static final byte[] CHECK_INPUT = "123456789".getBytes();

    /**
     * With a null init the checksum starts from its default register value; otherwise the given
     * bytes set the starting value.
     */
    private static String crc(byte algorithm, byte[] init) {
        Checksum checksum = Checksum.getInstance(algorithm, false);
        if (init != null) {
            checksum.init(init, (short) 0, (short) init.length);
        }
        // Four bytes hold the CRC32 result; `doFinal` returns how many bytes it wrote, 2 for CRC16
        // and 4 for CRC32.
        byte[] out = new byte[4];
        short length = checksum.doFinal(CHECK_INPUT, (short) 0, (short) CHECK_INPUT.length, out, (short) 0);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Bytes are printed in the order they were written, as two uppercase hex digits each.
            hex.append(String.format("%02X", out[i]));
        }
        return hex.toString();
    }

    @Test
    public void iso3309CrcsGiveTheCatalogueCheckValues() {
        // The CRC16 instance is the app's own Crc16Checksum class.
        assertEquals(Crc16Checksum.class, Checksum.getInstance(Checksum.ALG_ISO3309_CRC16, false).getClass());
        // x^16+x^12+x^5+1, complemented: CRC-16/GSM from 0, CRC-16/GENIBUS from FFFF
        assertEquals("CE3C", crc(Checksum.ALG_ISO3309_CRC16, null));
        assertEquals("D64E", crc(Checksum.ALG_ISO3309_CRC16, new byte[]{(byte) 0xFF, (byte) 0xFF}));
        // the ISO 3309 32-bit polynomial, complemented: CRC-32/CKSUM from 0, CRC-32/BZIP2 from FFFFFFFF
        assertEquals("765E7680", crc(Checksum.ALG_ISO3309_CRC32, null));
        // The four 0xFF bytes set the CRC32 starting value the same way the two bytes set CRC16's.
        assertEquals("FC891918", crc(Checksum.ALG_ISO3309_CRC32, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}));
    }

    @Test
    public void factoriesRefuseSharedInstancesAndUnknownAlgorithms() {
        // The cases are a shared CRC16 instance, algorithm 0, a shared ECDSA signature, DSA with
        // SHA, and RandomData algorithm 0.
        Runnable[] calls = {
                () -> Checksum.getInstance(Checksum.ALG_ISO3309_CRC16, true),
                () -> Checksum.getInstance((byte) 0, false),
                () -> Signature.getInstance(Signature.ALG_ECDSA_SHA_256, true),
                () -> Signature.getInstance(Signature.ALG_DSA_SHA, false),
                () -> RandomData.getInstance((byte) 0),
        };
        for (Runnable call : calls) {
            try {
                call.run();
                // `fail` throws an AssertionError, which the CryptoException catch does not take,
                // so a call that returns normally fails the test.
                fail();
            } catch (CryptoException e) {
                assertEquals(CryptoException.NO_SUCH_ALGORITHM, e.getReason());
            }
        }
    }
}
