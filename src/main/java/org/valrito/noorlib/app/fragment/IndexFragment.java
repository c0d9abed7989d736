/*
 * Shows a book's table of contents as one flat list that grows in place, one TOCWrapper per row.
 * Binding a placeholder row starts loadChildren, and its reply replaces the placeholder with the
 * fetched entries. The first time that would leave the list empty, the reply also adds a pinned
 * header built from the book metadata. A counter in the adapter lets only the reply to the newest
 * request change the list. bookMetaData is read from the arguments in onCreate, which runs before
 * any row is bound.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.cells.IndexTOCCell;
import org.valrito.noorlib.app.cells.LoadingCell;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.app.net.model.Toc;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;

/**
 * Table of contents of the book given under "book". Levels are loaded lazily: a placeholder row
 * asks WebApi.getBookToc for the children of the entry it carries (the top level when it carries
 * none) as soon as it is bound. TocClickListener expands entries and reports choices to listener.
 */
public class IndexFragment extends Fragment {

    /**
     * Set from the "book" argument in onCreate and read by every load. It stays null when the
     * fragment has no arguments.
     */
    public BookMetaData bookMetaData;
    public TocInteractionListener listener;
    /**
     * Created anew in onCreateView, so each time the view is rebuilt the list starts again from a
     * single top-level placeholder.
     */
    public IndexAdapter adapter;

    public interface TocInteractionListener {
        void onTocSelected(TOCWrapper item);
    }

    /**
     * One row: a TOC entry, the pinned book header, or a placeholder for children still loading.
     */
    public static class TOCWrapper {
        /**
         * Null for the top-level placeholder made in onCreateView, which makes loadChildren ask
         * for the top level.
         */
        public Toc toc;
        public boolean isHeader;
        public boolean isPinned;
        /**
         * Set when a load fails. A failed placeholder is drawn in an IndexTOCCell instead of a
         * LoadingCell, and clearing the flag on a tap lets the next bind load again.
         */
        public boolean failed;
        /**
         * Set before the request and cleared only on error, so binding the row twice does not
         * start a second load.
         */
        public boolean loading;
        public boolean placeholder;
        public boolean expanded;
        public boolean selected;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class IndexAdapter extends RecyclerView.Adapter<ViewHolder> {
        public final IndexFragment fragment = IndexFragment.this;
        public ArrayList<TOCWrapper> items = new ArrayList<>();
        /**
         * Id of the latest load; a reply to an older one is dropped.
         */
        public long currentRequestId;
        /**
         * The sum of the sizes of all successful replies, only ever added to.
         */
        public int totalCount;
        public int state;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            TOCWrapper wrapper = items.get(position);
            // A failed placeholder reports type 0, so it gets an IndexTOCCell that can show the
            // error text. A placeholder that has not failed gets type 1, the LoadingCell.
            return wrapper.placeholder && !wrapper.failed ? 1 : 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell = viewType == 1 ? new LoadingCell(parent.getContext()) : new IndexTOCCell(parent.getContext());
            // These cells are built in code with no parent to inflate against, so the params are
            // set here: rows fill the width and wrap their height.
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TOCWrapper wrapper = items.get(position);
            if (wrapper.placeholder) {
                // Loads at most once per attempt. loading stays true until a reply comes, and a
                // failed row waits for a tap that clears failed.
                if (!wrapper.failed && !wrapper.loading) {
                    loadChildren(wrapper);
                }
                if (wrapper.failed) {
                    // A tap on a failed placeholder loads it again.
                    IndexTOCCell cell = (IndexTOCCell) holder.itemView;
                    cell.titleView.setText(R.string.connect_to_server_failed_try_again_later);
                    cell.hasChildIcon.setVisibility(View.GONE);
                    cell.expandedIcon.setVisibility(View.GONE);
                    // Clears a title listener left from an earlier bind of this recycled cell, so
                    // only the row-wide retry handler answers the tap.
                    cell.titleView.setOnClickListener(null);
                    cell.setOnClickListener(v -> {
                        wrapper.failed = false;
                        // Looks the index up at tap time, because rows before this one may have
                        // been added or removed since the bind.
                        notifyItemChanged(items.indexOf(wrapper));
                    });
                }
                // A placeholder that is still loading keeps its LoadingCell as created and binds
                // nothing more.
                return;
            }
            IndexTOCCell cell = (IndexTOCCell) holder.itemView;
            cell.titleView.setText(wrapper.toc.getNodeTitle());
            cell.expandedIcon.setVisibility(wrapper.expanded ? View.VISIBLE : View.GONE);
            // A leaf entry's child icon is INVISIBLE rather than GONE, so it keeps its space and
            // titles stay aligned whether or not an entry has children.
            cell.hasChildIcon.setVisibility(!wrapper.expanded && wrapper.toc.hasChildren() ? View.VISIBLE : View.INVISIBLE);
            cell.setBackgroundColor(ContextCompat.getColor(cell.getContext(), wrapper.selected || wrapper.isHeader ? R.color.white : R.color.overlay_translucent));
            // As in SubjectsFragment: the title reports the entry, the rest of the row expands it.
            cell.titleView.setOnClickListener(new TocClickListener(this, holder, 0));
            cell.setOnClickListener(new TocClickListener(this, holder, 1));
        }

