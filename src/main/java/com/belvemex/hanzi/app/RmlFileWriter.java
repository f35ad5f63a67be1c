package com.belvemex.hanzi.app;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Buffered text writer over internal or external storage. A failed or unsupported open leaves
 * myBufferedWriter null, after which write and writeLine return 1.
 */
public class RmlFileWriter {
	BufferedWriter myBufferedWriter = null;
	String fullPath = null;
	
	public RmlFileWriter(String fn, RmlFile.StoragePos fr, String encode, boolean append) {
		try {
			fullPath = fn;
			switch (fr) {
			case InternalStorage: {
				// Append is kept only for a file that already has content, so a new or empty file
				// is opened fresh and gets a BOM.
				append = append && Globals.context.getFileStreamPath(fn).length() > 0;
				myBufferedWriter =
						new BufferedWriter(new OutputStreamWriter( Globals.context.openFileOutput(fn, append ? Activity.MODE_APPEND : Activity.MODE_PRIVATE),
								encode));
				break;
			}
			case ExternalStorage: {
				append = append && Globals.getExternalDataFile(fn).length() > 0;
				myBufferedWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(Globals.getExternalDataFilePath(fn), append), encode));
				break;
			}
			default:
				return;
			}
			
			// The BOM char is encoded by the writer itself: EF BB BF in utf-8, FE FF in utf-16be,
			// FF FE in utf-16le. Java's utf-16 encoder adds its own BOM, and appended text must
			// not repeat one.
			if ( append || encode.compareTo(RmlFile.ascii) == 0 || encode.compareTo(RmlFile.utf16) == 0 ) {
				// doesn't add a bom
			}
			else {
				// add a bom
				myBufferedWriter.write(0xFEFF);
			}
		}
		catch (Exception e) {
			RmlDebug.printStackTrace("Error writing:", fullPath, e);
		}
	}
	
	public int writeLine(String line) {
		if ( myBufferedWriter == null ) {
			return 1;
		}
		else {
			try {
				myBufferedWriter.write(line);
				myBufferedWriter.newLine();
			}
			catch (Exception e) {
				RmlDebug.printStackTrace("Error writing2:", fullPath, e);
				return 1;
			}
		}
		return 0;
	}
	
	public int write(String line) {
		if ( myBufferedWriter == null ) {
			return 1;
		}
		else {
			try {
				myBufferedWriter.write(line);
			}
			catch (Exception e) {
				RmlDebug.printStackTrace("Error writing2:", fullPath, e);
				return 1;
			}
		}
		return 0;
	}

	public void close() {
		try {
			if ( myBufferedWriter != null ) {
				myBufferedWriter.close();
				// Nulled so that a second close does nothing and later writes return 1.
				myBufferedWriter = null;
			}
		}
		catch (Exception e) {
			RmlDebug.printStackTrace("Error closing:", fullPath, e);
		}
	}
	
	public static void Test(String encoding) {
		RmlFileWriter rw = new RmlFileWriter("test" + encoding, Globals.defaultStatusPos, encoding, false);
		rw.writeLine("12345");
		rw.writeLine("567889");
		rw.close();
		RmlFileReader rr = new RmlFileReader("test" + encoding, Globals.defaultStatusPos, encoding);
		rr.readLine();
		String second = rr.readLine();
		rr.close();
		Log.i("************" + encoding, " Content:" + "(" + second + ")" + " ======Compare:" + second.compareTo("567889"));
	}
}
