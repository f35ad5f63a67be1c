/*
 * Serves as a single-character dictionary lookup screen. onCreate runs Globals.initApp,
 * initialises the Dropbox library when enabled and loads the kaiti typeface into Globals if it is
 * unset. The user types into theCharView and presses Enter. newInput keeps one character, looks it
 * up in Globals.theDictionary, plays its sound and shows pinyin, explanation and example words.
 * The menu opens the settings, recognize and dictate screens.
 */
package com.belvemex.hanzi.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ActivityDictionary extends ActionBarActivity implements View.OnTouchListener,View.OnLongClickListener {

	TextView	thePinYinView = null;
	HanziView	theCharView = null;
	TextView	theWordsView = null;
	TextView	theExplainView = null;
	
    /**
     * Flipped on every key-down touch of theCharView; it starts true, so the first touch makes it
     * false.
     */
    boolean		spellEnabledAfter = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictionary);

		// Runs before the Globals.useDropBox and Globals.kaiti reads below.
		Globals.initApp(this);
		
		if( Globals.useDropBox )
			RmlDropBoxLib.init(this);
		
		// Lets the volume keys adjust the media stream used by the sound playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		thePinYinView = (TextView) findViewById(R.id.viewPinyin);
		theCharView = (HanziView) findViewById(R.id.editSpell);
		theWordsView = (TextView) findViewById(R.id.viewWords);
		theExplainView = (TextView) findViewById(R.id.viewExplain);

		mDetector = new GestureDetectorCompat(this,new MyGestureListener());	// 滑动手势
		
		// Created from the asset only once; later screens reuse the shared Globals.kaiti.
		if( Globals.kaiti == null )
			Globals.kaiti = Typeface.createFromAsset(getAssets(), "simkai.ttf"); 
		theCharView.setTypeface(Globals.kaiti);
		
		theExplainView.setMovementMethod(new ScrollingMovementMethod());
		theExplainView.setOnTouchListener(this);
		theWordsView.setMovementMethod( new ScrollingMovementMethod());
		theWordsView.setOnTouchListener(this);
		
		setCharViewActions(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals.context = this;
	}
	
	private void setCharViewActions() {
		/// show keyboard when touched
		theCharView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view,MotionEvent event) {
				// Acts once per tap on key-down. Example: an empty field flips true to false and,
				// having no text, clears and shows the keyboard. A second tap flips back to true
				// and clears again. A tap with text while the flag is true hides the keyboard
				// instead. Returning false leaves normal touch handling in place.
				if( event.getAction() != MotionEvent.ACTION_DOWN )		// once a tap
					return false;
				spellEnabledAfter = !spellEnabledAfter;
				if( !spellEnabledAfter && theCharView.getText().length() > 0 )				// just toggled to invisible, if with in_progress text, hide keyboard when touched
					Globals.noKeyboard(theCharView);
				else {
					resetAllText();
					theCharView.requestFocus(); 
					Globals.showKeyboard(theCharView);
				}
				return false;
			}});
    	
		theCharView.setOnKeyListener(new View.OnKeyListener(){				// listen for enter key after editing finished
			void newInput( String s ) {
				// Empty input is ignored. A character missing from the dictionary leaves the
				// previous result on screen.
				if( s.length() == 0 )
					return;
				if( s.length() > 1 ) {
					s = s.subSequence(0, 1).toString();
					theCharView.setText(s);
				}

				Globals.noKeyboard(theCharView);
				
				if( Globals.theDictionary != null ) {
					RmlDictionary.Entry dEntry = Globals.theDictionary.getItemOfWord( s.toString() );
					if( dEntry != null ) {
						// 发音
						try {
							// Any playback exception is dropped so the text fields are still
							// filled.
							dEntry.playAllSound();
						}catch(Exception e) {}
						
						thePinYinView.setText(dEntry.soundMark);
						theExplainView.setText(dEntry.explain); 
						theWordsView.setText( "例子：" + dEntry.words); 
					}
				}
				return;
			}
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String s = theCharView.getText().toString(); 
					newInput(s);
	                handled = true;
	            }
				return handled;
			}});
	}
	
	private GestureDetectorCompat mDetector; 
	/**
	 * Returning false leaves a long click unconsumed.
	 */
	public boolean onLongClick(View view) { 
		return false;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) { 
	    this.mDetector.onTouchEvent(motionEvent);
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dictionary, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 0 only rebuilds the options menu on success.
		case 0:
			if (resultCode == RESULT_OK) {
				try { 
					supportInvalidateOptionsMenu();
				} catch (Exception exception) {
					RmlHelper.showError(this, "DbxFileSystem create", exception); 
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId(); 
		switch( id ) {
		case R.id.action_settings:
			ActivitySettings.startNew(this);
			break;
		case R.id.action_recognize:
			// Unlike in ActivityDictate, this screen stays open beneath the screen it starts.
			ActivityRecognize.startNewActivity(this);
			break;
		case R.id.action_dictate:
			ActivityDictate.startNewActivity(this);
			break;
		default: 
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Clears the result fields, shows the input hint and scrolls both text areas back to the top.
	 */
	private void resetAllText() {
		theCharView.setText("");
		theWordsView.setText("");
		theExplainView.setText("");
		thePinYinView.setText("输字，回车查询");
		theExplainView.scrollTo(0, 0);
		theWordsView.scrollTo(0, 0);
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
