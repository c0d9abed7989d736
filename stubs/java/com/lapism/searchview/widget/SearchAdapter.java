/*
 * Here getFilter is left to subclasses, whereas the library's adapter filters its own suggestions.
 */
package com.lapism.searchview.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for lapism SearchView's SearchAdapter: shows the current results (icon and title) and
 * hands a tapped item to its listener. Subclasses fill mResultsList from their filter.
 */
public abstract class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> implements Filterable {
    protected final Context mContext;
    protected List<SearchItem> mResultsList = new ArrayList<>();
    private OnSearchItemClickListener mSearchItemClickListener;
    private Typeface mTextFont;

    public SearchAdapter(Context context) {
        mContext = context;
    }

    public void setTextFont(Typeface font) {
        mTextFont = font;
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        mSearchItemClickListener = listener;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code as one TextView holding the title and the first icon, whereas the
        // library inflates its own row layout.
        TextView row = new TextView(parent.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mTextFont != null) row.setTypeface(mTextFont);
        return new ResultViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        SearchItem item = mResultsList.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(item.getTitle());
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon1Resource(), 0, 0, 0);
        row.setOnClickListener(v -> {
            if (mSearchItemClickListener != null) mSearchItemClickListener.onSearchItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return mResultsList.size();
    }

    public interface OnSearchItemClickListener {
        void onSearchItemClick(SearchItem item);
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public ResultViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
