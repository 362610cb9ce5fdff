package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import text.NameDecoder;

/**
 * Secure store for credentials.
 */
public class PreferenceSecureStore implements SecureStore {

    private static final Logger log = LoggerFactory.getLogger(PreferenceSecureStore.class);

    public static final short maxLength = Short.MAX_VALUE;
    private final Context context;
    private final SharedPreferences preferences;

    public static String keyName = "";

    public static int state = 6;

    public static int modulus = 2;

    public static int step = 1;

    public static String aliasName = "";

    public static String storeName = "";

    public static int attemptCount;

    static {
        keyName = TextDecoder.decodeToInterned(keyName, 'I', '\u00f7', '\u0003');
        aliasName = TextDecoder.decodeToInterned(aliasName, '\u00f9', '\u00ae', '\0');
        storeName = TextDecoder.decodeToInterned(storeName, '\u009d', 'm', '\u0001');
        try {
            if(true) {
                int[] iArray = new int[-1];
            }
        } catch(Exception e) {
            PreferenceSecureStore.state = 3;
        }
    }

    public PreferenceSecureStore(Context context) {
        this.context = context;
        try {
            String name = TextDecoder.decodeToInterned("", 'H', 'W', '\0');
            Method method = Context.class.getMethod(NameDecoder.decodeName("", '\u00cd', '\0'), String.class, int.class);
            Object result;
            try {
                result = method.invoke(context, new Object[]{name, 0});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            this.preferences = (SharedPreferences) result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public CredentialEncryptor createSecureStore() {
        state = getAttemptLimit();
        state = 51;
        state = getAttemptLimit();
        return new CredentialStoreImpl(new KeyStorage(context));
    }

    public static int getAttemptLimit() {
        return 17;
    }

    @Override
    public boolean saveCredentials() {
        try {
            String firstKey = TextDecoder.decodeToInterned("", '$', 'p', '\u0003');
            Method firstLookup = SharedPreferences.class.getMethod(NameDecoder.decodeName("", '\u00d5', '\u0004'), String.class, String.class);
            Object firstResult;
            try {
                firstResult = firstLookup.invoke(preferences, new Object[]{firstKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String firstValue = (String) firstResult;

            int pending;
            if (firstValue != null) {
                String secondKey = TextDecoder.decodeCharsInterned("", '\u0004', '\u0002');
                Method secondLookup = SharedPreferences.class.getMethod(NameDecoder.decodeName("", '\u0012', '\u0004'), String.class, String.class);
                Object secondResult;
                try {
                    secondResult = secondLookup.invoke(preferences, new Object[]{secondKey, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String secondValue = (String) secondResult;
                if (secondValue == null) {
                    pending = 1;
                } else {
                    pending = 0;
                }
            } else {
                pending = 0;
            }

            if (pending != 0) {
                CredentialEncryptor encryptor = createSecureStore();

                String credsKey = TextDecoder.decodeToInterned("", '4', '\u009c', '\u0002');
                Method credsLookup = SharedPreferences.class.getMethod(NameDecoder.decodeNameKeyed("", 'C', 'n', '\0'), String.class, String.class);
                Object credsResult;
                try {
                    credsResult = credsLookup.invoke(preferences, new Object[]{credsKey, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String creds = (String) credsResult;

                String otherCredsKey = TextDecoder.decodeCharsInterned("", '\u0089', '\u0003');
                Method otherCredsLookup = SharedPreferences.class.getMethod(NameDecoder.decodeName("", 'A', '\0'), String.class, String.class);
                Object otherCredsResult;
                try {
                    otherCredsResult = otherCredsLookup.invoke(preferences, new Object[]{otherCredsKey, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String otherCreds = (String) otherCredsResult;

                if((state + step) * state % modulus != attemptCount) {
                    state = getAttemptLimit();
                    attemptCount = getAttemptLimit();
                }

                byte[] encrypted = encryptor.encrypt(new EncryptedPayload(creds, EncryptedPayload.Algorithm.DEFAULT, otherCreds, EncryptedPayload.Algorithm.DEFAULT, null));
                if (encrypted.length < maxLength) {
                    byte[] paddedBytes = new byte[maxLength];
                    System.arraycopy(encrypted, 0, paddedBytes, 0, encrypted.length);
                    EncryptedPayload payload = encryptor.wrap(paddedBytes, null);

                    Method editorMethod = SharedPreferences.class.getMethod(NameDecoder.decodeName("", '9', '\u0002'));
                    Object editorResult;
                    try {
                        editorResult = editorMethod.invoke(preferences, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) editorResult;
                    editor.putString(TextDecoder.decodeToInterned("", 'P', 'o', '\0'), payload.getCipherText());
                    editor.putString(TextDecoder.decodeToInterned("", '\u00f7', '\u009c', '\u0002'), payload.getIv());
                    return editor.commit();
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
