/*
 * Shows an update prompt for a new application version and records the user's answer. start
 * serializes an AppVersion to JSON and puts it, with an optional Market, into the intent. onCreate
 * reads both back and fills the title, the subtitle and an HTML release-note WebView. It shows
 * either a Later or an Ignore button, depending on whether the update is forced. Every button and
 * the back key end in handleUserAction, which stores the choice in shared preferences before it
 * opens a store or web page or closes the screen.
 */
package org.valrito.applicationupdate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.valrito.android.text.Fonts;
import org.valrito.noorlib.R;
import org.valrito.text.PersianReshape;

import listeners.ButtonClickListener;

public class UpdateActivity extends AppCompatActivity {
    public static final int defaults = 0;
    public ButtonClickListener clickListener = new ButtonClickListener(1, this);
    /**
     * Both overloads are needed because older platforms call only the String version and newer
     * ones call only the WebResourceRequest version.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading the link itself; links that handleUrl
            // rejects get the default handling.
            return handleUrl(UpdateActivity.this, request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
        }
        //for android sdk < 7
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(UpdateActivity.this, Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url);
        }
    };
    public Button btnIgnore;
    public Button btnAccept;
    public Button btnLater;
    public TextView txtTitile;
    public TextView txtSubTitile;
    public AppVersion appVersion;
    public Market market;
    public WebView webView;

    /**
     * Returns true only for http or https, and hands the URI to whatever app answers ACTION_VIEW.
     * The link counts as handled even when starting that app throws, so a failed launch leaves the
     * release note on screen instead of loading the link inline.
     */
    public static boolean handleUrl(UpdateActivity activity, Uri url) {
        boolean handled = false;
        final String scheme = url.getScheme();
        if (scheme.equalsIgnoreCase("http") ||
                scheme.equalsIgnoreCase("https")
        ) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = true;
        }

