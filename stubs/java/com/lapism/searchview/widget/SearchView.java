/*
 * Opening and closing change the visibility of the shadow and the list at once, without the
 * animations the library plays.
 */
package com.lapism.searchview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lapism.searchview.R;
import com.lapism.searchview.Search;

/**
 * Stand-in for lapism SearchView: a search field over a suggestion list. Typing filters the
 * adapter and shows its results, focus opens the view, the search key or a picked suggestion
 * submits. Its layout is R.layout.search_view, which the app may override with more views.
 */
public class SearchView extends FrameLayout {
    protected RecyclerView mRecyclerView;
    protected EditText mSearchEditText;
    protected ImageView mImageViewLogo;
    protected View mSearchLayout;
    protected final View mShadowView;
    private RecyclerView.Adapter mAdapter;
    private Search.OnQueryTextListener mOnQueryTextListener;
    private Search.OnOpenCloseListener mOnOpenCloseListener;
    private boolean mShadow = true;
    private boolean mOpen;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowView = new View(context);
        mShadowView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        mShadowView.setVisibility(GONE);
        mShadowView.setOnClickListener(v -> close());
        addView(mShadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(context, R.layout.search_view, this);
        mSearchLayout = findViewById(R.id.search_linearLayout);
        mImageViewLogo = findViewById(R.id.search_imageView_logo);
        mSearchEditText = findViewById(R.id.search_searchEditText);
        mRecyclerView = findViewById(R.id.search_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setVisibility(GONE);
        findViewById(R.id.search_imageView_clear).setOnClickListener(v -> mSearchEditText.setText(""));

        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submit();
                return true;
            }
            return false;
        });
        mSearchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) open();
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnQueryTextListener != null) mOnQueryTextListener.onQueryTextChange();
                if (mAdapter instanceof Filterable) ((Filterable) mAdapter).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void open() {
        if (mOpen) return;
        mOpen = true;
        if (mShadow) mShadowView.setVisibility(VISIBLE);
        if (mOnOpenCloseListener != null) mOnOpenCloseListener.onOpen();
        showSuggestions();
    }

    public void close() {
        hideSuggestions();
        mShadowView.setVisibility(GONE);
        mSearchEditText.clearFocus();
        hideKeyboard();
        mOpen = false;
        if (mOnOpenCloseListener != null) mOnOpenCloseListener.onClose();
    }

    public void showSuggestions() {
        if (mAdapter != null && mAdapter.getItemCount() > 0) mRecyclerView.setVisibility(VISIBLE);
    }

    public void hideSuggestions() {
        mRecyclerView.setVisibility(GONE);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    private void submit() {
        hideSuggestions();
        if (mOnQueryTextListener != null) mOnQueryTextListener.onQueryTextSubmit(getQuery().toString());
    }

    public void setQuery(CharSequence query, boolean submit) {
        mSearchEditText.setText(query);
        mSearchEditText.setSelection(mSearchEditText.length());
        if (submit) submit();
    }

    public CharSequence getQuery() {
        return mSearchEditText.getText();
    }

    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        if (adapter == null) {
            hideSuggestions();
            return;
        }
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (mAdapter == adapter && mSearchEditText.hasFocus()) showSuggestions();
            }
        });
    }

    public void setOnQueryTextListener(Search.OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public void setOnOpenCloseListener(Search.OnOpenCloseListener listener) {
        mOnOpenCloseListener = listener;
    }

    public void setShadow(boolean shadow) {
        mShadow = shadow;
        if (!shadow) mShadowView.setVisibility(GONE);
    }

    public void setLogoIcon(int resource) {
        mImageViewLogo.setImageResource(resource);
    }

    public void setSearchLayoutBackGround(int resource) {
        mSearchLayout.setBackgroundResource(resource);
    }

    public void setHint(CharSequence hint) {
        mSearchEditText.setHint(hint);
    }

    public void setHint(int resource) {
        mSearchEditText.setHint(resource);
    }

    public void setHintColor(int color) {
        mSearchEditText.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        mSearchEditText.setTextColor(color);
    }

    public void setTextSize(float size) {
        mSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextFont(Typeface font) {
        mSearchEditText.setTypeface(font);
    }

    public void setTextGravity(int gravity) {
        mSearchEditText.setGravity(gravity);
    }
}
