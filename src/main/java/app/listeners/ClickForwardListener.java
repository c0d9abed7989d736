/*
 * Forwards a click on one view to a stored TextViewEx by calling its performClick, so that view's
 * own click handling runs instead.
 */
package app.listeners;

import android.view.View;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.app.fragment.SettingsFragment;

public final class ClickForwardListener implements View.OnClickListener {
    public final TextViewEx view;
    /**
     * Selects the switch branch, but 0 and every other value make the same performClick call.
     */
    public final int mode;

    public ClickForwardListener(TextViewEx view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                TextViewEx textViewEx = this.view;
                textViewEx.performClick();
                return;
            }
            default: {
                TextViewEx textViewEx = this.view;
                textViewEx.performClick();
            }
        }
    }
}
