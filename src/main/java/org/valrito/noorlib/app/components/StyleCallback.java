/*
 * Builds the floating text-selection menu for a TextViewEx and routes its search, OCR and
 * dictionary actions to an itemSelectedListener. onCreateActionMode inflates R.menu.text_menu and
 * records the inflated item ids in itemIds. onPrepareActionMode then uses the first three of those
 * ids to strip every other item from the menu. The selected text is read from the TextView at
 * click time.
 */
package org.valrito.noorlib.app.components;

import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;

public class StyleCallback implements ActionMode.Callback {
    public TextView textView;

    public itemSelectedListener listener;
    /**
     * A raw list of Integer menu ids filled by onCreateActionMode. onPrepareActionMode reads
     * indexes 0 to 2, so text_menu must inflate at least three items before that call.
     */
    public ArrayList itemIds = new ArrayList();

    public StyleCallback(TextViewEx text) {
        textView = text;
    }

    /**
     * Without focus, the whole text is returned. With focus, the bounds are ordered and clamped at
     * 0. A reversed selection (start 7, end 3) gives 3..7, and no selection (-1, -1) gives an
     * empty range at 0.
     */
    public final CharSequence getSelectedText() {
        int end = textView.getText().length();

        int start = 0;
        if (textView.isFocused()) {
            int selStart = textView.getSelectionStart();
            int selEnd = textView.getSelectionEnd();

            start = Math.max(0, Math.min(selStart, selEnd));
            end = Math.max(0, Math.max(selStart, selEnd));
        }

        return textView.getText().subSequence(start, end);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d("text menu", String.format("onActionItemClicked item=%s/%d", item.toString(), item.getItemId()));

        // Each handled item finishes the mode and returns true even when no listener is set.
        // Unknown ids return false so the system can handle them.
        if (item.getItemId() == R.id.search_ocr) {
            if (listener != null) {
                getSelectedText();
                listener.onOcr();
            }
            mode.finish();
            return true;
        } else if (item.getItemId() == R.id.search_text) {
            if (listener != null)
                listener.onSearchText(getSelectedText());
            mode.finish();
            return true;
        } else if (item.getItemId() == R.id.dictionary) {
            if (listener != null)
                listener.onDictionary(getSelectedText());
            mode.finish();
            return true;
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Clearing first means itemIds records only the items from text_menu.
        menu.clear();

        itemIds.clear();
        mode.getMenuInflater().inflate(R.menu.text_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            itemIds.add(menu.getItem(i).getItemId());
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Keep only the first three items inflated from our own menu
        ArrayList removeIds = new ArrayList();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() != ((int) itemIds.get(0))
                    && menu.getItem(i).getItemId() != ((int) itemIds.get(1))
                    && menu.getItem(i).getItemId() != ((int) itemIds.get(2)))
                removeIds.add(menu.getItem(i).getItemId());
        }
        // Removal runs after the scan, because removing while indexing would shift later items
        // down and skip some of them.
        for (int i : (ArrayList<Integer>) removeIds) {
            menu.removeItem(i);
        }
        return true;
    }


    public interface itemSelectedListener {
        void onSearchText(CharSequence selectedText);

        void onOcr();

        void onDictionary(CharSequence selectedText);
    }


}
