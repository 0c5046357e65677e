/*
 * Shows a four-slot PIN entry for the phone number held by LoginController. A text watcher
 * reformats each edit into digit or dash slots; once four digits are typed and the number is
 * known, it shows a progress dialog and submits them through verifyPin. A successful verify stores
 * the number, pin and user details in LoginController and sends an event to the scene; a failure
 * shows the error view and turns the pin red until an edit leaves fewer than four digits. The
 * no_pin control first requests a phone call through call and onCallResult, then, once switchHelp
 * has run, opens a support email. The flags called, helpChanged, error and lastPin, plus the
 * shared progress dialog, carry state between these callbacks.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabApplication;
import com.mi.blab.BlabTracker;
import com.mi.blab.Consts;
import com.mi.blab.Controllers.LoginController;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Interfaces.BlabSideLoads;
import com.mi.blab.Listeners.OnImageLoadCallback;
import com.mi.blab.Listeners.OnboardingListener;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Tasks.ImageLoadTask;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.APIResponse;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.DisplayHelper;

@EFragment
public class OnboardingVerification extends BaseFragment implements Scene {
	
	/**
	 * Filled by ButterKnife in onCreateView and set back to null in onDestroyView, which is why
	 * onBackClick and animationEnterEnd check pinView for null.
	 */
	@InjectView(R.id.pin) EditText pinView;
	@InjectView(R.id.numberView) TextView numberView;
	@InjectView(R.id.error_view) TextView errorView;
	ProgressDialog progress;
	/**
	 * Set when the error view is shown. The next edit that leaves fewer than four digits hides the
	 * error view, restores grey text and clears this flag.
	 */
	private boolean error = false;

	private View view;
	
	private BlabInterface blab;
	
	/**
	 * number is read from LoginController in animationEnterStart and stays null before that, which
	 * stops the text watcher from submitting a pin. displayNumber is the text shown in numberView.
	 */
	private String number, displayNumber;
	private TextView no_pin;
	/**
	 * called becomes true once a call is requested (on the tap, and again on a successful result).
	 * helpChanged becomes true once switchHelp has run, which makes the next tap on no_pin open
	 * the support email.
	 */
	private boolean called, helpChanged;
	private OnboardingListener listener;
	private OnboardingVerification me;
	
	
	private Handler handler_ = new Handler();

	/**
	 * The last four-digit pin sent for checking. Re-running the watcher on the same text, through
	 * its own setText or from onResume, therefore does not submit it twice. It is cleared after a
	 * successful verify.
	 */
	private String lastPin = "";

    /**
     * Makes the blocking server call. A null result or any status other than "success" goes to
     * onError. Otherwise the first user in the results, if present, supplies the name and
     * username, which stay null when there is none, and onSuccess receives them.
     */
    @Background
    public void verifyPin(String phone_number, String pin){
		BlabInterface user_client = new BlabInterface();
		APIResponse<User, BlabSideLoads> result = user_client.verifyPin(phone_number, pin);
        progress.dismiss();
        if(result == null 
        		|| !result.getStatus().equals("success")){
        	onError(result);
        } else {
            String username = null;
            String name = null;
            
            if(result.getResults() != null && !result.getResults().isEmpty() && result.getResults().get(0) != null){
            	User user = result.getResults().get(0);
            	username = user.getUser_name();
            	name = user.getFull_name();
            	
            	if(user.image != null && user.image.getFull() != null && user.image.getFull_url() != null){
	            	// Starts loading the user's full image into the application's bitmap cache.
	            	// The casts require scene to be both an Activity and an OnImageLoadCallback,
	            	// or a ClassCastException is thrown.
	            	ImageLoadTask imageLoadTask = new ImageLoadTask(user.image.getFull_url(), (OnImageLoadCallback) scene, BlabApplication.getApplication((Activity) scene).getBitmapCache() );
		    		imageLoadTask.execute(null, null);
            	}
            }
            onSuccess(phone_number, pin, name, username);
            lastPin = "";
        }
    }

    @OnClick(R.id.back)
    void onBackClick(View v){
    	if(pinView != null){
    		pinView.setText("");
    	}
    	if(scene != null){
    		scene.onEvent(AppConsts.POP_FRAGMENT);
    	}
    }

    /**
     * Shows the dialog with the calling title, then asks the server, on a background thread, to
     * phone the number held by LoginController, passing the SIM operator code and name. A runtime
     * error is logged and onCallResult is then not called.
     */
    public void call(){
		

		progress.setTitle(R.string.calling);
		progress.show();
		

		BackgroundExecutor.execute(
				new Runnable() {
					public void run() {
						try
						{
							Context ctx = BonfireConsts.getContext();
							TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
							APIResponse<User, BlabSideLoads> result = blab.callMe(LoginController.getInstance().getNumber(), tm.getSimOperator(),tm.getSimOperatorName());
				            onCallResult(result);
						}
						catch (RuntimeException ex)
						{
							Log.e("OnboardingVerification", "A runtime exception was thrown while executing code in a runnable", ex);
						}
					}
				});
	
	}
	
    /**
     * Posts to the fragment's handler because it is called from the background runnable. On
     * success the dialog stays up for 7000 ms before it hides and the help text switches. On
     * failure the call-failed text shows and the help text switches at once.
     */
    public void onCallResult(final APIResponse<User, BlabSideLoads> result){
    	handler_.post(
				new Runnable() {

					@Override
					public void run() {
						if(result != null && 
						   result.getStatus().equals("success")){
							called = true;
							Handler handler = new Handler();
							handler.postDelayed(new Runnable(){

								@Override
								public void run() {
									progress.hide();
									switchHelp();
								}
								
							}, 7000);
						} else {
							progress.hide();
							errorView.setVisibility(View.VISIBLE);							
							error = true;
							errorView.setText(getString(R.string.call_failed));
							switchHelp();
						}
					}
    	});
    }
    
    /**
     * Replaces the no_pin text with the no-pin message and sets helpChanged, so the next tap on
     * no_pin opens the email chooser.
     */
    public void switchHelp(){
		no_pin.setText(getString(R.string.no_pin));
		helpChanged = true;
    }

	

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_onboarding_verification, container, false);

		// Must run before pinView and numberView are used below, because the injected fields are
		// null until it returns.
		ButterKnife.inject(this, view);
		
		progress = new ProgressDialog(BonfireConsts.getActivity());
		
		blab = new BlabInterface();
		
		no_pin = (TextView)view.findViewById(R.id.no_pin);
		called = false;
		helpChanged = false;
		// The first tap requests a call. Later taps do nothing until switchHelp has run; after
		// that, each tap opens an email chooser whose subject carries the network operator name
		// (empty if the lookup throws) and the number.
		no_pin.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						if(!called){
							called = true;
							call();
							BlabTracker.getInstance().track("PhoneVerification", "callme", LoginController.getInstance().getNumber());
						} else if(helpChanged){
							
							BlabTracker.getInstance().track("PhoneVerification", "help", LoginController.getInstance().getNumber());
							
							Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support+android@mail.example", null));
							String carrier = "";
							try{
								Context ctx = BonfireConsts.getContext();
								TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
								carrier = tm.getNetworkOperatorName();
								
							} catch (Exception e) {
								BonfireLogger.Log(e);
							}
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Blab Android Pin Issue " + carrier + " - " + LoginController.getInstance().getNumber());

							startActivity(Intent.createChooser(emailIntent, "Send email..."));
						}
					}
		});
		
		me = this;
		
		pinView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

				String pin = s.toString();
				String blanks = s.toString().replace("\\d", "");

				// Removing the dash placeholders and the spaces leaves only the typed characters.
				pin = pin.replace("—", "").replace(" ", "");

                // A full slot layout is 10 characters. When the text is shorter, as after a
                // backspace, and does not end in a space, the last typed character is dropped.
                // Example: deleting a space from "1  —  —  —" leaves "1 —  —  —" (9 characters,
                // ending in a dash), so pin "1" becomes "". Deleting the 4 from "1  2  3  4"
                // instead ends in a space and leaves "123".
                if(blanks.length() < 10 && pin.length() > 0 && s.charAt(s.length()-1) != ' ')
                {
                    pin = pin.substring(0, pin.length()-1);
                }

				// Four characters are submitted once per distinct pin, and only after number is
				// known. With Consts.TESTINGUI set, the server is skipped and the scene switches
				// straight to the username view.
				if(pin.length() == 4){
				    BonfireLogger.Log("pin length is four");
					if(number != null && !pin.equals(lastPin)){
						lastPin = pin;
						progress.setTitle(R.string.checking_with_server);
						progress.show();
						
						if(Consts.TESTINGUI){
							LoginController.getInstance().setNumber(number);
							LoginController.getInstance().setPin(pin);
							scene.onEvent(AppConsts.SWITCH_VIEW, AppConsts.USERNAME);
							progress.hide();
						} else {
							BonfireLogger.Log("calling verify pin");
                            verifyPin(number, pin);
						}
					}
				} else {

				    // Any other length dismisses a showing dialog and, if an error was shown,
				    // hides it and restores the grey text.
				    if(progress.isShowing())
                    {
                       progress.dismiss();
                    }

					if(error){
						errorView.setVisibility(View.INVISIBLE);
						pinView.setTextColor(getResources().getColor(R.color.text_gray));
						error = false;
					}
				}

                // Rebuilds the four slots, each holding a typed character or a dash, joined by two
                // spaces and trimmed. For example, pin "12" gives "1  2  —  —". Characters past
                // the fourth are dropped, so the result is always 10 characters long.
                String finalStr = "";
                char[] chars = pin.toCharArray();
                int index = 0;
                for(int idx=0;idx<4;idx++)
                {
                    if(chars.length > idx)
                    {
                        finalStr = finalStr + chars[idx] + "  ";
                        index = idx;
                    }
                    else
                    {
                        finalStr = finalStr + "—  ";
                    }
                }
                finalStr = finalStr.trim();

                // Writing only when the text differs ends the recursion: setText re-enters this
                // watcher, whose second pass produces the same string and stops.
                if(!finalStr.equals(pinView.getText().toString())){
                    pinView.setText(finalStr);
                    if(pin.length() == 0)
                    {
                        pinView.setSelection(0);
                    }
                    else
                    {
                        // Slot k starts at offset 3k, so the cursor goes to the slot after the
                        // last typed one. Pin "12" has index 1, which gives 6; pin "1234" gives
                        // 12, capped at the length of 10.
                        int currentIndex = (index + 1)*3;
                        pinView.setSelection(Math.min(finalStr.length(), currentIndex));
                    }
                }
            }
        });
		
		// Runs the watcher once on empty text, so the field starts as four dash slots with the
		// cursor at 0.
		pinView.setText("");
		BonfireLogger.Log("displayNumber1: "+ (displayNumber != null ? "set" : "null"));
		numberView.setText(displayNumber);

		return view;

	}



	@Override
    public void animationEnterStart(){
        number = LoginController.getInstance().getNumber();
    	
    	displayNumber = LoginController.getInstance().getDisplayNumber();
    	BonfireLogger.Log("displayNumber: "+ (displayNumber != null ? "set" : "null"));
    	if(numberView != null){
    		numberView.setText(displayNumber);
    	}
    	
    }
	    

    @Override
    public void animationEnterEnd(){
    	DisplayHelper.showKeyboard(pinView);
    	if(pinView != null){
	    	pinView.requestFocus();
    	}
    }
	
	
    @UiThread
    public void onSuccess(String number, String pin, String full_name, String username){
    	BonfireLogger.Log("successfull pin");
    	LoginController.getInstance().setNumber(number);
    	LoginController.getInstance().setPin(pin);
    	LoginController.getInstance().setName(full_name);
		LoginController.getInstance().setUsername(username);
		DisplayHelper.hideKeyboard(pinView);
		scene.onEvent(AppConsts.SKIP_NUMBER);
		
		BlabTracker.getInstance().track("PhoneVerification", "verify_phone", "success");
    }

    @UiThread
    public void onError(APIResponse<User, ?> result){
    	BonfireLogger.Log("unsuccessfull pin");
    	errorView.setVisibility(View.VISIBLE);
        pinView.setTextColor(getResources().getColor(R.color.text_red));
        error = true;
        
		BlabTracker.getInstance().track("PhoneVerification", "verify_phone", "failure");
		
    	int errorCode = 0;
		if(result != null){
			if(result.getMessage() != null){
				errorView.setText(getString(R.string.incorrect_pin));
			} else {
				errorView.setText(getString(R.string.try_again));
				errorCode = result.getCode();
	    		BlabTracker.getInstance().track("PhoneVerification", "verify_phone", "error", errorCode);
			}
		} else {
			errorView.setText(getString(R.string.try_again));
    		BlabTracker.getInstance().track("PhoneVerification", "verify_phone", "error", errorCode);
		}
    }
    
	@Override
	public void onResume(){
		super.onResume();
		pinView.setText(pinView.getText()); // re-run the text watcher to reformat the pin
		BlabTracker.getInstance().trackOnce("View", "Onboard", "Pin");
		
		// Runs both enter steps directly, so each resume reloads the number and refocuses the pin
		// field with the keyboard shown.
		animationEnterStart();
		animationEnterEnd();
	}

	/**
	 * Called when the view previously created by {@link #onCreateView} has
	 * been detached from the fragment.  The next time the fragment needs
	 * to be displayed, a new view will be created.  This is called
	 * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
	 * <em>regardless</em> of whether {@link #onCreateView} returned a
	 * non-null view.  Internally it is called after the view's state has
	 * been saved but before it has been removed from its parent.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls pinView, numberView and errorView, which is why the back and enter-end handlers
		// check pinView for null.
		ButterKnife.reset(this);
	}

    @Override
    public void onEvent(int eid) {
        onEvent(eid, null);
    }

    @Override
    public void onEvent(int eid, Object object) {

    }

	@Override
	public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            animationEnterStart();
        }
	}


}
