/*
 * Shows one book's details: cover, blurred backdrop, title, creators, publisher, place, year,
 * volume count, congress code, subject and a volume picker. onCreate reads the book id and any
 * metadata passed in the arguments. onCreateView builds the views inside a LoadingMaster, then
 * binds the metadata it already holds or requests it through loadBookMeta. The fetch callbacks,
 * bindBookMeta, the spinner listener and onSaveInstanceState all share the bookMeta field.
 * bindBookMeta needs that field non-null and the views from onCreateView already found. Choosing a
 * table-of-contents entry opens that page through PageActivity.
 */
package org.valrito.noorlib.app.fragment.bralator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

import app.bralator.listeners.BralaTorClickListener;
import app.bralator.listeners.BralaTorLongClickListener;
import app.bralator.listeners.BralaTorNoOpClickListener;

import org.valrito.android.util.FontUtils;
import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.BlurTransformation;
import org.valrito.noorlib.app.fragment.IndexFragment;
import org.valrito.noorlib.app.net.model.BookCreator;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.app.net.model.BookPublishYear;
import org.valrito.noorlib.app.net.model.BookPublisher;
import org.valrito.noorlib.app.net.model.request.MetaDataRequest;
import org.valrito.noorlib.app.widget.customview.LoadingMaster;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;

/**
 * Implementing TocInteractionListener lets IndexFragment hand the chosen entry back through
 * onTocSelected.
 */
