/*
 * Shows one of the app's informational web pages in a WebView. The page is chosen from the
 * intent's "type" extra and the current Lingver language. onCreate binds the toolbar views and
 * resolves the address. It then applies dark mode where the platform supports it and loads the
 * page with a "?from=app" query through Origins.of. An anonymous WebViewClient hides the progress
 * bar when a page finishes and turns SSL errors into a short toast.
 */
package org.valrito.noorlib.app.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yariksoffice.lingver.Lingver;

import java.util.Objects;

import app.ui.listeners.ToolbarClickListener;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;
import org.valrito.noorlib.util.ThemeHelper;

public class AboutUsActivity extends BaseActivity {

    public static final int defaultIndex = 0;
    public TextView titleTextView;
    public ImageView backImageView;
    public ProgressBar progressBar;
    /**
     * These views are looked up in onCreate after setContentView, so they are null before that.
     */
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        backImageView = findViewById(R.id.image_view_back);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view_about);
        titleTextView = findViewById(R.id.title_tv);
        backImageView.setOnClickListener(new ToolbarClickListener(this, 6));
        // Stays empty when the type or the language matches no case below. In that case only the
        // "?from=app" suffix is passed to Origins.of.
        String url = "";
        String language = Lingver.getInstance().getLanguage();
        // A missing "type" extra throws NullPointerException here. An unknown type leaves the
        // title unset and the address empty.
        switch (Objects.requireNonNull(getIntent().getStringExtra("type"))) {
            case "rules":
                titleTextView.setText(R.string.rules_laws);
                // Only "fa", "ar" and "en" are mapped. The "fa" pages sit at the site root, and
                // the other two sit under a language prefix.
                switch (language) {
                    case "fa":
                        url = "https://library.example/view/terms";
                        break;
                    case "ar":
                        url = "https://library.example/ar/view/terms";
                        break;
                    case "en":
                        url = "https://library.example/en/view/terms";
                        break;
                }
                break;
            case "privacy":
                titleTextView.setText(R.string.privacy_policy);
                switch (language) {
                    case "fa":
                        url = "https://library.example/view/terms";
                        break;
                    case "ar":
                        url = "https://library.example/ar/view/terms";
                        break;
                    case "en":
                        url = "https://library.example/en/view/terms";
                        break;
                }
                break;
            case "about":
                titleTextView.setText(R.string.about);
                switch (language) {
                    case "fa":
                        url = "https://library.example/view/about";
                        break;
                    case "ar":
                        url = "https://library.example/ar/view/about";
                        break;
                    case "en":
                        url = "https://library.example/en/view/about";
                        break;
                }
                break;
        }
        // setForceDark exists only from API 29 (Q), so older devices keep the page's own colours
        // even under the dark theme.
        if (ThemeHelper.isDarkTheme() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Origins.of(url + "?from=app"));
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Shown before the client is attached and hidden only by onPageFinished, so it stays
        // visible until a page completes.
        progressBar.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                int stringResId;

                // Chooses the toast text from the primary error only. SSL_INVALID and
                // SSL_NOTYETVALID share one message, and SSL_UNTRUSTED plus any unlisted code fall
                // to the untrusted message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        stringResId = R.string.message_ssl_error_date_invalid;
                        break;
                    case SslError.SSL_EXPIRED:
                        stringResId = R.string.message_ssl_error_date_expired;
                        break;
                    case SslError.SSL_IDMISMATCH:
                        stringResId = R.string.message_ssl_error_date_idmismatch;
                        break;
                    case SslError.SSL_INVALID:
                        stringResId = R.string.message_ssl_error_invalid;
                        break;
                    case SslError.SSL_NOTYETVALID:
                        stringResId = R.string.message_ssl_error_invalid;
                        break;
                    case SslError.SSL_UNTRUSTED:
                    default:
                        stringResId = R.string.message_ssl_error_untrusted;
                        break;
                }

                Toast.makeText(AboutUsActivity.this, stringResId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
