package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * The update ran: the callback is to hear that it completed, or, with an error, that it failed.
 */
public class UpdateResult implements UpdateOutcome {

    private final MobileKeysCallback callback;
    private final ApiException error;

    public UpdateResult(MobileKeysCallback callback) {
        this(callback, null);
    }

    public UpdateResult(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public String toString() {
        return error == null ? "UpdateResult{completed}" : "UpdateResult{failed: " + error.getMessage() + "}";
    }
}
