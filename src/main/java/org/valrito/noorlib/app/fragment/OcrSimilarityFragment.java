/*
 * Shows the paged results for one stored OCR image search, whose request id comes from the
 * fragment arguments under requestId. The base recycler fragment calls loadPage lazily, twenty
 * results per page. Each result is drawn by ViewHolder, which lists its snippets as separate
 * clickable text views.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.OcrSimilarity;
import org.valrito.noorlib.app.net.Searcher;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

public class OcrSimilarityFragment extends SmartFragmentRecyclerView<OcrSimilarity> implements Parcelable {

    public static final int DEFAULT_STATE = 0;

    /**
     * Set in onCreate from the arguments; loadPage sends it with every page request, so a page
     * fetched before onCreate would ask for id 0.
     */
    public long requestId = 0;

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public final DataResult<List<OcrSimilarity>> loadPage(int pageIndex) {
        Searcher.getInstance();
        Service service = Service.getInstance();
        // Unlike the offset math in LibraryListFragment, the page index goes to the API unchanged,
        // with a page size of 20.
        return service.execute(service.webApi.getImageSimilarityResult(requestId, pageIndex, 20));
    }

    @Override
    public final void initRecyclerView() {
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(13, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required and a missing bundle fails at once; a bundle without requestId
        // yields DEFAULT_STATE, which is 0.
        if (bundle == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        this.requestId = bundle.getLong("requestId", DEFAULT_STATE);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    public class ViewHolder extends BaseItemView<OcrSimilarity> {

        public TextViewEx pathView;
        public LinearLayout resultContainer;

        public ViewHolder(Context context) {
            super(context);
            pathView = (TextViewEx) findViewById(R.id.ts_path);
            resultContainer = (LinearLayout) findViewById(R.id.result_container);
        }

        @Override
        public final void bind(int position, OcrSimilarity object) {
            final OcrSimilarity ocrSimilarity = (OcrSimilarity) object;
            pathView.setText(Html.fromHtml(MainActivity.toPersianDigits(ocrSimilarity.getTitle())));
            List<OcrSimilarity.Snippet> snippets = ocrSimilarity.getSnippets();
            // Clearing first matters because rows are reused; without it a recycled row would keep
            // the previous result's snippets and append the new ones after them.
            resultContainer.removeAllViews();
            if (snippets != null) {
                for (OcrSimilarity.Snippet snippet : snippets) {
                    // Digits are converted before HTML parsing, so markup in the snippet text is
                    // rendered as styled spans, as with the title.
                    Spanned parsedSnippet = Html.fromHtml(MainActivity.toPersianDigits(snippet.getText()));
                    TextViewEx similarityText = (TextViewEx) View.inflate(getContext(), R.layout.ocr_result_text_item, null);
                    similarityText.setText(parsedSnippet);
                    // Each snippet gets its own listener holding both the parent result and that
                    // snippet, so a click identifies exactly one passage.
                    similarityText.setOnClickListener(new ActionClickListener(DEFAULT_STATE, this, ocrSimilarity, snippet));
                    resultContainer.addView(similarityText);
                }
            }
        }

        @Override
        public final int getLayoutId() {
            return R.layout.ocr_similarity_item;
        }
    }
}
