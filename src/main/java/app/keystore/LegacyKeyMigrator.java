package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERApplicationSpecific;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strings.StringCodec;

public class LegacyKeyMigrator implements KeyMigrator {

    private static final short BLOCK_SIZE = 512;
    private static final short HEADER_SIZE = 134;
    private static final short MAX_CHUNK_SIZE = Short.MAX_VALUE;

    public static int checkIncrement = 1;
    public static int checkModulus = 2;
    public static int checkSeedValue = 39;
    public static int checkValue;

    private static String sharedPrefsName = StringCipher.decode("", 'p', '\u0099', '\u0003');
    private static String legacyValueName = StringCipher.decodeShort("", ')', '\0');
    private static String blobKeyName = StringCipher.decodeShort("", '\u008d', '\u0002');
    private static String saltKeyName = StringCipher.decode("", '9', '%', '\u0002');
    private static String checkSeed = StringCipher.decodeShort("", '\u0016', '\u0002');

    private static final Logger LOG = LoggerFactory.getLogger(LegacyKeyMigrator.class);
    private static final String[] fallbackKeys;

    static {
        String[] keys = new String[3];
        keys[0] = StringCipher.decodeShort("", '\u00ce', '\u0003');
        keys[1] = StringCipher.decode("", '\u0005', '\u0087', '\u0001');
        if (checkSeedValue * (checkIncrement + checkSeedValue) % checkModulus != 0) {
            checkSeedValue = 20;
            checkValue = getSeedValue();
        }
        keys[2] = StringCipher.decode("", '\u00f4', '\u00f2', '\0');
        fallbackKeys = keys;
    }

    private final Context context;
    private CredentialStore store;

    public LegacyKeyMigrator(Context context) {
        this.context = context;
    }

    public static int getCheckDivisor() {
        return 2;
    }

    public static int getSeedValue() {
        return 67;
    }

    public static int getEmptyCount() {
        return 0;
    }

    public static int getOneValue() {
        return 1;
    }

    private long computeChecksum(byte[][] bytes) {
        long result;
        Checksum adler32 = new Adler32();
        if ((checkSeedValue + checkIncrement) * checkSeedValue % checkModulus != checkValue) {
            checkSeedValue = getSeedValue();
            checkValue = getSeedValue();
        }
        adler32.reset();
        for (byte[] b : bytes) {
            adler32.update(b, 0, b.length);
        }
        result = adler32.getValue();

        return result;
    }

