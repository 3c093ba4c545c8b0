/* Stand-in for SimpleCropView's callback (see CropImageView): the cropped picture, or why there is none. */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
