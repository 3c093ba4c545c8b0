package com.lorvenor.live.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/** Screen sizes in pixels. */
public class DensityUtil {

    public static int getWindowWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /**
     * Sizes of the room: the board is the largest 16:9 area that fits the space measured for it
     * (mainWidth x mainHeight), and the side column takes the rest of the window's width. Returns
     * {title height (as laid out), board width, board height, column width}.
     */
    public static int[] getSize(Context context, int mainWidth, int mainHeight, int titleHeight) {
        int boardWidth = Math.min(mainWidth, mainHeight * 16 / 9);
        int boardHeight = boardWidth * 9 / 16;
        int column = Math.max(0, getWindowWidth(context) - boardWidth);
        return new int[]{titleHeight, boardWidth, boardHeight, column};
    }

    /**
     * Where a popup with this content goes beside the anchor: below it, or above it when the
     * window has no room below; measures the content, so its measured size is known afterwards.
     * Returns {x, y} in window coordinates.
     */
    public static int[] calculatePopWindowPos(View anchor, View content) {
        int[] anchorLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(unspecified, unspecified);
        int windowHeight = getWindowHeight(anchor.getContext());
        int windowWidth = getWindowWidth(anchor.getContext());
        int height = content.getMeasuredHeight();
        int width = content.getMeasuredWidth();
        boolean above = windowHeight - anchorLoc[1] - anchor.getHeight() < height;
        int x = Math.max(0, Math.min(anchorLoc[0], windowWidth - width));
        int y = above ? anchorLoc[1] - height : anchorLoc[1] + anchor.getHeight();
        return new int[]{x, y};
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
