/*
 * Checks pages, slide podiums, the teacher's laser dot and the pointer tool from the student's
 * side, with the teacher's messages driving the screen. Results are read as pixels: from the
 * board's bitmap, from frame(b) for the laser dot, or from the centre of the bitmap an ImageView
 * holds. deckUp uploads only the first slide image of a two-slide deck, so turning to page 2
 * exercises the placeholder shown when a slide fails to load.
 */
package com.lorvenor.live.view.whiteboard;

import static android.view.MotionEvent.ACTION_DOWN;
import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorvenor.beidou_android.R;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import stubs.server.ClassroomClient;

/** Jobs 6-9: pages, slides, the teacher's laser pen and the pointer. */
public class PageSlideTest extends BoardTest {

    /**
     * 0 means no bitmap yet, such as before the slide has loaded.
     */
    private static int color(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int laserAt(HBoardView b, float x, float y) {
        // Board fractions are scaled to pixels of the frame; the cast truncates, so .5 on 1280 px
        // is column 640.
        return frame(b).getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    @Test
    public void aNewPageRedrawsTheKeptTrailAndTheTeacherSwitchesAndDeletesPages() throws Exception {
        HBoardView a = boardUpAndJoin();
        drag(a, .1f, .5f, .2f, .5f, .3f, .5f);
        int mine = drawn(teacher).get("elementId").getAsInt();
        ClassroomClient other = anotherStudent();
        // Another student draws a line at y .2 from x .2 to .8 on page b1_3 before that page is
        // opened.
        other.send("CID_Draw_Operate_Req", "{\"operateType\":\"add\",\"elementId\":400001,\"operateFlag\":0,\"podiumType\":\"board\",\"podiumKey\":\"b1\","
                + "\"pagekey\":\"b1_3\",\"element\":{\"type\":\"line\",\"color\":\"#F74A4A\",\"pen\":6,\"pensize\":0.005,\"points\":\"0.2,0.2|0.8,0.2\"}}");
        // The reply shows the server has kept the line before the teacher adds the page.
        gets(other, "CID_Draw_Operate_Rsp", j -> true);

        teacherSends("CID_PageOps_Req", "{\"podiumType\":\"board\",\"operate\":\"add\",\"pagekey\":\"b1_3\",\"currentPage\":{\"page\":\"3\",\"pagekey\":\"b1_3\"}}");
        // (.5,.2) lies on that line, so the new page has redrawn the kept trail.
        waitUntil(() -> "b1_3".equals(page(a).getPageKey()) && pixel(a, .5f, .2f) == 0xFFF74A4A);
        assertFalse(shapes(a).get(400001).isMe);
        // The own stroke belongs to b1_1 and is not drawn on b1_3.
        assertFalse(shapes(a).containsKey(mine));
        drag(a, .1f, .7f, .2f, .7f, .3f, .7f);   // the next id of the own block, not one after the other's
        // The new stroke's id must follow the previous own id; the other student's 400001 is
        // skipped when reading the teacher's notices.
        assertEquals(mine + 1, gets(teacher, "CID_Draw_Operate_Ntf", j -> j.get("elementId").getAsInt() != 400001).get("elementId").getAsInt());

        // Deleting b1_3 with b1_1 current switches back, shows the own stroke again and drops the
        // deleted page's container.
        teacherSends("CID_PageOps_Req", "{\"podiumType\":\"board\",\"operate\":\"del\",\"pagekey\":\"b1_3\",\"currentPage\":{\"page\":\"1\",\"pagekey\":\"b1_1\"}}");
        waitUntil(() -> "b1_1".equals(page(a).getPageKey()));
        assertTrue(shapes(a).containsKey(mine));
        assertFalse(a.mapContainer.containsKey("b1_3"));
    }

    /** A deck of two slides whose first (green) the backend holds; the teacher puts it up as podium p1. */
    private String deckUp() throws Exception {
        // A 64 by 36 image in a single colour, which the test later samples from the ImageView.
        Bitmap slide = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        slide.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        slide.compress(Bitmap.CompressFormat.PNG, 100, png);
        // putFile returns the first slide's URL; swapping "1.png" for "{page}.png" gives a
        // template for each page, and no file exists for page 2.
        String deck = backend.putFile("slides/" + classId + "/1.png", png.toByteArray()).replace("1.png", "{page}.png");
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"ppt\",\"podiumKey\":\"p1\",\"page\":\"1\","
                + "\"totalPages\":\"2\",\"pagekey\":\"p1_1\",\"url\":\"" + deck + "\"}}");
        return deck;
    }

    @Test
    public void aSlideShowsUnderTheBoardAFailedOneShowsThePlaceholderAWebSlideLoadsInThePage() throws Exception {
        join();
        String deck = deckUp();
        View ppt = view(R.id.fl_ppt);
        ImageView shown = ppt.findViewById(R.id.iv_ppt);
        View error = ppt.findViewById(R.id.iv_ppt_error);
        waitUntil(() -> shown(R.id.fl_ppt) && color(shown) == 0xFF2E7D32);
        HBoardView over = ppt.findViewById(R.id.bv_whiteboard);
        assertEquals("p1_1", page(over).getPageKey());
        ViewGroup layers = (ViewGroup) over.getParent();
        // The board comes after the slide image in its parent, so strokes are drawn over the
        // slide.
        assertTrue(layers.indexOfChild(over) > layers.indexOfChild(shown));

        teacherSends("CID_PPTOps_TurnPage_Req", "{\"url\":\"" + deck + "\",\"page\":\"2\",\"totalPages\":\"2\"}");
        // Page 2 has no image, so the error view shows and the image is the placeholder.
        waitUntil(() -> error.getVisibility() == View.VISIBLE && color(shown) == 0xFF4A4A4A);   // the error placeholder
        // A PPTOps_Req naming page 1 brings the slide back and hides the error view.
        teacherSends("CID_PPTOps_Req", "{\"PPTInfo\":{\"url\":\"" + deck + "\",\"page\":\"1\",\"totalPages\":\"2\"}}");
        waitUntil(() -> error.getVisibility() == View.GONE && color(shown) == 0xFF2E7D32);

        String web = backend.url() + "pages/slide" + classId;
        // With pptType 5 the podium URL is a web page, loaded into the WebView rather than shown
        // as an image.
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"ppt\",\"podiumKey\":\"p2\",\"page\":\"1\","
                + "\"pagekey\":\"p2_1\",\"pptType\":\"5\",\"url\":\"" + web + "\"}}");
        WebView page = ppt.findViewById(R.id.web_view);
        waitUntil(() -> page.getVisibility() == View.VISIBLE && web.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void aStudentWhoJoinsAfterATurnGetsTheTurnedSlide() throws Exception {
        String deck = deckUp();
        teacherSends("CID_PPTOps_TurnPage_Req", "{\"url\":\"" + deck + "\",\"page\":\"2\",\"totalPages\":\"2\"}");
        // Waiting for the notice ensures the turn has reached the server before the student joins.
        gets(teacher, "CID_PPTOps_TurnPage_Ntf", j -> true);
        join();
        // A late joiner is sent page 2, which shows the placeholder.
        waitUntil(() -> shown(R.id.fl_ppt) && color(view(R.id.fl_ppt).findViewById(R.id.iv_ppt)) == 0xFF4A4A4A);   // page 2: the error placeholder
    }

    @Test
    public void withTwoBoardsTheBoardPodiumIsSetUpUnderTheDesk() throws Exception {
        // The doubleWB function is switched on for this class before anything is put up.
        classroom.setFunc(classId, "doubleWB", true);
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"board\",\"podiumKey\":\"b1\",\"page\":\"1\",\"pagekey\":\"b1_1\"}}");
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"desk\",\"podiumKey\":\"desk\"}}");
        // The desk podium goes up after the board, and the test waits until the server has handled
        // it.
        gets(teacher, "CID_Podium_Ops_Ntf", j -> j.toString().contains("desk"));
        join();
        // The desk background shows while the board podium is still set up with a page.
        waitUntil(() -> shown(R.id.iv_desk_bg) && page(board(room)) != null);
        assertEquals("b1_1", page(board(room)).getPageKey());
    }

