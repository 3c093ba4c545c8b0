/*
 * Hosts the app's web-page tabs above a bottom navigation bar and carries out the native work
 * those pages ask for through bus events. onEvent is the hub: each tag goes to a handler that
 * shows or hides the tab bar, refreshes the token or logs out, picks, crops and uploads images,
 * saves images, opens live-class, video and landscape pages, toggles screen sharing, downloads
 * PDFs or binds WeChat, and any other tag goes to the visible fragment. Several flows span an
 * activity result, so shared fields carry state across it: imageType is set before the album opens
 * and is read again in onActivityResult and in the upload callback, and ossConfigInfo must be
 * fetched before updateImage builds its client. onCreate asks for permissions, shows the home tab,
 * registers the exit receiver and checks for an update. DownloadTool then polls the update
 * download until it can start the installer.
 */
package com.lorvenor.beidou_android.page

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.lorvenor.aiclass.AiClassActivity
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.base.BaseApplication
import com.lorvenor.beidou_android.base.BaseParam
import com.lorvenor.beidou_android.base.API
import com.lorvenor.beidou_android.base.SP
import com.lorvenor.beidou_android.bean.js.ClassModel
import com.lorvenor.beidou_android.bean.js.UserHeaderImgModel
import com.lorvenor.beidou_android.bean.request.RefreshTokenRequestBody
import com.lorvenor.beidou_android.bean.response.AgoraInfo
import com.lorvenor.beidou_android.bean.response.OSSConfigInfo
import com.lorvenor.beidou_android.bean.response.ResultModel
import com.lorvenor.beidou_android.camera.Camera2Activity
import com.lorvenor.beidou_android.camera.CropActivity
import com.lorvenor.beidou_android.dialog.CommonDialogCallback
import com.lorvenor.beidou_android.dialog.CooperAlertDialog
import com.lorvenor.beidou_android.dialog.CooperDialogUtils
import com.lorvenor.beidou_android.event.BusProvider
import com.lorvenor.beidou_android.event.EventConstant
import com.lorvenor.beidou_android.event.IBus
import com.lorvenor.beidou_android.event.js2native.AiClassEvent
import com.lorvenor.beidou_android.event.js2native.CommonEvent
import com.lorvenor.beidou_android.event.js2native.ImageSaveEvent
import com.lorvenor.beidou_android.event.js2native.LoginStatusEvent
import com.lorvenor.beidou_android.event.js2native.OSSHeaderUrlEvent
import com.lorvenor.beidou_android.event.js2native.OSSProductionUrlEvent
import com.lorvenor.beidou_android.event.js2native.ObtainRtmEventNew
import com.lorvenor.beidou_android.event.js2native.VideoPlayEvent
import com.lorvenor.beidou_android.interf.EventInterface
import com.lorvenor.fuxi.FXLoginActivity
import com.lorvenor.beidou_android.page.fragment.CourseFragment
import com.lorvenor.beidou_android.page.fragment.H5BaseFragment
import com.lorvenor.beidou_android.page.fragment.HomeFragment
import com.lorvenor.beidou_android.page.fragment.MineFragment
import com.lorvenor.beidou_android.page.fragment.SmallClassFragment
import com.lorvenor.beidou_android.router.Router
import com.lorvenor.beidou_android.utils.ImageUtil
import com.lorvenor.beidou_android.utils.LogUtils
import com.lorvenor.beidou_android.utils.PermissionUtils
import com.lorvenor.beidou_android.utils.Resource
import com.lorvenor.beidou_android.utils.StringUtils
import com.lorvenor.beidou_android.utils.ToastUtils
import com.lorvenor.beidou_android.utils.UserHelper
import com.lorvenor.live.ChannelActivity
import com.lorvenor.live.PublicClassActivity
import com.lorvenor.live.VideoActivity
import com.lorvenor.live.broadcast.BroadcastHelper
import com.lorvenor.live.utils.DensityUtil
import com.lorvenor.socket.utils.JSONUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.isseiaoki.simplecropview.CropImageView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.lorvenor.live.utils.TimeUtils

import io.agora.rtc.ss.ScreenSharingClient
import io.agora.rtc.video.VideoEncoderConfiguration

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlin.system.exitProcess

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * H5容器入口
 */
class MainActivity : BaseActivity() , EventInterface {

    /**
     * Tab fragments are created lazily by the newXxxFragment methods and then reused, so each tab
     * keeps its loaded page between switches.
     */
    var homeFragment: HomeFragment? = null
    var smallClassFragment: SmallClassFragment? = null
    var mineFragment: MineFragment? = null

    /**
     * The fragment now on screen. replaceFragment hides it when another tab is chosen, and onEvent
     * forwards every unhandled bus event to it.
     */
    var currentFragment: H5BaseFragment? = null

    var courseFragment: CourseFragment? =null

    /**
     * Says what the next picked image is for: 0 is an avatar, which is cropped square first and
     * then posted as a header event, and 1 is a work, which is uploaded uncropped and posted as a
     * production event. It must be set before the album or camera opens, because both the result
     * handler and the upload callback read it later.
     */
    var imageType = 0

