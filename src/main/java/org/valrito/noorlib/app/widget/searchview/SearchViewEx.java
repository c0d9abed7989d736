/*
 * Extends the library search view with a search domain selector, shown either as a spinner or as a
 * bar of three buttons, and keeps the selected domain, the suggestion adapter and the domain
 * decorations in step. The constructor binds the child views, installs a spinner adapter holding
 * CONTENT and BOOK_TITLE, styles the text and wires the buttons, and only then calls
 * setupSearchView, which needs those views. Button clicks, spinner selections and setupSearchView
 * all go through changeDomain, which updates searchType, notifies the listener, syncs the spinner
 * and rebuilds the suggestion adapter. setupSearchView also redraws the background, corners and
 * button selection for a given domain.
 */
package org.valrito.noorlib.app.widget.searchview;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lapism.searchview.Search;
import com.lapism.searchview.widget.SearchView;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;

/**
 * class providing an search field with domain change abilities
 *
 */
@SuppressWarnings("unused")
public class SearchViewEx extends SearchView {
    public static final int DEFAULT_INDEX = 0;
    /**
     * currently selected search mode
     */
    public SearchType searchType = SearchType.BOOK_TITLE;
    /**
     * listener that will be called on each domain change
     */
    public OnDomainChangeListener<SearchType> domainChangeListener;
    /**
     * adapter assigned to the domain spinner
     */
    public ArrayAdapter<SearchType> domainAdapter;
    /**
     * Card around the suggestion list; showSuggestions makes it visible only when there are rows,
     * and hideSuggestions always hides it.
     */
    public CardView suggestionCard;
    /**
     * setDomainMode makes this card visible only in DOMAIN_SPINNER mode.
     */
    public CardView domainSpinnerCard;
    public Spinner domainSpinner;
    public ConstraintLayout domainBar;
    /**
     * Corner and shadow images are paired by number: setupSearchView shows pairs 1 and 4 for
     * BOOK_TITLE, pair 2 for AUTHOR and pair 3 for CONTENT.
     */
    public ImageView domainCorner1;
    public ImageView domainCorner2;
    public ImageView domainCorner3;
    public ImageView domainCorner4;
    public ImageView domainShadow1;
    public ImageView domainShadow2;
    public ImageView domainShadow3;
    public ImageView domainShadow4;

    /**
     * Null until setDomainMode is called; setupSearchView treats null like spinner mode and uses
     * the rounded background.
     */
    public DomainMode domainMode;

    /**
     * When false, updateSuggestionAdapter removes the adapter and showSuggestions does nothing.
     */
    public boolean suggestionEnabled = true;
    public TextViewEx titleButton;
    public TextViewEx authorButton;
    public TextViewEx textButton;
    /**
     * Holds only CONTENT and BOOK_TITLE, so AUTHOR can be chosen with the author button but is not
     * listed in the spinner.
     */
    public EnumArrayAdapter<SearchType> enumDomainAdapter;

    /**
     * Constructs a new SearchViewEx instance with given arguments
     */
    public SearchViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        suggestionCard = findViewById(R.id.search_suggestion_cv);
        domainSpinnerCard = findViewById(R.id.spinner_search_domain_cv);
        domainSpinner = findViewById(R.id.spinner_search_domain);
        domainCorner1 = findViewById(R.id.domain_corner_1);
        domainCorner2 = findViewById(R.id.domain_corner_2);
        domainCorner3 = findViewById(R.id.domain_corner_3);
        domainCorner4 = findViewById(R.id.domain_corner_4);
        domainShadow1 = findViewById(R.id.domain_shadow_1);
        domainShadow2 = findViewById(R.id.domain_shadow_2);
        domainShadow3 = findViewById(R.id.domain_shadow_3);
        domainShadow4 = findViewById(R.id.domain_shadow_4);


        findViewById(R.id.search_linearLayout);

        // Order matters: index 1, which setDomainSpinnerAdapter preselects, is BOOK_TITLE and
        // matches the initial searchType.
        List<SearchType> searchTypes = Arrays.asList(SearchType.CONTENT, SearchType.BOOK_TITLE);

        enumDomainAdapter = new EnumArrayAdapter<SearchType>(getContext(), searchTypes);
        enumDomainAdapter.setDropDownViewResource(R.layout.search_type_spinner_dorp_down_item);
        setDomainSpinnerAdapter(enumDomainAdapter);

