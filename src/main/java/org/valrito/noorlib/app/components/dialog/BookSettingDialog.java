/*
 * A dialog of reading settings (font family, text size, line spacing and keeping the screen on)
 * that writes each change straight into the shared Configuration singleton. onCreateView binds the
 * views and fills the labels from Configuration. onClick steps size and spacing within fixed
 * limits and then refreshes the matching label. Reset closes the dialog and posts a
 * BookSettingsRequestResetEvent on the default EventBus, leaving the reset itself to its
 * subscribers. hideSettingRows hides the font family, size and spacing rows.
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
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.apache.commons.lang3.ArrayUtils;
import org.valrito.android.util.FontUtils;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.ConfigKey;
import org.valrito.noorlib.app.Configuration;
import org.greenrobot.eventbus.EventBus;

public class BookSettingDialog extends DialogFragment implements View.OnClickListener {
    public static final int DEFAULT_INT = 0;
    public Configuration configuration;
    public Spinner fontFamilySpinner;
    public TextView fontSizeText;
    public TextView lineSpaceText;

    /**
     * Read only in onCreateView, so it must be set before the dialog creates its view.
     */
    public boolean hideSettingRows;

    public BookSettingDialog() {
        configuration = Configuration.getInstance();
        configuration.getReadingFont();
        configuration.getTextSize2();
        configuration.getLineSpacing();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    /**
     * Shows text size relative to R.dimen.text_size_normal in pixels. For example, size 40 against
     * a 32 px default gives 40 * 100 / 32 = 125%, and the int cast truncates any fraction.
     */
    public final void updateFontSizeText() {
        final float textSize = configuration.getTextSize2();
        final float defaultFontSize = configuration.context.getResources().getDimensionPixelSize(R.dimen.text_size_normal);
        final float relative = textSize * 100 / defaultFontSize;
        fontSizeText.setText(((int) relative) + "%");
    }

    /**
     * Shows the stored spacing plus 1 as a percent. For example, 0.5 gives 150%, and 1.1 gives
     * 210% (rounded, as 100 * 2.1f is 209.99998).
     */
    public final void updateLineSpaceText() {
        final float lineSpacing = configuration.getLineSpacing() + 1;
        final float relative = 100 * lineSpacing;
        lineSpaceText.setText(Math.round(relative) + "%");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.page_setting_dialog, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background and shape show instead
        // of the dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do nothing, so only the close and reset buttons end the
        // dialog.
        setCancelable(false);

        fontFamilySpinner = root.findViewById(R.id.spinner_font_family);
        fontFamilySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Configuration.FontFamily selectedFont = (Configuration.FontFamily) parent.getItemAtPosition(position);
                // The font is stored as the lower-case enum name under READING_FONT.
                configuration.putPreference(ConfigKey.READING_FONT.getKey(), selectedFont.name().toLowerCase());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Configuration.FontFamily[] fontFamilyArray = Configuration.FontFamily.values();
        EnumArrayAdapter<Configuration.FontFamily> fontFamiliesAdapter = new EnumArrayAdapter<>(getContext(), Configuration.FontFamily.values());
        fontFamiliesAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
        fontFamilySpinner.setAdapter(fontFamiliesAdapter);
        // The stored font's position in values(), which is the same order the adapter lists the
        // fonts in.
        int fontPosition = ArrayUtils.indexOf(fontFamilyArray, configuration.getReadingFont());
        fontFamilySpinner.setSelection(fontPosition);

        fontSizeText = root.findViewById(R.id.txt_font_size);
        lineSpaceText = root.findViewById(R.id.txt_line_space);
        updateLineSpaceText();


        root.findViewById(R.id.btn_font_increase).setOnClickListener(this);
        root.findViewById(R.id.btn_font_decrease).setOnClickListener(this);
        updateFontSizeText();


        root.findViewById(R.id.btn_line_space_increase).setOnClickListener(this);
        root.findViewById(R.id.btn_line_space_decrease).setOnClickListener(this);


        root.findViewById(R.id.setting_close).setOnClickListener(v -> dismiss());

        CheckedTextView preventSleepCheck = root.findViewById(R.id.chk_prevent_sleep);
        // Defaults to true when the key has never been stored.
        boolean isKeepScreenOn = configuration.preferences.getBoolean(ConfigKey.KEEP_SCREEN_ON.getKey(), true);
        preventSleepCheck.setChecked(isKeepScreenOn);

        preventSleepCheck.setOnClickListener(v -> {
            // CheckedTextView does not toggle on click by itself, so the listener flips it and
            // then saves the new state.
            preventSleepCheck.toggle();
            configuration.putPreference(ConfigKey.KEEP_SCREEN_ON.getKey(), preventSleepCheck.isChecked());
        });

        root.findViewById(R.id.btn_reset).setOnClickListener(this);

        // Gives every view in the layout the default typeface at the normal text size.
        FontUtils.applyFontRecursively(root, configuration.getDefaultTypeface(), getContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));


        if (hideSettingRows) {
            root.findViewById(R.id.separator).setVisibility(View.GONE);
            root.findViewById(R.id.font_family_container).setVisibility(View.GONE);
            root.findViewById(R.id.font_size_container).setVisibility(View.GONE);
            root.findViewById(R.id.line_space_container).setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_font_increase:
                int oldTextSize = configuration.getTextSize2();
                // Grows by 2 while below 48, for example 44 becomes 46. A size of 48 or more is
                // set to 48.
                if (oldTextSize < 48) {
                    configuration.putPreference(ConfigKey.TEXT_SIZE.getKey(), oldTextSize + 2);
                } else {
                    configuration.putPreference(ConfigKey.TEXT_SIZE.getKey(), 48);
                }
                updateFontSizeText();
                break;
            case R.id.btn_font_decrease:
                oldTextSize = configuration.getTextSize2();
                // Shrinks by 2 while above 32, for example 36 becomes 34. A size of 32 or less is
                // set to 32.
                if (oldTextSize > 32) {
                    configuration.putPreference(ConfigKey.TEXT_SIZE.getKey(), oldTextSize - 2);
                } else {
                    configuration.putPreference(ConfigKey.TEXT_SIZE.getKey(), 32);
                }
                updateFontSizeText();
                break;
            case R.id.btn_line_space_increase:
                float oldLineSpace = configuration.getLineSpacing();
                // Steps of 0.1 up to a cap of 1.5. Float steps pick up rounding error, which is
                // why updateLineSpaceText rounds the label.
                if (oldLineSpace < 1.5f) {
                    configuration.setLineSpacing(oldLineSpace + 0.1f);
                } else {
                    configuration.setLineSpacing(1.5f);
                }
                updateLineSpaceText();
                break;
            case R.id.btn_line_space_decrease:
                oldLineSpace = configuration.getLineSpacing();
                // Steps down by 0.1 while above 0. A value of 0 or below is set to 0.
                if (oldLineSpace > 0) {
                    configuration.setLineSpacing(oldLineSpace - 0.1f);
                } else {
                    configuration.setLineSpacing(0);
                }
                updateLineSpaceText();
                break;
            case R.id.btn_reset:
                // The dialog closes before the event is posted.
                dismiss();
                EventBus.getDefault().post(new BookSettingsRequestResetEvent());
                break;
        }
    }

    /**
     * An empty marker posted on the default EventBus when reset is pressed.
     */
    public static class BookSettingsRequestResetEvent {

    }

    /**
     * Non-static, so its views can use the enclosing dialog's configuration for the default
     * typeface. Item ids are the enum ordinals.
     */
    public class EnumArrayAdapter<E extends Enum<E>> extends ArrayAdapter<E> {

        public EnumArrayAdapter(Context context, E[] fonts) {
            super(context, R.layout.select_volume_spinner_item, fonts);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).ordinal();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            FontUtils.applyFontRecursively(v, configuration.getDefaultTypeface(),
                    getContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));
            return v;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            FontUtils.applyFontRecursively(v, configuration.getDefaultTypeface(),
                    getContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));
            return v;
        }
    }


}
