package com.bravebex.browser

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.bravebex.basevr.utils.FdLog

/**
 * The service that the browser engine starts with a crash report: the report is logged.
 */
class CrashHandler : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FdLog.e("CrashHandler", "browser crashed: ${intent?.extras}")
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
