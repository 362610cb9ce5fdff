// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/** An open channel to an applet: commands in, responses out. */
public interface ReaderSession {

    ApduResult process(ApduCommand command);

    void close();
}
