/*
 * Shows a lazily paged, two-column grid of LibraryInfo entries fetched through
 * webApi.getSpecialList, twenty per page, in the language currently set in Lingver. The base
 * recycler fragment calls loadPage for each page and builds rows through the factory from
 * createItemViewFactory. Each row is a LibraryViewHolder that binds one entry. Spacing is added in
 * onCreateView, and the columns and view cache size are set in onActivityCreated, both after the
 * base class has created recyclerView.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.grid.GridSpacingItemDecoration;
import com.yariksoffice.lingver.Lingver;

import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.model.LibraryInfo;
import org.valrito.noorlib.app.net.model.request.BaseRequest;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

public class LibraryListFragment extends SmartFragmentRecyclerView<LibraryInfo> implements Parcelable {

    public BaseItemView.OnItemClickListener<LibraryInfo> itemClickListener;

    public static final int DEFAULT_COUNT = 0;

    /**
     * Row view for one LibraryInfo; as an inner class it holds the enclosing fragment, whose
     * getString formats the count in bind.
     */
    public class LibraryViewHolder extends BaseItemView<LibraryInfo> {
        public final LibraryListFragment fragment = LibraryListFragment.this;
        public ViewGroup itemRoot;
        public TextView itemImage;
        public TextView itemCount;

        public LibraryViewHolder(Context context) {
            super(context);
            itemRoot = (ViewGroup) findViewById(R.id.lib_item_root);
            itemImage = (TextView) findViewById(R.id.lib_item_image);
            itemCount = (TextView) findViewById(R.id.lib_item_count);
        }

        @Override
        public final void bind(final int position, final LibraryInfo object) {
            final LibraryInfo bookList = (LibraryInfo) object;
            // A new listener is attached on every bind, so a recycled row reports the item and
            // position it shows now, not an earlier one.
            itemRoot.setOnClickListener(new LibraryClickListener(this, bookList, position));
            itemImage.setText(bookList.getSpecialTitle());
            // The count text is the lib_count_pl string filled with the book count, then passed
            // through MainActivity.toPersianDigits before display.
            itemCount.setText(MainActivity.toPersianDigits(LibraryListFragment.this.getString(R.string.lib_count_pl, bookList.getSpecialBookCount())));
        }

        @Override
        public final int getLayoutId() {
            return R.layout.library_list_item;
        }
    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public final DataResult<List<LibraryInfo>> loadPage(int pageIndex) {
        // Pages start at 1: the offset is (pageIndex - 1) * 20 with a page size of 20, so page 1
        // asks for items 0–19 and page 3 for items 40–59.
        BaseRequest request = new BaseRequest((pageIndex - 1) * 20, 20);
        request.setLanguage(Lingver.getInstance().getLanguage());
        Service service = Service.getInstance();
        // Runs the request synchronously through Service.execute and hands its DataResult back to
        // the base class.
        return service.execute(service.webApi.getSpecialList(request));
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(11, this);
    }

    @Override
    public final void initRecyclerView() {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two grid columns, and a view cache of 100 that keeps built rows instead of rebinding
        // them while scrolling.
        setColumnCount(2);
        recyclerView.mRecyclerView.setItemViewCacheSize(100);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Added after super.onCreateView, which this method relies on to have created
        // recyclerView.
        GridSpacingItemDecoration spacing = new GridSpacingItemDecoration(1, 8);
        recyclerView.mRecyclerView.addItemDecoration(spacing);
        return v;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

}
