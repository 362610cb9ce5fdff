// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access;

/** A credential-applet session failed. */
public class SessionException extends Exception {
}
