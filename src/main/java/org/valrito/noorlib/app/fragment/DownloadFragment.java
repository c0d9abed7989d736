/*
 * Lets the user choose part of a book to download and lists the book's existing download entries.
 * The caller passes the book metadata and a starting section and page as arguments. onCreate reads
 * the arguments and registers with EventBus. onCreateView binds the views, and onViewCreated fills
 * the mode toggles and the volume and section spinners. The spinner listeners keep selectedVolume,
 * fromSection and toSection current, and startDownload reads them to build per-section page ranges
 * for CheckConditionResultDialog. onStart resets ListAdapter to a single loading placeholder;
 * binding that placeholder fetches the next page from Service. downloadTaskEvent reports each
 * finished download with a snackbar or a toast.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.List;

import app.listeners.DownloadClickListener;
import app.listeners.FragmentEditorActionListener;
import app.listeners.PlaceholderClickListener;
import app.ui.listener.ClickDispatcher;

import org.valrito.android.text.Fonts;
import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.CheckedTextViewEx;
import org.valrito.android.widget.EditTextEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.cells.DownloadFileInfoCell;
import org.valrito.noorlib.app.cells.LoadingCell;
import org.valrito.noorlib.app.components.dialog.GoToDialog.IssueAdapterV2;
import org.valrito.noorlib.app.net.DownloadListBasedOnBook;
import org.valrito.noorlib.app.net.DownloadSection;
import org.valrito.noorlib.app.net.DownloadTaskCompleted;
import org.valrito.noorlib.app.net.ResultList;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadFragment extends Fragment {

    /**
     * Sent to the dialog under "txt". onViewCreated resets it from the checked mode.
     */
    public boolean textMode = true;
    /**
     * Read from the "sectionId" argument; the volume spinner listener looks for this section
     * number and preselects both section spinners with it.
     */
    public int sectionId;
    public int pageNumber;
    public AppCompatActivity activity;

    public RecyclerView list;
    public ListAdapter listAdapter;

    /**
     * Passed to FragmentEditorActionListener when the to-page field is wired in onCreateView.
     */
    public static final int defaultValue = 0;
    public ImageView coverImage;
    public TextViewEx bookTitle;
    public TextViewEx bookCreator;
    public BookMetaData bookMeta;

    public CheckedTextViewEx htmlMode;
    public CheckedTextViewEx pdfMode;

    public Spinner volumeSpinner;
    public Spinner fromSectionSpinner;
    public Spinner toSectionSpinner;
    public TextViewEx totalVolumesCount;
    public TextViewEx fromTotalPage, toTotalPage;
    public EditTextEx fromPageEt, toPageEt;
    public ButtonEx startButton;

    /**
     * Set in onViewCreated to the default volume and replaced by the volume spinner listener;
     * stays null when bookMeta has no volume list, and the section spinner listeners and
     * startDownload all read it.
     */
    public BookMetaData.Volume selectedVolume;

    /**
     * fromSection and toSection are set only by the two section spinner listeners, so
     * startDownload needs both spinners to have reported a selection first.
     */
    public BookMetaData.Volume.Section fromSection;
    public BookMetaData.Volume.Section toSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.arc_toolbar);
        toolbar.setTitle(R.string.download);
        MainActivity.applyToolbarFont(toolbar, getContext());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        htmlMode = rootView.findViewById(R.id.download_mode_html);
        pdfMode = rootView.findViewById(R.id.download_mode_pdf);

        volumeSpinner = rootView.findViewById(R.id.volume_spinner);
        fromSectionSpinner = rootView.findViewById(R.id.from_section_spinner);
        toSectionSpinner = rootView.findViewById(R.id.to_section_spinner);

        totalVolumesCount = rootView.findViewById(R.id.total_volumes_count_tv);

        fromTotalPage = rootView.findViewById(R.id.from_total_page);
        toTotalPage = rootView.findViewById(R.id.to_total_page);

        fromPageEt = rootView.findViewById(R.id.from_page_et);

        // pageNumber comes from the "pageNumber" key of the arguments and is 0 when that key is absent.
        fromPageEt.setText(String.valueOf(pageNumber));

        toPageEt = rootView.findViewById(R.id.to_page_et);

        // Editor actions on the to-page field are handled outside this class by
        // FragmentEditorActionListener, which gets this fragment.
        toPageEt.setOnEditorActionListener(new FragmentEditorActionListener(
                defaultValue,
                this
        ));

        startButton = rootView.findViewById(R.id.start);

        // The start button and both mode toggles share DownloadClickListener; the integer tells
        // them apart, with 0 for start and 1 and 2 for the html and pdf toggles.
        startButton.setOnClickListener(new DownloadClickListener(this, 0));

        // item view

        coverImage = rootView.findViewById(R.id.cover_image);
        bookTitle = rootView.findViewById(R.id.book_title);
        bookCreator = rootView.findViewById(R.id.book_creator);
        list = rootView.findViewById(R.id.list);
        return rootView;
    }

    @SuppressLint("ResourceType")
    public void startDownload(int from, int to) {
        // Sections are matched by section number, not by object. An index stays 0 if no number
        // matches, and if two sections share a number the later one wins.
        int fromIndex = 0;
        int toIndex = 0;

        for (int i = 0; i < this.selectedVolume.getSections().size(); i++) {
            if (this.selectedVolume.getSections().get(i).getSectionNumber()
                    == this.fromSection.getSectionNumber()) {
                fromIndex = i;
            }

            if (this.selectedVolume.getSections().get(i).getSectionNumber()
                    == this.toSection.getSectionNumber()) {
                toIndex = i;
            }
        }

        // subList excludes its end, so toIndex + 1 keeps the to section. For example, fromIndex 1
        // and toIndex 3 give the sections at 1, 2 and 3.
        List<BookMetaData.Volume.Section> sectionList = this.selectedVolume.getSections().subList(fromIndex, toIndex + 1);

        ArrayList<DownloadSection> listSection = new ArrayList<>();

        for (BookMetaData.Volume.Section section : sectionList) {
            DownloadSection downloadSection;

            // The from section runs from the start page to its own end, or to the end page when
            // it is the only section; every later section runs from its own first page to its end,
            // or to the end page in the to section. continue keeps the from section from also
            // matching the next branch.
            if (section.getSectionNumber() == this.fromSection.getSectionNumber()) {
                downloadSection = new DownloadSection();
                downloadSection.setSectionNumber(this.fromSection.getSectionNumber());
                downloadSection.setFromPage(from);
                downloadSection.setToPage(fromIndex == toIndex ? to : this.fromSection.getEndPage());
                downloadSection.setVolumeNumber(this.selectedVolume.getVolumeNumber());
                listSection.add(downloadSection);
                continue;
            }

            // This test fails only when both ends are the same section. In that case the sublist
            // normally holds just that section, and the from branch above has already added it.
            if (this.fromSection.getSectionNumber() != this.toSection.getSectionNumber()) {
                downloadSection = new DownloadSection();
                downloadSection.setSectionNumber(section.getSectionNumber());
                downloadSection.setFromPage(section.getStartPage());
                downloadSection.setToPage(section.getSectionNumber() == this.toSection.getSectionNumber() ? to : section.getEndPage());
                downloadSection.setVolumeNumber(this.selectedVolume.getVolumeNumber());
                listSection.add(downloadSection);
            }
        }

        // The dialog receives three values: the book id, the text-or-image choice and the list of
        // section ranges.
        int bookId = this.bookMeta.getBookId();
        boolean textMode = this.textMode;
        ArrayList<DownloadSection> downloadSections = new ArrayList<>(listSection);

        Bundle args = new Bundle();
        CheckConditionResultDialog dialog = new CheckConditionResultDialog();
        args.putInt("bid", bookId);
        args.putBoolean("txt", textMode);

        args.putSerializable("sections", downloadSections);

        dialog.setArguments(args);
        dialog.resultListener = new FragmentItemViewFactory(0, this);

        // A child fragment manager ties the dialog to this fragment's lifecycle rather than the
        // activity's.
        dialog.show(getChildFragmentManager(), "result");
    }

    /**
     * Receives DownloadTaskCompleted events only while registered with EventBus, which starts in
     * onCreate and ends in onDestroy.
     */
    @Subscribe
    public void downloadTaskEvent(DownloadTaskCompleted event) {


        // On success, the completed file's identifier becomes the snackbar message. On failure, a
        // generic toast is shown instead.
        if (event.success) {
            View view = getView();
            String message = event.fileIdentifier;
            ViewGroup parentGroup = null;
            // Walk up the hierarchy to find the view the snackbar attaches to.
            do {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        parentGroup = (ViewGroup) view;
                        break;
                    }
                    parentGroup = (ViewGroup) view;
                }
                // getView() is null once the fragment's view is gone. Registration lasts until
                // onDestroy, so an event can still arrive in that state; the loop then ends at
                // once with parentGroup null.
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent instanceof View) {
                        view = (View) parent;
                    } else {
                        view = null;
                    }
                }
            } while (view != null);
            // This is reached when there is no view, or when no CoordinatorLayout or FrameLayout
            // lies above it; the exception then propagates out of the event handler.
            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }
            Context context = parentGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is chosen from two theme attributes. If both resolve to a style resource,
            // the Material layout is inflated; otherwise the older design layout is used.
            TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle});
            int firstResourceId = array.getResourceId(0, -1);
            int secondResourceId = array.getResourceId(1, -1);
            array.recycle();
            SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(
                    firstResourceId != -1 && secondResourceId != -1
                            ? R.layout.mtrl_layout_snackbar_include
                            : R.layout.design_layout_snackbar_include, parentGroup, false);
            // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or replaced.
            Snackbar snackbar = Snackbar.make(parentGroup, message, Snackbar.LENGTH_INDEFINITE);
            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView().setText(message);
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            PlaceholderClickListener actionListener = new PlaceholderClickListener(0);
            Button actionView = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
            if (!TextUtils.isEmpty("\u0628\u0627\u0634\u0647")) {
                // The same ClickDispatcher wiring goes both through setAction and directly onto
                // the action view; 0 is View.VISIBLE and 8 below is View.GONE.
                snackbar.setAction("\u0628\u0627\u0634\u0647", new ClickDispatcher(snackbar, 0, actionListener));
                actionView.setVisibility(0);
                actionView.setText("\u0628\u0627\u0634\u0647");
                actionView.setOnClickListener(new ClickDispatcher(snackbar, 0, actionListener));
            } else {
                actionView.setVisibility(8);
                actionView.setOnClickListener(null);
                snackbar.setAction(null, null);
            }
            // White action text, applied after the action is configured so it overrides the theme
            // color.
            int actionColor = ContextCompat.getColor(getContext(), android.R.color.white);
            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(actionColor);
            TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            TextView snackbarAction = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
            // The typeface is created from the assets on every event and applied to both the
            // message and the action text.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/iran_sans_light.ttf");
            snackbarText.setTypeface(typeface);
            snackbarAction.setTypeface(typeface);
            // The snackbar is forced right-to-left whatever the device's own layout direction is.
            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            snackbar.show();

        } else {

            SmartToast.makeText(getContext(), getString(R.string.operation_failed)).show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Cached here for onViewCreated, which sets the toolbar through this reference.
        this.activity = (AppCompatActivity) getActivity();
        // When the arguments are null, bookMeta, sectionId and pageNumber keep their defaults (null, 0, 0).
        if (getArguments() != null) {
            // The "meta" argument is expected to hold a BookMetaData; onViewCreated and onStart
            // call its methods without a null check.
            this.bookMeta = (BookMetaData) getArguments().getSerializable("meta");
            this.sectionId = getArguments().getInt("sectionId");
            this.pageNumber = getArguments().getInt("pageNumber");
        }

        // Must stay paired with EventBus.getDefault().unregister(this) in onDestroy, or downloadTaskEvent keeps receiving
        // events after teardown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.arc_toolbar);

        // The same toolbar is set again here, this time through the activity cached in onCreate.
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setTitle(R.string.download);
        }


        // Vertical list; each row is separated by the dark horizontal divider drawable.
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecorationEx divider = new DividerItemDecorationEx(getActivity());
        divider.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_dark));
        list.addItemDecoration(divider);
        listAdapter = new ListAdapter();
        list.setAdapter(listAdapter);

        if (bookMeta != null) {
            // Glide shows no_cover while the cover loads and also when loading fails.
            Glide.with(this)
                    .load(bookMeta.getCoverUrl())
                    .placeholder(R.drawable.no_cover)
                    .error(R.drawable.no_cover)
                    .into(coverImage);
            bookTitle.setText(bookMeta.getBookTitle());
            // Only the first creator is shown; an empty or null list leaves the creator text as
            // the layout set it.
            if (bookMeta.getCreators() != null && bookMeta.getCreators().size() > 0) {

                bookCreator.setText(bookMeta.getCreators().get(0).getCreatorFullName());

            }
        }

        // Each mode can be chosen only when the book both permits that kind of download and has
        // that kind of content.
        htmlMode.setEnabled(bookMeta.hasTextDownloadPermission() && bookMeta.hasTextContent());
        pdfMode.setEnabled(bookMeta.hasImageDownloadPermission() && bookMeta.hasImageContent());

        // Text mode is preferred. Otherwise pdf is checked, even when it is disabled.
        if (bookMeta.hasTextDownloadPermission() && bookMeta.hasTextContent()) {
            htmlMode.setChecked(true);

        } else {
            pdfMode.setChecked(true);
        }

        // Brings textMode in line with the initial check, overriding the field's default of true.
        textMode = htmlMode.isChecked();

        htmlMode.setOnClickListener(new DownloadClickListener(this, 1));
        pdfMode.setOnClickListener(new DownloadClickListener(this, 2));


        if (bookMeta.getVolumes() != null) {
            totalVolumesCount.setText(MainActivity.toPersianDigits(getString(R.string.total_volume_ph, bookMeta.getVolumes().size())));
            ArrayList<String> volumeSections = new ArrayList<>();

            for (int i = 0; i < bookMeta.getVolumes().size(); i++) {
                volumeSections.add(MainActivity.toPersianDigits(String.format(getString(R.string.volume_ph), bookMeta.getVolumes().get(i).getVolumeNumber())));
            }
            FragmentActivity fragmentActivity = getActivity();

            ArrayAdapter<String> adapter = new IssueAdapterV2(fragmentActivity, volumeSections);
            adapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);

            // The default is the volume whose number equals getNumberOfVolumes(), falling back to
            // index 0. For example, volumes numbered 1, 2 and 3 with getNumberOfVolumes() 3 select
            // index 2. If several volumes match, the last one wins.
            int defaultSelection = 0;

            for (int i = 0; i < bookMeta.getVolumes().size(); i++) {
                if (bookMeta.getNumberOfVolumes() == bookMeta.getVolumes().get(i).getVolumeNumber()) {
                    defaultSelection = i;
                }
            }

            volumeSpinner.setAdapter(adapter);
            volumeSpinner.setSelection(defaultSelection);
            // Assigned directly so selectedVolume is set even before the spinner reports any
            // selection.
            selectedVolume = bookMeta.getVolumes().get(defaultSelection);
        }

        // Choosing a volume rebuilds the section list for both section spinners and tries to
        // preselect sectionId in them.
        volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores positions beyond the volume list.
                if (bookMeta.getVolumes() != null && position < bookMeta.getVolumes().size()) {
                    selectedVolume = bookMeta.getVolumes().get(position);
                    BookMetaData.Volume value = selectedVolume;

                    ArrayList<String> volumeSection = new ArrayList<>();

                    for (int i = 0; i < value.getSections().size(); i++) {
                        volumeSection.add(MainActivity.toPersianDigits(getString(R.string.section_ph, value.getSections().get(i).getSectionNumber())));
                    }

                    ArrayAdapter<String> adapter = new IssueAdapterV2(getActivity(), volumeSection);
                    adapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
                    // Both section spinners share one adapter built from the chosen volume's
                    // section numbers.
                    fromSectionSpinner.setAdapter(adapter);
                    toSectionSpinner.setAdapter(adapter);
                    bookMeta.getSections();

                    int defaultSelection = 0;

                    // sectionId is looked up in the chosen volume's sections, and the index found is
                    // applied to both spinners. When nothing matches, neither spinner is moved.
                    for (int i = 0; i < value.getSections().size(); i++) {
                        // On a match both spinners move to the same index, so the first range
                        // offered covers a single section.
                        if (value.getSections().get(i).getSectionNumber() == sectionId) {
                            defaultSelection = i;
                            fromSectionSpinner.setSelection(defaultSelection);
                            toSectionSpinner.setSelection(defaultSelection);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fromSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A section choice replaces fromSection and shows its start...end page span next
                // to the spinner.
                if (selectedVolume.getSections() != null && position < selectedVolume.getSections().size()) {
                    fromSection = selectedVolume.getSections().get(position);

                    fromTotalPage.setText(
                            MainActivity.toPersianDigits(
                                    "(" + fromSection.getStartPage() + "..." + fromSection.getEndPage() + ")"
                            )
                    );
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        toSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedVolume.getSections() != null && position < selectedVolume.getSections().size()) {
                    // Same as the from spinner, but it updates toSection and the to-side page
                    // span.
                    toSection = selectedVolume.getSections().get(position);

                    toTotalPage.setText(
                            MainActivity.toPersianDigits(
                                    "(" + toSection.getStartPage() + "..." + toSection.getEndPage() + ")"
                            )
                    );

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is rebuilt whenever the fragment becomes visible.
        // loadedCount returns to 0 and all rows are removed; then a single null is inserted. That
        // null is the loading cell, and binding it requests the first page.
        listAdapter.bookId = bookMeta.getBookId();
        listAdapter.loadedCount = 0;
        int count = listAdapter.items.size();
        listAdapter.items.clear();
        listAdapter.notifyItemRangeRemoved(0, count);
        // A null item is a loading placeholder; getItemViewType maps it to type 2.
        listAdapter.items.add(0, null);
        listAdapter.notifyItemInserted(0);
    }

    /**
     * items mixes three kinds of entry: null for a loading cell, a String for an error or empty
     * message, and DownloadRequestDetail.Section for a download entry. Pages are fetched on demand
     * as loading cells get bound.
     */
    public class ListAdapter extends RecyclerView.Adapter {

        public ArrayList<Object> items = new ArrayList<>();

        /**
         * Raised on every loading-cell bind. Each callback compares its captured copy with the
         * current value and drops itself if a newer request has started since.
         */
        public long requestId = 0;
        /**
         * Stays -1 until onStart copies the book id from bookMeta.
         */
        public long bookId = -1;
        /**
         * Number of entries fetched so far; it is sent as the offset of the next request.
         */
        public int loadedCount = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            Context context = (parent).getContext();
            // View types follow getItemViewType: 0 is a download entry cell, 1 is a text message
            // and anything else is a loading cell.
            if (viewType == 0) {
                view = new DownloadFileInfoCell(context);
            } else if (viewType == 1) {
                view = new TextView(context);
                TextView textView = ((TextView) view);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Fonts.fontLight.getTypeface(getContext()));
                // 0xFFFF0000 is opaque red in ARGB, so messages are shown in red.
                textView.setTextColor(0xFFFF0000);
            } else {
                view = new LoadingCell(context);
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder myholder = (ViewHolder) holder;
            // Binding a loading cell starts a request. If the same cell is bound again, a new
            // request starts and the earlier one's callbacks are ignored through requestId.
            if (getItemViewType(position) == 1) {
                ((TextView) myholder.itemView).setText((String) items.get(position));
            } else if (getItemViewType(position) == 2) {
                // Holds the placeholder itself, which is null, so indexOf later finds the first
                // null item still in the list.
                Object fetchingPos = items.get(position);
                long currentRequestId = ++requestId;
                Service.getInstance().requestDownloadList(bookId, loadedCount, new ServiceResultCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        ResultList resultList = (ResultList) value;
                        if (currentRequestId != ListAdapter.this.requestId) {
                            return;
                        }
                        // Only the first element of the result list is read, as a
                        // DownloadListBasedOnBook.
                        List<DownloadRequestDetail.Section> list = ((DownloadListBasedOnBook) resultList.getResultList().get(0)).downloadList;
                        // loadedCount is advanced before the placeholder lookup, so it grows even
                        // when the placeholder has already gone.
                        ListAdapter.this.loadedCount += list.size();
                        int index = ListAdapter.this.items.indexOf(fetchingPos);
                        if (index < 0) {
                            return;
                        }
                        ListAdapter.this.items.remove(index);
                        // 1. remove loading cell.
                        ListAdapter.this.notifyItemRemoved(index);
                        // 2. Add new list starting at [index].
                        for (int i = 0; i < list.size(); i++) {
                            ListAdapter.this.items.add(index + i, list.get(i));
                        }
                        // 3. Notify the inserted range.
                        ListAdapter.this.notifyItemRangeInserted(index, list.size());
                        // 4. Add loading cell if has more items.
                        if (ListAdapter.this.loadedCount < resultList.getResultListTotalCount()) {
                            ListAdapter.this.items.add(index + list.size(), null);
                            // AND 5. Notify new inserted loading cell position.
                            ListAdapter.this.notifyItemInserted(index + list.size());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (currentRequestId != ListAdapter.this.requestId) {
                            return;
                        }
                        int index = ListAdapter.this.items.indexOf(fetchingPos);
                        if (index < 0) {
                            return;
                        }
                        ListAdapter.this.items.remove(index);
                        // The loading cell is replaced in place by a message string.
                        // notifyItemChanged makes the row rebind, and it comes back as view type
                        // 1.
                        ListAdapter.this.items.add(index, "\u062f\u0631\u06cc\u0627\u0641\u062a \u0628\u0627 \u062e\u0637\u0627 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f");
                        ListAdapter.this.notifyItemChanged(index);
                    }

                    @Override
                    public void onEmpty() {
                        if (currentRequestId != ListAdapter.this.requestId) {
                            return;
                        }
                        int index = ListAdapter.this.items.indexOf(fetchingPos);
                        if (index < 0) {
                            return;
                        }
                        ListAdapter.this.items.remove(index);
                        // Same in-place replacement as the error case, with the message shown when
                        // the list is empty.
                        ListAdapter.this.items.add(index, "\u0644\u06cc\u0633\u062a \u062f\u0627\u0646\u0644\u0648\u062f \u062e\u0627\u0644\u06cc \u0627\u0633\u062a");
                        ListAdapter.this.notifyItemChanged(index);
                    }
                });
            } else {
                ((DownloadFileInfoCell) myholder.itemView).
                        bindSection((DownloadRequestDetail.Section) items.get(position));
            }

        }

        @Override
        public int getItemViewType(int position) {
            // A null item gives 2 (loading), a String gives 1 (message), and anything else gives 0
            // (download entry).
            if (items.get(position) == null) {
                return 2;
            } else if (items.get(position) instanceof String) {
                return 1;
            }
            // a download file entry
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
