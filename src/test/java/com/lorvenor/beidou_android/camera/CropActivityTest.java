/*
 * Robolectric tests of cropping and of taking a picture. Two tests open CropActivity as a square
 * 400x400 crop of a generated picture and check the result code. After a rotate and a crop they
 * also check the written PNG's folder, size and pixels. The third test checks that Camera2Activity
 * asks a camera app to capture into a file and returns that file's path.
 */
package com.lorvenor.beidou_android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.isseiaoki.simplecropview.CropImageView;
import com.lorvenor.beidou_android.R;
import com.lorvenor.testing.Stubs;

import org.junit.Test;
import org.robolectric.Robolectric;
import com.lorvenor.testing.AppTest;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Native graphics make bitmaps hold real pixels, so the colours read back from the cropped file
 * mean something.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest extends AppTest {

    /** As MainActivity.cropImgNew sends it: a 400x400 square. */
    private CropActivity open(Uri picture) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).setData(picture)
                .putExtra("mode", CropImageView.CropMode.SQUARE.name()).putExtra("width", 400).putExtra("height", 400);
        return Robolectric.buildActivity(CropActivity.class, i).setup().get();
    }

    /** A 200x100 picture, its left half red and its right half blue. */
    private Uri picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Only the first 100 columns are painted red over the blue fill, which splits the picture
        // at its middle.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, Color.RED);
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(src);
    }

    @Test
    public void rotateThenCropWritesA400SquarePng() throws Exception {
        CropActivity crop = open(picture());
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The picture loads asynchronously, so the test waits for the drawable before it rotates.
        Stubs.waitUntil(() -> view.getDrawable() != null);
        crop.findViewById(R.id.rotateColockwise).performClick();
        crop.findViewById(R.id.crop).performClick();
        // The activity finishes once cropping and saving are done, so finishing marks the result
        // as ready to read.
        Stubs.waitUntil(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File out = new File(shadowOf(crop).getResultIntent().getData().getPath());
        assertEquals(Environment.getExternalStorageDirectory(), out.getParentFile());
        assertTrue(out.getName().endsWith("tmp.png"));
        Bitmap result = BitmapFactory.decodeFile(out.getPath());
        assertEquals(400, result.getWidth());
        assertEquals(400, result.getHeight());
        // turned clockwise, the red left half is on top
        assertEquals(Color.RED, result.getPixel(200, 100));
        // Both sample points sit in the middle column, one a quarter and one three quarters down,
        // away from where the colours meet.
        assertEquals(Color.BLUE, result.getPixel(200, 300));
    }

    @Test
    public void backOrAnUnreadablePictureCancels() throws Exception {
        CropActivity back = open(picture());
        back.findViewById(R.id.back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        // A file that cannot be read must also end in a cancelled result, with no click needed.
        CropActivity broken = open(Uri.fromFile(new File("/nonexistent/picture.png")));
        Stubs.waitUntil(broken::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
    }

    @Test
    public void cameraReturnsThePathOfThePictureTaken() throws Exception {
        Camera2Activity camera = Robolectric.buildActivity(Camera2Activity.class).setup().get();
        // Creating the activity is enough to send the capture request, which the test intercepts
        // instead of running a camera app.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is made where the activity's output URI points: in its pictures folder, named
        // by the URI's last segment.
        File photo = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});   // what the camera app writes
        // RESULT_OK comes back with no data intent, so the returned path can only come from the
        // file the activity chose.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(photo.getPath(), shadowOf(camera).getResultIntent().getStringExtra("thumbPath"));
    }
}
