/*
 * Stacks a content view under loading, empty, fail and translucent overlay layers inflated from
 * loading_master, and switches which of them is visible. The constructor finds the layers, makes
 * the translucent layer swallow touches, sends retry button clicks to onClick and applies the
 * default typeface to the inflated views. setContentView adds the content at the bottom and hides
 * everything, while setContentViewId only points at an existing child. showLoading and showContent
 * then toggle visibility and the content's enabled state, and a retry click reaches
 * OnRetryListener if one is set.
 */
package org.valrito.noorlib.app.widget.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.android.util.FontUtils;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.Configuration;

public class LoadingMaster extends FrameLayout implements View.OnClickListener {
    /**
     * Receives the retry button's clicks; onClick skips the call when none is set.
     */
    public static interface OnRetryListener {
        public void onRetry();
    }

    private LinearLayout loadingLayout;
    private FrameLayout emptyLayout;
    private LinearLayout failLayout;
    private View translucentLayout = null;
    /**
     * Null until one of the setContentView methods runs; both show methods check for null before
     * touching it.
     */
    public View contentView = null;
    private OnRetryListener retryListener = null;

    /**
     * The layers under the names the screens use; actionView is an optional extra control and
     * stays null here.
     */
    public View loadingView;
    public View emptyView;
    public View errorView;
    public TextView errorTextView;
    public ImageView errorImageView;
    public View actionView;

    private TextView loadingHint;
    private TextView failHint;
    private ImageView failIcon;

    /**
     * Read by Color.parseColor in #AARRGGBB form; a string it cannot parse throws
     * IllegalArgumentException.
     */
    private String translucentColor = "#bbffffff";

    private Context context;

    private static void setHidden(View view) {
        view.setVisibility(View.GONE);
    }

    public static void hideView(View view) {
        setHidden(view);
    }

    public void setTranslucentColor(String color) {
        this.translucentColor = color;
        translucentLayout.setBackgroundColor(Color.parseColor(color));
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        // Index 0 puts the content first among the children, so FrameLayout draws every overlay
        // layer above it.
        addView(this.contentView, 0);

        if (this.contentView != null) {
            this.contentView.setVisibility(GONE);
        }
        // All layers end up hidden, so nothing shows until showLoading or showContent is called.
        setHidden(failLayout);
        setHidden(loadingLayout);
        setHidden(translucentLayout);
        setHidden(emptyLayout);
    }

    public void setContentView(int contentViewId) {
        // Inflated with no parent, so the layout's root layout_ attributes are dropped and addView
        // gives it FrameLayout's default match-parent size.
        this.setContentView(View.inflate(context, contentViewId, null));
    }

    public void setContentViewId(int contentViewId) {
        // Unlike setContentView, this adds nothing and changes no visibility; the view must
        // already be a descendant for the lookup to find it.
        this.contentView = findViewById(contentViewId);
    }

    @SuppressLint("ClickableViewAccessibility")
    public LoadingMaster(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        View.inflate(context, R.layout.loading_master, this);

        loadingLayout = findViewById(R.id.loading_layout);
        failLayout = findViewById(R.id.fail_layout);
        emptyLayout = findViewById(R.id.empty_layout);

        translucentLayout = findViewById(R.id.translucentLayout);
        translucentLayout.setBackgroundColor(Color.parseColor(translucentColor));
        translucentLayout.setOnTouchListener((v, event) -> {
            return true; //Don't let underlying layer get touch event!
        });

        loadingHint = loadingLayout.findViewById(R.id.txt_loading_hint);
        failHint = failLayout.findViewById(R.id.txt_fail_hint);
        failIcon = failLayout.findViewById(R.id.img_fail_icon);
        loadingView = loadingLayout;
        emptyView = emptyLayout;
        errorView = failLayout;
        errorTextView = failHint;
        errorImageView = failIcon;


        Button btnRetry = findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);

        TextView txt = findViewById(R.id.txt_loading_hint);
        TextView txtFail = findViewById(R.id.txt_fail_hint);


        // Applies only to views present now; content added later by setContentView is not covered
        // by this call.
        FontUtils.applyFontRecursivelyKeepSize(this, Configuration.getInstance().getDefaultTypeface());
    }


    public void showLoading(boolean hasTranslucentLayoutOnController) {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        // The translucent layer shows only when the caller asks for it; the fail and empty layers
        // are hidden either way.
        if (hasTranslucentLayoutOnController)
            translucentLayout.setVisibility(VISIBLE);
        else
            setHidden(translucentLayout);
        setHidden(failLayout);
        setHidden(emptyLayout);
        loadingLayout.setVisibility(VISIBLE);

        if (contentView != null) {
            // The content stays disabled until showContent re-enables it.
            contentView.setEnabled(false);
        }
    }

    public void showContent() {
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
        }
        setHidden(failLayout);
        setHidden(loadingLayout);
        setHidden(translucentLayout);
        setHidden(emptyLayout);
        if (contentView != null)
            contentView.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRetry) {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.retryListener = onRetryListener;
    }

    /**
     * Only the loading and fail layers take the gravity; the empty layer is a FrameLayout and is
     * left as is.
     */
    public void setGravity(int gravity) {
        loadingLayout.setGravity(gravity);
        failLayout.setGravity(gravity);
    }

    public void setLoadingMessage(String message) {
        loadingHint.setText(message);
    }
}
