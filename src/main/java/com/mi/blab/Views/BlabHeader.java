/*
 * Title bar view with a back button, a title and a done button. It inflates R.layout.view_header
 * into itself and is configured from the BlabHeader styleable attributes. The constructor reads
 * the XML attributes, applies colours, texts and visibility to the child views, then passes the
 * enabled attribute to setEnabled. The enabled state changes only the bar's background colour and
 * the done button's alpha, 1.0 when enabled and 0.3 when not. The view's own enabled flag is not
 * changed, and isEnabled reports the stored field instead.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mi.blab.R;

/**
 * Header with back and done buttons.
 */
public class BlabHeader extends RelativeLayout {
  /**
   * Filled by ButterKnife.inject in the constructor; all four views must exist in view_header.
   */
  @InjectView(R.id.header) TextView header;
  @InjectView(R.id.back) Button back;
  @InjectView(R.id.done) Button done;
  @InjectView(R.id.blab_header) RelativeLayout layout;

  private CharSequence doneText;
  private CharSequence headerText;
  private int backSource;
  private boolean backVisible;
  private boolean doneVisible;
  /**
   * Holds the state last passed to setEnabled; isEnabled returns this value.
   */
  private boolean enabled = false;
  private int headerTextColor;
  private ColorStateList headerTextColorList;
  private int doneTextColor;
  private ColorStateList doneTextColorList;
  private ColorStateList backgroundColor;
  private ColorStateList enabledBackgroundColor;
  private ColorStateList disabledBackgroundColor;

  public BlabHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rootView = inflater.inflate(R.layout.view_header, this, true);
    // The injected fields are null until this runs, so nothing that touches them may come before
    // it.
    ButterKnife.inject(this, rootView);

    // attrs is null when the view is built from code, so every attribute below falls back to its
    // default.
    TypedArray a = context.getTheme()
        .obtainStyledAttributes(attrs, R.styleable.BlabHeader, 0, 0);
    try {
      backSource = a.getResourceId(R.styleable.BlabHeader_backButton, R.drawable.back_btn);
      backVisible = a.getBoolean(R.styleable.BlabHeader_backButtonVisible, true);

      enabled = a.getBoolean(R.styleable.BlabHeader_enabled, false);
      backgroundColor = a.getColorStateList(R.styleable.BlabHeader_bgColor);
      // The background fallbacks chain: a missing disabled colour takes bgColor, and a missing
      // enabled colour takes the disabled one. Setting only bgColor therefore gives the same
      // colour in both states, and if none is set, setEnabled leaves the background alone.
      disabledBackgroundColor = a.getColorStateList(R.styleable.BlabHeader_bgColorNotEnabled);
      if(disabledBackgroundColor == null){
        disabledBackgroundColor  = backgroundColor;
      }
      enabledBackgroundColor = a.getColorStateList(R.styleable.BlabHeader_bgColorEnabled);
      if(enabledBackgroundColor == null){
        enabledBackgroundColor = disabledBackgroundColor;
      }

      headerTextColorList = a.getColorStateList(R.styleable.BlabHeader_colorText);
      if(headerTextColorList == null){
        // Only the default colour of a state list is used, so any per-state colours are dropped.
        headerTextColor = context.getResources().getColor(R.color.text_gray);
      } else {
        headerTextColor = headerTextColorList.getDefaultColor();
      }

      doneTextColorList = a.getColorStateList(R.styleable.BlabHeader_colorTextDone);
      if(doneTextColorList == null){
        doneTextColor = Color.WHITE;
      } else {
        doneTextColor = doneTextColorList.getDefaultColor();
      }
      doneVisible = a.getBoolean(R.styleable.BlabHeader_doneVisible, true);

      headerText = a.getText(R.styleable.BlabHeader_headerText);
      doneText = a.getText(R.styleable.BlabHeader_headerTextDone);

      if(!backVisible){
        back.setVisibility(View.GONE);
      }
      back.setBackgroundResource(backSource);
      header.setTextColor(headerTextColor);
      // White doubles as the "not set" value, so an explicit white attribute leaves the button's
      // layout colour in place.
      if(doneTextColor != Color.WHITE){
        done.setTextColor(doneTextColor);
      }
      if(!doneVisible){
        done.setVisibility(View.GONE);
      }
      header.setText(headerText);
      if(doneText != null){
        done.setText(doneText);
      }
      // setEnabled below sets the same alpha again.
      if(enabled) {
        done.setAlpha(1.0f);
      } else {
        done.setAlpha(0.3f);
      }
      setEnabled(enabled);
    } finally {
      // Recycled in finally so the TypedArray is returned even if a view call above throws.
      a.recycle();
    }
  }

  public BlabHeader(Context context) {
    this(context, null);
  }

  public BlabHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  public void setEnabled(boolean enabled) {
    Typeface type;
    if (enabled) {
      if (enabledBackgroundColor != null) {
        layout.setBackgroundColor(enabledBackgroundColor.getDefaultColor());
      }
      // The typeface is loaded from assets on every call, and both branches use the same regular
      // font.
      type = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.regular_font));
      done.setTypeface(type);
      done.setAlpha(1.0f);
    } else {
      if (disabledBackgroundColor != null) {
        layout.setBackgroundColor(disabledBackgroundColor.getDefaultColor());
      }
      type = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.regular_font));
      done.setTypeface(type);
      done.setAlpha(0.3f);
    }
    this.enabled = enabled;
  }

  public void setText(CharSequence text){
    header.setText(text);
  }

  public CharSequence getText() {
    // Reads the title back from the TextView, so it reflects both setText and the headerText
    // attribute.
    return header.getText();
  }

  @Override
  public boolean isEnabled(){
    return enabled;
  }
}
