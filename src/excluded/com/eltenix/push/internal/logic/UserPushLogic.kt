/*
 * Coordinates push notifications by setting up Firebase, keeping the enabled flag persisted
 * through PushBase, delivering the device token to EventsRouter and the listener, and replaying
 * opened or received events that were queued before analytics was initialized. The shared state is
 * pushEnabled, devicePushToken and pushListener. initUserPushLogic loads the saved enabled flag.
 * startPushService requests the token asynchronously and then replays the queue at once. setIntent
 * either hands a notification tap to systemPushLogic or queues it. setPushListener replays the
 * current token and the last stored received and opened messages to a listener that is attached
 * late.
 */
package com.eltenix.push.internal.logic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.logic.notification.ActionType
import com.eltenix.push.internal.services.PushService
import com.eltenix.push.internal.utils.ConfigData
import com.eltenix.push.internal.utils.PushBase
import com.eltenix.push.internal.utils.PushConverter
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 *
 * For internal use
 */

class UserPushLogic(
    val appContext: Context,
    val pushService: PushService,
    val systemPushLogic: ISystemPushLogic
) : IUserPushLogic {

    /**
     * Stays true until initUserPushLogic loads the saved state, and is exposed through pushState.
     */
    var pushEnabled = true
    /**
     * Set only when the token callback in startPushService delivers a non-null token.
     */
    override var devicePushToken: String? = null
    private var pushListener: DTDPushListener? = null

    override fun initFirebaseOptions(firebaseData: FirebaseData): FirebaseOptions? {
        val options = pushService.loadFirebaseOptions(firebaseData)
        // A null result is reported to the listener and the log, and the null is returned to the
        // caller.
        if (options == null) {
            pushListener?.onPushServiceRegistrationFailed("FirebaseOptions is not correct. Push notification can't work.")
            EventsRouter.sendLog(
                DTDLogLevel.Debug,
                "FirebaseOptions is not correct. Push notification can't work.",
                null
            )
        } else {
            // FirebaseApp.initializeApp throws IllegalStateException when the default app already
            // exists, so a repeated call keeps the existing app and still returns the options.
            try {
                FirebaseApp.initializeApp(appContext, options)
            } catch (_: IllegalStateException) {
            }
        }
        return options
    }

    override fun initUserPushLogic(runByAnalytics: Boolean) {
        // When analytics is not ready and runByAnalytics is true, the method returns early and
        // pushEnabled keeps its default.
        if (!EventsRouter.isInit() && runByAnalytics) {
            EventsRouter.sendLog(
                DTDLogLevel.Error, "Do not use DTDMessaging module before initialize DTDAnalytics!", null
            )
            return
        }

        // Without Google services the saved enabled state is never loaded.
        if (!pushService.checkGoogleServices()) return

        // On Android 13 and later a missing notification permission is only logged, and setup
        // continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && appContext.checkCallingOrSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            EventsRouter.sendLog(
                DTDLogLevel.Warning,
                "Notifications don't work. Permission android.permission.POST_NOTIFICATIONS is not granted.",
                null
            )
        }

        pushEnabled = PushBase.loadNotificationsState(appContext)
    }

    override fun pushIsAllowed(isAllowed: Boolean) {
        // Only a real change is saved and reported, so repeating the same value does nothing; with
        // a known token the new flag is sent, and the listener hears success only when push is
        // enabled.
        if (pushEnabled != isAllowed) {
            pushEnabled = isAllowed
            PushBase.saveNotificationsState(appContext, pushEnabled)

            devicePushToken?.let {
                EventsRouter.sendPushToken(it, pushEnabled)
                if (pushEnabled) {
                    pushListener?.onPushServiceRegistrationSuccessful(it)
                }
            }
        }
    }

    /**
     * Replays events queued while analytics was not initialized, using the timestamps stored in
     * the queue. The queue is kept until analytics is initialized.
     */
    fun processTokensToSending() {
        // Each entry is a JSON string read through PushConverter keys; the casts expect the
        // timestamp as Long and the push id as Int.
        val savedTokensArray = PushBase.loadTokensToSending(appContext)
        repeat(savedTokensArray.length()) { i ->
            val json = savedTokensArray[i] as String
            val pushType = PushConverter.getByKey(PushConverter.Keys.PushType, json)
            val timeStamp = PushConverter.getByKey(PushConverter.Keys.Timestamp, json) as Long
            val pushId = PushConverter.getByKey(PushConverter.Keys.PushId, json) as Int
            //type of PushOpened event
            if (pushType == PushConverter.PushType.PushOpened.name && EventsRouter.isInit()) {
                var buttonId: String? = PushConverter.getByKey(PushConverter.Keys.ButtonId, json) as String?
                val isApiSource: Boolean = PushConverter.getByKey(PushConverter.Keys.IsApiSource, json) as Boolean
                val isPerformed: Boolean = PushConverter.getByKey(PushConverter.Keys.IsPerformed, json) as Boolean
                val isHidden: Boolean = PushConverter.getByKey(PushConverter.Keys.IsHidden, json) as Boolean

                // An empty button id is treated as no button before sending and saving.
                if (buttonId == "")
                    buttonId = null

                EventsRouter.sendPushOpened(timeStamp, pushId, buttonId)
                // The used record gets the current time, while the event itself keeps the queued
                // timestamp.
                PushBase.saveUsedToken(
                    appContext,
                    System.currentTimeMillis(),
                    PushConverter.PushType.PushOpened,
                    pushId,
                    isApiSource,
                    isPerformed,
                    isHidden,
                    buttonId
                )

            } else if (pushType == PushConverter.PushType.PushReceived.name && EventsRouter.isInit()) {
                EventsRouter.sendPushReceived(timeStamp, pushId) //type of PushReceived event
            }
        }
        // The queue is cleared as a whole, so entries of any other type are dropped as well.
        if (EventsRouter.isInit()) PushBase.clearTokensToSending(appContext)
    }

    override fun startPushService() {
        // The callback pair carries the token first and an error message second, and each one is
        // handled independently when non-null.
        pushService.obtainFireBaseToken { result ->
            result.first?.let {
                devicePushToken = it
                EventsRouter.sendPushToken(devicePushToken!!, pushEnabled)
                pushListener?.onPushServiceRegistrationSuccessful(it)
            }

            result.second?.let {
                pushListener?.onPushServiceRegistrationFailed(it)
            }
        }

        // Runs right after the token request without waiting for the callback.
        processTokensToSending()
    }

    override fun setIntent(pIntent: Intent) {
        try {
            @Suppress("UNCHECKED_CAST")
            val messageAsHashMap =
                pIntent.getSerializableExtra(ConfigData.MESSAGE_BUNDLE) as HashMap<String, String>
            val message = DTDPushMessage(messageAsHashMap)
            val clickedButtonId: String? = pIntent.getStringExtra(ConfigData.BUTTON_ID_BUNDLE)
            // Removing the extras keeps a re-delivered intent from being reported a second time.
            pIntent.removeExtra(ConfigData.MESSAGE_BUNDLE)
            pIntent.removeExtra(ConfigData.BUTTON_ID_BUNDLE)

            // When analytics is ready systemPushLogic handles the tap; otherwise the tap is queued
            // with the current time, and the following replay leaves it queued.
            if (EventsRouter.isInit()) {
                systemPushLogic.checkSavedData(
                    appContext, message, clickedButtonId
                )
            } else {
                PushBase.saveTokensToSending(
                    appContext,
                    System.currentTimeMillis(),
                    PushConverter.PushType.PushOpened,
                    message.systemId,
                    message.isApiSource,
                    message.isPerformed,
                    message.isHidden,
                    clickedButtonId
                )
            }
            processTokensToSending()

        } catch (e: Exception) {
            // Any failure, such as a missing or wrong message extra that breaks the cast, is only
            // logged.
            EventsRouter.sendLog(DTDLogLevel.Error, ConfigData.elteNixTag, e)
        }
    }

    override val pushState: Boolean
        get() = pushEnabled

    override fun setPushListener(pushListener: DTDPushListener) {
        this.pushListener = pushListener
        systemPushLogic.setPushListener(pushListener)
        // A listener attached after the token arrived is told about it immediately.
        if (!devicePushToken.isNullOrEmpty()) {
            pushListener.onPushServiceRegistrationSuccessful(devicePushToken!!)
        }

        val lastPushReceived = PushBase.loadLastPushReceived(appContext)
        // Replays the last stored received message, if one exists.
        if (!lastPushReceived.message.isEmpty()) {
            pushListener.onPushNotificationReceived(lastPushReceived.message)
        }

        val lastPushOpen = PushBase.loadLastPushOpen(appContext)
        if (!lastPushOpen.message.isEmpty()) {
            val pushOpen = DTDPushMessage(HashMap(lastPushOpen.message))
            // The stored action type key is matched against ActionType keys, and a key with no
            // match leaves actionType null.
            lastPushOpen.actionType?.let { actionType ->
                pushOpen.actionType =
                    ActionType.values().firstOrNull { it.key == actionType }
            }
            pushListener.onPushNotificationOpened(
                pushOpen, systemPushLogic.getClickedButton(pushOpen, lastPushOpen.actionId)
            )
        }
    }
}
