package com.belvemex.hanzi.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

// Answers RmlHelper's modal dialogs inside show(), as a user would, so that their Looper.loop() is never reached:
// a String is typed into the dialog's field, an Integer checks that list item, false presses the negative button.
@Implements(AlertDialog.class)
public class AnswerDialog extends ShadowAlertDialog {
	/**
	 * Static and shared by every dialog a test opens; AppTestBase clears it before each test, and
	 * answers are used in the order they were added.
	 */
	static final ArrayDeque<Object> answers = new ArrayDeque<>();

	@Override
	@Implementation
	public void show() {
		super.show();
		Object answer = answers.poll();
		// With no answer left the dialog stays open and nothing is pressed.
		if (answer == null)
			return;
		AlertDialog dialog = getLatestAlertDialog();
		if (answer instanceof String)
			((EditText) getView()).setText((String) answer);
		if (answer instanceof Integer)
			dialog.getListView().setItemChecked((Integer) answer, true);
		// Any answer but false presses the positive button, so a String or Integer answer also
		// confirms the dialog.
		dialog.getButton(Boolean.FALSE.equals(answer) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before show() returns to the code that opened the dialog.
		shadowOf(getMainLooper()).idle();
	}
}
