/*
 * Checks under Robolectric that bytes produced by coding's encryptCipher, once Base64-encoded,
 * come back as the original text through decryptFromBase64.
 */
package org.valrito;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodingTest {

    /** The app's cache stores settings encrypted with encryptCipher as Base64 and reads them back. */
    @Test
    public void whatTheEncryptCipherEncodesDecryptsFromBase64() throws Exception {
        coding crypto = new coding();
        String json = "{\"cacheSize\":5}";

        // The plaintext is encoded as UTF-8 before encryption, so decryptFromBase64 is expected to
        // read it back as UTF-8.
        byte[] encrypted = crypto.encryptCipher.doFinal(json.getBytes(StandardCharsets.UTF_8));

        assertEquals(json, crypto.decryptFromBase64(Base64.encodeToString(encrypted, Base64.DEFAULT)));
    }
}