    /**
     * Request codes that tell the results apart in onActivityResult. REQUEST_RESULT_CODE marks a
     * crop result from either cropImg or cropImgNew.
     */
    private val REQUEST_CODE_ALBUM = 100
    private val REQUEST_CODE_CAMERA = 101
    private val REQUEST_RESULT_CODE = 102
    private val REQUEST_SCREEN_CODE = 103

    var mSSClient: ScreenSharingClient? = null

    /**
     * Listener given to the screen-sharing client. On token expiry it renews with null. The !!
     * holds because onActivityResult assigns mSSClient before it calls setListener.
     */
    private val mListener: ScreenSharingClient.IStateListener = object : ScreenSharingClient.IStateListener {
        override fun onError(error: Int) {
            LogUtils.e("Screen share service error happened: $error")
        }

        override fun onTokenWillExpire() {
            LogUtils.d("Screen share service token will expire")
            mSSClient!!.renewToken(null)
        }
    }

    /**
     * Extra-key names for intents that open this activity.
     */
    object Params : BaseParam() {
        const val FROM = "from"
    }

    lateinit var bnv_navigation: BottomNavigationView

    /**
     * Path of the captured photo. openCamera2 sets it, and so does the camera result on the listed
     * brands. The REQUEST_CODE_CAMERA branch reads it to crop or upload.
     */
    lateinit var photoPath: String

    lateinit var photoFile: File

    /**
     * File URI that cropImg asks the system crop action to write its output to.
     */
    private lateinit var mUriPath: Uri

    /**
     * Encoder settings built anew on each screen-code result and passed to the client's start
     * call.
     */
    private var mVEC: VideoEncoderConfiguration? = null

    /**
     * Fixed encode height for screen sharing. The width is scaled from it so the screen's aspect
     * ratio is kept.
     */
    private val configHeight = 720

    private val configWidth = 405

    // 屏幕共享是否正在进行
    private var mSS = false

    /**
     * Assigned only in update, so reading it before an update has been enqueued throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadTool: DownloadTool

    /**
     * Progress hook passed to DownloadTool. It logs the bytes received so far against the total.
     */
    val callback: (DownloadTool) -> Unit = {
        LogUtils.d("download----" + it.current + "/" + it.size)
    }

    /**
     * Used both as the saved file name (apkName + ".apk") and as the title shown for the download.
     */
    var apkName = "FXHD"

    /**
     * getPersimmion checks these in this order. Each request asks for the whole array, so
     * grantResults indexes 0 to 2 in onRequestPermissionsResult match these entries.
     */
    val REQUESTED_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    /**
     * Evaluates to 128 and marks this activity's permission request.
     */
    val PERMISSION_REQ_CODE = 1 shl 7
    /**
     * True only once all three permissions are known to be granted, whether checked in
     * getPersimmion or reported in onRequestPermissionsResult.
     */
    var isPermission = false

