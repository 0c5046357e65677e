/*
 * A tutorial fragment that walks the user through a bot contact using an integer stage that each
 * click handler checks before acting. At stage 0 a long press on the contact asks the scene to
 * start recording, and a short tap only shows a hint. sentBlab moves the stage to 1 and then to 2
 * after a delay. A tap at stage 2 plays a video and sets stage 3; when the video finishes the
 * stage becomes 4, and back at stage 4 swaps to the group panel at stage 5, where create-group
 * hands off to the scene. Skip closes the tutorial at any stage.
 */
package com.mi.blab.Fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.annotations.EFragment;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.R;
import com.mi.blab.Views.ContactImageView;
import com.mi.blab.Views.ScrubberView;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.solnelix.bonfire.BonfireLogger;

@EFragment
public class HomeTutorial extends BaseFragment {

	
    private ContactImageView contactImageView;
    private ContactViewHolder holder;
    private String nameStr;
    private Contact contact;
    private Friend friend;
    private DisplayMetrics dm;

    private View view;
    private View watch_blab_text;
    private View create_blab_text;
    private View contact_container;
    
    // video garbage
    private VideoView video;
    private View video_container;
    private TextView video_message;
    private View video_line;
    private Button video_back;
    private Button group_create;
    private View skip; 
    
    // group garbage
    private View group_container;
    
    private boolean trashMode = false;
    private ScrubberView scrubber;
    private View topBar;
    private View trashContainer;
    private View garbageBtn;
    /**
     * This stays null until the video is prepared, so taps on the video area before then do
     * nothing.
     */
    private MediaPlayer mp = null;
    private AnimatorSet animSet;
    private static final float CANCELABLE_CORNER_SIZE = 0.1f;
    private static final int ANIMATION_DURATION = 400;
    /**
     * The tutorial step, 0 through 5. Every handler acts only at its own value, so steps cannot be
     * skipped out of order except through skip or showGroupTutorial.
     */
    private int stage = 0;
    