        setTextFont(Configuration.getInstance().getDefaultTypeface());
        setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_color_light));
        setOnOpenCloseListener(new Search.OnOpenCloseListener() {
            @Override
            public final void onClose() {
                // Closing restores the hint color and right-aligned text; opening changes nothing.
                setHintColor(ContextCompat.getColor(getContext(), R.color.hint_foreground_light));
                setTextGravity(Gravity.RIGHT);
            }

            @Override
            public final void onOpen() {

            }
        });

        domainBar = findViewById(R.id.domain_bar);
        authorButton = findViewById(R.id.domain_author_btn);
        // Each button goes through changeDomain, so pressing the button that is already active has
        // no effect.
        authorButton.setOnClickListener(v -> changeDomain(SearchType.AUTHOR));
        titleButton = findViewById(R.id.domain_title_btn);
        titleButton.setOnClickListener(v -> changeDomain(SearchType.BOOK_TITLE));
        textButton = findViewById(R.id.domain_text_btn);
        textButton.setOnClickListener(v -> changeDomain(SearchType.CONTENT));

        DividerItemDecorationEx dividerItemDecoration = new DividerItemDecorationEx(getContext());
        dividerItemDecoration.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_dark));
        // Draws dividers between rows of the inherited suggestion RecyclerView.
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Runs last because it uses the corner, shadow and button views bound above. searchType
        // already equals BOOK_TITLE here, so its changeDomain call does nothing and only the
        // decorations are applied.
        setupSearchView(searchType);
    }

    private void setDomainSpinnerAdapter(ArrayAdapter<SearchType> adapter) {
        domainAdapter = adapter;
        domainSpinner.setAdapter(adapter);
        // Spinner selections feed changeDomain, whose equality check stops the cycle when
        // changeDomain itself moves the spinner.
        domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeDomain(adapter.getItem(position));
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 1 is BOOK_TITLE in the constructor's list; if the selection callback arrives
        // while searchType is still BOOK_TITLE, changeDomain ignores it.
        domainSpinner.setSelection(1);
    }

    public OnDomainChangeListener<SearchType> getDomainChangeListener() {
        return domainChangeListener;
    }

    public TextViewEx getDomainTitle() {
        return titleButton;
    }

    /**
     * get currently selected search domain
     *
     * @return currently shown search domain
     */
    public SearchType getSearchDomain() {
        // Reads the spinner rather than searchType, so the result can differ from searchType after
        // a domain is set that the spinner does not list.
        if (domainAdapter != null) {
            return domainAdapter.getItem(domainSpinner.getSelectedItemPosition());
        }
        return null;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    @Override
    public final void hideSuggestions() {
        super.hideSuggestions();
        suggestionCard.setVisibility(GONE);
    }

    @Override
    public final void showSuggestions() {
        // Suggestions appear only while enabled and while the edit text has focus, and the card is
        // shown only when the adapter has at least one row.
        if (suggestionEnabled && getSearchEditText().hasFocus()) {
            super.showSuggestions();
            if (getAdapter() != null && getAdapter().getItemCount() > 0)
                suggestionCard.setVisibility(VISIBLE);
        }
    }

    public final void updateSuggestionAdapter() {
        if (suggestionEnabled) {
            // A new adapter is built on each call because each SearchAdapterEx holds the
            // searchType it was given here and would otherwise keep using the old domain.
            SearchAdapterEx adapter = new SearchAdapterEx(getContext());
            adapter.searchType = searchType;
            // Filtering the empty string loads the full history for the new domain at once.
            adapter.getFilter().filter("");
            adapter.setOnSearchItemClickListener(searchItem -> {
                // Choosing a suggestion writes its title into the field and submits it.
                setQuery(searchItem.getTitle(), true);
            });
            setAdapter(adapter);
        } else {
            setAdapter(null);
        }
    }

    /**
     * change currently set search domain to provided new domain and notify the
     * domain change listener
     *
     * @param newDomain target domain to be set as current search domain
     */
    public final void changeDomain(SearchType newDomain) {
        // An unchanged domain is ignored, which avoids repeated listener calls and ends the
        // spinner callback cycle.
        if (searchType != newDomain) {
            searchType = newDomain;
            if (domainChangeListener != null) {
                // The listener gets the new domain before the spinner and the suggestion adapter
                // are updated.
                domainChangeListener.onDomainChanged(searchType);
            }
            if (domainAdapter != null && newDomain != null) {
                // The spinner is moved only when it shows a different item, which avoids a
                // needless selection event.
                if (!newDomain.equals(domainSpinner.getSelectedItem())) {
                    int id = domainAdapter.getPosition(newDomain);
                    domainSpinner.setSelection(id);
                }
            }
            updateSuggestionAdapter();
            if (getVisibility() == VISIBLE) {
                StringUtils.isNotEmpty(getQuery());
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * set new domain change listener
     *
     * @param domainChangeListener listener that should be called each time domain change happens
     */
    public void setDomainChangeListener(OnDomainChangeListener<SearchType> domainChangeListener) {
        this.domainChangeListener = domainChangeListener;
    }

    /**
     * set how the search domain selector is shown
     *
     * @param domainMode spinner or bar mode for choosing the search domain
     */
    public void setDomainMode(DomainMode domainMode) {
        this.domainMode = domainMode;
        // Outside spinner mode the card is collapsed with GONE, while the bar uses INVISIBLE and
        // keeps its space; with a null mode, both are hidden.
        domainSpinnerCard.setVisibility(domainMode == DomainMode.DOMAIN_SPINNER ? VISIBLE : GONE);
        domainBar.setVisibility(domainMode == DomainMode.DOMAIN_BAR ? VISIBLE : INVISIBLE);
        // Reapplied so the background matches the new mode.
        setupSearchView(searchType);
    }

    @Override
    public void setHint(int textResourceId) {
        // Resolves the resource and passes the text to the string overload.
        setHint(getContext().getString(textResourceId));
    }

    public void setSuggestionEnabled(boolean suggestionEnabled) {
        // Only a real change rebuilds or removes the adapter.
        if (this.suggestionEnabled != suggestionEnabled) {
            this.suggestionEnabled = suggestionEnabled;
            updateSuggestionAdapter();
        }
    }

    public void setupSearchView(SearchType searchType) {
        // Runs first so that searchType, the listener, the spinner and the adapter are updated
        // before the visuals.
        changeDomain(searchType);
        int backgroundResId;
        // Only bar mode uses the shaped backgrounds: BOOK_TITLE gets search_view_left_mode and
        // CONTENT gets search_view_right_mode. AUTHOR, spinner mode and a null mode all get the
        // rounded background.
        if (domainMode == DomainMode.DOMAIN_BAR) {

            if (searchType == SearchType.BOOK_TITLE) {
                backgroundResId = R.drawable.search_view_left_mode;
            } else if (searchType == SearchType.CONTENT) {
                backgroundResId = R.drawable.search_view_right_mode;
            } else {
                backgroundResId = R.drawable.bg_white_rounded;
            }
        } else {
            backgroundResId = R.drawable.bg_white_rounded;
        }

        domainCorner1.setVisibility(searchType == SearchType.BOOK_TITLE ? VISIBLE : INVISIBLE);
        domainShadow1.setVisibility(searchType == SearchType.BOOK_TITLE ? VISIBLE : INVISIBLE);
        domainCorner2.setVisibility(searchType == SearchType.AUTHOR ? VISIBLE : INVISIBLE);
        domainShadow2.setVisibility(searchType == SearchType.AUTHOR ? VISIBLE : INVISIBLE);
        domainCorner3.setVisibility(searchType == SearchType.CONTENT ? VISIBLE : INVISIBLE);
        domainShadow3.setVisibility(searchType == SearchType.CONTENT ? VISIBLE : INVISIBLE);
        domainCorner4.setVisibility(searchType == SearchType.BOOK_TITLE ? VISIBLE : INVISIBLE);
        domainShadow4.setVisibility(searchType == SearchType.BOOK_TITLE ? VISIBLE : INVISIBLE);
        setSearchLayoutBackGround(backgroundResId);

        // Marks the button for the given domain as selected and clears the other two.
        textButton.setSelected(searchType == SearchType.CONTENT);
        titleButton.setSelected(searchType == SearchType.BOOK_TITLE);
        authorButton.setSelected(searchType == SearchType.AUTHOR);
    }

    /**
     * interface for listening to search domain change
     */
    public interface OnDomainChangeListener<T> {
        /**
         * called after the search domain has changed
         */
        void onDomainChanged(T domain);
    }

    /**
     * DOMAIN_BAR shows the three-button bar and the domain-shaped backgrounds; DOMAIN_SPINNER
     * shows the spinner card instead.
     */
    public enum DomainMode {
        DOMAIN_BAR,
        DOMAIN_SPINNER;
    }
}
