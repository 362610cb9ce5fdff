// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.CRC32;

/**
 * The keys object of the stand-in. There is no provisioning server: setup registers the endpoint
 * on this device, and an update issues it one key whose card number comes from the invitation
 * code. The endpoint and its key are kept in a private SharedPreferences file, so they outlive a
 * restart as the real SDK's do. Transactions finish on the main looper; one started while another
 * is still pending fails with SDK_BUSY.
 */
final class StandInMobileKeys implements MobileKeys {

    private static final String PREFERENCES = "com.assaabloy.mobilekeys.standin";
    private static final String ENDPOINT_ID = "endpoint_id";
    private static final String CARD_NUMBER = "card_number";
    private static final String KEY_ISSUED = "key_issued";
    private static final String KEY_ACTIVE = "key_active";

    private final Set<MobileKeysListener> listeners = new CopyOnWriteArraySet<>();
    private Context context;
    private boolean busy;

    private interface Work {
        void run(List<ProgressEvent> progress) throws MobileKeysException;
    }

    synchronized void start(Context context) {
        this.context = context;
        this.busy = false;
    }

    private synchronized SharedPreferences preferences() throws MobileKeysException {
        if (context == null) {
            throw new MobileKeysException(InternalErrorCode.INTERNAL_ERROR);
        }
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void transaction(final MobileKeysCallback callback, final Work work) {
        final boolean rejected;
        synchronized (this) {
            rejected = busy;
            if (!rejected) {
                busy = true;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rejected) {
                callback.handleMobileKeysTransactionFailed(new MobileKeysException(InternalErrorCode.SDK_BUSY));
                return;
            }
            List<ProgressEvent> progress = new ArrayList<>();
            MobileKeysException failure = null;
            try {
                work.run(progress);
            } catch (MobileKeysException e) {
                failure = e;
            } finally {
                synchronized (StandInMobileKeys.this) {
                    busy = false;
                }
            }
            if (failure != null) {
                callback.handleMobileKeysTransactionFailed(failure);
                return;
            }
            if (callback instanceof MobileKeysProgressCallback) {
                for (ProgressEvent event : progress) {
                    ((MobileKeysProgressCallback) callback).handleMobileKeysTransactionProgress(event);
                }
            }
            callback.handleMobileKeysTransactionCompleted();
        });
    }

    private static String cardNumberFor(String invitationCode) {
        CRC32 crc = new CRC32();
        crc.update(invitationCode.trim().getBytes(Charset.forName("UTF-8")));
        return String.format(Locale.US, "%08d", crc.getValue() % 100000000L);
    }

    private MobileKey issuedKey(SharedPreferences preferences) {
        return new MobileKey(new Oid(preferences.getString(ENDPOINT_ID, null)),
                new Metadata(preferences.getString(CARD_NUMBER, null)));
    }

    private SharedPreferences preferencesWithKey(MobileKey mobileKey) throws MobileKeysException {
        SharedPreferences preferences = preferences();
        if (mobileKey == null || !preferences.getBoolean(KEY_ISSUED, false)
                || !issuedKey(preferences).getKeyId().equals(mobileKey.getKeyId())) {
            throw new MobileKeysException(InternalErrorCode.INTERNAL_ERROR);
        }
        return preferences;
    }

    @Override
    public void applicationStartup(MobileKeysCallback callback, ApplicationProperty... properties) {
        transaction(callback, progress -> preferences());
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, final String activationCode,
                              ApplicationProperty... applicationProperties) {
        transaction(callback, progress -> {
            SharedPreferences preferences = preferences();
            if (activationCode == null || activationCode.trim().isEmpty()) {
                throw new MobileKeysException(InternalErrorCode.INVALID_INVITATION_CODE);
            }
            preferences.edit().clear()
                    .putString(ENDPOINT_ID, UUID.randomUUID().toString())
                    .putString(CARD_NUMBER, cardNumberFor(activationCode))
                    .commit();
        });
    }

    @Override
    public void endpointUpdate(MobileKeysCallback callback) {
        transaction(callback, progress -> {
            SharedPreferences preferences = preferences();
            if (!preferences.contains(ENDPOINT_ID)) {
                throw new MobileKeysException(InternalErrorCode.ENDPOINT_NOT_SETUP);
            }
            if (!preferences.getBoolean(KEY_ISSUED, false)) {
                preferences.edit().putBoolean(KEY_ISSUED, true).putBoolean(KEY_ACTIVE, true).commit();
                progress.add(new ProgressEvent(ProgressEvent.ProgressType.MOBILE_KEY_ISSUE));
            }
        });
    }

    @Override
    public void unregisterEndpoint(MobileKeysCallback callback) {
        transaction(callback, progress -> {
            SharedPreferences preferences = preferences();
            if (!preferences.contains(ENDPOINT_ID)) {
                throw new MobileKeysException(InternalErrorCode.ENDPOINT_NOT_SETUP);
            }
            if (preferences.getBoolean(KEY_ISSUED, false)) {
                progress.add(new ProgressEvent(ProgressEvent.ProgressType.MOBILE_KEY_REVOKE));
            }
            preferences.edit().clear().commit();
            progress.add(new ProgressEvent(ProgressEvent.ProgressType.ENDPOINT_TEARDOWN));
        });
    }

    @Override
    public boolean isEndpointSetupComplete() throws MobileKeysException {
        return preferences().contains(ENDPOINT_ID);
    }

    /** The stand-in emulates no secure element, so no session can be opened. */
    @Override
    public Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException {
        throw new MobileKeysException(InternalErrorCode.INTERNAL_ERROR);
    }

    /** The stand-in emulates no secure element, so no session can be opened. */
    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        throw new MobileKeysException(InternalErrorCode.INTERNAL_ERROR);
    }

    /** There is no server here that could ask for a readback. */
    @Override
    public void scheduleReadback() {
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        SharedPreferences preferences = preferences();
        if (preferences.getBoolean(KEY_ISSUED, false) && preferences.getBoolean(KEY_ACTIVE, false)) {
            return Collections.singletonList(issuedKey(preferences));
        }
        return Collections.emptyList();
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        SharedPreferences preferences = preferences();
        return new EndpointInfo(preferences.getString(ENDPOINT_ID, null), null,
                preferences.getBoolean(KEY_ISSUED, false));
    }

    /** Keys issued by the stand-in carry no OTP feature. */
    @Override
    public String generateOtp(MobileKey mobileKey) throws MobileKeysException {
        throw new MobileKeysException(InternalErrorCode.INTERNAL_ERROR);
    }

    /** Keys issued by the stand-in carry no OTP feature. */
    @Override
    public long getOtpCounter(MobileKey mobileKey) throws MobileKeysException {
        throw new MobileKeysException(InternalErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void activateKey(MobileKey mobileKey) throws MobileKeysException {
        preferencesWithKey(mobileKey).edit().putBoolean(KEY_ACTIVE, true).commit();
    }

    /** The key stays issued but is no longer listed. */
    @Override
    public void deactivateKey(MobileKey mobileKey) throws MobileKeysException {
        preferencesWithKey(mobileKey).edit().putBoolean(KEY_ACTIVE, false).commit();
    }

    @Override
    public void addListener(MobileKeysListener mobileKeysListener) {
        listeners.add(mobileKeysListener);
    }

    @Override
    public void removeListener(MobileKeysListener mobileKeysListener) {
        listeners.remove(mobileKeysListener);
    }
}
