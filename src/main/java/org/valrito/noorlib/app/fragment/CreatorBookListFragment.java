/*
 * Loads one author's books a page at a time for a lazily filled recycler list. onCreate takes the
 * author id and name from the fragment arguments. loadPage sends them with the page number and
 * current app language to the author-books web call, then copies the outcome into a typed
 * DataResult. The Parcelable methods report no contents and write nothing to the parcel.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.yariksoffice.lingver.Lingver;

import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.model.LibraryBookResult;
import org.valrito.noorlib.app.net.model.request.CreatorBooksRequest;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

@SuppressLint("ParcelCreator")
public class CreatorBookListFragment extends SmartFragmentRecyclerView<LibraryBookResult.Book> implements
        Parcelable {
    /**
     * Starting author id, kept when the arguments hold no "id" entry.
     */
    public static final int DEFAULT_VALUE = 0;
    public String authorName;
    public int authorId;

    public CreatorBookListFragment() {
        super();
        authorName = "";
        authorId = DEFAULT_VALUE;
    }

    @Override
    public final void initRecyclerView() {
    }

    /**
     * Runs one request per page and converts its untyped result. On success the book list comes
     * from getResultList(). On failure only the status, error code and message are copied, so data
     * stays unset.
     */
    @Override
    public final DataResult<List<LibraryBookResult.Book>> loadPage(int pageNumber) {
        DataResult<List<LibraryBookResult.Book>> result = new DataResult<List<LibraryBookResult.Book>>();

        // The language is read on every call, so a language change takes effect from the next page
        // loaded.
        CreatorBooksRequest request = new CreatorBooksRequest(authorId,
                pageNumber, Lingver.getInstance().getLanguage(), authorName);

        DataResult webResult = Service.getInstance().execute(
                Service.getInstance().webApi.getAuthorBooks(request));

        // The cast assumes a successful author-books call always carries a LibraryBookResult; any
        // other payload would throw ClassCastException here.
        if (webResult.success) {
            result.success = true;
            result.data = ((LibraryBookResult) webResult.data)
                    .getResultList();
            result.statusCode = webResult.statusCode;
            result.message = webResult.message;
        } else {
            result.success = false;
            result.statusCode = webResult.statusCode;
            result.errorCode = webResult.errorCode;
            result.message = webResult.message;
        }

        return result;
    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(6, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the constructor defaults stay: an empty name and id 0. With arguments,
        // a missing "and" key gives a null name.
        if (getArguments() != null) {
            authorName = getArguments().getString("and");
            authorId = getArguments().getInt("id");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Sets an opaque white background over the inherited list view.
        view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(
                getContext(), R.color.white));
        return view;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

    }
}
