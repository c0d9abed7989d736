/*
 * Key listener that holds an app bar behavior, a view and the AppBarLayout but reads none of them;
 * onKey returns false, so every key event stays unconsumed.
 */
package app.appbar.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class BehaviorKeyListener implements View.OnKeyListener {
    public final AppBarLayout.Behavior behavior;
    public final View view;
    public final AppBarLayout appBarLayout;

    @Override
    public final boolean onKey(View source, int keyCode, KeyEvent event) {
        return false;
    }

    public BehaviorKeyListener(AppBarLayout.Behavior behavior, View view, AppBarLayout appBarLayout) {
        this.behavior = behavior;
        this.view = view;
        this.appBarLayout = appBarLayout;
    }
}
