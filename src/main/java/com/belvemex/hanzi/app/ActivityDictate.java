/*
 * Runs a dictation drill. On creation it loads the word list from Globals.dictateFileName and
 * fills workingList with review words, plus new words the first time it runs on a given day. It
 * then picks a random entry and has it read aloud. The user writes one character into
 * theInputView, and inputCheck grades it against the entry's spell. The next button either repeats
 * the same entry or, once practiceNeeded reaches zero, moves on through newChar. Entries answered
 * right on the first try are passed in totalList and leave workingList, and any miss resets the
 * word. wordsListChanged decides whether the file is copied out in onDestroy.
 */
package com.belvemex.hanzi.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class ActivityDictate extends ActionBarActivity implements View.OnTouchListener {

	TextView	thePromptView		= null;
	TextView	theInputPinyinView	= null;
	TextView	theTargetPinyinView	= null;
	HanziView	theInputView		= null;						// 一个字
	HanziView	theTargetView		= null;
	TextView	theExplainView		= null;
	ImageView	theResultImage		= null;
	Button		theGoNextButton		= null;
	Button		theForcePractiseButton		= null;
	RmlProgressBar progressToday	= null;
	RmlProgressBar progressWhole	= null;

	private WordList totalList		= null;
	/**
	 * Entries still due in this session; an entry leaves it only through newChar when no miss was
	 * made on it.
	 */
	private ArrayList<WordList.Entry> workingList	= null;				// 当前的练习列表

	private WordList.Entry currentChar = null;				// current testing char
	/**
	 * Cleared by any wrong answer for the current entry and set back to true by newChar, so it
	 * means "no miss yet on this entry".
	 */
	private boolean		goodAtFirst	= true;
	/**
	 * Denominator of today's progress; onCreate keeps it at least 1 so the fraction in setProgress
	 * has a nonzero divisor.
	 */
	private int			wordNumToday = 1;				// 为了显示今日闯关情况
	private boolean		wordsListChanged;

	Random				random		= new Random();
	/**
	 * Set false by onForcePractiseClick so that extra rounds never call passAWord.
	 */
	boolean				needRecordProgress	= true;
	/**
	 * Correct answers still required before the next button advances. It is 1 for a fresh entry,
	 * is set to 3 on any miss and drops by one per hit. Example: a miss then three hits goes 3, 2,
	 * 1, 0, and newChar(false) then keeps the word in workingList.
	 */
	int					practiceNeeded	= 1;

	/**
	 * Both prompt arrays are indexed with random.nextInt(3) in showResult, so each needs at least
	 * three texts.
	 */
	String				promptGoodTexts[]	= new String[] {
			"很棒！",
			"GOOD JOB!",
			"你很努力！" };
	String				promptNoGoodTexts[]	= new String[] {
			"继续努力！加油！",
			"再来，这次看清楚了",
			"继续努力！" };

	private static final int REQUEST_NEW_WORD = 111; 			// for startActivityForResult

	/**
	 * Loads the existing dictation file before merging, so earlier entries survive; it then adds
	 * the book's new words, saves, and copies the file out when Globals.useDropBox is set.
	 */
	public static void addBookToDictateFile(String bookName) {			// 在听写文件中增加所有新词
		WordList list = new WordList(Globals.dictateFileName);
		list.loadFromFile();
		list.addNewFromFile(bookName );
		list.saveToFile();
		if( Globals.useDropBox )
			RmlDropBoxLib.copyToDropBox(Globals.dictateFileName);
	}
	
	public static void startNewActivity(android.app.Activity parent) { 
		// With no dictation file in external storage there is nothing to drill, so the user is
		// sent to pick a book first.
		if( !RmlFile.fileExists( Globals.dictateFileName, RmlFile.StoragePos.ExternalStorage ) ) { // 检查文件是否存在
			goAddABook(parent);
		}
		else {
			Intent testIntent = new Intent(parent, ActivityDictate.class);
			parent.startActivity(testIntent);
		}
	}

	private static void goAddABook( android.app.Activity parent ) {
		Intent testIntent = new Intent(parent, ActivityBookSelect.class);
		// The enum is passed as its ordinal int, so the receiver must map it back using the same
		// enum order.
		testIntent.putExtra("laterAction", ActivityEditBook.LaterAction.AddBookAndDictate.ordinal()); 
		parent.startActivity(testIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals.context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The copy happens once, at destroy, and only if a pass or reset happened during this
		// instance.
		if( wordsListChanged ) {
			if( Globals.useDropBox )
				RmlDropBoxLib.copyToDropBox(Globals.dictateFileName);
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) { 
		// For REQUEST_NEW_WORD, the returned line is parsed into an Entry and merged into
		// totalList. If addANewWord returns the very object passed in, the word counts as new.
		// Otherwise the returned existing entry has its rounds reset and is added unless
		// workingList already holds it. wordNumToday grows only when workingList grows, which
		// keeps the today/total ratio consistent.
		switch (requestCode) {
		case REQUEST_NEW_WORD:
			if (resultCode == RESULT_OK) { 
				String line = data.getStringExtra("Data"); 
				WordList.Entry entry = new WordList.Entry(line);
				
				WordList.Entry old = totalList.addANewWord(entry);
				if( old == entry ) {		// 新词情况
					entry.rounds = 0;
					workingList.add(entry);
					wordNumToday++;
				}
				else {	// 旧词更新
					old.rounds = 0;
					if( workingList.indexOf(old) < 0 ) { 	// 若不在当前列表中
						workingList.add(old);
						wordNumToday++;
					}
				}
				setProgress();
				
				// The merged list is written immediately instead of waiting for onDestroy.
				totalList.saveToFile();
				
				RmlHelper.showShort("RESULT_OK：" + entry.toLine() );
			}
			break;
		// Request code 0 only rebuilds the options menu on success.
		case 0:
			if (resultCode == RESULT_OK) {
				try { 
					supportInvalidateOptionsMenu();
				} catch (Exception exception) {
					RmlHelper.showError(this, "DbxFileSystem create",
							exception); 
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictate);

		thePromptView = (TextView) findViewById(R.id.textViewPrompt);
		theInputPinyinView = (TextView) findViewById(R.id.textViewInputPinyin);
		theTargetPinyinView = (TextView) findViewById(R.id.textViewTargetPinyin);
		theInputView = (HanziView) findViewById(R.id.HanziViewInput);
		theTargetView = (HanziView) findViewById(R.id.HanziViewTarget);
		theResultImage = (ImageView) findViewById(R.id.imageViewResult);
		theExplainView = (TextView) findViewById(R.id.textViewExplain); 
		theGoNextButton = (Button) findViewById(R.id.buttonGoNext); 
		theForcePractiseButton = (Button) findViewById(R.id.buttonForcePractise);
		progressToday = (RmlProgressBar) findViewById(R.id.progressToday);
		progressWhole = (RmlProgressBar) findViewById(R.id.progressWhole);
		
		theInputView.setTypeface(Globals.kaiti);
		theTargetView.setTypeface(Globals.kaiti);

		setCharViewActions();
		theExplainView.setMovementMethod(new ScrollingMovementMethod());
		theExplainView.setOnTouchListener(this);
		theInputView.setOnTouchListener(this);

		// 滑动手势
		mDetector = new GestureDetectorCompat(this,new MyGestureListener());

		totalList = new WordList(Globals.dictateFileName);
		totalList.loadFromFile();
		
		wordsListChanged = false;
		needRecordProgress = true;
		workingList = new ArrayList<WordList.Entry>();

		// Review words are added unconditionally; new words depend on the stored date below.
		totalList.addOldWordsToTest(workingList);	// 这里假定总是需要对回复列表学习一遍
		
		// A missing date reads as 0. New words are added only when the stored date differs from
		// today, so opening the screen twice in one day adds them once.
		long lastDate = RmlFile.loadLongFromFile(Globals.lastDictateDateFileName, Globals.defaultStatusPos, 0);

		if( lastDate != RmlHelper.getCurrentDate() ) {
			RmlFile.saveLongToFile(Globals.lastDictateDateFileName,Globals.defaultStatusPos, RmlHelper.getCurrentDate());			
			totalList.addNewWordsToTest(workingList);		// 每天加入新词
		}
		
		// Treats every due word as today's total. An empty list is clamped to 1, so the bar shows
		// 0/1.
		wordNumToday = workingList.size();				// 假定上次完整完成了
		if( wordNumToday == 0 )
			wordNumToday = 1;
		setProgress();
		
		setCurrentChar();
		// With nothing due, finishedToday relabels the buttons: next exits and force-practice
		// starts an unrecorded round.
		if( currentChar == null )
			finishedToday();
		else {
			resetAllText();
			if( currentChar != null ) 
				currentChar.readDictate();				// let's go
		}
	}

	private void finishedToday() {
		RmlHelper.showMessage(this, "提示", "今天任务已完成！");
		theGoNextButton.setText("退出");
		theForcePractiseButton.setText("练练玩");
	}

	private void setProgress() {
		// Words done equals total minus those left. Example: wordNumToday 10 with 4 left gives 6,
		// bar 0.6, text "6/10".
		int today = wordNumToday - workingList.size();
		progressToday.setProgress((float)today/wordNumToday);
		progressToday.setText(today + "/" + wordNumToday);
		progressWhole.setProgress(totalList.getProgress());
		progressWhole.setText("总进度:" + totalList.getPassedNum() + "/" + totalList.getAllNum());
	}

	private void alertAndFinish() {
		ActivityDictate dictate = this;
	    new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("当前任务已完成！") 
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
            	dictate.finish();
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
	}
	
	/**
	 * Picks uniformly at random from what remains, so an entry that stayed after newChar can come
	 * straight back.
	 */
	private void setCurrentChar() {					// 取一个需要测试的字
		if( workingList.size() <= 0 )
			currentChar = null;
		else {
			currentChar = workingList.get( random.nextInt(workingList.size()) );
		}
	}

	/**
	 * The parameter shadows the field, and the caller passes the field's value. A first-try pass
	 * is recorded only while needRecordProgress is set. The next pick always starts with
	 * practiceNeeded 1 and no miss.
	 */
	private void newChar(boolean goodAtFirst) {
		WordList.Entry oldChar = currentChar;
		if( goodAtFirst ) {
			if( needRecordProgress ) {
				totalList.passAWord(oldChar);
				wordsListChanged = true;
			}
			// ArrayList.remove(Object) removes the first element equal to oldChar.
			workingList.remove(oldChar);
			setProgress();
		}
		setCurrentChar();
		practiceNeeded = 1;
		this.goodAtFirst = true;
	}

	public void onShowAnswerRequest(View view) { 
		inputCheck( theInputView.getText().toString() );
	}
	
	public void onForcePractiseClick(View view) {			// 强制进行额外一轮练习
		// Works only when nothing is due. It swaps in getWordsToPractise as the list and turns off
		// recording, so these passes don't count toward progress.
		if( currentChar == null ){
			needRecordProgress = false;
			workingList =totalList.getWordsToPractise();
			wordNumToday = workingList.size();
			setCurrentChar();
			resetAllText();
			if( currentChar != null )
				currentChar.readDictate();
		}
	}
	
	public void onNextButtonClick(View v) {
		if( currentChar == null )
			finish();
		else {
			// While practiceNeeded is above zero the same entry is cleared and read again;
			// otherwise newChar advances, and the activity finishes when the list is empty.
			if( practiceNeeded <= 0 ) {
				newChar( goodAtFirst );
				if( currentChar == null ) {  // test done
					finish();
					return;
				}
			}
			resetAllText();
			if( currentChar != null ) 	
				currentChar.readDictate();
		}
	}
	
	/**
	 * Fed from onTouch for the explain and input views. onTouch returns false so those views still
	 * scroll and take text.
	 */
	private GestureDetectorCompat mDetector;
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) { 
	    this.mDetector.onTouchEvent(motionEvent);
		return false;
	}

	private void setCharViewActions() {
    	// Enter on key-down grades the input, the same path as onShowAnswerRequest.
    	theInputView.setOnKeyListener(new View.OnKeyListener() {				// listen回车
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					inputCheck( theInputView.getText().toString() );
	                handled = true;
	            }
				return handled;
			}});
    	
    	theInputView.addTextChangedListener( new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {}});
	}
	
	/**
	 * Keeps only the first character and hides the keyboard. It looks up the typed character in
	 * the dictionary, falling back to the target spell, to fill the explanation. All grading sits
	 * inside the dictionary check, so with no dictionary nothing is graded. Empty input counts as
	 * a miss.
	 */
	private void inputCheck( String s ) {
		if( currentChar == null )
			return;
		if( s.length() > 1 ) {					// only 1 char
			s = s.subSequence(0, 1).toString();
			theInputView.setText(s);
		}

		Globals.noKeyboard( theInputView );

		if( Globals.theDictionary != null ) {
			RmlDictionary.Entry dEntry = null;		// for explain,拼音对照
			if( s.length() > 0 )
				dEntry= Globals.theDictionary.getItemOfWord( s.toString() );
			if (dEntry == null) {
				dEntry = Globals.theDictionary.getItemOfWord(currentChar.spell);
			}
			
			if( dEntry != null ) {
				theExplainView.setText(dEntry.wordsAndExplain());
			}

			if( s.length() > 0 && dEntry != null ) {
				theInputPinyinView.setText( dEntry.soundMark );
			}
			// The comparison below reads theTargetView, so the target character must be set first.
			theTargetView.setText( currentChar.spell );

			boolean passed = false;
			if( s.length() > 0 ) {
				// Compares first characters only. Example: input 山 against spell 山 passes; 出
				// against 山 fails and sets practiceNeeded to 3.
				char ti = theInputView.getText().charAt(0);
				char tt = theTargetView.getText().charAt(0);
				if( ti == tt )
					passed = true;
				else 
					passed = false;
			}
			
			if( passed ) {
				practiceNeeded--;
			}
			else {
				practiceNeeded = 3;
				goodAtFirst = false;
				// A miss resets the word in totalList right away, even if it was passed earlier.
				totalList.resetAWord(currentChar);
				wordsListChanged = true;
			}

			showResult( true, passed );
		}
	}

	private void showKeyboard( View view ) { 
		view.requestFocus(); 
		Globals.showKeyboard( view );	// show keyboard for input
	}

	/**
	 * hasResult false is the question state shown by resetAllText; a good result tells whether the
	 * word is done or needs more practice.
	 */
	private void showResult( boolean hasResult, boolean good ) {
		if( !hasResult ) {
			thePromptView.setText("请手写输入听写的字");
			setIconsTo(R.drawable.ic_question);
			theGoNextButton.setText("现在开始写");
		}
		else {
			if( good ) {
				thePromptView.setText( promptGoodTexts[random.nextInt(3)] );
				setIconsTo(R.drawable.ic_positive);
				if( practiceNeeded <= 0 )
					theGoNextButton.setText("这个字练熟了");
				else
					theGoNextButton.setText("我再练一练");	
			}
			else {
				thePromptView.setText( promptNoGoodTexts[random.nextInt(3)] );
				setIconsTo(R.drawable.ic_negtive);
				theGoNextButton.setText("我再试一试");
			}
		}
	}
	
	private void setIconsTo(int ic) {
		theResultImage.setImageResource(ic);
	}

	/**
	 * Does nothing when currentChar is null. Otherwise it clears the answer fields, shows the
	 * target pinyin and prompt, scrolls the explanation to the top and raises the keyboard.
	 */
	private void resetAllText() {
		if( currentChar != null ) {
			theInputView.setText("") ;
			if( currentChar != null ) {
				theTargetPinyinView.setText( currentChar.originalSoundMark() );
			}
			else {
				theTargetPinyinView.setText( "" );
			}
			theInputPinyinView.setText("");
			theTargetView.setText("");
			showResult( false, false );
			theExplainView.setText("");
			if( currentChar != null )
				thePromptView.setText( currentChar.getPrompt() );
			else
				thePromptView.setText("请用手写输入听写的字");
			theExplainView.scrollTo(0, 0);
			showKeyboard( theInputView ); // 应该在readDictate完之后再激活keyboard
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.dictate, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId(); 
		switch( id ) {
		case R.id.action_settings:
			ActivitySettings.startNew(this);
			break;
		// Recognize and add-book finish this activity after starting the next one; the new-word
		// screen returns here through onActivityResult.
		case R.id.action_recognize:
			Intent testIntent = new Intent(this, ActivityRecognize.class);
			startActivity(testIntent);
			finish();
			break;
		case R.id.action_add_book:
			goAddABook(this);
			finish();
			break;
		case R.id.action_new_word:
			Intent newWord = new Intent(this, ActivityAddAWord.class);
			startActivityForResult(newWord, REQUEST_NEW_WORD);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true; 
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private static final String DEBUG_TAG = "Gestures";
		@Override
		public boolean onDown(MotionEvent event) { 
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent event) { 
			return true;
		}
		
		 @Override
		    public boolean onSingleTapUp(MotionEvent event) {
		        return true;
		    }
		 
		 @Override
		 public boolean onSingleTapConfirmed(MotionEvent event) {
			 if( currentChar != null ) {
				 Log.i("DEBUG", "single tap confirmed");
				 resetAllText();
				 showKeyboard(theInputView);
				 currentChar.readDictate();
			 }
 
			return true;
		 }
		 	
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, 
				float velocityX, float velocityY) { 
			
			float changeX = event2.getX() - event1.getX();
			float changeY = event2.getY() - event1.getY();
			
			boolean horz = Math.abs(changeX)>2*Math.abs(changeY) ;
			boolean vert = Math.abs(changeY)>2*Math.abs(changeX) ; 
			if( horz ) {
			}
			else if( vert ) {
				if( changeY < 0 ) {
					
				}
				else {
					
				}
			}
			return true;
		}
	}
}
