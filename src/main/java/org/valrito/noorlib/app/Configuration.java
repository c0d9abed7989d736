/*
 * Central access to saved settings and reading styles. Values live in the default
 * SharedPreferences under ConfigKey strings; getters supply defaults and fall back on unreadable
 * values, and the shown setters write through putPreference. Construction also clears StyleManager
 * and registers named character styles, taking their colours from the view mode saved at that
 * moment. Those styles keep that mode until another Configuration is built. getInstance lazily
 * builds one shared instance from NoorlibApp.appContext, and FontFamily.getTextSize relies on it.
 */
package org.valrito.noorlib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import androidx.core.content.ContextCompat;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.valrito.android.text.FontManager;
import org.valrito.android.text.style.CompoundCharacterStyle;
import org.valrito.android.text.style.StyleManager;
import org.valrito.noorlib.R;

public class Configuration {

    public static Configuration instance;
    public Context context;
    public SharedPreferences preferences;

    /**
     * preferences and context must be set before the styles below, because getViewMode reads
     * preferences and ContextCompat.getColor needs the context.
     */
    public Configuration(final Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        StyleManager styleManager = StyleManager.getInstance();
        // Clearing first drops every style registered earlier, including those from a previous
        // Configuration, so each construction starts from just the set below.
        styleManager.paragraphStyles.clear();
        styleManager.characterStyles.clear();
        StyleManager.getInstance().putCharacterStyle("footnotes", new RelativeSizeSpan(0.8F));
        CompoundCharacterStyle spreference = new CompoundCharacterStyle();
        spreference.addStyle(new RelativeSizeSpan(0.8F));
        StyleManager.getInstance().putCharacterStyle("taliqe", spreference);
        spreference = new CompoundCharacterStyle();
        // NIGHT selects the dark colour, while DAY and OLD both take the light one; the same rule
        // applies to lfootnote and em below.
        spreference.addStyle(new ForegroundColorSpan(ContextCompat.getColor(this.context, getViewMode() == Configuration.ViewMode.NIGHT ? R.color.heading_text_color_dark : R.color.heading_text_color_light)));
        spreference.addStyle(new StyleSpan(Typeface.BOLD));
        StyleManager.getInstance().putCharacterStyle("heading", spreference);
        spreference = new CompoundCharacterStyle();
        spreference.addStyle(new ForegroundColorSpan(ContextCompat.getColor(this.context, getViewMode() == Configuration.ViewMode.NIGHT ? R.color.lfootnote_text_color_dark : R.color.lfootnote_text_color_light)));
        spreference.addStyle(new SuperscriptSpan());
        StyleManager.getInstance().putCharacterStyle("lfootnote", spreference);
        StyleManager.getInstance().putCharacterStyle("em", new BackgroundColorSpan(ContextCompat.getColor(this.context, getViewMode() == Configuration.ViewMode.NIGHT ? R.color.highlight_text_color_dark : R.color.highlight_text_color_light)));
        spreference = new CompoundCharacterStyle();
        spreference.addStyle(new StyleSpan(Typeface.BOLD));
        spreference.addStyle(new UnderlineSpan());
        StyleManager.getInstance().putCharacterStyle("M", spreference);
    }


