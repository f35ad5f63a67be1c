// Stand-in for the Android support library's GestureDetectorCompat (support-v4), which no registry here serves:
// it hands touch events to the platform's GestureDetector.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorCompat {
	private final GestureDetector detector;

	public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
		// Always the platform detector, unlike the support library, which uses its own below API
		// 18.
		detector = new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
