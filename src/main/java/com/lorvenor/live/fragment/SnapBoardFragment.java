/*
 * Shows a slide image, or a web page, under a whiteboard view and passes board operations between
 * the view and the channel activity. initPpt records the slide-image URL template and then calls
 * updatePpt, which uses Glide to load the page's image into iv_ppt at the size set by setInitSize.
 * BoardOperateListener calls are forwarded to the HBoardView. Data the board produces comes back
 * through sendData and is relayed to ChannelActivity on a single worker thread, which also parses
 * laser-pen points. Laser points are scaled by the size last passed to setMeasured, so that call
 * should come before laser notifications.
 */
package com.lorvenor.live.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseFragment;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.beidou_android.view.PWebView;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.live.listener.BoardOperateListener;
import com.lorvenor.live.utils.PointUtils;
import com.lorvenor.live.view.whiteboard.HBoardView;
import com.lorvenor.socket.command.bean.PageInfo;
import com.lorvenor.socket.command.bean.TrailBean;
import com.lorvenor.socket.command.ntf.LaserPenNtf;
import com.lorvenor.socket.command.ntf.WhiteBoardPageOpsNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SnapBoardFragment extends BaseFragment implements HBoardView.SendDataListener, BoardOperateListener {
    /**
     * Page values are kept as strings. page is overwritten only when initPpt receives a url
     * different from the one stored.
     */
    private String allPageNum = "0", page = "0", pptType = "1";
    ChannelActivity mActivity;
    /**
     * Set only by setMeasured and 0 until then. The laser-pen parser reads them when each queued
     * task runs.
     */
    int width, height;
    private ImageView iv_ppt;
    private TextView tv_page;
    /**
     * A slide-image template that holds "{page}". It stays null until initPpt gets a non-empty
     * url, and updatePpt does nothing while it is empty.
     */
    private String url;
    private PWebView web_view;
    public HBoardView boardView;

    /**
     * One worker thread runs laser-pen parsing and outgoing sendData off the calling thread, so
     * the chunks of a stroke leave in the order the board hands them over.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so every SnapBoardFragment instance in the process shares this one buffer.
     */
    protected static List<PointF> laserPoint = Collections.synchronizedList(new ArrayList<>());
    /**
     * Target decode size for the slide image, set by setInitSize and 0 until then.
     */
    private int mw = 0, mh = 0;

    /**
     * Holds the points handed to drawLaserPan. Only tasks on the executor thread touch it.
     */
    ArrayList<PointF> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ppt, container, false);
        // The host must be a ChannelActivity, or this cast throws ClassCastException.
        mActivity = (ChannelActivity) getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_ppt = view.findViewById(R.id.iv_ppt);
        tv_page = view.findViewById(R.id.tv_page);
        web_view = view.findViewById(R.id.web_view);
        boardView = view.findViewById(R.id.bv_whiteboard);
        // The board gets a fresh concurrent map and the activity. Registering this fragment as its
        // listener routes the board's outgoing data to sendData below.
        boardView.initMapContainer(new ConcurrentHashMap<>(), mActivity);
        boardView.setSendDataListener(this);
    }

    /**
     * Only stores the size Glide resizes to. Call it before the first updatePpt so the request
     * uses it.
     */
    public void setInitSize(int width, int height) {
        mw = width;
        mh = height;
    }

    // 更新选定的页码
    public void updatePpt(String page) {

        if (StringUtils.isEmpty(url)) return;
        // url is a template. For example, "slide_{page}.jpg" with page "3" loads "slide_3.jpg".
        String pagerUrl = url.replace("{page}", page);

        try {
            // The current drawable is the placeholder, so the old slide stays visible until the
            // new one is ready. An exception thrown while the request is built or started is
            // printed, and the old image remains.
            Glide.with(getActivity())
                    .asBitmap()
                    .override(mw, mh)
                    .load(pagerUrl)
                    .dontAnimate()
                    .placeholder(iv_ppt.getDrawable())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(iv_ppt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接收数据
    public void initPpt(String url, String currentPage, String allPage) {
        if (StringUtils.isNotEmpty(url)) {
            // If the same url arrives again, page keeps its old value, but the image still follows
            // currentPage. For example, ("s_{page}.png", "2") then ("s_{page}.png", "5") loads
            // s_5.png while page stays "2".
            if (!url.equals(this.url)) {
                this.url = url;
                this.page = currentPage;
            }
        }
        // Runs even when url is empty, and then updatePpt returns early unless an earlier template
        // is stored.
        updatePpt(currentPage);
    }

    public void initPpt(String url, String currentPage, String allPage, String type) {
        // type must not be null. "5" shows the web view and loads url into it directly. Any
        // other value hides the web view and shows the slide image.
        if (type.equals("5")) {
            web_view.setVisibility(View.VISIBLE);
            // In web mode the url is loaded as given. this.url is not updated, and "{page}" is not
            // replaced.
            web_view.loadUrl(url);
        } else {
            web_view.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(url)) {
                if (!url.equals(this.url)) {
                    this.url = url;
                    this.page = currentPage;
                }
            }
            updatePpt(currentPage);
        }

    }

    @Override
    public void setMeasured(int left, int top, int width, int height) {
        // Only width and height are kept. The board is laid out from the origin, and these sizes
        // scale laser points.
        this.width = width;
        this.height = height;
        if (boardView != null) {
            boardView.setLayout(0, 0, width, height);
        }
    }

    // 0 不显示边框，其他值显示边框
    public void showBorder(int type) {
        // Type 0 gives a black background with no padding. Any other value uses the border
        // drawable with 1 px padding so the border shows around the image.
        if (type == 0) {
            iv_ppt.setBackgroundResource(R.color.black);
            iv_ppt.setPadding(0, 0, 0, 0);
        } else {
            iv_ppt.setBackgroundResource(R.drawable.ppt_border);
            iv_ppt.setPadding(1, 1, 1, 1);
        }
    }

    @Override
    public int getElementId() {
        // Like the other forwarders, this relies on boardView, which is set in onCreateView.
        return boardView.getElementId();
    }

    /**
     * Tasks run one at a time in the order they are submitted.
     */
    private void executeTask(Runnable task) {
        executor.execute(task);
    }

    @Override
    public void showLaserPen(LaserPenNtf ntf) {
        // A null or empty points string is dropped before any hop to the worker thread.
        // ntf.getElement() must be non-null.
        if (ntf.getElement().getPoints() == null || ntf.getElement().getPoints().equals("")) return;
        executeTask(() -> {
            // The static buffer is shared with other instances' threads, so the step holds its
            // lock.
            synchronized (laserPoint) {
                laserPoint.addAll(PointUtils.parsePointForList(ntf.getElement().getPoints(), width, height));
                LogUtils.d("pointList", "" + laserPoint.size());
                if (!laserPoint.isEmpty()) {
                    // drawLaserPan empties list as it draws the points.
                    list.addAll(laserPoint);
                    // removeAll drops from the shared buffer every point that is now also in list.
                    laserPoint.removeAll(list);
                    // drawLaserPan is called on the executor thread, not the main thread.
                    boardView.drawLaserPan(list);
                }
            }
        });
    }

    @Override
    public void laserShow(boolean show) {
        boardView.setLaserShow(show);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Already queued sends and laser tasks still run, but no new task is accepted.
        executor.shutdown();
        executor = null;
    }

    @Override
    public void sendData(String data) {
        // The send runs on the worker thread in submission order, so mActivity must already be set
        // by onCreateView.
        executeTask(() -> mActivity.sendData(data));
    }

    @Override
    public void setWhiteBoardReCall() {
        boardView.setWhiteBoardReCall();
    }

    @Override
    public void changePage(WhiteBoardPageOpsNtf ntf) {
        boardView.changePage(ntf);
    }

    @Override
    public void changePage(String podiumType, String podiumKey, PageInfo info) {
        boardView.changePage(podiumType, podiumKey, info);
    }

    @Override
    public void refreshElement(WhiteboardElementNtf whiteboardElementNtf) {
        boardView.drawElement(whiteboardElementNtf);
    }

    @Override
    public void updateLastDrawAt(String lastDrawAt) {
        boardView.updateLastDrawAt(lastDrawAt);
    }

    @Override
    public void setElementId(int elementId) {
        boardView.setElementId(elementId);
    }

    @Override
    public void boardViewClear() {
        boardView.clearScreen();
    }

    @Override
    public void refreshWhiteBoard(TrailBean trailBean) {
        boardView.refreshWhiteBoard(trailBean);
    }
}
