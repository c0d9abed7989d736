/*
 * Exercises the OCR tab of MainActivity along three paths. Typed text runs a text similarity
 * search whose rows open the matching reader page. Text of ten characters or fewer is refused with
 * a toast. A gallery image is cropped and uploaded, and its later results open a page. The helpers
 * share the flow: openOcrScreen starts the activity on the OCR tab, and pageImage fetches a page
 * PNG from the test server to serve as the picked photo. toastText reads the latest toast, and
 * assertOpensPage consumes the next started activity and checks its four reader extras. The
 * FileImageDecoder shadow lets the cropper's ImageView decode a file: URI.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;

@Config(shadows = OcrFragmentTest.FileImageDecoder.class)
public class OcrFragmentTest extends AppTestCase {

    /**
     * Robolectric's legacy ImageDecoder shadow lacks SDK 31+'s nCreate(FileDescriptor, long, ...),
     * which ImageView.setImageURI reaches for a file: it decodes the descriptor's stream instead.
     * Registered for this class only: the start command's native graphics keeps its own decoder.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 31)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            // The length argument is ignored; the decoder reads the descriptor's stream to its end
            // through an 8192-byte buffer.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
        }
    }

    /** The server's image of a book page, as a photo of that page would be. */
    static byte[] pageImage(int bookId, int volume, int page) throws IOException {
        // The path is built from the three arguments; for example pageImage(101, 1, 2) requests
        // /presentation/api/v2/file/page/101/1/2.png. Try-with-resources closes the response once
        // the body bytes have been read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.origin()
                + "/presentation/api/v2/file/page/" + bookId + "/" + volume + "/" + page + ".png").build()).execute()) {
            return response.body().bytes();
        }
    }

    /**
     * setup() takes the activity through resume, and idling the main looper after the tab click
     * lets the navigation finish before the OCR views are used.
     */
    static MainActivity openOcrScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.bottom_nav_ocr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null when no toast has been shown yet, so tests can compare against the expected
     * text without checking for null first.
     */
    static String toastText() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Each call consumes one started activity from the shadow's queue, and a missing extra reads
     * as 0 and fails the comparison.
     */
    static void assertOpensPage(MainActivity activity, int bookId, int volume, int section, int page) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bookId, intent.getIntExtra("bid", 0));
        assertEquals(volume, intent.getIntExtra("voln", 0));
        assertEquals(section, intent.getIntExtra("sid", 0));
        assertEquals(page, intent.getIntExtra("pn", 0));
    }

    @Test
    public void typedParagraphFindsTheBookPageItComesFrom() throws Exception {
        MainActivity activity = openOcrScreen();
        ((EditText) activity.findViewById(R.id.input_text)).setText("بیت‌الحکمه بغداد کتابخانه و جای ترجمه بود. مترجمان کتاب‌های یونانی و هندی را به عربی برمی‌گرداندند.");
        activity.findViewById(R.id.launch).performClick();
        // ts_text only exists once the results screen is shown, so it marks that the search has
        // answered.
        waitFor(() -> activity.findViewById(R.id.ts_text) != null);
        // The results fragment sits inside the ArcAppBarFragment that is placed in R.id.container.
        TextSimilarityFragment results = (TextSimilarityFragment) ((ArcAppBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).contentFragment;
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.ultimate_recyclerview)).mRecyclerView;
        // The first similar paragraph belongs to book 101, volume 2, section 3, page 2.
        list.getChildAt(0).performClick();
        assertOpensPage(activity, 101, 2, 3, 2);

        // the end of the list asks for no more: the server gives all similar paragraphs at once
        list.scrollToPosition(results.items.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        HashSet<String> paragraphs = new HashSet<>();
        results.items.forEach(item -> paragraphs.add(item.getParagPlainText()));
        // If a second page had been fetched, it would repeat paragraphs already listed, and the
        // set of texts would then be smaller than the item list.
        assertEquals(paragraphs.size(), results.items.size());
    }

    @Test
    public void textOfTenCharactersOrFewerIsRefused() {
        MainActivity activity = openOcrScreen();
        ((EditText) activity.findViewById(R.id.input_text)).setText("کتاب‌خانه۱");
        activity.findViewById(R.id.launch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ocr_lenrth_warn), toastText());
        // No fragment in the container shows that no search was started.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void pickedImageIsCroppedUploadedAndItsResultsOpen() throws Exception {
        // Granting storage read up front lets the picker start without a permission request
        // getting in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = openOcrScreen();
        activity.findViewById(R.id.ocr_similarity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult is passed this same request intent so the result is matched back to its
        // request code.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "photo.png");
        // The photo is page 2 of book 101, volume 1, which is why the final snippet opens that
        // page.
        Files.write(photo.toPath(), pageImage(101, 1, 2));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        // After the pick, the fragment starts the cropper for a result; the test builds that
        // CropImageActivity itself from the request intent.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Goes from the content view to its first child and then to that view's second child, the
        // row of buttons; its second button is the one clicked.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        // The cropper's own result code and intent are forwarded as the answer to the crop
        // request.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.launch).performClick();
        // The upload does not return results at once; this toast says the results will come later.
        waitFor(() -> activity.getString(R.string.search_inform_you_later).equals(toastText()));

        // Leaving the OCR tab and coming back rebuilds the screen, which then shows txt_ocr_result
        // once the image's results are ready.
        activity.findViewById(R.id.bottom_nav_dashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bottom_nav_ocr).performClick();
        waitFor(() -> activity.findViewById(R.id.txt_ocr_result).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.txt_ocr_result).performClick();
        waitFor(() -> activity.findViewById(R.id.result_container) != null);
        ViewGroup snippets = activity.findViewById(R.id.result_container);
        // The first snippet points to book 101, volume 1, section 1, page 2.
        snippets.getChildAt(0).performClick();
        assertOpensPage(activity, 101, 1, 1, 2);
    }
}
