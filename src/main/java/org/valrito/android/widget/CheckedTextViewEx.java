/*
 * Checked text view that takes an optional typeface by name from its layout attributes. Unless
 * this is switched off, it flips its checked state on each click before the normal click handling
 * runs.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import org.apache.commons.lang3.StringUtils;
import org.valrito.android.text.FontManager;
import org.valrito.commons.R;

public class CheckedTextViewEx extends AppCompatCheckedTextView {
	/**
	 * When false, clicks still reach listeners but the checked state is left as it is.
	 */
	public boolean toggleOnClick = true;

	public CheckedTextViewEx(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedTextViewEx);
		final String fontName = a.getString(0);
		if (StringUtils.isNotEmpty(fontName)) {
			try {
				setTypeface(FontManager.getInstance().getTypeface(context, fontName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		a.recycle();
	}

	@Override
	public final boolean performClick() {
		if (toggleOnClick) {
			// Toggling before super.performClick means click listeners already see the new checked
			// state.
			toggle();
		}

		return super.performClick();
	}
}
