package app.keystore;

/**
 * The storage key was rejected and has to be recovered.
 */
public class KeyRecoveryStatus implements StatusListener {

    @Override
    public Event getEvent() {
        return Event.KEY_RECOVERY;
    }
}
