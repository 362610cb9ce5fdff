// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.secureelement;

/** The secure element was used in a state that doesn't allow it. */
public class SecureElementException extends RuntimeException {

    public SecureElementException(String message) {
        super(message);
    }
}
