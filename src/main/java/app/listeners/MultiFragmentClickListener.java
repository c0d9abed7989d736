/*
 * One click listener class shared by several screens, where the action code says what the target
 * is and what to do. The actions forward a click to a subject index cell's title, go back from an
 * arc app bar fragment or an author fragment, or dismiss a recent or remaining-detail dialog
 * fragment. The target is cast without a check, so action and target must be paired correctly.
 */
package app.listeners;

import android.view.View;

import org.valrito.noorlib.app.cells.SubjectIndexCell;
import org.valrito.noorlib.app.fragment.ArcAppBarFragment;
import org.valrito.noorlib.app.fragment.AuthorFragment;
import org.valrito.noorlib.app.fragment.RecentFragment;
import org.valrito.noorlib.app.fragment.RemainDetailDialogFragment;

public final class MultiFragmentClickListener implements View.OnClickListener {

    public final int action;
    /**
     * Its type must match the action: 0 a SubjectIndexCell, 1 an ArcAppBarFragment, 2 an
     * AuthorFragment, 3 a RecentFragment, any other a RemainDetailDialogFragment.
     */
    public final Object target;

    public MultiFragmentClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // performClick runs the title view's own click listener, so a tap on the cell acts as
            // a tap on its title.
            case 0:
                ((SubjectIndexCell) target).titleView.performClick();
                break;
            case 1:
                ArcAppBarFragment fragment = (ArcAppBarFragment) target;
                // While the child back stack has entries, it is popped instead of a back press on the activity.
                if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0)
                    fragment.getChildFragmentManager().popBackStack();
                else
                    fragment.getActivity().onBackPressed();
                break;
            case 2:
                AuthorFragment authorFragment = (AuthorFragment) target;
                // Goes back through the activity directly, without first checking a child back
                // stack as action 1 does.
                authorFragment.getActivity().onBackPressed();
                break;
            case 3:
                ((RecentFragment) target).dismiss();
                break;
            default:
                ((RemainDetailDialogFragment) target).dismiss();
                break;
        }
    }
}