public class BralaTorFragment extends Fragment implements IndexFragment.TocInteractionListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Root view returned by onCreateView. Besides the content layout it holds the loading, empty
     * and fail layouts that the request callbacks switch between.
     */
    public LoadingMaster loadingMaster;
    public RoundedImageView coverImage;
    public ImageView arcImage;
    public AppCompatSpinner volumeSpinner;
    public TextViewEx titleView, authorView, publishPlaceView, publishYearView, volumeCountView, congressView, subjectView;
    public TextView publisherView;
    /**
     * Divider views found in onCreateView that bindBookMeta makes visible together with the
     * congress and subject rows.
     */
    public View congressLabelView, subjectLabelView;

    /**
     * Set from the "book_id" argument in onCreate. It is 0 when that key is absent, since
     * Bundle.getInt falls back to 0. Both the first load and the retry listener use it.
     */
    public int bookId;

    /**
     * Null until it is supplied by the arguments, fetched, or restored. bindBookMeta and the
     * spinner listener dereference it without a check.
     */
    public BookMetaData bookMeta;
    /**
     * Written only by the spinner's selection callback, so it stays null until the spinner reports
     * a selection.
     */
    public BookMetaData.Volume selectedVolume;

    /**
     * Replaced with a new adapter each time bindBookMeta runs.
     */
    public IssueAdapterV2 issueAdapter;

    /**
     * Captured in onCreate so onTocSelected has a host to open pages from.
     */
    public FragmentActivity activity;

    public BralaTorFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is built in code rather than inflated into container. Because of this,
        // full-size FrameLayout parameters are set on it just below.
        loadingMaster = new LoadingMaster(getActivity(), null);
        loadingMaster.setContentView(R.layout.fragment_book_brief);
        loadingMaster.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.grey_200));
        // Retry repeats the fetch with the same stored bookId.
        loadingMaster.setOnRetryListener(() -> loadBookMeta(bookId));
        loadingMaster.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        coverImage = loadingMaster.findViewById(R.id.cover);
        // The same listener class serves three controls, told apart by the number passed: 0 for
        // the cover, 1 for go_toc, 2 for view_content.
        coverImage.setOnClickListener(new BralaTorClickListener(this, 0));
        coverImage.setOnLongClickListener(new BralaTorLongClickListener(this));
        arcImage = loadingMaster.findViewById(R.id.arc_image);
        titleView = loadingMaster.findViewById(R.id.title);
        authorView = loadingMaster.findViewById(R.id.author);
        // The underline flag is ORed into the existing paint flags, so flags the view already had
        // are kept.
        authorView.setPaintFlags(authorView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        authorView.setOnClickListener(new BralaTorNoOpClickListener());
        publisherView = loadingMaster.findViewById(R.id.publisher);
        publishPlaceView = loadingMaster.findViewById(R.id.publish_place);
        publishYearView = loadingMaster.findViewById(R.id.publish_year);
        volumeCountView = loadingMaster.findViewById(R.id.volume_count);
        congressView = loadingMaster.findViewById(R.id.congress);
        subjectView = loadingMaster.findViewById(R.id.subject);
        ButtonEx wikiNoor = loadingMaster.findViewById(R.id.wiki_noor);
        ButtonEx goTocBtn = loadingMaster.findViewById(R.id.go_toc);
        goTocBtn.setOnClickListener(new BralaTorClickListener(this, 1));
        ButtonEx viewContentBtn = loadingMaster.findViewById(R.id.view_content);
        viewContentBtn.setOnClickListener(new BralaTorClickListener(this, 2));
        volumeSpinner = loadingMaster.findViewById(R.id.volume_spinner);
        volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions map one-to-one onto getVolumes(), because bindBookMeta builds
                // the adapter's labels from that list in the same order.
                selectedVolume = bookMeta.getVolumes().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subjectLabelView = loadingMaster.findViewById(R.id.subject_divider);
        congressLabelView = loadingMaster.findViewById(R.id.congress_divider);

        // Metadata passed through the arguments in onCreate avoids a network request here.
        if (bookMeta == null) {
            loadBookMeta(bookId);
        } else {
            bindBookMeta();
        }
        return loadingMaster;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This reads back the "book_meta" entry that onSaveInstanceState writes, so a recreated fragment can skip
        // the request.
        if (savedInstanceState != null) {
            // The key is checked first, so an instance saved before any metadata arrived leaves
            // bookMeta unchanged.
            if (savedInstanceState.containsKey("book_meta")) {
                bookMeta = (BookMetaData) savedInstanceState.getSerializable("book_meta");
            }
        }
    }

    /**
     * Shows the loading state, then enqueues a metadata request for bookID in the current Lingver
     * language. Each callback below ends by switching which of the LoadingMaster's layouts is
     * visible.
     */
    public void loadBookMeta(int bookID) {
        loadingMaster.showLoading(true);
        MetaDataRequest metaDataRequest = new MetaDataRequest(bookID, Lingver.getInstance().getLanguage());
        Service service = Service.getInstance();
        service.enqueue(service.webApi.getBookMetaData(metaDataRequest),
                new ServiceResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A null result leaves bookMeta null and skips binding, but the content
                        // view is still shown.
                        bookMeta = (BookMetaData) result;
                        // Binding needs a non-null result and isAdded(). The content view is shown in
                        // either case.
                        if (bookMeta != null && isAdded()) {
                            bindBookMeta();
                        }
                        loadingMaster.showContent();
                    }

                    @Override
                    public void onError(String message) {
                        // Show only the error view, with the message and the default error icon
                        LoadingMaster master = loadingMaster;
                        // The retry button is hidden, so this error view gives no way to retry.
                        View actionView = master.findViewById(R.id.btnRetry);
                        if (actionView != null) {
                            actionView.setVisibility(View.GONE);
                        }
                        master.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        // Hides the LoadingMaster's first child, so only the fail layout is left
                        // visible at the end.
                        master.getChildAt(0).setVisibility(View.GONE);
                        master.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                        ((TextView) master.findViewById(R.id.txt_fail_hint)).setText(message);
                        if (master.findViewById(R.id.img_fail_icon) != null) {
                            // The drawable name is "ic_error_" followed by Math.abs(0), that is
                            // "ic_error_0". getIdentifier returns 0 when no such drawable exists,
                            // and that case hides the icon.
                            int identifier = master.getResources().getIdentifier("ic_error_" + Math.abs(0), "drawable",
                                    master.getContext().getPackageName());
                            if (identifier > 0) {
                                ((ImageView) master.findViewById(R.id.img_fail_icon)).setImageResource(identifier);
                                ((ImageView) master.findViewById(R.id.img_fail_icon)).setVisibility(View.VISIBLE);
                            } else {
                                ((ImageView) master.findViewById(R.id.img_fail_icon)).setVisibility(View.GONE);
                            }
                        }
                        master.findViewById(R.id.fail_layout).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEmpty() {
                        // Shows only the empty layout: fail, first child and loading are hidden,
                        // and the retry button is enabled if the layout has one.
                        LoadingMaster master = loadingMaster;
                        master.findViewById(R.id.fail_layout).setVisibility(View.GONE);
                        master.getChildAt(0).setVisibility(View.GONE);
                        master.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        View actionView = master.findViewById(R.id.btnRetry);
                        if (actionView != null) {
                            actionView.setEnabled(true);
                        }
                        master.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Writes every field of bookMeta into the views and loads the cover twice through Glide. Each
     * optional section is written only when its data is present. The congress and subject rows are
     * only ever made visible here, never hidden again.
     */
    public void bindBookMeta() {
        loadingMaster.showContent();
        titleView.setText(bookMeta.getBookTitle());
        if (bookMeta.getCreators() != null && bookMeta.getCreators().size() > 0) {
            // The creators' names are joined with "، ", for example "A، B".
            String authors = "";
            // For creators named A and B the result is "A، B". The separator is added only once
            // authors is non-empty.
            for (BookCreator creator : bookMeta.getCreators()) {
                authors += (authors.isEmpty() ? "" : "، ") + creator.getCreatorFullName();
            }
            authorView.setText(authors);
        }
        List<BookPublisher> publishers = bookMeta.getPublishers();
        if (publishers != null && publishers.size() > 0) {
            // Only the first publisher is shown, and the place shown is that same publisher's
            // place.
            publisherView.setText(publishers.get(0).getPublisherName());
            publishPlaceView.setText(publishers.get(0).getPublishPlace());
        }

        List<BookPublishYear> years = bookMeta.getPublishYears();
        if (years != null && years.size() > 0) {
            // Only the first year is shown. Its decimal string passes through
            // MainActivity.toPersianDigits before display.
            publishYearView.setText(MainActivity.toPersianDigits(String.valueOf(years.get(0).getYear())));
        }
        // The count comes from getTotalVolumes, not from the size of the volume list that feeds
        // the spinner.
        volumeCountView.setText(MainActivity.toPersianDigits(String.valueOf(bookMeta.getTotalVolumes())));

        if (bookMeta.getCongressCode() != null && !bookMeta.getCongressCode().isEmpty()) {
            loadingMaster.findViewById(R.id.congress_label).setVisibility(View.VISIBLE);
            congressView.setVisibility(View.VISIBLE);
            congressLabelView.setVisibility(View.VISIBLE);
            congressView.setText(bookMeta.getCongressCode());
        }

        if (bookMeta.getSubjectList() != null && !bookMeta.getSubjectList().isEmpty()) {
            loadingMaster.findViewById(R.id.subject_label).setVisibility(View.VISIBLE);
            subjectView.setVisibility(View.VISIBLE);
            subjectLabelView.setVisibility(View.VISIBLE);
            // Only the first subject's title is shown.
            subjectView.setText(bookMeta.getSubjectList().get(0).getTitle());
        }

        ArrayList<String> vols = new ArrayList<>();
        // One label per volume, in list order, made by formatting the volume_ph string with the
        // volume number. Label i is spinner position i, which onItemSelected maps back to volume
        // i.
        for (int i = 0; i < bookMeta.getVolumes().size(); i++) {
            vols.add(MainActivity.toPersianDigits(String.format(getString(R.string.volume_ph),
                    bookMeta.getVolumes().get(i).getVolumeNumber())));
        }

        // getActivity is passed straight to the adapter's @NonNull activity parameter.
        issueAdapter = new IssueAdapterV2(getActivity(), vols);
        issueAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
        volumeSpinner.setAdapter(issueAdapter);

        // The sharp cover goes into coverImage. no_cover is shown while loading and if the load
        // fails.
        Glide.with(this).load(bookMeta.getCoverUrl())
                .error(R.drawable.no_cover)
                .placeholder(R.drawable.no_cover)
                .into(coverImage);
        // The same URL is loaded a second time with BlurTransformation for the backdrop in
        // arcImage.
        Glide.with(this).load(bookMeta.getCoverUrl())
                .transform(new BlurTransformation(getContext()))
                .error(R.drawable.no_cover)
                .placeholder(R.drawable.no_cover)
                .into(arcImage);
        // The spinner is made visible only when there are two or more volumes. Otherwise it keeps
        // whatever visibility the layout gives it.
        if (bookMeta.getVolumes().size() > 1) {
            volumeSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The book id is read on every creation. Metadata is read only when the caller
            // supplied "book_meta".
            bookId = getArguments().getInt("book_id");
            if (getArguments().containsKey("book_meta"))
                bookMeta = (BookMetaData) getArguments().getSerializable("book_meta");
        }
        activity = getActivity();
    }

    @Override
    public void onTocSelected(IndexFragment.TOCWrapper wrapper) {

        // This local bookId shadows the field, so the page opened belongs to the chosen entry's
        // own book.
        final int bookId = wrapper.toc.getBookId();
        final int volumeNo = wrapper.toc.getVolumeNumber();
        final int sectionNumber = wrapper.toc.getSection();
        final int pageNumber = wrapper.toc.getPageNumber();

        PageActivity.openPage(activity, bookId, volumeNo, sectionNumber, pageNumber, true);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAdded()) {
            // On a configuration change, a fragment tagged "info", if one exists, is passed
            // through detach() and then attach() in one transaction. Nothing happens when none is found.
            Fragment dialog = requireActivity().getSupportFragmentManager().findFragmentByTag("info");
            // The transaction is committed only when the tagged fragment exists.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (dialog != null) {
                ft.detach(dialog);
                ft.attach(dialog);
                ft.commit();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only loaded metadata is saved; a null bookMeta writes nothing under "book_meta".
        if (bookMeta != null)
            outState.putSerializable("book_meta", bookMeta);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause shows the host's appBar and onResume hides it. Both do so only when the host is a
        // PageActivity.
        if (getActivity() instanceof PageActivity) {
            PageActivity pageActivity = (PageActivity) getActivity();
            pageActivity.appBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof PageActivity) {
            PageActivity pageActivity = (PageActivity) getActivity();
            pageActivity.appBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Spinner adapter that applies the app's default typeface to both the closed view and each
     * drop-down row. FontUtils keeps each text view's own size while changing the face. The
     * drop-down row layout is chosen by the caller through setDropDownViewResource.
     */
    public static class IssueAdapterV2 extends ArrayAdapter<String> {

        public IssueAdapterV2(@NonNull FragmentActivity activity, ArrayList<String> data) {
            // select_volume_spinner_item is the layout for the closed spinner view.
            super(activity, R.layout.select_volume_spinner_item, data);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            FontUtils.applyFontRecursivelyKeepSize(v, org.valrito.noorlib.app.Configuration.getInstance().getDefaultTypeface());
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            FontUtils.applyFontRecursivelyKeepSize(v, org.valrito.noorlib.app.Configuration.getInstance().getDefaultTypeface());
            return v;
        }

    }
}
