/*
 * Overlay shown over the camera while recording that displays the recipient's name and picture and
 * turns touches into recording events for scene. parentDispatchTouchEvent gets touches from
 * outside the overlay's own view. Moving into the bottom-right trash region fades in and grows the
 * trash container. Lifting the finger stops or cancels depending on how visible that container is,
 * and a second finger lifted in the region cancels. Tutorial mode from setupTutorial sends
 * tutorial events instead and applies its own one-second minimum. Recipient data set before the
 * view exists is kept in fields and applied in onCreateView.
 */
package com.mi.blab.Fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.mi.blab.AppConsts;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.R;
import com.mi.blab.Views.ContactImageView;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.solnelix.bonfire.BonfireLogger;

@EFragment
public class HomeCameraOverlay extends BaseFragment {

	@InjectView(R.id.contact_name)
	public TextView contactName;

	/**
	 * True while the trash container is shown or fading in; showTrash ignores requests that match
	 * it.
	 */
	private boolean trashMode = false;

	private View trashContainer;
	private View topBar;
	private View garbageBtn;
	private ContactImageView contactImageView;

	private Friend friend;
	private Contact contact;

	/**
	 * Replaced on each showTrash change; onCreateView starts it empty so that end() can be called
	 * before any animation.
	 */
	private AnimatorSet animSet;
	/**
	 * Screen metrics; xdpi sizes the cancel margin.
	 */
	private DisplayMetrics dm;

	/**
	 * isTutorial comes from setupTutorial and is cleared when a gesture ends. isViralTutorial
	 * comes from setTutorial, hides the recipient, shows the help message and is not cleared in
	 * this class.
	 */
	private boolean isTutorial, isViralTutorial;

	private View view;

