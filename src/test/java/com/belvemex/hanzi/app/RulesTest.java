/*
 * Checks, with the app started before each test, the rules the activities rest on, calling the
 * classes directly rather than through the screens. It covers the word-list line format and its
 * default rounds, the growing review spacing, and the daily limit on new words. It also covers
 * removing duplicate words, the two pinyin forms, the dictionary file format, and text written
 * with a byte order mark. The last test covers the file helpers for numbers, copies and numbered
 * renames.
 */
package com.belvemex.hanzi.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

// The rules that the jobs rest on: word lists, pinyin, the dictionary format and the file helpers.
public class RulesTest extends AppTestBase {
	@Before
	public void start() {
		// Each test runs with the app as it is after launch, so these direct calls see the same
		// Globals the screens use.
		startApp();
	}

	@Test
	public void wordListLineFormat() {
		// A full line is spell$pinyin$example$examplePinyin#nextReciteTime#rounds, and toLine
		// writes it back unchanged.
		WordList.Entry full = new WordList.Entry("天$tiān$天地$tiān,dì#123#4");
		assertEquals(Arrays.asList("天", "tiān", "天地", "tiān,dì", 123L, 4),
				Arrays.asList(full.spell, full.pinyin, full.example, full.examplePinyin, full.nextReciteTime, full.rounds));
		assertEquals("天$tiān$天地$tiān,dì#123#4", full.toLine());
		// The $ fields may be left out; toLine then writes only the spell with its #time#rounds
		// part.
		WordList.Entry onlySpell = new WordList.Entry("人#5#0");
		assertEquals("人", onlySpell.spell);
		assertEquals("人#5#0", onlySpell.toLine());
		// Without the # part, rounds defaults to -1, a word not yet in learning.
		assertEquals(-1, (int) new WordList.Entry("口$kǒu$人口$rén,kǒu").rounds);
	}

	@Test
	public void nextReciteTimeGrowsWithTheRounds() {
		long hour = 3600000L, day = 24 * hour, now = System.currentTimeMillis();
		WordList.Entry entry = new WordList.Entry("天");
		entry.rounds = 0;   // just reset: eight hours later
		entry.setNextReciteTime();
		// One second is allowed for the time that passed since now was taken.
		assertTrue(Math.abs(entry.nextReciteTime - (now + 8 * hour)) < 1000);
		entry.rounds = 3;   // four days, back to that day's 4 o'clock
		entry.setNextReciteTime();
		// The remainder after whole days of epoch milliseconds is four hours, so the time lands on
		// 04:00 UTC.
		assertEquals(4 * hour, entry.nextReciteTime % day);
		assertTrue(entry.nextReciteTime > now + 3 * day && entry.nextReciteTime <= now + 4 * day);
		entry.rounds = 40;  // past the table: its last spacing
		entry.setNextReciteTime();
		assertTrue(entry.nextReciteTime > now + 4195 * day && entry.nextReciteTime <= now + 4196 * day);
	}

	@Test
	public void newWordsAreAddedUpToTheDailyLimit() throws Exception {
		String[] lines = read("lesson1.txt").split("\n");
		// The first two words get time 0 and 0 rounds, so they are already in learning and due;
		// the other thirteen stay at -1.
		lines[0] += "#0#0";
		lines[1] += "#0#0";
		write("mine.txt", lines);
		WordList list = new WordList("mine.txt");
		list.loadFromFile();
		ArrayList<WordList.Entry> today = new ArrayList<>();
		list.addNewWordsToTest(today);
		// The two words already in learning count toward the limit of ten, so eight new words are
		// added. They start with 人, the first line still at -1, which leaves 15 - 10 = 5 at -1.
		assertEquals(8, today.size());
		assertEquals("人", today.get(0).spell);
		// Reading the file again shows the change was saved, not only made in memory.
		assertEquals(10, words("mine.txt").stream().filter(w -> w.rounds == 0).count());
		assertEquals(5, words("mine.txt").stream().filter(w -> w.rounds == -1).count());
	}

	@Test
	public void removeDuplicateKeepsTheOneWithMoreRounds() {
		WordList list = new WordList();
		for (String line : new String[] {"天$$天地$#1#2", "天$$天上$#1#0", "天$$天地$#1#5", "人#1#1", "人#1#1"})
			list.words.add(new WordList.Entry(line));
		list.removeDuplicate();
		// Of the three 天 lines, the two with example 天地 count as one word and the one with 5
		// rounds is kept, in the later line's place. 天上 differs and stays, and the two identical 人
		// lines become one.
		assertEquals(Arrays.asList("天$$天上$#1#0", "天$$天地$#1#5", "人#1#1"),
				Arrays.asList(list.words.get(0).toLine(), list.words.get(1).toLine(), list.words.get(2).toLine()));
	}

