/*
 * Checks the student's whiteboard drawing through BoardTest's helpers: the teacher's messages
 * grant or revoke drawing, finger events on an HBoardView become draw operations that the
 * teacher's client receives, and a second joined board must render them. Each operation is read as
 * JSON with an elementId, an operateFlag and an element whose points string holds "x,y" pairs
 * split by "|", as fractions of the board. A pen stroke goes out in chunks, flag 1 on the first
 * full chunk of ten points and 3 on the last, while lines, rectangles and ovals go out whole with
 * flag 0. busySends holds the board's executor so a test can decide when chunks queued behind it
 * are sent.
 */
package com.lorvenor.live.view.whiteboard;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorvenor.beidou_android.R;
import com.lorvenor.live.utils.ColorUtils;
import com.lorvenor.live.view.whiteboard.shape.ShapeResource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-5: the draw grant, the pen, the shapes, colour and size, the eraser and undo. */
public class DrawingTest extends BoardTest {

    /**
     * Colour, pen size, type and points sit in the nested element object, not at the top level of
     * the operation.
     */
    private static JsonObject element(JsonObject op) {
        return op.getAsJsonObject("element");
    }

    /**
     * split takes a regex, so the bar must be escaped; "0.1,0.5|0.12,0.5" gives two entries.
     */
    private static String[] points(JsonObject op) {
        return element(op).get("points").getAsString().split("\\|");
    }

    /** A point of a draw operation: x and y as fractions of the board. */
    private static void assertPoint(float x, float y, String point) {
        // Index 0 is x and 1 is y; the 1e-4 tolerance absorbs float rounding in the sent
        // fractions.
        assertEquals(x, Float.parseFloat(point.split(",")[0]), 1e-4);
        assertEquals(y, Float.parseFloat(point.split(",")[1]), 1e-4);
    }

    /**
     * One id is shared by every chunk of a stroke and names the same shape on both boards.
     */
    private static int id(JsonObject op) {
        return op.get("elementId").getAsInt();
    }

    /** Down and nine moves to the right along y .5: the pen's first chunk is full. */
    private static void tenPoints(HBoardView b) {
        // With the down this gives ten points, x .1, .12, ... .28.
        finger(b, ACTION_DOWN, .1f, .5f);
        for (int i = 1; i < 10; i++) finger(b, ACTION_MOVE, .1f + .02f * i, .5f);
    }

    /**
     * The colour and size menus are read from the popup the app showed last.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theGrantShowsTheToolsAndARevokeFlushesTheStrokeAndHidesThem() throws Exception {
        // A board podium is put up before joining, so the board has a page once it appears.
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"board\",\"podiumKey\":\"b1\",\"page\":\"1\",\"pagekey\":\"b1_1\"}}");
        join();
        HBoardView a = board(room);
        waitUntil(() -> page(a) != null);
        assertTrue(shown(R.id.tv_class_title) && !shown(R.id.ll_draw_tool));
        // Before the grant, finger reports the down as not handled.
        assertFalse(finger(a, ACTION_DOWN, .5f, .5f));

        teacherSends("CID_Actions_GrantDraw_Req", "{\"grantUserId\":\"" + me + "\",\"operateType\":\"on\"}");
        waitUntil(() -> shown(R.id.ll_draw_tool) && !shown(R.id.tv_class_title));
        assertTrue(view(R.id.btn_pen).isSelected());
        tenPoints(a);
        // The first chunk goes out as soon as it holds ten points, before the finger lifts.
        JsonObject first = drawn(teacher);
        finger(a, ACTION_MOVE, .4f, .5f);
        finger(a, ACTION_MOVE, .45f, .5f);
        // Revoking in the middle of a stroke must still send the two points already added as its
        // closing chunk.
        teacherSends("CID_Actions_GrantDraw_Req", "{\"grantUserId\":\"" + me + "\",\"operateType\":\"off\"}");
        JsonObject rest = drawn(teacher);
        assertEquals(id(first), id(rest));
        // Flag 3 closes the stroke; it carries only the moves to .4 and .45, the latter last.
        assertEquals(3, rest.get("operateFlag").getAsInt());
        assertEquals(2, points(rest).length);
        assertPoint(.45f, .5f, points(rest)[1]);
        waitUntil(() -> !shown(R.id.ll_draw_tool) && shown(R.id.tv_class_title));
        assertFalse(finger(a, ACTION_DOWN, .5f, .5f));
    }

    @Test
    public void aPenStrokeShowsAtOnceGoesInChunksIsKeptAndShowsOnTheSecondBoard() throws Exception {
        HBoardView a = boardUpAndJoin();
        HBoardView b = secondJoins();
        tenPoints(a);
        JsonObject first = drawn(teacher);
        // Flag 1 marks the first chunk of a pen stroke.
        assertEquals(1, first.get("operateFlag").getAsInt());
        assertEquals(10, points(first).length);
        assertPoint(.1f, .5f, points(first)[0]);
        finger(a, ACTION_MOVE, .4f, .5f);
        finger(a, ACTION_UP, .5f, .5f);
        // The local board shows the segment between .4 and .5 without waiting for the server.
        int ink = pixel(a, .45f, .5f);
        assertNotEquals(0, ink);
        JsonObject last = drawn(teacher);
        assertEquals(3, last.get("operateFlag").getAsInt());
        assertPoint(.5f, .5f, points(last)[1]);

        // The second board must paint the same pixel value at the same place.
        waitUntil(() -> pixel(b, .45f, .5f) == ink);   // drawn once whole
        ShapeResource there = shape(b, id(first));
        // Ten points of the first chunk plus .4 and .5 from the last give 12; index 11 is the up
        // at x .5.
        assertEquals(12, there.metaPoints.size());
        assertEquals(.5f, there.metaPoints.get(11).x, 1e-4);
        // A point off the line stays empty, so nothing else was painted.
        assertEquals(0, pixel(b, .45f, .6f));
        teacherSends("CID_Board_Info_Req", "{\"podiumType\":\"board\",\"podiumKey\":\"b1\",\"page\":\"1\",\"pagekey\":\"b1_1\"}");
        // The server answers with the trail it kept for b1_1; its first entry is this stroke
        // joined into all 12 points.
        JsonObject kept = gets(teacher, "CID_Board_Info_Rsp", j -> true).getAsJsonArray("trail").get(0).getAsJsonObject();
        assertEquals(12, points(kept).length);
    }

    /** A busy machine: the board's sends wait until the latch is counted down. */
    private static java.util.concurrent.CountDownLatch busySends(HBoardView b) {
        // The task sits on the board's executor ahead of its sends, which wait until countDown; an
        // interrupt just ends the wait.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        ((java.util.concurrent.ExecutorService) get(b, "executor")).execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        return busy;
    }

