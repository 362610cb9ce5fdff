package keystore;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.keystore.AbstractDataCipher;
import app.keystore.DataCipher;
import app.keystore.EncryptedData;
import app.keystore.TextDecoder;

@TargetApi(23)
public class KeyStoreCipher extends AbstractDataCipher {

  private static final Logger LOG = LoggerFactory.getLogger(KeyStoreCipher.class);

  private static final int KEY_SIZE = 128;

  private static String decodedText = "";
  private static String extraDecodedText = "";
  private KeyStore keyStore;
  private final SharedPreferences preferences;

  public KeyStoreCipher(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  private KeyStore getKeyStore() {
    try {
      if (keyStore == null) {
        synchronized (this) {
          if (keyStore == null) {
            keyStore = KeyStore.getInstance(EncodedStrings.decodeToInterned("", 'X', '\u00e2', '\u0003'));
            keyStore.load(null);
          }
        }
      }
      return keyStore;
    } catch (Exception e) {
      throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
    }
  }

  @Override
  public boolean isSupported() {
    return false;
  }

  @Override
  public String prepareAlias(String alias) {
    try {
      alias = DataCipher.Alias.parse(alias, DataCipher.Alias.DEFAULT).normalize().name();
      deleteAlias(alias);
      getOrCreateKey(alias);
      return alias;
    } catch (Exception e) {
      throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
    }
  }

  @TargetApi(19)
  private EncryptedData encryptWithKey(byte[] data, Key key, String keyAlias) {
    try {
      Cipher cipher = getCipher();
      cipher.init(Cipher.ENCRYPT_MODE, key);
      byte[] encrypted = cipherBytes(cipher, data);
      return new EncryptedData(encrypted, cipher.getIV(), keyAlias);
    } catch (NoSuchPaddingException | NoSuchAlgorithmException | IOException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeyException e) {
      String message;
      if (key != null) {
        message = new StringBuilder(EncodedStrings.decodeCharsInterned("", 'x', '\u0001')).append(keyAlias).append(EncodedStrings.decodeCharsInterned("", '\u00f3', '\u0000')).append(key.getAlgorithm()).append(EncodedStrings.decodeToInterned("", '\u00ad', 'V', '\u0000')).append(key.getFormat()).append(EncodedStrings.decodeCharsInterned("", '\u0010', '\u0004')).append(key.getEncoded() != null ? key.getEncoded().length : EncodedStrings.decodeCharsInterned("", '\u001f', '\u0001')).toString();
      } else {
        message = new StringBuilder(EncodedStrings.decodeCharsInterned("", '\u0083', '\u0004')).append(keyAlias).toString();
      }
      throw new RuntimeException(message, e);
    }
  }

  private static byte[] cipherBytes(Cipher cipher, byte[] data) throws IOException {
    byte[] buffer = new byte[1024];
    CipherOutputStream cipherOutputStream = null;
    try {
      InputStream inputStream = new ByteArrayInputStream(data);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      cipherOutputStream = new CipherOutputStream(outputStream, cipher);
      while (true) {
        int count = inputStream.read(buffer);
        if (count <= 0) {
          break;
        }
        cipherOutputStream.write(buffer, 0, count);
      }
      inputStream.close();
      outputStream.close();
      cipherOutputStream.close();
      return outputStream.toByteArray();
    } catch (Throwable e) {
      if (cipherOutputStream != null) {
        cipherOutputStream.close();
      }
      throw e;
    }
  }

  public boolean hasAlias(String alias) {
    try {
      KeyStore keyStore = getKeyStore();
      return keyStore.containsAlias(alias);
    } catch (KeyStoreException e) {
      return false;
    }
  }

  public void deleteAlias(String alias) {
    try {
      if (hasAlias(alias)) {
        KeyStore keyStore = getKeyStore();
        keyStore.deleteEntry(alias);
      }
    } catch (KeyStoreException e) {
      // Deletion failures are ignored.
    }
  }

  public Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
    return Cipher.getInstance(EncodedStrings.decodeCharsInterned("", 'T', '\u0005'));
  }

