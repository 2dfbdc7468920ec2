/*
 * Keeps one app-wide busy flag: lockFor raises it and posts a task that clears it after the given
 * delay.
 */
package com.velrivel.army.photosuit.montage.cache;

import android.os.Handler;

public class ActionGate {
    private static boolean busy = false;
    /**
     * Created without a Looper, so it posts to the looper of the thread that first loads this
     * class.
     */
    private static Handler handler = new Handler();
    static Runnable resetTask = new Runnable() {

        @Override
        public void run(){
            busy = false;
        }
    };
    
    public static void lockFor(long millis){
        busy = true;
        handler.postDelayed(resetTask, millis);
    }    
    
    public static boolean isBusy(){
        return busy;
    }
}
