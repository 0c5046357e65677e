/*
 * Activity base extending ActivityHelper; onCreate only forwards the saved state to the
 * superclass.
 */
import android.os.Bundle;

import com.solnelix.bonfire.ActivityHelper;

public class BaseActivity extends ActivityHelper {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
