/*
 * Screen where the user types a word, touches one character of it to pick the character to write,
 * and builds a WordList.Entry holding that character, its pinyin, the example word and the example
 * word's pinyin. The edit box's key and touch listeners and the two OK buttons all read and write
 * the single shared theEntry. After each change, setAllText pushes the entry back into the views.
 * The all-OK button fills the example pinyin and, only if the entry is complete, returns it to the
 * launching activity.
 */
package com.belvemex.hanzi.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityAddAWord extends ActionBarActivity {
    Context thisContext = null;
    TextView theEntryView =null;
    HanziView theSpellView =null;
    EditText theWordEditView = null;
    ListView  theWordListView = null;
    ImageButton theWordOkButton = null;

    /**
     * The one record every handler mutates. It is created fresh in onCreate, so nothing carries
     * over between launches.
     */
    WordList.Entry theEntry = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_aword);
        thisContext = this;
        theSpellView = (HanziView) findViewById(R.id.viewSpell);
        theWordEditView = (EditText) findViewById(R.id.editTextWord);
        theEntryView = (TextView) findViewById(R.id.textViewFinalText);
        theWordListView = (ListView) findViewById(R.id.listViewWordList);
        theWordOkButton = (ImageButton) findViewById(R.id.imageButtonWordOK);
        theEntry = new WordList.Entry();

        theSpellView.setTypeface(Globals.kaiti);

        // The listeners use theWordEditView, so they are attached only after the views have been
        // found.
        setWordEditViewAction();
    }


    private void setWordEditViewAction() {
        theWordEditView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled = false;
                // Only key-down is acted on, so one Enter press is handled once. Returning true
                // for Enter consumes it, so the edit box does not process that key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        keyHandled = true;
                        String str = theWordEditView.getText().toString();
                        theEntry.example = str;
                        setAllText();
                    }
                }
                return keyHandled;
            }
        });

        theWordEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEntryContent();
                String str = theWordEditView.getText().toString();
                int x = (int) event.getX();
                int thesize = (int) theWordEditView.getTextSize();
                //按触点位置估算点中的是第几个字
                int index = x / thesize;
                // The column is estimated as if every character were one text-size wide. For
                // example, a touch at x=130 with text size 40 gives index 3, the fourth character.
                // An index outside the text leaves spell unchanged, but the example is still
                // updated.
                if ((index < str.length()) && (index >= 0)) {
                    // The entry is reset with init before the touched character becomes the new
                    // spell.
                    theEntry.init();
                    theEntry.spell = str.subSequence(index, index + 1).toString();
                }
                theEntry.example = str;
                setAllText(); //把两个编辑框置好，然后显示单字
                // Returning false lets the EditText still handle the touch normally, such as
                // placing the cursor.
                return false;
            }
        });
    }



    private void setEntryContent() {
    }

    private void setAllText() {
        theWordEditView.setText(theEntry.example);//本词的例子
        theSpellView.setText(theEntry.spell);
        setTheEntryViewText();
    }

    private void setTheEntryViewText(){
        // Shows the character's pinyin, the example word and the example's pinyin on three
        // labelled lines separated by CRLF.
        theEntryView.setText("字音:"+theEntry.pinyin+"\r\n词语:"+theEntry.example+"\r\n词音:"+theEntry.examplePinyin);
    }

    //把例字Exampleword和选中的汉字、拼音组成这一项
    public void onItemOkButton(View view) {
        theEntry.example = theWordEditView.getText().toString();
        //写入例词要同时写入词音

        setExamplePinyin();
        // The example pinyin is filled first, so the refreshed summary shows it.
        setAllText();

    }

    public void onAllOkButton(View view) {
        theEntry.example = theWordEditView.getText().toString() ;
        setExamplePinyin();
        //把所有纪录写回到上一个activity
        if(theEntry.isCompleted()) {
            // The result reuses the launching intent, with the entry's line form under the "Data"
            // extra. An incomplete entry instead shows a short prompt and the screen stays open.
            Intent intent = getIntent();
            intent.putExtra("Data", theEntry.toLine());
            setResult(RESULT_OK, intent);
            finish();
        }else{
            RmlHelper.showShort("请先选好要写的字");
        }
    }

    //增加example 的词音拼音
    void setExamplePinyin(){
        // Without a dictionary, nothing is done. If the entry lacks pinyin, one reading is tried
        // via setOnePinyin, and the method gives up if it is still empty.
        if(Globals.theDictionary == null)return;
        if (theEntry.pinyin.length() <= 0) {
            theEntry.setOnePinyin(thisContext);
            if (theEntry.pinyin.length() <= 0) {
                return;
            }
        }
        theEntry.examplePinyin = "";

        // Builds comma-joined pinyin, one item per character of the example. The chosen character
        // uses the entry's own pinyin, and others use one sound mark from the dictionary. For
        // example, with example "ab" and spell "b", the result is dictionary(a) + "," + pinyin. If
        // any character is missing from the dictionary, the whole result is cleared.
        for (int i = 0; i < theEntry.example.length(); i++) {
            if(i>0) theEntry.examplePinyin += ",";
            String theTextWord = theEntry.example.substring(i, i+1);
            if (theTextWord.charAt(0) == theEntry.spell.charAt(0)) {
                theEntry.examplePinyin += theEntry.pinyin;
            } else {
                RmlDictionary.Entry theEntryFound;
                theEntryFound = Globals.theDictionary.getItemOfWord(theTextWord);
                if (theEntryFound != null) {
                    theEntry.examplePinyin +=  theEntryFound.getTheOneSoundMark(thisContext);
                }else {
                    theEntry.examplePinyin = "";
                    return;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_add_aword, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
