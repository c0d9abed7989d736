/*
 * Shows recently visited book pages from CacheManagerNL as a RecentsList card stack. Tapping a
 * card reopens that page in PageActivity, and tapping outside or on the root closes the activity.
 * Entries with isLastVisit set become text cards: their stored string is Base64-decoded and parsed
 * with NBKParser. Other entries become image cards, whose string ImageUtil turns into a bitmap.
 * The two inner item views only locate their child views; all content is filled in by the
 * adapter's getView, not by bind.
 */
package org.valrito.noorlib.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import okhttp3.ResponseBody;

import org.valrito.android.widget.SelectableTextView;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.BookParagData;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.LocalVisitedBookHistory;
import org.valrito.noorlib.app.text.NBKParser;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.util.ImageUtil;

import tk.zielony.materialrecents.RecentsAdapter;
import tk.zielony.materialrecents.RecentsList;

public class RecentPagesActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_pages_acitivty);
        ((FrameLayout) findViewById(R.id.recent_root)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        RecentsList recents = findViewById(R.id.recent_pages);

        final List<LocalLastVisitedPage> lastVisitedPages = CacheManagerNL.getInstance().getLastVisitedPages();
        // The adapter is set only when there is at least one entry. With a null or empty list the
        // stack has no adapter.
        if (lastVisitedPages != null && lastVisitedPages.size() > 0) {
            recents.setAdapter(new RecentsAdapter() {
                @Override
                public final int getCount() {
                    return lastVisitedPages == null ? 0 : lastVisitedPages.size();
                }

                @Override
                public final String getTitle(int i) {
                    return lastVisitedPages.get(i).bookTitle;
                }

                @Override
                public final Drawable getIcon(int i) {
                    // The icon follows the same split as the card type: a text icon for text pages
                    // and a pdf icon for image pages.
                    if (lastVisitedPages.get(i).isLastVisit) {
                        return getResources().getDrawable(R.drawable.txt);
                    } else {
                        return getResources().getDrawable(R.drawable.pdf);
                    }
                }

                @Override
                public final BaseItemView getView(int i) {
                    BaseItemView itemView;
                    LocalLastVisitedPage visitedPage = lastVisitedPages.get(i);
                    if (visitedPage.isLastVisit) {
                        itemView = new BookListItemView();
                        try {
                            // Flag 0 is Base64.DEFAULT, and the bytes become a String in the
                            // platform charset (UTF-8 on Android). The decoded text overwrites the
                            // field on the cached entry itself. If decoding throws, the exception
                            // is swallowed and the field keeps its previous value.
                            visitedPage.lastVisitedText = new String(Base64.decode(visitedPage.lastVisitedText, 0));
                        } catch (Exception ignored) {
                        }
                        // A null text leaves the card blank. setLoading runs before the text is
                        // set because setLoading clears the text view.
                        if (visitedPage.lastVisitedText != null) {
                            ((BookListItemView) itemView).setLoading(false);
                            ((BookListItemView) itemView).textView.setText(((BookListItemView) itemView).parser.parse(visitedPage.lastVisitedText));
                        }
                        itemView.setBackgroundColor(Color.WHITE);
                    } else {
                        itemView = new BookListItemViewPDF();
                        // For image pages the same lastVisitedText field holds the image source.
                        Bitmap bitmap = ImageUtil.decodeBitmap(visitedPage.lastVisitedText);
                        ((BookListItemViewPDF) itemView).setLoading(false);
                        ((BookListItemViewPDF) itemView).imageView.setImageBitmap(bitmap);
                        itemView.setBackgroundColor(Color.WHITE);
                    }
                    return itemView;
                }
            });
        }

        recents.setOnItemClickListener(new RecentsList.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // The position indexes the same list the adapter reads, so card n reopens entry n.
                LocalVisitedBookHistory data = lastVisitedPages.get(position);
                PageActivity.openPage(RecentPagesActivity.this, data.bookId, data.volumeNumber, data.sectionId, data.pageNumber, false);
                finish();
            }

            @Override
            public final void onOutsideClick() {
                finish();
            }
        });
    }

    /**
     * Text card whose view lookups expect the views of the getLayoutId layout (book_page_item) to
     * exist once the base constructor returns. parser turns the decoded page text into the
     * displayed content.
     */
    public class BookListItemView extends BaseItemView<List<BookParagData>> {
        public SelectableTextView textView;
        public NBKParser parser;
        public ProgressBar progressBar;
        public TextViewEx loadingText;

        private TextViewEx pageNumber;
        /**
         * The handler is touched only in recycle, where any callbacks still posted to it are
         * dropped.
         */
        public Handler handler;


        public BookListItemView() {
            super(RecentPagesActivity.this);
            parser = new NBKParser();

            textView = findViewById(R.id.text);
            textView.setText("");

            setBackgroundColor(Color.WHITE);

            progressBar = findViewById(R.id.progress_bar);
            loadingText = findViewById(R.id.loading_text);
            pageNumber = findViewById(R.id.page_number);

            handler = new Handler();

            // Starts with the progress views hidden and the text empty.
            setLoading(false);

        }

        @Override
        public final void bind(int i, List<BookParagData> page) {

        }

        @Override
        public final void recycle() {
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * Shows or hides the progress bar and loading label together. It always clears the text,
         * so the content must be set after this call.
         */
        public void setLoading(boolean isLoading) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            loadingText.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            textView.setText("");
        }

        public int getLayoutId() {
            return R.layout.book_page_item;
        }
    }


    /**
     * Image variant of the card using the book_page_pdf layout. In that layout the view under
     * R.id.text is an ImageView.
     */
    public class BookListItemViewPDF extends BaseItemView<List<ResponseBody>> {
        public ImageView imageView;
        public ProgressBar progressBar;
        public TextViewEx loadingText;

        private TextViewEx pageNumber;
        public Handler handler;


        public BookListItemViewPDF() {
            super(RecentPagesActivity.this);

            imageView = findViewById(R.id.text);

            setBackgroundColor(Color.WHITE);

            progressBar = findViewById(R.id.progress_bar);
            loadingText = findViewById(R.id.loading_text);
            pageNumber = findViewById(R.id.page_number);

            handler = new Handler();

            setLoading(false);

        }

        @Override
        public final void bind(int i, List<ResponseBody> page) {

        }

        @Override
        public final void recycle() {
            handler.removeCallbacksAndMessages(null);
        }

        public void setLoading(boolean isLoading) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            loadingText.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            // Clears the bitmap for the same reason the text card clears its text: content is
            // applied after this call.
            imageView.setImageBitmap(null);
        }

        public int getLayoutId() {
            return R.layout.book_page_pdf;
        }
    }
}
