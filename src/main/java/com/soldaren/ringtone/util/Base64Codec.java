/*
 * Encodes text or bytes as standard Base64 after an optional repeating-key XOR, and decodes them
 * back, undoing the XOR. The static block builds the 64-character alphabet (A–Z, a–z, 0–9, '+',
 * '/') and a 128-entry reverse table. encodeBytes XORs the input and then packs each 3 bytes into
 * 4 characters with '=' padding. decodeCharsToBytes reverses the packing, and decodeToString then
 * applies the key again. XOR with the same key cancels out, so a round trip needs the same
 * non-null key on both sides.
 */
package com.soldaren.ringtone.util;

import java.io.UnsupportedEncodingException;

public final class Base64Codec {
    /**
     * Key that decodeToString uses when the caller passes null.
     */
    private static final String DEFAULT_KEY = "ringtone";
    private static char[] ALPHABET;
    /**
     * Indexed by char code; entries stay -1 for characters outside the alphabet, so one lookup
     * rejects them.
     */
    private static byte[] DECODE_TABLE;

    static {
        ALPHABET = new char[64];
        int index = 0;
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            ALPHABET[index++] = ch;
        }
        for (char ch = 'a'; ch <= 'z'; ch++) {
            ALPHABET[index++] = ch;
        }
        for (char ch = '0'; ch <= '9'; ch++) {
            ALPHABET[index++] = ch;
        }
        ALPHABET[index++] = '+';
        ALPHABET[index++] = '/';

        DECODE_TABLE = new byte[128];
        for (int i = 0; i < DECODE_TABLE.length; ++i) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < 64; ++i) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    /**
     * Returns "" when the charset is unsupported or encoding fails, because the exception is only
     * printed.
     */
    public static String encodeToString(String text, String charset, String key) {
        String result = "";

        try {
            byte[] bytes = text.getBytes(charset);
            result = new String(encodeBytes(bytes, bytes.length, key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The XOR pass runs over all of data.length, not just length, and changes the caller's array
     * in place; key bytes use the platform default charset.
     */
    public static char[] encodeBytes(byte[] data, int length, String key) {
        if (key != null && !key.equals("")) {
            byte[] keyBytes = key.getBytes();
            int pos = 0;
            while (pos < data.length) {
                for (int k = 0; k < keyBytes.length && pos < data.length; k++, pos++) {
                    data[pos] ^= keyBytes[k];
                }
            }
        }

        // Count of non-padding output characters, e.g. length 4 gives (16+2)/3 = 6, so of the 8
        // output slots, slots 6 and 7 become '='.
        int dataLength = (length * 4 + 2) / 3;
        // Rounds up to whole 4-character groups: length 4 gives 2 groups, which is 8 characters.
        char[] out = new char[(length + 2) / 3 * 4];
        int outPos = 0;
        int inPos = 0;

        while (inPos < length) {
            int b0 = data[inPos++] & 0xff;
            // Missing trailing bytes count as zero; the sextets they feed are replaced by '='
            // below.
            int b1 = inPos < length ? data[inPos++] & 0xff : 0;
            int b2 = inPos < length ? data[inPos++] & 0xff : 0;

            int o0 = b0 >>> 2;
            int o1 = (b0 & 3) << 4 | b1 >>> 4;
            int o2 = (b1 & 0xf) << 2 | b2 >>> 6;
            int o3 = b2 & 0x3f;

            out[outPos++] = ALPHABET[o0];
            out[outPos++] = ALPHABET[o1];
            // The slot index itself is compared with dataLength, so only slots at or past it are
            // padded.
            out[outPos] = outPos < dataLength ? ALPHABET[o2] : '=';
            outPos++;
            out[outPos] = outPos < dataLength ? ALPHABET[o3] : '=';
            outPos++;
        }

        return out;
    }

    /**
     * Decodes, XORs with the repeating key, then builds the String with the given charset, or the
     * platform default when charset is null; returns null if the charset is unsupported.
     */
    public static String decodeToString(String text, String charset, String key) {
        String result;
        // Unlike encodeBytes, a null key here falls back to DEFAULT_KEY, so the XOR still runs.
        if (key == null) {
            key = DEFAULT_KEY;
        }

        byte[] bytes = decodeCharsToBytes(text.toCharArray());
        byte[] keyBytes = key.getBytes();
        int pos = 0;

        // an empty key leaves the data unchanged
        while (pos < bytes.length && keyBytes.length > 0) {
            for (int k = 0; k < keyBytes.length && pos < bytes.length; k++, pos++) {
                bytes[pos] ^= keyBytes[k];
            }
        }

        try {
            if (charset == null) {
                result = new String(bytes);
            } else {
                result = new String(bytes, charset);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * No XOR step here, so this only inverts encodeBytes when that was called with a null or empty
     * key.
     */
    public static String decodeWithCharset(String text, String charset) throws UnsupportedEncodingException {
        return new String(decodeStringToBytes(text), charset);
    }

    public static byte[] decodeStringToBytes(String text) {
        return decodeCharsToBytes(text.toCharArray());
    }

    /**
     * Throws IllegalArgumentException when the length is not a multiple of 4, or when any
     * non-padding character is outside the alphabet.
     */
    public static byte[] decodeCharsToBytes(char[] input) {
        int length = input.length;
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Trailing '=' characters are dropped before sizing, e.g. 8 characters ending in "==" give
        // length 6 and outLength 6*3/4 = 4.
        while (length > 0 && input[length - 1] == '=') {
            length--;
        }

        int outLength = length * 3 / 4;
        byte[] out = new byte[outLength];
        int inPos = 0;
        int outPos = 0;

        while (inPos < length) {
            char c0 = input[inPos++];
            char c1 = input[inPos++];
            // Positions past the trimmed length are read as 'A', which decodes to 0.
            char c2 = inPos < length ? input[inPos++] : 'A';
            char c3 = inPos < length ? input[inPos++] : 'A';
            // Checked first because DECODE_TABLE has only 128 entries.
            if (c0 > '\u007f' || c1 > '\u007f' || c2 > '\u007f' || c3 > '\u007f') {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            byte b0 = DECODE_TABLE[c0];
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int o1 = (b1 & 0xf) << 4 | b2 >>> 2;
            int o2 = (b2 & 3) << 6 | b3;
            out[outPos++] = (byte) (b0 << 2 | b1 >>> 4);
            // These checks drop bytes that came only from padding: with length 6, the second group
            // writes just 1 byte, for 4 in total.
            if (outPos < outLength) {
                out[outPos++] = (byte) o1;
            }
            if (outPos < outLength) {
                out[outPos++] = (byte) o2;
            }
        }

        return out;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private Base64Codec() {
    }
}
