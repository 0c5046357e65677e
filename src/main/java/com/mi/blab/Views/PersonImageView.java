/*
 * Shows a person's avatar as a rounded picture or, when no picture is set, as a rounded gradient
 * tile with the person's initials over it. The setters either put a bitmap into the inner
 * RoundedImageView and set imageSet, or clear it and derive initials and a colour pair from the
 * name through setName. onDraw reads imageSet and black to pick the gradient fill, the black fill
 * or no fill. onLayout rebuilds the gradient and the text size from the laid-out width, so colours
 * chosen before layout are redrawn at the final size.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.blab.AppConsts;
import com.mi.blab.BlabUtil;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;

public class PersonImageView extends RelativeLayout {

   /**
    * Gradient fill painted behind the children whenever no image is set; its shader is replaced by
    * every setColors call.
    */
   private final Paint paint;
   public final TextView initials;
   private float radius;
   private Paint blackPaint;
   /**
    * When true, onMeasure passes the width spec as both dimensions, so the view is measured as a
    * square.
    */
   public boolean forceSquare = true;
   RoundedImageView image;

   private float scaledRadius;

   Shader linearGradientShader;

   /**
    * Paired by index with colors2: index i of both arrays forms one gradient. Each entry is an
    * #AARRGGBB string whose first two hex digits are the alpha.
    */
   String[] colors1 = { "#64B47AFF", "#646DC3B2", "#647A8CFF","#64515EB4"};
   String[] colors2 = { "#64538EBE", "#648C9BF7", "#649B5C99","#644ACFB5"};
   String firstColor;
   String secondColor;
   /**
    * Set by removeAlpha; makes setColors drop the alpha digits so the gradient is drawn opaque.
    */
   private boolean noAlpha = false;
   /**
    * Decides onDraw's branch: false draws the gradient tile, and true draws nothing unless black
    * is also set.
    */
   private boolean imageSet = false;
   /**
    * Side length of the gradient in pixels; 150 until the first layout, then the laid-out width.
    */
   private int targetSize = 150;
   private boolean black = false;
   int squareDim = 1000000000;
   int color1, color2;

   public PersonImageView(Context context) {
      this(context, null);
   }

   public PersonImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * Re-parses the current pair at once, so the opaque colours show without waiting for the next
    * layout.
    */
   public void removeAlpha() {
      noAlpha = true;
      setColors(firstColor, secondColor);
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int w = getMeasuredWidth();
      int h;
      if (forceSquare) {
         h = w;
         setMeasuredDimension(w, h);
         super.onMeasure(widthMeasureSpec, widthMeasureSpec);
      } else {
         h = getMeasuredHeight();
         setMeasuredDimension(w, h);
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
      invalidate();
   }

   /**
    * Divides by densityDpi/160, for example 100 px at 320 dpi gives 50.
    */
   public static float convertPixelsToDp(float px, Context context) {
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      return px / (metrics.densityDpi / 160f);
   }

   @Override 
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
       super.onLayout(changed, left, top, right, bottom);
      targetSize = right-left;
      // setTextSize(float) takes sp, so half the width in pixels is converted first. targetSize/2
      // is integer division: 201 px gives 100.
      initials.setTextSize(convertPixelsToDp(targetSize/2, BonfireConsts.getContext()));
      // Rebuilds the shader with the new targetSize, because a gradient made before layout still
      // spans the default 150 px.
      setColors(firstColor, secondColor);
   }

   @Override
   protected void onDraw(final Canvas canvas) {
      super.onDraw(canvas);
      // onDraw runs before the children draw, so the tile sits under the initials text and the
      // image.
      if (!imageSet) {
         final RectF rect = new RectF(0, 0, getWidth(), getHeight());
         canvas.drawRoundRect(rect, radius, radius, paint);
      } else if (black) {
         final RectF rect = new RectF(0, 0, getWidth(), getHeight());
         canvas.drawRoundRect(rect, radius, radius, blackPaint);
      }
   }

   public PersonImageView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);

      TypedArray a =
         context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContactImageView, 0, 0);

      try {
         // The corner radius defaults to contact_image_radius. The
         // TypedArray is recycled even if the read throws.
         radius = a.getDimension(R.styleable.ContactImageView_radius, getResources().getDimension(R.dimen.contact_image_radius));
      } finally {
         a.recycle();
      }

      LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final View view = inflater.inflate(R.layout.view_person_image, this, true);

      paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);


      blackPaint = new Paint();
      blackPaint.setStyle(Paint.Style.FILL);
      blackPaint.setAntiAlias(true);
      blackPaint.setColor(getResources().getColor(R.color.black));

      // pick a random gradient pair
      int idx = (int)(Math.random() * 4);
      // Math.random() is in [0, 1), so idx is 0 to 3 and indexes both arrays. setName later
      // replaces this pair with one derived from the name.
      firstColor = colors1[ idx ];
      secondColor = colors2[ idx ];
      setColors(firstColor, secondColor);
      // A RelativeLayout skips onDraw by default; without this neither the gradient nor the black
      // fill would appear.
      setWillNotDraw(false);

      image = (RoundedImageView) view.findViewById(R.id.contact_image);
      image.setRadius(radius);
      initials = (TextView) view.findViewById(R.id.initials);
      invalidate();
   }

   /**
    * Looks up a cached bitmap under "contact_photo_uri_" plus the lookup id. On a miss it shows
    * initials and clears any earlier bitmap so a recycled view shows no stale face.
    */
   public void setContact(final ServerContact contact) {
      String key = "contact_photo_uri_" + contact.getLookup_id();
      Bitmap val = BlabUtil.getFromImageCache(key);
      if (val!=null){
         image.setImageBitmap(val);
         imageSet = true;
      } else {
         setName(contact.getFull_name());
         
         image.setImageBitmap(null);
         imageSet = false;
      }

   }

   /**
    * A null user clears both the initials and the image, so the view shows an empty gradient tile.
    */
   public void setUser(User user) {
      if (user==null) {
         setName("");
         
         image.setImageBitmap(null);
         imageSet = false;
         return;
      }

      String key = AppConsts.KEY_USER_PHOTO + user.getId();
      Bitmap val = BlabUtil.getFromImageCache(key);
      if (val!=null) {
         image.setImageBitmap(val);
         imageSet = true;
      } else {
         setName(user.getUser_name());
         
         image.setImageBitmap(null);
         imageSet = false;
      }
   }

   /**
    * Uses the bitmap held on the Contact itself rather than the image cache; a null contact leaves
    * the view as it was.
    */
   public void setContact(final Contact contact) {
      if (contact==null) return;
      Bitmap bm = contact.getContactImage();
      if (bm != null) {
         image.setImageBitmap(bm);
         imageSet = true;
      } else {
         setName(contact.getFull_name());
         
         image.setImageBitmap(null);
         imageSet = false;
      }
   }
   
    /**
     * Sets imageSet to the same value, so true hides the gradient in favour of the black fill and
     * false brings the gradient back.
     */
    public void setBlack(boolean black) {
       this.black = black;
       imageSet = black;
    }

   /**
    * A null bitmap is ignored and leaves the current image and state in place.
    */
   public void setImage(Bitmap bm) {
      if (bm != null) {
         image.setImageBitmap(bm);
         imageSet = true;
      }
   }

   public void setImage(Uri uri) {
      if (uri != null) {
         image.setImageURI(uri);
         imageSet = true;
      }
   }

   public void setImage(int resId) {
      image.setImageResource(resId);
      imageSet = true;
   }

   /**
    * With no friend bitmap this derives the initials and colours but leaves any image already on
    * the inner view.
    */
   public void setFriend(Friend friend) {
      if (friend==null) return;
      Bitmap bm = friend.getFriendImage();
      if (bm != null) {
         image.setImageBitmap(bm);
         imageSet = true;
         invalidate();
      } else {
         setName(friend.getUser_name());
         imageSet = false;
      }
      image.setImageBitmap(friend.getFriendImage());
   }

   /**
    * Both strings go through Color.parseColor, which needs a colour string it can parse. The
    * gradient runs diagonally from (0,0) to (targetSize,targetSize) and mirrors beyond that.
    */
   public void setColors(String c1, String c2) {
      firstColor = c1;
      secondColor = c2;

      // substring(3) drops "#" and the two alpha digits, so "#64B47AFF" becomes "#B47AFF", which
      // parseColor reads as fully opaque.
      if (noAlpha) {
          color1 = Color.parseColor("#" + c1.substring(3));
          color2 = Color.parseColor("#" + c2.substring(3));
      } else {
          color1 = Color.parseColor(c1);
          color2 = Color.parseColor(c2);
      }

      linearGradientShader = new LinearGradient(0, 0, targetSize, targetSize, 
         color1, color2, Shader.TileMode.MIRROR);
      paint.setShader(linearGradientShader);
      invalidate();
   }

   public void setText(String text) {
      this.initials.setText(text);
   }

    /**
     * Initials are the first letters of the first and last words, upper-cased. The colour pair is
     * chosen from the name so the same name always gets the same colours.
     */
    public void setName(String full_name) {
      int idx = 0;
       if (full_name!=null) {
           // Collapsing runs of whitespace before trimming keeps split from producing empty words,
           // so "  ann   marie smith " becomes "ann marie smith" and gives "AS".
           String trimFull_name = full_name.replaceAll("\\s+", " ").trim();
           String[] nameArray = trimFull_name.toUpperCase().split(" ");
           if (nameArray.length>1)
               initials.setText("" + nameArray[0].charAt(0) + nameArray[nameArray.length - 1].charAt(0));
           else if (nameArray[0]!=null && nameArray[0].length()>0)
               initials.setText("" + nameArray[0].charAt(0));
           else
               initials.setText("");

           // Sums the char codes of at most the first five characters of the trimmed,
           // original-case name; "Ann" gives 65+110+110 = 285.
           for (int i=0;i<trimFull_name.length() && i<5;++i)
               idx += trimFull_name.charAt(i);
           // 285 % 4 = 1, so "Ann" uses pair 1. Char codes are non-negative, so idx stays in 0 to
           // 3, and an empty or null name keeps index 0.
           idx %= 4;

       } else {
           initials.setText("");
       }

       setColors(colors1[idx], colors2[idx]);
    }

   /**
    * Clears the initials, the image and the black state but keeps the current colour pair.
    */
   public void reset() {
      initials.setText("");
      imageSet = false;
      image.setImageBitmap(null);
      black = false;
   }

   public String getFirstColor() {
      return firstColor;
   }

   public String getSecondColor() {
      return secondColor;
   }

   /**
    * Setting only horizontal centring replaces the whole gravity, so the initials move to the top
    * of the text view.
    */
   public void topAlignName() {
      initials.setGravity(Gravity.CENTER_HORIZONTAL);
   }

}