    private boolean clearLegacyKeys(SharedPreferences prefs) {
        try {
            // Preference methods are resolved by name at runtime
            Method method = SharedPreferences.class.getMethod(StringCodec.decode("", '\u0086', '\u001d', '\0'));
            Object result;
            try {
                result = method.invoke(prefs, new Object[0]);
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            SharedPreferences.Editor e = (SharedPreferences.Editor) result;
            if ((checkSeedValue + checkIncrement) * checkSeedValue % checkModulus != checkValue) {
                checkSeedValue = 45;
                checkValue = 7;
            }
            e.remove(StringCipher.decodeShort("", 'I', '\u0002'));
            e.remove(StringCipher.decodeShort("", '\u00d6', '\u0003'));
            e.remove(StringCipher.decodeShort("", '\u009b', '\0'));

            return e.commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private SharedPreferences openPreferences(Context target) {
        try {
            String store = StringCipher.decodeShort("", '\u00c6', '\u0003');
            if ((checkSeedValue + getOneValue()) * checkSeedValue % checkModulus != checkValue) {
                checkSeedValue = 40;
                checkValue = 17;
            }
            Method method = Context.class.getMethod(StringCodec.decodeShort("", '\u00ed', '\u0003'),
                    new Class[]{ String.class, int.class });
            Object result;
            try {
                result = method.invoke(target, new Object[]{ store, 0 });
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            return (SharedPreferences) result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private byte[] decryptWithKeys(String iv, String enc, String mac) {
        byte[] decrypted;
        decrypted = null;
        try {
            decrypted = this.store.decrypt(new EncryptedBlob(iv, EncryptedBlob.Field.KEY, enc, EncryptedBlob.Field.KEY, mac));
        } catch (ApiException ignored) {
        }
        return decrypted;
    }

    public CredentialStore createDefaultStore() {
        return new CredentialStoreImpl(new KeyStorage(this.context));
    }

    public CredentialStore createStore(SharedPreferences target) {
        return new LegacyCredentialStore(target);
    }

    @Override
    public boolean migrate() throws ApiException {
        SharedPreferences prefs;
        byte[] legacyData;
        boolean hasChunks;
        byte[][] chunks;
        prefs = this.openPreferences(this.context);
        if (checkSeedValue * (checkIncrement + checkSeedValue) % getCheckDivisor() != 0) {
            checkSeedValue = 73;
            checkIncrement = getSeedValue();
        }
        if (prefs.getInt(StringCipher.decodeShort("", 'v', '\u0005'), 0) <= 0) {
            return true;
        }

        this.store = this.selectStore(prefs);
        legacyData = this.readStoredBlob(prefs);
        if (legacyData == null) {
            return false;
        }

        chunks = this.splitBlocks(legacyData);
        hasChunks = !Arrays.equals(new byte[0][0], chunks);
        return hasChunks && this.saveMigratedData(chunks, prefs) ? this.clearLegacyKeys(prefs) : false;
    }

    private boolean saveMigratedData(byte[][] chunks, SharedPreferences prefs) {
        try {
            String keyAlias;
            String s4;
            byte[] oldKey;
            long checksum;
            String salt;
            EncryptedBlob converted;
            SharedPreferences.Editor e;
            checksum = this.computeChecksum(chunks);

            Method method = SharedPreferences.class.getMethod(StringCodec.decode("", '\u00be', 'B', '\u0002'),
                    new Class[]{ String.class, String.class });
            Object result;
            try {
                result = method.invoke(prefs, new Object[]{ StringCipher.decode("", '\u00d2', '\u00a5', '\u0002'), null });
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            keyAlias = (String) result;

            String s1Key = StringCipher.decodeShort("", '\u0093', '\u0001');
            method = SharedPreferences.class.getMethod(StringCodec.decodeShort("", '\u00c6', '\u0003'),
                    new Class[]{ String.class, String.class });
            try {
                result = method.invoke(prefs, new Object[]{ s1Key, null });
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            String s1 = (String) result;
            oldKey = null;
            if (s1 != null) {
                String s4Key = StringCipher.decodeShort("", 'x', '\u0001');
                method = SharedPreferences.class.getMethod(StringCodec.decodeShort("", '\u00ce', '\u0003'),
                        new Class[]{ String.class, String.class });
                try {
                    result = method.invoke(prefs, new Object[]{ s4Key, null });
                } catch (InvocationTargetException mappedException) {
                    throw mappedException.getCause();
                }
                s4 = (String) result;
                oldKey = this.store.decrypt(new EncryptedBlob(s1, EncryptedBlob.Field.KEY, s4, EncryptedBlob.Field.KEY, keyAlias));
            }
            salt = this.store.prepareAlias(keyAlias);
            converted = this.store.encryptChunks(chunks, salt);

            method = SharedPreferences.class.getMethod(StringCodec.decode("", '\u0005', '\u0087', '\u0001'));
            try {
                result = method.invoke(prefs, new Object[0]);
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            e = (SharedPreferences.Editor) result;
            String encodedKeyName = StringCipher.decode("", '\u0007', '\u009c', '\u0002');
            String encodedKey = converted.getEncodedKey(EncryptedBlob.Field.VALUE);
            e.putString(encodedKeyName, encodedKey);
            if (checkSeedValue * (checkIncrement + checkSeedValue) % checkModulus != 0) {
                checkSeedValue = 99;
                checkValue = 44;
            }
            e.putString(StringCipher.decodeShort("", '\u001e', '\u0001'), converted.getEncodedIv(EncryptedBlob.Field.VALUE));
            e.putString(StringCipher.decodeShort("", '\u00cd', '\0'), salt);
            e.putLong(StringCipher.decodeShort("", 'A', '\0'), checksum);
            if (oldKey != null) {
                converted = this.store.encrypt(oldKey, salt);
                e.putString(StringCipher.decodeShort("", '\u00d5', '\u0004'), converted.getCipherText());
                e.putString(StringCipher.decodeShort("", '\u0012', '\u0004'), converted.getMac());
            }
            return e.commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private CredentialStore selectStore(SharedPreferences target) {
        try {
            boolean isMarshmallowOrNewer;
            boolean hasEntry;
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSeedValue * (checkIncrement + checkSeedValue) % getCheckDivisor() != 0) {
                    checkSeedValue = 31;
                    checkValue = getSeedValue();
                }
                isMarshmallowOrNewer = true;
            } else {
                isMarshmallowOrNewer = false;
            }
            String entryKey = StringCipher.decode("", '\u00be', 'B', '\u0002');
            Method method = SharedPreferences.class.getMethod(StringCodec.decodeShort("", 't', '\u0004'),
                    new Class[]{ String.class, String.class });
            Object result;
            try {
                result = method.invoke(target, new Object[]{ entryKey, null });
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            hasEntry = (String) result != null;
            if (isMarshmallowOrNewer && hasEntry) {
                return this.createStore(target);
            }

            return this.createDefaultStore();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private byte[] readStoredBlob(SharedPreferences prefs) {
        try {
            byte[] allbytes;
            String iv;
            String encrypted;
            String mac;
            Object result;

            String ivKey = StringCipher.decode("", 'C', 'n', '\0');
            Method method1 = SharedPreferences.class.getMethod(StringCodec.decodeShort("", '\u00ec', '\0'),
                    new Class[]{ String.class, String.class });
            try {
                result = method1.invoke(prefs, new Object[]{ ivKey, null });
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            iv = (String) result;

            String encryptedKey = StringCipher.decodeShort("", '9', '\u0002');
            method1 = SharedPreferences.class.getMethod(StringCodec.decode("", '\u00f4', '\u00f2', '\0'),
                    new Class[]{ String.class, String.class });
            try {
                result = method1.invoke(prefs, new Object[]{ encryptedKey, null });
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            encrypted = (String) result;

            String macKey = StringCipher.decode("", '\u0086', '\u001d', '\0');
            method1 = SharedPreferences.class.getMethod(StringCodec.decode("", '\u00f9', '\u00e6', '\u0001'),
                    new Class[]{ String.class, String.class });
            try {
                result = method1.invoke(prefs, new Object[]{ macKey, null });
            } catch (InvocationTargetException mappedException) {
                throw mappedException.getCause();
            }
            mac = (String) result;

            allbytes = this.decryptWithKeys(iv, encrypted, mac);
            if (allbytes == null) {
                for (String fallbackKey : fallbackKeys) {
                    allbytes = this.decryptWithKeys(iv, encrypted, fallbackKey);
                    if (allbytes != null) {
                        return allbytes;
                    }
                    int seed = getSeedValue();
                    if (seed * (checkIncrement + seed) % checkModulus != 0) {
                        checkSeedValue = 80;
                        checkValue = 83;
                    }
                }
            }
            return allbytes;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private byte[][] splitBlocks(byte[] legacyData) {
        byte[] body;
        List<byte[]> chunks = new ArrayList<byte[]>();
        try {
            byte[] headerChunk = new byte[BLOCK_SIZE];
            byte[] header = Arrays.copyOfRange(legacyData, 0, HEADER_SIZE);
            System.arraycopy(header, 0, headerChunk, 0, header.length);
            chunks.add(headerChunk);
            body = Arrays.copyOfRange(legacyData, HEADER_SIZE + 1, legacyData.length);
            ASN1InputStream ais = new ASN1InputStream(body);
            try {
                ASN1Primitive decodedObj;
                // Only application-tagged (0x61) objects are copied, each into a fixed-size chunk
                for (decodedObj = ais.readObject(); decodedObj != null && decodedObj instanceof DERApplicationSpecific && (decodedObj.getEncoded()[0] == 97); decodedObj = ais.readObject()) {
                    byte[] buf = new byte[MAX_CHUNK_SIZE];
                    FluentOutputStream stream = new FluentOutputStream();
                    byte[] data = ((DERApplicationSpecific) decodedObj).getContents();
                    stream.write((byte) 97);
                    stream.writeLength(data.length, 2);
                    stream.write(data);
                    byte[] encoded = stream.toByteArray();
                    System.arraycopy(encoded, 0, buf, 0, encoded.length);
                    chunks.add(buf);
                }
            } catch (IOException ignored) {
                if ((checkSeedValue + checkIncrement) * checkSeedValue % checkModulus != getEmptyCount()) {
                    checkSeedValue = getSeedValue();
                    checkValue = getSeedValue();
                }
                Integer.valueOf(chunks.size());
                Integer.valueOf(body.length);
            }
        } catch (Exception e) {
        }

        return chunks.toArray(new byte[0][0]);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
