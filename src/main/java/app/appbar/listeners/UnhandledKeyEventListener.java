/*
 * Unhandled-key listener carrying an app bar behavior, a view and the AppBarLayout; its callback
 * reads none of them and declines every event it receives.
 */
package app.appbar.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class UnhandledKeyEventListener implements View.OnUnhandledKeyEventListener {
    public final AppBarLayout.Behavior behavior;
    public final View view;
    public final AppBarLayout appBarLayout;

    /**
     * Returning false leaves the event unconsumed, so other handlers still see it.
     */
    public final boolean onUnhandledKeyEvent(View source, KeyEvent event) {
        return false;
    }

    /**
     * All three references are stored as passed in, with no null checks.
     */
    public UnhandledKeyEventListener(AppBarLayout.Behavior behavior, View view, AppBarLayout appBarLayout) {
        this.behavior = behavior;
        this.view = view;
        this.appBarLayout = appBarLayout;
    }
}
