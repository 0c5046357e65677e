/*
 * Collects the user's phone number during onboarding and hands it to the hosting scene. Each edit
 * re-sanitizes the text for the current locale's country and parses it with libphonenumber; the
 * header is enabled only for a valid number and shows the international format. Done then either
 * skips verification, when a stored pin matches the stored number, or asks for confirmation, saves
 * the number, clears the pin, requests a viral post in the background and switches to VERIFY. The
 * country button stores the locale in LoginController before COUNTRIES opens, and
 * animationEnterStart reads it back.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabTracker;
import com.mi.blab.Consts;
import com.mi.blab.Controllers.LoginController;
import com.mi.blab.Dialogs.NumberSendConfirmDialog;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Listeners.OnConfirmListener;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.BlabHeader;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;
import com.solnelix.bonfire.DisplayHelper;

import java.util.Locale;

@EFragment
public class OnboardingNumber extends BaseFragment {

	@InjectView(R.id.countryTextView) TextView countryTextView;
	@InjectView(R.id.number) EditText number;

	/**
	 * Its enabled state is the validity flag that onClickDone checks, and its text is the
	 * formatted number it sanitizes.
	 */
	BlabHeader header;

	/**
	 * Region for sanitizing and parsing; starts from the device configuration and is replaced by
	 * LoginController's locale on enter.
	 */
	private Locale locale;
	private String sanitizedNumber;
	private View view;

	@OnEditorAction(R.id.number)
	boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME Done acts like the done button; every action returns true, so it is always consumed.
		if (actionId == EditorInfo.IME_ACTION_DONE) { onClickDone(null); }
		return true;
	}
	
	@OnClick(R.id.header)
	void focusText() {
		
		DisplayHelper.showKeyboard(number);
		if(number!=null){
			number.requestFocus();
			number.setSelection(number.getText().length());
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		BlabTracker.getInstance().trackOnce("View", "Onboard", "Phone");
		animationEnterStart();

		BonfireLogger.Log("Here Here"); 
	}
	
	@OnClick(R.id.done)
	void onClickDone(View v) {
		// Enabled only when setHeaderState last parsed a valid number.
		if (header.isEnabled()) {
			final Activity activity = getActivity();
			// Sanitized from the header's formatted text, not from the raw EditText.
			sanitizedNumber = BonfireUtil.sanitizePhoneNumber(header.getText().toString(), locale.getCountry());
			final LoginController loginController = LoginController.getInstance();
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
			String pin = sp.getString("pin", null);
			String prev_number = sp.getString("number", null);
			boolean skip = sp.getBoolean("skip", false);

			BonfireLogger.Log("pin :"+(pin != null ? "set" : "null"));
			BonfireLogger.Log("prev_number :"+(prev_number != null ? "set" : "null"));
			BonfireLogger.Log("sanitizedNumber :"+(sanitizedNumber != null ? "set" : "null"));

			
			// Skipping needs the skip flag, a stored pin and a stored number equal to the newly
			// sanitized one. It then sends SKIP_NUMBER with no confirm dialog.
			if(!Consts.TURN_SKIP_OFF && skip && pin!=null && prev_number!=null && prev_number.equals(sanitizedNumber)) {
				BlabTracker.getInstance().trackOnce("PhoneVerification", "skip","pin");
				loginController.setPin(pin);
				loginController.setNumber(prev_number);
				scene.onEvent(AppConsts.SKIP_NUMBER);
			} else {
				BonfireLogger.Log("displayNumbe2r");
				// LoginController gets the formatted text for display and the sanitized form as
				// the number.
				loginController.setDisplayNumber(header.getText().toString());
				loginController.setNumber(sanitizedNumber);
				
				NumberSendConfirmDialog.getInstance().showDialog(activity, new OnConfirmListener() {
					@Override
					public void onConfirm() {
						
						BonfireLogger.Log("displayNumber3");
						LoginController.getInstance().setDisplayNumber(header.getText().toString());
						
						SharedPreferences.Editor edit = sp.edit();
						// With the pin removed, the skip check here and in Onboarding.onCreate
						// fails until a pin is stored again.
						edit.putString("number", sanitizedNumber);
						edit.remove("pin");
						edit.commit();
						BonfireLogger.Log("----->2");
						
						// The viral post request runs off the UI thread with the stored referrer;
						// runtime exceptions are logged, not propagated.
						BackgroundExecutor.execute(new Runnable() {
							
							@Override
							public void run() {
								try {
									BlabInterface blab = new BlabInterface();
									blab.getViralPost(sanitizedNumber, sp.getString("referrer", null),false);
								} catch(RuntimeException e) {
									Log.e("OnboardingNumber", "A runtime exception was thrown while executing code in a runnable", e);
								}
							}
						});
						LoginController.getInstance().setNumber(sanitizedNumber);
						if (scene != null) {
							String phone_number = BonfireUtil.getDevicePhoneNumber(false);
							// Tracked when the device reports no number or one that differs from
							// the field text.
							if(phone_number==null || !phone_number.equals(number.getText().toString()))
								BlabTracker.getInstance().trackOnce("Onboarding", "Edited Phone", "");
							scene.onEvent(AppConsts.SWITCH_VIEW, AppConsts.VERIFY);
						}
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		} else {
			// An invalid number shows the header text, the too_short_for string and the country
			// name.
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Holo_ButtonBar_AlertDialog))
					.setTitle(getResources().getString(R.string.phone_number_error))
					.setMessage(header.getText()+ " " +getResources().getString(R.string.too_short_for)+ " " + locale.getDisplayCountry())
					.setPositiveButton(getResources().getString(R.string.ok), null)
					.show();
		}
	}

	@OnClick(R.id.country)
	@UiThread
	void onClickCountry(View v) {
		DisplayHelper.hideKeyboard(number);
		// Stored before switching so animationEnterStart can pick up whatever locale is set when
		// this fragment shows again.
		LoginController.getInstance().setLocale(locale);
		scene.onEvent(AppConsts.SWITCH_VIEW, AppConsts.COUNTRIES);
	}

	@Override
	public void setScene(Scene scene) {
		super.setScene(scene);
		// Enter logic runs on both setScene and onResume.
		animationEnterStart();
	}

	@Override
	public void animationEnterStart() {
		Locale locale = LoginController.getInstance().getLocale();
		// Before onCreateView injects countryTextView, the field stays null and the locale is left
		// unchanged.
		if (locale != null && countryTextView != null) {
			this.locale = locale;
			countryTextView.setText(locale.getDisplayCountry());
			countryTextView.invalidate();
		}
		
		if(number!=null){
			// Setting the same text fires the TextWatcher again, so the header is recomputed with
			// a changed locale.
			number.setText(number.getText());
		}
	}

	@Override
	public void animationEnterEnd() {
	}

	@Override
	public void animationExitEnd() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_onboarding_number, container, false);
		ButterKnife.inject(this, view);

		header = ((BlabHeader) view.findViewById(R.id.blab_header));
		locale = getActivity().getResources().getConfiguration().locale;
		LoginController.getInstance().setLocale(locale);
		countryTextView.setText(locale.getDisplayCountry());

		// Added before the device number is filled in below, so that prefill already sets the
		// header.
		number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				Editable numberText = number.getText();
				if (numberText != null) {
					String bottomNumber = numberText.toString();
					setHeaderState(bottomNumber);
				}
			}
		});

		((TextView) view.findViewById(R.id.link)).setMovementMethod(LinkMovementMethod.getInstance());
		String phone_number = BonfireUtil.getDevicePhoneNumber(false);
		if(phone_number !=null){
			number.setText(phone_number);
		}
		return view;
	}

	/**
	 * Cases: empty sanitized text clears the header; a parse failure leaves phone_parsed null, so
	 * the header is disabled and shows the sanitized text; a parsed but invalid number is disabled
	 * but still shown in international format.
	 */
	private void setHeaderState(String phone_number) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String topNumber = BonfireUtil.sanitizePhoneNumber(phone_number, locale.getCountry());
		Phonenumber.PhoneNumber phone_parsed = null;
		try {
			phone_parsed = phoneUtil.parse(topNumber, locale.getCountry());
		} catch (NumberParseException e) {
			BonfireLogger.Log(e);
		}

		if (phone_parsed != null && phoneUtil.isValidNumber(phone_parsed)) {
			header.setEnabled(true);
		} else {
			header.setEnabled(false);
		}

		if (topNumber != null && topNumber.length() > 0) {
			if (phone_parsed != null) {
				topNumber = phoneUtil.format(phone_parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
			}
			header.setText(topNumber);
		} else {
			header.setText("");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the injected fields once the view is gone.
		ButterKnife.reset(this);
	}
}
