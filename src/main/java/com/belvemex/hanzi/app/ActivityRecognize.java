/*
 * Runs a listening drill over twelve text views: onStart reloads the word file, builds a working
 * queue and fills each view from the front of that queue, then speaks a prompt for one randomly
 * picked shown word. onWordsClick judges each tap. A right tap refills that slot from the queue
 * and asks again; a wrong tap replays both words and flags the attempt. checkToFindPassed passes a
 * word only if it was answered with no error within Globals.familiarTime of being asked. Any pass
 * or reset sets wordsListChanged, which onDestroy uses to copy the file to Dropbox.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class ActivityRecognize extends Activity {
	/**
	 * Replaced with a freshly loaded list on every onStart.
	 */
	public static WordList totalList=null;
	static Object syncVariable=new Object();

	/**
	 * Must stay declared before the arrays below, since they take their length from it at field
	 * initialisation; onCreate binds exactly twelve views.
	 */
	int wordsNum=12; //how many words in the board;

	//parameters
	int testWordNo=0;	//index of the word being asked, -1 if none
	/**
	 * Count of non-null entries in showingWords, kept in step by setOneText and used by
	 * getTestWordNo to pick a random slot.
	 */
	int validWordsNum=0; 
	/**
	 * Time the current question was asked, compared against Globals.familiarTime to decide a pass.
	 */
	long questionTime=-1;
	/**
	 * Set by a wrong tap; blocks the next checkToFindPassed from passing the word.
	 */
	boolean hasError=false;

    TextView[] hanziViews=new TextView[wordsNum];
    WordList.Entry[] showingWords=new WordList.Entry[wordsNum];
    Random random=new Random();
    ArrayList<WordList.Entry> workingList=null;
	
	//timer
	Handler handler=new Handler();
	boolean timerRunning=false;
	/**
	 * The runnable only reposts itself every second through timeOut, so the timer keeps running
	 * until stopTimer removes it.
	 */
	Runnable runnable = new Runnable(){
        @Override 
        public void run(){
	            timeOut();
        }
    }; 
	/**
	 * Set whenever a word is passed or reset, so onDestroy copies the file only when it changed.
	 */
	private boolean wordsListChanged;
    
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recognize);
        hanziViews[0]=(TextView)findViewById(R.id.textView1);
        hanziViews[1]=(TextView)findViewById(R.id.textView2);
        hanziViews[2]=(TextView)findViewById(R.id.textView3);
        hanziViews[3]=(TextView)findViewById(R.id.textView4);
        hanziViews[4]=(TextView)findViewById(R.id.textView5);
        hanziViews[5]=(TextView)findViewById(R.id.textView6);
        hanziViews[6]=(TextView)findViewById(R.id.textView7);
        hanziViews[7]=(TextView)findViewById(R.id.textView8);
        hanziViews[8]=(TextView)findViewById(R.id.textView9);
        hanziViews[9]=(TextView)findViewById(R.id.textView10);
        hanziViews[10]=(TextView)findViewById(R.id.textView11);
        hanziViews[11]=(TextView)findViewById(R.id.textView12);
        
        // The typeface is loaded once and kept in Globals, so later activities reuse it instead of
        // reading the asset again.
        if(Globals.kaiti==null)
        {
            AssetManager mngr = getAssets();
            Globals.kaiti = Typeface.createFromAsset(mngr, "simkai.ttf");
        }

        View.OnClickListener listener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onWordsClick(v);
			}};
        for(int i=0;i<wordsNum;i++)
        {
	        hanziViews[i].setTypeface(Globals.kaiti);
	        hanziViews[i].setOnClickListener(listener);
        }
	}


	private void startTimer(int time) {
        synchronized(syncVariable){
			handler.postDelayed(runnable, time);
			timerRunning=true;
        }
	}

	private void stopTimer() {
			handler.removeCallbacks(runnable);
		timerRunning=false;
	}

	
	
    /**
     * Re-arms the timer for another second.
     */
    void timeOut(){ //called by the timer runnable
    	startTimer(1000);
	}
    
	private void refreshAllTextViews() {
		for(int i=0;i<wordsNum;i++){
			if(showingWords[i]!=null){
				hanziViews[i].setText(showingWords[i].spell);
			}
		}
	}


	
    @Override 
	public void onStop(){
		super.onStop();
		stopTimer();
	}
    
    @Override 
	public void onDestroy(){
		super.onDestroy();
		if(wordsListChanged){
			if(Globals.useDropBox)
				RmlDropBoxLib.copyToDropBox(Globals.recognizeFileName);
		}
	}

	@Override 
	public void onStart(){
		super.onStart();

		validWordsNum=0;
		questionTime=-1;
		// Set to true so the checkToFindPassed call below records no pass for a question from an
		// earlier session; that call then clears the flag and restamps questionTime.
		hasError=true;
		
		checkToFindPassed();

		for(int i=0;i<wordsNum;i++) showingWords[i]=null;
        
		totalList=new WordList(Globals.recognizeFileName);
		totalList.loadFromFile();
	    
	    workingList=new ArrayList<WordList.Entry>();
		totalList.addOldWordsToTest(workingList);
	    // New words are added at most once per calendar day. If the stored date (0 when absent)
	    // differs from today's, today is saved and new words are queued; a second start on the
	    // same day queues only old words.
	    if(RmlFile.loadLongFromFile(Globals.lastRecognizeDateFileName, Globals.defaultStatusPos,0L)
	    		!=RmlHelper.getCurrentDate()){
	    	RmlFile.saveLongToFile(Globals.lastRecognizeDateFileName, Globals.defaultStatusPos,RmlHelper.getCurrentDate());
	    	totalList.addNewWordsToTest(workingList);
	    }
	    // An empty queue means nothing is due, so the user is told and the activity closes.
	    if(workingList.size()<=0){
	    	alertAndFinish();
	    }else{
		    setAllHanziContent();
		    testWordNo=getTestWordNo();
		    playQuestionSound(testWordNo);
	        startTimer(1000);
	    }
	}


	private void alertAndFinish() {
		final Activity recognize=this;
		new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("当前任务已完成！")
			.setPositiveButton(android.R.string.yes,
			new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog,int which)
	            {
	            	recognize.finish();
	            }
	        })
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .show();
	}


	private void playQuestionSound(int no) {
		if(no>=0 
			&& showingWords[no]!=null){
			RmlMedia.rmlMedia.newPlayList();
			RmlMedia.rmlMedia.addToPlayList(0, "1whichis");
			showingWords[no].addDictateToPlay();
			RmlMedia.rmlMedia.startPlayList();
		}
	}

	private void playWordSound(int no) {
		if(no>=0 && showingWords[no]!=null){
			showingWords[no].readDictate();
		}
	}

	/**
	 * Returns 1 when the current word is passed, else 0. It always clears hasError and restarts
	 * the question clock, so every call begins a fresh timing window.
	 */
	private int checkToFindPassed() {
		int rtn=0;
		if(hasError==false){
			long nowTime=System.currentTimeMillis();
			if(nowTime-questionTime<=Globals.familiarTime){
				totalList.passAWord(showingWords[testWordNo]);
				wordsListChanged=true;
				RmlMedia.rmlMedia.addToPlayList(0, "1good");
				rtn++;
			}
		}
		hasError=false;
		questionTime=System.currentTimeMillis();
		return rtn;
	}
	
	/**
	 * Picks the k-th non-null slot for a random k. For example, with slots 0, 4 and 7 filled and
	 * k=1, anInt reaches 0 at slot 0 and -1 at slot 4, so 4 is returned. Because anInt only drops
	 * at filled slots, an empty slot is never chosen. Returns -1 when no slot is filled.
	 */
	private int getTestWordNo() {
		if(validWordsNum>0){
			int anInt = random.nextInt(validWordsNum);
			for(int i=0;i<wordsNum;i++){
				if(showingWords[i]!=null){
					anInt--;
				}
				if(anInt<0){
					return i;
				}
			}
		}
		return -1;
	}


	private void setAllHanziContent() {
		for(int i=0;i<wordsNum;i++)
		{
			setOneText(i);
		}
	}

	/**
	 * Adjusts validWordsNum around the swap so it stays equal to the number of filled slots. The
	 * shown spelling is also appended to log.txt.
	 */
	private void setOneText(int i) {	
		if(showingWords[i]!=null) validWordsNum--;

		showingWords[i]=getANewWordFrom(workingList);
		
		if(showingWords[i]!=null) validWordsNum++;

		if(showingWords[i]!=null){
			hanziViews[i].setText(showingWords[i].spell);
			RmlFile.saveStringLineToFile("log.txt", RmlFile.defaultLogPos,
					showingWords[i].spell,true );
		}
	}
	
	
	/**
	 * Takes entries from the front of the queue. On an empty queue it returns null, which leaves
	 * the slot empty.
	 */
	private WordList.Entry getANewWordFrom(ArrayList<WordList.Entry> list) {
		WordList.Entry answer=null;
		if(list.size()>0){
			answer=list.get(0);
			list.remove(0);
		}
		return answer;
	}
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recognize, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean answer=true;
		
		switch(id){
		case R.id.action_settings:
			ActivitySettings.startNew(this);
			break;
		case R.id.action_add_book:
			goAddABook(this);
			finish();
			break;
		default:
			answer=super.onOptionsItemSelected(item);
			break;
		}

		return answer;
	}
	

	private static void goAddABook(Activity parent) {
		Intent testIntent= new Intent(parent, ActivityBookSelect.class);
		testIntent.putExtra("laterAction", 
				ActivityEditBook.LaterAction.AddBookAndRecognize.ordinal());
		  parent.startActivity(testIntent);
	}



	/**
	 * Replays the asked word and gives a clean retry: the error flag is cleared and the answer
	 * clock restarts.
	 */
	public void onRepeatClick(View v)
	{
		refreshLastChanged();
		if(testWordNo>=0) playWordSound(testWordNo);
		hasError=false;
		questionTime=System.currentTimeMillis();
	}

	public void onWordsClick(View v){
		int clickedWordNo=-1;
		for(int i=0;i<wordsNum;i++){
			if(v==hanziViews[i]){
				clickedWordNo=i;
				break;
			}
		}
		if(clickedWordNo==testWordNo)
		{
			//correct
			RmlMedia.rmlMedia.newPlayList();
			checkToFindPassed();

			// Recorded so refreshLastChanged can redraw this slot after it is refilled.
			needRefreshNo = clickedWordNo;
			setOneText(clickedWordNo);
	        refreshLastChanged();
			
			// Picked after the refill so the new word can itself be asked; -1 here means every
			// slot is empty and the clear sound is queued.
			testWordNo=getTestWordNo();

			RmlMedia.rmlMedia.addToPlayList(100, "1ding");

			if(testWordNo>=0){
				RmlMedia.rmlMedia.addToPlayList(0, "1whichis");
				showingWords[testWordNo].addDictateToPlay();
			}else{
				RmlMedia.rmlMedia.addToPlayList(0, "1clear");
			}
			
			RmlMedia.rmlMedia.startPlayList();
			
		}
		else
		{
			//wrong
			if(testWordNo<0) return; // no word is being asked
			hasError=true;
			totalList.resetAWord(showingWords[testWordNo]);
			wordsListChanged=true;
			if(showingWords[clickedWordNo]!=null){
				hanziViews[clickedWordNo].setText(showingWords[clickedWordNo].spell);
				RmlMedia.rmlMedia.newPlayList();
				showingWords[clickedWordNo].addDictateToPlay();
				RmlMedia.rmlMedia.addToPlayList(200, "1continue");
				RmlMedia.rmlMedia.addToPlayList(0, "1whichis");
				showingWords[testWordNo].addDictateToPlay();
				RmlMedia.rmlMedia.startPlayList();
			}
		}
	}


	/**
	 * Slot redrawn by refreshLastChanged; starts at 0 and is later set by correct taps.
	 */
	int needRefreshNo = 0;
	/**
	 * Any exception while redrawing is only logged with the slot number, so it never reaches the
	 * caller.
	 */
	private void refreshLastChanged() {
		try {
			if(needRefreshNo >= 0)
				if(showingWords[needRefreshNo]!=null)
					hanziViews[needRefreshNo].setText(	
							showingWords[needRefreshNo].spell
					);
		}
		catch(Exception e){
			Log.i("????????", "needRefreshNo="+needRefreshNo);
		}
	}



	/**
	 * Loads the recognize file, merges the named book's words into it, saves it and copies it to
	 * Dropbox when enabled; it does not need an activity instance.
	 */
	public static void addBookToRecognizeFile(String bookName) {
		WordList list=new WordList(Globals.recognizeFileName);
		list.loadFromFile();
		list.addNewFromFile(bookName);
		list.saveToFile();
        if(Globals.useDropBox)
    		RmlDropBoxLib.copyToDropBox(Globals.recognizeFileName);
	}


	/**
	 * With no recognize file on external storage, the user is sent to book selection, and the
	 * laterAction ordinal tells that flow to add a book and then start recognizing; otherwise this
	 * activity opens directly.
	 */
	public static void startNewActivity(Activity parent) {
		if(!RmlFile.fileExists(Globals.recognizeFileName, RmlFile.StoragePos.ExternalStorage)){
			Intent testIntent= new Intent(parent, ActivityBookSelect.class);
			testIntent.putExtra("laterAction", 
					ActivityEditBook.LaterAction.AddBookAndRecognize.ordinal());
			  parent.startActivity(testIntent);
		}else{
			Intent testIntent= new Intent(parent, ActivityRecognize.class);
			parent.startActivity(testIntent);
		}			
	}
	
}
