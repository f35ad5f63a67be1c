/*
 * Drives the dictation activity against a two-word list written before each start, checking what
 * it shows, plays and saves. Either word may come first, so the tests read the prompt to learn
 * which word is asked and then type it or a wrong one. A right answer is checked by the result
 * icon, a message from GOOD, the target character and its dictionary entry, then its saved rounds
 * and next recite time. A wrong one is checked by NO_GOOD and unchanged rounds. Other tests cover
 * an empty list and adding a word during dictation.
 */
package com.belvemex.hanzi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DictateTest extends AppTestBase {
	/**
	 * Messages are picked from these lists, so a test can only check that the shown one belongs to
	 * a list.
	 */
	static final List<String> GOOD = List.of("很棒！", "GOOD JOB!", "你很努力！");
	static final List<String> NO_GOOD = List.of("继续努力！加油！", "再来，这次看清楚了", "继续努力！");

	static ActivityDictate startDictation() throws Exception {
		ActivityDictionary dictionary = startApp();
		// The lines have no #time#rounds part, which RulesTest shows to mean -1 rounds, so both
		// words are new.
		write(Globals.dictateFileName, "天$tiān$天地$tiān,dì", "人$rén$大人$dà,rén");
		return menu(dictionary, R.id.action_dictate, ActivityDictate.class);
	}

	// the word asked: its prompt is the example with the character replaced by its pinyin
	static String asked(Activity dictate) {
		// Only two prompts are possible, so any prompt other than the one for 天 means 人.
		return text(dictate, R.id.textViewPrompt).equals("tiān地 的 tiān") ? "天" : "人";
	}

	static int icon(Activity dictate) {
		// Compares the resource id that the shown drawable was created from.
		return shadowOf(((ImageView) dictate.findViewById(R.id.imageViewResult)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the file again on each call, so the result is what the activity has saved so far; null
	 * if spell is not in it.
	 */
	static WordList.Entry saved(String spell) {
		for (WordList.Entry entry : words(Globals.dictateFileName))
			if (entry.spell.equals(spell))
				return entry;
		return null;
	}

	@Test
	public void dictateTodaysWords() throws Exception {
		ActivityDictate dictate = startDictation();
		assertTrue(List.of("tiān地 的 tiān", "大rén 的 rén").contains(text(dictate, R.id.textViewPrompt)));
		assertEquals("0/2", text(dictate, R.id.progressToday));
		assertEquals("总进度:0/2", text(dictate, R.id.progressWhole));
		String first = asked(dictate);
		// The prompt is spoken as the example's syllables, then "de", then the word's reading,
		// each in simple form with a tone digit.
		assertPlayed(first.equals("天") ? new String[] {"tian1", "di4", "de", "tian1"} : new String[] {"da4", "ren2", "de", "ren2"});

		enter(dictate, R.id.HanziViewInput, first);
		assertEquals(R.drawable.ic_positive, icon(dictate));
		assertTrue(GOOD.contains(text(dictate, R.id.textViewPrompt)));
		assertEquals(first, text(dictate, R.id.HanziViewTarget));
		assertEquals(Globals.theDictionary.getItemOfWord(first).soundMark, text(dictate, R.id.textViewInputPinyin));
		assertEquals(Globals.theDictionary.getItemOfWord(first).wordsAndExplain(), text(dictate, R.id.textViewExplain));
		assertEquals("这个字练熟了", text(dictate, R.id.buttonGoNext));
		click(dictate, R.id.buttonGoNext);
		assertEquals(1, (int) saved(first).rounds);
		// The check accepts any time at least seven hours ahead, without pinning the exact spacing
		// after one round.
		assertTrue(saved(first).nextReciteTime >= System.currentTimeMillis() + 7 * 3600000L);
		assertEquals("1/2", text(dictate, R.id.progressToday));
		assertEquals("总进度:1/2", text(dictate, R.id.progressWhole));

		String second = asked(dictate);
		assertTrue(!second.equals(first));
		((TextView) dictate.findViewById(R.id.HanziViewInput)).setText("我");
		click(dictate, R.id.buttonShowAnswer);
		assertEquals(R.drawable.ic_negtive, icon(dictate));
		assertTrue(NO_GOOD.contains(text(dictate, R.id.textViewPrompt)));
		assertEquals(second, text(dictate, R.id.HanziViewTarget));
		// A wrong answer leaves the word at 0 rounds.
		assertEquals(0, (int) saved(second).rounds);
		assertEquals("我再试一试", text(dictate, R.id.buttonGoNext));
		click(dictate, R.id.buttonGoNext);
		enter(dictate, R.id.HanziViewInput, second);
		// After a miss, a right answer does not pass the word yet, and the button label shows that
		// more practice is due.
		assertEquals("我再练一练", text(dictate, R.id.buttonGoNext));   // two more right answers to go

		// the same day: nothing is left but an extra round
		dictate = Robolectric.buildActivity(ActivityDictate.class).setup().get();
		assertEquals("今天任务已完成！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("练练玩", text(dictate, R.id.buttonForcePractise));
		click(dictate, R.id.buttonForcePractise);
		assertTrue(List.of("tiān地 的 tiān", "大rén 的 rén").contains(text(dictate, R.id.textViewPrompt)));
	}

	@Test
	public void forcePractiseOnAnEmptyList() throws Exception {
		ActivityDictionary dictionary = startApp();
		// write with no lines creates an empty file.
		write(Globals.dictateFileName);
		ActivityDictate dictate = menu(dictionary, R.id.action_dictate, ActivityDictate.class);
		click(dictate, R.id.buttonForcePractise);
		// With nothing to practise, the go-next button only offers to exit.
		assertEquals("退出", text(dictate, R.id.buttonGoNext));
	}

	@Test
	public void addAWordDuringDictation() throws Exception {
		ActivityDictate dictate = startDictation();
		shadowOf(dictate).clickMenuItem(R.id.action_new_word);
		// The menu starts the add activity for a result; its request intent is used again below to
		// deliver that result.
		ShadowActivity.IntentForResult request = shadowOf(dictate).getNextStartedActivityForResult();
		ActivityAddAWord add = Robolectric.buildActivity(ActivityAddAWord.class, request.intent).setup().get();

		EditText example = add.findViewById(R.id.editTextWord);
		example.setText("日月");
		click(add, R.id.buttonAllOk);
		// OK is refused until a character of the example has been picked.
		assertEquals("请先选好要写的字", ShadowToast.getTextOfLatestToast());

		// One and a half text sizes from the left falls on the second character, 月.
		touch(example, example.getTextSize() * 1.5f);
		assertEquals("月", text(add, R.id.viewSpell));
		click(add, R.id.imageButtonWordOK);
		// The summary lines are separated by \r\n, and the example's reading has one syllable per
		// character.
		assertEquals("字音:yuè\r\n词语:日月\r\n词音:rì,yuè", text(add, R.id.textViewFinalText));
		click(add, R.id.buttonAllOk);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// receiveResult hands the add activity's result to dictation, and the new word joins
		// today's words at 0 rounds.
		shadowOf(dictate).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("0/3", text(dictate, R.id.progressToday));
		assertEquals(0, (int) saved("月").rounds);
		assertEquals("rì,yuè", saved("月").examplePinyin);
	}
}