    @Test
    public void pointsAddedWhileAChunkWaitsToBeSentGoInTheNextChunk() throws Exception {
        HBoardView a = boardUpAndJoin();
        java.util.concurrent.CountDownLatch busy = busySends(a);
        tenPoints(a);
        // These two moves come while the first chunk still waits, so they must not be added to it.
        finger(a, ACTION_MOVE, .4f, .5f);
        finger(a, ACTION_MOVE, .45f, .5f);
        busy.countDown();
        assertEquals(10, points(drawn(teacher)).length);
        finger(a, ACTION_UP, .5f, .5f);
        String[] rest = points(drawn(teacher));
        // The closing chunk holds .4, .45 and the up at .5.
        assertEquals(3, rest.length);
        assertPoint(.4f, .5f, rest[0]);
    }

    @Test
    public void aChunkWaitingToBeSentKeepsItsPointsWhenTheNextIsBuilt() throws Exception {
        HBoardView a = boardUpAndJoin();
        java.util.concurrent.CountDownLatch busy = busySends(a);
        tenPoints(a);
        // x runs .3 to .48 here, filling a second chunk while the first is still queued.
        for (int i = 10; i < 20; i++) finger(a, ACTION_MOVE, .1f + .02f * i, .5f);   // the second chunk is full too
        busy.countDown();
        // The first chunk still starts at .1 and the second at .3, so building the second left the
        // first's points as they were.
        assertPoint(.1f, .5f, points(drawn(teacher))[0]);
        assertPoint(.3f, .5f, points(drawn(teacher))[0]);
    }

    @Test
    public void aBoardWhoseSurfaceWentAndCameBackStillSendsStrokes() throws Exception {
        HBoardView a = boardUpAndJoin();
        // The same texture is passed to both callbacks, as the system would after the app goes
        // away and returns.
        android.graphics.SurfaceTexture t = new android.graphics.SurfaceTexture(0);
        a.onSurfaceTextureDestroyed(t);   // the student leaves the app and comes back, as the system tells the board
        a.onSurfaceTextureAvailable(t, a.getWidth(), a.getHeight());
        drag(a, .1f, .5f, .2f, .5f, .3f, .5f);
        assertEquals(3, points(drawn(teacher)).length);
        a.onSurfaceTextureDestroyed(t);
    }

