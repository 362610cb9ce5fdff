package app.keystore;

/**
 * Decoder of strings the code keeps encoded. Signatures only: the encoding is not known here, so
 * nothing is decoded and every call answers an empty string. The calls that need a decoded name
 * are listed in the README.
 */
public final class TextCodec {

    private TextCodec() {
    }

    public static String decodeTwoKeys(String encoded, char firstKey, char secondKey) {
        return "";
    }

    public static String decodeThreeKeys(String encoded, char firstKey, char secondKey, char thirdKey) {
        return "";
    }
}
