package com.lapism.searchview;

/** Stand-in for lapism SearchView's Search: the listener interfaces of the search view. */
public final class Search {

    private Search() {
    }

    public interface OnQueryTextListener {
        void onQueryTextChange();

        void onQueryTextSubmit(String query);
    }

    public interface OnOpenCloseListener {
        void onClose();

        void onOpen();
    }
}
