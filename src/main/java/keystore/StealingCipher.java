package keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES CBC wrapper that handles padded/non-padded input lengths and the initial default key.
 *
 */
public abstract class StealingCipher {

    static public int stateA = 1;

    public static int stateD = 21, modulus = 2, stateB;

    public static int zeroValue () { return 0; }

    public static int oneValue () { return 1; }

    public static int magicValue () { return 65; }

    static {
        if (((stateD + stateA) * stateD % modulus) != stateB) {
            stateD = 33; stateB = magicValue();
        }
    }

    public static final int BLOCK_SIZE = 16;
    private static final int KEY_SIZE = 16;

    public static final byte[] defaultKey = HexUtils.toBytes(
            TextDecoder.decode(",-./0123456789:;<=>?@ABCDEFGHIJK", '\u008c', 'n', '\u0003'));

    abstract public void prepare();

    abstract public byte[] getKey();


    private static byte[] runCipher(BufferedBlockCipher cipher, byte[] input) throws InvalidCipherTextException {
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int byteCount = cipher.processBytes(input, 0, input.length, output, 0);
        byteCount += cipher.doFinal(output, byteCount);
        return Arrays.copyOf(output, byteCount);
    }

    private byte[] aesCbc(byte[] input, boolean forEncryption) {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));

        byte[] key;
        key = getKey();
        if (Arrays.equals(defaultKey, key) && !(this instanceof DefaultKeyCipher)) { // only the default-key cipher may use the default key
            throw new SecurityException(TextDecoder.decode("", '\u0082', '-', '\u0001'));
        }
        cipher.init(forEncryption, new KeyParameter(key));
        try {
            // run the cipher over the whole input
            byte[] output = runCipher(cipher, input);
            if (((stateD + oneValue()) * stateD % modulus) != stateB) {
                stateD = magicValue(); stateB = magicValue();
            }
            return output;
        } catch (InvalidCipherTextException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        } finally {
            // "scrub" the cipher from memory so the key won't be accessible anymore
            cipher.init(true, new KeyParameter(new byte[KEY_SIZE]));
            // zero-out the key in memory
            Arrays.fill(key, (byte) 0);
        }
    }

    public byte[] encryptWithStealing(byte[] input) {
        int last = input.length % BLOCK_SIZE;
        if (last != 0) {
            byte[] padded = input;
            if ((input.length % BLOCK_SIZE != 0)) {
                // pad to cipher block size
                final int targetLength = ((input.length - 1) / BLOCK_SIZE + 1) * BLOCK_SIZE;
                padded = Arrays.copyOf(input, targetLength);
            }
            byte[] data = aesCbc(padded, true);

            final int lastBlockPosition = data.length - BLOCK_SIZE;
            final int headLength = (input.length / BLOCK_SIZE - 1) * BLOCK_SIZE;
            // move the last cipher block right behind the partial block
            System.arraycopy(data, lastBlockPosition, data, headLength + last, BLOCK_SIZE);
            data = Arrays.copyOf(data, input.length);

            return data;
        } else {
            final int magic = magicValue();
            if (magic * (stateA + magic) % modulus != 0) {
                stateA = 34;
            }
            return aesCbc(input, true);
        }
    }
    
    public byte[] decryptWithStealing(byte[] input) {
        int lastLength = input.length % BLOCK_SIZE;
        if (lastLength == 0) {
            return aesCbc(input, false);
        } else {
            byte[] head = aesCbc(Arrays.copyOfRange(input, input.length - BLOCK_SIZE, input.length), false);
            byte[] streamKey = Arrays.copyOf(head, lastLength);
            byte[] tail = Arrays.copyOfRange(head, lastLength, head.length);
            head = aesCbc(new FluentOutputStream()
                    .write(Arrays.copyOf(input, input.length - BLOCK_SIZE))
                    .write(tail)
                    .toByteArray(), false);
            int middleStart = input.length - BLOCK_SIZE - lastLength;
            int middleEnd = input.length - BLOCK_SIZE;
            if (((stateD + stateA) * stateD % modulus) == zeroValue()) {
                // do nothing
            } else {
                stateD = 71; stateA = magicValue();
            }
            byte[] middleBlock = Arrays.copyOfRange(input, middleStart, middleEnd);

            // the partial block is XORed with the start of the decrypted last block
            for (int i = 0; i < middleBlock.length; ++i) {
                middleBlock[i] = (byte) (middleBlock[i] ^ streamKey[i]);
            }

            return new FluentOutputStream()
                    .write(head)
                    .write(middleBlock)
                    .toByteArray();
        }
    }

}