        /**
         * Asks for the children of the placeholder's entry; the header (node id -1) and a
         * placeholder without an entry ask for the top level.
         */
        public void loadChildren(final TOCWrapper wrapper) {
            wrapper.loading = true;
            final IndexAdapter adapter = this;
            // The id is raised before the request is sent, so the id captured here is still the
            // newest when the reply checks it unless another load has started in the meantime.
            final long requestId = ++currentRequestId;
            // A Long is used so that null can be passed. A node id of 42 passes 42, and any
            // negative id passes null.
            Long parentNodeId = wrapper.toc == null || wrapper.toc.getNodeId() < 0 ? null : wrapper.toc.getNodeId();
            Service service = Service.getInstance();
            // The language is taken from Lingver on each call, so a language switch applies to the
            // next level that loads.
            service.enqueue(service.webApi.getBookToc(Lingver.getInstance().getLanguage(), "noorlib.mobile.app", bookMetaData.getBookId(), parentNodeId, 0, 1000), new ServiceResultCallback<List<Toc>>() {

                @Override
                public final void onSuccess(List<Toc> toc) {
                    // A result whose requestId no longer matches the adapter's current id is dropped, so a
                    // stale load cannot edit the list.
                    if (requestId != adapter.currentRequestId)
                        return;
                    adapter.totalCount += toc.size();
                    int wrapperIndex = adapter.items.indexOf(wrapper);
                    // A reply for a placeholder that is no longer in the list changes nothing.
                    if (wrapperIndex < 0)
                        return;
                    // The placeholder wrapper is removed, and the loaded entries take its place at the same
                    // index.
                    adapter.items.remove(wrapperIndex);
                    adapter.notifyItemRemoved(wrapperIndex);
                    // If the placeholder was the only item, a pinned header built from the book's first
                    // section goes first. This requires getSections() to be non-empty. The insert point then
                    // moves from 0 to 1.
                    if (adapter.items.size() == 0) {
                        //add header
                        Toc header = new Toc();
                        header.setNodeTitle(adapter.fragment.bookMetaData.getBookTitle());
                        header.setBookId(adapter.fragment.bookMetaData.getBookId());
                        header.setSection(
                                adapter.fragment
                                        .bookMetaData
                                        .getSections()
                                        .get(0)
                                        .getSectionNumber()
                        );
                        header.setPageNumber(
                                adapter.fragment
                                        .bookMetaData
                                        .getSections()
                                        .get(0)
                                        .getStartPage()
                        );
                        // The header gets no parent and no node id and is marked as having
                        // children, like an expandable top-level entry.
                        header.markHasChildren();
                        header.clearParentId();
                        header.clearNodeId();
                        final IndexFragment.TOCWrapper wrapper = new IndexFragment.TOCWrapper();
                        // isHeader makes onBindViewHolder paint this row white, as it does a
                        // selected entry.
                        wrapper.isHeader = true;
                        wrapper.isPinned = true;
                        wrapper.toc = header;

                        adapter.items.add(0, wrapper);
                        adapter.notifyItemInserted(0);

                        wrapperIndex += 1;
                    }
                    // Entries keep their order. For example, with wrapperIndex 1 and 3 entries they land at
                    // indices 1, 2 and 3.
                    for (int i = 0; i < toc.size(); i += 1) {
                        Toc t = toc.get(i);
                        final IndexFragment.TOCWrapper wrapper = new IndexFragment.TOCWrapper();
                        wrapper.toc = t;
                        adapter.items.add(wrapperIndex + i, wrapper);

                    }
                    // A single range notification covers every inserted entry and comes after the
                    // list already holds them.
                    adapter.notifyItemRangeInserted(wrapperIndex, toc.size());
                }

                @Override
                public final void onError(String error) {
                    if (requestId != adapter.currentRequestId)
                        return;
                    int wrapperIndex = adapter.items.indexOf(wrapper);
                    if (wrapperIndex < 0)
                        return;
                    // On error the placeholder stays in the list, marked failed and no longer loading.
                    wrapper.failed = true;
                    wrapper.loading = false;
                    // Rebinding the row draws it as failed, with the retry handler attached.
                    adapter.notifyItemChanged(wrapperIndex);
                }

                @Override
                public final void onEmpty() {
                    if (requestId != adapter.currentRequestId)
                        return;
                    int wrapperIndex = adapter.items.indexOf(wrapper);
                    if (wrapperIndex < 0)
                        return;
                    // An empty result removes the placeholder and inserts nothing.
                    adapter.items.remove(wrapperIndex);
                    // Nothing takes the placeholder's place, so that level shows no rows. loading
                    // is not reset because the wrapper has left the list.
                    adapter.notifyItemRemoved(wrapperIndex);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getSerializable needs BookMetaData to be Serializable, and a missing key leaves
            // bookMetaData null.
            bookMetaData = (BookMetaData) args.getSerializable("book");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is a RecyclerView built in code, with no layout file.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
        adapter = new IndexAdapter();
        // The first row is the placeholder of the top level.
        TOCWrapper root = new TOCWrapper();
        root.placeholder = true;
        // Added before setAdapter, so the first layout binds this placeholder and starts the
        // top-level load without any explicit call.
        adapter.items.add(root);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
