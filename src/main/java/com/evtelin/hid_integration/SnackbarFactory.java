package com.evtelin.hid_integration;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.evtelin.R;

/**
 * Shows mobile-key failures as a snackbar on the given root view, with a retry action.
 */
public class SnackbarFactory {

    private final View root;

    public SnackbarFactory(View root) {
        this.root = root;
    }

    /**
     * The text names the SDK error code; the action runs retryAction.
     */
    public void createAndShow(MobileKeysException e, View.OnClickListener retryAction) {
        String text = root.getContext().getString(R.string.ui_mobile_key_failed, String.valueOf(e.getErrorCode()));
        Snackbar.make(root, text, Snackbar.LENGTH_LONG)
                .setAction(R.string.ui_retry, retryAction)
                .show();
    }
}
