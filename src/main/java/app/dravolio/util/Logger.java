/*
 * Wraps Android logging under a fixed tag, except errorTagged, which takes a tag; every method
 * prints only when the static enabled flag is true, and it starts false.
 */
package app.dravolio.util;

import android.util.Log;

public final class Logger {

    public static boolean enabled = false;

    public static void debug(String msg){
        if(enabled){

            Log.d("FIR_SDK",msg);
        }
    }


    public static void debugOut(String msg){

        if(enabled){

            Log.d("FIR_SDK", msg);
        }
    }

    public static void error(String msg){
        if(enabled){

            Log.e("FIR_SDK", msg);
        }
    }

    public static void errorTagged(String tag,String msg){
        if(enabled){

            Log.e(tag, msg);
        }
    }

}
