/*
 * Adds typed getters to the blob's fields; of returns a blob unchanged when it already is this
 * type, and otherwise a new one sharing the same arrays and alias.
 */
package app.keystore;

/**
 * The result of {@link DataCipher#encrypt}: encrypted bytes, IV and key alias.
 */
public class EncryptedData extends EncryptedBlob {

    public EncryptedData(byte[] data, byte[] iv, String keyAlias) {
        super(data, iv, keyAlias);
    }

    static EncryptedData of(EncryptedBlob blob) {
        return blob instanceof EncryptedData ? (EncryptedData) blob : new EncryptedData(blob.data, blob.iv, blob.keyAlias);
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getKeyAlias() {
        return keyAlias;
    }
}
