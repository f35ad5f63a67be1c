/*
 * Sets up every test on a fresh Robolectric start of the app and gives the tests helpers that act
 * as a user would. Before each test, freshApp clears the app's init flag and any queued dialog
 * answers. It then maps each bundled sound asset's file offset to its name, so the shadow media
 * player records in played the name of each sound the app opens. Helpers such as click, enter,
 * touch and choose perform one action and then run the main looper until idle, so a test reads the
 * screen only after the app has handled the action. assertPlayed compares and then empties played,
 * so each check covers only the sounds since the previous one.
 */
package com.belvemex.hanzi.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// What the job tests share: a fresh start of the app, the sounds it plays, and a user's taps and keys.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnswerDialog.class)
public abstract class AppTestBase {
	/**
	 * Names of the sounds the app opened, in order. The provider set in freshApp adds to it;
	 * assertPlayed or the tests themselves empty it.
	 */
	final List<String> played = new ArrayList<>();

	@Before
	public void freshApp() throws Exception {
		// Reset because Globals' static fields outlive a single test.
		Globals.appInited = false;
		// Answers left over from a test that opened fewer dialogs would otherwise go to the next
		// test's first dialogs.
		AnswerDialog.answers.clear();
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		Map<Long, String> sounds = new HashMap<>();
		// Each asset's descriptor offset is the key, and the name is kept without .mp3, so
		// "tian1.mp3" is stored as "tian1".
		for (String fn : assets.list("sound"))
			sounds.put(assets.openFd("sound/" + fn).getStartOffset(), fn.replace(".mp3", ""));
		// When the app plays from a file descriptor, the shadow names the data source after the
		// sound at that offset, so the provider below can match it.
		DataSource.setFileDescriptorTransform((fd, offset) -> sounds.get(offset));
		// Robolectric asks this provider for the media info of each source the app sets, and a
		// match against a known name records it. Every source is given 500 ms and no preparation
		// delay, so a play list moves on after half a second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (String name : sounds.values())
				if (DataSource.toDataSource(name).equals(source))
					played.add(name);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	/**
	 * setup runs the dictionary activity through create, start and resume before it is returned.
	 */
	static ActivityDictionary startApp() {
		return Robolectric.buildActivity(ActivityDictionary.class).setup().get();
	}

	/**
	 * Takes the intent that from started next, fails unless it targets type, and builds that
	 * activity from it, so any extras the app put in reach it.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T menu(Activity activity, int id, Class<T> type) {
		shadowOf(activity).clickMenuItem(id);
		return next(activity, type);
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	// lets the play list run to its end
	static void listen() {
		// Ten seconds of main-looper time, against the 500 ms each sound gets in freshApp, lets
		// the queued sounds and their delays run out.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void enter(Activity activity, int id, String typed) {
		TextView view = activity.findViewById(id);
		view.setText(typed);
		// The text is set before the key is dispatched, so the view handles Enter with the typed
		// text already in it; only a key-down is sent.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	// a tap: down, move and up
	static void touch(View view, float x) {
		// All three events have time 0 and height 1 at x pixels from the left. Tests pass half or
		// one and a half text sizes to hit the first or the second character.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
		idle();
	}

	// a menu item that the activity adds by its title
	static void clickMenu(Activity activity, String title) {
		// Items added in onCreateOptionsMenu have no id to click by, so they are collected on a
		// fresh menu and every item whose title matches is clicked.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle()))
				((RoboMenuItem) menu.getItem(i)).click();
		idle();
	}

	static void clickButton(Activity settings, String title) {
		// Only the direct children of settingRoot are searched, so a button nested deeper would
		// not be found.
		ViewGroup root = settings.findViewById(R.id.settingRoot);
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof Button && title.equals(((Button) child).getText().toString()))
				child.performClick();
		}
		idle();
	}

	static List<String> books(Activity bookSelect) {
		ListView list = bookSelect.findViewById(R.id.listView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add((String) list.getItemAtPosition(i));
		return names;
	}

	static void choose(Activity bookSelect, String book) {
		((ListView) bookSelect.findViewById(R.id.listView)).performItemClick(null, books(bookSelect).indexOf(book), 0);
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void assertPlayed(String... sounds) {
		// The whole sequence must match in order; clearing it afterwards starts the next check
		// from an empty list.
		assertEquals(Arrays.asList(sounds), played);
		played.clear();
	}

	static void write(String fn, String... lines) throws Exception {
		// Parent folders are made for names with a folder part. Files.write ends every line, the
		// last included, with the line separator, which is why write(fn, "mine") reads back as
		// "mine\n".
		File file = Globals.getExternalDataFile(fn);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	static String read(String fn) throws Exception {
		return new String(Files.readAllBytes(Globals.getExternalDataFile(fn).toPath()), StandardCharsets.UTF_8);
	}

	static ArrayList<WordList.Entry> words(String fn) {
		// Goes through WordList's own loading, so the entries show how the app itself parses the
		// file.
		WordList list = new WordList(fn);
		list.loadFromFile();
		return list.words;
	}
}
