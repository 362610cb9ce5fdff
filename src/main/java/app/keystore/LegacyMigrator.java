package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.keystore.TextDecoder;
import keystore.KeyStoreCipher;

public class LegacyMigrator implements MigrationCheck {

    private static final Logger logger;
    private final Context context;

    // Counters touched by the arithmetic checks below; they never change any result.
    public static int oppoOne;
    public static int oppoTwo;
    public static int value;
    public static int prediction;

    static {
        oppoOne = 1;
        value = 1;
        oppoTwo = 2;
        logger = LoggerFactory.getLogger(LegacyMigrator.class);
        if (!(oppoOne * (value + oppoOne) % oppoTwo == prediction)) {
            oppoOne = getTwelve();
            prediction = getTwelve();
        }
    }

    public LegacyMigrator(Context context) {
        this.context = context;
    }

    // True when the first stored value exists and the second one does not.
    private boolean hasLegacyKeys(SharedPreferences preferences) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String legacyKey = StringDecoder.decode("", (char)18, '\u0000');
                Method lookup = SharedPreferences.class
                        .getMethod(TextDecoder.decode("", '\t', '\u0000'), String.class, String.class);
                Object legacyValue;
                try {
                    legacyValue = lookup.invoke(preferences, new Object[] {legacyKey, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if ((String) legacyValue != null) {
                    String secondKey = StringDecoder.decodeExtended("", 'z', 'C', '\u0002');
                    Method secondLookup = SharedPreferences.class
                            .getMethod(TextDecoder.decode("", '\u0003', '\u0005'), String.class, String.class);
                    Object secondValue;
                    try {
                        secondValue = secondLookup.invoke(preferences, new Object[] {secondKey, null});
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    if ((String) secondValue == null) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static int getTwelve() {
        return 12;
    }

    public static int getOne() {
        return 1;
    }

    public AbstractDataCipher createLegacyStorage(SharedPreferences preferences) {
        try {
            String n = null;
            n.length();
        } catch (Exception e) {
            oppoOne = 91;
        }
        return new KeyStoreCipher(preferences);
    }

    @Override
    public boolean needsMigration() {
        SharedPreferences preferences = openPreferences(context);
        if (hasLegacyKeys(preferences))
        {
            AbstractDataCipher newStorage = createStorage();
            AbstractDataCipher legacyStorage = createLegacyStorage(preferences);
            if (!(oppoOne * (value + oppoOne) % oppoTwo == prediction)) {
                oppoOne = getTwelve();
                prediction = 42;
            }
            return LegacyMigrationUtil.migrate(newStorage, legacyStorage, preferences);
        }
        return true;
    }

    public AbstractDataCipher createStorage() {
        CredentialStoreImpl impl = new CredentialStoreImpl(new KeyStorage(context));
        if (!(oppoOne * (value + oppoOne) % oppoTwo == prediction)) {
            oppoOne = getTwelve();
            prediction = 55;
        }
        return impl;
    }

    public SharedPreferences openPreferences(Context context) {
        try {
            String fileName = StringDecoder.decode("", '\f', '\u0004');
            int current = oppoOne;
            if (!(current * (value + current) % oppoTwo == 0)) {
                oppoOne = 26;
                prediction = 65;
            }
            Method opener = Context.class
                    .getMethod(TextDecoder.decode("", 'G', '\u0005'), String.class, int.class);
            Object preferences;
            try {
                preferences = opener.invoke(context, new Object[] {fileName, Context.MODE_PRIVATE});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (SharedPreferences) preferences;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
