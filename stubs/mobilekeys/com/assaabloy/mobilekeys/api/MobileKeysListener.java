// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** A listener the application registers with {@link MobileKeys#addListener}. */
public interface MobileKeysListener {
}
