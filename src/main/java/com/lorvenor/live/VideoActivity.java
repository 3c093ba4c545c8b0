/*
 * Plays one video from the URL given in the launching intent, resumes it at a saved percentage and
 * reports watch progress for the given video id. onCreate wires the view: the prepared listener
 * starts playback and seeks, and the error listener reloads the URL just past the last known
 * position. A background thread polls the position every two seconds into currentNum and sends
 * progress once when it passes 90 percent. onStop sends currentNum again and posts a bus event on
 * success, and onDestroy clears isPlay to end the polling loop. All progress work is skipped when
 * the video id is "0".
 */
package com.lorvenor.live;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.request.SaveProgressBody;
import com.lorvenor.beidou_android.event.BusProvider;
import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.js2native.CommonEvent;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.ToastUtils;
import com.lorvenor.beidou_android.view.PLoadingView;
import com.lorvenor.live.utils.DensityUtil;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 静态视频播放界面
 */

public class VideoActivity extends AppCompatActivity {

    /**
     * 视频播放总时长
     */
    int allDuration = 0;
    /**
     * 百分比保留两位 (with a decimal point in every locale, as Float.parseFloat reads it)
     */
    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
    VideoView videoView;
    /**
     * 当前播放百分比
     */
    String num;
    private ImageView iv_back;
    PLoadingView mLoadingView;
    /**
     * Watched share as a whole percent from 0 to 100; the polling thread writes it, and both that
     * thread and onStop send it. It stays 0 until the first poll.
     */
    int currentNum = 0;
    /**
     * Id sent with each progress save; the value "0" turns off both polling and saving.
     */
    private String videoid;


    /**
     * 播放完成提示
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtils.INSTANCE.showSingleToast("播放完成了");
        }
    }

    /**
     * Cleared after the first save above 90 percent, so that save goes out at most once per
     * activity instance; the save in onStop does not check it.
     */
    private boolean isSend = true;
    /**
     * Loop condition for the polling thread; onDestroy sets it false, and the thread leaves the
     * loop after its current two-second sleep.
     */
    private boolean isPlay = true;
    /**
     * Position in milliseconds from the last poll; the error listener uses it as a floor when the
     * failed player reports a smaller position.
     */
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The status bar is set for the starting orientation here, and again on each rotation in
        // onConfigurationChanged.
        showStateBar(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        String videoUrl = getIntent().getStringExtra("videoUrl");
        videoid = getIntent().getStringExtra("videoid");
        videorate = getIntent().getIntExtra("videorate", 0);

        // A saved rate of 100 is reset to 0, so the video starts from the beginning instead of
        // seeking to its end.
        if (videorate == 100) {
            videorate = 0;
        }
        videoView = findViewById(R.id.vv_video);
        mLoadingView = findViewById(R.id.p_view);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        mLoadingView.showLadingDialog();
        videoView.setDrawingCacheEnabled(false);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The reload asks to seek to the larger of the player's position and the last
                // polled one, plus 500 ms; e.g. the player reports 0 after failing and the last
                // poll was 60000, so the seek goes to 60500.
                currentPos = videoView.getCurrentPosition();
                if (currentPos < current) {
                    currentPos = current;
                }
                LogUtils.d("videoview setOnErrorListener", what + "---" + extra + "----" + currentPos);
                // The failed player is stopped and reset before setVideoURI prepares the same URL
                // again, and the loading view is shown until the prepared listener hides it.
                mp.stop();
                mp.reset();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        videoView.seekTo(currentPos + 500);
                        videoView.start();
                        mLoadingView.showLadingDialog();
                    }
                });
                //当onError返回false时 onCompletion()方法会被调用
                //当onError返回true时 onCompletion()方法不会被调用
                return true;
            }
        });

        //播放完成监听
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(Uri.parse(videoUrl));
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setPadding(150, 0, 150, 50);
        videoView.setMediaController(mediaController);
        // Runs once the source is ready, and again after each reload from the error listener;
        // allDuration is known only from here on and stays 0 before it.
        videoView.setOnPreparedListener(mediaPlayer -> {
            videoView.requestFocus();
            videoView.start();
            allDuration = videoView.getDuration();
            LogUtils.d("videoview", "-----------------" + allDuration);
            if (videorate > 0) {
                // videorate is a float, so the product is computed in floating point and cannot
                // overflow int; e.g. duration 200000 ms at rate 40 seeks to 80000 ms.
                videoView.seekTo((int) ((allDuration * videorate) / 100));
            }

            mLoadingView.hideLadingDialog();
        });

        if (!"0".equals(videoid)) {
            // Polling runs on a plain thread with a two-second sleep, so currentNum can lag
            // playback by up to that interval.
            new Thread(() -> {
                try {
                    while (isPlay) {
                        current = videoView.getCurrentPosition();
                        // The share is rounded to two decimals and read back to give a whole
                        // percent; e.g. 45600 of 50000 ms gives "0.91" and currentNum 91.
                        num = df.format((float) current / allDuration);
                        currentNum = (int) (Float.parseFloat(num) * 100);
                        // Only values strictly above 90 trigger the save, so 90 itself does not;
                        // both the response and any failure are ignored.
                        if (isSend && (currentNum > 90)) {
                            isSend = false;
                            RestAPIKt.getAPI()
                                    .saveProgress(new
                                            SaveProgressBody(videoid, currentNum, SP.INSTANCE.getToken()))
                                    .enqueue(new Callback<JsonObject>() {
                                        @Override
                                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        }

                                        @Override
                                        public void onFailure(Call<JsonObject> call, Throwable e) {

                                        }
                                    });
                        }

                        Thread.sleep(2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }).start();
        }

    }


    /**
     * Start position as a percent of the duration, read from the intent's "videorate" extra; 0
     * means start from the beginning.
     */
    private float videorate = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕旋转时切换状态栏显示
        showStateBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void showScreenOrientation(boolean isPortrait) {
        //获取屏幕的宽高
        int width = DensityUtil.getWindowWidth(this);
        int height = DensityUtil.getWindowHeight(this);
        if (isPortrait) {
            //竖屏
            videoView.post(() -> {
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = width;
                params.height = width * 9 / 16;
                videoView.setLayoutParams(params);
            });
        } else {
            //横屏
            videoView.post(() -> {
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.height = height;
                params.width = height * 16 / 9;
                videoView.setLayoutParams(params);
            });
        }
    }


    /**
     * Portrait clears both the fullscreen and the no-limits window flags so the status bar shows;
     * landscape sets both so the video covers the whole screen. The fullscreen flag is changed on
     * the attributes object, which takes effect only when it is passed back to setAttributes.
     */
    private void showStateBar(boolean isPortrait) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isPortrait) {
            //显示状态栏
            //取消全屏的flag
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            //不显示状态栏
            //添加一个全屏的flag
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves whatever currentNum holds at each stop, even 0 if no poll has run yet; on success
        // it posts a CommonEvent tagged SplashH5_Tag on the bus.
        if (!"0".equals(videoid)) {
            RestAPIKt.getAPI()
                    .saveProgress(new
                            SaveProgressBody(videoid, currentNum, SP.INSTANCE.getToken()))
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            //保存成功后通知App修改值
                            BusProvider.getBus().post(new CommonEvent(EventConstant.SplashH5_Tag));
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable e) {

                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private int currentPos = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlay = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume call here is paired with the pause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
