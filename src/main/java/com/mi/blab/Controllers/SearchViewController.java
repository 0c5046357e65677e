package com.mi.blab.Controllers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

import com.mi.blab.R;
import com.mi.blab.Views.FontEditText;
import com.solnelix.bonfire.DisplayHelper;

/**
 * Controller responsible for managing all the events between searchview and its internal views.
 */
public class SearchViewController {

	/**
	 * View hidden while the search text is non-empty. It may be null, which the text watcher
	 * checks.
	 */
	private View hideView;
    //The container view which handles the onTouch listener.
	private View searchBarView;
    //The subview for handling search input
	private EditText searchView;
    //The subview for handling the clear button graphic and behavior.
	private ImageView clearView;

    /**
     * Constructor for the search view controller.
     * @param search_layout The base view containing the view to hide while searching.
     * @param search_bar The view which contains the components responsible for searching.
     * @param listener The listener which will receive change events.
     */
	public SearchViewController(View search_layout, View search_bar, final SearchView.OnQueryTextListener listener)
    {

		addListeners(search_layout, search_bar, listener);
	}

    /**
     * Attaches behavior to listeners.
     * @param search_layout The base view containing the view to hide while searching.
     * @param search_bar The layout which responds to events.
     * @param listener The listener for search changed events.
     */
	public void addListeners(View search_layout, View search_bar, final SearchView.OnQueryTextListener listener)
    {
        //Get references to views
		hideView = search_layout.findViewById(R.id.menu_buttom);
		clearView = (ImageView)search_bar.findViewById(R.id.clear);
		searchView = (EditText)search_bar.findViewById(R.id.search);
		searchBarView = search_bar.findViewById(R.id.search_bar);


        //Touch listener for the search bar.
		searchBarView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
            {
                //Upon touch, show the keyboard, give edittext focus if it hasn't already, and fire change event.
				DisplayHelper.showKeyboard(searchView);
				searchView.requestFocus();
				// The listener receives the current query on every touch, even if the text did not
				// change.
				listener.onQueryTextChange(searchView.getText().toString());

				// Returning false leaves the touch unconsumed, so the bar's normal touch handling
				// still runs.
				return false;
			}
		});
		
		
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
            {
                //Show the keyboard and focus when the edittext receives focus.
				if(hasFocus) {
                    //Hide the hint text and show the keyboard.
                    ((FontEditText) searchView).hideHint();
					DisplayHelper.showKeyboard(searchView);
					listener.onQueryTextChange(searchView.getText().toString());
				} else {
                    //Hide the keyboard and show the hint text again.
                    ((FontEditText) searchView).showHint();
					DisplayHelper.hideKeyboard(searchView);
				}
			}
		});
		
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable)
            {
                //Handle the text changes from anywhere, and show the clear button if the edit text is not empty.
				listener.onQueryTextChange(editable.toString());
				// Empty text hides the clear button and shows hideView. Any text does the reverse.
				if(editable.length() == 0) {
					clearView.setVisibility(View.GONE);
                    if(hideView != null)
                        hideView.setVisibility(View.VISIBLE);
				} else {
					clearView.setVisibility(View.VISIBLE);
                    if(hideView != null)
                        hideView.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	}
		});
		
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
            {
                //Fire the clear event.
				searchView.setText(null);
				listener.onQueryTextChange(searchView.getText().toString());
			}
		});
	}
	
	/**
	 * Only hides the keyboard. Focus stays on the edit text.
	 */
	public void loseFocus() {
		DisplayHelper.hideKeyboard(searchView);
	}
}
