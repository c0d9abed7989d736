/*
 * Array adapter that lists enum constants in a spinner with the search_type_spinner_item layout
 * and reports each constant's ordinal as its item id. After the base class inflates or recycles a
 * row, both the closed view and each drop-down row are restyled with the configured default
 * typeface at the normal text size.
 */
package org.valrito.noorlib.app.widget.searchview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.valrito.android.util.FontUtils;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.Configuration;

public class EnumArrayAdapter<E extends Enum<E>> extends ArrayAdapter<E> {

    public EnumArrayAdapter(Context context, List<E> searchTypes) {
        super(context, R.layout.search_type_spinner_item, searchTypes);
    }

    /**
     * The id follows the constant, not its position: with the list CONTENT, BOOK_TITLE, position 1
     * yields BOOK_TITLE's ordinal 1, and a list holding only AUTHOR would give id 2 at position 0.
     */
    @Override
    public final long getItemId(int i) {
        return getItem(i).ordinal();
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Font and size are reapplied on every bind, whether the row was newly inflated or
        // recycled, so every row looks the same.
        FontUtils.applyFontRecursively(
                v,
                Configuration.getInstance().getDefaultTypeface(),
                getContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));

        return v;
    }

    @NonNull
    @Override
    public final View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);

        FontUtils.applyFontRecursively(
                v,
                Configuration.getInstance().getDefaultTypeface(),
                getContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));

        return v;
    }
}
