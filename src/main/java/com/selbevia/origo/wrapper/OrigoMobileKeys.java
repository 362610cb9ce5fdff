/*
 * Decorates an SDK MobileKeys instance: every interface method logs its call at debug level, then
 * delegates to the wrapped object. The asynchronous operations (startup, endpoint setup, update
 * and unregister) hand the SDK an inner callback that relays completion and failure to the
 * caller's callback. endpointUpdate also counts issued, revoked and updated keys and any endpoint
 * teardown from progress events, and logs them on completion. Progress events reach the caller
 * only when its callback is itself a MobileKeysProgressCallback. Synchronous methods return or
 * throw whatever the wrapped object does.
 */
package com.selbevia.origo.wrapper;

import android.util.Log;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;

import java.util.List;

public class OrigoMobileKeys implements MobileKeys {

  /**
   * Target of every forwarded call. It is set once and never replaced, and a null here fails with
   * a NullPointerException on the first delegated call.
   */
  private final MobileKeys mobileKeys;
  private static final String TAG = "OrigoMobileKeys";

  public OrigoMobileKeys(MobileKeys mobileKeys) {
    this.mobileKeys = mobileKeys;
  }

  @Override
  public void applicationStartup(final MobileKeysCallback callback,
                                 ApplicationProperty... properties) {
    // properties is a varargs array, so string concatenation logs its array identity, not its
    // elements.
    Log.d(TAG, "applicationStartup() called with: callback = [" + callback + "], properties = ["
        + properties + "]");
    // Relays both outcomes unchanged to the caller, so the SDK never receives the caller's
    // callback object itself.
    MobileKeysCallback newCallback = new MobileKeysCallback() {
      @Override
      public void handleMobileKeysTransactionCompleted() {
        callback.handleMobileKeysTransactionCompleted();
      }

      @Override
      public void handleMobileKeysTransactionFailed(MobileKeysException transactionFailedException) {

        callback.handleMobileKeysTransactionFailed(transactionFailedException);
      }
    };
    mobileKeys.applicationStartup(newCallback, properties);
  }

  @Override
  public void endpointSetup(final MobileKeysCallback callback,
                            String activationCode,
                            ApplicationProperty... applicationProperties) {
    // applicationProperties is an array, so the log shows its identity rather than its contents.
    Log.d(TAG, "endpointSetup() called with: callback = [" + callback + "], activationCode = ["
            + activationCode + "], applicationProperties = [" + applicationProperties + "]");
    MobileKeysCallback newCallback = new MobileKeysCallback() {
      @Override
      public void handleMobileKeysTransactionCompleted() {
        callback.handleMobileKeysTransactionCompleted();
      }

      @Override
      public void handleMobileKeysTransactionFailed(MobileKeysException transactionFailedException) {
        callback.handleMobileKeysTransactionFailed(transactionFailedException);
      }
    };
    mobileKeys.endpointSetup(newCallback, activationCode, applicationProperties);
  }

  @Override
  public void endpointUpdate(final MobileKeysCallback callback) {
    Log.d(TAG, "endpointUpdate() called with: callback = [" + callback + "]");
    // A progress callback is passed even though the caller supplied a plain MobileKeysCallback, so
    // that the counters below can be filled from SDK progress events.
    MobileKeysProgressCallback newCallback = new MobileKeysProgressCallback() {

      // The counters live in this anonymous instance, so each endpointUpdate call starts from zero
      // and separate runs never mix their totals.
      int keysAdded = 0;
      int keysRemoved = 0;
      int keysUpdated = 0;
      boolean endPointTerminated = false;

      @Override
      public void handleMobileKeysTransactionProgress(ProgressEvent progressEvent) {
        // Progress types other than these four are forwarded but not counted. For example, two
        // ISSUE events and one REVOKE event leave keysAdded at 2, keysRemoved at 1 and keysUpdated
        // at 0.
        switch (progressEvent.progressType()) {
          case MOBILE_KEY_ISSUE:
            keysAdded++;
            break;
          case MOBILE_KEY_REVOKE:
            keysRemoved++;
            break;
          case MOBILE_KEY_UPDATE:
            keysUpdated++;
            break;
          case ENDPOINT_TEARDOWN:
            endPointTerminated = true;
            break;
        }
        // Forwarding only when the caller's callback implements the progress interface avoids a
        // ClassCastException for plain callbacks.
        if(callback instanceof MobileKeysProgressCallback){
          ((MobileKeysProgressCallback) callback).handleMobileKeysTransactionProgress(progressEvent);
        }
      }

      @Override
      public void handleMobileKeysTransactionCompleted() {
        // The summary line appears only if some counter moved or a teardown was seen; counts of 0,
        // 0 and 0 with no teardown log nothing here.
        if (keysAdded > 0 || keysRemoved > 0 || keysUpdated > 0 || endPointTerminated) {
          Log.d(TAG, "Keys changed");
        }

        // Keys from updated endpoint
        for (int i = 0; i < keysAdded; i++) {
          // Logs one identical line per issued key, so three ISSUE events give three lines.
          Log.d(TAG, "Key issued");
        }

        for (int i = 0; i < keysRemoved; i++) {
          Log.d(TAG, "Key revoked");
        }

        for (int i = 0; i < keysUpdated; i++) {
          Log.d(TAG, "Key updated");
        }

        if (endPointTerminated) {
          Log.d(TAG, "Endpoint terminated");
        }
        // The caller is notified last, after all logging, and this happens whether or not anything
        // changed.
        callback.handleMobileKeysTransactionCompleted();
      }

      @Override
      public void handleMobileKeysTransactionFailed(MobileKeysException transactionFailedException) {
        // VAULT_CORRUPT only adds a log line; the exception is passed on unchanged, as with any
        // other error code.
        if(transactionFailedException.getErrorCode() == MobileKeysApiErrorCode.VAULT_CORRUPT){
          Log.d(TAG, "Vault corrupt");
        }
        callback.handleMobileKeysTransactionFailed(transactionFailedException);
      }
    };
    mobileKeys.endpointUpdate(newCallback);
  }

