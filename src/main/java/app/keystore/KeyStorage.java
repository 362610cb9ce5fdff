package app.keystore;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

import keystore.StealingCipher;
import strings.ScrambledText;

public class KeyStorage extends StealingCipher {
    private final Context context;

    public KeyStorage(Context context) {
        this.context = context;
    }

    public byte[] readOrCreateKey() {
        byte[] key = new byte[16];

        FileInputStream in = null;
        try {
            in = context.openFileInput(StringDecoder.decode("", '\u00d8', '\u0005'));
            if (in.read(key) != 16) throw new IOException(StringDecoder.decode("", '\u00ae', '\u0005'));
            return key;
        } catch (FileNotFoundException e) {
            new SecureRandom().nextBytes(key);
            writeKeyFile(key);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // a failed close does not affect the key
                }
            }
        }
        return key;
    }

    private void writeKeyFile(byte[] key) {
        FileOutputStream o = null;
        try {
            o = context.openFileOutput(StringDecoder.decode("", '\u00e2', '\u0002'), Context.MODE_PRIVATE);
            o.write(key);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            if (o != null) {
                try {
                    o.close();
                } catch (IOException ignored) {
                    // a failed close does not affect the written key
                }
            }
        }
    }

    @Override
    public byte[] getKey() {
        // Calls the AccessChecks hook reflectively before the key is derived.
        try {
            Method check = AccessChecks.class.getMethod(ScrambledText.decodeChars("", '\u001e', '\u0001'));
            try {
                check.invoke(null);
            } catch (InvocationTargetException e) {
                throw sneakyThrow(e.getCause());
            }
        } catch (ReflectiveOperationException e) {
            throw sneakyThrow(e);
        }

        MD5Digest md5 = new MD5Digest();

        md5.update(buildDeviceSecret(), 0, 16);
        md5.update(buildDoubleSeed(), 0, 16);
        md5.update(readOrCreateKey(), 0, 16);

        byte[] key = new byte[16];
        md5.doFinal(key, 0);
        return key;
    }

    public byte[] buildDeviceSecret() {
        String androidId = getAndroidId();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            if (b.size() >= 16) {
                return Arrays.copyOf(b.toByteArray(), 16);
            }
            byte[] androidIdBytes = HexUtils.toBytes(androidId);
            b.write(androidIdBytes, 0, androidIdBytes.length);
        }
    }

    public byte[] buildDoubleSeed() {
        try {
            Double seedA = (Double) Class.forName(StringDecoder.decode("", '\u00e6', '\u0005'))
                    .getDeclaredField(StringDecoder.decodeWithOffset("", '\u0089', '\u0012', '\u0002')).get(null);
            Double seedB = (Double) Class.forName(StringDecoder.decodeWithOffset("", 'J', '\u0007', '\u0002'))
                    .getDeclaredField(StringDecoder.decodeWithOffset("", '\u00b9', '\u0098', '\u0003')).get(null);
            double seedD = Double.longBitsToDouble(Double.doubleToRawLongBits(seedA) ^ Double.doubleToRawLongBits(seedB));
            ByteBuffer buffer = ByteBuffer.allocate(16 * 2);
            while (buffer.position() < 16) {
                buffer.putDouble(seedA).putDouble(seedD);
            }
            Class.forName(StringDecoder.decode("", '\u00dc', '\u0003'))
                    .getMethod(StringDecoder.decodeWithOffset("", 'w', '\u0007', '\0'),
                            Class.forName(StringDecoder.decode("", '\u0097', '\0')))
                    .invoke(buffer, Class.forName(StringDecoder.decode("", '<', '\u0004'))
                            .getField(StringDecoder.decode("", '\u00b8', '\u0003')).get(null));
            return Arrays.copyOf(buffer.array(), 16);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    public String getAndroidId() {
        String androidId;
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            final String name = StringDecoder.decodeWithOffset("", '\u00af', '\u007f', '\0');
            final Method getString = Settings.Secure.class.getMethod(
                    ScrambledText.decodeChars("", ':', '\u0002'),
                    ContentResolver.class, String.class);
            Object getStringRet;
            try {
                getStringRet = getString.invoke(null, contentResolver, name);
            } catch (InvocationTargetException e) {
                throw sneakyThrow(e.getCause());
            }
            androidId = (String) getStringRet;
        } catch (ReflectiveOperationException e) {
            throw sneakyThrow(e);
        }
        // Odd-length ids get a prefix before hex conversion.
        if (androidId.length() % 2 != 0) {
            androidId = StringDecoder.decode("", '\u009f', '\u0004') + androidId;
        }

        return androidId;
    }

    @Override
    public void prepare() {
        context.deleteFile(StringDecoder.decodeWithOffset("", '2', '#', '\u0002'));
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