  @TargetApi(23)
  public Key generateKey(String keyAlias)
      throws NoSuchProviderException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException {
    KeyGenerator keyGenerator =
        KeyGenerator.getInstance(
            EncodedStrings.decodeCharsInterned("", 'I', '\u0001'), EncodedStrings.decodeToInterned("", '\u00f9', '\u00d7', '\u0002'));
    final KeyGenParameterSpec spec =
        new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(EncodedStrings.decodeCharsInterned("", 'R', '\u0004'))
            .setEncryptionPaddings(EncodedStrings.decodeCharsInterned("", 'Z', '\u0000'))
            .setUserAuthenticationRequired(false)
            .setRandomizedEncryptionRequired(false)
            .setKeySize(KEY_SIZE)
            .build();
    keyGenerator.init(spec);
    return keyGenerator.generateKey();
  }

  public Key getOrCreateKey(String alias)
      throws UnrecoverableKeyException, NoSuchAlgorithmException,
          KeyStoreException, NoSuchProviderException,
          InvalidAlgorithmParameterException {
    KeyStore keyStore = getKeyStore();
    Key key = keyStore.getKey(alias, null);
    if (key == null || !keyStore.containsAlias(alias)) {
      key = generateKey(alias);
    }
    return key;
  }

  @Override
  public byte[] decrypt(EncryptedData dataCipherResult) {
    try {
      Key key = getOrCreateKey(dataCipherResult.getKeyAlias());
      return decryptWithKey(dataCipherResult.getData(), key, dataCipherResult.getIv());
    } catch (Exception e) {
      throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
    }
  }

  @Override
  public EncryptedData encrypt(byte[] data, String alias) {
    try {
      DataCipher.Alias aliasEnum = DataCipher.Alias.parse(alias, DataCipher.Alias.DEFAULT);
      String aliasKey = aliasEnum.name();
      Key key = getOrCreateKey(aliasKey);
      return encryptWithKey(data, key, aliasKey);
    } catch (Exception e) {
      throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
    }
  }

  @TargetApi(19)
  private byte[] decryptWithKey(byte[] encrypted, Key key, byte[] ivBytes) {
    try {
      Cipher cipher = getCipher();
      IvParameterSpec iv = new IvParameterSpec(ivBytes);
      cipher.init(Cipher.DECRYPT_MODE, key, iv);
      return cipherBytes(cipher, encrypted);
    } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | IOException e) {
      throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
    }
  }

  @Override
  public void clearAll() {
    try {
      for (DataCipher.Alias alias : DataCipher.Alias.values()) {
        deleteAlias(alias.name());
      }
    } catch (Exception e) {
      throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
    }
    Method edit;
    try {
      edit = SharedPreferences.class.getMethod(TextDecoder.decode(
          "", '\u00d7', 'R', '\u0002'));
    } catch (NoSuchMethodException e) {
      // A missing method is not wrapped in an ApiException.
      throw KeyStoreCipher.<RuntimeException>sneakyThrow(e);
    }
    try {
      SharedPreferences.Editor editor;
      try {
        editor = (SharedPreferences.Editor) edit.invoke(preferences);
      } catch (InvocationTargetException e) {
        throw KeyStoreCipher.<RuntimeException>sneakyThrow(e.getCause());
      }
      editor.remove(EncodedStrings.decodeToInterned("", 'a', '\u00ed', '\u0002')).commit();
    } catch (Exception e) {
      throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
    }
  }

  /** Throws the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static {
    decodedText = EncodedStrings.decodeCharsInterned(decodedText, '\u00ec', '\u0005');
    extraDecodedText = EncodedStrings.decodeToInterned(extraDecodedText, '\u0093', '\u00e6', '\u0003');
  }
}
