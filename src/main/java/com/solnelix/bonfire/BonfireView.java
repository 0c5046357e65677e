/*
 * Base for views that read the activity, AQuery and controller from BonfireConsts when constructed
 * and load a font from the app's assets. BonfireConsts must be filled in before any view is built,
 * and the font asset must exist or the constructor throws.
 */
package com.solnelix.bonfire;

import android.app.Activity;
import android.graphics.Typeface;

import com.androidquery.AQuery;

public class BonfireView {
	protected Activity activity;
    protected AQuery aq;
    protected BonfireController controller;
    
	protected Typeface myTypeface;
	
	public int top_left,top_right,bottom;
	public boolean isSetup = false;
	
	public BonfireView(){
		activity = BonfireConsts.getActivity();
		aq = BonfireConsts.getAQuery();
		controller = BonfireConsts.getController();
	
    	myTypeface = Typeface.createFromAsset(BonfireConsts.getContext().getAssets(),"fonts/londrinasolid.ttf");

	}
}
