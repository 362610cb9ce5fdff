/*
 * Outcome of a command when nothing needed updating; it carries one flag, shown only by toString.
 */
package app.keystore;

/**
 * Nothing needed updating.
 */
public class UpdateNotRequired implements UpdateOutcome {

    private final boolean upToDate;

    public UpdateNotRequired(boolean upToDate) {
        this.upToDate = upToDate;
    }

    @Override
    public String toString() {
        return "UpdateNotRequired{" + upToDate + "}";
    }
}
