/*
 * Sends messages to Android's Log under the tag WalletAPI, but only while RestEngine.isCofTest is
 * true; otherwise each call does nothing.
 */
package pl.tallatia.cofinapp.module.api.utils;

import android.util.Log;

import pl.tallatia.cofinapp.module.api.core.RestEngine;

public class Logs {

    static public void i(String message) {
        if(RestEngine.isCofTest){
            Log.i("WalletAPI", message);
        }
    }

    static public void d(String message) {
        if(RestEngine.isCofTest){
            Log.d("WalletAPI", message);
        }
    }

    static public void e(String message) {
        if(RestEngine.isCofTest){
            Log.e("WalletAPI", message);
        }
    }

    static public void e(Throwable error) {
        if(RestEngine.isCofTest){
            Log.getStackTraceString(error);
        }
    }
}