        return handled;
    }


    /**
     * The AppVersion goes through the shared Gson so that onCreate decodes it with the same date
     * format. FLAG_ACTIVITY_NEW_TASK lets this start from a caller outside an activity task.
     */
    public static void start(Activity activity, AppVersion appVersion, Market market) {
        Intent intent = new Intent(activity, UpdateActivity.class)
                .putExtra("app_version", WebService.getGson().toJson(appVersion))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a null market the extra is absent and onCreate reads null, which rules out the
        // direct-market branch in handleUserAction.
        if (market != null) {
            intent.putExtra("market", market);
        }
        activity.startActivity(intent);
    }

    /**
     * Back never just closes the screen. A forced update is treated as Ignore, which exits the
     * whole task, and an optional one as Later; either way the choice is recorded first.
     */
    @Override
    public void onBackPressed() {
        if (appVersion.isForce()) {
            handleUserAction(ApplicationUpdate.UserAction.Action.IGNORE);
        } else {
            handleUserAction(ApplicationUpdate.UserAction.Action.LATER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before anything reads appVersion, because the subtitle, the buttons and
        // back handling all depend on it.
        appVersion = WebService.getGson().fromJson(getIntent().getStringExtra("app_version"), AppVersion.class);
        market = (Market) getIntent().getSerializableExtra("market");

        setContentView(R.layout.activity_update);

        ImageView imgAppIcon = (ImageView) findViewById(R.id.img_appIcon);
        try {
            imgAppIcon.setImageDrawable(getPackageManager().getApplicationIcon(getApplicationInfo()));
        } catch (Exception ignored) {
        }

        txtTitile = (TextView) findViewById(R.id.txt_title);
        txtTitile.setTypeface(Fonts.fontRegular.getTypeface(this));
        // A labelRes of 0 means the label is a literal string held in nonLocalizedLabel rather
        // than a resource.
        txtTitile.setText(
                getString(
                        R.string.application_update,
                        getApplicationInfo().labelRes == 0 ? getApplicationInfo().nonLocalizedLabel.toString() : getString(getApplicationInfo().labelRes)
                )
        );

        txtSubTitile = (TextView) findViewById(R.id.txt_subtitle);
        txtSubTitile.setTypeface(Fonts.fontLight.getTypeface(this));
        txtSubTitile.setText(
                appVersion.isForce() ?
                        getString(R.string.message_new_mandatory_update, appVersion.getName()) :
                        getString(R.string.message_new_update, appVersion.getName())
        );

        WebSettings webSettings;

        webView = (WebView) findViewById(R.id.webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);

        btnAccept = (Button) findViewById(R.id.btn_accept);
        btnLater = (Button) findViewById(R.id.btn_later);
        btnIgnore = (Button) findViewById(R.id.btn_ignore);

        btnAccept.setTypeface(Fonts.fontLight.getTypeface(this));
        btnLater.setTypeface(Fonts.fontLight.getTypeface(this));
        btnIgnore.setTypeface(Fonts.fontLight.getTypeface(this));

        // Forced updates offer Accept and Ignore, while optional ones offer Accept and Later, so
        // no button sends LATER for a forced version.
        if (appVersion.isForce()) {
            btnLater.setVisibility(View.GONE);
            btnIgnore.setVisibility(View.VISIBLE);
        } else {
            btnLater.setVisibility(View.VISIBLE);
            btnIgnore.setVisibility(View.GONE);
        }

        btnAccept.setOnClickListener(clickListener);
        btnIgnore.setOnClickListener(clickListener);
        btnLater.setOnClickListener(clickListener);

        webView.setHorizontalScrollBarEnabled(false);
        String header = "<html><head>" +
                "    <style>" +
                "        @font-face {" +
                "            font-family: 'default';" +
                "            src: url('file:///android_asset/fonts/iran_sans_light.ttf')" +
                "        }" +
                "        body {" +
                "            text-align: justify;" +
                "            font-family: 'default';" +
                "            font-size: 11pt;" +
                "            color: #222222;" +
                "            margin-left: 24px;" +
                "            margin-right: 24px;" +
                "            margin-top: 20px;" +
                "            margin-bottom: 16px;" +
                "            line-height: 1.7;" +
                "        }" +
                "        .h1 {" +
                "            font-size: 14pt;" +
                "            font-weight: bold;" +
                "            color: #333333;" +
                "            width: 100%;" +
                "            display:inline-block;" +
                "            background-color: #eaeaea;" +
                "        }" +
                "        .h2 {" +
                "            font-size: 13pt;" +
                "            font-weight: bold;" +
                "            color: #0099cc;" +
                "        }" +
                "        .h3 {" +
                "            font-size: 12pt;" +
                "            font-weight: bold;" +
                "        }" +
                "        .h4 {" +
                "            font-size: 11pt;" +
                "            font-weight: bold;" +
                "        }" +
                "        ul {" +
                "            margin-right: 12px;" +
                "            padding-right: 12px;" +
                "        }" +
                "        ol {" +
                "            margin-right: 12px;" +
                "            padding-right: 12px;" +
                "        }" +
                "    </style>" +
                "</head>" +
                "<body>";
        // The asset base URL lets the @font-face url resolve against the app's assets. The
        // reshaped release note is inserted into the body as raw HTML, so any markup it contains
        // is rendered, not escaped.
        webView.loadDataWithBaseURL("file:///android_asset/", header + PersianReshape.reshape(appVersion.getReleaseNote()) + "</body></html>", "text/html", "UTF-8", null);

        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Stores the choice as JSON (action, version code, current time) under last_user_action, then
     * acts on it. commit writes synchronously, so the record is saved before the activity can
     * finish.
     */
    public void handleUserAction(ApplicationUpdate.UserAction.Action action) {
        // remember the user's choice for this version
        ApplicationUpdate update = ApplicationUpdate.getInstance();
        // The singleton's preferences may still be null when this screen needs them first; in that
        // case they are filled here from the application_update file.
        if (update.preferences == null) {
            update.preferences = getSharedPreferences("application_update", MODE_PRIVATE);
        }
        update.preferences.edit()
                .putString("last_user_action", WebService.getGson().toJson(
                        new ApplicationUpdate.UserAction(action, appVersion.getCode(), Calendar.getInstance().getTime())))
                .commit();

        switch (action) {
            case ACCEPT:
                // Collects the market titles the server listed for this version; a null list
                // leaves this empty.
                List<Market> markets = new ArrayList<>();

                if (appVersion.getMarkets() != null) {
                    for (AppVersion.AppMarket appMarket : appVersion.getMarkets()) {
                        markets.add(appMarket.getTitle());
                    }
                }

                // Opens the one special-cased market directly only when three things hold: the
                // screen was started from it, the server lists it, and it reports itself
                // available. Example: listed [A, that market] and started from it while it is
                // available opens its page. Started with a null market, the two-item list goes to
                // Market.openApplicationPage instead.
                if (market == Market.BAZAAR && markets.contains(market) && market.isAvailable(this)) {
                    market.openApplicationPage(this);
                } else if (markets.size() > 0) {
                    Market.openApplicationPage(this, markets);
                } else {
                    // With no markets, the download page wins over the website. If both are empty
                    // nothing opens and the screen stays up, since ACCEPT never calls finish.
                    String url = !TextUtils.isEmpty(appVersion.getDownloadPage()) ? appVersion.getDownloadPage() : appVersion.getWebsite();
                    if (!TextUtils.isEmpty(url)) {
                        Market.openWebPage(this, url);
                    }
                }
                break;
            case LATER:
                finish();
                break;
            // Ignoring a forced update closes every activity in this task through finishAffinity;
            // an optional ignore closes only this screen.
            case IGNORE:
                if (appVersion.isForce()) {
                    finishAffinity();
                } else {
                    finish();
                }
                break;
        }
    }
}
