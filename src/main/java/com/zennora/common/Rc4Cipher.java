/*
 * Applies the RC4 stream cipher with a string key: Init builds the permutation from the key, and
 * transform runs the generator over the data, XORing each byte with the next keystream byte. Each
 * call starts from a fresh permutation, so the same call both encrypts and decrypts.
 */
package com.zennora.common;

public class Rc4Cipher {

    /**
     * Returns null if either argument is null; otherwise it passes the key first to the private
     * overload.
     */
    public static byte[] transform(byte[] decrypt, String suffix) {
        return decrypt == null || suffix == null ? null : transform(suffix, decrypt);
    }

    // RC4 key scheduling; returns null for an empty key
    private static byte[] Init(String pass) {
        byte[] sbox = new byte[256];
        byte[] key = pass.getBytes();

        for(int i = 0; i < 256; ++i) {
            sbox[i] = (byte)i;
        }

        if(key != null && key.length != 0) {
            int i = 0;
            int keyIndex = 0;

            for(int j = 0; i < 256; ++i) {
                // Key bytes are masked to 0–255 and cycled by keyIndex, so a key shorter than 256
                // bytes repeats.
                j = ((key[keyIndex] & 255) + (sbox[i] & 255) + j) % 256;
                byte temp = sbox[i];
                sbox[i] = sbox[j];
                sbox[j] = temp;
                keyIndex = (keyIndex + 1) % key.length;
            }

            return sbox;
        } else {
            return null;
        }
    }

    private static byte[] transform(String pass, byte[] decrypt) {
        byte[] sbox = Init(pass);
        byte[] result = new byte[decrypt.length];
        int i = 0;
        int j = 0;

        for(int n = 0; n < decrypt.length; ++n) {
            i = (i + 1) % 256;
            j = ((sbox[i] & 255) + j) % 256;
            byte temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
            int keyStreamIndex = ((sbox[i] & 255) + (sbox[j] & 255)) % 256;
            byte input = decrypt[n];
            result[n] = (byte)(sbox[keyStreamIndex] ^ input);
        }
        return result;
    }
}
