package app.appbar.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class UnhandledKeyEventListener implements View.OnUnhandledKeyEventListener {
    public final AppBarLayout.BaseBehavior behavior;
    public final View view;
    public final AppBarLayout appBarLayout;

    /**
     * Forwards the key event with the stored view and app bar. Returning false leaves the event
     * unconsumed, so other handlers still see it.
     */
    public final boolean onUnhandledKeyEvent(View source, KeyEvent event) {
        AppBarLayout.BaseBehavior.C(event, this.view, this.appBarLayout);
        return false;
    }

    public UnhandledKeyEventListener(AppBarLayout.BaseBehavior behavior, View view, AppBarLayout appBarLayout) {
        this.behavior = behavior;
        this.view = view;
        this.appBarLayout = appBarLayout;
    }
}
