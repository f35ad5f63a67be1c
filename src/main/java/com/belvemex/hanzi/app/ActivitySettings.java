/*
 * Shows the settings screen: a PreferenceFragment built from R.xml.preference, plus buttons added
 * in code that open the book picker for editing, start a new book, or open the help page in a
 * browser. The fragment stores its SharedPreferences in the static thePreferences, which the
 * static get and set helpers use, so those helpers work only after a SettingsFragment has been
 * created. While the fragment is resumed, each preference change refreshes the words-per-day
 * summary, copies the values into Globals through readPreferences and rebuilds the dictionary
 * activity's options menu. The options menu clears the last-date status files, removes duplicates
 * from both word lists, backs up internal files, or opens help.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActivitySettings extends Activity
{
	/**
	 * Assigned in SettingsFragment.onCreate and null until then, so every static preference helper
	 * below needs the settings fragment to have been created first.
	 */
	public static SharedPreferences thePreferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Display the fragment as the main content.
		getFragmentManager().beginTransaction().replace(R.id.frameSettings, new SettingsFragment()).commit();

		// Buttons go to settingRoot after the layout is inflated, so addView places them after the
		// children the layout already declares.
		LinearLayout root = findViewById(R.id.settingRoot);
		addAButton(root, "编辑现存列表", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						editABook();
					}
				});

		addAButton(root, "编辑新建列表", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						ActivityEditBook.editANewBook(ActivitySettings.this);
					}
				});

		addAButton(root, "使用帮助", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://docs.example/hanzi/help"));
						startActivity(browserIntent);
					}
				});
	}// onCreate

	// add a button to the layout.
	private void addAButton(LinearLayout root, String title, int width, int height, View.OnClickListener onClickListener)
	{
		// Each call makes a new Button with its own LayoutParams of the given width and height and
		// appends it as the last child of root.
		Button button = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		button.setText(title);
		button.setOnClickListener(onClickListener);
		button.setLayoutParams(params);
		root.addView(button);
	}

	private void editABook()
	{
		// Opens the book picker, not the editor; the laterAction extra carries the ordinal of
		// EditBook, so whoever reads it back must use the same enum order.
		Intent intent = new Intent(this, ActivityBookSelect.class);
		intent.putExtra("laterAction", ActivityEditBook.LaterAction.EditBook.ordinal());
		startActivity(intent);
	}

	public static void startNew(Activity parent)
	{
		Intent intent = new Intent(parent, ActivitySettings.class);
		parent.startActivity(intent);
	}

	/**
	 * This fragment shows the preferences and keeps the summary of the
	 * words-per-day setting up to date.
	 */
	public static class SettingsFragment extends PreferenceFragment
			implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preference);
			// Publishes this fragment's SharedPreferences to the static field that the getter and
			// setter helpers read and write.
			thePreferences = getPreferenceScreen().getSharedPreferences();
			// Sets the summary once at creation, because the change listener only covers later
			// edits.
			setSummary(thePreferences);
		}

		private void setSummary(SharedPreferences thePreferences)
		{
			// Only the words-per-day preference shows its value as a summary; it is stored as a
			// string, and "10" is shown when unset, the same default readPreferences uses.
			String key = getString(R.string.keyWordsPerDay);
			String value = thePreferences.getString(key, "10");
			findPreference(key).setSummary(value);
		}

		public static int getPreferenceInt(Activity context, int key, int defaultValue)
		{
			// The int key is a string resource id, resolved through context into the real
			// preference key.
			return thePreferences.getInt(context.getString(key), defaultValue);
		}

		public static boolean getPreferenceBoolean(Activity context, int key, boolean defaultValue)
		{
			return thePreferences.getBoolean(context.getString(key), defaultValue);
		}

		public static String getPreferenceString(Activity context, int key, String defaultValue)
		{
			return thePreferences.getString(context.getString(key), defaultValue);
		}

		public static void setPreferenceString(Activity context, int key, String value)
		{
			// commit writes synchronously, so the value is stored before the method returns.
			SharedPreferences.Editor editor = thePreferences.edit();
			editor.putString(context.getString(key), value);
			editor.commit();
		}

		public static void setPreferenceInt(Activity context, int key, int value)
		{
			SharedPreferences.Editor editor = thePreferences.edit();
			editor.putInt(context.getString(key), value);
			editor.commit();
		}

		public static void setPreferenceBoolean(Activity context, int key, boolean value)
		{
			SharedPreferences.Editor editor = thePreferences.edit();
			editor.putBoolean(context.getString(key), value);
			editor.commit();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			// Runs for every changed key: the summary is redrawn, all values are copied into
			// Globals, and the dictionary activity's menu is invalidated; the changed flag
			// returned by readPreferences is not used here.
			setSummary(sharedPreferences);
			readPreferences();
			Globals.theDictionaryActivity.supportInvalidateOptionsMenu();
		}// onSharedPreferenceChanged

		@Override
		public void onResume()
		{
			super.onResume();
			// Registering only between onResume and onPause means changes made while the screen is
			// hidden do not reach this fragment; the register and unregister calls must stay
			// paired.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}// onResume

		@Override
		public void onPause()
		{
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}// onPause
	}// SettingsFragment

	/**
	 * Reads the default shared preferences through Globals.context, so it works without the
	 * settings screen and is also called from Globals.initApp. Returns true only when useDropBox
	 * differs from the value Globals held; words-per-day is updated without affecting the result.
	 */
	public static boolean readPreferences()
	{
		boolean changed = false;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Globals.context);
		final String strWordsPerDay = sharedPref.getString(Globals.context.getString(R.string.keyWordsPerDay), "10");
		// parseInt throws NumberFormatException if the stored string is not a whole number, such
		// as an empty string.
		Globals.wordsPerDay = Integer.parseInt(strWordsPerDay);

		final boolean useDropBox = sharedPref.getBoolean(Globals.context.getString(R.string.keyUseDropBox), false);
		if (useDropBox != Globals.useDropBox)
			changed = true;
		Globals.useDropBox = useDropBox;
		return changed;
	}

	static public String checkDictionary()
	{
		// The report from checkSoundFiles is also written to error.txt at the default log position
		// before it is returned.
		String result = Globals.theDictionary.checkSoundFiles();
		RmlFile.saveStringLineToFile("error.txt", RmlFile.defaultLogPos, result, true);
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem newNote = menu.add("重置今天任务");
		newNote.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Removes the files holding the last dictation and recognition dates from the
				// status storage.
				RmlFile.deleteFile(Globals.lastDictateDateFileName, Globals.defaultStatusPos);
				RmlFile.deleteFile(Globals.lastRecognizeDateFileName, Globals.defaultStatusPos);
				return true;
			}// onMenuItemClick
		});

		newNote = menu.add("清理重复字");
		newNote.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Each list is loaded, deduplicated and saved back to the same file; the
						// same three steps then run for the recognition list.
						WordList list = new WordList(Globals.dictateFileName);
						list.loadFromFile();
						list.removeDuplicate();
						list.saveToFile();

						WordList list1 = new WordList(Globals.recognizeFileName);
						list1.loadFromFile();
						list1.removeDuplicate();
						list1.saveToFile();
						return true;
					}
				}
		);

		newNote = menu.add("拷贝状态文件用于调试");
		newNote.setOnMenuItemClickListener(
		new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// copyInternal returns false if any file failed or listing threw, and a short
				// message reports which case happened.
				if(Globals.copyInternal())
					RmlHelper.showShort("Internal Files Copied to <External>/backup/.");
				else
					RmlHelper.showShort("Failed to copy Internal Files to <External>/backup/.");
				return true;
			}
		}
		);

		newNote = menu.add("使用帮助");
		newNote.setOnMenuItemClickListener(
        new MenuItem.OnMenuItemClickListener()
        {
           @Override
           public boolean onMenuItemClick(MenuItem item)
           {
               Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                       Uri.parse("https://docs.example/hanzi/help"));
               startActivity(browserIntent);
               return true;
           }
        }
        );

		// Returning true lets the menu built above be shown.
		return true;
	}// onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}// onOptionsItemSelected
}//ActivitySettings
