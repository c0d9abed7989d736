/*
 * Renders a dictionary search reply into DictionaryFragment's views. Only the first result and its
 * first entry list are used. For each entry item it adds a blue heading with the parent text, then
 * one line per book: its description words joined with "-" and the book title in parentheses, the
 * title being a green clickable BookLinkSpan. It then shows the headword and the first root in
 * brackets, each tappable through WordLinkListener with mode 0 or 1. Errors and empty replies hide
 * the progress bar and show the no-item view.
 */
package org.valrito.noorlib.app.fragment.dictionary;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.inputmodel.DictionaryResultInputModel;
import org.valrito.noorlib.app.net.inputmodel.EntryItemInputModel;
import org.valrito.noorlib.app.net.inputmodel.EntryListInputModel;
import org.valrito.noorlib.service.ServiceResultCallback;

class DictionaryResultCallback implements ServiceResultCallback {
    public final DictionaryFragment fragment;

    public DictionaryResultCallback(DictionaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final Object resultObject) {
        // The cast assumes the service delivers a DictionaryResultInputModel for this request.
        DictionaryResultInputModel result = (DictionaryResultInputModel) resultObject;
        fragment.progressBar.setVisibility(View.GONE);
        if (result.getResultList() != null && result.getResultList().size() > 0 && result.getResultList().get(0) != null) {
            List<EntryListInputModel> entryList = result.getResultList().get(0).getEntryList();
            // Earlier lines are removed before new ones are added, so repeated searches do not
            // stack.
            fragment.resultContainer.removeAllViews();
            if (entryList != null && entryList.size() > 0 &&
                    entryList.get(0) != null &&
                    entryList.get(0).getEntryItemsList() != null &&
                    entryList.get(0).getEntryItemsList().size() > 0) {
                // Set once any book line is added across all entry items; it decides whether "no
                // item" stays visible at the end.
                boolean lineAdded = false;
                for (EntryItemInputModel entry : entryList.get(0).getEntryItemsList()) {
                    TextView parentTextView = new TextView(fragment.getContext());
                    parentTextView.setTextColor(fragment.getContext().getResources().getColor(R.color.blue_600));
                    parentTextView.setTypeface(ResourcesCompat.getFont(fragment.getContext(), R.font.iran_sans));
                    // setTextSize with a plain float uses scaled pixels, so this is 14sp.
                    parentTextView.setTextSize(14);
                    parentTextView.setText(entry.getParent());
                    fragment.resultContainer.addView(parentTextView);
                    for (EntryItemInputModel.BookListItem book : entry.getBookList()) {
                        String desEntry = "";
                        // A book without a title keeps desEntry empty and so adds no line.
                        if (book.getBookTitle() != null) {
                            for (EntryItemInputModel.DescriptionListItem description : book.getDescriptionList()) {
                                for (EntryItemInputModel.WordListItem word : description.getWordList()) {
                                    // The words "a", "b", "c" become "a-b-c".
                                    if (desEntry.isEmpty())
                                        desEntry = word.getDescription();
                                    else
                                        desEntry = desEntry + "-" + word.getDescription();
                                }
                            }
                        }
                        TextView descriptionTextView = new TextView(fragment.getContext());
                        descriptionTextView.setTextColor(fragment.getContext().getResources().getColor(R.color.black));
                        descriptionTextView.setTypeface(ResourcesCompat.getFont(fragment.getContext(), R.font.iran_sans));

                        BookLinkSpan bookLinkSpan = new BookLinkSpan(fragment, book);
                        // A book with no description words adds no line and shows "no item", which
                        // is hidden again below when other books did add lines.
                        if (!desEntry.isEmpty()) {
                            StringBuilder linkBuilder = new StringBuilder();
                            linkBuilder.append(desEntry);
                            linkBuilder.append("(");
                            linkBuilder.append(book.getBookTitle());
                            linkBuilder.append(")");
                            String bookLink = linkBuilder.toString();
                            Spannable spannable = new SpannableString(bookLink);
                            // The book title in parentheses at the end is the clickable part
                            spannable.setSpan(bookLinkSpan, (bookLink.trim().length() - book.getBookTitle().trim().length()) - 2, bookLink.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The colour uses the same arithmetic on untrimmed lengths, so both
                            // spans cover the same range whenever the title and text have no outer
                            // spaces.
                            spannable.setSpan(new ForegroundColorSpan(fragment.getContext().getResources().getColor(R.color.green_500)), (bookLink.length() - book.getBookTitle().length()) - 2, bookLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            descriptionTextView.setText(spannable);
                            // Without a LinkMovementMethod the TextView would not deliver taps to
                            // the ClickableSpan.
                            descriptionTextView.setMovementMethod(new LinkMovementMethod());
                            fragment.resultContainer.addView(descriptionTextView);
                            fragment.resultContainer.setVisibility(View.VISIBLE);
                            lineAdded = true;
                        } else {
                            fragment.noItemView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (lineAdded) fragment.noItemView.setVisibility(View.GONE);
            } else {
                fragment.noItemView.setVisibility(View.VISIBLE);
            }
            // The headword is set even when no entry lines were added.
            fragment.wordView.setText(result.getResultList().get(0).getWord());
            fragment.wordView.setOnClickListener(new WordLinkListener(this, result, 0));
            if (result.getResultList().get(0) != null && result.getResultList().size() > 0 &&
                    result.getResultList().get(0).getRootWordList() != null &&
                    result.getResultList().get(0).getRootWordList().size() > 0) {
                StringBuilder spellBuilder = new StringBuilder();
                spellBuilder.append("[");
                spellBuilder.append(result.getResultList().get(0).getRootWordList().get(0).getTitle());
                spellBuilder.append("]");
                fragment.spellView.setText(spellBuilder.toString());
            } else fragment.spellView.setText(null);
            // The listener is attached even when there is no root; WordLinkListener then returns
            // without acting.
            fragment.spellView.setOnClickListener(new WordLinkListener(this, result, 1));
        } else {
            fragment.noItemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String message) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.noItemView.setVisibility(View.VISIBLE);
        // The error text stays in the no-item view until the next submit restores the default
        // string.
        fragment.noItemView.setText(message);
    }

    @Override
    public void onEmpty() {
        // The no-item view keeps whatever text it last had, possibly an earlier error message.
        fragment.noItemView.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);
    }
}