    @Test
    public void theLaserDotGoesToTheTeachersLastPointAndASingleNegativePointHidesIt() throws Exception {
        HBoardView a = boardUpAndJoin();
        assertEquals(0, laserAt(a, .8f, .3f));
        // Of the three points only the last, (.8,.3), gets the dot; (.5,.5) stays empty.
        teacherSends("CID_LaserPen_Req", "{\"podiumType\":\"board\",\"element\":{\"points\":\"0.2,0.2|0.5,0.5|0.8,0.3\"}}");
        waitUntil(() -> laserAt(a, .8f, .3f) == 0xFFFF3B30);
        assertEquals(0, laserAt(a, .5f, .5f));
        // A single point of -1,-1 clears the dot.
        teacherSends("CID_LaserPen_Req", "{\"podiumType\":\"board\",\"element\":{\"points\":\"-1,-1\"}}");
        waitUntil(() -> laserAt(a, .8f, .3f) == 0);
    }

    @Test
    public void thePointerLeavesTheBoardUntouched() throws Exception {
        HBoardView a = boardUpAndJoin();
        view(R.id.btn_pointer).performClick();
        assertTrue(view(R.id.btn_pointer).isSelected());
        // With the pointer selected the board does not handle the down, and the drag after it adds
        // no shape.
        assertFalse(finger(a, ACTION_DOWN, .2f, .2f));
        drag(a, .2f, .2f, .3f, .3f, .4f, .4f);
        assertTrue(shapes(a).isEmpty());
        view(R.id.btn_pen).performClick();
        drag(a, .5f, .5f, .6f, .5f, .7f, .5f);
        // The pen stroke starts at .5,.5, so nothing from the pointer drag was kept for it.
        assertTrue(drawn(teacher).getAsJsonObject("element").get("points").getAsString().startsWith("0.5,0.5|"));   // the first thing drawn
        assertEquals(1, shapes(a).size());
    }
}
