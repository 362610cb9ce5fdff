// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access;

/** What a credential-applet session is opened with. */
public class SessionParameters {
}
