package app.appbar.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class BehaviorKeyListener implements View.OnKeyListener {
    public final AppBarLayout.BaseBehavior behavior;
    public final View view;
    public final AppBarLayout appBarLayout;

    @Override
    public final boolean onKey(View source, int keyCode, KeyEvent event) {
        AppBarLayout.BaseBehavior.C(event, this.view, this.appBarLayout);
        return false;
    }

    public BehaviorKeyListener(AppBarLayout.BaseBehavior behavior, View view, AppBarLayout appBarLayout) {
        this.behavior = behavior;
        this.view = view;
        this.appBarLayout = appBarLayout;
    }
}
