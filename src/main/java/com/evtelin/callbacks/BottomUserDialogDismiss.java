package com.evtelin.callbacks;

/**
 * Told when a bottom sheet on the home map or the meeting screens has been dismissed.
 */
public interface BottomUserDialogDismiss {
    void onDialogDismiss();
}
