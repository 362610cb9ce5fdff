package app.keystore;

/**
 * A status of the secure store that may be reported.
 */
public interface StatusListener {

    enum Event {
        KEY_RECOVERY("key_recovery"),
        DECRYPTION_ERROR("decryption_error"),
        ENCRYPTION_ERROR("encryption_error");

        private final String name;

        Event(String name) {
            this.name = name;
        }

        /**
         * The name the event is reported and throttled under.
         */
        public String getName() {
            return name;
        }
    }

    Event getEvent();
}
