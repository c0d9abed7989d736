/*
 * Hosts a payment page in a WebView sized to seven eighths of the screen height. It turns the
 * gateway's result redirects into toasts and SalesResult events on the EventBus. The page URL and
 * product ids come from intent extras. Each navigation is checked in shouldOverrideUrlLoading,
 * where result URLs carry a numeric "state" query parameter mapped to a PaymentStatus before the
 * activity finishes. Pressing back asks for confirmation and, if confirmed, reports
 * APPLICATION_CANCEL for the same products.
 */
package org.valrito.noorlib.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.lang3.StringUtils;
import org.valrito.android.widget.ToastBuilder;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.net.SalesResult;
import org.valrito.noorlib.app.widget.customview.LoadingMaster;
import org.valrito.noorlib.service.task.CreditUpdateTask;
import org.valrito.noorlib.util.DialogUtils;
import org.greenrobot.eventbus.EventBus;

public class WebViewActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;
    public String url = "";
    public WebView webView;
    public LoadingMaster loadingMaster;
    /**
     * These ids go into every SalesResult this activity posts, so listeners can tell which
     * purchase the result belongs to.
     */
    public int[] productIds;

    @Override
    public final void onBackPressed() {
        String message = getString(R.string.exit_payment_page);
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The cancel result is posted before the activity closes.
                EventBus.getDefault().post(new SalesResult(SalesResult.PaymentStatus.APPLICATION_CANCEL, productIds));
                WebViewActivity.super.onBackPressed();
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        };
        // A non-cancelable dialog can only be dismissed with its two buttons.
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, ok).setNegativeButton(R.string.cancel, cancel).setMessage(message).setCancelable(false);
        DialogUtils.setCustomTitle(exitDialog, "");

        AlertDialog dialog = exitDialog.create();
        dialog.show();
        DialogUtils.styleDialog(dialog);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Context appContext = NoorlibApp.appContext;
        try {
            org.valrito.noorlib.app.Configuration.getInstance().getClass();
            // The theme lookup always fails and is ignored.
            throw new NullPointerException();
        } catch (Exception ex) {

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            org.valrito.noorlib.app.Configuration.getInstance().getClass();
            // The theme lookup always fails and is ignored.
            throw new NullPointerException();
        } catch (Exception ex) {

        }

        // LoadingMaster is the root view, and the webview layout is placed inside it as its
        // content. This lets the activity switch between a loading state and the page.
        loadingMaster = new LoadingMaster(this, null);

        setContentView(loadingMaster);
        loadingMaster.setContentView(R.layout.webview_activity);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        // The window keeps the full width but takes seven eighths of the height, for example 1920
        // px tall gives 1680 px.
        getWindow().setLayout(width, height * 7 / 8);

        url = getIntent().getStringExtra("url");
        // The starting intent must carry extras, because getExtras() returns null when there are
        // none.
        productIds = getIntent().getExtras().getIntArray("product_ids");
        int productPrice = getIntent().getIntExtra("product_price", 0);
        String orderTitle = getIntent().getStringExtra("order_title");
        int item_count = getIntent().getIntExtra("checkout_item_count", 0);

        webView = (WebView) findViewById(R.id.webView);
        // The WebView stays invisible until 500 ms after a page finishes loading.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // URLs are matched case-insensitively, and branches are checked in order. A
                // product or credit payment result goes to creditResponse. A code-charge result
                // refreshes credit and closes without posting an event. A CMS result toasts and
                // posts whatever status it carries.
                if (url.toLowerCase().contains("crcisresultpayment".toLowerCase()) || url.toLowerCase().contains("crcisresultcreditpayment")) {
                    creditResponse(view, url);
                } else if (url.toLowerCase().contains("crcisresultcodecharge")) {
                    new CreditUpdateTask().execute();
                    finish();
                } else if (url.toLowerCase().contains("crciscmsresultpayment")) {
                    Uri uri = Uri.parse(url);
                    // A missing or non-numeric state makes parseInt throw NumberFormatException.
                    int state = Integer.parseInt(uri.getQueryParameter("state"));
                    SalesResult.PaymentStatus paymentStatus = SalesResult.PaymentStatus.fromValue(state);
                    String toastMessage = paymentStatus.getMessage();
                    if (!StringUtils.isEmpty(toastMessage))
                        ToastBuilder.getInstance().makeToast(Toast.LENGTH_LONG, WebViewActivity.this, toastMessage).show();
                    EventBus.getDefault().post(new SalesResult(paymentStatus, productIds));
                    finish();
                }

                // The superclass returns false here, so the WebView still loads the result URL
                // even after finish has been called.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Handles the result of both product and credit payments.
            private void creditResponse(WebView view, String url) {
                Uri uri = Uri.parse(url);
                int state = Integer.parseInt(uri.getQueryParameter("state"));
                SalesResult.PaymentStatus paymentStatus = SalesResult.PaymentStatus.fromValue(state);
                String type = uri.getQueryParameter("type");
                // A non-empty type must be numeric, or parseInt throws.
                int price = type != null && type.length() > 0 ? Integer.parseInt(type) : 0;
                String toastMessage = paymentStatus.getMessage();
                if (StringUtils.isNotEmpty(toastMessage)) {
                    ToastBuilder.getInstance().makeToast(Toast.LENGTH_LONG, WebViewActivity.this, toastMessage).show();
                }
                // Unlike the CMS branch, only a successful status posts an event here. Failures
                // are shown only as the toast.
                if (paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL) {
                    EventBus.getDefault().post(new SalesResult(paymentStatus, productIds));
                }
                finish();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                int messageId;
                // Each primary SSL error code maps to its own message, and not-yet-valid and
                // invalid share one. Untrusted and any unknown code fall back to the untrusted
                // message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        messageId = R.string.message_ssl_error_date_invalid;
                        break;
                    case SslError.SSL_EXPIRED:
                        messageId = R.string.message_ssl_error_date_expired;
                        break;
                    case SslError.SSL_IDMISMATCH:
                        messageId = R.string.message_ssl_error_date_idmismatch;
                        break;
                    case SslError.SSL_NOTYETVALID:
                    case SslError.SSL_INVALID:
                        messageId = R.string.message_ssl_error_invalid;
                        break;
                    case SslError.SSL_UNTRUSTED:
                    default:
                        messageId = R.string.message_ssl_error_untrusted;
                }

                DialogUtils.showConfirmDialog(WebViewActivity.this, messageId, R.string.accept, R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case -2: {
                                handler.cancel();
                                break;
                            }
                            case -1: {
                                handler.cancel();
                                break;
                            }
                        }
                    }
                });
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the content as soon as the page finishes, while the WebView itself becomes
                // visible only after the delay below.
                loadingMaster.showContent();
                super.onPageFinished(view, url);
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation, including the result redirects, brings the loading state back.
                loadingMaster.showLoading(false);
            }

        });

        new Handler();
    }
}