    /**
     * Rebuilt by initOSS on every updateImage call. Because it is lateinit, any use must come
     * after initOSS.
     */
    lateinit var oss: OSS
    /**
     * Stays an empty default until an upload event's config request replaces it. With no endPoint,
     * updateImage falls back to its built-in bucket and endpoint.
     */
    var ossConfigInfo = OSSConfigInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }
        bnv_navigation = findViewById(R.id.bnv_navigation)

        // A null tint list keeps the icons' own colours instead of tinting them with the selection
        // state.
        bnv_navigation.itemIconTintList = null

        getPersimmion()

        initNavigation()

        // Home is shown directly because no navigation item has been selected yet.
        replaceFragment(newHomeFragment())

        registerSystemReceiver()

        checkUpdate()
    }

    /**
     * Every branch returns true so the tapped item is drawn as selected. An unknown id falls back
     * to home.
     */
    private fun initNavigation() {
        bnv_navigation.setOnNavigationItemSelectedListener(BottomNavigationView.OnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> {
                    replaceFragment(newHomeFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.nav_class -> {
                    replaceFragment(newClassFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.nav_me -> {
                    replaceFragment(newMineFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.nav_tool -> {
                    replaceFragment(newCourseFragment())
                    return@OnNavigationItemSelectedListener true
                }
                else -> {
                    replaceFragment(newHomeFragment())
                    return@OnNavigationItemSelectedListener true
                }
            }
        })
    }

    /**
     * Lazy create-once getter. Returning the cached instance keeps its isAdded state, which
     * replaceFragment relies on.
     */
    fun newMineFragment(): H5BaseFragment {
        if (mineFragment == null) {
            mineFragment = MineFragment()
        }
        return mineFragment as MineFragment
    }

    fun newHomeFragment(): H5BaseFragment {
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        return homeFragment as HomeFragment
    }

    fun newClassFragment(): H5BaseFragment {
        if (smallClassFragment == null) {
            smallClassFragment = SmallClassFragment()
        }
        return smallClassFragment as SmallClassFragment
    }

    fun newCourseFragment(): H5BaseFragment{
        if (courseFragment == null) {
            courseFragment = CourseFragment()
        }
        return courseFragment as CourseFragment
    }

    /**
     * The first time a fragment appears it is added, and later it is only shown. Reselecting the
     * visible tab calls reLoad instead of hiding it. RefreshData is posted only when an
     * already-added fragment returns. For example, Home then Class adds Class with no refresh,
     * Class then Home shows Home and posts a refresh, and Home then Home reloads and also posts a
     * refresh.
     */
    fun replaceFragment(fragment: H5BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        val shownAgain = fragment.isAdded
        if (shownAgain) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.page_content, fragment)
        }

        currentFragment?.apply {
            if (this != fragment) {
                transaction.hide(currentFragment!!)
            } else {
                reLoad()
            }
        }
        // currentFragment is updated before commit, so events posted by the refresh below are
        // forwarded to the new tab.
        currentFragment = fragment
        if (shownAgain) BusProvider.getBus().post(CommonEvent(EventConstant.RefreshData_Tag))
        transaction.commit()
    }

    /**
     * Builds the storage client from the temporary STS key, secret and token in ossConfigInfo. It
     * uses 15 s connect and socket timeouts, at most 5 concurrent requests and 2 retries on error.
     * updateImage calls it on every upload, so new credentials are always used.
     */
    fun initOSS(endpoint: String) {

        val credentialProvider = OSSStsTokenCredentialProvider(ossConfigInfo.accessKeyId, ossConfigInfo.accessKeySecret, ossConfigInfo.securityToken)

        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2

        oss = OSSClient(applicationContext, endpoint, credentialProvider, conf)
    }

    /**
     * Listens on the local broadcast action "EXIT" through the application. onDestroy removes the
     * same receiver instance.
     */
    fun registerSystemReceiver() {
        val filter = IntentFilter("EXIT")
        BaseApplication.instance.registerLocalReceiver(filter, exitReceiver)
    }

    fun unregisterSystemReceiver() {
        BaseApplication.instance.unregisterLocalReceiver(exitReceiver)
    }

    /**
     * On an EXIT broadcast it closes every activity the application tracks and then this one.
     */
    var exitReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val app = BaseApplication.instance
            app.finishAllActivities()
            this@MainActivity.finish()
        }
    }

    /**
     * Time of the last back-to-exit request. It starts at 0, so the first request always shows the
     * toast, because the elapsed time is huge.
     */
    private var mLastExitTime: Long = 0
    var isDoubleExit = false

    /**
     * Two requests less than 1000 ms apart send the exit broadcast and end the process. For
     * example, a press at 5000 ms shows the toast, and a press at 5800 ms exits because 800 <
     * 1000. A press at 6200 ms would instead show the toast again and restart the window from
     * 6200.
     */
    fun exit() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - mLastExitTime < 1000) {
            isDoubleExit = true
            BroadcastHelper.sendExit()
            exitProcess(0)
        } else {
            mLastExitTime = currentTime
            ToastUtils.showSingleToast(Resource.tip(this, R.string.app_quit))
        }
    }

    /**
     * The receiver must be released with the activity. A running share is stopped, because mSS is
     * only true after mSSClient has been assigned.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterSystemReceiver()
        if (mSS) {
            mSSClient!!.stop(applicationContext)
        }
    }

    /**
     * super is not called, so the system back never closes this activity. The web page decides
     * what back means, and leaving comes through its WebViewGoExit event.
     */
    override fun onBackPressed() {
        if ("HOHODRAWTV" == "FXHD") {
            if (!bnv_navigation.hasFocus()) {
                bnv_navigation.requestFocus()
                return
            }
        }
        BusProvider.getBus().post(CommonEvent(EventConstant.WebViewGoBack_Tag))
    }

    /**
     * Delivered on the main thread, so every branch may touch views, show dialogs and start
     * activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: IBus.IEvent) {
        LogUtils.d("event", "MainActivity----" + event.getTag())
        when (event.getTag()) {
            EventConstant.HideTabBarEvent_Tag -> bnv_navigation.apply {
                //隐藏底部导航栏
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE
                }
            }
            EventConstant.ShowTabBarEvent_Tag -> bnv_navigation.apply {
                //展示底部导航栏
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            }
            // Type 1 refreshes tokens in the background, type 2 asks before logging out and type 4
            // reports an expired login. Any other type is ignored.
            EventConstant.LoginStatushEvent_Tag -> {
                if ((event as LoginStatusEvent).type == 1) {
                    API.refreshToken(RefreshTokenRequestBody(SP.refreshToken)).enqueue(
                            refreshTokenCallback()
                    )
                } else if (event.type == 2) {
                    CooperDialogUtils.showCommonAlertDialog(
                            this,
                            applicationContext.getString(R.string.tip_logout),
                            applicationContext.getString(R.string.tip_confirm),
                            applicationContext.getString(R.string.tip_cancel),
                            object : CommonDialogCallback() {
                                // Clears the user, opens the login screen and closes this
                                // activity, which removes the tabs.
                                override fun doPositiveAction() {
                                    UserHelper.logout()
                                    Router.newIntent(this@MainActivity)
                                        .to(FXLoginActivity::class.java)
                                        .launch(true)
                                    finish()
                                }

                                override fun doNegativeAction() {
                                }
                            }
                    )
                } else if (event.type == 4) {
                    CooperDialogUtils.showCommonAlertDialog(
                            this,
                            applicationContext.getString(R.string.login_failure),
                            applicationContext.getString(R.string.tip_confirm),
                            applicationContext.getString(R.string.tip_cancel),
                            object : CommonDialogCallback() {
                                override fun doPositiveAction() {
                                    UserHelper.logout()
                                    Router.newIntent(this@MainActivity)
                                        .to(FXLoginActivity::class.java)
                                        .launch(true)
                                    finish()
                                }

                                override fun doNegativeAction() {
                                }
                            }
                    )
                }
            }
            EventConstant.WebViewGoExit_Tag -> exit()//退出H5的点击事件
            //上传阿里云的头像
            10009 -> {
                imageType = 0
                // The album opens only after the storage config arrives, so ossConfigInfo holds
                // current credentials when the picked image is uploaded.
                API.ossConfig().enqueue(
                        mCallback {
                            ossConfigInfo = it
                            openAlbum()
                        }
                )
            }
            //上传阿里云的作品
            EventConstant.UploadProductionEvent_Tag -> {
                // Work upload. Same flow as the avatar branch, but imageType 1 skips cropping and
                // posts a production event.
                imageType = 1
                API.ossConfig().enqueue(
                        mCallback {
                            ossConfigInfo = it
                            openAlbum()
                        }
                )
            }

            EventConstant.ImageSave_Tag -> {
                // An empty URL is ignored without any message.
                val url = (event as ImageSaveEvent).imageSaveModel.image
                if (StringUtils.isNotEmpty(url)) {
                    ImageUtil.savePicture(this, url)
                }
            }

            EventConstant.ImageSaveSuccess_Tag -> {
                ToastUtils.showSingleToast(R.string.image_save_success)
            }
            // A small class opens ChannelActivity through setupLive, and a large class opens
            // PublicClassActivity through setUpLiveVideo.
            EventConstant.ClassSmallEight_Tag -> {
                val joinClassModel = (event as ObtainRtmEventNew).joinClassModel
                setupLive(joinClassModel)
            }
            EventConstant.ClassLarge_Tag -> {
                val joinClassModel = (event as ObtainRtmEventNew).joinClassModel
                setUpLiveVideo(joinClassModel)
            }
            EventConstant.VideoPlay_Tag -> {
                val videoModel = (event as VideoPlayEvent).videoModel
                // Without a play URL the lesson counts as invalid, and no activity opens.
                if (StringUtils.isNotEmpty(videoModel.videoplay)) {
                    startActivity(
                        Intent(this, VideoActivity::class.java)
                            .putExtra("videoUrl", videoModel.videoplay)
                            .putExtra("videoid", videoModel.videoid)
                            .putExtra("videorate", videoModel.videorate)
                    )
                } else {
                    ToastUtils.showSingleToast(R.string.lesson_invalid)
                }
            }
            EventConstant.AiClass_Tag -> {
                val videoModel = (event as AiClassEvent).aiClassBean
                if (StringUtils.isNotEmpty(videoModel.videoplay)) {
                    startActivity(
                        Intent(this, AiClassActivity::class.java)
                            .putExtra("classUrl", videoModel.videoplay)
                            .putExtra("videoid", videoModel.videoid)
                    )
                } else {
                    ToastUtils.showSingleToast(R.string.class_offline)
                }
            }
            EventConstant.CallScreenShare_Tag -> {
                // While sharing, this asks before stopping. Otherwise ScreenCodeActivity collects
                // the join details, and its result starts the share in onActivityResult.
                if (mSS) {
                    CooperAlertDialog(this,
                            CooperAlertDialog.Builder()
                                    .setTitle(getString(R.string.screen_share_warn))
                                    .setCancelText(getString(R.string.cancel))
                                    .setSureText(getString(R.string.ok))
                                    .setDialogListener(object : CooperAlertDialog.OnDialogListener {
                                        override fun onNegative(dialog: DialogInterface) {
                                            dialog.dismiss()
                                        }

                                        override fun onPositive(dialog: DialogInterface) {
                                            mSSClient?.stop(applicationContext)
                                            mSS = false
                                            dialog.dismiss()
                                        }
                                    })).show()
                } else {
                    startActivityForResult(Intent(this, ScreenCodeActivity::class.java), REQUEST_SCREEN_CODE)
                }
            }
            EventConstant.DownloadFile_Tag -> {
                // Only a CommonEvent carries the URL. Any other event type with this tag does
                // nothing.
                if (event is CommonEvent) {
                    val pdfUrl = event.message
                    if (StringUtils.isNotEmpty(pdfUrl)) {
                        downloadFile(pdfUrl)
                    } else {
                        ToastUtils.showSingleToast(R.string.tip_no_data)
                    }
                }
            }
            EventConstant.AiClassBefore_Tag -> {
                val videoplay = (event as CommonEvent).message
                if (StringUtils.isNotEmpty(videoplay)) {
                    val intent = Intent(this, H5PageForLandscape::class.java)
                    // Opens the landscape page with from-key 103 and the class URL.
                    intent.putExtra("from-key", 103)
                    intent.putExtra("url", videoplay)
                    startActivity(intent)
                } else {
                    ToastUtils.showSingleToast(R.string.class_offline)
                }
            }
            EventConstant.BindingWeChat_Tag -> bindWeChat()
            // Stores a copy of the saved user with the new nickname. With no saved user, the safe
            // call yields null and null is stored.
            EventConstant.UpdateUserInfo_Tag -> SP.user = SP.user?.copy(nickname = (event as CommonEvent).message)
            else -> currentFragment?.onLocalEvent(event)
        }
    }

    /** Asks WeChat to authorise, as the login screen does; WXEntryActivity then binds the account. */
    private fun bindWeChat() {
        // The API object is created once from the configured app id, registered, and kept on the
        // application for later calls.
        if (BaseApplication.wxApi == null) {
            val appId = SP.configInfo?.wx_app_id
            BaseApplication.wxApi = WXAPIFactory.createWXAPI(this, appId, true)
            BaseApplication.wxApi?.registerApp(appId)
        }
        if (BaseApplication.wxApi?.isWXAppInstalled != true) {
            ToastUtils.showSingleToast("您还未安装微信客户端,请安装后使用本功能")
            return
        }
        // The state value is sent with the request and returned in the authorisation response.
        BaseApplication.wxApi?.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "FXHD"
        })
    }

    /**
     * The type is generic, but the body is cast to ResultModel. Only code 0 with data replaces
     * both tokens. Any other code, a non-matching body or a network failure is only logged, so the
     * stored tokens stay as they were.
     */
    private fun <T> refreshTokenCallback(): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            LogUtils.d("refreshToken----" + response.code())
            (response.body() as? ResultModel)?.takeIf { it.code == 0 }?.data?.let {
                SP.token = it.access_token
                SP.refreshToken = it.refresh_token
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            LogUtils.d("refreshToken----" + t.message)
        }
    }

    /**
     * Files go to FXHD/downloadFile under external storage, named after the text that follows the
     * URL's last "/". For example, ".../files/a.pdf" becomes "a.pdf". Loading is shown first and
     * hidden on every path: network failure, error status, write failure or an exception thrown
     * while building the request. The OkHttp callbacks run off the main thread, so the UI work is
     * posted.
     */
    fun downloadFile(serveletUrl: String) {

        val storage = File(Environment.getExternalStorageDirectory().getPath() + File.separator + "FXHD" + File.separator + "downloadFile")
        if (!storage.exists()) {
            storage.mkdirs()
        }

        currentFragment?.showLoading()

        val client = OkHttpClient()
        try {
            client.newCall(Request.Builder().url(serveletUrl).build()).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    runOnUiThread { currentFragment?.hideLoading() }
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    // An error status brings no file: nothing is saved or opened.
                    if (!response.isSuccessful) {
                        response.close()
                        // Reuses onFailure so the loading indicator is hidden in one place.
                        return onFailure(call, IOException("HTTP " + response.code()))
                    }
                    // 按链接最后一段命名保存到下载目录，完成后打开
                    val pdf = File(storage, serveletUrl.substring(serveletUrl.lastIndexOf("/") + 1))
                    try {
                        // With no body nothing is written. openPDF still checks that the file
                        // exists before opening it.
                        response.body()?.byteStream()?.use { input ->
                            FileOutputStream(pdf).use { output -> input.copyTo(output) }
                        }
                        runOnUiThread {
                            currentFragment?.hideLoading()
                            openPDF(pdf)
                        }
                    } catch (e: IOException) {
                        runOnUiThread { currentFragment?.hideLoading() }
                    }
                }
            })

        } catch (e: Exception) {
            runOnUiThread { currentFragment?.hideLoading() }
        }
    }


    fun openPDF(file: File?) {
        if (file?.exists() == true) {
            val uri = Uri.fromFile(file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupLive(joinClassModel: ClassModel) {
        // Both ids must be non-empty. The RTM info from the response is stored in SP before
        // ChannelActivity opens. toLong throws NumberFormatException for non-numeric ids inside
        // the callback.
        if (StringUtils.isNotEmpty(joinClassModel.lessonId) && StringUtils.isNotEmpty(joinClassModel.classId)) {
            API.getRtm(joinClassModel.clazzId).enqueue(
                    mCallback {
                        LogUtils.d("getRtm----" + joinClassModel.clazzId)
                        SP.rtm = it.data
                        ChannelActivity.startMyself(this, joinClassModel.clazzId.toLong(), joinClassModel.lessonId.toLong(),
                                joinClassModel.role, joinClassModel.name, joinClassModel.cover)
                    }
            )
        }
    }

    /**
     * 重新获取一下Rtm的信息
     */
    private fun setUpLiveVideo(joinClassModel: ClassModel) {
        // Same flow as setupLive, but it ends in PublicClassActivity.
        if (StringUtils.isNotEmpty(joinClassModel.lessonId) && StringUtils.isNotEmpty(joinClassModel.classId)) {
            API.getRtm(joinClassModel.clazzId).enqueue(
                    mCallback {
                        LogUtils.d("getRtm----" + joinClassModel.clazzId)
                        SP.rtm = it.data
                        PublicClassActivity.startMyself(this, joinClassModel.clazzId.toLong(), joinClassModel.lessonId.toLong(),
                                joinClassModel.role, joinClassModel.name, joinClassModel.cover)
                    }
            )
        }
    }

    /**
     * 选择相册图片
     */
    fun openAlbum() {
        // Asks any gallery app for one image. The result comes back under REQUEST_CODE_ALBUM.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, REQUEST_CODE_ALBUM)
    }

    /**
     * 选择拍照图片
     */
    fun openCamera() {
        // Uses the app's own camera screen. Its result shares REQUEST_CODE_CAMERA with the system
        // camera paths.
        startActivityForResult(Intent(this, Camera2Activity::class.java), REQUEST_CODE_CAMERA)
    }

    private fun openCamera1() {
        // No EXTRA_OUTPUT is given, so the system camera decides where the picture goes.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    fun openCamera2() {
        val intent: Intent
        // Every capture writes to the same uploadimg.jpg, so each new photo replaces the last.
        photoPath = Environment.getExternalStorageDirectory().toString() + "/" + File.separator + "uploadimg" + ".jpg"
        val file = File(photoPath)
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // On N and later the target is shared through a FileProvider content URI, using the
            // package name plus ".fileProvider" as authority. Older versions pass a plain file
            // URI.
            uri = FileProvider.getUriForFile(this, this.applicationContext.packageName + ".fileProvider", file)
        } else {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri = Uri.fromFile(file)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * 图片裁剪
     */
    fun cropImg(uri: Uri?) {
        // Requests a 1:1 crop scaled to 600×600 through the system crop action.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 600)
        intent.putExtra("outputY", 600)
        intent.putExtra("return-data", true)
        val name = System.currentTimeMillis().toString() + ".jpg"
        photoFile = File(Environment.getExternalStorageDirectory().getPath(), name)
        mUriPath = Uri.parse("file://" + photoFile.getAbsolutePath())
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // Putting "return-data" again replaces the earlier true. The image is written to mUriPath,
        // a timestamp-named JPEG at the storage root, instead of being returned in the intent.
        intent.putExtra("return-data", false)
        startActivityForResult(intent, REQUEST_RESULT_CODE)
    }

    fun cropImgNew(uri: Uri) {
        // Crops in-app to a 400×400 square. The result returns under REQUEST_RESULT_CODE, whose
        // data URI path is then uploaded.
        val intent = Intent(this, CropActivity::class.java)
        intent.setData(uri)
                .putExtra("mode", CropImageView.CropMode.SQUARE.name)
                .putExtra("width", 400)
                .putExtra("height", 400)
        startActivityForResult(intent,REQUEST_RESULT_CODE)
    }

    /**
     * 相册、拍照、裁剪及屏幕共享返回的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch needs RESULT_OK, so cancelled or failed results match nothing and are
        // dropped.
        when {
            requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK-> {
                if (data == null) {
                    return
                }
                val uri = data.data
                val fileName = uri!!.path
                try {
                    // An avatar goes to cropping first. A work is decoded, saved as a JPEG in
                    // cacheDir under a name of a space plus the current millis, and uploaded at
                    // once.
                    if (imageType==0){
                        cropImgNew(uri)
                    }else{
                        if (fileName != null) {
                            val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                            updateImage(savePicToSdcard(bitmap, cacheDir.path, " " + System.currentTimeMillis() + ".jpg"))
                        }
                    }
                } catch (e: FileNotFoundException) {
                    Log.e("Exception", e.message, e)
                }

            }

            requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK -> {
                try {
                    // On the listed brands the camera reports its own path in the "thumbPath"
                    // extra, which replaces photoPath.
                    if (TextUtils.equals(Build.BRAND?.toLowerCase(), "redmi")
                            || TextUtils.equals(Build.BRAND?.toLowerCase(), "xiaomi")) {
                        if (data != null) {
                            photoPath = "${data.getStringExtra("thumbPath")}"
                        }
                    }
                    if (imageType==0){
                        // Cropping needs a content URI. getImageContentUri finds or inserts the
                        // MediaStore row for the photo, and if neither works no crop starts. Any
                        // exception in this branch is swallowed.
                        val imageUri = getImageContentUri(File(photoPath))
                        imageUri?.let {
                            cropImgNew(it)
                        }
                    }else{
                        updateImage(photoPath)
                    }
                } catch (e: Exception) {
                }

            }

            requestCode == REQUEST_RESULT_CODE && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    // The cropped file's path comes from the returned data URI. An empty path
                    // uploads nothing.
                    if (StringUtils.isNotEmpty(data.data?.path)) {
                        data.data?.path?.let { updateImage(it) }
                    }
                }
            }
            requestCode == REQUEST_SCREEN_CODE && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    if (StringUtils.isNotEmpty(data.getStringExtra("AgoraInfo"))) {
                        val agoraInfo = JSONUtils.fromJsonString(data.getStringExtra("AgoraInfo"), AgoraInfo::class.java)
                        mSSClient = ScreenSharingClient.getInstance()
                        mSSClient?.setListener(mListener)
                        val width = DensityUtil.getWindowWidth(this)
                        val height = DensityUtil.getWindowHeight(this)
                        // Keeps the screen's aspect ratio at height 720 using integer division.
                        // For example, a 1080×1920 screen gives 1080*720/1920 = 405.
                        val newWidth = width * configHeight / height
                        // Encodes at 10 fps with the standard bitrate and adaptive orientation.
                        mVEC = VideoEncoderConfiguration(VideoEncoderConfiguration.VideoDimensions(
                            newWidth,
                            configHeight
                        ),
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10, VideoEncoderConfiguration.STANDARD_BITRATE,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE)
                        // A new code result toggles the share. It starts when idle, or stops an
                        // already running one.
                        if (!mSS) {
                            mSSClient?.start(applicationContext,
                                agoraInfo.appId,
                                agoraInfo.upstreamKey,
                                agoraInfo.upstreamName, agoraInfo.uid, mVEC)
                            mSS = true
                        } else {
                            mSSClient?.stop(applicationContext)
                            mSS = false
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows loading and builds the client from the fetched endpoint and bucket, or from the
     * built-in pair when no endpoint was fetched. It uploads the file at path asynchronously. On
     * success the public URL is bucket.endpoint/key over http, posted as a header or production
     * event according to imageType. On failure a toast appears on the UI thread.
     */
    fun updateImage(path: String) {
        try {
            showLoading()
            var bucket = "beidou-public"
            var endPoint = "oss-cn-zhangjiakou.aliyuncs.com"

            if (StringUtils.isNotEmpty(ossConfigInfo.endPoint)) {
                endPoint = ossConfigInfo.endPoint
                initOSS(endPoint)
                bucket = ossConfigInfo.bucket
            } else {
                initOSS(endPoint)
            }

            // The key is prefix + "avatar/" + time text + "/" + user id directly followed by the
            // millis + ".jpg". For example, prefix "p/", time text T, id 7 and millis 123 give
            // "p/avatar/T/7123.jpg". Avatars and works share this folder.
            val request = PutObjectRequest(bucket, ossConfigInfo.prefix + "avatar/" + TimeUtils.getTime() + "/" + SP.user?.id + System.currentTimeMillis() + ".jpg", path)
            request.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                LogUtils.d("currentSize: $currentSize totalSize: $totalSize")
            }

            // The completion callbacks run on the SDK's thread, which is why the failure toast is
            // posted with runOnUiThread.
            oss.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    LogUtils.d("onSuccess" + result?.serverCallbackReturnBody)
                    dismissLoading()
                    val url = "http://" + bucket + "." + endPoint + "/" + request?.objectKey
                    LogUtils.d("onSuccessUrl----   $url")
                    if (request != null) {
                        if (imageType == 0) {
                            BusProvider.getBus().post(OSSHeaderUrlEvent("UploadImage", UserHeaderImgModel(request.objectKey, url)))
                        }else if(imageType==1){
                            BusProvider.getBus().post(OSSProductionUrlEvent("UploadOpus",url))
                        }
                    }
                }
                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    runOnUiThread { ToastUtils.showSingleToast(R.string.tip_login_rtm_fail) }
                    LogUtils.d("onFailure")
                    dismissLoading()
                }
            })

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * Writes the bitmap as a quality-100 JPEG at path/fileName and returns that path. When the
     * bitmap is null or the write throws, it returns an empty string.
     */
    fun savePicToSdcard(bitmap: Bitmap?,
                        path: String,
                        fileName: String): String {
        var result = ""
        if (bitmap != null) {
            val filePath = path + File.separator + fileName
            val file = File(filePath)
            try {
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                }
                result = filePath
            } catch (e: IOException) {

            }

        }
        return result
    }

    /**
     * Looks up the image's MediaStore row by its DATA path and builds a content URI from the row
     * id. With no row, it inserts one for an existing file and returns the inserted URI, or
     * returns null for a missing file. The cursor is closed in both branches.
     */
    fun getImageContentUri(imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath), null)
        return if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }
    }

    /**
     * Checks the three permissions in order and stops at the first one missing, which has already
     * triggered a request for all of them. isPermission becomes true here only when all three are
     * already granted. Otherwise onRequestPermissionsResult sets it.
     */
    fun getPersimmion() {
        if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_CODE)) {
            return
        }

        if (!checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_CODE)) {
            return
        }

        if (!checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_CODE)) {
            return
        }
        isPermission = true
    }

    /**
     * On any missing permission it requests the full array, not just the one checked. That keeps
     * grantResults at three entries in REQUESTED_PERMISSIONS order.
     */
    private fun checkSelfPermission(permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(REQUESTED_PERMISSIONS, requestCode)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers empty results: a cancellation, answered by nothing.
        if (requestCode == PERMISSION_REQ_CODE && grantResults.isNotEmpty()) {
            // One denial is enough to send the user to settings: a brand-specific permission page
            // for the listed brands, or the app's details page for all others.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showSingleLongToast("请设置权限")
                //启动权限设置页面
                when (Build.BRAND?.toLowerCase()) {
                    "redmi", "xiaomi" -> {
                        PermissionUtils.gotoMiuiPermission(this)
                    }
                    "meizu" -> {
                        PermissionUtils.gotoMeizuPermission(this)
                    }
                    "huawei", "honor" -> {
                        PermissionUtils.gotoHuaweiPermission(this)
                    }
                    else -> {
                        val appDetailSettingIntent = PermissionUtils.getAppDetailSettingIntent(this)
                        startActivity(appDetailSettingIntent)
                    }
                }
            } else {
                isPermission = true
            }


        }
    }


    /**
     * Any non-empty downloadUrl in the response starts the download at once, without asking the
     * user.
     */
    private fun checkUpdate() {
        API.checkUpdate().enqueue(
                mCallback {
                    it.downloadUrl?.let { url ->
                        if (StringUtils.isNotEmpty(url)) {
                            update(url)
                        }
                    }
                }
        )
    }

    fun update(downloadUrl: String) {
        // The app-specific downloads folder needs no storage permission, and the DownloadManager
        // destination below points to the same file.
        val folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val apk = File(folder, "$apkName.apk")
        // An earlier download of the same name goes before this one is enqueued, so it is not
        // renamed and install opens this one.
        if (apk.exists()) {
            apk.delete()
        }

        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(downloadUrl)
        val req = DownloadManager.Request(uri)
                .setTitle(apkName)
                .setDescription("新版本")
                .setVisibleInDownloadsUi(true)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apk.name)
        // DownloadTool's constructor reads the status immediately, which starts its polling chain.
        downloadTool = DownloadTool(downloadManager.enqueue(req), apk, callback)
    }

    /**
     * Left empty because this activity handles its events in onEvent instead.
     */
    override fun onLocalEvent(event: IBus.IEvent?) {
    }

    override fun useEventBus(): Boolean {
        return true
    }


    /**
     * Tracks one DownloadManager id. It polls the status about every 100 ms, reports progress
     * through callback and starts the installer once the download succeeds.
     */
    inner class DownloadTool(downloadId: Long, val apk: File, callback: DownloadTool.() -> Unit) {
        var callback: (DownloadTool.() -> Unit)? = callback
        private val downloadManager: DownloadManager
        /**
         * Time of the last poll. Together with interval it spaces out the rescheduled refreshes.
         */
        private var previous: Long = 0
        private var interval: Long = 0
        var current: Int = 0
        /**
         * Stays -1 until the first query fills it with the total size reported by DownloadManager.
         */
        var size: Int = -1
        var status: Int = 0
        val query: DownloadManager.Query

        init {
            downloadManager = BaseApplication.instance.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            previous = System.currentTimeMillis()
            interval = 100

            query = DownloadManager.Query().setFilterById(downloadId)
            refreshStatus()
        }

        /**
         * Reads the first row for the id and acts on its status: RUNNING reports progress,
         * SUCCESSFUL installs, and the other states are printed. Until the status is SUCCESSFUL or
         * FAILED it schedules itself again.
         */
        fun refreshStatus() {
            val cursor = downloadManager.query(query)
            if (null != cursor) {
                cursor.moveToFirst()
                current = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                cursor.close()
            }
            when (status) {
                DownloadManager.STATUS_PAUSED -> System.out.println(":::::STATUS_PAUSED")
                DownloadManager.STATUS_PENDING -> System.out.println(":::::STATUS_PENDING")
                DownloadManager.STATUS_RUNNING -> callback?.let { it(this) }
                DownloadManager.STATUS_SUCCESSFUL -> install()
                DownloadManager.STATUS_FAILED -> System.out.println(":::::STATUS_FAILED")
                else -> "nnnnnnnnnnn".also { System.out.println(":::::$it") }
            }

            //监听当下载进度小于100%时持续监听
            if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                // When more than 100 ms have passed since the last poll, the next one is posted at
                // once. Otherwise it is delayed by the remainder. For example, 30 ms elapsed gives
                // a 70 ms delay.
                val elapsed = System.currentTimeMillis() - previous
                if (elapsed > interval) {
                    BaseApplication.post { refreshStatus() }
                } else {
                    BaseApplication.delayPost(interval - elapsed) { refreshStatus() }
                }
                previous = System.currentTimeMillis()
            }
            callback?.let { it(this) }
        }


        // 安装APK
        fun install(){
            // 安装应用
            val intent = Intent(Intent.ACTION_VIEW)
            // On N and later the APK is shared through a fixed FileProvider authority with read
            // permission. Older versions use a file URI and a new task. Assigning flags replaces
            // any flags set earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.setDataAndType(FileProvider.getUriForFile(this@MainActivity, "com.lorvenor.beidou_android.fuxihd.fileProvider", apk), "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            this@MainActivity.startActivity(intent)
        }
    }

}
