/*
 * Shows a subject list under a toolbar and handles back presses by stepping through a stack of
 * earlier subject ids before the activity gets the press. The presenter's currentSubjectId names
 * the subject being shown. subjectHistory holds earlier ids with the newest at the end. Both
 * handleBackPress and onStart pop that last entry into the presenter and refresh the list. When
 * the stack is empty, or the fragment is destroyed, the activity's backPressedCallback is cleared.
 */
package org.valrito.noorlib.app.fragment.subject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;

import listeners.ButtonClickListener;

public class SubjectDevelopFragment extends Fragment implements SubjectItemView.OnSubjectClickListener, MainActivity.OnBackPressedCallback{

    public Toolbar toolbar;
    public SubjectListView subjectListView;
    public SubjectPresenter presenter;
    /**
     * Stack of earlier subject ids, newest last; an Integer entry widens to the presenter's long
     * field when popped. For example, [3, 8] gives up 8 first, then 3.
     */
    public ArrayList<Integer> subjectHistory=new ArrayList<>();

    @Override
    public void handleBackPress() {
        // The entry is read before it is removed. With history [3, 8], one press moves the
        // presenter to subject 8, leaves [3] and reloads the list; a second press moves to 3 and
        // empties the stack.
        if(subjectHistory.size()>0){
            presenter.currentSubjectId = subjectHistory.get(subjectHistory.size()-1);
            subjectHistory.remove(subjectHistory.size()-1);
            subjectListView.refresh();
        }else{
            ((MainActivity)getActivity()).backPressedCallback = null;
            // The callback is cleared just before, so the activity no longer refers to this
            // fragment as its back handler when the press is passed on.
            getActivity().onBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_develop, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // setSupportActionBar runs first, so the action bar checked here is the one built on this
        // toolbar; the null check guards the up-button setup.
        if(((AppCompatActivity) getActivity()).getSupportActionBar()!=null){
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The presenter is made once, so a new view keeps currentSubjectId. subjectHistory is
        // a field and keeps its entries.
        if (presenter == null) presenter = new SubjectPresenter();
        // The toolbar's navigation button is handled by a ButtonClickListener that is given this
        // fragment.
        toolbar.setNavigationOnClickListener(new ButtonClickListener(7,this));
        subjectListView=view.findViewById(R.id.subject_list_view);
        // The list is given the same presenter each time the view is rebuilt, and the fragment is
        // stored as its click listener.
        subjectListView.attachPresenter(presenter);
        subjectListView.clickListener=this;
        return  view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity)getActivity()).backPressedCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores a subject only when the presenter is back at 0 while history still has entries,
        // popping the newest id as handleBackPress does. The refresh is skipped if the list view
        // has not been set.
        if( subjectHistory!=null&& subjectHistory.size()>0 && presenter != null && presenter.currentSubjectId == 0) {
            presenter.currentSubjectId = subjectHistory.get(subjectHistory.size() - 1);
            subjectHistory.remove(subjectHistory.size() - 1);
            if( subjectListView!=null){
                subjectListView.refresh();
            }
        }
    }
}
