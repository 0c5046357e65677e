package com.mi.blab.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mi.blab.R;

/**
 * An EditText in the app's regular font (assets/fonts/@string/regular_font) whose hint can be
 * hidden while the user types and shown again afterwards.
 */
public class FontEditText extends EditText {

	private CharSequence hint;

	public FontEditText(Context context) {
		super(context);
		init();
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		hint = getHint();
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.regular_font)));
	}

	public void hideHint() {
		setHint(null);
	}

	public void showHint() {
		setHint(hint);
	}
}
