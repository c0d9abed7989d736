/*
 * Extends LoadingMaster with final handles on its retry button and its failure, empty and loading
 * layouts, all fixed in the constructor. The retry click forwards to whichever listener
 * setOnRetryListener stored last, so the listener can be set or swapped after construction.
 * setContentView shows the content at once, and showFailure swaps every other layer for the
 * failure layout.
 */
package org.valrito.noorlib.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.valrito.android.widget.LoadingMaster;
import org.valrito.noorlib.R;

/**
 * The loading, failure and empty states around a list's content view, on top of LoadingMaster.
 * The retry button calls the retry listener; the list screens reach the parts of the failure
 * state under two sets of names (retryView or retryButton, errorView and messageView, loadingLayout
 * or progressView).
 */
public class SmartLoadingView extends LoadingMaster {

    public final View retryView;
    public final View retryButton;
    public final View errorView;
    public final TextView messageView;
    public final View emptyView;
    public final View progressView;

    private OnRetryListener retryListener;

    public SmartLoadingView(Context context) {
        super(context);
        // Relies on super(context) having added R.id.btnRetry; if findViewById found nothing, the
        // setOnClickListener call below would throw.
        retryView = retryButton = findViewById(R.id.btnRetry);
        errorView = failLayout;
        messageView = findViewById(R.id.txt_fail_hint);
        emptyView = emptyLayout;
        progressView = loadingLayout;
        retryView.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
    }

    /**
     * The content starts out shown, so a list that already holds its items needs no further call.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        showContent();
    }

    public static void hideView(View view) {
        hide(view);
    }

    @Override
    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public boolean isLoading() {
        // Only VISIBLE counts as loading; INVISIBLE and GONE both return false.
        return loadingLayout.getVisibility() == VISIBLE;
    }

    public void hideLoading() {
        // Ends loading by showing the content, whatever the previous state was.
        showContent();
    }

    public void setFailedMessage(String message) {
        messageView.setText(message);
    }

    public void showFailure() {
        hide(contentView);
        hide(loadingLayout);
        hide(emptyLayout);
        // translucentLayout is hidden too, so only the failure layer stays on screen.
        hide(translucentLayout);
        errorView.setVisibility(VISIBLE);
        retryView.setVisibility(VISIBLE);
        retryView.setEnabled(true);
    }
}
