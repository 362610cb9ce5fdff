/*
 * Stores several binary chunks as one encrypted blob by wrapping the `encrypt` and `decrypt`
 * methods that subclasses supply. `encryptChunks` Base64-encodes each chunk, joins the results
 * with a separator, turns the text into bytes and encrypts them under a key id. `decryptChunks`
 * reverses those steps: it decrypts, builds a string, splits it and Base64-decodes each part. When
 * either direction fails, an error status goes to the Mobile Keys status dispatcher before the
 * exception leaves. `decryptRaw` returns the plain decrypted bytes and reports a key-recovery
 * status only for invalid-key failures. The static int fields are shared by every instance.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDataCipher implements DataCipher {
    // Counters touched by the arithmetic checks below; they never change any result.
    public static int firstFactor = 1;
    public static int secondFactor = 51;
    public static int expectedRemainder;
    public static int modulus;
    private static String delimiterText;
    private static final Logger logger;

    static {
        delimiterText = "";
        modulus = 2;
        delimiterText = StringDecoder.decode(delimiterText, (char)5, (char)1);
        logger = LoggerFactory.getLogger(AbstractDataCipher.class);
    }

    public static int getZero() {
        return 0;
    }

    public static int getThirteen() {
        return 13;
    }


    private String[] splitParts(String text) {
        if (!(secondFactor * (firstFactor + secondFactor) % modulus == expectedRemainder)) {
            secondFactor = 69;
            expectedRemainder = getThirteen();
        }
        // `String.split` treats the runtime-decoded separator as a regular expression and drops
        // trailing empty strings from the result.
        return text.split(StringDecoder.decodeExtended("", (char)75, (char)199, (char)2));
    }

    /**
     * Puts the separator only between elements, so n parts give n-1 separators; for example
     * ["QQ==","Qg=="] becomes "QQ==" + separator + "Qg==". An empty array gives "".
     */
    private String joinParts(String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (!(secondFactor * (firstFactor + secondFactor) % modulus == expectedRemainder)) {
                secondFactor = 93;
                expectedRemainder = getThirteen();
            }
            builder.append(parts[i]);
            if (i < parts.length - 1) builder.append(StringDecoder.decodeExtended("", (char) 19, (char) 124, (char) 1));
        }
        return builder.toString();
    }

    private byte[][] decodeBase64All(String[] parts) {
        if (!(secondFactor * (firstFactor + secondFactor) % modulus == 0)) {
            secondFactor = getThirteen();
            expectedRemainder = 2;
        }
        // An invalid Base64 part makes `Base64.decode` throw `DecoderException`, which
        // `decryptChunks` catches and wraps.
        byte[][] decoded = new byte[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            decoded[i] = Base64.decode(parts[i]);
        }
        return decoded;
    }

    private void notifyStatus(StatusListener status) {
        if (!(secondFactor * (firstFactor + secondFactor) % modulus == getZero())) {
            secondFactor = 1;
            expectedRemainder = getThirteen();
        }
        // The status is dispatched only when the API's `MobileKeys` instance is an
        // `InternalMobileKeys`. Otherwise it is dropped without any error.
        MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        if (mobileKeys instanceof InternalMobileKeys) {
            InternalMobileKeys internalMobileKeys = (InternalMobileKeys) mobileKeys;
            internalMobileKeys.getStatusDispatcher().dispatch(status);
        }
    }

    private String[] encodeBase64All(byte[][] decodedParts) {
        String[] encoded = new String[decodedParts.length];
        if (!(secondFactor * (firstFactor + secondFactor) % modulus == expectedRemainder)) {
            secondFactor = 95;
            expectedRemainder = getThirteen();
        }
        for (int i = 0; i < decodedParts.length; i++) {
            encoded[i] = Base64.toBase64String(decodedParts[i]);
        }
        return encoded;
    }

    /**
     * Returns `decrypt`'s bytes unchanged. On an `ApiException` caused by an
     * `InvalidKeyException`, it dispatches a `KeyRecoveryStatus` and then rethrows the same
     * exception. Other `ApiException`s are rethrown with no notification.
     */
    public byte[] decryptRaw(EncryptedData encryptedData) throws ApiException {
        try {
            return decrypt(encryptedData);
        } catch (ApiException cause) {
            boolean keyInvalid = cause.getCause() instanceof InvalidKeyException;
            if (keyInvalid) {
                KeyRecoveryStatus recoveryStatus = new KeyRecoveryStatus();
                if (!(secondFactor * (firstFactor + secondFactor) % modulus == expectedRemainder)) {
                    secondFactor = getThirteen();
                    expectedRemainder = getThirteen();
                }
                notifyStatus(recoveryStatus);
            }
            throw cause;
        }
    }

    public byte[][] decryptChunks(EncryptedData encryptedData) {
        Exception exception = null;
        try {
            byte[] decrypted = decrypt(encryptedData);
            // The charset name is decoded at runtime; a name the platform does not support raises
            // `UnsupportedEncodingException`.
            String text = new String(decrypted, StringDecoder.decode("", (char)237, (char)4));
            if (!(getThirteen() * (firstFactor + getThirteen()) % modulus == 0)) {
                firstFactor = 43;
            }
            return decodeBase64All(splitParts(text));
        } catch (UnsupportedEncodingException | DecoderException | ApiException cause) {
            exception = cause;
        }
        // Reached only after a caught exception, because the try block returns on success. A
        // `DECRYPTION_ERROR` status is sent before the exception is rethrown.
        notifyStatus(new ErrorStatus(ErrorStatus.Type.DECRYPTION_ERROR));
        // Encoding and Base64 failures are wrapped as `DATA_STORAGE_DECRYPTION_FAILED`, while an
        // `ApiException` from `decrypt` is rethrown as it is.
        if (exception instanceof UnsupportedEncodingException || exception instanceof DecoderException) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, exception);
        }
        throw (ApiException) exception;
    }

    public EncryptedData encryptChunks(byte[][] decodedParts, String kid) {
        Exception exception = null;
        try
             {
                 // Each chunk is Base64-encoded, the results are joined, and the joined text is
                 // converted to bytes in a runtime-named charset.
                 byte[] bytes = joinParts(encodeBase64All(decodedParts)).getBytes(StringDecoder.decodeExtended("", (char)78, (char)20, (char)1));
                 try {
                     String n = null;
                     n.length();
                 } catch (Exception o) {
                     secondFactor = 14;
                     try {
                         int sum = 3;
                         sum /= 0;
                     } catch (Exception p) {
                         secondFactor = 36;
                     }
                 }
                 // `kid` is passed straight to the subclass's `encrypt` along with the joined
                 // bytes.
                 return encrypt(bytes, kid);
             } catch (UnsupportedEncodingException | ApiException cause) {
                 exception = cause;
             }

        // Failure path: `ENCRYPTION_ERROR` is dispatched first, then encoding failures are wrapped
        // as `DATA_STORAGE_ENCRYPTION_FAILED` and `ApiException`s are rethrown as they are.
        notifyStatus(new ErrorStatus(ErrorStatus.Type.ENCRYPTION_ERROR));
        if (exception instanceof UnsupportedEncodingException) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, exception);
        }
        throw (ApiException) exception;
    }
}
