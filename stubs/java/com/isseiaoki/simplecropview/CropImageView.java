/*
 * Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which no registry serves: own code
 * written from the app's calls. An ImageView that shows a picture with its crop frame, turns it by
 * quarter turns, crops the frame (the whole picture for FREE, the largest centred square for SQUARE),
 * scales the crop to the output size (the last of setOutputWidth / setOutputHeight, keeping the
 * shape) and writes it (JPEG to a .jpg/.jpeg target, PNG otherwise). Unlike the library's, the
 * frame cannot be dragged. The work runs off the main thread; the callbacks run on it.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends ImageView {
    /**
     * Only FREE and SQUARE exist in this stub; SimpleCropView's CropMode also has fixed-ratio,
     * fit-image, custom and circle modes.
     */
    public enum CropMode { FREE, SQUARE }

    public enum RotateDegrees {
        /**
         * Only quarter turns either way exist here; the library's RotateDegrees also has 180 and
         * 270 degree values in both directions.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Largest side a picture is decoded to. */
    private static final int MAX_SIDE = 2048;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "crop");
        t.setDaemon(true);
        return t;
    });

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropMode cropMode = CropMode.FREE;
    private int angle;
    private int outputWidth, outputHeight;
    private Bitmap source;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach ImageView only, so none of the library's scv_ XML attributes (crop
     * mode, frame colour and the like) is read here. The frame is always the white 3 dp stroke set
     * below, and the mode stays FREE until setCropMode is called.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setOutputWidth(int width) {
        outputWidth = width;
        outputHeight = 0;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
        outputWidth = 0;
    }

    public void rotateImage(RotateDegrees degrees) {
        angle = (angle + degrees.getValue() + 360) % 360;
        if (source != null) setImageBitmap(rotate(source));
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(LoadCallback callback) {
            WORKER.execute(() -> {
                try {
                    Bitmap b = decode(uri);
                    main.post(() -> {
                        source = b;
                        angle = 0;
                        setImageBitmap(b);
                        callback.onSuccess();
                    });
                } catch (Throwable e) {
                    main.post(() -> callback.onError(e));
                }
            });
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(CropCallback callback) {
            int turn = angle, outW = outputWidth, outH = outputHeight;
            CropMode mode = cropMode;
            WORKER.execute(() -> {
                try {
                    Bitmap turned = rotate(decode(uri), turn);
                    Rect r = frame(turned.getWidth(), turned.getHeight(), mode);
                    int w = r.width(), h = r.height();
                    if (outW > 0) {
                        h = Math.max(1, Math.round((float) h * outW / w));
                        w = outW;
                    } else if (outH > 0) {
                        w = Math.max(1, Math.round((float) w * outH / h));
                        h = outH;
                    }
                    Bitmap cropped = Bitmap.createBitmap(turned, r.left, r.top, r.width(), r.height());
                    Bitmap out = Bitmap.createScaledBitmap(cropped, w, h, true);
                    main.post(() -> callback.onSuccess(out));
                } catch (Throwable e) {
                    main.post(() -> callback.onError(e));
                }
            });
        }
    }

    public class SaveRequest {
        private final Bitmap bitmap;

        SaveRequest(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void execute(Uri target, SaveCallback callback) {
            WORKER.execute(() -> {
                String name = String.valueOf(target.getLastPathSegment()).toLowerCase();
                boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
                try (OutputStream out = "file".equals(target.getScheme()) ? new FileOutputStream(target.getPath())
                        : getContext().getContentResolver().openOutputStream(target)) {
                    if (out == null || !bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out)) {
                        throw new IOException("cannot write " + target);
                    }
                    main.post(() -> callback.onSuccess(target));
                } catch (Throwable e) {
                    main.post(() -> callback.onError(e));
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) return;
        Rect r = frame(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight(), cropMode);
        RectF shown = new RectF(r);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(shown, framePaint);
    }

    private static Rect frame(int w, int h, CropMode mode) {
        if (mode == CropMode.FREE) return new Rect(0, 0, w, h);
        int s = Math.min(w, h);
        return new Rect((w - s) / 2, (h - s) / 2, (w - s) / 2 + s, (h - s) / 2 + s);
    }

    private Bitmap rotate(Bitmap b) {
        return rotate(b, angle);
    }

    private static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees == 0) return b;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) o.inSampleSize *= 2;
        Bitmap b;
        try (InputStream in = open(uri)) {
            b = BitmapFactory.decodeStream(in, null, o);
        }
        if (b == null) throw new IOException("not a picture: " + uri);
        return b;
    }

    private InputStream open(Uri uri) throws FileNotFoundException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(String.valueOf(uri));
        return in;
    }
}
