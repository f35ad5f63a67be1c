/*
 * Shows the readable files of an external data folder as a tappable list and, when the screen was
 * opened with a follow-up action, passes the tapped file to ActivityEditBook together with that
 * action. onCreate reads the action from the intent before building the list, because the file
 * filter in loadFileList depends on it. The action bar's new item opens the editor for a new,
 * unnamed book instead.
 */
package com.belvemex.hanzi.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;

public class ActivityBookSelect extends ActionBarActivity {
    Context thisContext = null;
    String subDir = "";
    /**
     * Holds an ordinal of ActivityEditBook.LaterAction rather than the enum, so every check
     * compares ordinals.
     */
    int laterAction = ActivityEditBook.LaterAction.Nothing.ordinal();
    private String   fileEndsWith= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_select);

        thisContext = this;
        // Must be read before loadFileList runs, since the filter excludes "tobe" files only for
        // the two add-book actions.
        laterAction = getIntent().getIntExtra("laterAction", ActivityEditBook.LaterAction.Nothing.ordinal());
        final String [] myStringArray;
        String fullDir = Globals.getExternalDataFilePath(subDir);
        String [] fileList = loadFileList(fullDir);
        // File.list gives null when the folder cannot be listed, so an empty array keeps the
        // adapter and the tap bounds check working.
        myStringArray = fileList != null ? fileList : new String[0];
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,myStringArray);

        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>=0 && position<myStringArray.length) {
                    // With the Nothing action a tap does nothing; otherwise finish() removes this
                    // list, so returning from the editor skips it.
                    if (laterAction != ActivityEditBook.LaterAction.Nothing.ordinal()) {
                        Intent intent = new Intent(thisContext, ActivityEditBook.class);
                        // subDir is prepended to the file name; with its initial empty value this
                        // is just the bare file name.
                        intent.putExtra("bookName", subDir + myStringArray[position]);
                        intent.putExtra("laterAction", laterAction);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
            }
        });
    }

    //列出目录中可读的文件，排除掉.txt.s.txt结尾的文件
    private String[] loadFileList(String dir){
        String [] theList=null;
        File path = new File( dir);
        // Returns null when the folder is missing, which onCreate turns into an empty list.
        if(path==null || !path.exists())return theList;

        FilenameFilter filter = new FilenameFilter(){
            @Override
            public boolean accept(File dir, String filename){
                boolean result = true;
                // For example, with AddBookAndDictate, "tobe1.txt" is rejected, as is any
                // "x.txt.s.txt" whatever the action.
                if(filename.endsWith(".txt.s.txt")){
                    result = false;
                }else if(laterAction==ActivityEditBook.LaterAction.AddBookAndDictate.ordinal()){
                    //排除掉tobe开头的文件
                    if(filename.startsWith("tobe")){
                        result=false;
                    }
                }else if(laterAction==ActivityEditBook.LaterAction.AddBookAndRecognize.ordinal()){
                    //排除掉tobe开头的文件
                    if(filename.startsWith("tobe")){
                        result=false;
                    }
                }


                File sel = new File(dir, filename);
                // Readability and directory checks run even after an earlier rejection, but they
                // can only turn the result false, never back to true.
                if(!sel.canRead()){
                    result=false;
                }else if (sel.isDirectory()) {
                        result=false;
                    } else if(result && fileEndsWith!=null){
                        // The name is lowercased before the suffix test, so "Book.TXT" matches
                        // ".txt", but an uppercase suffix would match nothing.
                        result = filename.toLowerCase().endsWith(fileEndsWith);
                    }

                return result;
            }
        };
        theList = path.list(filter);
        return theList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = true;
        int id = item.getItemId();

        switch(id){
            case R.id.action_new:{
                Intent intent = new Intent(this, ActivityEditBook.class);
                // An empty bookName and no laterAction extra; unlike a tap, this screen stays
                // open.
                intent.putExtra("bookName", "");
                startActivity(intent);
                break;
            }
            //noinspection SimplifiableIfStatement
            case R.id.action_settings:
                // Settings is consumed with no effect, since result stays true.
                break;
            default:
                result= super.onOptionsItemSelected(item);
        }

        return result;
    }
}
