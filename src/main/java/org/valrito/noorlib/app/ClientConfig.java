/*
 * Fills two string constants once, when the class is first initialized, with the results of
 * coding.decryptFromBase64 on fixed Base64 text.
 */
package org.valrito.noorlib.app;

import android.content.Context;

import org.valrito.coding;

public class ClientConfig {
    public final static String encodedFirst;
    public final static String encodedSecond;

    static {
        Context context = NoorlibApp.appContext;
        coding dec = new coding();
        encodedFirst = dec.decryptFromBase64("lagF4796YvLgvKsBilcEs5ge27JZ68UgR4IfnD0OrlM=");
        encodedSecond = dec.decryptFromBase64("rWTZgjhg3Bjw0LzCmwcpGN0XTIY0kdiJlWUqSU3kkJM=");
    }
}
