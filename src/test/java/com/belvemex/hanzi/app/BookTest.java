/*
 * Drives choosing, completing and editing word books through the activities and checks the dictate
 * and recognize lists on disk after each step. chooseABookToLearn adds a complete bundled book,
 * then adds it again to show no word is doubled. It then completes a book whose readings are empty
 * before that book is added. editAWordList fills in readings word by word, adds a word by tapping
 * one of its characters, renames the file and saves.
 */
package com.belvemex.hanzi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookTest extends AppTestBase {
	@Test
	public void chooseABookToLearn() throws Exception {
		ActivityDictionary dictionary = startApp();
		// The only line has empty readings for the word and its example, which the third part of
		// the test relies on.
		write("mine.txt", "人$$大人$");
		ActivityBookSelect select = menu(dictionary, R.id.action_dictate, ActivityBookSelect.class);
		assertTrue(books(select).containsAll(List.of("lesson1.txt", "mine.txt")));
		choose(select, "lesson1.txt");
		ActivityEditBook edit = next(select, ActivityEditBook.class);
		// A complete book needs no editing, so the edit activity is expected to finish at once and
		// pass on to dictation.
		assertTrue(edit.isFinishing());
		assertEquals(15, words(Globals.dictateFileName).size());
		// The added words start at -1 rounds, not yet in learning. Opening dictation then moves
		// ten of the fifteen to 0, matching the ten words a day that SettingsTest shows as the
		// default.
		assertEquals(-1, (int) words(Globals.dictateFileName).get(0).rounds);
		ActivityDictate dictate = next(edit, ActivityDictate.class);
		assertEquals(10, words(Globals.dictateFileName).stream().filter(w -> w.rounds == 0).count());

		// the same book once more adds no word twice and leaves the words in learning as they are
		select = menu(dictate, R.id.action_add_book, ActivityBookSelect.class);
		// The list being learned is not offered as a book.
		assertFalse(books(select).contains(Globals.dictateFileName));
		choose(select, "lesson1.txt");
		next(next(select, ActivityEditBook.class), ActivityDictate.class);
		assertEquals(15, words(Globals.dictateFileName).size());
		assertEquals(10, words(Globals.dictateFileName).stream().filter(w -> w.rounds == 0).count());

		// an incomplete book is completed first, then added
		select = menu(dictionary, R.id.action_recognize, ActivityBookSelect.class);
		choose(select, "mine.txt");
		edit = next(select, ActivityEditBook.class);
		assertFalse(edit.isFinishing());
		assertEquals("人", text(edit, R.id.viewSpell));
		// Queued answers go to the dialogs in the order they open: list item 0 picks the reading
		// of 大, then true presses the positive button of the save question.
		AnswerDialog.answers.add(0);      // 大 of 大人 reads dà
		AnswerDialog.answers.add(true);   // save and go on
		click(edit, R.id.imageButtonWordOK);
		// The completed line is written both to the book and to the recognize list, each file
		// starting with a byte order mark.
		assertTrue(read("mine.txt").startsWith("\uFEFF人$rén$大人$dà,rén#"));
		assertTrue(read(Globals.recognizeFileName).startsWith("\uFEFF人$rén$大人$dà,rén#"));
		next(edit, ActivityRecognize.class);

		// The new-book menu opens the editor on an empty word, with every field of the summary
		// empty.
		shadowOf(select).clickMenuItem(R.id.action_new);
		edit = next(select, ActivityEditBook.class);
		assertEquals("", text(edit, R.id.viewSpell));
		assertEquals("字音:\r\n词语:\r\n词音:", text(edit, R.id.textViewFinalText));
	}

	@Test
	public void editAWordList() throws Exception {
		ActivityDictionary dictionary = startApp();
		write("mine.txt", "天$$天地$", "地$$地下$");
		ActivitySettings settings = menu(dictionary, R.id.action_settings, ActivitySettings.class);
		// This button opens the book list for editing an existing book rather than for learning.
		clickButton(settings, "编辑现存列表");
		ActivityBookSelect select = next(settings, ActivityBookSelect.class);
		choose(select, "mine.txt");
		ActivityEditBook edit = next(select, ActivityEditBook.class);
		assertEquals("天", text(edit, R.id.viewSpell));
		assertEquals("字音:\r\n词语:天地\r\n词音:", text(edit, R.id.textViewFinalText));

		AnswerDialog.answers.add(0);   // 地 of 天地 reads dì
		click(edit, R.id.imageButtonWordOK);
		assertEquals("地", text(edit, R.id.viewSpell));
		AnswerDialog.answers.add(1);   // this 地 reads de
		click(edit, R.id.imageButtonWordOK);
		// After the last word the editor wraps back to the first. Both lines are saved with their
		// readings, a numeric time and -1 rounds.
		assertEquals("天", text(edit, R.id.viewSpell));
		assertTrue(read("mine.txt").matches("\uFEFF天\\$tiān\\$天地\\$tiān,dì#\\d+#-1\n地\\$de\\$地下\\$de,xià#\\d+#-1\n"));

		shadowOf(edit).clickMenuItem(R.id.action_new_word);
		// A fresh empty word has no character chosen yet, so pressing OK only shows a toast.
		click(edit, R.id.imageButtonWordOK);
		assertEquals("Choose a 字 character first!", ShadowToast.getTextOfLatestToast());
		EditText example = edit.findViewById(R.id.editTextWord);
		example.setText("上下");
		// Half a text size from the left falls on the first character, 上, which becomes the word
		// being edited.
		touch(example, example.getTextSize() * 0.5f);
		assertEquals("上", text(edit, R.id.viewSpell));
		click(edit, R.id.imageButtonWordOK);
		assertTrue(read("mine.txt").contains("\n上$shàng$上下$shàng,xià#"));
		// Once the new word is saved, the editor is left on an empty word.
		assertEquals("", text(edit, R.id.viewSpell));

		AnswerDialog.answers.add("words");
		// The queued string is typed into the rename dialog; .txt is added to it and the old file
		// no longer exists.
		clickMenu(edit, "Rename");
		assertFalse(Globals.getExternalDataFile("mine.txt").exists());
		assertEquals(3, words("words.txt").size());

		shadowOf(edit).clickMenuItem(R.id.action_save);
		assertTrue(edit.isFinishing());
	}
}
