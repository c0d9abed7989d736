/*
 * Shows the page named by the "url" intent extra in a full-screen WebView wrapped by a
 * LoadingMaster, which shows a loading state while a page loads and the content once it finishes.
 * When the page asks for a file, a square image-crop screen opens instead of a chooser, and its
 * result reaches the stored file-path callback through onActivityResult. Back steps through the
 * WebView history first and closes the activity with RESULT_CANCELED only when no history remains.
 */
package org.valrito.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.valrito.android.widget.LoadingMaster;

/**
 * Activity for loading WebPage.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Pending callback from the page's file chooser; each stored callback gets one answer, the
     * cropped image or null, and is then cleared so a later request starts fresh.
     */
    public ValueCallback<Uri[]> filePathCallback;

    public LoadingMaster loadingView;
    public String url;
    public WebView webView;

    /**
     * Drives the loading view: showLoading on every page start and showContent shortly after a
     * page finishes; URL overriding keeps the default behavior.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingView.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The 250 ms delay keeps the loader up briefly after the page reports finished, then
            // reveals it scrolled to the top.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.showContent();
                    webView.scrollTo(0, 0);
                }
            }, 250);
        }

    };

    /**
     * Only crop results are handled here; other request codes get only the superclass handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // result stays null when no Intent data came back.
            CropImage.ActivityResult result = data != null ? CropImage.getActivityResult(data)
                    : null;

            // On success the cropped image's Uri goes to the page as a one-element array;
            // otherwise null is sent, which tells the WebView the selection was cancelled.
            if (resultCode == RESULT_OK) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{result.getUri()});
                }
                filePathCallback = null;
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;

                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates inside the page history while there is any, so the activity closes only
        // from the first page.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the url extra; it is loaded as-is at the end of onCreate.
        url = getIntent().getStringExtra("url");
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        loadingView = new LoadingMaster(WebViewActivity.this);
        webView = new WebView(WebViewActivity.this);
        // The WebView lives inside the LoadingMaster, which becomes the content view, so switching
        // the loader flips between the loading state and the page.
        loadingView.setContentView(webView);
        setContentView(loadingView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier request still waiting is answered with null before it is replaced, so
                // the WebView is not left waiting on it.
                if (WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebViewActivity.this.filePathCallback = filePathCallback;
                // The crop screen forces a 1:1 aspect ratio, shows guidelines and resizes the
                // output to fit inside 500 by 500 pixels.
                CropImage.ActivityBuilder activityBuilder = CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .setFixAspectRatio(true)
                        .setRequestedSize(500, 500, CropImageView.RequestSizeOptions.RESIZE_INSIDE);

                activityBuilder.start(WebViewActivity.this);

                // Returning true tells the WebView that the activity now owns the callback and
                // will answer it later.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                // Returning false leaves the confirm dialog to the WebView's default handling.
                return false;
            }
        });
        // Mixed-content mode exists only from Lollipop, hence the version check before calling the
        // helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            MixedContentSettings.allowMixedContent(webView.getSettings());

        // The loader is shown before loadUrl, so it is visible even before onPageStarted fires.
        loadingView.showLoading();
        webView.loadUrl(url);
    }


}
