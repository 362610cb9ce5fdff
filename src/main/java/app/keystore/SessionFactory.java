package app.keystore;

import com.assaabloy.mobilekeys.api.session.ReaderSession;

/**
 * Opens sessions with the applets of the secure element.
 */
public interface SessionFactory {

    ReaderSession openSession(byte[] aid, boolean logicalChannel);
}
