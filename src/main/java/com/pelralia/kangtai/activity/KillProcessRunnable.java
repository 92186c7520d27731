/*
 * When run, ends the app's own process at once by passing its pid to Process.killProcess.
 */
package com.pelralia.kangtai.activity;

class KillProcessRunnable implements Runnable {
    final MainActivity activity;

    KillProcessRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
