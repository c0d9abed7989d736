/*
 * Handles a tap on one subject row inside a SubjectDevelopFragment, and the mode given at
 * construction picks the action. Mode 0 drills into the subject in place: the presenter's current
 * id moves to the clicked node, the parent id goes onto the fragment's history, and the list
 * refreshes. Any other mode leaves the subject tree for that subject's books, resets the history
 * and the activity's back callback, and logs an analytics event. Both branches cast the row's
 * click listener to SubjectDevelopFragment, so that listener must be such a fragment.
 */
package app.subject;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.BooksOfOneSubjectFragment;
import org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragment;
import org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentDirections;
import org.valrito.noorlib.app.fragment.subject.SubjectItemView;
import org.valrito.noorlib.app.net.SubjectItem;
import org.valrito.noorlib.util.FireBaseEventUtil;

public final class SubjectItemClickListener implements View.OnClickListener {

    public final int mode;
    public final SubjectItemView itemView;
    public final SubjectItem item;

    public SubjectItemClickListener(SubjectItemView subjectItemView, SubjectItem subjectItem, int mode) {
        this.mode = mode;
        this.itemView = subjectItemView;
        this.item = subjectItem;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                // Opens the sub-subjects of the clicked item in place.
                SubjectItemView.OnSubjectClickListener listener = this.itemView.clickListener;
                // With no listener set on the row, the tap is ignored in both branches.
                if (listener != null) {
                    SubjectDevelopFragment fragment = (SubjectDevelopFragment) listener;
                    fragment.presenter.currentSubjectId = this.item.nodeId;
                    // The parent id is narrowed to int before boxing, so the history stores ints
                    // even though the item field is wider.
                    fragment.subjectHistory.add(Integer.valueOf((int) this.item.parentId));
                    // Refresh comes after the id change so the list reloads with the clicked
                    // node's children.
                    fragment.subjectListView.refresh();
                    ((MainActivity) fragment.getActivity()).backPressedCallback = fragment;
                }
                break;
            }
            default: {
                // Navigates to the books of the clicked subject.
                SubjectItemView.OnSubjectClickListener listener = this.itemView.clickListener;
                if (listener != null) {
                    SubjectDevelopFragment fragment = (SubjectDevelopFragment) listener;
                    NavController controller = Navigation.findNavController(fragment.getActivity(), R.id.nav_host_fragment);
                    String title = this.item.nodeTitle;
                    // The navigation argument narrows nodeId to int, while the analytics id below
                    // uses the full value, e.g. nodeId 42 yields argument 42 and event Id "42".
                    int subjectId = (int) this.item.nodeId;
                    BooksOfOneSubjectFragment booksFragment = new BooksOfOneSubjectFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("subjectId", subjectId);
                    arguments.putString("subjectTitle", title);
                    booksFragment.setArguments(arguments);
                    // The direction carries both the title and the prepared books fragment, whose
                    // arguments are already set.
                    controller.navigate(new SubjectDevelopFragmentDirections.ArcFragmentDestination(title, booksFragment));
                    ((MainActivity) fragment.getActivity()).backPressedCallback = null;
                    // Leaving the tree drops the drill-down history and, just above, the
                    // activity's back callback, so a later back press is not routed to this
                    // fragment's subject history.
                    fragment.subjectHistory.clear();
                    String id = String.valueOf(this.item.nodeId);
                    String eventTitle = this.item.nodeTitle;
                    Bundle eventParams = new Bundle();
                    eventParams.putString("Id", id);
                    eventParams.putString("Title", eventTitle);
                    // Logged under "onCategoryClick" with keys Id and Title.
                    FireBaseEventUtil.logEvent(eventParams, "onCategoryClick");
                }
                break;
            }
        }
    }

}
