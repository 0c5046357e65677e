package TestingHelpers;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the HierarchyViewer ViewServer debug tool (not served): does nothing. */
public class ViewServer {
	private static ViewServer instance;

	public static synchronized ViewServer get(Context context) {
		if (instance == null)
			instance = new ViewServer();
		return instance;
	}

	public void addWindow(Activity activity) {
	}

	public void removeWindow(Activity activity) {
	}

	public void setFocusedWindow(Activity activity) {
	}
}
