package app.cipher;

/**
 * Compact codec for the small numbers of the save strings: each value is one character
 * (from -1 to 61), so that the codes never contain the separators ';', '.' or '|'.
 */
public class IntArrayCodec {

    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int MIN_VALUE = -1;

    private static final int INVALID = -9999;

    public static char encodeInt(int value) {
        return CHARS.charAt(value - MIN_VALUE);
    }

    /** Returns INVALID (-9999) when the character is not a code. */
    public static int decodeChar(char c) {
        int index = CHARS.indexOf(c);
        return index < 0 ? INVALID : index + MIN_VALUE;
    }

    public static String encode(int[] values) {
        StringBuilder sb = new StringBuilder(values.length);
        for (int value : values)
            sb.append(encodeInt(value));
        return sb.toString();
    }

    /** Returns null when the text holds a character that is not a code. */
    public static int[] decode(String code) {
        if (code == null)
            return null;
        int[] values = new int[code.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = decodeChar(code.charAt(i));
            if (values[i] == INVALID)
                return null;
        }
        return values;
    }
}
