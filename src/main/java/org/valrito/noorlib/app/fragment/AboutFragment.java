package org.valrito.noorlib.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.AboutFragmentDirections.AboutFragmentDestination;
import org.valrito.noorlib.app.widget.customview.LoadingMaster;
import org.valrito.noorlib.util.ThemeHelper;
import org.valrito.text.PersianReshape;
import org.valrito.util.TextUtils;

public class AboutFragment extends Fragment {


    public WebView webView;
    public String title = "";
    public String file = "";
    public LoadingMaster loadingMaster;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null or this throws; missing keys fall back to empty strings,
        // and an empty file skips loading.
        title = getArguments().getString("title", "");
        file = getArguments().getString("file", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_about, container, false);
        loadingMaster = (LoadingMaster) view.findViewById(R.id.loadingMaster);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.arc_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle((title));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) view.findViewById(R.id.webView);

        loadingMaster.setContentViewId(R.id.webView);
        if (StringUtils.isNotEmpty(file)) {

            String startPoint = "";
            // Only the privacy-policy title gets an anchor, which is carried as the "#privacy"
            // fragment of the base URL.
            if (title.equals(getString(R.string.privacy_policy))) {
                startPoint = "privacy";
            }
            view = loadView(file, startPoint, view);
        }
        return view;
    }


    /**
     * Returns contentLayout unchanged in every case; its work is configuring and loading webView.
     */
    private View loadView(String fileName, final String startPoint, View contentLayout) {
        if (StringUtils.isEmpty(fileName)) {
            return contentLayout;
        }
        // An unreadable asset yields an empty string, which loads an empty page.
        String HTMLContent = getFileContentFromAssets(fileName);

        loadingMaster.showLoading(false);
        // The WebView is hidden while loading, and nothing in loadView makes it visible again.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);


        // Holds the last nonzero direction seen; it starts at 0, so digits before any directional
        // character stay ASCII.
        MutableInt direction = new MutableInt(0);
        String convertedContent;
        if (StringUtils.isNotEmpty(HTMLContent)) {
            int length = HTMLContent.length();
            StringBuilder builder = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                char ch = HTMLContent.charAt(i);
                // ASCII digits become Arabic-Indic digits while the last known direction is -1
                if (ch >= '0' && ch <= '9' && direction.getValue() == -1) {
                    // The offset maps '0' (48) to 1632, which is U+0660, and '9' (57) to 1641,
                    // which is U+0669.
                    ch = (char) (ch + 1584);
                }
                builder.append(ch);
                // Direction is taken from the character as appended, so a converted digit's own
                // direction can update the state; characters of direction 0 leave it unchanged.
                int charDirection = TextUtils.getDirection(ch);
                if (charDirection != 0) {
                    direction.setValue(charDirection);
                }
            }
            convertedContent = builder.toString();
        } else {
            convertedContent = "";
        }
        // Zero-width non-joiners and left-to-right and right-to-left marks become plain spaces
        // before reshaping.
        HTMLContent = PersianReshape.reshape(convertedContent.replaceAll("[\u200c\u200e\u200f]", String.valueOf(' ')));
        // The asset base lets relative links and resources in the page resolve against the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/#" + startPoint,
                HTMLContent, "text/html", "UTF-8", null);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingMaster.showLoading(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recent changes open another AboutFragment through the navigation graph, with the
                // dark or light release-note asset chosen from the current theme.
                if (url.contains("app://recent_changes")) {
                    NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                    AboutFragmentDestination fragmentDestination =
                            new AboutFragmentDestination(getString(R.string.pref_title_recent_changes),
                                    ThemeHelper.isDarkTheme() ? "release_note_dark.html" : "release_note.html"
                            );
                    navController.navigate(fragmentDestination);
                    return true;

                } else if (url.contains("app://send_feedback")) {
                    // Feedback links are consumed without any action.
                    return true;
                } else if (url.contains("http:") || url.contains("https:") || url.contains("www.")) {
                    try {
                        url = url.replace("file:///android_asset/", "");
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        AboutFragment.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Any other link falls back to the default WebViewClient behavior.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Posted on the WebView after each finished load, with a 500 ms delay.
                webView.postDelayed(new ActionRunnable(0, AboutFragment.this), 500);
            }
        });

        return contentLayout;
    }

    /**
     * Reads the whole asset as UTF-8 and closes the stream whether or not reading succeeds; any
     * IOException, including a missing asset, gives an empty string.
     */
    private String getFileContentFromAssets(String fileName) {
        String result;
        InputStream inputStream = null;
        try {
            inputStream = getContext().getAssets().open(fileName);
            result = CharStreams.toString(new InputStreamReader(inputStream, "UTF-8"));
        } catch (IOException e) {
            result = "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
        if (result == null) {
            result = "file not found!";
        }
        return result;
    }


}
