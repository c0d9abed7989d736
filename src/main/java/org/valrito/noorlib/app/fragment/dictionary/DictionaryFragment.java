/*
 * Bottom sheet that looks up a word in a dictionary service and shows the matches. The query comes
 * from the constructor or from the "query" argument. When a query is present, onCreateView posts a
 * first search to the main thread. Each later submit clears the previous lines, shows the progress
 * bar and searches again. searchDictionary sends the text with the current Lingver language and
 * hands the reply to DictionaryResultCallback, which fills the views this fragment exposes as
 * public fields.
 */
package org.valrito.noorlib.app.fragment.dictionary;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.yariksoffice.lingver.Lingver;

import java.io.Serializable;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.inputmodel.TextInputModel;
import org.valrito.noorlib.service.Service;

import app.dictionary.DictionarySheetShowListener;
import listeners.ButtonClickListener;

public class DictionaryFragment extends BottomSheetDialogFragment {

    /**
     * The view fields are public so that DictionaryResultCallback and BookLinkSpan can update and
     * read them directly.
     */
    public SearchView searchView;
    public LinearLayout resultContainer;
    public TextView noItemView;
    public ProgressBar progressBar;
    public TextView wordView, spellView;
    public ImageView closeButton;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Null or empty means onCreateView starts no automatic search.
     */
    public String query;

    public DictionaryFragment() {
    }

    /**
     * When onCreate finds an argument bundle, it replaces this value with the "query" argument.
     */
    public DictionaryFragment(String query) {
        this.query = query;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The show listener is given this fragment.
        dialog.setOnShowListener(new DictionarySheetShowListener(this));
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read the required "query" navigation argument
            DictionaryFragmentArgs args = new DictionaryFragmentArgs();
            // The class loader is set before any value is read from the bundle.
            getArguments().setClassLoader(DictionaryFragmentArgs.class.getClassLoader());
            if (!getArguments().containsKey("query")) {
                // This is thrown only when arguments exist without "query". A fragment with no
                // arguments keeps its constructor value.
                throw new IllegalArgumentException("Required argument \"query\" is missing and does not have an android:defaultValue");
            }
            // String implements Serializable, so this check never throws.
            if (!Parcelable.class.isAssignableFrom(String.class) && !Serializable.class.isAssignableFrom(String.class)) {
                throw new UnsupportedOperationException(String.class.getName()
                        + " must implement Parcelable or Serializable or must be an Enum.");
            }
            String argQuery = (String) getArguments().get("query");
            args.arguments.put("query", argQuery);
            query = args.getQuery();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dictionary, container, false);

        searchView = v.findViewById(R.id.search_view);
        resultContainer = v.findViewById(R.id.frame);
        noItemView = v.findViewById(R.id.no_item);
        progressBar = v.findViewById(R.id.progress_bar);
        wordView = v.findViewById(R.id.word);
        closeButton = v.findViewById(R.id.close);
        spellView = v.findViewById(R.id.spell);
        // Expanding shows the text field at once; clearFocus then takes focus off it.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        closeButton.setOnClickListener(new ButtonClickListener(6, this));

        if (query != null && !query.isEmpty()) {
            searchView.setQuery(query, false);
            // Unlike a submit, this first search neither clears results nor shows the progress
            // bar.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    searchDictionary(DictionaryFragment.this, query);
                    //close soft key
                    searchView.clearFocus();
                }
            });
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // The default text is restored here because onError overwrites the no-item view
                // with the error message.
                noItemView.setVisibility(View.GONE);
                noItemView.setText(R.string.no_item_found);
                resultContainer.removeAllViews();
                progressBar.setVisibility(View.VISIBLE);
                searchDictionary(DictionaryFragment.this, query);
                //close soft key
                searchView.clearFocus();
                // Returning false leaves the submit to SearchView's own default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        return v;
    }

    /**
     * Static, taking the fragment explicitly so that the callback can reach its views. The request
     * carries the query and the current language.
     */
    public static void searchDictionary(DictionaryFragment dialog, final String query) {
        Service service = Service.getInstance();
        service.enqueue(service.webApi.searchDictionary(Origins.of("https://library.example/api/sideService/searchInDictionary"),
                        new TextInputModel(query, Lingver.getInstance().getLanguage())),
                new DictionaryResultCallback(dialog));
    }

}
