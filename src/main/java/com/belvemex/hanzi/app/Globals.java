/*
 * Keeps app-wide static state shared by the activities: the current activity context, the loaded
 * dictionary, the kaiti typeface, file names, default storage positions and the preference values
 * copied from settings. initApp fills this state once per process, guarded by appInited, and must
 * run before helpers that use context, such as the keyboard, asset and file helpers. It also
 * copies text assets to external storage and can copy internal .txt files into an external backup
 * folder.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Globals
{
	public static String projectName = "hanzi";

	public static Activity context = null;

	static public RmlDictionary theDictionary = null;

	public static Typeface kaiti = null;

	public static boolean appInited = false; // do something only once in an application life cycle.

	// 50 seconds.
	public static long familiarTime = 1000*50;

	public static String lastDictateDateFileName = "lastDate.txt";
	public static String lastRecognizeDateFileName = "lastRDate.txt";
	public static String dictionaryFileName = "dictionary.txt";
	public static String pinYinMapFileName = "pinyinmap.txt";
	public static String dictateFileName = "tobeDictated.txt";
	public static String recognizeFileName = "tobeRecognized.txt";

	/**
	 * Default location for each kind of file: status in internal storage, dictionary and sounds in
	 * assets, word lists on external storage.
	 */
	public static RmlFile.StoragePos defaultStatusPos =          RmlFile.StoragePos.InternalStorage;
	public static RmlFile.StoragePos defaultDictPos =            RmlFile.StoragePos.AssetsStorage;
	public static RmlFile.StoragePos defaultListPos =            RmlFile.StoragePos.ExternalStorage;
	public static RmlFile.StoragePos defaultSoundPos =           RmlFile.StoragePos.AssetsStorage;

	/**
	 * Start value only; readPreferences overwrites it from the stored string setting.
	 */
	public static int wordsPerDay = 10;
	public static boolean useDropBox = false;

	public static ActivityDictionary theDictionaryActivity = null;

	public static void initApp(ActivityDictionary prt)
	{
		// Runs only the first time; later calls, even from another ActivityDictionary, keep the
		// first activity as context and dictionary activity.
		if(!appInited)
		{
			Globals.theDictionaryActivity = prt;
			Globals.context = prt;
			RmlFile.makeExternalDir("");
			RmlMedia.register(prt);

			Globals.theDictionary = new RmlDictionary(Globals.dictionaryFileName);
			Globals.kaiti= Typeface.createFromAsset(Globals.context.getAssets(), "simkai.ttf");

			// With false, the XML defaults are written only if they were never applied, so
			// readPreferences then finds stored values.
			PreferenceManager.setDefaultValues(prt, R.xml.preference, false);
			ActivitySettings.readPreferences();

			copyAssets();
			appInited = true;
		}
	}

	public static void copyAssets()
	{
		AssetManager assetManager = context.getAssets();
		try {
			String[] files = assetManager.list("");
			for (String fn : files)
				try {
					// Copies top-level .txt assets except those ending in .s.txt; an error on one
					// file skips just that file, while an error listing assets ends the copy with
					// no report.
					if(fn.endsWith(".txt") && !fn.endsWith(".s.txt"))
						RmlFile.copyFile(fn, RmlFile.StoragePos.AssetsStorage, RmlFile.StoragePos.ExternalStorage, false);
				}
				catch(Exception e)
				{
					continue;
				}
		} catch (Exception e) {
			return;
		}
	}

	public static boolean copyInternal()
	{
		File internalDir = context.getFilesDir();
		RmlFile.makeExternalDir("backup/");
		boolean copied = true;
		try
		{
			// copied is ANDed over every file, so one failed copy makes the result false while the
			// loop still tries the rest; an exception, including a null list, returns false at
			// once.
			for (String fn : internalDir.list())
			{
				if(fn.endsWith(".txt"))
				{
					copied &= RmlFile.copyFile(fn, RmlFile.StoragePos.InternalStorage, "backup/"+fn, RmlFile.StoragePos.ExternalStorage, true);
				}
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return copied;
	}

	public static void noKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager)Globals.context.getSystemService(Globals.context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager)Globals.context.getSystemService(Globals.context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	static public String getExternalDataFilePath(String fn)
	{
		File mydata_dic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String dirFull = mydata_dic.getAbsolutePath();
		// For example, fn "a.txt" gives the Downloads directory path followed by /hanzi/a.txt.
		return dirFull+"/"+Globals.projectName+"/"+fn;
	}

	static public String getExternalSoundFilePath(String word)
	{
		return getExternalDataFilePath(getSoundFileName(word));
	}

	public static String getSoundFileName(String word)
	{
		// For example, word 好 gives sound/好.mp3, which getExternalSoundFilePath places under the
		// external data folder.
		return "sound/"+ word + ".mp3";
	}

	public static FileOutputStream getInternalDataFile(String fn) throws IOException
	{
		// MODE_PRIVATE replaces any existing content of the file.
		return Globals.context.openFileOutput(fn, Activity.MODE_PRIVATE);
	}

	public static File getExternalDataFile(String fileName)
	{
		return new File(Globals.getExternalDataFilePath(fileName));
	}
}// class Globals
