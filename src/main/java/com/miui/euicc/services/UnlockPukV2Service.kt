package com.miui.euicc.services

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import broadcast.LocalBroadcast
import com.miui.euicc.LpaApplication
import com.miui.euicc.R
import com.miui.euicc.profileassistant.internal.NotificationChannels
import com.miui.euicc.scope.AndroidScope
import com.miui.euicc.scope.util.launchScope
import com.miui.euicc.util.LogUtil
import com.miui.euicc.util.ProfileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import app.euicc2.EuiccPrefs

/**
 * Foreground service that disables the profile with the given iccId. It can also record that
 * profile as PUK-locked, broadcasts the unlock action locally on success, and then stops itself.
 */
class UnlockPukV2Service : Service() {
    private var pukLocked = false
    private var iccId = ""
    private var retryCount: Int = 0
    private var scope: AndroidScope? = null
    private val pendingIccIds = ArrayDeque<String>()

    private fun disableProfile() {
        // The counter carries over between calls and starts, and is reset on success or when the
        // next queued profile starts. Five attempts are made; the sixth call moves on instead.
        retryCount += 1
        // When called from within the coroutine, this cancels the coroutine making the call. The
        // call is that coroutine's last step, so nothing is skipped.
        scope?.cancel()
        scope = launchScope(Dispatchers.IO) {
            if (retryCount > 5) {
                LogUtil.debug(TAG, "disableProfile max retry stop service!")
                disableNextOrStop()
                return@launchScope
            }
            // 防止lpa sdk 还没有初始化完成的情况，导致 disableProfile 异常
            if (LpaApplication.getInstance() == null || LpaApplication.getInstance().profileRegistry == null) {
                LogUtil.debug(TAG, "disableProfile lpa sdk init delay")
                // This is a single 300 ms wait. The disable call below runs whether or not
                // initialization has finished.
                delay(300)
            }
            val profile = ProfileUtil.getInstance().disableProfile(iccId, true)
            if (profile.code == 0) {
                retryCount = 0
                LogUtil.debug(TAG, "disable the profile iccId:$iccId successfully")
                val intent = Intent("com.miui.euicc.intent.action_UNLOCK_PUK")
                intent.putExtra("iccId", iccId)
                LocalBroadcast.getInstance(LpaApplication.getApplication())
                    .sendBroadcast(intent)
                disableNextOrStop()
            } else {
                LogUtil.debug(TAG, "disable the profile iccId:$iccId failed")
                delay(300)
                disableProfile()
            }
        }
    }

    // Moves on to the next queued profile, or stops the service when none is waiting.
    private fun disableNextOrStop() {
        val hasNext = synchronized(pendingIccIds) {
            iccId = pendingIccIds.removeFirstOrNull() ?: ""
            iccId.isNotEmpty()
        }
        if (hasNext) {
            retryCount = 0
            disableProfile()
        } else {
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.debug(TAG, "start to BG UnlockPukService")
        val channelId = NotificationChannels.createNotificationChannel(this, "Xiaomi_LPA_UNLOCKPUK_SERVICE")
        val notification: Notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Acme LPA - Unlock PUK Service")
            .setContentText("Disabling profile Processing")
            .setPriority(0)
            .setCategory("service")
            .setSmallIcon(R.drawable.ic_notification)
            .build()
        // This runs once per instance, before the first onStartCommand starts the work.
        startForeground(103, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope?.cancel()
        scope = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With a null intent, pukLocked from the previous start and the iccId still being
        // disabled, if any, are reused.
        var startIccId = iccId
        if (intent != null) {
            pukLocked = intent.getBooleanExtra("PukLocked", false)
            startIccId = intent.getStringExtra("params_euicc_iccid") ?: ""
            LogUtil.debug(TAG, "intent params pukLocked:$pukLocked iccId:$startIccId")
        }
        if (TextUtils.isEmpty(startIccId)) {
            LogUtil.debug(TAG, "iccid isEmpty")
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        if (pukLocked) {
            // add to profile locked list if need
            val pukLockedProfileList =
                EuiccPrefs.getPukLockedProfileListV2() as HashSet<String>
            // A set is used, so recording the same iccId again leaves a single entry.
            pukLockedProfileList.add(startIccId)
            EuiccPrefs.setPukLockedProfileListV2(pukLockedProfileList)
        }
        synchronized(pendingIccIds) {
            if (iccId.isEmpty() || iccId == startIccId) {
                iccId = startIccId
            } else {
                pendingIccIds.addLast(startIccId)
                return super.onStartCommand(intent, flags, startId)
            }
        }
        disableProfile()
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private const val TAG = "Euicc-UnlockPukV2Service"
    }

}
