/*
 * Handles taps on rows of a subject tree. The tapped row's SubjectWrapper is read from the
 * fragment's wrappers list at the holder's adapter position. Action 0 always opens the subject's
 * books. Any other action opens books only for subjects whose level is not 2. For a level-2
 * subject it instead shows or hides that subject's direct children, taken from the fragment's full
 * subjects list, as rows just below it. The wrappers list is indexed by adapter position, so each
 * change to it is reported to the adapter at the same index.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.SubjectItem;
import org.valrito.noorlib.app.net.SubjectWrapper;

public final class SubjectClickListener implements View.OnClickListener {
    public final int action;
    public final SubjectsFragment.IndexAdapter adapter;
    public final SubjectsFragment.ViewHolder holder;

    public SubjectClickListener(final SubjectsFragment.IndexAdapter adapter, final SubjectsFragment.ViewHolder viewHolder, final int action) {
        this.action = action;
        this.adapter = adapter;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                final SubjectsFragment.IndexAdapter adapter = this.adapter;
                final RecyclerView.ViewHolder viewHolder = this.holder;
                adapter.getClass();
                final int selectedPosition = viewHolder.getAdapterPosition();
                final SubjectWrapper wrapper1 = adapter.fragment.wrappers.get(selectedPosition);
                final Fragment fragment = adapter.fragment;
                final SubjectItem subjectItem = wrapper1.subjectItem;
                // The node id is narrowed to int for the bundle.
                final int intValue = (int) subjectItem.nodeId;
                final String nodeTitle = subjectItem.nodeTitle;
                Objects.requireNonNull(fragment);
                final ArcAppBarFragment arcAppBarFragment = ArcAppBarFragment.newInstance();
                BooksOfOneSubjectFragment booksOfOneSubjectFragment = new BooksOfOneSubjectFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("subjectId", intValue);
                bundle.putString("subjectTitle", nodeTitle);
                booksOfOneSubjectFragment.setArguments(bundle);
                // The id and title travel under subjectId and subjectTitle, and the title also
                // heads the app bar. The fragment's activity is cast to MainActivity, which
                // performs the swap.
                arcAppBarFragment.setContent(booksOfOneSubjectFragment, nodeTitle);
                ((MainActivity) fragment.getActivity()).replaceFragment(arcAppBarFragment);
                return;
            default:
                final SubjectsFragment.IndexAdapter adapter2 = this.adapter;
                final RecyclerView.ViewHolder holder = this.holder;
                adapter2.getClass();
                final int clickedPosition = holder.getAdapterPosition();
                final SubjectWrapper wrapper2 = adapter2.fragment.wrappers.get(clickedPosition);
                // Only level-2 subjects expand in place; every other level opens its book list, as
                // action 0 does.
                if (wrapper2.subjectItem.levelNumber != 2) {
                    final Fragment fragment2 = adapter2.fragment;
                    final int intValue2 = (int) wrapper2.subjectItem.nodeId;
                    final String nodeTitle2 = wrapper2.subjectItem.nodeTitle;
                    Objects.requireNonNull(fragment2);
                    final ArcAppBarFragment arcAppBarFragment2 = ArcAppBarFragment.newInstance();
                    Fragment fragment3 = new BooksOfOneSubjectFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("subjectId", intValue2);
                    bundle2.putString("subjectTitle", nodeTitle2);
                    fragment3.setArguments(bundle2);
                    arcAppBarFragment2.setContent(fragment3, nodeTitle2);
                    ((MainActivity) fragment2.getActivity()).replaceFragment(arcAppBarFragment2);
                } else if (wrapper2.selected) {
                    // Collapse: the row is redrawn unselected, and every wrapper whose parent id
                    // equals this node's id is removed.
                    wrapper2.selected = false;
                    adapter2.notifyItemChanged(clickedPosition);
                    for (int j2 = 0; j2 < adapter2.fragment.wrappers.size(); ++j2) {
                        if (adapter2.fragment.wrappers.get(j2).subjectItem.parentId == wrapper2.subjectItem.nodeId) {
                            adapter2.fragment.wrappers.remove(j2);
                            adapter2.notifyItemRemoved(j2);
                            // Stepping back after a removal makes the loop check the element that
                            // moved into slot j2. Each removal is reported with the index it had
                            // at that moment, so the adapter's view stays in step.
                            --j2;
                        }
                    }
                } else {
                    // Expand: the children are inserted right after the tapped row, in the order
                    // they appear in subjects. Example: a tapped row at 5 with three children puts
                    // them at 6, 7 and 8 and reports one insertion of 3 starting at 6.
                    wrapper2.selected = true;
                    adapter2.notifyItemChanged(clickedPosition);
                    int size = 0;
                    for (final SubjectItem childItem : adapter2.fragment.subjects) {
                        if (childItem.parentId == wrapper2.subjectItem.nodeId) {
                            final SubjectWrapper e = new SubjectWrapper();
                            e.subjectItem = childItem;
                            adapter2.fragment.wrappers.add(clickedPosition + 1 + size, e);
                            ++size;
                        }
                    }
                    // A subject without children is still marked selected, but no insertion is
                    // reported.
                    if (size > 0) {
                        adapter2.notifyItemRangeInserted(clickedPosition + 1, size);
                    }
                }
        }
    }
}
