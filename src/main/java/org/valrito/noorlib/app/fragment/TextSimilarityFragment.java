/*
 * The query is read from the "q" argument in onCreate, before any load. The
 * FragmentItemViewFactory of kind 17 builds the rows, and each ViewHolder shows a book title and
 * paragraph. Tapping a row opens that paragraph's page in PageActivity.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.TextSimilarity;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

/**
 * Lists paragraphs similar to the text in query. Items are loaded at once through the shared
 * Service instance.
 */
public class TextSimilarityFragment extends SmartFragmentRecyclerView<TextSimilarity> {

    public static final int DEFAULT_INDEX = 0;

    public String query = "";

    @Override
    public final DataResult<List<TextSimilarity>> loadPage(int pageNumber) {
        Service service = Service.getInstance();
        return service.execute(service.webApi.getTextSimilarity(query));
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        // Rows are built by the kind 17 factory with this fragment as its target.
        return new FragmentItemViewFactory(17, this);
    }

    public class ViewHolder extends BaseItemView<TextSimilarity> {

        public TextViewEx pathView, textView;

        public ViewHolder(Context context) {
            super(context);
            pathView = findViewById(R.id.ts_path);
            textView = findViewById(R.id.ts_text);
        }

        @Override
        public final void bind(int i, TextSimilarity data) {
            final TextSimilarity similarity = (TextSimilarity) data;
            pathView.setText(MainActivity.toPersianDigits(similarity.getBookTitle()));
            // Removes each "BookID" followed by word characters before converting digits. For
            // example, "see BookID42 here" becomes "see  here". getParagPlainText() must not be
            // null.
            textView.setText(MainActivity.toPersianDigits(similarity.getParagPlainText().replaceAll("(BookID)\\w+","")));
            // A new listener replaces the old one on every bind, so a recycled row opens the book
            // of its current data at that match's volume, section and page.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageActivity.openPage(getContext(),
                            similarity.getBookId(),
                            similarity.getVolumeNumber(),
                            similarity.getSectionId(),
                            similarity.getPageNumber(),
                            false);
                }
            });
        }

        @Override
        public final int getLayoutId() {
            return R.layout.text_similarity_item;
        }
    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.COMPLETE;
    }

    @Override
    public final void initRecyclerView() {

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // If arguments exist but lack "q", getString returns null, so query becomes null
            // rather than staying empty.
            query = args.getString("q");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
