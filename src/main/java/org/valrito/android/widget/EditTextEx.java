/*
 * Edit field that reads an optional font name from its EditTextEx layout attributes and applies
 * the matching typeface from FontManager. A missing or empty name keeps the inherited typeface.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import org.apache.commons.lang3.StringUtils;
import org.valrito.android.text.FontManager;
import org.valrito.commons.R;

public class EditTextEx extends AppCompatEditText {
	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextEx);
		final String fontName = a.getString(0);
		if (StringUtils.isNotEmpty(fontName)) {
			try {
				setTypeface(FontManager.getInstance().getTypeface(context, fontName));
			} catch (Exception e) {
				// Any failure while loading the typeface is printed, and the field keeps its
				// default font.
				e.printStackTrace();
			}
		}
		// recycle returns the TypedArray to the framework's pool, so it must come after the last
		// read from it.
		a.recycle();
	}

}
