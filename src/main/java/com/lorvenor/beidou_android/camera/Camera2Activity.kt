/*
 * Wraps the system camera: it picks a file in the app's external pictures directory, gives the
 * camera a FileProvider URI to it with write permission, and reports the file's path back once the
 * camera returns. The path is kept in the instance state, so when the activity is recreated while
 * the camera is open, onCreate reuses the file and does not launch the camera again.
 */
package com.lorvenor.beidou_android.camera

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.lorvenor.beidou_android.base.BaseActivity
import java.io.File

/**
 * Takes a picture with the system camera into a file of the app; RESULT_OK carries the file's path
 * in the extra "thumbPath". No picture (cancelled, or no camera app) gives RESULT_CANCELED.
 */
class Camera2Activity : BaseActivity() {
    private lateinit var photo: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val kept = savedInstanceState?.getString("thumbPath")
        // A new file is named after the current time in milliseconds, as <millis>.jpg.
        photo = if (kept != null) File(kept)
        else File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")
        // A restored instance is already waiting for the camera's result, so launching again would
        // open a second camera.
        if (kept != null) return
        // The authority must match the provider declared for the app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileProvider", photo)
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1)
        } catch (e: ActivityNotFoundException) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("thumbPath", photo.path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The length check treats an empty or missing file as no picture even when the camera
        // reports OK.
        if (resultCode == RESULT_OK && photo.length() > 0) {
            setResult(RESULT_OK, Intent().putExtra("thumbPath", photo.path))
        }
        finish()
    }
}
