/*
 * Sends a click to one action on a target whose type is fixed by kind, so one listener class
 * serves several screens. target is cast again on every click, so a kind paired with the wrong
 * target throws ClassCastException only when the user clicks.
 */
package listeners;

import android.view.View;

import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.applicationupdate.UpdateActivity;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.components.FacetListAdapter;
import org.valrito.noorlib.app.fragment.dictionary.DictionaryFragment;
import org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragment;

/**
 * Button clicks of several screens; the kind fixes the target's type. Kind 1 answers the update
 * offer by the clicked button, 3 toggles a facet row's check box, 6 closes the dictionary sheet and
 * 7 steps back in the subject tree.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // A kind other than 1, 3, 6 or 7 matches no case, and the click does nothing.
        switch (kind) {
            case 1: {
                UpdateActivity activity = (UpdateActivity) target;
                // The three buttons of the update screen share kind 1, and the clicked view's id
                // picks the action. Any other id does nothing.
                int id = v.getId();
                if (id == R.id.btn_accept) {
                    activity.handleUserAction(ApplicationUpdate.UserAction.Action.ACCEPT);
                } else if (id == R.id.btn_later) {
                    activity.handleUserAction(ApplicationUpdate.UserAction.Action.LATER);
                } else if (id == R.id.btn_ignore) {
                    activity.handleUserAction(ApplicationUpdate.UserAction.Action.IGNORE);
                }
                break;
            }
            case 3:
                ((FacetListAdapter.ChildViewHolder) target).checkBox.toggle();
                break;
            case 6:
                ((DictionaryFragment) target).dismiss();
                break;
            case 7:
                ((SubjectDevelopFragment) target).handleBackPress();
                break;
        }
    }
}