    /**
     * This is read only in onCreateView, so it must be set before the view is created; after that,
     * call showGroupTutorial directly.
     */
    public boolean show_groups = false; 
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.fragment_home_tutorial, container, false);
	    ButterKnife.inject(this, view);   
	    View contact = view.findViewById(R.id.tutorial_contact);
	    holder = new ContactViewHolder(contact);
	    
	    contact_container = view.findViewById(R.id.contact_container);
	    
	    // The badge and the count start hidden; sentBlab later shows the count with "1".
	    holder.badge.setVisibility(View.INVISIBLE);
	    holder.count.setVisibility(View.INVISIBLE);
	    
	    holder.contactImageView.setImage(R.drawable.blabbot);
	    holder.name.setText(AppConsts.BLAB_BOT_NAME);
	    
	    create_blab_text = view.findViewById(R.id.forced_blab);
	    watch_blab_text = view.findViewById(R.id.watch_blab);
	    
	    video = (VideoView) view.findViewById(R.id.video_view);
	    video_container = view.findViewById(R.id.video_container);
	    video_back = (Button) view.findViewById(R.id.video_back);
	    video_message = (TextView) view.findViewById(R.id.video_message);
	    group_create = (Button) view.findViewById(R.id.create_group);
	    
	    // groups
	    group_container = view.findViewById(R.id.group_push);
	    
	    skip = view.findViewById(R.id.skip);
	    video_line = view.findViewById(R.id.video_line);
	    
	    skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scene.onEvent(AppConsts.CLOSE_TUTORIAL);
				
			}
		});
	    
	    video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mplayer) {
				mp = mplayer;
			}
		});
	    
	    video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion sets stage 4 whatever the stage was before, so back only works once
				// the video has played to the end.
				stage = 4;
				video_line.setVisibility(View.VISIBLE);
			}
		});
	    
	    video_container.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		BonfireLogger.Log("cliced on videoview");
	    		// A tap restarts the prepared video from the beginning instead of resuming it.
	    		if(mp != null){
	    			mp.seekTo(0);
					mp.start();
	    		}
	    	}
	    });
	    
	    video_back.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		if(stage == 4){
					// Hides the video flow, shows the group panel, moves to stage 5, and stops
					// playback so the video does not keep running hidden.
					scene.onEvent(AppConsts.HIDE_VIDEOS, true);
					contact_container.setVisibility(View.GONE);
					watch_blab_text.setVisibility(View.GONE);
					video_container.setVisibility(View.GONE);
					group_container.setVisibility(View.VISIBLE);
					stage = 5;
					video.stopPlayback();
	    		}
			}
		});
	    
	    group_create.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
			public void onClick(View v) {
	    		// At stage 5 the scene gets SHOW_ADD_GROUP first and then CLOSE_TUTORIAL; at any
	    		// other stage the button does nothing.
	    		if(stage ==5){
					scene.onEvent(AppConsts.SHOW_ADD_GROUP, true);
					scene.onEvent(AppConsts.CLOSE_TUTORIAL, true);
				}
			}
		});
	    
	    
	    
	    contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BonfireLogger.Log("stage " + stage);
				// Stages 1, 3, 4 and 5 fall through to default, so taps on the contact are ignored
				// while the blab is sending, while the video plays, and after it.
				switch(stage){
				case 0: // blab bot selection
					// The scene is cast to Activity here, so it must be an Activity or this throws
					// ClassCastException.
					BlabErrorManager.getInstance().showError((Activity)scene, getString(R.string.hold_to_record_lowercase), R.color.blab_pink);
					break;
				case 2: // watch blab video
					BonfireLogger.Log("show video tutorial");
					scene.onEvent(AppConsts.SHOW_VIDEO_TUTORIAL);
					
					// Builds an android.resource URI inside this app's own package, with a fixed
					// numeric segment as the resource.
					String path = "android.resource://" + getActivity().getPackageName() + "/2131165184";
					video_container.setVisibility(View.VISIBLE);
					video.setVideoURI(Uri.parse(path));
					video.start();
					
					stage = 3;
					break;
				default:
					break;
				}
			}
	    	
	    });
	    
	    contact.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press even when nothing starts, so it does not
				// also count as a tap.
				if(stage == 0 && scene != null)
					scene.onEvent(AppConsts.START_RECORDING_TUTORIAL, holder);
				return true;
			}
		});
	    
	    // The view fields are only assigned just above, so the group step can only be applied here
	    // or later.
	    if(show_groups)
	    	showGroupTutorial();
	    return view;
	}

	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	  // Clears the views that ButterKnife injected so they are not held after the view is
	  // destroyed.
	  ButterKnife.reset(this);
	}
	
	/**
	 * Jumps straight to stage 5 and the group panel; this must run after onCreateView, because the
	 * views it hides are null before then.
	 */
	public void showGroupTutorial(){
		stage = 5;
		
		contact_container.setVisibility(View.GONE);
		watch_blab_text.setVisibility(View.GONE);
		video_container.setVisibility(View.GONE);
		
		create_blab_text.setVisibility(View.GONE);
		group_container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The Handler binds to the calling thread and its runnable changes views, so this must be
	 * called on the UI thread after the view exists.
	 */
	public void sentBlab(){
		holder.spinner.setVisibility(View.VISIBLE);
		
		create_blab_text.setVisibility(View.GONE);
		
		BlabErrorManager.getInstance().showError((Activity)scene, AppConsts.MSG_SENDING, AppConsts.BLAB_BOT_NAME);
		
			final Handler handler = new Handler();
			// Stage 1 blocks all contact clicks during the delay; after 4000 ms the count reads
			// "1" and stage 2 allows the tap that plays the video.
			stage = 1;
			handler.postDelayed(new Runnable() {
			 @Override 
			 public void run() { 
				 holder.spinner.setVisibility(View.GONE);
				 holder.count.setVisibility(View.VISIBLE);
				 holder.count.setText("1");
				 
				 watch_blab_text.setVisibility(View.VISIBLE);
				 stage = 2;
				 BlabErrorManager.getInstance().showError((Activity)scene, AppConsts.MSG_SENT, AppConsts.BLAB_BOT_NAME);
			 }
			}, 4000);
		
	}

}
