/*
 * Drives the recognition board with every word of the bundled lesson due, checking what is shown,
 * logged, spoken and saved. One word is asked aloud. A tap on its view passes it, a tap on another
 * view counts as an error, and the repeat button asks the question again.
 */
package com.belvemex.hanzi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RecognizeTest extends AppTestBase {
	/**
	 * Returns the saved rounds of spell in the recognize list; -2, a value no entry here holds,
	 * means the word is not there.
	 */
	static int rounds(String spell) {
		for (WordList.Entry entry : words(Globals.recognizeFileName))
			if (entry.spell.equals(spell))
				return entry.rounds;
		return -2;
	}

	@Test
	public void recognizeWordsOnTheBoard() throws Exception {
		ActivityDictionary dictionary = startApp();
		List<String> due = new ArrayList<>();
		for (String line : read("lesson1.txt").split("\n"))
			due.add(line + "#0#0");   // all fifteen words due for review
		write(Globals.recognizeFileName, due.toArray(new String[0]));
		ActivityRecognize recognize = menu(dictionary, R.id.action_recognize, ActivityRecognize.class);

		assertEquals("天", recognize.hanziViews[0].getText().toString());
		assertEquals("大", recognize.hanziViews[11].getText().toString());
		// Twelve words are put on the board in list order and written to log.txt, one per line.
		assertEquals("\uFEFF天\n地\n人\n你\n我\n他\n上\n下\n口\n耳\n手\n大\n", read("log.txt"));
		WordList.Entry asked = recognize.showingWords[recognize.testWordNo];
		listen();
		assertEquals("1whichis", played.get(0));
		assertEquals(5, played.size());   // "which is", the example's two syllables, "de", the word
		played.clear();

		recognize.hanziViews[recognize.testWordNo].performClick();
		listen();
		assertEquals(1, rounds(asked.spell));
		assertTrue(read("log.txt").endsWith("大\n小\n"));
		// A right tap is answered with two sounds before the next question starts.
		assertEquals(List.of("1good", "1ding", "1whichis"), played.subList(0, 3));

		asked = recognize.showingWords[recognize.testWordNo];
		TextView other = recognize.hanziViews[recognize.testWordNo == 0 ? 1 : 0];
		played.clear();
		other.performClick();
		listen();
		assertEquals(0, rounds(asked.spell));
		// An error resets the word to 0 rounds and sets its review time in the future.
		assertTrue(asked.nextReciteTime > System.currentTimeMillis());
		assertTrue(played.containsAll(List.of("1continue", "1whichis")));
		recognize.hanziViews[recognize.testWordNo].performClick();   // after an error the word is not passed
		assertEquals(0, rounds(asked.spell));

		played.clear();
		click(recognize, R.id.buttonRepeat);
		listen();
		// Repeating the question plays four sounds, one fewer than the first question played.
		assertEquals(4, played.size());
	}
}
