/*
 * Static UI helpers that act on the activity held by BonfireConsts, or on one passed in. They
 * cover progress dialogs, spinning or frame-animated loader views with matching dismiss calls,
 * screen size lookups, toasts, an OK/Cancel modal, soft-keyboard control and fragment
 * transactions. Fragments are tagged and back-stacked under their class name, so showFragment,
 * hideFragment and removeFragment find the same instance again by class; these wrappers route into
 * executeFragmentTransition.
 */
package com.solnelix.bonfire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class DisplayHelper {
	
	private static String TAG = "MISC";
	
	/**
	 * A null title or message falls back to default text; if showing fails the error is printed
	 * and null is returned, so callers must check before dismissing.
	 */
	public static ProgressDialog loader(String title, String message){
		String progressTitle = (title == null) ? "Loading.." : title;
		ProgressDialog progressDialog = null;
		try {
			String progressMessage = (message == null) ? "Please wait" : message;
			progressDialog = ProgressDialog.show(BonfireConsts.getActivity(), progressTitle, progressMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}
	
	/**
	 * Makes the view visible and spins it with the rotate_right animation; pair it with
	 * dismiss(View), which clears the animation.
	 */
	public static View loader(View v){
		if (v!=null) {
			v.setVisibility(View.VISIBLE);
			Animation rotation = AnimationUtils.loadAnimation(BonfireConsts.getActivity(), R.anim.rotate_right);		
			try {
				v.startAnimation(rotation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;		
	}
	
	/**
	 * Expects the image's background to be an AnimationDrawable; any other background fails the
	 * cast, which is caught, leaving the view visible but not animated.
	 */
	public static ImageView loader(ImageView iv){
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			try {
				AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
				if (ad != null) {
					ad.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iv;
	}
	
	/**
	 * Hides with GONE, so the image no longer takes layout space, then stops its frame animation.
	 */
	public static void dismiss(ImageView iv){
		if (iv != null) {
			iv.setVisibility(View.GONE);
			try {
				AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
				if (ad != null)
					ad.stop();
				} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Unlike the ImageView variant this uses INVISIBLE, so the view keeps its space in the layout.
	 */
	public static void dismiss(View v){
		if (v!=null) {
			try {
				v.clearAnimation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	public static Point getDisplaySize(){
		Activity a = BonfireConsts.getActivity();
		Display display = a.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	
	/**
	 * Fills DisplayMetrics for the default display, which gives the pixel size plus density
	 * values.
	 */
	public static DisplayMetrics getHardwareScreenSize(){		
	    DisplayMetrics metrics = new DisplayMetrics();
	    BonfireConsts.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	public static void toast(String message){
		Toast.makeText(BonfireConsts.getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds and shows the dialog at once; OK runs the caller's listener, while Cancel and
	 * back-press dismissal only close it. The shown dialog is returned so callers can dismiss it
	 * themselves.
	 */
	public static AlertDialog modal(String text, DialogInterface.OnClickListener onClickListener) {
		AlertDialog dialog = new AlertDialog.Builder(BonfireConsts.getActivity())
			.setMessage(text)
			.setPositiveButton(android.R.string.ok, onClickListener)
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			})
			.create();
		dialog.show();
		return dialog;
	}
	
	
	public static void showKeyboard(EditText input) {
		Activity activity = BonfireConsts.getActivity();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}
	
	
	/**
	 * With a field, its window token is used; with null, the activity's currently focused view is
	 * used instead, and nothing happens when no view has focus.
	 */
	public static void hideKeyboard(EditText myEditText){
		Activity activity = BonfireConsts.getActivity();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (myEditText != null) {
			imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
		}
		else {
			View v = BonfireConsts.getActivity().getWindow().getCurrentFocus();
			if (v != null)
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	
	}
	
	// FRAGMENTS
	@SuppressLint("NewApi")
	public static Object executeFragmentTransition(Activity a, Class fragmentClass, int enter, int exit,String type,int loc) {
		
		 // The action depends on whether a fragment tagged with this class name exists: an
		 // existing one is hidden, shown, or popped for "remove"; a missing one is created only
		 // for "show" or "add". The transaction is committed in every case, even with no operation
		 // in it, and the found or created fragment is returned, or null when there is none.
		 FragmentManager fm = a.getFragmentManager();
		 String className = fragmentClass.getName();
		 
		 BonfireLogger.Log("attempting to " + type + " " + className);
		// fragments are tagged with their class name
		 Fragment currentFragment = fm.findFragmentByTag(className);

		FragmentTransaction fragmentTransaction =  fm.beginTransaction();

		if (currentFragment != null){
			// Animations
			if ((enter != R.anim.fragment_none) && (exit != R.anim.fragment_none)) {
				fragmentTransaction.setCustomAnimations(enter,exit);
			}
			if (type.equals("remove")) {
				// Removal pops the back stack up to and including the entry named after the class,
				// which addToBackStack below creates; it runs outside fragmentTransaction.
				fm.popBackStack(className, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			if (type.equals("hide")){
				fragmentTransaction.hide(currentFragment);
			}
			if (type.equals("show") || (type.equals("add"))){
				fragmentTransaction.show(currentFragment);
			}
		}
		else {
			if (type.equals("show") || (type.equals("add"))) {
				try {
					// Creation needs a public no-argument constructor; if it fails the error is
					// printed, the back stack entry is still recorded and null is returned.
					currentFragment = (Fragment) fragmentClass.newInstance();
					// loc is the id of the container the new fragment is placed into.
					fragmentTransaction.add(loc, currentFragment, className);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// add the transaction to the back stack so the user can navigate back
				BonfireLogger.Log("adding: " + className);
				fragmentTransaction.addToBackStack(className);
			} 
		} 
		fragmentTransaction.commit();
		return currentFragment;
	}

	
	/**
	 * Passes -1 as the container, which is read only when a fragment is created, a path the "hide"
	 * and "remove" callers never take.
	 */
	public static void executeFragmentTransition(Activity a, Class fragmentClass, int enter, int exit,String type) {
		executeFragmentTransition(a, fragmentClass, enter, exit, type, -1);
	}
	
	
	public static void removeFragment(Activity a, Class fragmentClass) {
		removeFragment(a, fragmentClass, R.anim.fragment_none, R.anim.fragment_none);
	}
	
	public static void removeFragment(Activity a, Class fragmentClass,int enter, int exit) {	
		executeFragmentTransition(a,fragmentClass,enter,exit,"remove");
	}
	
	public static void hideFragment(Activity a, Class fragmentClass) {		
		executeFragmentTransition(a, fragmentClass, R.anim.fragment_none, R.anim.fragment_none, "hide");
	}
	
	/**
	 * Shows the class's existing fragment or creates one in container loc, with no animations.
	 */
	public static Object showFragment(Activity a,int loc, Class fragmentClass) {
		return showFragment(a, loc, fragmentClass, R.anim.fragment_none, R.anim.fragment_none);
	}
	
	public static Object showFragment(Activity a,int loc, Class fragmentClass, int enter, int exit) {		
		return executeFragmentTransition(a, fragmentClass, enter, exit, "show",loc);
	}

}
