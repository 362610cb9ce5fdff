package keystore;

/**
 * Decoder of strings the code keeps encoded. Signatures only: the encoding is not known here, so
 * nothing is decoded and every call answers an empty string. The calls that need a decoded name
 * are listed in the README.
 */
public final class EncodedStrings {

    private EncodedStrings() {
    }

    public static String decodeToInterned(String encoded, char firstKey, char secondKey, char thirdKey) {
        return "";
    }

    public static String decodeCharsInterned(String encoded, char firstKey, char secondKey) {
        return "";
    }
}
