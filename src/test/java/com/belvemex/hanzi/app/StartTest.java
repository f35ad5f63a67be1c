/*
 * Robolectric tests that start the app, check what startup creates and loads, then drive the
 * dictionary screen by entering text and touching the entry field.
 */
package com.belvemex.hanzi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
	@Test
	public void startMakesTheDataFolderAndLoadsWhatTheAppNeeds() throws Exception {
		startApp();
		assertTrue(Globals.getExternalDataFile("").isDirectory());
		assertNotNull(RmlMedia.rmlMedia);
		assertEquals("rén", Globals.theDictionary.getItemOfWord("人").soundMark);
		assertNotNull(Globals.kaiti);
		// The stored preference and the loaded global must both read 10, so startup writes the
		// default and reads it back.
		assertEquals("10", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("wordsPerDay", null));
		assertEquals(10, Globals.wordsPerDay);
		assertTrue(read("lesson1.txt").startsWith("天$tiān$天地$tiān,dì\n"));
		assertTrue(Globals.getExternalDataFile("dictionary.txt").exists());
	}

	@Test
	public void lookUpACharacter() {
		ActivityDictionary dictionary = startApp();
		enter(dictionary, R.id.editSpell, "");
		assertEquals("", text(dictionary, R.id.viewPinyin));

		enter(dictionary, R.id.editSpell, "大");
		assertEquals("dà,dài", text(dictionary, R.id.viewPinyin));
		assertEquals("例子：大小 大人 大夫", text(dictionary, R.id.viewWords));
		assertEquals("dà：在体积、面积等方面超过一般。\ndài：大夫，医生。\n", text(dictionary, R.id.viewExplain));
		// One sound plays per reading, in the order shown; toned readings carry a digit, while the
		// toneless "de" has none.
		assertPlayed("da4", "dai4");

		// Entering two characters keeps only the first, so the readings and sounds checked are
		// those of 地.
		enter(dictionary, R.id.editSpell, "地下");
		assertEquals("地", text(dictionary, R.id.editSpell));
		assertEquals("dì,de", text(dictionary, R.id.viewPinyin));
		assertPlayed("di4", "de");

		touch(dictionary.findViewById(R.id.editSpell), 10);   // hides the keyboard over a result
		assertEquals("dì,de", text(dictionary, R.id.viewPinyin));
		// A second touch clears the entry and restores the prompt, emptying the word list.
		touch(dictionary.findViewById(R.id.editSpell), 10);
		assertEquals("", text(dictionary, R.id.editSpell));
		assertEquals("输字，回车查询", text(dictionary, R.id.viewPinyin));
		assertEquals("", text(dictionary, R.id.viewWords));
	}
}
