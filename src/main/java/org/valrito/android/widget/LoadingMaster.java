/*
 * Frame layout that stacks a caller-supplied content view beneath loading, failure, empty and
 * translucent panels inflated from loading_master, and switches which of them is visible.
 * setContentView inserts the content at index 0 and hides everything. showContent and showLoading
 * then pick the visible state and enable or disable the content to match. The constructor's
 * inflation and lookups must finish before any setter runs, because the setters dereference the
 * panels found there.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.android.text.Fonts;
import org.valrito.android.util.FontUtils;
import org.valrito.noorlib.R;

public class LoadingMaster extends FrameLayout implements View.OnClickListener {
    public interface OnRetryListener {
        public void onRetry();
    }

    public Context context;

    public LinearLayout loadingLayout;
    public LinearLayout failLayout;
    public FrameLayout emptyLayout;
    public TextView loadingHint;
    public View translucentLayout = null;

    public View contentView = null;

    /**
     * Parsed with Color.parseColor, so it must be in #RRGGBB or #AARRGGBB form. Here alpha bb,
     * which is 187 of 255 or about 73%, sits over white.
     */
    public String translucentColor = "#bbffffff";

    public LoadingMaster(Context context) {
        super(context, null, 0);
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly to this
        // FrameLayout, so the findViewById calls below can reach them.
        inflate(context, R.layout.loading_master, this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        failLayout = (LinearLayout) findViewById(R.id.fail_layout);
        emptyLayout = (FrameLayout) findViewById(R.id.empty_layout);
        translucentLayout = findViewById(R.id.translucentLayout);
        translucentLayout.setBackgroundColor(Color.parseColor(translucentColor));
        // swallow touches so the views underneath the overlay do not receive them
        translucentLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public final boolean onTouch(final View v, final MotionEvent event) {
                // Returning true even for ACTION_DOWN makes this view the target for the rest of
                // each gesture, so none of it falls through.
                return true;
            }
        });

        loadingHint = (TextView) loadingLayout.findViewById(R.id.txt_loading_hint);
        final Button btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);

        // Runs after inflation so the whole panel subtree, loading hint and retry button included,
        // gets the light typeface while keeping the text sizes set in the layout.
        FontUtils.applyFontRecursivelyKeepSize(this, Fonts.fontLight.getTypeface(getContext()));
    }
    public void setOnRetryListener(final OnRetryListener listener) {

    }

    /**
     * @param layoutId
     *            the layout to inflate as the content view
     */
    public void setContentView(final int layoutId) {
        // Inflating with a null parent drops the root's layout_ attributes. addView then gives the
        // view FrameLayout's default match-parent size.
        setContentView(inflate(context, layoutId, null));
    }

    public void setContentView(final View view) {
        // Removing the previous content first means repeated calls keep a single content view at
        // index 0.
        if (contentView != null) {
            removeView(contentView);
        }

        contentView = view;
        // FrameLayout draws children in index order, so index 0 puts the content under every
        // panel.
        addView(view, 0);
        if (contentView != null) {
            // New content starts hidden, along with every panel, so nothing shows until
            // showContent or showLoading is called.
            contentView.setVisibility(GONE);
        }

        hide(failLayout);
        hide(loadingLayout);
        hide(translucentLayout);
        hide(emptyLayout);
    }

    /**
     * @param contentViewId
     *            the contentViewId to set
     */
    public void setContentViewId(final int contentViewId) {
        // Looks the id up among this layout's descendants, so the view must already be attached.
        // An unknown id leaves contentView null, which the show methods check for.
        contentView = findViewById(contentViewId);
    }

    /**
     * @param gravity
     *            the gravity to set
     */
    public void setGravity(final int gravity) {
        // Only the loading and failure panels are realigned. The empty and translucent panels keep
        // their layout gravity.
        loadingLayout.setGravity(gravity);
        failLayout.setGravity(gravity);
    }

    /**
     * @param loadingMessage
     *            the loadingMessage to set
     */
    public void setLoadingMessage(final String loadingMessage) {
        loadingHint.setText(loadingMessage);
    }

    /**
     * @param translucentColor
     *            the translucentColor to set
     */
    public void setTranslucentColor(final String translucentColor) {
        this.translucentColor = translucentColor;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        translucentLayout.setBackgroundColor(Color.parseColor(translucentColor));
    }

    public static void hide(final View view) {
        // GONE rather than INVISIBLE, so hidden panels take no space in layout.
        view.setVisibility(GONE);
    }

    /**
     * Reveals the content and hides all four panels. Re-enabling the content at the end undoes the
     * setEnabled(false) from showLoading.
     */
    public final void showContent() {
        if (null != contentView) {
            contentView.setVisibility(View.VISIBLE);
        }

        hide(failLayout);
        hide(loadingLayout);
        hide(translucentLayout);
        hide(emptyLayout);

        if (null != contentView) {
            contentView.setEnabled(true);
        }
    }

    /**
     * Hides the content and every panel except the loading one, so the loading panel stands alone
     * and does not sit over the content. The content is disabled in step with showContent's
     * re-enable.
     */
    public final void showLoading() {
        if (null != contentView) {
            contentView.setVisibility(GONE);
        }
        hide(translucentLayout);
        hide(failLayout);
        hide(emptyLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        if (null != contentView) {
            contentView.setEnabled(false);
        }
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }
}
