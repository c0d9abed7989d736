package org.valrito.noorlib.app.fragment;

import java.util.List;

import org.valrito.noorlib.app.net.model.Toc;
import org.valrito.noorlib.service.ServiceResultCallback;

class IndexFragment$IndexAdapter$1 implements ServiceResultCallback<List<Toc>> {

    public final IndexFragment.IndexAdapter adapter;
    public final IndexFragment.TOCWrapper wrapper;
    public final long requestId;

    public IndexFragment$IndexAdapter$1(IndexFragment.IndexAdapter adapter, long requestId, IndexFragment.TOCWrapper wrapper) {

        this.adapter = adapter;
        this.requestId = requestId;
        this.wrapper = wrapper;
    }

    @Override
    public final void onSuccess(List<Toc> toc) {
        // A result whose requestId no longer matches the adapter's current id is dropped, so a
        // stale load cannot edit the list.
        if (requestId != adapter.currentRequestId)
            return;
        adapter.totalCount += toc.size();
        int wrapperIndex = adapter.items.indexOf(wrapper);
        if (wrapperIndex < 0)
            return;
        // The placeholder wrapper is removed, and the loaded entries take its place at the same
        // index.
        adapter.items.remove(wrapperIndex);
        adapter.l(wrapperIndex);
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
            header.markHasChildren();
            header.clearParentId();
            header.clearNodeId();
            final IndexFragment.TOCWrapper wrapper = new IndexFragment.TOCWrapper();
            wrapper.isHeader = true;
            wrapper.isPinned = true;
            wrapper.toc = header;

            adapter.items.add(0, wrapper);
            adapter.g(0);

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
        adapter.j(wrapperIndex, toc.size());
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
        adapter.f(wrapperIndex);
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
        adapter.l(wrapperIndex);
    }
}