    @Test
    public void aLineARectangleAndAnOvalFromDragsShowOnTheSecondBoard() throws Exception {
        HBoardView a = boardUpAndJoin();
        HBoardView b = secondJoins();
        int[] tools = {R.id.btn_line, R.id.btn_rect, R.id.btn_round};
        String[] types = {"line", "rect", "oval"};
        // Shape k spans x .1+.3k to .3+.3k and y .1 to .3: (.2,.2) is mid-line, (.5,.1) is on the
        // rectangle's top edge, (.7,.2) is the oval's leftmost point.
        float[][] edges = {{.2f, .2f}, {.5f, .1f}, {.7f, .2f}};   // a point on each outline
        for (int k = 0; k < 3; k++) {
            view(tools[k]).performClick();
            // x is .1, .4 and .7, keeping the three shapes apart.
            float x = .1f + .3f * k;
            // The middle point is dropped: a shape keeps only where the drag starts and ends.
            drag(a, x, .1f, x + .1f, .2f, x + .2f, .3f);
            JsonObject op = drawn(teacher);
            assertEquals(types[k], element(op).get("type").getAsString());
            assertEquals(0, op.get("operateFlag").getAsInt());
            assertPoint(x, .1f, points(op)[0]);
            assertPoint(x + .2f, .3f, points(op)[1]);
            // The second board holds the shape with its end at x+.2.
            assertEquals(x + .2f, shape(b, id(op)).metaEndX, 1e-4);
            float[] edge = edges[k];
            int ink = pixel(a, edge[0], edge[1]);
            assertNotEquals(0, ink);
            waitUntil(() -> pixel(b, edge[0], edge[1]) == ink);
        }
    }

    @Test
    public void theColourAndSizePopupsSetTheNextStrokeOnBothBoards() throws Exception {
        HBoardView a = boardUpAndJoin();
        HBoardView b = secondJoins();
        view(R.id.btn_colour).performClick();
        RecyclerView colours = popup().getContentView().findViewById(R.id.rv_color_container);
        // The colour list is filled after the popup shows, so the test waits for its nine items.
        waitUntil(() -> colours.getChildCount() == 9);
        // Item 6 is ColorUtils.COLORS[6], which the swatch cv_s_color must then show.
        colours.getChildAt(6).performClick();
        assertEquals((int) ColorUtils.COLORS[6], ((ColorView) view(R.id.cv_s_color)).getColor());
        view(R.id.btn_pen).performClick();
        // The size rows are found in the popup the pen click opened.
        popup().getContentView().findViewById(R.id.ll_size_10).performClick();
        assertTrue(popup().getContentView().findViewById(R.id.tv_size_10).isSelected());

        drag(a, .1f, .5f, .2f, .5f, .3f, .5f);
        JsonObject op = element(drawn(teacher));
        assertEquals("#10AEFF", op.get("color").getAsString());
        assertEquals(10, op.get("pen").getAsInt());
        // Size 10 is sent as a pensize of 5/720 of the board.
        assertEquals(5 / 720f, op.get("pensize").getAsFloat(), 1e-6);
        // On a 720 px high board, 2 px from the centre line is inside a 5 px stroke, half-width
        // 2.5, but outside a 3 px one, half-width 1.5, so the pixel proves the new size.
        float twoPxOff = .5f + 2f / a.getHeight();   // inside a stroke 5/720 of the board wide, outside one 3/720
        assertEquals((int) ColorUtils.COLORS[6], pixel(a, .2f, twoPxOff));
        waitUntil(() -> pixel(b, .2f, twoPxOff) == ColorUtils.COLORS[6]);
    }

    @Test
    public void theEraserAndUndoRemoveOwnShapesRestoredOnesTooFromTheSecondBoard() throws Exception {
        HBoardView a = boardUpAndJoin();
        view(R.id.btn_rect).performClick();
        drag(a, .2f, .2f, .3f, .3f, .4f, .4f);
        int rect = id(drawn(teacher));
        // After closing and rejoining, the rectangle comes back from the server and must still
        // count as the student's own so the eraser may remove it.
        closeScreen();   // xiaoming comes back: the rectangle is restored from the server
        join();
        waitUntil(() -> shown(R.id.ll_draw_tool));
        a = board(room);
        assertTrue(shape(a, rect).isMe);
        HBoardView b = secondJoins();
        shape(b, rect);

        view(R.id.btn_eraser).performClick();
        // The rectangle spans x .2 to .4, so dragging to x .2 crosses its left edge.
        drag(a, .25f, .35f, .21f, .3f, .2f, .3f);   // over its left edge
        JsonObject erased = drawn(teacher);
        // Erasing sends a del operation with the rectangle's id.
        assertEquals("del", erased.get("operateType").getAsString());
        assertEquals(rect, id(erased));
        waitUntil(() -> !shapes(b).containsKey(rect));
        assertFalse(shapes(a).containsKey(rect));

        view(R.id.btn_pen).performClick();
        drag(a, .6f, .6f, .7f, .6f, .8f, .6f);
        int pen = id(drawn(teacher));
        shape(b, pen);
        // Undo removes the last own shape, the pen stroke, and sends its id.
        view(R.id.btn_undo).performClick();
        assertEquals(pen, id(drawn(teacher)));
        waitUntil(() -> !shapes(b).containsKey(pen));
        // The rectangle was erased already, so the board ends with no shapes.
        assertTrue(shapes(a).isEmpty());
    }
}
