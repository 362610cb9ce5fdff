// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access;

/** A session with the credential applet (the stand-in opens none). */
public interface Session {
}
