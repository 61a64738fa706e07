/*
 * A TimerTask whose run posts to the Handler a call that unmutes the system audio stream through
 * the fragment's AudioManager, logging any exception.
 */
package ru.pribeto.catalog.fragments

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import java.util.TimerTask
import ru.pribeto.catalog.utils.MLog

class CameraSoundTask(private val handler: Handler, private val fragment: CameraXFragment) : TimerTask() {
    override fun run() {
        handler.post {
            try {
                // context!! throws when the fragment has no context; the catch below logs it.
                val audioManager = fragment.context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE,
                    0
                )
            } catch (e: Exception) {
                e.printStackTrace()
                MLog.e("Catalog:CameraXFrg:", e.toString())
            }
        }
    }

}
