/*
 * Lets the user crop and rotate an image whose Uri arrives as the intent's data, then returns the
 * Uri of the saved cropped PNG. onCreate reads the output size and crop mode from extras, creates
 * a timestamped file in external storage once both permissions are granted, wires the buttons and
 * loads the image into cropImageView. The crop button chains crop and then save through callbacks.
 * Only a successful save sets RESULT_OK; any load, crop or save error just finishes without
 * setting a result.
 */
package com.lorvenor.beidou_android.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment

import androidx.core.content.ContextCompat

import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback
import com.isseiaoki.simplecropview.callback.SaveCallback

import kotlinx.android.synthetic.main.activity_crop.*

import java.io.File

class CropActivity : BaseActivity() {
    /**
     * Result cached by getPersimmion; nothing here resets it, so once true it stays true.
     */
    var isPermission = false
    /**
     * Defaults of 48 are overwritten from the "width" and "height" extras in onCreate and serve as
     * fallbacks for the output size.
     */
    var width = 48
    var height = 48
    val REQUESTED_PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    )
    /**
     * Both permissions are always requested together under this code.
     */
    val PERMISSION_REQ_CODE = 128

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        width = intent.getIntExtra("width", 48)
        height = intent.getIntExtra("height", 48)
        setContentView(R.layout.activity_crop)

        // The name is the current millisecond clock followed by "tmp.png", so a clock value of
        // 1234 gives 1234tmp.png in the external storage root.
        val saveUri =  File(Environment.getExternalStorageDirectory(), System.currentTimeMillis().toString() + "tmp.png")
        // The file is created only when both permissions are already granted; otherwise a
        // permission request starts and no file is created here.
        if (getPersimmion()) {
            if (!saveUri.exists()) {
                if (!saveUri.createNewFile()) {
                    finish()
                }
            }
        }

        rotateColockwise.setOnClickListener {
            cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D)
        }
        rotateAnticlockwise.setOnClickListener {
            cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D)
        }
        back.setOnClickListener {
            finish()
        }
        // 裁剪后保存到临时文件并返回其 Uri
        crop.setOnClickListener {
            // crop is given the same source Uri that load used, and the cropped bitmap is then
            // handed to save.
            cropImageView.crop(intent.data).execute(object : CropCallback {
                override
                fun onSuccess(cropped: Bitmap) {
                    cropImageView.save(cropped).execute(Uri.fromFile(saveUri), object : SaveCallback {
                        override
                        fun onSuccess(uri: Uri) {
                            // The caller receives the saved file's Uri as the data of the result
                            // intent.
                            setResult(RESULT_OK, Intent().setData(uri))
                            finish()
                        }

                        override
                        fun onError(e: Throwable) {
                            finish()
                        }
                    })
                }

                override
                fun onError(e: Throwable) {
                    finish()
                }
            })
        }
        var cropMode = intent.getStringExtra("mode")
        // A missing or empty "mode" falls back to FREE; any other string must exactly match a
        // CropMode constant name, because valueOf throws otherwise.
        cropMode = if (cropMode.isNullOrEmpty()) CropImageView.CropMode.FREE.name else cropMode

        cropImageView.setCropMode(CropImageView.CropMode.valueOf(cropMode))
        // The extra is read again with the earlier value as its default, so the output width is
        // the extra, or 48 when it is absent.
        cropImageView.setOutputWidth(intent.getIntExtra("width", width))
        cropImageView.setOutputHeight(intent.getIntExtra("height", height))

        // Nothing is needed after a successful load, but a load failure closes the screen.
        cropImageView.load(intent.data).execute(object : LoadCallback {
            override
            fun onSuccess() {

            }

            override
            fun onError(e: Throwable) {
                finish()
            }
        })
    }


    /**
     * Returns true only when both checks pass; the && stops after the first missing permission, so
     * only one request is issued.
     */
    private fun getPersimmion(): Boolean {
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_CODE)
                && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_CODE)) {
            isPermission = true
        }
        return isPermission
    }

    /**
     * When the permission is missing, this requests the whole REQUESTED_PERMISSIONS array rather
     * than only the one being checked, and returns false while the answer arrives later.
     */
    private fun checkSelfPermission(permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(this@CropActivity,
                        permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(REQUESTED_PERMISSIONS, requestCode)
            return false
        }
        return true
    }
}
