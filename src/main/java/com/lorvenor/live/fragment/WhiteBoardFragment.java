/*
 * Wraps an HBoardView in a fragment, forwards each BoardOperateListener call to it, and sends the
 * board's outgoing data to ChannelActivity. Sends and laser-pen parsing run on one worker thread
 * in submission order. Laser points are scaled by the size last passed to setMeasured, which also
 * places the board at the given offset. A static buffer collects parsed laser points before each
 * batch goes to the board.
 */
package com.lorvenor.live.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvenor.beidou_android.R;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.live.listener.BoardOperateListener;
import com.lorvenor.live.utils.PointUtils;
import com.lorvenor.live.view.whiteboard.HBoardView;
import com.lorvenor.socket.command.bean.PageInfo;
import com.lorvenor.socket.command.bean.TrailBean;
import com.lorvenor.socket.command.ntf.LaserPenNtf;
import com.lorvenor.socket.command.ntf.WhiteBoardPageOpsNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WhiteBoardFragment extends Fragment implements HBoardView.SendDataListener, BoardOperateListener {
    /**
     * Set in onCreateView and read later by sendData tasks on the worker thread.
     */
    ChannelActivity mActivity;
    public HBoardView boardView;
    /**
     * One worker thread, so the chunks of a stroke leave in the order the board hands them over.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so every WhiteBoardFragment instance in the process shares this one buffer.
     */
    protected static List<PointF> laserPoint = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by setMeasured and 0 until then. Each laser task reads them when it runs, not when
     * it is queued.
     */
    int width, height;
    /**
     * Holds the batch passed to drawLaserPan. Only executor tasks touch it.
     */
    ArrayList<PointF> list = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whiteboard, container, false);
        mActivity = (ChannelActivity) getActivity();
        initView(view);
        return view;
    }


    private void initView(View view) {
        boardView = view.findViewById(R.id.bv_whiteboard);
        // The board gets a fresh concurrent map and the activity. The listener hookup sends the
        // board's outgoing data into sendData here.
        boardView.initMapContainer(new ConcurrentHashMap<>(), mActivity);
        boardView.setSendDataListener(this);
    }


    @Override
    public void setMeasured(int left, int top, int width, int height) {
        // width and height are stored and used to scale incoming laser points.
        this.width = width;
        this.height = height;
        if (boardView != null) {
            // The board is placed at the left and top offsets given, with the given size.
            boardView.setLayout(left, top, width, height);
        }
    }


    private void executeTask(Runnable task) {
        // Tasks run one at a time on a single thread in the order they are submitted.
        executor.execute(task);
    }

    @Override
    public void showLaserPen(LaserPenNtf ntf) {
        // A null or empty points string returns before anything is queued. ntf.getElement() must
        // be non-null.
        if (ntf.getElement().getPoints() == null || ntf.getElement().getPoints().equals("")) return;
        executeTask(() -> {
            // An exception from parsing or drawing is printed and only ends this task. Later
            // queued tasks still run.
            try {
                // The static buffer is shared with other instances' threads, so the step holds
                // its lock.
                synchronized (laserPoint) {
                    laserPoint.addAll(PointUtils.parsePointForList(ntf.getElement().getPoints(), width, height));
                    if (!laserPoint.isEmpty()) {
                        list.addAll(laserPoint);
                        // The buffer is emptied after copying; drawLaserPan empties list as it draws it.
                        laserPoint.clear();
                        // drawLaserPan is called on the executor thread, not the main thread.
                        boardView.drawLaserPan(list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void laserShow(boolean show) {
        boardView.setLaserShow(show);
    }

    @Override
    public void sendData(String data) {
        // Queued on the same worker as laser tasks, so sends leave in the order the board produced
        // them.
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
    public int getElementId() {
        // Relies on boardView, which is set in onCreateView.
        return boardView.getElementId();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run, and no new task is accepted.
        executor.shutdown();
        executor = null;
    }
}