  @Override
  public void unregisterEndpoint(final MobileKeysCallback mobileKeysCallback) {
    Log.d(TAG, "unregisterEndpoint() called with: mobileKeysCallback = [" + mobileKeysCallback + "]");
    // Unregister also passes a progress callback, but only to forward events; it keeps no counts.
    MobileKeysProgressCallback mobileKeysProgressCallback = new MobileKeysProgressCallback() {
      @Override
      public void handleMobileKeysTransactionProgress(ProgressEvent progressEvent) {
        if(mobileKeysCallback instanceof MobileKeysProgressCallback){
          Log.d(TAG,"Unregister progress callback");
          ((MobileKeysProgressCallback) mobileKeysCallback).handleMobileKeysTransactionProgress(progressEvent);
        }
      }

      @Override
      public void handleMobileKeysTransactionCompleted() {
        Log.d(TAG,"Unregister completed");
        mobileKeysCallback.handleMobileKeysTransactionCompleted();
      }

      @Override
      public void handleMobileKeysTransactionFailed(MobileKeysException transactionFailedException) {
        // Logs the exception with its stack trace before handing it to the caller.
        Log.d(TAG, "Unregister failed", transactionFailedException);
        mobileKeysCallback.handleMobileKeysTransactionFailed(transactionFailedException);
      }
    };
    mobileKeys.unregisterEndpoint(mobileKeysProgressCallback);
  }

  /**
   * From here on the methods are synchronous: each one logs the call, then returns or throws
   * MobileKeysException straight from the wrapped object.
   */
  @Override
  public boolean isEndpointSetupComplete() throws MobileKeysException {
    Log.d(TAG, "isEndpointSetupComplete() called");
    return mobileKeys.isEndpointSetupComplete();
  }

  @Override
  public Session openSeosAccessApiSession(SessionParameters sessionParameters)
          throws MobileKeysException, SessionException {
    Log.d(TAG, "openSeosAccessApiSession() called with: sessionParameters = [" + sessionParameters
        + "]");
    // The session comes straight from the wrapped object and no reference is kept, so this class
    // holds no session state.
    return mobileKeys.openSeosAccessApiSession(sessionParameters);
  }

  @Override
  public ReaderSession openReaderSession() throws MobileKeysException {
    Log.d(TAG, "openReaderSession() called");
    return mobileKeys.openReaderSession();
  }

  @Override
  public void scheduleReadback() {
    Log.d(TAG, "scheduleReadback() called");
    mobileKeys.scheduleReadback();
  }

  @Override
  public List<MobileKey> listMobileKeys() throws MobileKeysException {
    Log.d(TAG, "listMobileKeys() called");
    return mobileKeys.listMobileKeys();
  }

  @Override
  public EndpointInfo getEndpointInfo() throws MobileKeysException {
    Log.d(TAG, "getEndpointInfo() called");
    return mobileKeys.getEndpointInfo();
  }

  @Override
  public String generateOtp(MobileKey mobileKey) throws MobileKeysException {
    Log.d(TAG, "generateOtp() called with: mobileKey = [" + mobileKey + "]");
    return mobileKeys.generateOtp(mobileKey);
  }

  @Override
  public long getOtpCounter(MobileKey mobileKey) throws MobileKeysException {
    Log.d(TAG, "getOtpCounter() called with: mobileKey = [" + mobileKey + "]");
    return mobileKeys.getOtpCounter(mobileKey);
  }

  @Override
  public void activateKey(MobileKey mobileKey) throws MobileKeysException {
    Log.d(TAG, "activateKey() called with: mobileKey = [" + mobileKey + "]");
    mobileKeys.activateKey(mobileKey);
  }

  @Override
  public void deactivateKey(MobileKey mobileKey) throws MobileKeysException {
    Log.d(TAG, "deactivateKey() called with: mobileKey = [" + mobileKey + "]");
    mobileKeys.deactivateKey(mobileKey);
  }

  /**
   * Listeners are registered on the wrapped object rather than stored here, so adding and removing
   * both act on the wrapped object's registrations.
   */
  @Override
  public void addListener(MobileKeysListener mobileKeysListener) {
    Log.d(TAG, "addListener() called with: mobileKeysListener = [" + mobileKeysListener + "]");
    mobileKeys.addListener(mobileKeysListener);
  }

  @Override
  public void removeListener(MobileKeysListener mobileKeysListener) {
    Log.d(TAG, "removeListener() called with: mobileKeysListener = [" + mobileKeysListener + "]");
    mobileKeys.removeListener(mobileKeysListener);
  }
}
