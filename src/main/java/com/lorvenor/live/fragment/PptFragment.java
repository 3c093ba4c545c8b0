/*
 * Shows one slide of a lesson deck as an image, or as a web page for type 5, paired with a
 * whiteboard view for drawing, the laser pointer and page changes. initPpt supplies the slide URL,
 * and setInitSize and setMeasured supply the sizes. updatePpt fills the page number into the URL
 * and loads it with Glide; on failure it swaps in a scaled error image, and in both cases it tells
 * the board whether the slide loaded. Laser points and outgoing board data run on one background
 * executor, while the other board operations are forwarded straight to the board view.
 */
package com.lorvenor.live.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PptFragment extends BaseFragment implements HBoardView.SendDataListener, BoardOperateListener {

    ChannelActivity mActivity;
    private ImageView iv_ppt;
    private TextView tv_page;
    private PWebView web_view;
    private String allPageNum = "0";
    private String page = "0";
    /**
     * Static and synchronized because the instances' threads fill it; all instances share it.
     */
    protected static List<PointF> laserPoint = Collections.synchronizedList(new ArrayList<PointF>());

    private String pptType = "1";
    private String url;
    public HBoardView boardView;
    /**
     * Board size from setMeasured; laser points are scaled with it and the error image is sized to
     * a quarter of its height. Both stay 0 until the first measure.
     */
    int width;
    int height;

    /**
     * One background thread parses laser points and sends outgoing board data off the UI thread,
     * so the chunks of a stroke leave in the order the board hands them over.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Target decode size for Glide, set by setInitSize, and kept separate from the measured board
     * size above.
     */
    private int mw = 0;
    private int mh = 0;

    private ImageView iv_ppt_error;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ppt, container, false);
        mActivity = (ChannelActivity) getActivity();

        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_ppt = view.findViewById(R.id.iv_ppt);
        tv_page = view.findViewById(R.id.tv_page);
        web_view = view.findViewById(R.id.web_view);

        boardView = view.findViewById(R.id.bv_whiteboard);
        // The board gets a fresh concurrent map and the activity, and it reports outgoing data
        // back through this fragment's sendData.
        boardView.initMapContainer(new ConcurrentHashMap<>(), mActivity);
        boardView.setSendDataListener(this);
        iv_ppt_error = view.findViewById(R.id.iv_ppt_error);
    }

    public void setInitSize(int width, int height) {
        mw = width;
        mh = height;
    }

    /**
     * Laser points waiting to be drawn; drawLaserPan empties it as it draws them (a lone hide point stays).
     */
    ArrayList<PointF> list = new ArrayList<>();

    /**
     * Nothing loads until a URL is stored. A URL template such as slide_{page}.png with page 3
     * becomes slide_3.png; a URL without the placeholder loads unchanged for every page.
     */
    public void updatePpt(String page) {
        if (StringUtils.isEmpty(url)) return;

        String urlNew = url;
        if (url.contains("{page}")) {
            urlNew = url.replace("{page}", page);
        }

        try {
            // Using the current image as the placeholder keeps the previous slide visible while
            // the next one loads, instead of a blank frame.
            Glide.with(getActivity()).asBitmap()//强制Glide返回一个Bitmap对象
                    .override(mw, mh)
                    .load(Uri.parse(urlNew))//加载图片
                    .fitCenter()//保证图片完全显示，且保持原有长宽比，一般以ImageView短边为基准
                    .placeholder(iv_ppt.getDrawable())
                    .error(R.mipmap.ppt_error_placeholder)
                    .dontAnimate()
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Tells the board the slide background is missing; the error image is
                            // built only when it is not already showing, so repeated failures skip
                            // the decode.
                            boardView.setPptLoad(false);
                            if (iv_ppt_error.getVisibility() == View.GONE) {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ppt_error);
                                int bitMapHeight = bitmap.getHeight();
                                // The integer quarter of the board height is divided by the icon
                                // height: an 800-pixel board and a 100-pixel icon give 200/100, a
                                // scale of 2.0.
                                float scaleHeight = (float) (height / 4) / bitMapHeight;
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleHeight, scaleHeight);   //按图片的缩放比例缩放图片
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                iv_ppt_error.setImageBitmap(bitmap); //imageSetImageBitmap这个图片
                                iv_ppt_error.setVisibility(View.VISIBLE);
                            }
                            // Returning false lets Glide go on to show the error placeholder in
                            // the slide view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            boardView.setPptLoad(true);
                            if (iv_ppt_error.getVisibility() == View.VISIBLE) {
                                iv_ppt_error.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(iv_ppt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL and page are stored only when the URL is non-empty and new, but the page argument is
     * loaded either way, so the same deck with a new page just turns the page.
     */
    public void initPpt(String url, String page, String allPageNum) {
        if (StringUtils.isNotEmpty(url)) {
            if (!url.equals(this.url)) {
                this.url = url;
                this.page = page;
            }
        }
        updatePpt(page);
    }

    public void initPpt(String url, String page, String allPageNum, String type) {
        // Type 5 shows the URL in the web view and leaves the stored slide URL untouched; type
        // must not be null.
        if (type.equals("5")) {
            web_view.setVisibility(View.VISIBLE);
            web_view.loadUrl(url);
        } else {
            web_view.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(url)) {
                if (!url.equals(this.url)) {
                    this.url = url;
                    this.page = page;
                }
            }
            updatePpt(page);
        }
    }

    @Override
    public void setMeasured(int left, int top, int width, int height) {
        this.width = width;
        this.height = height;
        if (null != boardView) {
            boardView.setLayout(0, 0, width, height);
        }
        if (iv_ppt_error.getVisibility() == View.VISIBLE) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ppt_error);
            int bitMapHeight = bitmap.getHeight();
            float scaleHeight = (float) (height / 4) / bitMapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleHeight, scaleHeight);   //按图片的缩放比例缩放图片
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            iv_ppt_error.setImageBitmap(bitmap); //imageSetImageBitmap这个图片
        }
    }

    /**
     * A value of 0 gives a plain black, unpadded slide; any other value uses the border drawable,
     * with 1-pixel padding so the border shows around the image.
     */
    public void showBorder(int layoutChange) {
        if (layoutChange == 0) {
            iv_ppt.setBackgroundResource(R.color.black);
            iv_ppt.setPadding(0, 0, 0, 0);
        } else {
            iv_ppt.setBackgroundResource(R.drawable.ppt_border);
            iv_ppt.setPadding(1, 1, 1, 1);
        }
    }

    @Override
    public int getElementId() {
        return boardView.getElementId();
    }

    private void executeTask(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void showLaserPen(LaserPenNtf laserPenNtf) {
        // Null or empty point strings are dropped before any work is queued.
        if (laserPenNtf.getElement().getPoints() != null && !laserPenNtf.getElement().getPoints().equals("")) {
            executeTask(() -> {
                // Points are converted into view coordinates using the last measured width and
                // height. The static buffer is shared with other instances' threads, so the step
                // holds its lock.
                synchronized (laserPoint) {
                    laserPoint.addAll(PointUtils.parsePointForList(laserPenNtf.getElement().getPoints(), width, height));
                    LogUtils.d("pointList", laserPoint.size() + "");
                    if (!laserPoint.isEmpty()) {
                        // Points move from the shared buffer into this instance's pending list
                        // before the buffer is cleared, all under the lock, so another instance's
                        // task cannot take or repeat them.
                        list.addAll(laserPoint);
                        laserPoint.clear();
                        boardView.drawLaserPan(list);
                    }
                }
            });
        }
    }

    @Override
    public void laserShow(boolean isShow) {
        boardView.setLaserShow(isShow);
    }

    /**
     * shutdown lets tasks already queued finish but accepts no new ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        executor = null;
    }


    @Override
    public void sendData(String json) {
        executeTask(() -> {
            mActivity.sendData(json);
        });
    }

    @Override
    public void setWhiteBoardReCall() {
        boardView.setWhiteBoardReCall();
    }

    /**
     * This and the remaining listener methods forward unchanged to the board view on the caller's
     * thread, unlike laser points and outgoing data.
     */
    @Override
    public void changePage(WhiteBoardPageOpsNtf whiteBoardPageOpsNtf) {
        boardView.changePage(whiteBoardPageOpsNtf);
    }

    @Override
    public void changePage(String podiumType, String podiumKey, PageInfo pageInfo) {
        boardView.changePage(podiumType, podiumKey, pageInfo);
    }

    @Override
    public void refreshElement(WhiteboardElementNtf whiteboardElementNtf) {
        boardView.drawElement(whiteboardElementNtf);
    }

    @Override
    public void updateLastDrawAt(String lastTime) {
        boardView.updateLastDrawAt(lastTime);
    }

    @Override
    public void setElementId(int id) {
        boardView.setElementId(id);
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
