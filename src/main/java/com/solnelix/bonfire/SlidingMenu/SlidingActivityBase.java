/*
 * Methods an activity with a sliding menu provides: it sets the view behind the content, gets the
 * menu, and shows or toggles the content or either menu.
 */
package com.solnelix.bonfire.SlidingMenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	void setBehindContentView(int id);

	void setBehindContentView(View view);

	void setBehindContentView(View v, ViewGroup.LayoutParams params);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean b);
}
