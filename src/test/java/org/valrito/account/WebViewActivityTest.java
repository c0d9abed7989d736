/*
 * Drives the account page's file chooser end to end under Robolectric. The page's WebChromeClient
 * is asked for a file, and the crop activity it starts is built from that request. That activity
 * is fed an 800x600 PNG as a picked result, its confirmation is clicked, and its result is handed
 * back to the page. The test then checks that the chooser callback got exactly one square image at
 * most 500 px wide.
 */
package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.valrito.noorlib.AppTestCase;

public class WebViewActivityTest extends AppTestCase {

    @Test
    public void thePagesImageChooserHandsItTheCroppedImage() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", server.origin() + "/account/actionbyclient?actiontype=EditProfile&acr_values=username:ali"))
                .setup().get();
        // A lambda can only write through an effectively final holder, so this one-element array
        // keeps whatever the page passes to the callback.
        Uri[][] chosen = new Uri[1][];
        // The chooser params are null here; the page still has to start its crop request without
        // them.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, value -> chosen[0] = value, null);

        // The request is kept because its intent is used twice: to build the crop activity and as
        // the request key when the result goes back to the page.
        ShadowActivity.IntentForResult cropRequest = shadowOf(page).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        File picked = new File(page.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the crop activity's own pick request with RESULT_OK and the file's URI.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The clicked view is found by position in the crop layout (second child of the root's
        // second child), so a change in that layout's order would click something else.
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropRoot.getChildAt(1)).getChildAt(1).performClick();
        // The crop's result code and intent go to the page unchanged, as Android would deliver
        // them.
        shadowOf(page).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertEquals(1, chosen[0].length);
        Bitmap cropped = BitmapFactory.decodeFile(chosen[0][0].getPath());
        // The 800x600 source comes back with equal sides, so it was cropped and not only scaled.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(cropped.getWidth() <= 500);
    }
}
