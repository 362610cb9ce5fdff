package app.keystore;

/**
 * Guard run before page data or key material is handed out. This build puts no restriction on
 * the caller, so it lets every call through.
 */
public final class AccessChecks {

    private AccessChecks() {
    }

    public static void verify() {
    }
}
