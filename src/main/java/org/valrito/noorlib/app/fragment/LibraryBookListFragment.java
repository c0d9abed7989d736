/*
 * Shows the books of one library as a lazily paged list. onCreate reads the library id from the
 * "libId" argument. loadPage sends the app language, that id and the page number through
 * getSpecialBooks, then unwraps the LibraryBookResult into the plain list the base class expects.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.yariksoffice.lingver.Lingver;

import java.util.List;

import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.model.LibraryBookResult;
import org.valrito.noorlib.app.net.model.request.LibraryBooksRequest;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

@SuppressLint("ParcelCreator")
public class LibraryBookListFragment extends
        SmartFragmentRecyclerView<LibraryBookResult.Book> implements Parcelable {
    public static final int defaultZero = 0;
    /**
     * Stays 0 when the fragment has no arguments, and Bundle.getInt also gives 0 when the key is
     * missing.
     */
    public int libraryId = defaultZero;

    @Override
    public final DataResult<List<LibraryBookResult.Book>> loadPage(int pageNumber) {
        final String lang = Lingver.getInstance().getLanguage();
        LibraryBooksRequest request = new LibraryBooksRequest(lang, libraryId);
        // Here the page number itself is sent, not an offset as the other lists compute.
        request.setPageNumber(pageNumber);
        Service service = Service.getInstance();
        DataResult<LibraryBookResult> res = service.
                execute(service.webApi.getSpecialBooks(request));
        // A fresh result is built, so only the list is carried over from the response. Success
        // depends only on whether a body came back, not on res.success.
        DataResult<List<LibraryBookResult.Book>> result = new DataResult<>();
        LibraryBookResult libraryBookResult = res.data;
        if (libraryBookResult != null) {
            result.data = libraryBookResult.getResultList();
            result.success = true;
        } else {
            result.success = false;
        }
        return result;
    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(10, this);
    }

    @Override
    public final void initRecyclerView() {

    }

    /**
     * libraryId must be read here, before any page loads, since loadPage uses it for every
     * request.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            libraryId = args.getInt("libId");
        }
    }

    @Override
    public final int describeContents() {
        return defaultZero;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }
}
