/*
 * Shows a group as up to three person images, one main and two on the right, inflated from a
 * layout, and fills them from a friend entry that points at a group. setFriend looks up the group
 * and uses the three cached group photos when the third one is present. Otherwise it fills slots
 * in order from members' cached photos, then contacts' cached photos, then members' names, then
 * contacts' names, stopping at three. Each photo placed this way is written back to the group
 * cache through saveToGroupCache, and setName and setBitmap report whether a slot was filled so
 * setFriend can count.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mi.blab.AppConsts;
import com.mi.blab.BlabUtil;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.GroupServerContact;
import com.mi.blab.dao.GroupUser;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;

import java.util.ArrayList;
import java.util.List;

public class GroupImageView extends RelativeLayout {

	private final PersonImageView main_image;
	private final PersonImageView right_top_image;
	private final PersonImageView right_bottom_image;
	
	private BlabGroup group;
	private String name;
	private float radius;
	private final Paint paint;
	Shader linearGradientShader;

	public GroupImageView(Context context) {
		this(context, null);
	}

	public GroupImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private int TARGET_SIZE = 150;

	public GroupImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Reads the radius attribute, falling back to the contact_image_radius dimension. The
		// TypedArray is recycled in finally even if reading fails.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ContactImageView, 0, 0);

		try {
			radius = a.getDimension(R.styleable.ContactImageView_radius,
					getResources().getDimension(R.dimen.contact_image_radius));
		} finally {
			a.recycle();
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_group_image, this, true);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// A ViewGroup skips onDraw unless this flag is cleared.
		setWillNotDraw(false);

		main_image = (PersonImageView) v.findViewById(R.id.left_user);
		main_image.forceSquare = false;
		right_top_image = (PersonImageView) v.findViewById(R.id.right_top_user);
		right_bottom_image = (PersonImageView) v.findViewById(R.id.right_bottom_user);
		
		invalidate();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getMeasuredWidth returns the width stored by the previous measure pass, which is 0 on
		// the first one.
		int width = getMeasuredWidth();

		setMeasuredDimension(width, width);

		// Children are just made to fill our space.
		// The width spec is reused as the height spec, so children are measured square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		invalidate();
	}

	/**
	 * Divides by the density scale, densityDpi / 160: 300 px at 480 dpi gives 100 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 
	 * @param slot 0=main image
	 * 				  1=right top image
	 * 				  2=right bottom image
	 */
	public boolean setName(int slot, String name){
		// Returns false for a null name or a slot outside 0–2 and leaves every image unchanged;
		// setFriend counts only true results.
		boolean ret = true;
		if (name!=null){
			switch (slot){
				case 0:
					main_image.setName(name);
					break;
				case 1:
					right_top_image.setName(name);
					break;
				case 2:
					right_bottom_image.setName(name);
					break;
				default:
					ret = false;
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Same contract as setName: a null bitmap or an unknown slot returns false and changes
	 * nothing, so setFriend can pass cache misses straight in.
	 */
	public boolean setBitmap(int slot, Bitmap bm){
		boolean ret = true;
		if (bm!=null){
			switch (slot){
				case 0:
					main_image.setImage(bm);
					break;
				case 1:
					right_top_image.setImage(bm);
					break;
				case 2:
					right_bottom_image.setImage(bm);
					break;
				default:
					ret = false;
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Keys are built from group's id, so group must already have been set by setFriend. Slot 0's
	 * key has no number, while slots 1 and 2 add _2_ and _3_.
	 */
	public boolean saveToGroupCache(int slot, Bitmap bm){
		boolean ret = true;
		switch (slot){
		case 0:
			BlabUtil.saveToCache("group_photo_uri_"+group.getId(), bm);
			break;
		case 1:
			BlabUtil.saveToCache("group_photo_uri_2_"+group.getId(), bm);
			break;
		case 2:
			BlabUtil.saveToCache("group_photo_uri_3_"+group.getId(), bm);
			break;
		default:
			ret = false;
		}
		return ret;	}

	public void setFriend(Friend friend) {
		BlabInterface blab = new BlabInterface();
		if (friend!=null){
			Long group_client_id = friend.getGroup_client_id();
			if (group_client_id!=null){
				int num_set = 0;
				// Stored in the field so saveToGroupCache can build its keys.
				group = blab.getGroupByClientId(group_client_id);
				Bitmap bm1 = BlabUtil.getFromImageCache("group_photo_uri_"+group.getId());
				Bitmap bm2 = BlabUtil.getFromImageCache("group_photo_uri_2_"+group.getId());
				Bitmap bm3 = BlabUtil.getFromImageCache("group_photo_uri_3_"+group.getId());
				// Only the third cached photo decides whether the cached set is used. When it is,
				// a missing first or second photo leaves that slot unchanged because setBitmap
				// ignores null.
				if (bm3==null){
					List<GroupUser> users = new ArrayList<GroupUser>(group.getUsers());
					List<GroupUser> removeUsers = new ArrayList<GroupUser>();
					for (GroupUser guser : users){
						if (guser!=null){
							Bitmap bm = BlabUtil.getFromImageCache(AppConsts.KEY_USER_PHOTO + guser.getUser_id());
							if (setBitmap(num_set, bm)){
								saveToGroupCache(num_set, bm);
								removeUsers.add(guser);
								if (++num_set==3){
									// All three slots are filled, so returning skips the name
									// passes and the black-out.
									return;
								}
							}
						}
					}
					// Removing members that supplied a photo keeps them out of the name pass, so
					// no one fills two slots.
					users.removeAll(removeUsers);
					
					List<GroupServerContact> contacts = new ArrayList<GroupServerContact>(group.getContacts());
					List<GroupServerContact> removeContacts = new ArrayList<GroupServerContact>();
					for (GroupServerContact gsc : contacts){
						// Contacts without a lookup id get no photo here but can still give a name
						// below.
						if (gsc.getLookup_id()!=null){
							Bitmap bm = BlabUtil.getFromImageCache("contact_photo_uri_"+gsc.getLookup_id());
							if (setBitmap(num_set, bm)){
								saveToGroupCache(num_set, bm);
								removeContacts.add(gsc);
								if (++num_set==3){
									return;
								}
							}
						}
					}
					contacts.removeAll(removeContacts);
					
							
					// Names fill only the slots left after the photo passes. num_set carries over,
					// so slots keep filling in order.
					for (GroupUser guser : users){
						User user = guser.getUser();
						name = user.getUser_name();
						if (setName(num_set, name)){
							if (++num_set==3){
								return;
							}
						}
					}
					for (GroupServerContact gsc : contacts){
						ServerContact sc = gsc.getServerContact();
						name = sc.getFull_name();
						if (setName(num_set, name)){
							if (++num_set==3){
								return;
							}
						}
					}
					// Black out every slot that got neither a photo nor a name
					switch (num_set){
					// There are no breaks, so each case falls through: num_set 0 blacks out all
					// three images, 1 the two right ones, and 2 only the bottom one.
					case 0:
						main_image.setBlack(true);
					case 1:
						right_top_image.setBlack(true);
					case 2:
						right_bottom_image.setBlack(true);
					}
				}else{
					setBitmap(0, bm1);
					setBitmap(1, bm2);
					setBitmap(2, bm3);
				}
			}
		}
	}

	public void reset() {
		right_bottom_image.reset();
		right_top_image.reset();
		main_image.reset();
		
	}

}
