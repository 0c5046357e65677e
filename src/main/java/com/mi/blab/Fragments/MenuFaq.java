/*
 * Shows a paged FAQ in which each ViewPager page is paired with a looping raw video and a circle
 * indicator of the current page. onCreate builds the pager, the indicator and the
 * user-name/version line, then starts page 0. Each later page selection goes through changeVideo,
 * which moves the indicator and swaps the video. Back steps one page left until page 0 and only
 * then leaves. Both onEvent overloads ignore their input.
 */
package com.mi.blab.Fragments;

import android.app.FragmentManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.mi.blab.Adapters.FaqAdapter;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.CustomFragmentManager;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.ListCircleProgressView;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

public class MenuFaq extends BaseActivity implements Scene {

	private ViewPager mPager;
	private FaqAdapter mPagerAdapter;
	private VideoView video;
	private FragmentManager fm;
	private CustomFragmentManager customFragManager;
	private ListCircleProgressView progress;
	private TextView userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// changeVideo builds its resource URI from BonfireConsts.getActivity().getPackageName(),
		// which reads the activity registered here.
		BonfireConsts.setActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_faq);
		ButterKnife.inject(this);

		video = (VideoView) findViewById(R.id.video);
		// Registered once, before any URI is set, so every video that changeVideo loads loops
		// after it is prepared.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new FaqAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);

		userInfo = (TextView) findViewById(R.id.userinfo);
		BlabInterface blab = new BlabInterface();
		User me = blab.getMember();
		String userInfoStr = me.getUser_name() + " - " + BlabUtil.getAppVersion();
		userInfo.setText(userInfoStr);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		progress = (ListCircleProgressView) findViewById(R.id.circles);
		// The indicator gets one circle per adapter page; progress must be assigned before
		// changeVideo(0), which calls progress.setPosition.
		progress.setNumber(mPagerAdapter.getCount());
		progress.setPosition(0);

		// The page listener is attached only after this call, so page 0's video is started here
		// directly.
		changeVideo(0);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				changeVideo(position);
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void changeVideo(int position) {
		BonfireLogger.Log("position selected is " + position);
		progress.setPosition(position);
		Uri uri = Uri.parse("android.resource://" + BonfireConsts.getActivity().getPackageName() + "/"
				+ BonfireUtil.getResourceId("faq_slide_video_" + position, "raw"));
		video.setVideoURI(uri);
		video.start();
	}

	@Override
	public void onBackPressed() {
		// Example: on page 3, back shows page 2; on page 0 the activity handles back as usual.
		if(mPager != null) {
			if (mPager.getCurrentItem() == 0) {
				super.onBackPressed();
			} else {
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BlabUtil.checkForCrashes(this);
		BlabTracker.getInstance().trackOnce("View", "Home", "FAQ");
	}

	@Override
	public void onEvent(int eid) {

	}

	@Override
	public void onEvent(int eid, Object object) {

	}

}
