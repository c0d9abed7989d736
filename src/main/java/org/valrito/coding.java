/*
 * Holds an encrypt and a decrypt Cipher that a native method builds, and loads the "coding"
 * library before the first of them is made. decryptFromBase64 decodes Base64 text, runs it through
 * the decrypt cipher and returns the bytes as a String.
 */
package org.valrito;

import android.util.Base64;

import javax.crypto.Cipher;

public class coding {
    // Implemented in the "coding" native library; the argument is the Cipher mode.
    private native Cipher cipher(int type);

    public Cipher encryptCipher;
    public Cipher decryptCipher;
    public static Boolean libLoaded = Boolean.valueOf(false);

    public coding() {
        synchronized (libLoaded) {
            if (!libLoaded.booleanValue()) {
                System.loadLibrary("coding");
                libLoaded = Boolean.valueOf(true);
            }
        }
        this.encryptCipher = cipher(Cipher.ENCRYPT_MODE);
        this.decryptCipher = cipher(Cipher.DECRYPT_MODE);
    }

    public final String decryptFromBase64(String data) {
        byte[] plain = null;
        byte[] decoded = Base64.decode(data, Base64.DEFAULT);
        // Both doFinal and the cipher's internal state are shared by every caller of this
        // instance, so decryption is serialized on it.
        synchronized (this) {
            try {
                plain = decryptCipher.doFinal(decoded);
            } catch (Exception e) {
                // plain stays null
            }
        }
        // When doFinal throws, plain is still null and this constructor throws
        // NullPointerException; otherwise bytes become text in the platform default charset.
        return new String(plain);
    }
}
