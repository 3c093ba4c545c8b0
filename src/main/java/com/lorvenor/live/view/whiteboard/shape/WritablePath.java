package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Path;

import java.io.Serializable;

/** A stroke's path carrying the paint it is drawn with. */
public class WritablePath extends Path implements Serializable {
    public WritablePaint mPaint;
}
