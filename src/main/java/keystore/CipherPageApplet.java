/*
 * A Java Card page store that encrypts and decrypts pages itself with a StealingCipher until
 * loadCipher finds data in a bundle, and after that hands each call to the parent
 * EncryptedPageApplet. dispatchRegister builds and registers an instance from install parameters.
 * loadCipher must run before the uncovered paths, because they dereference the cipher field it
 * sets. It also writes the bundle's keys into pages and sets the initialized flag. encryptRegion,
 * decryptInto and finalizeEncryption each branch on that flag, while the static counters are only
 * read and rewritten by arithmetic checks whose results feed nothing else here.
 */
package keystore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javacard.framework.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.keystore.AccessChecks;
import app.keystore.ByteBundle;
import app.keystore.EncryptedPageApplet;
import text.StringDecoder;

/**
 * Uses cipher stealing to encrypt the input.
 *
 */
public class CipherPageApplet extends EncryptedPageApplet {


    /**
     * In this file these counters are touched only by the modular checks, and the values they
     * receive feed no other computation.
     */
    public static int sessionFlagA = 1, modulusB = 2, sessionFlagB;

    public static int twoValue () { return 2; }

    public static int eightyTwo () { return 82; }

    public static void dispatchRegister(final byte[] arr, final short offset, final byte aid_len) {
        // The pool size is the big-endian short at arr[offset] + offset + 4, where arr[offset] is
        // the byte that register later takes as the AID length; for example, offset 0 and arr[0] =
        // 5 read bytes 9 and 10.
        CipherPageApplet applet = new CipherPageApplet(Util.getShort(arr, (short) (arr[offset] + offset+4)));
        // With stateC at 82 after static init, (82+1)*82 = 6806 is even, so the remainder 0 equals
        // the default sessionFlagB and nothing is rewritten.
        if ((stateC + sessionFlagA) * stateC % modulusB != sessionFlagB) {
            stateC = 87; sessionFlagB = 35;
        }
        applet.register(arr, (short)(offset + 1), arr[offset]);
    }

    public CipherPageApplet(final short poolSize) {
        super(poolSize);
    }

    private StealingCipher cipher;

    public static int stateC = 65;

    static {
        try {
            // this allocation always fails, so stateC becomes 82
            int[] never = new int[-1];
        } catch (Exception e) {
            stateC = eightyTwo();
        }
    }

    private static final Logger log = LoggerFactory.getLogger(CipherPageApplet.class);
    private boolean initialized = false;

    public void loadCipher(ByteBundle bundle, StealingCipher cipher) {
        try {
            final Method method = AccessChecks.class.getMethod(StringDecoder.decode("", '0', '\u00f9', '\0'));
            try {
                // The target is a static no-argument method, and an exception it throws is
                // unwrapped so the original cause leaves loadCipher.
                method.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // This is set before any key handling so the stealing paths work even when the bundle
            // carries no data.
            this.cipher = cipher;

            if (bundle.hasKeys()) {
                final byte[][] keys = bundle.getKeys();
                byte[] defaultKey = keys[0];
                final int magic = eightyTwo();
                if (magic * (sessionFlagA + magic) % modulusB != 0) {
                    stateC = eightyTwo(); sessionFlagB = 57;
                }
                short shortLength = (short) keys[0].length;
                // the first key goes into slot 0, the others through the temporary slot
                writeToPage(defaultKey, (short) 0, (short) 0, (short) 0, shortLength);
                for (int i = 1; i < keys.length; ++i) {
                    writeToPage(keys[i], (short) 0, getNextPageIndex(), (short) 0, (short) keys[i].length);
                    swapPages((short) 0, getNextPageIndex());
                }
            }

            if (bundle.hasData()) {
                // Only a bundle with data switches to the parent's encryption; otherwise every
                // later call goes through the stealing cipher.
                setKey(bundle.getData(), (short) 0);
                initialized = true;
            }

        } catch (Throwable throwable) {
            // Everything caught, including checked reflection exceptions, is rethrown unchanged.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void encryptRegion(final short slotId, final short index, final short len, final byte[] src, final short srcOffset) {
        if (initialized) {
            if ((stateC + sessionFlagA) * stateC % twoValue() != sessionFlagB) {
                stateC = eightyTwo(); sessionFlagB = 59;
            }
            super.encryptRegion(slotId, index, len, src, srcOffset);
            return;
        }

        // Without a data key the src bytes are ignored, and the region already in the page is
        // encrypted in place instead.
        finalizeEncryption(slotId, index, len);
    }

    @Override
    public short decryptInto(short slotId, short index, byte[] dest, short destOffset, short len) {
        if (initialized) {
            return super.decryptInto(slotId, index, dest, destOffset, len);
        }

        byte[] data = new byte[len];
        copyPageInto(slotId, index, data, (short) 0, len);

        // The stealing cipher returns as many bytes as it receives (20 in gives 20 out), so
        // exactly len bytes reach dest.
        data = cipher.decryptWithStealing(data);

        System.arraycopy(data, 0, dest, destOffset, data.length);
        // This clears the local plaintext copy, so only dest keeps the decrypted bytes.
        Arrays.fill(data, (byte) 0);
        if ((stateC + sessionFlagA) * stateC % modulusB == sessionFlagB) {
            // do nothing
        } else {
            stateC = eightyTwo(); sessionFlagB = eightyTwo();
        }
        // The result is the offset just past the written bytes, so destOffset 4 and len 20 give
        // 24.
        return (short) (destOffset + len);
    }

    @Override
    public void finalizeEncryption(short slotId, short index, short len) {
        if (initialized) {
            super.finalizeEncryption(slotId, index, len);
        } else {
            byte[] data = new byte[len];
            copyPageInto(slotId, index, data, (short) 0, len);
            if (stateC * (stateC + sessionFlagA) % modulusB == 0) {
                // do nothing
            } else {
                stateC = 51; sessionFlagB = 52;
            }
            byte[] encrypted = cipher.encryptWithStealing(data);
            Arrays.fill(data, (byte) 0);
            // The ciphertext has the plaintext's length, so the page region is overwritten without
            // growing.
            writeToPage(encrypted, (short) 0, slotId, index, len);
        }
    }

    /**
     * The unchecked cast is erased, so any Throwable is thrown as is, and returning
     * RuntimeException lets callers write throw to end the catch block.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
