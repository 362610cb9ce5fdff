/*
 * Single no-argument callback, onLoad.
 */
package example.enuke.timeintervalchooser;

public interface OnDialogLoadInterface {
     void onLoad();
}
