/*
 * Drives the settings screen through a preference and its summary, the buttons and menu items, and
 * the upkeep actions on the status and word-list files. A second test turns on backup copies and
 * checks that saved lists are copied into a folder inside the external data folder. A third runs
 * the dictionary sound check against the bundled dictionary and against a small one read from
 * external storage.
 */
package com.belvemex.hanzi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {
	static PreferenceFragment preferences(ActivitySettings settings) {
		// The preferences are kept in a fragment placed in frameSettings.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frameSettings);
	}

	@Test
	public void changeTheSettings() throws Exception {
		ActivitySettings settings = menu(startApp(), R.id.action_settings, ActivitySettings.class);
		EditTextPreference wordsPerDay = (EditTextPreference) preferences(settings).findPreference("wordsPerDay");
		// The summary shows the current value; setting new text updates both the summary and
		// Globals.wordsPerDay at once.
		assertEquals("10", wordsPerDay.getSummary());
		wordsPerDay.setText("5");
		assertEquals("5", wordsPerDay.getSummary());
		assertEquals(5, Globals.wordsPerDay);

		// The queued name is typed into the name dialog; .txt is added, and the edit activity is
		// told to edit a new book.
		AnswerDialog.answers.add("new");
		clickButton(settings, "编辑新建列表");
		Intent edit = shadowOf(settings).getNextStartedActivity();
		assertEquals("new.txt", edit.getStringExtra("bookName"));
		// The laterAction extra carries the enum's ordinal.
		assertEquals(ActivityEditBook.LaterAction.EditNewBook.ordinal(), edit.getIntExtra("laterAction", 0));
		clickButton(settings, "使用帮助");
		// The help button opens a web page, and the menu item with the same title opens it through
		// ACTION_VIEW.
		assertEquals("https://docs.example/hanzi/help", shadowOf(settings).getNextStartedActivity().getDataString());
		clickMenu(settings, "使用帮助");
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

		RmlFile.saveLongToFile(Globals.lastDictateDateFileName, Globals.defaultStatusPos, RmlHelper.getCurrentDate());
		RmlFile.saveLongToFile(Globals.lastRecognizeDateFileName, Globals.defaultStatusPos, RmlHelper.getCurrentDate());
		// The status files are copied under backup/ in external storage.
		clickMenu(settings, "拷贝状态文件用于调试");
		assertEquals(RmlHelper.getCurrentDate(), RmlFile.loadLongFromFile("backup/" + Globals.lastDictateDateFileName, RmlFile.StoragePos.ExternalStorage, 0));
		// Resetting today's task deletes both last-date status files.
		clickMenu(settings, "重置今天任务");
		assertFalse(RmlFile.fileExists(Globals.lastDictateDateFileName, Globals.defaultStatusPos));
		assertFalse(RmlFile.fileExists(Globals.lastRecognizeDateFileName, Globals.defaultStatusPos));

		write(Globals.dictateFileName, "天$tiān$天地$tiān,dì#1#2", "人#1#0", "天$tiān$天地$tiān,dì#1#5");
		write(Globals.recognizeFileName, "人#1#0", "人#1#3");
		// Duplicates are removed in both lists, keeping the entry with more rounds, and each file
		// is written again with a byte order mark.
		clickMenu(settings, "清理重复字");
		assertTrue(read(Globals.dictateFileName).endsWith("人#1#0\n天$tiān$天地$tiān,dì#1#5\n"));
		assertTrue(read(Globals.recognizeFileName).endsWith("\uFEFF人#1#3\n"));
	}

	@Test
	public void backUpToDropbox() throws Exception {
		ActivitySettings settings = menu(startApp(), R.id.action_settings, ActivitySettings.class);
		((CheckBoxPreference) preferences(settings).findPreference("useDropBox")).setChecked(true);
		ActivityDictionary dictionary = startApp();
		assertTrue(Globals.getExternalDataFile("dropbox").isDirectory());

		write(Globals.dictateFileName, "天$tiān$天地$tiān,dì");
		shadowOf(dictionary).clickMenuItem(R.id.action_dictate);
		ActivityController<ActivityDictate> dictate =
				Robolectric.buildActivity(ActivityDictate.class, shadowOf(dictionary).getNextStartedActivity()).setup();
		enter(dictate.get(), R.id.HanziViewInput, "天");
		click(dictate.get(), R.id.buttonGoNext);
		dictate.destroy();
		// The copy is checked after destroy and must equal the list, with the passed word's 1
		// round in it.
		assertTrue(read("dropbox/" + Globals.dictateFileName).contains("#1\n"));
		assertEquals(read(Globals.dictateFileName), read("dropbox/" + Globals.dictateFileName));

		ActivityBookSelect select = menu(dictionary, R.id.action_recognize, ActivityBookSelect.class);
		choose(select, "lesson1.txt");
		next(select, ActivityEditBook.class);
		// Adding a book for recognition copies the recognize list as well.
		assertEquals(read(Globals.recognizeFileName), read("dropbox/" + Globals.recognizeFileName));
	}

	@Test
	public void checkTheDictionarysSounds() throws Exception {
		startApp();
		// The bundled dictionary has a sound file for every reading.
		assertEquals("", ActivitySettings.checkDictionary());
		Globals.defaultDictPos = RmlFile.StoragePos.ExternalStorage;
		try {
			// 天 has a sound file but neither reading of 字 does. The result lists one word and
			// reading per line, and error.txt holds them between blank lines after a byte order
			// mark.
			write("mine.txt", "天$tiān", "", "字$zì,zi", "");
			Globals.theDictionary = new RmlDictionary("mine.txt");
		} finally {
			Globals.defaultDictPos = RmlFile.StoragePos.AssetsStorage;
		}
		assertEquals("字 zì\n字 zi\n", ActivitySettings.checkDictionary());
		assertEquals("\uFEFF\n字 zì\n字 zi\n\n", read("error.txt"));
	}
}
