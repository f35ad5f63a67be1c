/*
 * Starts the app as a launcher would and prints what its first screen shows. The package's launch
 * intent names the activity class, which is created, started and resumed. print then walks the
 * window's views depth first and writes each visible text view with its resource name, or "title"
 * when it has no id.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start on its host: the launcher activity of the manifest, created, started, resumed and shown.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.belvemex.hanzi.app");
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(type, launcher).setup().get();
		System.out.println("Showing " + shown.getClass().getSimpleName() + " (" + shown.getTitle() + ")");
		print(shown.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown also needs every parent to be visible, so hidden parts of the layout are left
		// out.
		if (view instanceof TextView && view.isShown())
			System.out.println("  " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "title")
					+ ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
