/* Stand-in for SimpleCropView's callback (see CropImageView): where the picture was written, or why not. */
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri uri);

    void onError(Throwable e);
}