    /**
     * synchronized, so concurrent first calls build one instance. The constructor is public, so
     * other instances can still be made, and each one clears and refills StyleManager.
     */
    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration(NoorlibApp.appContext);
        }
        return instance;
    }


    public Typeface getDefaultTypeface() {
        return getTypeface2(UIItem.DEFAULT);
    }

    /**
     * Tries, in order, the saved value, ANDROID_ID, the telephony device id and the Wi-Fi MAC
     * address, stopping at the first non-empty one. An empty final result is saved too, but it
     * still fails the emptiness check, so the chain runs again on the next call.
     */
    public String getDeviceId2() {
        String deviceId = preferences.getString(ConfigKey.DEVICE_ID.getKey(), "");
        // The lookup chain runs only when StringUtils.isEmpty accepts the saved value. Its result is
        // saved back for later calls.
        if (StringUtils.isEmpty(deviceId)) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                deviceId = "";
            }
            if (StringUtils.isEmpty(deviceId)) {
                // Without phone-state permission, getDeviceId throws SecurityException, which
                // leaves the id empty and moves on to the Wi-Fi step.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) NoorlibApp.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    deviceId = "";
                }
            }
            if (StringUtils.isEmpty(deviceId)) {
                WifiManager wifiManager = (WifiManager) NoorlibApp.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                deviceId = wifiInfo.getMacAddress();
            }
            putPreference(ConfigKey.DEVICE_ID.getKey(), deviceId);
        }
        return deviceId;
    }

    public Typeface getTypeface2(final UIItem typeItem) {
        FontManager fontManager = FontManager.getInstance();
        String fileName;
        switch (typeItem) {
            case DEFAULT_BOLD:
            case TAB:
                fileName = "iran_sans.ttf";
                break;
            case DEFAULT:
                fileName = "iran_sans_light.ttf";
                break;
            default:
                fileName = "iran_sans_light.ttf";
        }
        return fontManager.getTypeface(context, "assets://fonts/" + fileName);
    }

    public float getLineSpacing() {
        return preferences.getInt(ConfigKey.LINE_SPACING.getKey(), 5) / 10.0f;
    }

    /**
     * Example: 1.25f becomes Math.round(12.5f) = 13, which getLineSpacing reads back as 1.3f.
     */
    public void setLineSpacing(final float lineSpacing) {
        // Rounded to tenths, so a step of 0.1f that lands on 0.5999999 is stored as 6, not 5.
        putPreference(ConfigKey.LINE_SPACING.getKey(), Math.round(lineSpacing * 10.f));
    }

    /**
     * The stored name is upper-cased before valueOf, so "vazir_light" gives VAZIR_LIGHT. An
     * unknown name throws there and falls back to ADOBE_ARABIC, which is also the default.
     */
    public FontFamily getReadingFont() {
        String fontName = preferences.getString(ConfigKey.READING_FONT.getKey(), FontFamily.ADOBE_ARABIC.name());
        try {
            return FontFamily.valueOf(fontName.toUpperCase());
        } catch (Exception e) {
            return FontFamily.ADOBE_ARABIC;
        }
    }

    public int getTextSize2() {
        return preferences.getInt(ConfigKey.TEXT_SIZE.getKey(), context.getResources().getDimensionPixelSize(R.dimen.text_size_normal));
    }

    /**
     * The default is stored as lower-case "day", and every value is upper-cased before matching,
     * so saved names are case-insensitive; unmatched ones give DAY.
     */
    public ViewMode getViewMode() {
        try {
            return ViewMode.valueOf(preferences.getString(ConfigKey.VIEW_MODE.getKey(), ViewMode.DAY.name().toLowerCase()).toUpperCase());
        } catch (Exception e) {
            return ViewMode.DAY;
        }
    }

    /**
     * Chooses the editor method from the runtime type. A Date is stored as its epoch milliseconds,
     * to be read back with getLong. Any type outside the five listed, a Float included, throws
     * IllegalArgumentException. apply() updates in-memory values at once and writes to disk in the
     * background.
     */
    public void putPreference(final String key, final Object value) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Date) {
            editor.putLong(key, ((Date) value).getTime());
        } else {
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());
        }
        editor.apply();
    }

    public enum ViewMode {
        DAY, NIGHT, OLD
    }

    public enum UIItem {
        DEFAULT, DEFAULT_BOLD, TAB, TOAST
    }

    public enum DataStorageOption {
        INTERNAL, EXTERNAL
    }

    /**
     * Each font has a title resource, a factor that scales the base text size, and a file
     * extension, which is ttf unless the three-argument constructor gives another.
     */
    public enum FontFamily {
        IRAN_SANS(R.string.font_iran_sans, 1.0f),
        PARASTU(R.string.font_parastu, 1.15f),
        ADOBE_ARABIC(R.string.font_adobe_arabic, 1.6f, "otf"),
        DROIDNASKH(R.string.font_droidnaskh, 1.02f),
        VAZIR_LIGHT(R.string.font_vazir, 1.05f);

        private int titleResId;
        private float factor;
        private String ext = "ttf";

        FontFamily(final int titleResId, final float factor) {
            this.titleResId = titleResId;
            this.factor = factor;
        }

        FontFamily(final int titleResId, final float factor, final String ext) {
            this.titleResId = titleResId;
            this.factor = factor;
            this.ext = ext;
        }

        public String getFontName() {
            return name().toLowerCase();
        }

        public String getFontPath() {
            return "assets://fonts/" + name().toLowerCase() + "." + ext;
        }

        /**
         * Multiplies the base size from the shared Configuration by factor and truncates to int:
         * 30 px with ADOBE_ARABIC's 1.6 gives 48. Calling this builds the singleton if none exists
         * yet.
         */
        public int getTextSize() {
            return (int) (Configuration.getInstance().getTextSize2() * factor);
        }

        public Typeface getTypeface(final Context context) {
            return FontManager.getInstance().getTypeface(context, getFontPath());
        }

        @Override
        public String toString() {
            return NoorlibApp.appContext.getString(titleResId);
        }
    }

}
