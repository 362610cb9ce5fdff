package app.keystore;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Encrypted bytes with their IV and the alias of the key they were encrypted under, as read from
 * or written to text.
 */
public class EncryptedBlob {

    /**
     * How a part is written as text.
     */
    public enum Field {
        /** Hexadecimal. */
        KEY,
        /** Base64. */
        VALUE;

        byte[] decode(String text) {
            if (text == null) {
                return null;
            }
            return this == KEY ? Hex.decode(text) : Base64.decode(text);
        }

        String encode(byte[] bytes) {
            return this == KEY ? Hex.toHexString(bytes) : Base64.toBase64String(bytes);
        }
    }

    final byte[] data;
    final byte[] iv;
    final String keyAlias;

    public EncryptedBlob(String iv, Field ivField, String cipherText, Field cipherTextField, String keyAlias) {
        this(cipherTextField.decode(cipherText), ivField.decode(iv), keyAlias);
    }

    EncryptedBlob(byte[] data, byte[] iv, String keyAlias) {
        this.data = data;
        this.iv = iv;
        this.keyAlias = keyAlias;
    }

    /**
     * The encrypted bytes as text.
     */
    public String getEncodedKey(Field field) {
        return field.encode(data);
    }

    public String getEncodedIv(Field field) {
        return field.encode(iv);
    }

    /**
     * The encrypted bytes in Base64.
     */
    public String getCipherText() {
        return Field.VALUE.encode(data);
    }

    /**
     * The alias of the key that decrypts the bytes.
     */
    public String getMac() {
        return keyAlias;
    }
}
