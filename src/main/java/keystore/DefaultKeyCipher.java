package keystore;

/**
 * The cipher that runs on the built-in default key, the only one allowed to.
 */
public class DefaultKeyCipher extends StealingCipher {

    @Override
    public void prepare() {
    }

    @Override
    public byte[] getKey() {
        return defaultKey.clone();
    }
}
