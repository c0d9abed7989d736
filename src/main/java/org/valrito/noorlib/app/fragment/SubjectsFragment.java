/*
 * Shows the top level of the subject tree as a list. onViewCreated starts a SubjectLoader, which
 * on a background thread takes the subject list from CacheManagerNL's in-memory list, from the web
 * API when connected, or from cacheManager.getSubjects() otherwise. Back on the main thread the
 * loader stores the list in subjects, wraps each level-2 item in a SubjectWrapper inside wrappers,
 * and refreshes IndexAdapter, which draws one SubjectIndexCell per wrapper. The wrappers also
 * carry the selected flag read during binding, and they are written to the saved state.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.MultiFragmentClickListener;
import app.ui.listeners.SearchResultsListener;

import com.google.gson.GsonBuilder;
import com.yariksoffice.lingver.Lingver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.valrito.android.net.NetworkUtils;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.cells.SubjectIndexCell;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.SubjectItem;
import org.valrito.noorlib.app.net.SubjectWrapper;
import org.valrito.noorlib.app.net.inputmodel.SubjectInputModel;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;

public class SubjectsFragment extends Fragment {

    /**
     * When set, onDestroyView requires this to be a SearchResultsListener whose activity is a
     * MainActivity.
     */
    public SubjectsInteractionListener interactionListener;

    public ProgressBar progressBar;

    /**
     * Holds every loaded item at every level. Only the level-2 items become rows.
     */
    public List<SubjectItem> subjects = new ArrayList<>();

    public IndexAdapter adapter;

    /**
     * Plain holder: the cell itself is the item view, and binding reads it back through itemView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(SubjectIndexCell itemView) {
            super(itemView);
        }
    }


    /**
     * Rows come from wrappers, not from subjects, so the item count is the number of wrappers.
     */
    public class IndexAdapter extends RecyclerView.Adapter {
        public final SubjectsFragment fragment = SubjectsFragment.this;

        @Override
        public int getItemCount() {
            return wrappers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            SubjectIndexCell cell = (SubjectIndexCell) viewHolder.itemView;

            SubjectWrapper wrapper = wrappers.get(position);
            cell.titleView.setText(wrapper.subjectItem.nodeTitle);
            cell.countView.setVisibility(View.VISIBLE);
            // The book count is formatted with the default locale, then passed through
            // MainActivity.toPersianDigits.
            cell.countView.setText(MainActivity.toPersianDigits(String.format(Locale.getDefault() ,"%d کتاب" ,wrapper.subjectItem.numberOfBooks)));

            // Every branch sets both icons and the background, because a recycled cell keeps
            // whatever the previous row set. A selected row shows the expanded icon on white. An
            // unselected level-2 row shows the has-children icon only when hasChildren is true,
            // and otherwise uses INVISIBLE so the icon keeps its space. Any other level hides both
            // icons on the translucent overlay background.
            if (wrapper.selected) {
                cell.expandedIcon.setVisibility(View.VISIBLE);
                cell.hasChildIcon.setVisibility(View.GONE);
                cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            } else if (wrapper.subjectItem.levelNumber == 2) {
                cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                if (wrapper.subjectItem.hasChildren) {
                    cell.expandedIcon.setVisibility(View.GONE);
                    cell.hasChildIcon.setVisibility(View.VISIBLE);
                } else {
                    cell.expandedIcon.setVisibility(View.GONE);
                    cell.hasChildIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                cell.expandedIcon.setVisibility(View.INVISIBLE);
                cell.hasChildIcon.setVisibility(View.INVISIBLE);
                cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.overlay_translucent));
            }

            // The title and the whole cell both get a SubjectClickListener on this adapter and
            // holder, told apart by selectors 0 and 1. The count view goes to
            // MultiFragmentClickListener instead.
            cell.titleView.setOnClickListener(new SubjectClickListener(this ,viewHolder, 0));

           cell.countView.setOnClickListener(new MultiFragmentClickListener(0, cell));

            cell.setOnClickListener(new SubjectClickListener(this ,viewHolder, 1));
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Cells are built in code rather than inflated. The layout params make each row as
            // wide as the list and as tall as its content.
            SubjectIndexCell cell = new SubjectIndexCell(context);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(cell);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subject_fragment, container, false);

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IndexAdapter();
        recyclerView.setAdapter(adapter);
        DividerItemDecorationEx itemDecorator = new DividerItemDecorationEx(getActivity());
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_dark);
        itemDecorator.setDivider(d);
        recyclerView.addItemDecoration(itemDecorator);
        // progressBar must be assigned here, before onViewCreated starts the loader, because
        // onPreExecute shows it.
        progressBar = root.findViewById(R.id.subjects_pb);
        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Parent id 0 requests the whole tree. Results come back in onPostExecute on the main
        // thread.
        new SubjectLoader(this).execute(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (interactionListener != null) {
            // Both casts throw ClassCastException if the listener is not a SearchResultsListener
            // or its activity is not a MainActivity.
            MainActivity activity = (MainActivity) ((SearchResultsListener) interactionListener).activity;
            int index = MainActivity.defaultIndex;
            // Only fails when the listener has no hosting activity.
            activity.getClass();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending load does not keep a destroyed
     * fragment alive.
     */
    public static class SubjectLoader extends AsyncTask<Integer,Void,List<SubjectItem>> {

        public WeakReference<SubjectsFragment> fragmentRef;

        public SubjectLoader(SubjectsFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<SubjectItem> doInBackground(Integer... parentNodeIds) {
            CacheManagerNL cacheManager = CacheManagerNL.getInstance();
            // Only the first id is read. Calling execute with no argument throws
            // ArrayIndexOutOfBoundsException.
            long parentId = parentNodeIds[0].intValue();
            List<SubjectItem> result;
            // A non-empty in-memory list is returned whatever parentId is, so after one successful
            // load no further request is made. An empty list counts as not cached.
            if (!cacheManager.subjects.isEmpty()) {
                result = cacheManager.subjects;
            } else if (NetworkUtils.isConnected(cacheManager.context)) {
                Service service = Service.getInstance();
                Long id = parentId;
                DataResult response;
                // Id 0 fetches the whole tree and any other id fetches the subtree under that
                // parent. Both requests pass the current Lingver language.
                if (id.longValue() == 0L) {
                    response = service.execute(service.webApi.getSubjectTree(Lingver.getInstance().getLanguage(), "your-app-id"));
                } else {
                    response = service.execute(service.webApi.getSubjectTreeByParent(id, Lingver.getInstance().getLanguage(), "your-app-id"));
                }
                // A failed request falls back to cacheManager.getSubjects(), which is also the
                // path taken when there is no connection.
                if (!response.success) {
                    result = cacheManager.getSubjects();
                } else {
                    Object data = response.data;
                    List<SubjectItem> list;
                    // Null data becomes an empty list. That list is cached, but because it is
                    // empty the next run fetches again.
                    if (data == null) {
                        list = Collections.emptyList();
                    } else {
                        list = ((SubjectInputModel) data).getSubjectTree();
                    }
                    // The list is kept in memory and also saved as JSON under the preference key
                    // "subjects", with null fields written out.
                    cacheManager.subjects = list;
                    GsonBuilder builder = new GsonBuilder();
                    builder.serializeNulls();
                    cacheManager.putPreference("subjects", builder.create().toJson(list));
                    result = cacheManager.subjects;
                }
            } else {
                result = cacheManager.getSubjects();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SubjectItem> subjectItems) {
            super.onPostExecute(subjectItems);
            // Results apply only while the fragment is still referenced and isAdded() holds. Otherwise
            // they are dropped.
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()){
                fragmentRef.get().progressBar.setVisibility(View.GONE);
                fragmentRef.get().subjects = subjectItems;

                // wrappers are built only while empty, so a repeated load adds no duplicate rows.
                // For example, items at levels 2, 3 and 2 give two wrappers. A null list gives
                // none, but the adapter is still refreshed.
                if (fragmentRef.get().wrappers.isEmpty()) {
                    if (fragmentRef.get().subjects != null) {
                        for (SubjectItem item : fragmentRef.get().subjects) {
                            if (item.levelNumber == 2) {
                                SubjectWrapper wrapper = new SubjectWrapper();
                                wrapper.subjectItem = item;
                                fragmentRef.get().wrappers.add(wrapper);
                            }
                        }
                    }
                }
                fragmentRef.get().adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // There is no null check here because execute() runs this step on the caller's thread
            // while onViewCreated still holds the fragment, and progressBar was already set in
            // onCreateView.
            fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Top-level rows shown by IndexAdapter. Each wrapper holds one level-2 SubjectItem and its
     * selected flag.
     */
    public ArrayList<SubjectWrapper> wrappers = new ArrayList<>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current rows under "items". putParcelableArrayList requires SubjectWrapper to
        // be Parcelable.
        outState.putParcelableArrayList("items", wrappers);
    }


    public interface SubjectsInteractionListener {
    }

}
