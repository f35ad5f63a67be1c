/*
 * Static UI and text helpers: toasts and alert dialogs, blocking dialogs that wait for the user's
 * answer, a packed integer form of today's date, and conversion between tone-marked pinyin and a
 * numbered form. The blocking dialogs show an AlertDialog and then call Looper.loop() on the
 * calling thread, which keeps dispatching messages until a button handler throws a
 * RuntimeException. That exception unwinds out of loop(), is caught, and the answer is read from a
 * static field that the handler set before throwing. Because the answers live in static fields,
 * these dialogs share state and must not overlap.
 */
package com.belvemex.hanzi.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Calendar;

public class RmlHelper {
	static Activity alarmContext;
	/**
	 * Lazily loaded by getPinyinOriginalFormat and kept for later calls.
	 */
	public static RmlDictionary simpleToOriginal = null;
	static class RmlException extends Exception {
		public RmlException() {
			
		}
	}
	
	public static void sleep(long i) {
    	try {
	    	Thread.sleep(i);
    	}
    	catch (Exception e) {
			Log.i ("Exception in sleep", e.getMessage());
    	}
	}
	
	public static long getCurrentDate() {
		Calendar cdt = Calendar.getInstance();
		int day = cdt.get(Calendar.DAY_OF_MONTH);
		int month = cdt.get(Calendar.MONTH);
		int year = cdt.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1; packing as year*10000 + month*100 + day
		// keeps later dates numerically larger, so results compare in date order.
		return year * 10000 + (month + 1) * 100 + day;
	}
	
	// look up the toned form of a simple pinyin in the pinyin map
	public static String getPinyinOriginalFormat(String pinyinSimple) {
		String rtn = pinyinSimple;
		if ( simpleToOriginal == null ) {
			simpleToOriginal = new RmlDictionary(Globals.pinYinMapFileName);
		}
		do {
			if ( simpleToOriginal == null ) {
				break;
			}
			// When the word has no entry, the input is returned unchanged; a found entry's text
			// has its newlines removed.
			RmlDictionary.Entry entry = simpleToOriginal.getItemOfWord(pinyinSimple);
			if ( entry == null ) {
				break;
			}
			rtn = entry.explain.replace("\n", "");
		} while ( false );
		return rtn;
	}
	
	public static String getPinyinSimpleFormat(String pinyinOriginal) {
		String rtn = pinyinOriginal;
		final String yinyunWithDiao1 = "\u0101\u00e1\u01ce\u00e0\u014d\u00f3\u01d2\u00f2\u0113\u00e9\u011b\u00e8\u012b\u00ed\u01d0\u00ec\u016b\u00fa\u01d4\u00f9\u01d6\u01d8\u01da\u01dc\ue7c7\u0144";
		final String yin = "aaaaooooeeeeiiiiuuuuvvvvmn";
		final String diao = "12341234123412341234123422";
		// Each table character at index i maps to the plain letter yin.charAt(i) and the tone
		// digit diao.charAt(i); only the first table character, in table order, that occurs in the
		// input is replaced. For example, a hit at table index 5 at word position 1 gives the
		// first letter, then 'o', then the rest of the word, then '2'.
		for ( int i = 0; i < yinyunWithDiao1.length(); i++ ) {
			String yinyunDiao = yinyunWithDiao1.substring(i, i+1);
			int pos = pinyinOriginal.indexOf(yinyunDiao);
			if ( pos >= 0 ) {
				if ( pos > 0 ) {
					rtn = pinyinOriginal.substring(0,pos);
				}
				else {
					rtn = "";
				}
				rtn = rtn + yin.charAt(i);
				if ( pos < pinyinOriginal.length() ) {
					rtn += pinyinOriginal.substring(pos+1, pinyinOriginal.length());
				}
				rtn = rtn + diao.charAt(i);
				rtn = rtn.replace('\u00fc', 'v');
				break;
			}
		}
		return rtn;
	}
	
	public static void showAlarmAndQuit(Activity con, String title, String message) {
		// Kept in a static field so that the click listener can finish the activity that showed
		// the dialog.
		alarmContext = con;
		new AlertDialog.Builder(con)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alarmContext.finish();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}
	
	public static void showMessage(Activity con, String title, String message) {
		new AlertDialog.Builder(con)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}
	
