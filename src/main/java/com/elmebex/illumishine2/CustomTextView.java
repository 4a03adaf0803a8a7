/*
 * Both constructors route to init, which loads the font from the assets and applies it, so views
 * inflated from layout XML get it as well.
 */
package com.elmebex.illumishine2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's own font, handel_gothic_os.ttf from the assets.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		init(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// A new Typeface is loaded for every view instance that is built.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "handel_gothic_os.ttf"));
	}
}
