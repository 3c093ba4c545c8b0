package com.lorvenor.live.view.whiteboard;

import static com.lorvenor.testing.Stubs.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.request.AuthRequestBody;
import com.lorvenor.beidou_android.bean.request.LoginForPhoneRequestBody;
import com.lorvenor.beidou_android.bean.response.LoginResponseModel;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.live.RoomTest;
import com.lorvenor.live.view.whiteboard.shape.ShapeResource;
import com.lorvenor.socket.common.EventMsg;
import com.lorvenor.socket.service.SocketService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ClassroomClient;

/**
 * The small-class room's boards: xiaoming (room) is granted the pen, a second student watches in a
 * room of its own (second), lihua teaches through the stand-in. Each test has a class (6001 on).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BoardTest extends RoomTest {
    private static final AtomicInteger CLASSES = new AtomicInteger(6000);
    private static final AtomicInteger PHONES = new AtomicInteger(16_000_000 + (int) (System.nanoTime() % 1_000_000));
    protected ChannelActivity second;
    private ActivityController<ChannelActivity> secondController;
    private final Router router = new Router();

    protected BoardTest() {
        super(CLASSES.incrementAndGet());
    }

    @After
    public void secondLeaves() {
        router.rooms.clear();   // no frames after the rooms have gone
        router.background.shutdown();
        if (secondController != null && !second.isDestroyed()) secondController.pause().stop().destroy();
    }

    /** The teacher puts board b1 up at page 1 and grants xiaoming the pen; xiaoming joins. */
    protected HBoardView boardUpAndJoin() throws Exception {
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"board\",\"podiumKey\":\"b1\",\"page\":\"1\",\"pagekey\":\"b1_1\"}}");
        teacherSends("CID_Actions_GrantDraw_Req", "{\"grantUserId\":\"" + me + "\",\"operateType\":\"on\"}");
        join();
        waitUntil(() -> shown(R.id.ll_draw_tool) && page(board(room)) != null);
        return board(room);
    }

    /**
     * A second student (a new member) opens the class in a room of its own. On two devices each
     * room's bus carries its own connection's frames and its own boards' sends; this process has
     * one bus, so the rooms leave it and a router hands each event to its room.
     */
    protected HBoardView secondJoins() throws Exception {
        ChannelActivity first = room;
        ActivityController<ChannelActivity> firstController = controller;
        router.rooms.add(first);
        EventBus.getDefault().register(router);
        EventBus.getDefault().unregister(first);
        String phone = "138" + PHONES.incrementAndGet();
        RestAPIKt.getAPI().getAuthCode(new AuthRequestBody(phone)).execute();
        LoginResponseModel login = RestAPIKt.getAPI().loginForPhone(new LoginForPhoneRequestBody(phone, backend.smsCode(phone))).execute().body().getData();
        SP.INSTANCE.setToken(login.getAccess_token());
        SP.INSTANCE.setUser(login.getMember());
        secondController = build(classBegins());
        second = room;
        router.rooms.add(second);
        secondController.setup();
        room = first;
        controller = firstController;
        waitUntil(() -> !second.teacherId.equals("0") && page(board(second)) != null);
        EventBus.getDefault().unregister(second);
        return board(second);
    }

    /** Hands each event of the bus to the room it belongs to, as each room's own bus would. */
    public static class Router {
        final List<ChannelActivity> rooms = new CopyOnWriteArrayList<>();
        private final ExecutorService background = Executors.newSingleThreadExecutor();

        @Subscribe
        public void route(EventMsg msg) {
            for (ChannelActivity r : rooms) {
                if (EventBus.getDefault().isRegistered(r) || !belongs(r, msg)) continue;   // still on the bus itself
                if (Looper.myLooper() == Looper.getMainLooper()) background.execute(() -> r.getMsg(msg));   // as ThreadMode.BACKGROUND
                else r.getMsg(msg);
                return;
            }
        }

        private static boolean belongs(ChannelActivity r, EventMsg msg) {
            if ("sendData".equals(msg.getTag())) {   // a room's command carries its user
                return r.userId.equals(JsonParser.parseString(msg.getMessage()).getAsJsonObject().get("userId").getAsString());
            }
            SocketService s = ((SocketService.SocketBinder) r.iService).getService();   // its connection's threads post the rest
            return Thread.currentThread() == get(s, "receiveThread") || Thread.currentThread() == get(s, "connectThread");
        }
    }

    /** The board of the podium "board" in a room. */
    protected static HBoardView board(ChannelActivity r) {
        return r.findViewById(R.id.fl_board).findViewById(R.id.bv_whiteboard);
    }

    protected static com.lorvenor.live.view.whiteboard.shape.ShapeResContainer page(HBoardView b) {
        return b.shapeResContainer;
    }

    protected static Map<Integer, ShapeResource> shapes(HBoardView b) {
        return b.shapeResContainer.getShapeMap();
    }

    /** The shape once the board has it whole. */
    protected static ShapeResource shape(HBoardView b, int id) {
        waitUntil(() -> page(b) != null && shapes(b).containsKey(id) && shapes(b).get(id).isComplete);
        return shapes(b).get(id);
    }

    /** The colour at a point of the page given as fractions of the board. */
    protected static int pixel(HBoardView b, float x, float y) {
        return page(b).getBitmap().getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    /** One touch event at a point given as fractions of the board; whether the board took it. */
    protected static boolean finger(HBoardView b, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x * b.getWidth(), y * b.getHeight(), 0);
        boolean taken = b.dispatchTouchEvent(e);
        e.recycle();
        return taken;
    }

    /** A finger down at the first point, through the others, up at the last. */
    protected static void drag(HBoardView b, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            finger(b, i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
    }

    /** The next draw operation the client is told of. */
    protected static JsonObject drawn(ClassroomClient c) {
        return gets(c, "CID_Draw_Operate_Ntf", j -> true);
    }

    /** What the board shows in a frame: its page, the stroke in progress, the laser dot. */
    protected static Bitmap frame(HBoardView b) {
        Bitmap f = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Method m = HBoardView.class.getDeclaredMethod("updateCanvas", Canvas.class);
            m.setAccessible(true);
            m.invoke(b, new Canvas(f));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** A field of an object that the app keeps to itself. */
    protected static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
