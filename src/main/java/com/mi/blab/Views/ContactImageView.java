/*
 * Frame that wraps one PersonImageView, inflated from R.layout.view_contact_image, and forwards
 * the image, name, colour and contact setters to it. Sizing is the only logic of its own.
 * onMeasure makes the view follow the incoming width spec on both sides, or forces an exact square
 * when width is set. setFriend adds one rule: a friend with a group client id gets the group
 * background instead of a personal picture.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.User;

public class ContactImageView extends FrameLayout {
  private final PersonImageView person;
  private final boolean isGroup;

  /**
   * -1 means the size comes from the parent's width spec. Any other value is an exact side length
   * in pixels, so 96 yields a 96 by 96 view.
   */
  public int width = -1;

  public ContactImageView(Context context) {
    this(context, null);
  }

  public ContactImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ContactImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    isGroup = false;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View rootView = inflater.inflate(R.layout.view_contact_image, this, true);
    person = (PersonImageView) rootView.findViewById(R.id.person_image_view);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (width == -1) {
      int w = getMeasuredWidth();
      // This uses the width from the previous pass and is replaced when super.onMeasure sets its
      // own size.
      setMeasuredDimension(w, w);
      // The width spec is passed for the height too, so the height is held to the same constraint
      // as the width.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
      invalidate();
    } else {
      setMeasuredDimension(width, width);
      // The children are measured to exactly that square, which the parent measure then keeps.
      int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      super.onMeasure(spec, spec);
    }
  }

  public void setContact(Contact contact) {
    person.setContact(contact);
  }

  public void setImage(Bitmap bm) {
    person.setImage(bm);
  }

  public void setImage(int resId) {
    person.setImage(resId);
  }

  public void setImage(Uri uri) {
    person.setImage(uri);
  }

  public void setUser(User user) {
    person.setUser(user);
  }

  public void setFriend(Friend friend) {
    // A null friend is ignored and the current image is kept.
    if (friend != null) {
      if (friend.getGroup_client_id() != null) {
        person.setImage(R.drawable.cell_bg_group);
      } else {
        person.setFriend(friend);
      }
      invalidate();
    }
  }

  public void setColors(String colorStr1, String colorStr2) {
    person.setColors(colorStr1, colorStr2);
  }

  public void setText(String text) {
    person.setText(text);
  }

  public void setName(String full_name) {
    person.setName(full_name);
  }

  public void reset() {
    person.reset();
  }

  public String getFirstColor() {
    return person.getFirstColor();
  }

  public String getSecondColor() {
    return person.getSecondColor();
  }

  public void topAlignName() {
    person.topAlignName();
  }

  public RoundedImageView getImageView() {
    // Returns the inner view's field directly, so changes made through it bypass PersonImageView's
    // setters.
    return person.image;
  }
}
