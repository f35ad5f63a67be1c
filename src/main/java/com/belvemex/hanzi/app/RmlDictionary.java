package com.belvemex.hanzi.app;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

// A dictionary file: entries separated by blank lines; an entry's first line is word$soundMark$words,
// every further line belongs to its explain.
public class RmlDictionary {
	public static class Entry
	{
		public String soundMark = "";
		public String words = "";
		public String explain = "";

		public String wordsAndExplain()
		{
			return words + "\n" + explain;
		}

		public void addAllSoundToPlayList(int delay)
		{
			for(String mark : soundMark.split(","))
				RmlMedia.rmlMedia.addToPlayList(delay, RmlHelper.getPinyinSimpleFormat(mark));
		}

		public void addFirstSoundToPlayList(int delay)
		{
			RmlMedia.rmlMedia.addToPlayList(delay, RmlHelper.getPinyinSimpleFormat(soundMark.split(",")[0]));
		}

		public void playAllSound()
		{
			RmlMedia.readAPinyinString(soundMark);
		}

		// the one reading of the entry; where there are several, the user chooses
		public String getTheOneSoundMark(Context context)
		{
			String[] marks = soundMark.split(",");
			if(marks.length == 1)
				return marks[0];
			int no = RmlHelper.chooseFromListDialog("读音", marks, context);
			return no >= 0 ? marks[no] : "";
		}
	}

	Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

	public RmlDictionary(String fileName)
	{
		RmlFileReader reader = new RmlFileReader(fileName, Globals.defaultDictPos, RmlFile.defaultEncoding);
		Entry entry = null;
		String line;
		while((line = reader.readLine()) != null)
		{
			if(line.length() == 0)
				entry = null;
			else if(entry != null)
				entry.explain += line + "\n";
			else
			{
				String[] split = line.split("\\$");
				entry = new Entry();
				if(split.length >= 2)
					entry.soundMark = split[1];
				if(split.length >= 3)
					entry.words = split[2];
				entries.put(split[0], entry);
			}
		}
		reader.close();
	}

	public Entry getItemOfWord(String word)
	{
		return entries.get(word);
	}

	// a line for each reading whose sound file is missing
	public String checkSoundFiles()
	{
		String rtn = "";
		for(Map.Entry<String, Entry> item : entries.entrySet())
			for(String mark : item.getValue().soundMark.split(","))
				if(!RmlFile.fileExists(Globals.getSoundFileName(RmlHelper.getPinyinSimpleFormat(mark)), Globals.defaultSoundPos))
					rtn += item.getKey() + " " + mark + "\n";
		return rtn;
	}
}