	@Test
	public void pinyinForms() {
		// The simple form replaces the tone mark with a digit and ü with v, and keeps a toneless
		// syllable as it is.
		assertEquals("xiao3", RmlHelper.getPinyinSimpleFormat("xiǎo"));
		assertEquals("lve4", RmlHelper.getPinyinSimpleFormat("lüè"));
		assertEquals("de", RmlHelper.getPinyinSimpleFormat("de"));
		assertEquals("xiǎo", RmlHelper.getPinyinOriginalFormat("xiao3"));
		// Converting back restores the mark on a; lv4 comes back as given.
		assertEquals("lv4", RmlHelper.getPinyinOriginalFormat("lv4"));
	}

	@Test
	public void dictionaryFormat() throws Exception {
		// The dictionary is read from external storage only while this test runs; finally restores
		// the assets location for the other tests.
		Globals.defaultDictPos = RmlFile.StoragePos.ExternalStorage;
		try {
			write("mine.txt", "\uFEFF大$dà,dài$大小", "line one", "line two", "", "", "口", "", "字$zì");
			RmlDictionary dictionary = new RmlDictionary("mine.txt");
			RmlDictionary.Entry big = dictionary.getItemOfWord("大");
			assertEquals("dà,dài", big.soundMark);
			assertEquals("大小\nline one\nline two\n", big.wordsAndExplain());
			assertEquals("", dictionary.getItemOfWord("口").soundMark);
			assertEquals("", dictionary.getItemOfWord("字").words);
			assertEquals("", dictionary.getItemOfWord("字").explain);
			assertNull(dictionary.getItemOfWord("人"));
		} finally {
			Globals.defaultDictPos = RmlFile.StoragePos.AssetsStorage;
		}
	}

	@Test
	public void textIsWrittenWithABomAndReadBack() throws Exception {
		// Each call writes and reads back a file in one encoding and logs the comparison under a
		// tag named after that encoding.
		RmlFileWriter.Test(RmlFile.utf8);
		RmlFileWriter.Test(RmlFile.utf16);
		assertEquals(" Content:(567889) ======Compare:0", ShadowLog.getLogsForTag("************utf-8").get(0).msg);
		assertEquals(" Content:(567889) ======Compare:0", ShadowLog.getLogsForTag("************utf-16").get(0).msg);
		byte[] bytes = Files.readAllBytes(Globals.context.getFileStreamPath("testutf-8").toPath());
		// The first three bytes are the UTF-8 byte order mark, ahead of the content's first
		// character '1'.
		assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '1'}, Arrays.copyOf(bytes, 4));
	}

	@Test
	public void numbersCopiesAndRotation() throws Exception {
		// A missing file gives back the default passed in, here 7.
		assertEquals(7, RmlFile.loadLongFromFile("none.txt", RmlFile.StoragePos.InternalStorage, 7));
		RmlFile.saveLongToFile("n.txt", RmlFile.StoragePos.InternalStorage, 20261210);
		assertEquals(20261210, RmlFile.loadLongFromFile("n.txt", RmlFile.StoragePos.InternalStorage, 7));

		write("lesson1.txt", "mine");
		Globals.copyAssets();   // a copy never replaces the learner's file
		assertEquals("mine\n", read("lesson1.txt"));
		RmlFile.copyFile("gone.txt", RmlFile.StoragePos.ExternalStorage, "lesson1.txt", RmlFile.StoragePos.ExternalStorage, true);
		assertEquals("mine\n", read("lesson1.txt"));   // nor does a copy from a missing file

		write("log", "first");
		write("log0.txt", "older");
		write("log2.txt", "oldest");
		// The rename takes the first free number and removes the file numbered after it. With
		// log0.txt present, log becomes log1.txt and log2.txt is removed. With log0 to log19
		// present, it becomes log20.txt and log0.txt, the number after 20 going round, is removed.
		RmlFile.renameFile("log", RmlFile.StoragePos.ExternalStorage);
		assertEquals("first\n", read("log1.txt"));
		assertFalse(Globals.getExternalDataFile("log").exists());
		assertFalse(Globals.getExternalDataFile("log2.txt").exists());
		for (int i = 0; i < 20; i++)
			write("log" + i + ".txt", "full");
		write("log", "last");
		RmlFile.renameFile("log", RmlFile.StoragePos.ExternalStorage);
		assertEquals("last\n", read("log20.txt"));
		assertFalse(Globals.getExternalDataFile("log0.txt").exists());
	}
}
