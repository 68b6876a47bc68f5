/*
 * Makes a text view that always draws with a font loaded from the app assets, set in each of its
 * three constructors.
 */
package com.synolio.basescanner;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextViewA extends AppCompatTextView {
	
	public CustomTextViewA(Context context) {
		super(context);
		applyFont();
	}
	
	public CustomTextViewA(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}
	
	public CustomTextViewA(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}
	
	private void applyFont() {
		// Reads the asset anew for each view instance, and the file must exist in assets.
		Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "text.otf");
		this.setTypeface(myTypeface);
	}
	
}