	private static boolean mResult;
	public static boolean getYesNoWithExecutionStop(String title, String message, Context context){
		        mResult = false;
		        try{
		            // The no-argument Handler binds to the calling thread's Looper; if that thread
		            // has none, the constructor throws and the method returns false.
		            final Handler handler = new Handler() {
		                @Override
		                public void handleMessage(Message mesg) {
		                    throw new RuntimeException();
		                }
		            };
	
		            AlertDialog.Builder alert = new AlertDialog.Builder(context);
		            alert.setTitle(title);
		            alert.setMessage(message);
		         
		            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                        mResult = true;
		                        // The button only records the answer; the message it posts is
		                        // handled inside the nested loop below, where handleMessage throws
		                        // to end the wait.
		                        handler.sendMessage(handler.obtainMessage());
		                }
		            });
		            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                        mResult = false;
		                        handler.sendMessage(handler.obtainMessage());
		                }
		            });
		            alert.show();
		            
		            try {
		                context.getMainLooper();
		                // Blocks here and keeps the UI responsive by running the message queue
		                // until the handler's exception breaks out of the loop.
		                Looper.loop();
		            } catch(RuntimeException e2) {}
		        }catch(Exception e){
		        }
		        return mResult;
		    }
	
	static int checkedItemNo = -1;
	static boolean done = false;
	public static int chooseFromListDialog(final String title, final String[] strings, Context context) {
		try {
			// Once OK is pressed this is replaced by the checked position, which is -1
			// (ListView.INVALID_POSITION) if the user pressed OK with no item chosen, since the
			// list starts with no selection.
			checkedItemNo = 0;
			final AlertDialog.Builder builder = new AlertDialog.Builder(context)
	        .setCancelable(false)
			.setTitle(title)
	       .setSingleChoiceItems(strings, -1, null)
	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                 ListView lw = ((AlertDialog)dialog).getListView();
	                 checkedItemNo = lw.getCheckedItemPosition();
	                 done = true;
	                 dialog.dismiss();
	                 // Throwing from the click handler is what ends the Looper.loop() call below
	                 // and returns control to the caller.
	                 throw new RuntimeException();
	            }
	        });
			final AlertDialog ad = builder.create();
	        ad.show();

			try {
				Looper.loop(); // Start loop
	        }
	        catch (RuntimeException e) {
	        }
		}
		catch (Exception e) {
		}

		return checkedItemNo;
	}
	
	static String dialogReturnString = "";
	public static String getAnInputString(final String title, Context context) {
		dialogReturnString = "";
		try {
			final EditText input = new EditText(context);
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
		        .setCancelable(false)
				.setTitle(title)
		       .setView(input)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int whichButton) {
		               // The text is copied before throwing, because the exception ends the wait
		               // and the caller then reads dialogReturnString.
		               dialogReturnString = input.getText().toString();
		               throw new RuntimeException();
		           }
		       });
			AlertDialog ad = builder.create();
	        ad.show();

	        try {
	            Looper.loop(); // Start loop
	        }
	        catch (RuntimeException e) {
	        }
		}
		catch (Exception e) {
		}

		return dialogReturnString;
	}
	
	public static void showError(Context context, String errorMessage, Exception e) {
		Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
		Log.e("Error", errorMessage, e);
	}
	
	static boolean chooseYes = false;
	public static boolean chooseYesFor(Context context, final String title) {
		try {
			// Reset before each use, because the same static field carries the answer of every
			// call.
			chooseYes = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setTitle(title)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					chooseYes = true;
					// Both buttons throw after setting chooseYes; a dialog dismissed without a
					// button leaves the loop running, since this builder is cancelable.
					throw new RuntimeException();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					chooseYes = false;
					throw new RuntimeException();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();

			try {
				Looper.loop(); // Start loop
			}
			catch (RuntimeException e) {
			}
		}
		catch (Exception e) {
		}
	
		return chooseYes;
	}
    
	public static void showShort(String message) {
		// Uses the global context rather than an Activity, so these toasts can be shown from code
		// without a Context at hand.
		Toast.makeText(Globals.context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLong(String message) {
		Toast.makeText(Globals.context, message, Toast.LENGTH_LONG).show();
	}
}
