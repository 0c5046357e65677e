/*
 * Builds the view and binds CountryAdapter to the list, seeded with LoginController's current
 * locale. Search text from SearchViewController is routed into the adapter's filter. The tap
 * handler is the only place here that changes LoginController's locale.
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.mi.blab.Adapters.CountryAdapter;
import com.mi.blab.Adapters.CountryAdapter_;
import com.mi.blab.AppConsts;
import com.mi.blab.Controllers.LoginController;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Holders.CountryHolder;
import com.mi.blab.R;
import com.solnelix.bonfire.DisplayHelper;

/**
 * Country picker over the number entry: a searchable list of regions. A tap stores the locale in
 * LoginController and pops back (POP_FRAGMENT); the number screen rereads it.
 */
@EFragment
public class OnboardingCountries extends BaseFragment implements SearchView.OnQueryTextListener {

	private CountryAdapter adapter;
	private EditText search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_onboarding_countries, container, false);
		// This fragment is passed as the query listener, so text typed in the search bar reaches
		// onQueryTextChange.
		new SearchViewController(view, view.findViewById(R.id.search_bar_container), this);
		search = (EditText) view.findViewById(R.id.search);
		ListView list = (ListView) view.findViewById(R.id.country_list);

		adapter = CountryAdapter_.getInstance_(getActivity());
		adapter.populateList(LoginController.getInstance().getLocale());
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CountryHolder country = (CountryHolder) adapter.getItem(position);
				// the section header is a null item
				if (country != null) {
					LoginController.getInstance().setLocale(country.locale);
					// The adapter is given the same locale, so it matches what LoginController now
					// holds.
					adapter.setLocale(country.locale);
					// The keyboard is closed before leaving, because the search field may still
					// have focus.
					DisplayHelper.hideKeyboard(search);
					// Without a host scene, the locale is still saved but the screen does not pop.
					if (scene != null) {
						scene.onEvent(AppConsts.POP_FRAGMENT);
					}
				}
			}
		});
		return view;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves a submitted query to the search view's default handling.
		// Filtering already happens on each text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering runs through the adapter's Filter, which publishes its results later rather
		// than within this call.
		adapter.getFilter().filter(newText);
		return true;
	}
}
