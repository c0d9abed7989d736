/*
 * Hosts a book's table of contents inside PageActivity. onCreate reads BookMetaData from the
 * "book" argument. onCreateView embeds an IndexFragment, with this fragment as its listener, and
 * installs the toolbar as the activity's action bar. Each selection is logged and then forwarded
 * to interaction, which the caller must set to receive it.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.util.FireBaseEventUtil;

public class TocInBookFragment extends Fragment implements IndexFragment.TocInteractionListener{

    public BookMetaData bookMetaData;
    public TocInBookInteraction interaction;
    public String bookTitle;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            bookMetaData = (BookMetaData) args.getSerializable("book");
            // When arguments exist, "book" must be among them, since its title is read at once.
            bookTitle = bookMetaData.getBookTitle();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // findItem returns null when the menu has no stack item, so this relies on that item being
        // present.
        MenuItem item = menu.findItem(R.id.stack);
        item.setVisible(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toc_in_book, container, false);

        // Every onCreateView builds a fresh IndexFragment and replaces the placeholder, so a
        // recreated view gets a new index with the same "book" metadata.
        IndexFragment indexFragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putSerializable("book", bookMetaData);
        indexFragment.setArguments(args);
        indexFragment.listener = this;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.toc_place_holder, indexFragment, null);
        ft.commit();


        Toolbar toolbar = view.findViewById(R.id.toc_toolbar);
        toolbar.setTitle(R.string.table_of_content);
        toolbar.setSubtitle(bookTitle);
        // setElevation exists on views only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setElevation(4);
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // The up and home buttons are enabled only when the activity actually has an action bar
        // after the toolbar is installed.
        if(((AppCompatActivity)getActivity()).getSupportActionBar()!=null){
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        MainActivity.applyToolbarFont(toolbar,getContext());
        // Without this call, onCreateOptionsMenu would not run and the stack item would stay
        // visible.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Casts the host to PageActivity, so this fragment works only inside that activity. The page
     * app bar is shown here and hidden again in onResume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        ((PageActivity) requireActivity()).appBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResume() {
        // INVISIBLE hides the app bar but keeps its layout space.
        super.onResume();
        ((PageActivity) requireActivity()).appBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onTocSelected(IndexFragment.TOCWrapper item) {
        // The analytics event needs both item and item.toc. A null item is still forwarded to
        // interaction below.
        if (item != null && item.toc != null) {
            String Id = String.valueOf(item.toc.getNodeId());
            String title = item.toc.getNodeTitle();
            Bundle bundle = new Bundle();
            bundle.putString("Id", Id);
            bundle.putString("Title", title);
            FireBaseEventUtil.logEvent(bundle, "onTocSelect");
        }
        if (interaction != null) {
            interaction.onTocSelected(item);
        }
    }

    /**
     * Adds no methods of its own; it is only a named subtype of the index listener.
     */
    public interface TocInBookInteraction extends IndexFragment.TocInteractionListener {

    }

}
