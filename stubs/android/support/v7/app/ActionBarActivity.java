// Stand-in for the Android support library's ActionBarActivity (appcompat-v7), which no registry here serves:
// an Activity with the one member the app calls.
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity, unlike the library's class, which extends FragmentActivity.
 */
public class ActionBarActivity extends Activity {
	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}
}
