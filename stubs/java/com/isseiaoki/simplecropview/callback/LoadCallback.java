/* Stand-in for SimpleCropView's callback (see CropImageView): the picture is shown, or it could not be read. */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
