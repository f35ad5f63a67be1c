/*
 * Opens a text file with the given charset from app-internal storage, the external data path or
 * the bundled assets. Unless the charset is the ascii or utf16 one, it skips leading
 * byte-order-mark characters, then returns lines until close is called. Errors are logged rather
 * than thrown. If the open fails, the reader stays null, so readLine logs the resulting exception
 * and returns null.
 */
package com.belvemex.hanzi.app;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class RmlFileReader {
	BufferedReader myBufferedReader = null;
	String fullPath = null;
	
	public RmlFileReader(String fn, RmlFile.StoragePos fr, String encode) {
		try {
			fullPath = fn;
			switch (fr) {
			case InternalStorage: {
				myBufferedReader = new BufferedReader(new InputStreamReader(Globals.context.openFileInput(fn), encode));
				break;
			}
			case ExternalStorage: {
				myBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(Globals.getExternalDataFilePath(fn)), encode));
				break;
			}
			case AssetsStorage: {
				AssetManager assets = Globals.context.getAssets();
				myBufferedReader = new BufferedReader(new InputStreamReader(assets.open(fn), encode));
				break;
			}
			default:
				break;
			}
			
			if ( encode.compareTo(RmlFile.ascii) == 0 || encode.compareTo(RmlFile.utf16) == 0 ) {
				// doesn't skip the bom
			}
			else {
				// skip the bom
				char[] bom = new char[16];
				// The mark must cover the 5 chars read below so that reset can rewind to the
				// start.
				myBufferedReader.mark(16);
				myBufferedReader.read(bom, 0, 5);
				int i = 0;
				for ( i = 0; i < 5; i++ ) {
					if ( bom[i] == 0xFEFF ) {
						;
					}
					else {
						break;
					}
				}
				myBufferedReader.reset();
				myBufferedReader.skip(i);
			}
		}
		catch (Exception e) {
			RmlDebug.printStackTrace("Error Open:", fullPath, e);
		}
	}
	
	public String readLine() {
		String line = null;
		try {
			line = myBufferedReader.readLine();
		}
		catch (Exception e) {
			RmlDebug.printStackTrace("Error read:", fullPath, e);
		}
		return line;
	}

	public void close() {
		try {
			if ( myBufferedReader != null ) {
				myBufferedReader.close();
				// Nulling the reader makes a second close do nothing.
				myBufferedReader = null;
			}
		}
		catch (Exception e) {
			RmlDebug.printStackTrace("Error close:", fullPath, e);
		}
	}
}
