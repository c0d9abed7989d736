/*
 * Lets the user pick a volume, a section and a page of a book in a dialog that cannot be
 * cancelled. onCreate reads the book metadata and the starting volume and section from the
 * fragment arguments. onCreateView then builds two spinners from them: choosing a volume rebuilds
 * the section spinner for that volume, and choosing a section shows that section's page range. The
 * volume and section fields track the current choices, and the close and go buttons each get a
 * GoToDialogClickListener. A book with one volume holding one section hides both spinners.
 */
package org.valrito.noorlib.app.components.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import dialogs.listeners.GoToDialogClickListener;
import org.valrito.android.util.FontUtils;
import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.EditTextEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.model.BookMetaData;

public class GoToDialog extends DialogFragment {
    public static final int ZERO_INDEX = 0;
    public GoToListener listener;
    /**
     * Null until onCreateView binds it to the page input.
     */
    public EditTextEx pageEditText;
    public BookMetaData bookMetaData;
    /**
     * Seeded from the arguments and replaced by each spinner selection; onCreateView reads both,
     * so a missing volume or section ends in a NullPointerException there.
     */
    public BookMetaData.Volume volume;
    public BookMetaData.Volume.Section section;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fragmentBundle = getArguments();
        if(fragmentBundle != null){
            // Without arguments all three fields stay null, and onCreateView then fails on
            // bookMetaData.
            bookMetaData = (BookMetaData) fragmentBundle.getSerializable("data");
            section = (BookMetaData.Volume.Section) getArguments().getSerializable("section");
            volume = (BookMetaData.Volume) getArguments().getSerializable("volume");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.go_to_dialog, container);
        TextViewEx total = (TextViewEx) view.findViewById(R.id.total_page);
        // requireNonNull throws when the fragment has no dialog; the no-title feature has to be
        // requested before content is attached to the window.
        Objects.requireNonNull(getDialog()).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not dismiss this dialog.
        setCancelable(false);
        AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.section_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into volume.getSections() because the section adapter
                // lists titles in that same order; volume must already be the volume whose
                // sections the spinner shows.
                section = volume.getSections().get(position);
                // For a section spanning pages 1 to 120 this shows "(1...120)" after
                // MainActivity.toPersianDigits.
                total.setText(MainActivity.toPersianDigits("(" + section.getStartPage() + "..."+ section.getEndPage() + ")"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The close view and the go button share one listener class, told apart by the second
        // argument: 0 here, 1 for the go button.
        view.findViewById(R.id.goto_close).setOnClickListener(new GoToDialogClickListener(this, 0));

        final ArrayList<String> volumeName = new ArrayList<>();
        List<BookMetaData.Volume> volumes = bookMetaData.getVolumes();
        // Sorts the volume list in place by Volume's natural order. The labels below and the
        // volume listener read bookMetaData.getVolumes() again, so spinner positions match volumes
        // only if that call returns this same sorted list.
        Collections.sort(volumes);
        for (int i = 0; i < volumes.size(); i++) {
            // Each label fills the volume_ph format string with the volume number.
            volumeName.add(MainActivity.toPersianDigits(String.format(getString(R.string.volume_ph), bookMetaData.getVolumes().get(i).getVolumeNumber())));
        }

        final ArrayList<String> sectionsName = new ArrayList<>();

        // Stays 0 when no section in the starting volume has the starting section's number.
        int defaultSectionSelectedPosition = 0;

        for (int i = 0; i < volume.getSections().size(); i++) {
            sectionsName.add(MainActivity.toPersianDigits(volume.getSections().get(i).getTitle()));
            if(volume.getSections().get(i).getSectionNumber() == section.getSectionNumber()){
                defaultSectionSelectedPosition = i;
            }

            // A new adapter is attached on each pass, so after the loop the spinner holds one with
            // every title and selects the last match; with no sections the loop never runs and no
            // adapter is set here.
            ArrayAdapter<String> sectionAdapter = new IssueAdapterV2(getContext(), android.R.layout.simple_spinner_item);
            sectionAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
            spinner.setAdapter(sectionAdapter);
            sectionAdapter.addAll(sectionsName);
            spinner.setVisibility(View.VISIBLE);
            spinner.setSelection(defaultSectionSelectedPosition);
        }
        AppCompatSpinner issueSpinner = (AppCompatSpinner) view.findViewById(R.id.volume_spinner);
        issueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                volume = bookMetaData.getVolumes().get(position);

                ArrayList<String> sectionsNames = new ArrayList<>();
                // Switching volume keeps the current section number where the new volume has it.
                // With section 3 chosen and the new volume's sections numbered 1, 2, 3, position 2
                // is selected; with no match, position 0 is selected.
                int sectionPosition = 0;
                for (int i = 0; i < volume.getSections().size(); i++) {
                    sectionsNames.add(MainActivity.toPersianDigits(volume.getSections().get(i).getTitle()));
                    if (volume.getSections().get(i).getSectionNumber() == section.getSectionNumber())
                        sectionPosition = i;
                }

                // Unlike the first section adapter, the closed spinner row here uses
                // select_volume_spinner_item.
                ArrayAdapter<String> sectionAdapter = new IssueAdapterV2(getContext(), R.layout.select_volume_spinner_item);
                sectionAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);

                spinner.setAdapter(sectionAdapter);
                sectionAdapter.addAll(sectionsNames);
                // A volume with fewer than two sections leaves nothing to choose, so the spinner
                // is shown but disabled.
                spinner.setEnabled(sectionsNames.size() >= 2);
                spinner.setVisibility(View.VISIBLE);
                // Once the section listener fires for this selection, it updates section and the
                // page range for the new volume.
                spinner.setSelection(sectionPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The list constructor fixes the closed row layout to select_volume_spinner_item.
        ArrayAdapter<String> volumeAdapter = new IssueAdapterV2(getContext(), volumeName);
        volumeAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);

        issueSpinner.setAdapter(volumeAdapter);
        int defaultVolumeSelection = 0;
        // Finds the starting volume by matching volume numbers rather than by list order; position
        // 0 is used if none matches.
        for (int i = 0; i < bookMetaData.getVolumes().size(); i++) {
            if(bookMetaData.getVolumes().get(i).getVolumeNumber() == volume.getVolumeNumber()){
                defaultVolumeSelection = i;
            }
        }
        issueSpinner.setSelection(defaultVolumeSelection);
        // A one-volume book gets a disabled volume spinner.
        issueSpinner.setEnabled(volumeName.size() >= 2);
        issueSpinner.setVisibility(View.VISIBLE);

        ButtonEx goToBtn = (ButtonEx) view.findViewById(R.id.go_to_btn);
        goToBtn.setOnClickListener(new GoToDialogClickListener(this, 1));
        pageEditText = (EditTextEx) view.findViewById(R.id.page);

        // A book of one volume with one section needs no choice: its only volume and section are
        // forced, the selectors and divider are hidden, and the range is set directly.
        if(bookMetaData.getVolumes().size() == 1 && bookMetaData.getVolumes().get(0).getSections().size() == 1){
            volume = bookMetaData.getVolumes().get(0);
            section = bookMetaData.getVolumes().get(0).getSections().get(0);
            view.findViewById(R.id.selection_layout).setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.GONE);
            total.setText(MainActivity.toPersianDigits("(" + section.getStartPage() + "..."+ section.getEndPage() + ")"));
        }
        return view;
    }

    /**
     * Receives the chosen destination as volume, section and page numbers.
     */
    public interface GoToListener {
        void onPageSelected(int volumeNumber, int sectionNumber, int pageNumber);
    }


    /**
     * Spinner adapter that passes every closed row and every drop-down row through
     * FontUtils.applyFontRecursivelyKeepSize with the configured default typeface. The list
     * constructor fixes the row layout, and the layout constructor starts empty for callers that
     * fill it with addAll.
     */
    public static class IssueAdapterV2 extends ArrayAdapter<String> {
        public IssueAdapterV2(Context context, ArrayList<String> data) {
            super(context,R.layout.select_volume_spinner_item,data);
        }

        public IssueAdapterV2(Context context, int layoutId) {
            super(context, layoutId, new ArrayList<>());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The superclass row is restyled on every call, recycled views included.
            View view = super.getDropDownView(position, convertView, parent);
            FontUtils.applyFontRecursivelyKeepSize(view,
                    Configuration.getInstance().getDefaultTypeface());
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            FontUtils.applyFontRecursivelyKeepSize(view,
                    Configuration.getInstance().getDefaultTypeface());
            return view;
        }
    }



}
