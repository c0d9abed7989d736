/*
 * Shows a footnote in a dialog when a footnote link in a book page's text is touched. On a
 * touch-down it looks for a SimpleUrlSpan under the touch point. If the link's scheme is
 * "footnote", it fetches the loaded page content for the item's position. It then finds the footer
 * span whose note id equals the link host and shows that span's text in a styled AlertDialog.
 * Touches on footnote links are reported as handled; all other touches return false, so normal
 * text-view touch handling goes on.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.valrito.android.text.style.SimpleUrlSpan;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.fragment.FragmentItemViewFactory;
import org.valrito.noorlib.app.net.model.PageTextContent;
import org.valrito.noorlib.app.text.NBKParser;

public final class UrlTouchListener implements View.OnTouchListener {

    /**
     * Supplies the textView that is searched for links. Its text selection listener's target must
     * be a BookListItemView, and that view's interaction listener must be a
     * BookPageAdapterListener, as the casts below require.
     */
    public final BookPageFragment.BookListItemView itemView;

    public UrlTouchListener(BookPageFragment.BookListItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Only ACTION_DOWN is checked, so the dialog appears as the finger lands, and later move
        // or up events return false.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Spans are looked up at the touch coordinates. When several overlap, the first one is
            // used.
            URLSpan[] spans = itemView.textView.getSpansAt(event.getX(), event.getY(), SimpleUrlSpan.class);
            if (spans != null && spans.length > 0) {
                FragmentItemViewFactory clickListener = itemView.textSelectionListener;
                String url = spans[0].getURL();
                BookPageFragment.BookListItemView view = (BookPageFragment.BookListItemView) clickListener.target;
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (uri.getScheme().equalsIgnoreCase("footnote")) {
                    // Content is looked up by the item's position in the fragment's loaded pages.
                    // A page with no content or no footnotes shows nothing, but the touch still
                    // counts as handled.
                    PageTextContent content = ((BookPageAdapterListener) view.interactionListener).fragment.loadedPage.get(view.getPosition());
                    if (content != null && content.getFootnotes() != null) {
                        TextViewEx footnoteView = view.footText;
                        // All footnote spans from the start to the end of the footer text are
                        // collected. The cast requires getSpansUntil to return a FootnoteSpan
                        // array.
                        NBKParser.FootnoteSpan[] footnoteSpans =
                                (NBKParser.FootnoteSpan[]) footnoteView.getSpansUntil(footnoteView.getText().length());
                        if (footnoteSpans != null) {
                            // The link host holds the id of the footnote to show
                            for (NBKParser.FootnoteSpan span : footnoteSpans) {
                                if (span.noteId.equals(host)) {
                                    Layout layout = view.footText.getLayout();
                                    int spanStart = ((Spannable) view.footText.getText()).getSpanStart(span);
                                    int spanEnd = ((Spannable) view.footText.getText()).getSpanEnd(span);
                                    // The dialog text is exactly the characters the matched span
                                    // covers in the footer.
                                    String footnote = view.footText.getText().subSequence(spanStart, spanEnd).toString();
                                    layout.getLineTop(layout.getLineForOffset(spanStart));
                                    view.footText.getTop();
                                    view.footText.getPaddingTop();
                                    BookPageFragment.TextInteractionListener listener = view.interactionListener;
                                    if (listener != null) {
                                        view.getPosition();
                                        Fragment fragment = ((BookPageAdapterListener) listener).fragment;
                                        Context context = fragment.getContext();
                                        // Builder.show creates and shows the dialog, so its
                                        // message view exists for findViewById. The later show
                                        // call is made on a dialog that is already showing.
                                        Dialog dialog = new AlertDialog.Builder(context).setMessage(footnote).show();
                                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                                        // Typeface, size in pixels, centering and color are
                                        // applied after the dialog is shown, directly on the
                                        // platform message view.
                                        messageView.setTypeface(Configuration.getInstance().getTypeface2(Configuration.UIItem.DEFAULT));
                                        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                context.getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                                        messageView.setGravity(Gravity.CENTER);
                                        messageView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                                        // A touch outside the dialog closes it.
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    }
                                    // The search stops at the first span whose note id matches.
                                    break;
                                }
                            }
                        }
                    }
                    // Set for every footnote link, whether or not a matching footnote was found
                    // and shown.
                    handled = true;
                }
            }
        }
        return handled;
    }
}
