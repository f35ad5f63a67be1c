/*
 * Builds or edits a word list saved as a .txt book: the user types an example word, taps one of
 * its characters to pick it, and confirms with the OK button to store that character's pinyin and
 * the example's pinyin. onCreate reads bookName and laterAction from the intent, loads the list
 * and picks theEntry, the current entry that the touch, key, list-click and menu handlers all
 * change before setAllText redraws every view. Saving drops empty entries and writes the file.
 * Once every entry has pinyin and laterAction is AddBookAndDictate or AddBookAndRecognize, control
 * passes to the dictation or recognition screen and this one finishes.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityEditBook extends ActionBarActivity {
	/**
	 * Values travel in the "laterAction" intent extra and are compared only as ordinal ints, so
	 * the order of the constants is what the extra carries.
	 */
	public enum LaterAction {
		Nothing,
		EditBook, 
		AddBookAndDictate,
		EditNewBook,
		AddBookAndRecognize;
	}

	
	Context thisContext=null;
	TextView theEntryView=null;
	HanziView theSpellView=null;
	EditText theWordEditView=null;
	ListView theWordListView=null;
	ImageButton theWordOkButton=null;
	
	//arguments
	String bookName="";
	int laterAction=LaterAction.Nothing.ordinal();

	WordList theWordList=null;
	WordList.Entry theEntry=null;
	/**
	 * When true, confirming a word whose next entry is already complete gives a fresh blank entry,
	 * so the user can keep adding words; the action_new_word menu item toggles it.
	 */
	boolean editNewBook=false;
	
	public ActivityEditBook() {
		super();
	}


    WordList.WordListAdapter wordListAdapter=null; 


	/**
	 * The typed name gets ".txt" appended when missing, so "lesson1" becomes "lesson1.txt".
	 */
	public static void editANewBook(Activity context) {
		Intent intent = new Intent(context, ActivityEditBook.class);
		intent.putExtra("laterAction", LaterAction.EditNewBook.ordinal());
		String fn = RmlHelper.getAnInputString("File Name:", context);
		if(!fn.endsWith(".txt")) fn=fn+".txt";
		intent.putExtra("bookName", fn);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_book);
	
		thisContext=this;
		theSpellView = (HanziView) findViewById(R.id.viewSpell);
		theWordEditView = (EditText) findViewById(R.id.editTextWord);
		theEntryView = (TextView) findViewById(R.id.textViewFinalText);
		theWordListView = (ListView) findViewById(R.id.listViewWordList);
		theWordOkButton = (ImageButton)findViewById(R.id.imageButtonWordOK);
		
		//set self intent arguments
		Intent myIntent = getIntent(); 
		bookName = myIntent.getStringExtra("bookName");
		laterAction = myIntent.getIntExtra("laterAction", LaterAction.Nothing.ordinal());
		editNewBook = laterAction==LaterAction.EditNewBook.ordinal();
		
		//prepare global variables
       theWordList=new WordList(bookName);
       theEntry=null;
       // With an empty bookName nothing is loaded, and the list starts with the single blank entry
       // added below.
       if(bookName.length()>0){
    	   theWordList.loadFromFile();
    	   if(	 laterAction==LaterAction.AddBookAndDictate.ordinal() || laterAction==LaterAction.AddBookAndRecognize.ordinal()){
    		   // A non-empty book whose pinyin is already complete needs no editing, so it is
    		   // handed on at once; the return skips all view setup.
    		   if(theWordList.isPinyinCompleted() && theWordList.size()>0){
    			   startLaterActionAndQuit();
    			   return;
    		   }else{
    			   theEntry=theWordList.getTheFirstIncomplete(); // for addToBook
    		   }
    	   }else{
    		   theEntry=theWordList.getTheFirstIncomplete(); // for Edit book
    	   }
       }
       // Guarantees theEntry is never null for the handlers, even when the book is new or has no
       // incomplete entry.
       if(theEntry==null){
    	   theEntry=new WordList.Entry();
    	   theWordList.words.add(theEntry);
       }

        // setWordListViewAction must run before setAllText, which calls notifyDataSetChanged on
        // wordListAdapter, still null until then.
        setEntryViewAction();
		setWordListViewAction();
		setWordEditViewAction();
		
        theSpellView.setTypeface(Globals.kaiti);
        setAllText();
	}

	
	/**
	 * Only the two Add actions open another screen; any other action just finishes.
	 */
	private void startLaterActionAndQuit() {
		if(laterAction==LaterAction.AddBookAndDictate.ordinal()){
			ActivityDictate.addBookToDictateFile(bookName);
			ActivityDictate.startNewActivity(this);
		}else if(laterAction==LaterAction.AddBookAndRecognize.ordinal()){
			ActivityRecognize.addBookToRecognizeFile(bookName);
			ActivityRecognize.startNewActivity(this);
		}
		finish();
	}

	private void setAllText(){
		theWordEditView.setText(theEntry.example);
		theSpellView.setText(theEntry.spell);
		setTheEntryViewText();

		wordListAdapter.notifyDataSetChanged();
		// indexOf gives -1 when theEntry is a blank entry not yet added to the list.
		theWordListView.smoothScrollToPosition(theWordList.words.indexOf(theEntry));
	}

	private void setEntryViewAction() {
		theEntryView.setMovementMethod(new ScrollingMovementMethod());
		theEntryView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// On touch down the entry's pinyin is filled in and shown; errors are ignored, and
				// returning false leaves the event to the scrolling movement method.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					try{
						theEntry.setOnePinyin(thisContext);
						setTheEntryViewText();
					}catch(Exception e){
					}
				}
				return false;
			}
		});
	}

	
	private void setWordEditViewAction() {
		theWordEditView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter commits the typed text as the example, and returning true consumes the key
				// so no newline reaches the field.
				if(event.getAction()==KeyEvent.ACTION_DOWN)
				{
					if(keyCode==KeyEvent.KEYCODE_ENTER)
					{
						String s1=theWordEditView.getText().toString();
				        theEntry.example=s1;
						setAllText();
						return true;
					}
				}
				return false;
			}});
		theWordEditView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				String s1=theWordEditView.getText().toString();
				// Maps the touch x to a character index, treating each character as one text size
				// wide: tx=130 with ts=48 gives it=2, the third character. A touch past the text
				// keeps the current spell but still stores the example.
				int tx=(int) event.getX();
				int ts=(int)theWordEditView.getTextSize();
				int it=tx/ts;
				if(it<s1.length() && it>=0)
				{
					// init resets the entry before the chosen character becomes its spell.
					theEntry.init();
					theEntry.spell=s1.subSequence(it, it+1).toString();
				}
		        theEntry.example=s1;
				setAllText();
				return false;
			}
		});
	}

	
    private void setWordListViewAction() {
        wordListAdapter=new WordList.WordListAdapter(thisContext,theWordList);
		theWordListView.setAdapter(wordListAdapter);
		theWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a click position outside the current list.
				if(position>=0 && position<theWordList.size())
				{
					theEntry=theWordList.words.get(position);
					setAllText();
				}
			}
		});
	}

	public void onItemOkButton(View v)
    {
    	// Both setExamplePinyin and the list rely on a chosen character, so an empty spell stops
    	// here.
    	if("".equals(theEntry.spell)){
    		RmlHelper.showShort("Choose a 字 character first!");
    		return;
    	}
    	
        setExamplePinyin();
        addTheEntryIfNotInList();

        saveTheWordList();
        
        // With all pinyin done and an Add action pending, the user is asked to confirm; answering
        // no leaves the screen on the current entry.
        if( theWordList.isPinyinCompleted() 
        	&& (laterAction==LaterAction.AddBookAndDictate.ordinal()|| laterAction==LaterAction.AddBookAndRecognize.ordinal()) ){
        	if(RmlHelper.getYesNoWithExecutionStop("确认", "是否保存退出并继续？", thisContext)){
        		saveTheWordListAndQuit();
        	}
        }else{
        	// In new-book mode a completed next entry is swapped for a blank one, which
        	// addTheEntryIfNotInList adds on the next OK.
        	theEntry=theWordList.getTheNextIncompleteOrNext(theEntry);
        	if(theEntry.isCompleted() && editNewBook){
        		theEntry=new WordList.Entry(); 
        	}
            setAllText();
    	}
    }

    
    /**
     * Builds comma-separated pinyin, one item per example character: the chosen character uses the
     * entry's own pinyin, others the dictionary's single sound mark. "中国" with spell "中" gives the
     * pinyin of 中, a comma, then the mark of 国. Any character missing from the dictionary clears
     * examplePinyin.
     */
    void setExamplePinyin(){
    	if(Globals.theDictionary==null) return;
    	
    	if(theEntry.pinyin.length()<=0){
    		theEntry.setOnePinyin(thisContext);
        	if(theEntry.pinyin.length()<=0) return; //must run after setOnePinyin
    	}
    	
   		theEntry.examplePinyin="";
        for(int i=0;i<theEntry.example.length();i++)
        {
        	if(i>0) theEntry.examplePinyin+=",";
        	String s1=theEntry.example.substring(i,i+1);
        	// spell is known to be non-empty here because onItemOkButton checks it first.
        	if(s1.charAt(0)==theEntry.spell.charAt(0)){
        		theEntry.examplePinyin+=theEntry.pinyin; 
        	}else{
	        	RmlDictionary.Entry entry=Globals.theDictionary.getItemOfWord(s1);
	        	if(entry==null){ theEntry.examplePinyin=""; return; }
	        	theEntry.examplePinyin+=entry.getTheOneSoundMark(thisContext);
        	}
        }
    }

    private void setTheEntryViewText() {
				theEntryView.setText(
						"字音:" + theEntry.pinyin
						+"\r\n"
						+"词语:" + theEntry.example
						+"\r\n"
						+"词音:" + theEntry.examplePinyin
				);

	}

	@Override
    protected void onResume()
    {
        super.onResume();
        Globals.context=this;
        theWordEditView.requestFocus();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_book, menu);
		
		MenuItem cm1 = menu.add("Rename");
		cm1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The old file is deleted from external storage before the list is saved under the
				// new name.
				RmlFile.deleteFile(bookName, RmlFile.StoragePos.ExternalStorage);
				bookName=RmlHelper.getAnInputString("New File Name:", ActivityEditBook.this);
		        if(!bookName.endsWith(".txt")) bookName=bookName+".txt";
		        saveTheWordList();
				RmlHelper.showShort("Word list is saved to: "+bookName);
				return true;
			}
		});
		
		MenuItem ni=menu.findItem(R.id.action_new_word);
		if(editNewBook) ni.setIcon(R.mipmap.ic_nonew);
		else ni.setIcon(R.drawable.ic_new2);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. Items not handled here
		// are passed on to the default handling.
		int id = item.getItemId();
		boolean done=true;

		switch (id){
			case R.id.action_save:
		        saveTheWordListAndQuit();
				break;
			case R.id.action_new_word:
				// Leaving new-word mode drops empty entries and returns to the first incomplete
				// one; supportInvalidateOptionsMenu rebuilds the menu so the icon shows the mode.
				editNewBook=!editNewBook;
				if(editNewBook){
		        	theEntry=new WordList.Entry(); //new
		        }else{
		        	theWordList.removeEmpty();
			        theEntry=theWordList.getTheFirstIncomplete();
		        }
				setAllText();
				supportInvalidateOptionsMenu();
				break;
	
		default:
			done=false;
			break;
		}
		if(done) return true;
		else return super.onOptionsItemSelected(item);
	}

	
	private void saveTheWordListAndQuit() {
        saveTheWordList();
        
        if(theWordList.isPinyinCompleted() ){
    		startLaterActionAndQuit();
        }else{
        	finish();
        }
	}

	
	private void saveTheWordList() {
		// An empty name is asked for; if still empty it becomes "noname.txt", and ".txt" is
		// appended when missing.
		if(bookName.length()==0) bookName=RmlHelper.getAnInputString("File name:",thisContext);
		if(bookName.length()==0) bookName="noname.txt";
		if(!bookName.endsWith(".txt")) bookName=bookName+".txt";
		theWordList.setFileName(bookName);
        theWordList.removeEmpty();
        theWordList.saveToFile();
	}
	
	
	/**
	 * Replaces theEntry with a blank entry already appended to the list.
	 */
	private void addANewEntry() {
		theEntry=new WordList.Entry();
		theWordList.words.add(theEntry);
	}
	
	private void addTheEntryIfNotInList() {
		if(!theWordList.words.contains(theEntry))
			theWordList.words.add(theEntry);
	}


	/**
	 * Shows strings with the platform's one-line list layout; the second constructor makes one row
	 * per newline-separated line of a dictionary entry's words.
	 */
	private class WordListEntryAdapter extends ArrayAdapter<String> {
		private Context context;
		public String[] values;

		public WordListEntryAdapter(Context context, String[] values) {
			super(context, android.R.layout.simple_list_item_1, values);
			this.context = context;
			this.values = values;
		}

		public WordListEntryAdapter(Context context, RmlDictionary.Entry one) {
			this(context, one.words.split("\n"));
		}
	}

}
