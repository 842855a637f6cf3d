/*
 * Converts a hex string to bytes, two characters per byte, using each character's position in the
 * digit table as its value; the string is upper-cased first so lowercase digits match.
 */
package com.zennora.common;

public class HexUtil {
    public static byte[] hexToBytes(String str) {
        byte[] bytes;
        if (str != null && !str.equals("")) {
            str = str.toUpperCase();
            int x = str.length() / 2;
            char[] chars = str.toCharArray();
            bytes = new byte[x];

            // For "0A1f", x is 2: "0A" gives 0x0A and "1F" gives 0x1F; an odd trailing character
            // is dropped because x rounds down.
            for (int y = 0; y < x; ++y) {
                int index = y * 2;
                int temp = hexCharValue(chars[index]) << 4;
                bytes[y] =(byte) (temp | hexCharValue(chars[index + 1]));
            }
        }
        else {
            bytes = null;
        }
        return bytes;
    }

    public static byte hexCharValue(char hexChar) {
        final String charCollection = "0123456789ABCDEF";
        return (byte) charCollection.indexOf(hexChar);
    }
}