	private String nameStr;
	/**
	 * A fraction of an inch, scaled by xdpi: at 320 dpi the region reaches 32 px past the button.
	 */
	private static final float CANCELABLE_CORNER_SIZE = 0.10f;
	private static final int ANIMATION_DURATION = 400;
	/**
	 * Set by setupTutorial; the tutorial's one-second check measures from here.
	 */
	private long recordingStartTime;
	private View helpMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_camera_overlay, container, false);
		ButterKnife.inject(this, this.view);
		this.dm = new DisplayMetrics();
		// Filled before inCancelableRegion reads xdpi.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.dm);

		// Applies recipient data stored by setup before the view existed, when customize found the
		// views null.
		customize(this.friend, this.contact);

		this.animSet = new AnimatorSet();

		this.topBar = this.view.findViewById(R.id.recordingOptions);
		this.trashContainer = this.view.findViewById(R.id.trash_container);
		this.garbageBtn = this.view.findViewById(R.id.garbage_btn);
		this.contactImageView = (ContactImageView) this.view.findViewById(R.id.contact_image_view);
		this.helpMsg = this.view.findViewById(R.id.help_msg);

		// Touches on the overlay's own view: an ACTION_UP here is logged and treated as a
		// cancelled recording; other actions are not consumed.
		this.view.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				int action = event.getActionMasked();
				if(action == MotionEvent.ACTION_UP) {
					BonfireLogger.Log("This is an error case should never be here in HomeCameraOverlays on touch listener");
					if(HomeCameraOverlay.this.scene !=null) {
						HomeCameraOverlay.this.scene.onEvent(AppConsts.ERROR_CANCELLED_BLAB);
						HomeCameraOverlay.this.scene.onEvent(AppConsts.CANCEL_RECORDING);
					}
					handled = true;
				}
				return handled;
			}
		});

		// Re-applies an earlier setTutorial(true) that ran before the view was created.
		if(this.isViralTutorial) {
		    if(this.contactImageView !=null) {
		        this.contactImageView.setVisibility(View.GONE);
            }
            if(this.contactName !=null) {
                this.contactName.setVisibility(View.GONE);
            }
            if(this.helpMsg !=null) {
                this.helpMsg.setVisibility(View.VISIBLE);
            }
        }
		return this.view;
	}

	// turns the value into a value between 0 and max - inverts it
	private long normalize(float min, float max, float currentVal, float maxVal){
		float range = max - min;
		float normVal = currentVal - min;
		normVal = normVal/range;
		normVal = 1 - normVal;

		return (long) (normVal * maxVal);

	}

	// can either go to trash mode or normal mode
	private void showTrash(boolean enable) {
		// Repeated MOVE events with the same result return here, so a running animation is not
		// restarted.
		if (this.trashMode == enable) {
			return;
		}
		this.trashMode = enable;
		// Ending the running animation sets its properties to their end values before the new
		// start values are read. A fresh set then holds only the new animators.
		this.animSet.end();
		this.animSet = new AnimatorSet();

		float[] alpha;
		float[] size;

		if (enable) {
			alpha = new float[] { 0.0f, 1.0f };
			size = new float[] { 1.0f, 1.15f };
		} else {
			alpha = new float[] { 1.0f, 0.0f };
			size = new float[] { 1.15f, 1.0f };
		}

		//Composite animation to change alpha, scale in both x and y directions.
		ObjectAnimator trashAlpha = ObjectAnimator.ofFloat(this.trashContainer, "alpha", this.trashContainer.getAlpha(), alpha[1]);
		// Each animator starts from the current value rather than the array's first entry, and its
		// duration shrinks with the distance already covered, so reversing halfway takes about
		// half the time.
		trashAlpha.setDuration(normalize(alpha[0], alpha[1], this.trashContainer.getAlpha(), ANIMATION_DURATION));

		ObjectAnimator trashScaleX = ObjectAnimator.ofFloat(this.trashContainer, "scaleX", this.trashContainer.getScaleX(), size[1]);
		trashScaleX.setDuration(normalize(size[0], size[1], this.trashContainer.getScaleX(), ANIMATION_DURATION));

		ObjectAnimator trashScaleY = ObjectAnimator.ofFloat(this.trashContainer, "scaleY", this.trashContainer.getScaleY(), size[1]);
		trashScaleY.setDuration(normalize(size[0], size[1], this.trashContainer.getScaleY(), ANIMATION_DURATION));

		// Alpha and both scales run together.
		this.animSet.play(trashAlpha).with(trashScaleX).with(trashScaleY);
		this.animSet.start();
	}

	// motion event contains info about all of the touches that happened
	// use index to pick one

	private boolean inCancelableRegion(MotionEvent event) {
		return inCancelableRegion(event, 0);
	}

	private boolean inCancelableRegion(MotionEvent event, int index) {
		boolean inRegion = false;
		// A zero left edge, as seen before layout, turns the region off.
		if(garbageBtn !=null && garbageBtn.getLeft() !=0) {
            // Both tests widen the button edge by the xdpi margin. The y test adds the parent's
            // top to the button's top, while the x test uses the button's left alone: with margin
            // 32 and left 600, x must exceed 568.
            if(event.getX(index) > garbageBtn.getLeft() - (CANCELABLE_CORNER_SIZE * this.dm.xdpi)) {
                if(event.getY(index) > ((View)garbageBtn.getParent()).getTop() + garbageBtn.getTop()  - (CANCELABLE_CORNER_SIZE * this.dm.xdpi)) {
                    inRegion = true;
                }
            }
        }
		return inRegion;
	}

	@Override
	public void parentDispatchTouchEvent(MotionEvent event) {
        // Touches are ignored while the overlay is hidden.
        if(this.isVisible()) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // A trash container more than 30% visible at lift-off counts as a drop on the
                    // trash: the blab is cancelled, or the tutorial fails.
                    if (trashContainer.getAlpha() > .3) {
                        this.scene.onEvent(AppConsts.ERROR_CANCELLED_BLAB);
                        if (isTutorial) {
                            this.scene.onEvent(AppConsts.TUTORIAL_RECORD_FAILED);
                        } else {
                            this.scene.onEvent(AppConsts.CANCEL_RECORDING);
                        }
                    } else {
                        if (isTutorial) {
                            // A tutorial lifted within a second fails: start at 5000, lift at
                            // 5600, and 6000 > 5600, so the clip is too short.
                            long currentTs = System.currentTimeMillis();
                            // Tutorial recordings shorter than a second count as too short
                            if (recordingStartTime + 1000 > currentTs) {
                                this.scene.onEvent(AppConsts.ERROR_TOO_SHORT);
                                this.scene.onEvent(AppConsts.TUTORIAL_RECORD_FAILED);
                            } else {
                                this.scene.onEvent(AppConsts.TUTORIAL_RECORD_FINISHED);
                            }
                        } else {
                            this.scene.onEvent(AppConsts.STOP_RECORDING);
                        }
                    }

                    // Every lift ends tutorial mode, whatever the outcome.
                    isTutorial = false;

                    this.showTrash(false);
                    // showTrash(false) may have started a fade-out; ending it jumps the container
                    // straight to hidden and normal size for the next gesture.
                    this.animSet.end();


                    break;

                case MotionEvent.ACTION_MOVE:
                    // Each move checks only the first pointer; showTrash makes repeated equal
                    // answers cheap.
                    if (inCancelableRegion(event)) {
                        // Just entered, time to animate.
                        this.showTrash(true);
                    } else {
                        this.showTrash(false);
                    }

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A secondary finger lifted inside the region cancels at once, using that
                    // finger's index; the trash animation is left as it is.
                    if (inCancelableRegion(event, event.getActionIndex())) {
                        this.scene.onEvent(AppConsts.ERROR_CANCELLED_BLAB);
                        if (isTutorial) {
                            this.scene.onEvent(AppConsts.TUTORIAL_RECORD_FAILED);
                        } else {
                            this.scene.onEvent(AppConsts.CANCEL_RECORDING);
                        }
                        isTutorial = false;
                    }

                    break;
                default:
                    break;
            }
        }
	}

	public void setupTutorial() {
		// Expects the view to exist: the image and name are set directly, without the null checks
		// that customize uses.
		this.isTutorial = true;
        contactImageView.setImage(R.drawable.blabbot);
        contactName.setText(AppConsts.BLAB_BOT_NAME);
		this.recordingStartTime = System.currentTimeMillis();
	}

    public void setTutorial(boolean isTutorial){
        // Passing false changes nothing, not even a flag set earlier.
        if(isTutorial) {
            this.isViralTutorial = true;
            if(this.contactImageView !=null) {
                this.contactImageView.setVisibility(View.GONE);
            }
            if(this.contactName !=null) {
                this.contactName.setVisibility(View.GONE);
            }
            if(this.helpMsg !=null) {
                this.helpMsg.setVisibility(View.VISIBLE);
            }
        }
    }

	public void setup(ContactViewHolder holder) {
		customize(holder);
	}

    public void customize(ContactViewHolder holder) {
        // A null holder keeps the previous recipient.
        if (holder != null) {
            this.friend = holder.friend;
            this.contact = holder.contact;
            this.customize(this.friend, this.contact);
        }
    }

	/**
	 * Name precedence: the friend's user name, else the contact's full name; a friend without a
	 * user name and no contact leaves the old text. The image is reset, then set from the friend
	 * if present, else from the contact even when it is null.
	 */
	public void customize(Friend friend, Contact contact) {
		if (this.contactName != null) {
			if (friend != null && friend.getUser_name() != null) {
				contactName.setText(friend.getUser_name());
			} else if (contact != null) {
				contactName.setText(contact.getFull_name());
			}
		}

        if (this.contactImageView != null) {
            this.contactImageView.reset();
            if (friend != null) {
                this.contactImageView.setFriend(friend);
            } else {
                this.contactImageView.setContact(contact);
            }
        }

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears contactName through the injector; until the view is recreated, customize skips
		// the name.
		ButterKnife.reset(this);
	}

}
