package app.listeners;

import android.view.View;

import org.valrito.noorlib.app.cells.SubjectIndexCell;
import org.valrito.noorlib.app.fragment.ArcAppBarFragment;
import org.valrito.noorlib.app.fragment.AuthorFragment;
import org.valrito.noorlib.app.fragment.RecentFragment;
import org.valrito.noorlib.app.fragment.RemainDetailDialogFragment;

/**
 * The action decides the target's type, and a mismatched target throws ClassCastException on
 * click. Any action above 3 treats the target as RemainDetailDialogFragment.
 */
public final class MultiFragmentClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;

    public MultiFragmentClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ((SubjectIndexCell) target).titleView.performClick();
                break;
            case 1:
                ArcAppBarFragment fragment = (ArcAppBarFragment) target;
                // While R().E() is above zero, R().R() is called instead of onBackPressed on Q().
                if(fragment.R().E() > 0)
                    fragment.R().R();
                else
                    fragment.Q().onBackPressed();
                break;
            case 2:
                AuthorFragment authorFragment = (AuthorFragment) target;
                authorFragment.Q().onBackPressed();
                break;
            case 3:
                ((RecentFragment) target).V0(false, false);
                break;
            default:
                ((RemainDetailDialogFragment) target).U0();
                break;
        }
    }
}
