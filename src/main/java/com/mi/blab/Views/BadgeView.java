/*
 * Small badge that shows the send state of a conversation: none, sending, sent, seen or failed.
 * Each state is drawn as a background resource with an optional icon. The icon child is only found
 * after inflation, so setImage has no effect before onFinishInflate. setState first resets
 * visibility, background and icon, so no part of the previous state carries over.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class BadgeView extends RelativeLayout {
  private ImageView image;
  public static final int NO_MESSAGES = 0;
  public static final int SENDING = 1;
  public static final int SENT = 2;
  public static final int SEEN = 3;
  public static final int FAILED = 4;

  public BadgeView(Context context) {
    this(context, null);
  }

  public BadgeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BadgeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.inject(this);

    image = (ImageView) findViewById(R.id.image);
  }

  /**
   * A resource id of 0 hides the icon instead of setting it.
   */
  public void setImage(int res) {
    if (image != null) {
      if (res != 0) {
        image.setVisibility(View.VISIBLE);
        image.setImageResource(res);
      } else {
        image.setVisibility(View.GONE);
      }
    }
  }

  public void setState(int sentState) {
    this.setVisibility(View.VISIBLE);
    this.setBackgroundColor(Color.TRANSPARENT);
    setImage(0);

    // SENDING and SENT share the green circle, and only SENT adds the checkmark. An unknown value
    // leaves the badge visible but transparent and empty.
    switch (sentState) {
      case BadgeView.NO_MESSAGES:
        this.setVisibility(View.GONE);
        break;
      case BadgeView.SENDING:
        this.setBackgroundResource(R.drawable.circle_green_bg);
        break;
      case BadgeView.SENT:
        this.setBackgroundResource(R.drawable.circle_green_bg);
        setImage(R.drawable.checkmark);
        break;
      case BadgeView.SEEN:
        this.setBackgroundResource(R.drawable.badge_viewed);
        break;
      case BadgeView.FAILED:
        this.setBackgroundResource(R.drawable.badge_fail);
        break;
      default:
    }
  }
}
