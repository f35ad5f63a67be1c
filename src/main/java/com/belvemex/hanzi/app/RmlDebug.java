/*
 * Prints exception stack traces only while the shared traceStack flag is true.
 */
package com.belvemex.hanzi.app;

import android.util.Log;

public class RmlDebug
{
    public static boolean traceStack = true;

    public static void printStackTrace(Exception e)
    {
        if(traceStack)
            e.printStackTrace();
    }

    public static void printStackTrace(String tp, String info, Exception e)
    {
        // The message is logged at info level even when traceStack is false.
        Log.i(tp, info);
        if(traceStack)
            e.printStackTrace();
    }
}// class RmlDebug
