/*
 * Queues pre-recorded sound clips from the app's assets and plays them one after another through a
 * single MediaPlayer. Callers build a queue with newPlayList and addToPlayList, or through the
 * static read helpers, and then call startPlayList. startPlayList plays the head item and posts a
 * Handler callback that plays the next item once the clip's duration plus the item's delay has
 * passed. startWaitPlayList instead plays the whole queue on the calling thread, sleeping through
 * each clip. The shared static instance is created by register, which must run before any static
 * helper.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

// only for pre-recited sound, no tts
public class RmlMedia {
	Handler handler = new Handler();
	boolean timerRunning = false;
	/**
	 * Fires once per scheduled delay. It clears the timer and then calls timeOut, which plays the
	 * next queued clip and schedules the following one, so the queue drains as a chain of delayed
	 * callbacks.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			stopTimer();
			timeOut();
		}
	};
	
	// is playing a voice
	boolean playing = false;	
	/**
	 * Shared instance used by every static helper here; it stays null until register is called.
	 */
	public static RmlMedia rmlMedia = null;
	
	/**
	 * One queued clip. word is the sound name passed to playSoundOfWord, and delay is the number
	 * of milliseconds added to that clip's duration before the next clip starts, so a negative
	 * delay makes clips overlap.
	 */
	public static class PlayListItem
	{
		public PlayListItem(int dl, String wd)
		{
			delay = dl;
			word = wd;
		}
		public int delay;
		public String word;
	}
	/**
	 * Queue consumed from the front by timeOut; null means nothing is queued. addToPlayList needs
	 * newPlayList to have created the list first.
	 */
	public ArrayList<PlayListItem> playingList = null;

	public void newPlayList()
	{
		playingList = new ArrayList<PlayListItem>();
	}
	
	public void addToPlayList(int i, String spell)
	{
		playingList.add(new PlayListItem(i, spell));
	}
	
	public void startPlayList()
	{
		// Plays the first item right away; later items follow from the timer.
		timeOut();
	}

	/**
	 * Caches the dictionary lookup in w.dictEntry so later calls skip it, then lets the dictionary
	 * entry queue all its sounds and returns 0. A null word or an unknown spelling instead queues
	 * the "1tap" clip with no delay and returns 1.
	 */
	public static int DeletedAddAllSoundToPlayList(int delay, WordList.Entry w)
	{
		if(w != null)
		{
			RmlDictionary.Entry de = w.dictEntry;
			if(de == null)
			{
				w.dictEntry = Globals.theDictionary.getItemOfWord(w.spell);
				de = w.dictEntry;
			}
			if(de != null)
			{
				de.addAllSoundToPlayList(delay);
				return 0;
			}
		}
		rmlMedia.addToPlayList(0, "1tap");
		return 1;
	}
	
	AudioManager audioManager = null;
	Context context = null;
    public RmlMedia(Activity prt)
    {
    	context = prt;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Transient loss and gain are only logged. Permanent loss releases the player, drops the
        // media-button registration and gives up focus.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                	Log.i("Audio", "AUDIOFOCUS_LOSS_TRANSIENT");
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                	Log.i("Audio", "AUDIOFOCUS_GAIN");
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Stop playback
                	Log.i("Audio", "AUDIOFOCUS_LOSS");
                	unregisterMediaReceiver();
                	abandonFocus();
                }
            }
        };
    }

    /**
     * Plays every queued clip in order on the calling thread, blocking for each clip's length; the
     * per-item delays are not used here. The queue is cleared and set to null afterwards.
     */
    public void startWaitPlayList()
    {
		if(playingList == null)
			return;
    	if(playingList.size() <= 0)
    	{
    		playingList = null;
    		return;
    	}
		for(int i=0; i<playingList.size(); i++)
		{
			playSoundOfWord(playingList.get(i).word);
			waitToEndPlay();
		}
    	playingList.clear();
    	playingList = null;
    }
    
    public void waitToEndPlay()
    {
		// Sleeps for the current clip's duration plus 100 ms; with no player it returns at once.
		if(mediaPlayer != null)
			RmlHelper.sleep(mediaPlayer.getDuration()+100);
    }
    
	public static void readAPinyinString(String toBeRead)
	{
		rmlMedia.newPlayList();
		addAPinyinStringToPlay(toBeRead);
		rmlMedia.startPlayList();
	}
	
	public static void addAPinyinStringToPlay(String toBeRead)
	{
		// Each comma-separated pinyin becomes one clip with a -500 delay. For example, "a1,b2"
		// queues two clips, and the second starts 500 ms before the first ends.
		String[] pinyins = toBeRead.split(",");
		for(int i=0; i<pinyins.length; i++)
		    rmlMedia.addToPlayList(-500, RmlHelper.getPinyinSimpleFormat(pinyins[i]));	
	}
	
	/**
	 * Queues the first sound of each character found in the dictionary, one UTF-16 char at a time.
	 * Characters with no entry are skipped, and nothing happens when the dictionary is not loaded.
	 */
	public static void readAHanziString(String toBeRead)
	{
		if(Globals.theDictionary != null)
		{
			rmlMedia.newPlayList();
			for(int i=0; i<toBeRead.length(); i++)
			{
				RmlDictionary.Entry re = Globals.theDictionary.getItemOfWord(toBeRead.substring(i, i+1));
				if(re != null)
					re.addFirstSoundToPlayList(-500);
			}
			rmlMedia.startPlayList();
		}
	}
    
    private void timeOut()
    {
		if(playingList == null)
			return;
    	if(playingList.size() <= 0)
    	{
    		playingList = null;
    		return;
    	}

    	// The head item is played, and the next callback is due after its delay plus this clip's
    	// duration. For example, a 1200 ms clip with delay -500 schedules the next play 700 ms
    	// later. The head is removed only after its delay has been read.
    	playSoundOfWord(playingList.get(0).word);
    	if(playingList.size()>0)
    	{
    		int lastPlayingDuration = 0;
    		if(mediaPlayer != null)
    			lastPlayingDuration = mediaPlayer.getDuration();
	    	startTimer(playingList.get(0).delay + lastPlayingDuration);
	    	playingList.remove(0);
    	}
    	else
    		playingList = null;
    }
    	
	private void startTimer(int time)
	{
		// While holding the static lock, any pending callback is removed before posting, so at
		// most one timeOut is ever waiting.
		synchronized (syncVariable) 
    	{
			stopTimer();
			handler.postDelayed(runnable, time);
			timerRunning = true;
    	}
	}
	
	private void stopTimer()
	{
		handler.removeCallbacks(runnable);
		timerRunning = false;
	}
	
	MediaPlayer mediaPlayer = null;
	// static as a lock
	static Object syncVariable = new Object();
    /**
     * Returns 0 when the clip started and 1 when any step failed, such as a missing asset. The
     * previous player is reset and released before a new one is built, so only one clip plays at a
     * time. prepare is synchronous, so after a successful call getDuration reports this clip's
     * length.
     */
    public int playSoundOfWord(String word)
    {
		int rtn = 0;
    	while(playing) {}
    	playing = true;
		try{
			if(mediaPlayer != null)
			{
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor afd = Globals.context.getAssets().openFd(Globals.getSoundFileName(word));
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		}catch(Exception e)
		{
			rtn = 1;
		}
    	playing = false;
    	return rtn;
    }
    
    public void registerReceiver()
    {
        audioManager.registerMediaButtonEventReceiver(new ComponentName(context, RmlMedia.class));
    }
    
    /**
     * Releases and clears the player, so waitToEndPlay and timeOut then see no clip, and undoes
     * registerReceiver.
     */
    public void unregisterMediaReceiver()
	{
        if(mediaPlayer != null)
        {
        	mediaPlayer.release();
        	mediaPlayer = null;
        }
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context, RmlMedia.class));
    }

    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            }
        }
    }
    
    private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private void startPlayback() {
    }
    
    private void stopPlayback() {
    }
    
    public void getFocus()
    {
    	// Request audio focus for playback
    	int result = audioManager.requestAudioFocus(afChangeListener,
    		                             // Use the music stream.
 		                                 AudioManager.STREAM_MUSIC,
 		                                 // Request permanent focus.
 		                                 AudioManager.AUDIOFOCUS_GAIN);
 	   
 	    // focused records whether the permanent focus request was granted.
 	    focused = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    
    public void abandonFocus()
    {
    	audioManager.abandonAudioFocus(afChangeListener);
    }
    
    boolean focused = false;
    /**
     * Replaces the shared instance, registers for media buttons and requests focus; call this
     * before any static playback helper.
     */
    public static void register(Activity prt)
    {
    	rmlMedia = new RmlMedia(prt);
        rmlMedia.registerReceiver();
        rmlMedia.getFocus();
    }
    
    public static void unregister()
    {
        rmlMedia.unregisterMediaReceiver();
    }
    
}
