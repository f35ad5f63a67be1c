/*
 * Static file helpers that resolve a name against one of three storage areas (the app's internal
 * files, the external data path, or the APK assets) and then check, delete, copy, rotate, or read
 * and write it. Assets can only be read from. Copying picks an input stream by source area, then
 * an output stream by target area, then pumps bytes between them. The load and save helpers for
 * numbers and strings go through RmlFileReader and RmlFileWriter with the shared defaultEncoding.
 * Load helpers fall back to a caller default when anything fails, while most save helpers let
 * exceptions reach the caller.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class RmlFile {
	public static String utf8 = "utf-8";          // = \xEF\xBB\xBF
	public static String utf16 = "utf-16";        // = \xFE\xFF \xFF\xFE
	public static String utf16be = "utf-16be";    // = \xFE\xFF
	public static String utf16le = "utf-16le";    // = \xFF\xFE
	public static String ascii = "ascii";
	public static String defaultEncoding = utf8;   // reading and writing put/skip a BOM unless the encoding is ascii or utf-16
	
	/**
	 * Invalid matches no case in the switches below, so it makes fileExists return false,
	 * deleteFile do nothing and copyFile fail.
	 */
	enum StoragePos { Invalid, InternalStorage, ExternalStorage, AssetsStorage };
	public static StoragePos defaultLogPos = StoragePos.ExternalStorage;
	
	// if fn exists, rename it to fn + n + ".txt" with the first free n below 20
	// (n = 20 when all are taken) and delete the slot after it
	public static void renameFile(String fn, StoragePos pos) {
		File f = new File(Globals.getExternalDataFilePath(fn));
		if ( f.exists() ) {
			int max = 20;
			int logNo = 0;
			// Finds the first free numbered slot; with fn0.txt and fn1.txt present and fn2.txt
			// free, logNo stops at 2, and when slots 0..19 are all taken the loop ends with logNo
			// = 20.
			for ( logNo = 0; logNo < max; logNo++ ) {
				File f2 = new File(Globals.getExternalDataFilePath(fn + logNo + ".txt"));
				if ( f2.exists() == false ) {
					break;
				}
			}
			// The slot after the target is deleted so that the next rotation finds a free slot
			// there; e.g. logNo 2 deletes fn3.txt, and logNo 19 or 20 wraps nextNo to 0 and
			// deletes fn0.txt.
			int nextNo = logNo + 1;
			if ( nextNo >= max ) {
				nextNo = 0;
			}
			
			{
				File f2 = new File(Globals.getExternalDataFilePath(fn + nextNo + ".txt"));
				if ( f2.exists() ) {
					f2.delete();
				}
				f.renameTo(new File(Globals.getExternalDataFilePath(fn + logNo + ".txt")));
			}
		}
	}
	
	public static void makeExternalDir(String path) {
		File f = new File(Globals.getExternalDataFilePath(path));
		if ( f.exists() == false ) {
			// mkdir creates only the last path element, so the parent must already exist.
			f.mkdir();
		}
	}
	
	public static boolean fileExists(String fullPath) {
		File f = new File(fullPath);
		return f.exists();
	}
	
	public static boolean fileExists(String frFn, StoragePos frPos) {
		boolean exists = false;
		switch (frPos) {
		case InternalStorage:
			exists = Globals.context.getFileStreamPath(frFn).exists();
			break;
		case ExternalStorage:
			exists = fileExists(Globals.getExternalDataFilePath(frFn));
			break;
		case AssetsStorage:
			// Assets have no File view, so existence is tested by opening the asset; a missing
			// asset throws and is reported as false, and an opened stream is closed at once.
			AssetManager assets = Globals.context.getAssets();
			try {
				InputStream in = assets.open(frFn);
				if ( in == null ) {
				}
				else {
					exists = true;
					in.close();
				}
			}
			catch (Exception e) {
				exists = false;
			}
			break;
		default:
			break;
		}
		return exists;
	}
	
	/**
	 * Assets and Invalid leave f null, so nothing is deleted; every error is swallowed and 0 is
	 * returned in all cases.
	 */
	public static int deleteFile(String fn, StoragePos pos) {
		try {
			File f = null;
			switch (pos) {
			case InternalStorage: {
				f = Globals.context.getFileStreamPath(fn);
				break;
			}
			case ExternalStorage: {
				f = new File(Globals.getExternalDataFilePath(fn));
				break;
			}
			default:
				break;
			}
			if ( f != null && f.exists() ) {
				f.delete();
			}
		}
		catch (Exception e) {
		}
		return 0;
	}
	
	public static int copyFile(String from, String to) throws IOException {
		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(from).getChannel();
			// FileOutputStream truncates or creates the target, and transferFrom copies src.size()
			// bytes into it from position 0; an IOException reaches the caller after both channels
			// are closed.
			dst = new FileOutputStream(to).getChannel();
			dst.transferFrom(src, 0, src.size());
		}
		finally {
			if ( src != null ) src.close();
			if ( dst != null ) dst.close();
		}
		return 0;
	}
	
	public static boolean copyFile(final String frFn, final StoragePos frPos, final StoragePos toPos, boolean overwrite) {
		return copyFile(frFn, frPos, frFn, toPos, overwrite);
	}
	
	// returns false when nothing, or only part, was copied
	public static boolean copyFile(final String frFn, final StoragePos frPos,
			final String toFn, final StoragePos toPos, boolean overwrite) {
		boolean error = false;
		AssetManager am = Globals.context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			String fullPath = null;
			
			//get input stream
			switch (frPos) {
			case AssetsStorage: {
				in = am.open(frFn);
				break;
			}
			case InternalStorage: {
				in = Globals.context.openFileInput(frFn);
				break;
			}
			case ExternalStorage: {
				in = new FileInputStream(Globals.getExternalDataFilePath(frFn));
				break;
			}
			default:
				error = true;
				break;
			}

			if ( error == false ) {
				//get output stream
				switch (toPos) {
				case InternalStorage: {
					File file = Globals.context.getFileStreamPath(toFn);
					// With overwrite false, an existing target sets error and nothing is written;
					// the input already opened is still closed in the finally block.
					if ( overwrite || file.exists() == false ) {
						out = Globals.context.openFileOutput(toFn, Activity.MODE_PRIVATE);
					}
					else {
						error = true;
					}
					break;
				}
				case ExternalStorage: {
					fullPath = Globals.getExternalDataFilePath(toFn);
					if ( overwrite || fileExists(fullPath) == false ) {
						out = new FileOutputStream(fullPath);
					}
					else {
						error = true;
					}
					break;
				}
				default: {
					error = true;
					break;
				}
				}
			}
			
			// Only reached with both streams open; an exception during the copy is logged and
			// turns into false, and whatever part was already written stays in the target.
			if ( error == false ) {
				copyFile(in, out);   // *** Main action ***
				out.flush();
			}
		}
		catch (Exception e) {
			Log.e("tag", "Failed to copy file: " + frPos.toString() + ":" + frFn + "->" +
					toPos.toString() + ":" + toFn, e);
			error = true;
		}
		finally {
			try {
				if ( in != null ) in.close();
				if ( out != null ) out.close();
			}
			catch (Exception e) {
			}
		}
		return !error;
	}
	
	// copies the whole stream through a 1 KB buffer
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	
	public static int createFolder(String path) {
	    File dir1 = new File(path);
	    if ( ! dir1.exists() ) {
			dir1.mkdir();
		}
		return 0;
	}

	public static long loadLongFromFile(String fn, StoragePos fromPos, long defaultValue) {
		long rtn = defaultValue;
		RmlFileReader myReader = null;
		try {
			myReader = new RmlFileReader(fn, fromPos, RmlFile.defaultEncoding);
			String line = myReader.readLine();
			myReader.close();
			// Nulling the reader after a successful close keeps the catch block from closing it a
			// second time.
			myReader = null;
			// An empty file gives a null line and a non-numeric line fails to parse; both throw
			// here, so defaultValue is returned, just as when the file cannot be opened.
			rtn = Long.parseLong(line);
		}
		catch (Exception e) {
			if ( myReader != null ) myReader.close();
		}
    	return rtn;
	}
	
	public static long saveLongToFile(String fn, StoragePos toPos, long valueToSave) {
		long rtn = 0;
		RmlFileWriter myWriter = null;
		try {
			// append is false, so the file is replaced by the single value line; errors are not
			// caught and reach the caller, and the return value is 0 on success.
			myWriter = new RmlFileWriter(fn, toPos, RmlFile.defaultEncoding, false);
			myWriter.writeLine("" + valueToSave);
		}
		finally {
			if ( myWriter != null ) myWriter.close();
		}
    	return rtn;
	}
	
	public static int loadIntFromFile(String fn, StoragePos fromPos, int defaultValue) {
		int rtn = defaultValue;
		RmlFileReader myReader = null;
		try {
			myReader = new RmlFileReader(fn, fromPos, RmlFile.defaultEncoding);
			String line = myReader.readLine();
			myReader.close();
			myReader = null;
			rtn = Integer.parseInt(line);
		}
		catch (Exception e) {
			if ( myReader != null ) myReader.close();
		}
    	return rtn;
	}
	
	public static int saveIntToFile(String fn, StoragePos toPos, int valueToSave) {
		int rtn = 0;
		RmlFileWriter myWriter = null;
		try {
			myWriter = new RmlFileWriter(fn, toPos, RmlFile.defaultEncoding, false);
			myWriter.writeLine("" + valueToSave);
		}
		finally {
			if ( myWriter != null ) myWriter.close();
		}
    	return rtn;
	}
	
	public static int saveStringLineToFile(String fn, StoragePos toPos, String stringToSave, boolean append) {
		int rtn = 0;
		RmlFileWriter myWriter = null;
		try {
			// With append true the line is added after the existing content; otherwise the file is
			// replaced.
			myWriter = new RmlFileWriter(fn, toPos, RmlFile.defaultEncoding, append);
			myWriter.writeLine(stringToSave);
		}
		finally {
			if ( myWriter != null ) myWriter.close();
		}
    	return rtn;
	}
	
	public static int saveStringToFile(String fn, StoragePos toPos, String stringToSave) {
		int rtn = 0;
		RmlFileWriter myWriter = null;
		try {
			myWriter = new RmlFileWriter(fn, toPos, RmlFile.defaultEncoding, false);
			myWriter.write(stringToSave);
		}
		finally {
			if ( myWriter != null ) myWriter.close();
		}
    	return rtn;
	}
	
	// fn is not full path
	public static String loadAllStringFromFile(String fn, StoragePos fromPos) {
		String rtn = "";
		RmlFileReader myReader = null;
		try {
			myReader = new RmlFileReader(fn, fromPos, RmlFile.defaultEncoding);
			while ( true ) {
				String line = myReader.readLine();
				if ( line == null ) {
					break;
				}
				else {
					// A newline is appended to every line read, so the result always ends with
					// '\n' unless the file is empty, in which case "" is returned.
					rtn = rtn + line + '\n';
				}
			}
		}
		finally {
			if ( myReader != null ) myReader.close();
		}
		return rtn;
	}
}
