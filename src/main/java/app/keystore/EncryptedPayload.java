package app.keystore;

import org.bouncycastle.util.encoders.Base64;

/**
 * Encrypted credentials as stored in preferences: cipher text and IV as text, and the key alias.
 */
public class EncryptedPayload {

    /**
     * How a part is written as text.
     */
    public enum Algorithm {
        /** Base64. */
        DEFAULT
    }

    private final String cipherText;
    private final String iv;
    private final String keyAlias;

    public EncryptedPayload(String cipherText, Algorithm cipherTextAlgorithm, String iv, Algorithm ivAlgorithm, String keyAlias) {
        this.cipherText = cipherText;
        this.iv = iv;
        this.keyAlias = keyAlias;
    }

    static EncryptedPayload of(EncryptedData data) {
        return new EncryptedPayload(Base64.toBase64String(data.getData()), Algorithm.DEFAULT,
                Base64.toBase64String(data.getIv()), Algorithm.DEFAULT, data.getKeyAlias());
    }

    EncryptedData toEncryptedData() {
        return new EncryptedData(cipherText == null ? null : Base64.decode(cipherText),
                iv == null ? null : Base64.decode(iv), keyAlias);
    }

    public String getCipherText() {
        return cipherText;
    }

    public String getIv() {
        return iv;
    }
}
