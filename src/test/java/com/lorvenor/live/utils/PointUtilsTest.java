package com.lorvenor.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.lorvenor.live.view.whiteboard.shape.ShapeResource;
import com.lorvenor.testing.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Board points on the wire (fractions of the board) and the outlines the eraser tests. */
public class PointUtilsTest extends AppTest {

    @Test
    public void pixelPointsGoOutAsFractionsOfTheBoardAndComeBackInPixels() {
        ArrayList<Float[]> touched = new ArrayList<>(Arrays.asList(new Float[]{412f, 211.5f}, new Float[]{-1f, 5f}, new Float[]{824f, 0f}));
        assertEquals("0.5,0.5|1.0,0.0", PointUtils.encodePointList(touched, 824, 423));   // a point off the board is left out
        assertEquals("", PointUtils.encodePointList(touched, 0, 423));   // a board not laid out yet sends none

        List<PointF> drawn = PointUtils.parsePointForList("0.5,0.5|3.47E-4,1.0|x,1|0.1,0.1", 824, 423);
        assertEquals(2, drawn.size());   // a bad point ends the list
        assertEquals(new PointF(412f, 211.5f), drawn.get(0));
        assertEquals(.2859f, drawn.get(1).x, 1e-4);

        ShapeResource pen = new ShapeResource();
        pen.metaType = "pen";
        PointUtils.initShapeResPoints(pen, "0.1,0.2|0.3,0.4", "0.1,0.1", 1000, 800);   // moved by an offset
        assertEquals(new PointF(.2f, .3f).toString(), pen.metaPoints.get(0).toString());
        assertEquals(new PointF(400f, 400f), pen.points.get(1));
        assertEquals(Arrays.asList(2f, 4f), PointUtils.parsePressuresList("0.5|1", 4));
    }

    @Test
    public void aRestoredLineRectangleOrOvalHasItsOutlineInPixelsForTheEraser() {
        String[] types = {"line", "rect", "oval"};
        int[] codes = {103, 101, 102};
        for (int k = 0; k < 3; k++) {
            ShapeResource s = new ShapeResource();
            s.metaType = types[k];
            s.mType = codes[k];
            PointUtils.initShapeResPoints(s, "0.3,0.3|0.1,0.1", 1000, 800);   // as a board's trail restores it
            List<PointF> outline = PointUtils.getPointForRes(s);
            assertTrue(types[k], outline.size() > 10);
            for (PointF p : outline) {
                float dx = (p.x - 200) / 100, dy = (p.y - 160) / 80;   // from the centre, in half sides
                boolean on = k == 0 ? Math.abs(dx - dy) < 1e-3
                        : k == 1 ? Math.abs(Math.abs(dx) - 1) < 1e-3 || Math.abs(Math.abs(dy) - 1) < 1e-3
                        : Math.abs(dx * dx + dy * dy - 1) < 1e-3;
                assertTrue(types[k] + " " + p, on && Math.abs(dx) < 1.001 && Math.abs(dy) < 1.001);
            }
        }
    }
}
