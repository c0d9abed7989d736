/*
 * Walks a view tree depth-first and restyles every TextView it reaches, subclasses such as buttons
 * and edit fields included, with one typeface. One variant also forces a text size. ViewGroups are
 * only descended into, and other views are left as they are.
 */
package org.valrito.android.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

	/**
	 * size is in raw pixels, not sp, so 32f gives 32 px at every screen density. Paint flags are
	 * OR-ed in, keeping the view's own flags while adding anti-aliasing, subpixel text and
	 * kerning.
	 */
	public static void applyFontRecursively(View root, Typeface fontFamily, float size) {
		if(root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
				applyFontRecursively(((ViewGroup)root).getChildAt(i), fontFamily, size);
			}
		}
		else if(root instanceof TextView) {
			((TextView)root).setTypeface(fontFamily);
			((TextView)root).setPaintFlags(((TextView)root).getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			((TextView)root).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
	/**
	 * Same walk and paint flags as above, but each view keeps the text size it already had.
	 */
	public static void applyFontRecursivelyKeepSize(View root, Typeface fontFamily) {
		if(root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
				applyFontRecursivelyKeepSize(((ViewGroup)root).getChildAt(i), fontFamily);
			}
		}
		else if(root instanceof TextView) {
			((TextView)root).setTypeface(fontFamily);
			((TextView)root).setPaintFlags(((TextView)root).getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		}
	}
}
