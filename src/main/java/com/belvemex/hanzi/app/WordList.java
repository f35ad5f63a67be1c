/*
 * Keeps a word book for spaced-repetition dictation. Each entry holds a spelling, its pinyin, an
 * example, the example's pinyin, a next-recite time and a round count. Entries are read from and
 * written to a text file, one line each, and passing, resetting and introducing words save the
 * whole file right away. The round count drives the schedule: -1 means not yet introduced, 0 means
 * introduced but not yet passed, and each pass raises it and pushes the next recite time further
 * along waitToReciteTimeDelt. Test lists are built by addOldWordsToTest and addNewWordsToTest, and
 * an ArrayAdapter shows entries in a list view.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class WordList{
	public static class Entry
	{
		String spell;
		String pinyin;
		String example;
		String examplePinyin;
		long   nextReciteTime;
		/**
		 * -1 until addNewWordsToTest introduces the word, 0 once introduced, then raised by one
		 * per pass.
		 */
		Integer  rounds;
		
		public RmlDictionary.Entry dictEntry;
		public Entry(){
			init();
		}

		public void init() {
			spell = "";
			pinyin = "";
			example = "";
			examplePinyin = "";
			nextReciteTime = System.currentTimeMillis();
			rounds = -1;
			dictEntry = null;
		}

		/**
		 * Plays the dictation string immediately as a fresh queue; addDictateToPlay instead
		 * appends it to a queue already being built.
		 */
		public void readDictate() {
			String toBeRead = getDictatePinyinString();
			RmlMedia.readAPinyinString(toBeRead);
		}

		public void addDictateToPlay() {
			RmlMedia.addAPinyinStringToPlay(getDictatePinyinString());
		}

		/**
		 * With an example, the string is the example pinyin, then de, then the word's pinyin. For
		 * example, "x" and "y" give "x,de,y", which RmlMedia splits on the commas.
		 */
		private String getDictatePinyinString() {
			String toBeRead = "";
			if (examplePinyin.length() > 0) {
				toBeRead += examplePinyin + ",de,";
			}
			toBeRead += pinyin;
			return toBeRead;
		}

		public String originalSoundMark() {
			return RmlHelper.getPinyinOriginalFormat(pinyin);
		}

		/**
		 * Parses spell$pinyin$example$examplePinyin#nextReciteTime#rounds. Missing fields keep the
		 * init defaults, so "A#0#2" sets only the spelling, time and rounds. A non-numeric time or
		 * round count throws NumberFormatException.
		 */
		public Entry(String line) {
			this();
			String[] split = line.split("#");
			if(split.length >= 1)
			{
				split = split[0].split("\\$");
				if (split.length >= 1) {
					spell = split[0];
				}
				if (split.length >= 2) {
					pinyin = split[1];
				}
				if (split.length >= 3) {
					example = split[2];
				}
				if (split.length >= 4) {
					examplePinyin = split[3];
				}
			}
			
			split = line.split("#");
			if(split.length >= 2)
				nextReciteTime = Long.parseLong(split[1]);
			if(split.length >= 3)
				rounds = Integer.parseInt(split[2]);
		}
		
		public String toLine()
		{
			// Writes the short form when only the spelling is set; the constructor reads that form
			// back into the same fields.
			if(pinyin.length() == 0 && example.length() == 0 && examplePinyin.length() == 0)
				return spell+"#"+nextReciteTime+"#"+rounds;
			else
				return spell+"$"+pinyin+"$"+example+"$"+examplePinyin+"#"+nextReciteTime+"#"+rounds;
		}
		
		/**
		 * Looks up the gap for the current round, capped at the table's last entry, and adds it to
		 * now. For rounds of 0 or more, the result is moved back to hour 4 of its UTC day and then
		 * pushed to at least 8 hours from now. For example, at 10:30 UTC with rounds 0 the gap is
		 * 0, flooring gives 04:00 the same day, and the 8-hour minimum makes it 18:30. With rounds
		 * 1, the 24-hour gap floors to 04:00 the next day.
		 */
		public void setNextReciteTime()
		{
			int index = rounds;
			if(index > WordList.waitToReciteTimeDelt.length - 1)
				index = WordList.waitToReciteTimeDelt.length - 1;
			long ctime = System.currentTimeMillis(); 
			long ntime = ctime + WordList.waitToReciteTimeDelt[index];
			if(rounds >= 0)
			{
				ntime = (ntime/3600000-4)/24*24+4;// to next 4am if away at least 8 hours
				ntime *= 3600000;
				if(ntime - ctime < 28800000)
					ntime = ctime+28800000;
			}
			nextReciteTime = ntime;
		}
		
		/**
		 * An entry counts as complete only when all four text fields are non-empty.
		 */
		public boolean isCompleted()
		{
			return spell.length() > 0 && pinyin.length() > 0
					&& example.length() > 0 && examplePinyin.length() > 0;
		}
		
		public void findDictItem()
		{
			if(dictEntry == null)
			{
				if(Globals.theDictionary != null)
					dictEntry =
						Globals.theDictionary.getItemOfWord(spell);
			}
		}
		
		/**
		 * Swaps every occurrence of the spelling in the example for its pinyin, then appends a
		 * fixed character and the pinyin again.
		 */
		public String getPrompt()
		{
			String rtn =example;
			rtn = rtn.replace(spell, pinyin);
			rtn += " \u7684 "+pinyin;
			return rtn;
		}

		/**
		 * Two entries are the same word when both spelling and example match; pinyin, time and
		 * rounds are ignored. The duplicate checks in this class rely on this rule.
		 */
		public boolean isSameWordAs(Entry wj) {
			return spell.equals(wj.spell)&&example.equals(wj.example);
		}

		public boolean isEmpty() {
			return spell.isEmpty();
		}

		/**
		 * Replaces pinyin with the dictionary's chosen sound mark, or with an empty string when
		 * the dictionary or the entry is missing.
		 */
		public void setOnePinyin(Context context) {
			if(Globals.theDictionary != null)
			{
				findDictItem();
				if(dictEntry != null)
					pinyin = dictEntry.getTheOneSoundMark(context); 
				else
					pinyin = "";
			}
			else
				pinyin = "";
		}
	}

	/**
	 * Gap in milliseconds added by setNextReciteTime, indexed by rounds: none, then 1 day, 2 days,
	 * and doubling from 4 days. Rounds beyond the end of the table use the last gap.
	 */
	public static long []waitToReciteTimeDelt = {
		0,
		24L*3600000,
		48L*3600000,
		24L*3600000*4,
		24L*3600000*8,
		24L*3600000*16,
		24L*3600000*32,
		24L*3600000*64,
		24L*3600000*128,
		24L*3600000*256,
		24L*3600000*512,
		24L*3600000*1024,
		24L*3600000*2048,
		24L*3600000*4196,
	};

	
	ArrayList<Entry> words = null;
	String shortFileName = null;
	public WordList()
	{
		shortFileName = null;
		words = new ArrayList<Entry>(); 
	}

	/**
	 * Creates an empty file when none exists yet, so later loads find one; entries are not loaded
	 * until loadFromFile is called.
	 */
	public WordList(String fn)
	{
		shortFileName = fn;
		words = new ArrayList<Entry>();
		if(!RmlFile.fileExists(fn, Globals.defaultListPos))
			saveToFile();
	}
	
	public int size()
	{
		return words.size();
	}

	public String getAllWordSpells() {
		String rtn = words.size() + "\n";
		for(Entry item : words)
			rtn += item.spell;
		rtn += "\n";
		return rtn;
	}

	private void removeWords(ArrayList<Entry> toBeDeleted) 
	{
		for(Entry word : toBeDeleted)
			removeWordBySpell(word);
	}

	/**
	 * Removes only the first entry with a matching spelling. The loop stops right after removing,
	 * so the for-each iterator is never used again after the list changes.
	 */
	private void removeWordBySpell(Entry theWord) {
		for(Entry word : words)
		{
			if(word.spell.compareTo(theWord.spell) == 0)
			{
				words.remove(word);
				break;
			}
		}
	}
	
	public int loadFromFile()
	{
		return loadFromFile(shortFileName, Globals.defaultListPos);
	}
	
	/**
	 * Appends one entry per non-empty line to the current list without clearing it first.
	 */
	public int loadFromFile(String fn, RmlFile.StoragePos type) 
	{
		RmlFileReader rfr = new RmlFileReader(fn, type, RmlFile.defaultEncoding);
        String line;
        while(true)
        {
        	line = rfr.readLine();
        	if(line == null)
        		break;
        	if(line.length() < 1)
        		continue;
            Entry w = new Entry(line);
            words.add(w);
        }
        rfr.close();
		return 0;
	}

	/**
	 * Merges lines from another file, skipping any whose spelling and example already appear, and
	 * marks the added words as not yet introduced. Nothing is saved here.
	 */
	public int addNewFromFile(String fn) 
	{
		RmlFileReader rfr = new RmlFileReader(fn, Globals.defaultListPos, RmlFile.defaultEncoding);
        String line;
        while(true)
        {
        	line = rfr.readLine();
        	if(line == null)
        		break;
        	if(line.length() < 1)
        		continue;
        	Entry w = new Entry(line);
        	if(wordInList(w) == null)
        	{
        		w.rounds = -1;
        		words.add(w);
        	}
        }
        rfr.close();
		return 0;
	}
	
	private Entry wordInList(Entry w)
	{
		Iterator<Entry> iterator = words.iterator();
		while(iterator.hasNext())
		{
			Entry item = iterator.next();
			if(w.isSameWordAs(item))
                return item;
        }
		return null;
	}

	public int saveToFile()
	{
		RmlFileWriter rfw = new RmlFileWriter(shortFileName, Globals.defaultListPos, RmlFile.defaultEncoding, false);
		for(Entry item : words)
			rfw.writeLine(item.toLine());
		rfw.close();
		return 0;
	}

	public void passAWord(Entry word) {
		word.rounds++;
		word.setNextReciteTime();
		saveToFile();
	}

	public void resetAWord(Entry word) {
		word.rounds = 0;
		word.setNextReciteTime();
		saveToFile();
	}

	/**
	 * Returns the first incomplete entry, or the first entry when all are complete, or null for an
	 * empty list.
	 */
	public Entry getTheFirstIncomplete() {
		Entry rtn = null;
		if(words.size() > 0)
		{
			for(int i=0; i<words.size(); i++)
			{
				rtn = words.get(i);
				if(rtn.isCompleted() == false)
					return rtn;
			}
			rtn = words.get(0);
		}
		return rtn;
	}

	/**
	 * Searches for an incomplete entry starting just after theEntry and wrapping round to theEntry
	 * itself. If none is incomplete, it returns the entry after theEntry, wrapping to the first;
	 * an entry not in the list yields the first entry. For example, with 4 entries, theEntry at
	 * index 2 and only index 1 incomplete, indexes 3, 0 and 1 are checked and index 1 is returned.
	 */
	public Entry getTheNextIncompleteOrNext(Entry theEntry) 
	{
		Entry rtn = null;
		// find the position;
		int idx = words.indexOf(theEntry);
		if(idx < 0 || idx >= words.size())
			rtn = words.get(0);
		else
		{
			for(int i=idx+1; i<words.size(); i++)
			{
				rtn = words.get(i);
				if(rtn.isCompleted() == false)
					return rtn;
			}
			for(int i=0; i<=idx; i++)
			{
				rtn = words.get(i);
				if(rtn.isCompleted() == false)
					return rtn;
			}
			// next
			if(idx+1 < words.size())
				rtn = words.get(idx+1);
			else
				rtn = words.get(0);
		}
		return rtn;
	}

	// are all entries in the list completed?
	public boolean isPinyinCompleted() {
		for(int i=0; i<words.size(); i++)
			if(words.get(i).isCompleted() == false)
				return false;
		return true;
	}

	/**
	 * Returns 15 entries in order, starting at the offset stored in lastPractise.txt and wrapping
	 * round, then saves the offset for the next call. With 20 words and a stored 10, it returns
	 * indexes 10 to 19 and then 0 to 4, and stores 5. A list shorter than 15 repeats entries.
	 */
	public ArrayList<Entry> getWordsToPractise() 
	{
		ArrayList<Entry> rtn = new ArrayList<Entry>();
		if(words.size() == 0)
			return rtn;
		int start = RmlFile.loadIntFromFile("lastPractise.txt", Globals.defaultStatusPos, 0);
		for(int num=0; num<15; num++)
		{
			int k = (start+num)%words.size();
			rtn.add(words.get(k));
		}
		RmlFile.saveIntToFile("lastPractise.txt", Globals.defaultStatusPos, (start+rtn.size())%words.size());
		return rtn;
	}

	/**
	 * Adds every introduced word whose recite time has come.
	 */
	public void addOldWordsToTest(ArrayList<Entry> rtn) {
		long nowTicks = System.currentTimeMillis();
		for(Entry w : words)
			if(w.rounds >= 0 && w.nextReciteTime <= nowTicks)
				rtn.add(w);
	}

	/**
	 * Counts words already at round 0 toward the daily quota, then introduces never-seen words in
	 * list order until the quota is reached. With wordsPerDay 10 and 4 words at round 0, at most 6
	 * more are added, each set to round 0 and due now.
	 */
	public void addNewWordsToTest(ArrayList<Entry> rtn) {
		int num = 0;
		for(Entry w : words)
			if(w.rounds == 0)
				num++;		
		for(Entry w : words)
		{
			if (num >= Globals.wordsPerDay)
				break;
			if(w.rounds == -1)
			{
				w.rounds = 0;
				w.nextReciteTime = System.currentTimeMillis();
				rtn.add(w);
				num++;
			}
		}
		saveToFile();
	}

	/**
	 * Marks every word as never introduced and deletes the last dictation date file.
	 */
	public void resetAllWordsStatus() {
		for(int i=0; i<words.size(); i++)
		{
			Entry w = words.get(i);
			w.rounds = -1;
		}
		saveToFile();
		RmlFile.deleteFile(Globals.lastDictateDateFileName, Globals.defaultStatusPos);
	}

	int passed = 0;
	int all = 0;
	/**
	 * Fraction of words passed at least once among words with a round count of -1 or more. It also
	 * stores both counts for getPassedNum and getAllNum, so call this before them.
	 */
	public float getProgress() {
		passed = 0;
		all = 0;
		for(Entry w : words)
		{
			if(w.rounds > 0)
				passed++;
			if(w.rounds >= -1)
				all++;
		}
		return (float)passed/all;
	}

	public int getPassedNum()
	{
		return passed;
	}
	
	public int getAllNum()
	{
		return all;
	}
	
	public static class WordListAdapter extends ArrayAdapter<Entry>
	{
		private Context context;
		  private ArrayList<Entry> values;

		  public WordListAdapter(Context context, ArrayList<Entry> values) {
			super(context, R.layout.word_list_row_layout, values);
		    this.context = context;
		    this.values = values;
		  }
		  
		  public WordListAdapter(Context context, WordList wordList) {
			  // The adapter is given this list's own words list, so it shows that list's entries.
			  this(context, wordList.words);
		  }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				      View rowView = inflater.inflate(R.layout.word_list_row_layout, parent, false);
				      TextView spellView = (TextView) rowView.findViewById(R.id.hanziViewSpell);
				      TextView pinyinView = (TextView) rowView.findViewById(R.id.textViewPinyin);
				      TextView exampleView = (TextView) rowView.findViewById(R.id.textViewExample);
				      TextView examplePinyinView = (TextView) rowView.findViewById(R.id.textViewExamplePinyin);

				      Entry entry = values.get(position);
				      spellView.setTypeface(Globals.kaiti);
				      spellView.setText(entry.spell);
				      pinyinView.setText(entry.pinyin);
				      exampleView.setText(entry.example);
				      examplePinyinView.setText(entry.examplePinyin);
				      return rowView;
		}
	}

	public void editContent(Activity parent) {
		Intent edit = new Intent(parent, ActivityEditBook.class);
		edit.putExtra("bookName", shortFileName);
		parent.startActivity(edit);
	}

	/**
	 * For every pair with the same spelling and example, the one with fewer rounds is dropped; on
	 * a tie, the later one is dropped. For example, matching entries at indexes 0 and 3 with
	 * rounds 2 and 5 lose index 0, but if both are at round 2, index 3 goes. Removal waits until
	 * the scan ends so the indexes stay valid.
	 */
	public void removeDuplicate() {
		ArrayList<Entry> tobeDeleted = new ArrayList<WordList.Entry>();
		for(int i=0; i<words.size(); i++)
		{
			Entry wi = words.get(i);
			for(int j=0; j<words.size(); j++)
			{
				if(j!=i)
				{
					Entry wj = words.get(j);
					if(wi.isSameWordAs(wj))
					{
						if(wi.rounds < wj.rounds)
							tobeDeleted.add(wi);
						else if(wi.rounds == wj.rounds)
						{
							if(i<j)
								tobeDeleted.add(wj);
							else
								tobeDeleted.add(wi);
						}
						else
							tobeDeleted.add(wj);
					}
				}
			}
		}
		
		for(Entry e : tobeDeleted)
			words.remove(e);
	}

	public void setFileName(String fn) {
		shortFileName = fn;
	}

	/**
	 * Collects the entries first and removes them afterwards, because removing inside the for-each
	 * would break the iteration.
	 */
	public void removeEmpty() {
		ArrayList<Entry> list = new ArrayList<WordList.Entry>();
		for(Entry e : words)
		{
			if(e.spell.equals(""))
				list.add(e);
		}

		for(Entry e : list)
			words.remove(e);
	}

	/**
	 * Returns the existing entry when one matches by spelling and example. Otherwise it adds w as
	 * not yet introduced and returns it; nothing is saved.
	 */
	public Entry addANewWord(Entry w) {
		Entry rtn = wordInList(w);
		if(rtn == null)
		{
			w.rounds = -1;
			words.add(w);
		}
		else
			w = rtn;
		return w;
	}

}
