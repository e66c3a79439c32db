/*
 * Runs a splash screen and turns its launch intent into a navigation target. When online, start()
 * fetches startup configuration on a background thread and schedules a delayed fallback; when
 * offline, it shows the logo straight away. Every path ends in applyLogo, and the logoShown flag
 * lets only the first call per start() take effect. That call shows either a cached cover, when
 * its saved time window covers now, or the built-in logo, then starts a countdown that calls
 * view.toMain. loadInitData stores many server values in SpUtils and UtilDzpay preferences and may
 * download a new cover, whose completion posts the logo again. parseIntent separately fills
 * bookId, chapterId, position, goWhere and customUri, which the view reads through getters and
 * finishWithResult returns to the caller.
 */
package app.logo;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.tormedex.AppConst;
import com.tormedex.activity.detail.BookDetailActivity;
import com.tormedex.bean.AwardAcountBeanInfo;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.LogoPictureBean;
import com.tormedex.bean.MakeUp230BeanInfo;
import com.tormedex.bean.PayDexBeanInfo;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.database.bean.BookInfo;
import com.tormedex.database.bean.CatelogInfo;
import com.tormedex.database.bean.TaskInfo;
import com.tormedex.downloadManage.download.Task;
import de.greenrobot.event.EventBus;
import com.tormedex.event.EventBusUtils;
import com.tormedex.event.EventMessage;
import com.tormedex.lib.utils.ALog;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.service.GetTuiIntentService;
import com.tormedex.utils.AppInitHelper;
import com.tormedex.utils.AppUtils;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.EventStatUtils;
import com.tormedex.utils.FileUtils;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.ReadConfigUtils;
import com.tormedex.utils.SdCardUtils;
import com.tormedex.utils.SpUtils;
import com.tormedex.model.ErrorHandler;
import com.tormedex.net.ApiClient;
import com.tormedex.net.ServerConfig;
import com.tormedex.service.SyncService;
import com.ishugui.R;
import com.iss.httpclient.core.HttpRequestException;

import download.DownloadManager;
import async.AsyncExecutor;
import stats.StatisticsReporter;
import ui.LogoView;
import router.IntentFactory;
import mainthread.DelayExecutor;
import worker.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页启动页面
 *
 */
public class LogoPresenter implements LogoContract {
    /**
     * Host activity: supplies resources, starts and finishes activities, and serves as the context
     * for most preference writes.
     */
    private Activity activity;
    private LogoView view;
    /**
     * Taken from the openbook link's callFrom query parameter; finishWithResult returns it only
     * when it is non-empty.
     */
    private String callFrom = null;
    /**
     * Set by parseIntent; holds either a server book id or, for an opened file, the file path that
     * parseIntent also uses as the database key.
     */
    private String bookId = null;
    private String chapterId = null;
    /**
     * -1 means no position. Only openbook links that carry both a chapterId and a numeric pos set
     * it to anything else.
     */
    private long position = -1;
    /**
     * Stays -1 when no branch of parseIntent matches. parseIntent assigns 1 for reader hosts, for
     * pushes without an extra and for opened files, 2 for books links and unlisted openbook hosts,
     * 3 for action.bookdetail, and 4 for calander_web custom URIs.
     */
    private int goWhere = -1;
    /**
     * The u query parameter of a calander_web custom URI; it is set together with goWhere 4.
     */
    private String customUri = null;
    private boolean fromLibraryStore = false;
    /**
     * Created at most once per presenter, in applyLogo. onLogoAction and skipToMain cancel it so
     * that onFinish does not navigate a second time.
     */
    private LogoCountDown countDownTimer;
    /**
     * Guard that makes applyLogo run only once per start(), whichever of the timeout, the offline
     * path, the request failure or the download callbacks arrives first.
     */
    private boolean logoShown = false;
    /**
     * loadOpenType writes this, and parseIntent overwrites it with MODE_DETAIL whenever the intent
     * carries a data URI, so the value kept depends on which of the two runs last.
     */
    private int openType;
    /**
     * applyLogo skips the cached-cover check only for MODE_IDLE. MODE_LOGO and MODE_DETAIL behave
     * the same and differ only in the from value logged and reported by loadLastAction.
     */
    private final int MODE_IDLE = 0;
    private final int MODE_LOGO = 1;
    private final int MODE_DETAIL = 2;

    public LogoPresenter(Activity activity, LogoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void start() {
        // Reset so that a new start() can apply the logo again, even if an earlier run already
        // did.
        logoShown = false;
        if (NetworkUtils.isNetworkAvailable(activity)) {// 如果有网络则请求
            // Returns at once; the client-id request runs on its own background task.
            syncGexinClient(activity);
            // 获取启动数据和引导页数据
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadInitData();
                }
            });

            // Seconds to wait for the startup request before falling back to the cached logo. The
            // default is 2 and the minimum is 1, so a configured 0 or a negative value becomes 1
            // second.
            long logoDispSecond = UtilDzpay.getDefault().confGetLong(AppConst.getApp(), "contants_value_ex", "delay_logo_second", 2);
            if (logoDispSecond < 1) {
                logoDispSecond = 1;
            }
            // 接口超时未返回时,使用缓存设置启动页
            DelayExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyLogo(MODE_LOGO, "超时用缓存");
                }
            }, logoDispSecond, TimeUnit.SECONDS);
        } else {// 如果没网络且未初始化完成,则重置内置书籍数据
            SpUtils spUtils = SpUtils.getInstance(AppConst.getApp());
            // Offline before initialisation, the build info is set to "-1", the same value
            // loadInitData writes when it loads no built-in book data.
            if (!spUtils.getBoolean("isAppInitialized")) {
                spUtils.setBuildInfo("-1");
            }
            // Offline, no data will arrive, so the logo is posted at once instead of waiting for
            // the timeout.
            postLogoToUi(MODE_LOGO, "无网");
        }
    }

    /**
     * Hands applyLogo to DelayExecutor instead of running it on the calling thread. loadInitData
     * calls this from a BackgroundExecutor task.
     */
    private void postLogoToUi(final int from, final String desc) {
        ALog.e("setLogoOnUiThread from=" + from + " desc=" + desc);
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                applyLogo(from, desc);
            }
        });
    }

    private void applyLogo(int from, String desc) {
        if (logoShown)
            return;

        // Set before the initialisation check. A call that returns early for an uninitialised app
        // therefore also blocks later calls, and no countdown starts.
        logoShown = true;

        SpUtils spUtils = SpUtils.getInstance(AppConst.getApp());
        if (!spUtils.getBoolean("isAppInitialized")) {//若未初始化
            ALog.e("setLogo to guide");
            return;
        }
        // Cleared on every accepted call; loadLastAction writes an id back only for an ad action.
        UtilDzpay.getDefault().setPrefString(AppConst.getApp(), "last_id", "");

        boolean isSetFile = false;
        // downloadLogoImage saves this window only after a successful download. With the -1
        // defaults, nowTime > -1 holds but nowTime < -1 fails, so no cover is read before the
        // first download.
        long startTime = spUtils.getLong("sp.logo.time.start", -1L);
        long endTime = spUtils.getLong("sp.logo.time.end", -1L);
        // Default countdown of 3 seconds, replaced by a positive count_down_time from the saved
        // action. For example, count_down_time 5 gives a 5-second timer.
        int turnTime = 3;
        if (from != MODE_IDLE) {
            long nowTime = System.currentTimeMillis();
            //从SD卡读取
            if (nowTime > startTime && nowTime < endTime && SdCardUtils.isReadable()) {
                String coverPath = getCoverDir() + getCoverFileName();
                File file = new File(coverPath);

                if (file.exists()) {//缓存图片存在
                    String imageUri = "file:///" + file.getAbsolutePath();
                    ALog.log("LogoActivity imageUri:" + imageUri);

                    view.setLogoFromUrl(imageUri);
                    // The action JSON saved by the onComplete callback of the cover download; its
                    // return value is count_down_time, or 0.
                    int actionTime = loadLastAction(from, desc, spUtils.getString("actionString"));
                    ALog.debug("turnTime:" + actionTime);
                    if (actionTime > 0) {
                        turnTime = actionTime;
                    }
                    isSetFile = true;
                }
            }
        }

        // Runs on every call that gets past the initialisation check, whether a cover or the local
        // logo is shown.
        runAdOperation();

        ALog.e("imgView_imgLogo setFile=" + isSetFile);
        //从本地读取
        if (!isSetFile) {
            loadLastAction(from, desc, "");
            view.setLogoFromLocal();
        }

        // Because the timer is created only once, a second start() on the same presenter shows the
        // logo again but does not restart the countdown.
        if (countDownTimer == null) {//定时器未创建时开启
            // For example, turnTime 3 gives 3000 ms with 1000 ms ticks, and LogoCountDown adds 100
            // ms to the total.
            countDownTimer = new LogoCountDown(TimeUnit.SECONDS.toMillis(turnTime), TimeUnit.SECONDS.toMillis(1));
            countDownTimer.start();
        }
    }

    /**
     * Runs on a BackgroundExecutor thread from start(). One combined request returns optional
     * sections, and each section that is present is saved only when the public status is "0".
     */
    private void loadInitData() {
        boolean isLoadBuildinBook = false;

        try {
            SpUtils spUtils = SpUtils.getInstance(AppConst.getApp());
            // True only when the app is not initialised and either the build info is not "1" or
            // is.book.init is unset. For example, build info "1" with is.book.init true gives
            // false regardless of the other flag.
            boolean isFirstStart = (!TextUtils.equals(spUtils.getBuildInfo(), "1") || !spUtils.getBoolean("is.book.init")) && !SpUtils.getInstance(AppConst.getApp()).getBoolean("isAppInitialized");
            // The second argument is true when no user id is stored yet.
            MakeUp230BeanInfo makeUpBean = ApiClient.getInstance(AppConst.getApp()).requestMakeUp230(isFirstStart, TextUtils.isEmpty(spUtils.getUserId()));


            if (makeUpBean != null) {
                if (makeUpBean.publicBean != null && !TextUtils.isEmpty(makeUpBean.publicBean.getStatus()) && "0".equals(makeUpBean.publicBean.getStatus())) {
                    // A failure in one save step skips every later step in this block, but the
                    // build-info check after it still runs.
                    try {
                        if (makeUpBean.registerBean != null) {
                            saveRegisterInfo(activity, makeUpBean.registerBean);
                        }

                        // Built-in book JSON is accepted only while the stored build info is "0"
                        // and the section reports status 0.
                        if ("0".equals(SpUtils.getInstance(AppConst.getApp()).getBuildInfo()) && makeUpBean.buildInfoBeanInfo != null && makeUpBean.buildInfoBeanInfo.status == 0) {
                            ALog.info("loading页面设置内置书籍数据");
                            SpUtils.getInstance(AppConst.getApp()).setBuildInfo(makeUpBean.buildInfoBeanInfo.buildJson);
                            isLoadBuildinBook = true;
                        }

                        if (makeUpBean.updateAppBean != null) {
                            // Posted as a sticky event, so a subscriber that registers later still
                            // receives it.
                            postUpdateEvent(makeUpBean.updateAppBean);
                        }

                        if (makeUpBean.logoPictureBean != null) {
                            // saveLogoPicture either starts a cover download or posts the logo. If
                            // this section is absent, nothing posts here and the timeout from
                            // start() shows the logo.
                            saveLogoPicture(activity, makeUpBean.logoPictureBean);
                        }

                        if (makeUpBean.awardAcountBeanInfo != null) {
                            saveAwardInfo(activity, makeUpBean.awardAcountBeanInfo);
                        }

                        if (makeUpBean.payDexBeanInfo != null) {
                            savePayDexInfo(activity, makeUpBean.payDexBeanInfo);
                        }

                        if (makeUpBean.mainTabBeanInfo != null && !TextUtils.isEmpty(makeUpBean.mainTabBeanInfo.tabJson)) {
                            SpUtils.getInstance(AppConst.getApp()).putString("dz.key_main_tab_json", makeUpBean.mainTabBeanInfo.tabJson);
                        }

                        if (makeUpBean.readLabeBeanInfo != null && !TextUtils.isEmpty(makeUpBean.readLabeBeanInfo.readLabeJson)) {
                            SpUtils.getInstance(AppConst.getApp()).putString("dz.key.guide.read.labe", makeUpBean.readLabeBeanInfo.readLabeJson);
                        }

                    } catch (Exception e) {
                        ALog.printStackTrace(e);
                    }
                }
            }
            // Unless built-in data was just stored or the build info is already "1", it becomes
            // "-1". For example, "0" with no build section becomes "-1".
            if (!isLoadBuildinBook && !TextUtils.equals(SpUtils.getInstance(AppConst.getApp()).getBuildInfo(), "1")) {
                SpUtils.getInstance(AppConst.getApp()).setBuildInfo("-1");
            }
        } catch (HttpRequestException e) {
            ErrorHandler.onRequestFailed(activity);
            ALog.printStackTrace(e);
            postLogoToUi(MODE_LOGO, "接口230失败");
        } catch (JSONException e) {
            ALog.printStackTrace(e);
        } catch (Exception e) {
            ALog.printStackTrace(e);
        }
    }

    /**
     * Parses the saved action JSON and returns count_down_time, or 0 when the string is empty or
     * invalid. A non-empty type installs the click handler. Type "10" with p_type "11" also
     * records the ad id, reports sub_log_url and an adinfo stat, and marks the view as an ad.
     * Every call, even with empty input, reports a logoaction stat tagged with from and desc.
     */
    private int loadLastAction(int from, String desc, String actionString) {
        int timeOut = 0;

        ALog.e("loadLastAction from=" + from + " desc=" + desc + " action=" + actionString);

        String actionType = "";
        String pType = "";
        String typeId = "";
        if (!TextUtils.isEmpty(actionString)) {
            try {
                // A parse failure here leaves every field at its empty default and timeOut at 0.
                JSONObject jsonObject = new JSONObject(actionString);
                actionType = jsonObject.optString("type");
                pType = jsonObject.optString("p_type");
                timeOut = jsonObject.optInt("count_down_time", 0);
                typeId = jsonObject.optString("id");

                ALog.debug("count_down_time:" + timeOut);
                if (!TextUtils.isEmpty(actionType)) {
                    if ("10".equals(actionType) && "11".equals(pType)) {//广告类型,记录广告id
                        if (!TextUtils.isEmpty(typeId)) {
                            UtilDzpay.getDefault().setPrefString(AppConst.getApp(), "last_id", typeId);
                        }

                        // Runs on a background task and does nothing when the JSON has no
                        // sub_log_url.
                        reportSubLogUrl(jsonObject);//上报sub_log_url

                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("adid", typeId);
                        maps.put("mode", "1");
                        maps.put("action", "1");
                        StatisticsReporter.getInstance().report("adinfo", maps, null);
                        view.setAdInfo();
                    }
                    // Passes the raw string, the parsed object and the type, the same three values
                    // that onLogoAction takes.
                    view.setLogoOnClickListener(actionString, jsonObject, actionType);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Filled with empty strings when no action was parsed, so the stat is still sent for the
        // local-logo path.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("adid", typeId);
        maps.put("type", actionType);
        maps.put("p_type", pType);
        maps.put("from", String.valueOf(from));
        maps.put("desc", desc);
        StatisticsReporter.getInstance().report("logoaction", maps, null);

        return timeOut;
    }


    /**
     * Calls UtilDzpay operation code 2 on a background task. The id it logs depends on whether
     * applyLogo's reset of last_id or loadLastAction's write ran first.
     */
    private void runAdOperation() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ALog.debug("---广告--:" + UtilDzpay.getDefault().getPrefString(AppConst.getApp(), "last_id"));
                UtilDzpay.getDefault().operation(AppConst.getApp(), 2, null, null);
            }
        });
    }

    /**
     * Passes the action's sub_log_url to UtilDzpay operation code 3 on a background task, only
     * when that field is non-empty.
     */
    private void reportSubLogUrl(final JSONObject json) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String sub_log_url = json.optString("sub_log_url");
                if (!TextUtils.isEmpty(sub_log_url)) {
                    ALog.debug("sub_log_url:" + sub_log_url);
                    Map<String, Object> objectHashMap = new HashMap<>();
                    objectHashMap.put("sub_log_url", sub_log_url);
                    UtilDzpay.getDefault().operation(AppConst.getApp(), 3, objectHashMap, null);
                }
            }
        });
    }

    @Override
    public void onLogoAction(String actionString, JSONObject jsonObject, String actionType) {
        // Ignored when there is nothing to act on. Otherwise the click is logged and the countdown
        // is cancelled before any navigation, so onFinish cannot call toMain afterwards.
        if (jsonObject == null || TextUtils.isEmpty(actionType)) {
            return;
        }

        EventStatUtils.logEvent(activity, "a002");

        if (countDownTimer != null) {//取消定时器
            countDownTimer.cancel();
        }

        // Type "1" opens the book detail screen for the action's id and finishes the splash
        // activity.
        if ("1".equals(actionType)) {
            EventBusUtils.sendMessage(30030, "LogoActivity", null);
            String bookId = jsonObject.optString("id");
            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookId", bookId);
            activity.startActivity(intent);
            activity.finish();
        }

        // Type "10" logs an ad-click stat when p_type is "11" and an id is present. It then asks
        // IntentFactory for the target and finishes only if an intent comes back.
        if ("10".equals(actionType)) {
            try {
                if (!TextUtils.isEmpty(actionString)) {
                    // Parses actionString again instead of reading jsonObject; a parse failure
                    // only skips the stat, not the navigation below.
                    JSONObject jobj = new JSONObject(actionString);
                    String ptype = jobj.optString("p_type");
                    String adid = jobj.optString("id");
                    if ("11".equals(ptype) && !TextUtils.isEmpty(adid)) {
                        Map<String, String> maps = new HashMap<>();
                        maps.put("adid", adid);
                        EventStatUtils.logEventWithMap(activity, "guang_gao", maps, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBusUtils.sendMessage(30030, "LogoActivity", null);
            Intent intent = IntentFactory.getInstance().createIntent(activity, 2, actionString, jsonObject.optString("title"), "51");
            if (intent != null) {
                activity.startActivity(intent);
                activity.finish();
            }

        }
    }

    /**
     * The setup work runs on a background task, so view.gxbShowTips at the end runs on the calling
     * thread without waiting for it. Inside the task, the sync service starts first and is
     * scheduled again once AppConst.initOnStart has run.
     */
    @Override
    public void initApp() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SyncService.startSync(AppConst.getApp(), null);

                if (SpUtils.getInstance(AppConst.getApp()).isAppSwitchOpen()) {
                    EventStatUtils.logEventWithMap(AppConst.getApp(), "app_switch_dz_open", null, 1);
                }

                UtilDzpay.getDefault().setRequestPubParams(AppConst.getApp(), ApiClient.getInstance(AppConst.getApp()).getPublicParams());
                AppInitHelper.init(AppConst.getApp());
                SpUtils.getInstance(AppConst.getApp()).setFirstOpen(false);
                SpUtils.getInstance(AppConst.getApp()).setAppStarted(true);
                SpUtils.getInstance(AppConst.getApp()).resetFlag("sp.main.recommend.dot.boolean");

                AppConst.initOnStart();

                SyncService.schedule(0);
            }
        });
        ALog.info("Android Project BuildConfig.DEBUG = false");
        view.gxbShowTips();
    }

    /**
     * Copies the logo section into preferences. Most fields are written only when non-empty, so
     * previous values survive an empty response; isVip and the comment count are always written. A
     * non-numeric beginTime or endTime throws NumberFormatException, which the inner catch in
     * loadInitData absorbs, skipping the rest of this method and every later section.
     */
    private void saveLogoPicture(Activity activity, LogoPictureBean logoBean) {
        if (logoBean != null) {
            SpUtils spUtils = SpUtils.getInstance(activity);
            if (!TextUtils.isEmpty(logoBean.loginWayListStr)) {
                spUtils.putString("sp.login.ways.json.array", logoBean.loginWayListStr);
            }

            String severIp = logoBean.severIp;
            // Only null is rejected, so an empty string is still stored and passed to
            // ServerConfig.
            if (severIp != null) {
                spUtils.putString("available_ip_v1", severIp);
                ServerConfig.setServerIp(activity, severIp);
            }

            ALog.debugFormat("103接口返回内容,支付方式:appPayWay=%s", logoBean.appPayWay + "");

            // Zero or negative pay ways leave the stored value unchanged.
            if (logoBean.appPayWay > 0) {
                spUtils.setPayWay(logoBean.appPayWay);
            }

            if (!TextUtils.isEmpty(logoBean.rechargetip)) {
                spUtils.putString("sp.dz.recharge.tip.info", logoBean.rechargetip);
            }

            if (!TextUtils.isEmpty(logoBean.levelNo)) {
                SpUtils.getInstance(activity).setLevelNo(logoBean.levelNo);
            }
            if (!TextUtils.isEmpty(logoBean.levelName)) {
                SpUtils.getInstance(activity).setLevelName(logoBean.levelName);
            }

            if (!TextUtils.isEmpty(logoBean.user_avater)) {
                SpUtils.getInstance(activity).setUserAvatar(logoBean.user_avater);
            }

            String upDataTime = logoBean.activityLastModify;
            if (!TextUtils.isEmpty(upDataTime)) {
                String activityLastModify = SpUtils.getInstance(AppConst.getApp()).getActivityLastModify();
                if (!upDataTime.equals(activityLastModify)) {
                    SpUtils.getInstance(AppConst.getApp()).setActivityLastModify(upDataTime);
                }
            }

            if (!TextUtils.isEmpty(logoBean.awardStatus)) {
                SpUtils.getInstance(AppConst.getApp()).putString("user.award.status", logoBean.awardStatus);
            }

            // All three values are needed to schedule a cover. Otherwise MODE_IDLE is posted,
            // which makes applyLogo skip the cover check and show the local logo.
            if (!TextUtils.isEmpty(logoBean.beginTime) && !TextUtils.isEmpty(logoBean.endTime) && !TextUtils.isEmpty(logoBean.url)) {
                long beginTime = Long.parseLong(logoBean.beginTime);
                long endTime = Long.parseLong(logoBean.endTime);
                ALog.info("setLoadingPictureData 有展示任务，去下载icon");
                downloadLogoImage(activity, beginTime, endTime, logoBean.url, logoBean.action);
            } else {
                ALog.info("setLoadingPictureData 没有展示任务，直接展示logo页面");
                postLogoToUi(MODE_IDLE, "任务空");
            }

            if (!TextUtils.isEmpty(logoBean.isOpenSign)) {
                SpUtils.getInstance(activity).setOpenSign(logoBean.isOpenSign);
            }

            if (TextUtils.equals(logoBean.isSignTody, "2")) {
                SpUtils.getInstance(activity).markToday("user.today.sign");
            }

            if (!TextUtils.isEmpty(logoBean.classifyUrl)) {
                UtilDzpay.getDefault().setPrefString(activity, "url_classifyurl", logoBean.classifyUrl);
            }

            if (!TextUtils.isEmpty(logoBean.featuredUrl)) {
                UtilDzpay.getDefault().setPrefString(activity, "url_featuredurl", logoBean.featuredUrl);
            }

            if (!TextUtils.isEmpty(logoBean.urls)) {
                UtilDzpay.getDefault().setPrefString(activity, "urls_readpref", logoBean.urls);
            }

            if (!TextUtils.isEmpty(logoBean.infoFlowUrl)) {
                UtilDzpay.getDefault().setPrefString(activity, "url_info_flow_url", logoBean.infoFlowUrl);
            }

            if (!TextUtils.isEmpty(logoBean.freeUrl)) {
                UtilDzpay.getDefault().setPrefString(activity, "url_free_url", logoBean.freeUrl);
            }

            ALog.log("接口响应的分类Url：" + logoBean.classifyUrl + "精选url：" + logoBean.featuredUrl + " 阅读偏好urls：" + logoBean.urls + " 信息流url：" + logoBean.infoFlowUrl);

            if (!TextUtils.isEmpty(logoBean.secretUrl)) {
                SpUtils.getInstance(activity).putString("dz.own.secret.url", logoBean.secretUrl);
            }

            if (!TextUtils.isEmpty(logoBean.agreementUrl)) {
                SpUtils.getInstance(activity).putString("dz.own.agreement.url", logoBean.agreementUrl);
            }

            //充值成功后是否登录
            if (!TextUtils.isEmpty(logoBean.isRechargeSucLogin)) {
                SpUtils.getInstance(activity).putString("dz.own.is.recharge.success.login", logoBean.isRechargeSucLogin);
            }

            //是否初始化tinker
            if (!TextUtils.isEmpty(logoBean.isInitTinker)) {
                SpUtils.getInstance(activity).putString("dz.is.init.tinker", logoBean.isInitTinker);
            }

            //评论是否需要登录
            if (!TextUtils.isEmpty(logoBean.comment_login)) {
                SpUtils.getInstance(activity).putString("dz.comment.need.login", logoBean.comment_login);
            }

            //是否是VIP
            int isVip = logoBean.isVip;
            SpUtils.getInstance(activity).putInt("dz.sp.is.vip", isVip);


            // Defaults to "0" so the stored count is always a number-like string.
            String comment_sum = "0";
            if (!TextUtils.isEmpty(logoBean.commentSum)) {
                comment_sum = logoBean.commentSum;
            }
            //存储评论数量
            SpUtils.getInstance(activity).putString("dz.sp.book.comment.sum", comment_sum);

            if (!TextUtils.isEmpty(logoBean.myVipUrl)) {
                SpUtils.getInstance(view.getContext()).putString("dz.sp.my.vip.url", logoBean.myVipUrl);
            }

            if (!TextUtils.isEmpty(logoBean.vipExpiredTime)) {
                SpUtils.getInstance(view.getContext()).putString("dz.sp.vip.expired.time", logoBean.vipExpiredTime);
            }
            // The server's read count is used only for a logged-in user. Otherwise the local shelf
            // is counted and capped as text: 120 books gives "99+", 7 gives "7", and an empty or
            // null list gives "0".
            if (SpUtils.getInstance(activity).isLogin() && !TextUtils.isEmpty(logoBean.readNum)) {
                SpUtils.getInstance(activity).putString("dz.sp.book.read.sum", logoBean.readNum);
            } else {
                ArrayList<BookInfo> arrayList = BookDbHelper.getBookList(view.getContext());
                String readSumStr = "0";
                if (arrayList != null && arrayList.size() > 0) {
                    if (arrayList.size() > 99) {
                        readSumStr = "99+";
                    } else {
                        readSumStr = "" + arrayList.size();
                    }
                }

                //存储阅读数量
                SpUtils.getInstance(activity).putString("dz.sp.book.read.sum", readSumStr);
            }
        }
    }

    /**
     * Fills a missing basicUrl on the bean itself from ServerConfig before the other fields are
     * stored.
     */
    private void saveRegisterInfo(Activity activity, RegisterBean registerBean) {
        if (registerBean != null) {
            if (TextUtils.isEmpty(registerBean.basicUrl)) {
                registerBean.basicUrl = ServerConfig.getBasicUrl();
            }

            SpUtils spUtils = SpUtils.getInstance(activity);
            // A new user id also resets the pay way to the default and logs a registration.
            if (!TextUtils.isEmpty(registerBean.userId)) {
                SpUtils.getInstance(activity).setUserId(registerBean.userId);
                spUtils.setPayWay(spUtils.getDefaultPayWay());
                EventStatUtils.logRegister(activity);
            }
            if (!TextUtils.isEmpty(registerBean.user_avater)) {
                SpUtils.getInstance(activity).setUserAvatar(registerBean.user_avater);
            }
            if (!TextUtils.isEmpty(registerBean.channelFee)) {
                SpUtils.getInstance(activity).setChannelFee(registerBean.channelFee);
            }

            // The balance is stored only when both the amount and its unit are present.
            if (!TextUtils.isEmpty(registerBean.remainSum) && !TextUtils.isEmpty(registerBean.pirceUnit)) {
                SpUtils.getInstance(activity).setRemainSum(registerBean.remainSum, registerBean.pirceUnit);
            }

            if (!TextUtils.isEmpty(registerBean.phoneNum)) {
                SpUtils.getInstance(activity).putString("user.bind.phone.num", registerBean.phoneNum);
            }
        }
    }

    /**
     * The four amount strings are written unconditionally, even when null. Each login award is
     * written only when it is 0 or more, so a negative value keeps the previous one.
     */
    private void saveAwardInfo(Activity activity, AwardAcountBeanInfo awardInfo) {
        if (awardInfo != null) {
            SpUtils spUtils = SpUtils.getInstance(activity);
            String appraisalAmount = awardInfo.appraisalAmount;
            String dzTicketAmount = awardInfo.dzTicketAmount;
            String ownAmount = awardInfo.ownAmount;
            String doTaskAmount = awardInfo.doTaskAmount;
            spUtils.putString("dz.show.appraisal.amount", appraisalAmount);
            spUtils.putString("dz.show.mobile.base.dzticket.amount", dzTicketAmount);
            spUtils.putString("dz.show.own.amount", ownAmount);
            spUtils.putString("dz.do.task.share.amount", doTaskAmount);

            if (awardInfo.loginWxAward >= 0) {
                spUtils.putInt("dz.login.wx.award", awardInfo.loginWxAward);
            }

            if (awardInfo.loginQQAward >= 0) {
                spUtils.putInt("dz.login.qq.award", awardInfo.loginQQAward);
            }

            if (awardInfo.loginSinaAward >= 0) {
                spUtils.putInt("dz.login.sina.award", awardInfo.loginSinaAward);
            }

            if (awardInfo.loginPhoneAward >= 0) {
                spUtils.putInt("dz.login.phone.award", awardInfo.loginPhoneAward);
            }

            if (awardInfo.loginCmccAward >= 0) {
                spUtils.putInt("dz.login.cmcc.award", awardInfo.loginCmccAward);
            }
        }
    }

    /**
     * 下载logo图片
     *
     * @param targetActivity activity
     * @param startTime      开始时间
     * @param endTime        结束时间
     * @param url            icon下载链接地址
     * @param actionString   动作链接地址
     */
    private void downloadLogoImage(final Activity targetActivity, final long startTime, final long endTime, final String url, final String actionString) {
        // Downloads the cover again when the server window differs from the saved one or the file
        // is missing; otherwise it posts MODE_LOGO. For example, a saved window of 1000 to 2000, a
        // matching server window and an existing file mean no download.
        long spStartTime = SpUtils.getInstance(AppConst.getApp()).getLong("sp.logo.time.start", -1);
        long spEndTime = SpUtils.getInstance(AppConst.getApp()).getLong("sp.logo.time.end", -1);
        String coverPath = getCoverDir() + getCoverFileName();
        File file = new File(coverPath);

        if (startTime != spStartTime || endTime != spEndTime || !file.exists()) { //下载logo
            long currentTime = System.currentTimeMillis();
            // Outside the window, or without writable storage, nothing is downloaded and nothing
            // is posted here, so the timeout in start() shows the logo.
            if (currentTime > startTime && currentTime < endTime && SdCardUtils.isWritable()) {
                if (FileUtils.exists(coverPath)) {
                    FileUtils.delete(coverPath);
                }
                DownloadManager.getInstance().download(activity, false, url, coverPath, new DownloadManager.DownloadCallback() {
                    @Override
                    public void onError(TaskInfo task, Task.DownloadError error) {
                        // A failed download still shows the logo. The old window stays saved, so
                        // the changed window triggers the download again next time.
                        postLogoToUi(MODE_LOGO, "下载icon失败");
                    }

                    @Override
                    public void onComplete(String taskId, String path, Object tag) {
                        SpUtils spUtils = SpUtils.getInstance(targetActivity);
                        // The window is saved only after success, which lets applyLogo trust that
                        // a file in the window is complete.
                        spUtils.putLong("sp.logo.time.start", startTime);
                        spUtils.putLong("sp.logo.time.end", endTime);
                        // An empty action keeps the previously saved action with the new cover.
                        if (!TextUtils.isEmpty(actionString)) {
                            spUtils.putString("actionString", actionString);
                        }

                        // MODE_DETAIL goes through the cover check in applyLogo, so the new file
                        // is shown if now lies inside the window.
                        postLogoToUi(MODE_DETAIL, "新下载");
                    }

                    @Override
                    public void onProgress(TaskInfo task) {
                    }

                    @Override
                    public void onPause(TaskInfo task) {
                    }

                    @Override
                    public void onStart(TaskInfo task) {

                    }
                });
            }
        } else {
            ALog.info("getLogoImage 有等时间缓存，跳过");
            postLogoToUi(MODE_LOGO, "有等时间缓存");
        }
    }


    /**
     * Sends the stored client id to the server on a background task and only logs the returned
     * status. A null context does nothing.
     */
    public void syncGexinClient(final Context context) {
        if (context != null) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context ctx = context.getApplicationContext();
                        String clientId = SpUtils.getInstance(ctx).getString("gexin.client.id");
                        GeXinResBeanInfo geXinResBeanInfo = ApiClient.getInstance(ctx).requestGeXin(clientId);
                        String code = "unKnown";
                        // Nested try, so a null response or missing public bean logs the status as
                        // "unKnown" instead of skipping the log line.
                        try {
                            code = geXinResBeanInfo.getPublicBean().getStatus();
                        } catch (Exception e) {
                            ALog.printStackTrace(e);
                        }

                        ALog.log("GexinSdkDemo: Got ClientID::" + clientId + " status=" + code);
                    } catch (Exception e) {
                        ALog.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * Hands the section's JSON to UtilDzpay's configuration, then calls confCheckElseDown with
     * 10L.
     */
    private void savePayDexInfo(Activity activity, PayDexBeanInfo beanInfo) {
        if (beanInfo != null) {
            UtilDzpay dzpay = UtilDzpay.getDefault();
            ALog.log("PayDexBeanInfo info:" + beanInfo.toJSONString());
            dzpay.confMarkSetInfo(beanInfo.toJSONString());
            dzpay.confCheckElseDown(activity, 10L);
        }
    }

    /**
     * Wraps the update data under the key updateData in a sticky EventMessage 50001 addressed to
     * MainShelfFragment.
     */
    private void postUpdateEvent(UpdateAppBean updateData) {
        Bundle updateDataBundle = new Bundle();
        updateDataBundle.putSerializable("updateData", updateData);
        EventBus.getDefault().postSticky(new EventMessage(50001, "MainShelfFragment", updateDataBundle));
    }

    @Override
    public boolean isValidSchemeIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (activity.getResources().getString(R.string.single_scheme).equals(scheme) && !TextUtils.isEmpty(host)) {
                    boolean isToLogoActivity = true;
                    String bookId = uri.getQueryParameter("bookId");

                    if (ReadConfigUtils.getInstance().isSkipJump(AppConst.getApp()) && TextUtils.isEmpty(bookId)) {
                        isToLogoActivity = false;
                    }
                    return isToLogoActivity;
                }
            }
        }
        return false;
    }

    @Override
    public void parseIntent(Intent intent) {
        if (intent != null) {
            String customAppUrl = intent.getStringExtra("customAppUri");
            ALog.debug("customAppUri:" + customAppUrl);
            if (!TextUtils.isEmpty(customAppUrl)) {
                Uri uri = Uri.parse(customAppUrl);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    if (activity.getResources().getString(R.string.single_scheme).equals(scheme) && "calander_web".equals(host)) {
                        String u = uri.getQueryParameter("u");
                        if (!TextUtils.isEmpty(u)) {
                            goWhere = 4;
                            customUri = u;
                        }
                    }
                }
                // Returns whenever the extra is non-empty, even if it is not a calander_web link,
                // so the data URI is then ignored.
                return;
            }

            Uri uri = intent.getData();

            String from = intent.getStringExtra("openFrom");

            try {
                // An openFrom equal to the scheme string targets the reader with book and chapter
                // ids from the extras.
                if (activity.getResources().getString(R.string.single_scheme).equals(from)) {
                    goWhere = 1;
                    bookId = intent.getStringExtra("goBookId");
                    chapterId = intent.getStringExtra("goChapterId");
                } else if (GetTuiIntentService.class.getName().equals(from)) {
                    // From the push service, goWhere comes from the extra and defaults to 1.
                    goWhere = intent.getIntExtra("goWhere", 1);
                    bookId = intent.getStringExtra("goBookId");
                    chapterId = intent.getStringExtra("goChapterId");
                } else {
                    if (uri != null) {
                        openType = MODE_DETAIL;
                        String scheme = uri.getScheme();
                        String host = uri.getHost();

                        String uri_string = uri.toString();
                        String uri_path = uri.getPath();
                        String uri_encodePath = uri.getEncodedPath();
                        fromLibraryStore = false;
                        File storedFile = null;
                        // 可以当做图书来看
                        if ("books".equals(scheme) && !TextUtils.isEmpty(host)) {
                            bookId = host;
                            goWhere = 2;
                        } else if (activity.getResources().getString(R.string.single_scheme).equals(scheme) && !TextUtils.isEmpty(host) && AppUtils.getSchemes(activity).contains(activity.getResources().getString(R.string.single_scheme))) {
                            ALog.info("cmt---ishugui");
                            final String bookIdNew = uri.getQueryParameter("bookId");
                            if (!TextUtils.isEmpty(bookIdNew)) {
                                // Per-book flag keyed by the bookId query parameter.
                                SpUtils.getInstance(AppConst.getApp()).putBoolean("from.h5uri.book.will.open" + bookIdNew, true);

                                // The stat label is the book id, with the book name appended when
                                // the book is in the local database; the lookup runs on
                                // AsyncExecutor.
                                AsyncExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        //记录阅读的书籍bookId加书名统一记录
                                        String prefBookId = bookIdNew;
                                        BookInfo bookInfo = BookDbHelper.findBook(AppConst.getApp(), bookIdNew);
                                        if (bookInfo != null) {
                                            if (!TextUtils.isEmpty(bookInfo.bookname)) {
                                                prefBookId = bookIdNew + bookInfo.bookname;
                                            }
                                        }

                                        EventStatUtils.logEventWithLabel(AppConst.getApp(), "sb_01", prefBookId, 1);
                                    }
                                });
                            }

                            // With skip-jump on and no bookId, the fields keep their previous
                            // values. Otherwise bookId and chapterId come from the query and may
                            // be null, and goWhere changes only for the goto.reader host.
                            if (ReadConfigUtils.getInstance().isSkipJump(AppConst.getApp()) && TextUtils.isEmpty(bookIdNew)) {//设置跳转，不跳
                                ALog.verbose("cmt--a-3");
                            } else {
                                ALog.verbose("cmt--a-4");
                                bookId = uri.getQueryParameter("bookId");
                                chapterId = uri.getQueryParameter("chapterId");
                                if ("goto.reader".equalsIgnoreCase(host)) {
                                    goWhere = 1;
                                }
                            }
                        } else if ("openbook".equals(scheme) && !TextUtils.isEmpty(host)) {
                            EventBusUtils.sendMessage(400003, "type_add_book_from_h5", null);
                            // The raw link is kept in AppConst.openBookUri.
                            AppConst.openBookUri = uri.toString();

                            callFrom = uri.getQueryParameter("callFrom");
                            bookId = uri.getQueryParameter("bookId");
                            chapterId = uri.getQueryParameter("chapterId");
                            // pos is read only together with a chapterId; a missing or non-numeric
                            // value gives -1. For example, pos=1200 gives 1200 and pos=abc gives
                            // -1.
                            if (!TextUtils.isEmpty(chapterId)) {
                                String posString = uri.getQueryParameter("pos");
                                try {
                                    position = Long.parseLong(posString);
                                } catch (Exception e) {
                                    position = -1;
                                }
                            } else {
                                position = -1;
                            }
                            if ("lstore".equalsIgnoreCase(callFrom)) {
                                fromLibraryStore = true;
                            }

                            if ("action.reader".equalsIgnoreCase(host)) {
                                goWhere = 1;
                            } else if ("action.bookdetail".equalsIgnoreCase(host)) {
                                goWhere = 3;
                            } else if ("action.goto.reader".equalsIgnoreCase(host)) {
                                goWhere = 1;
                            } else {
                                goWhere = 2;
                            }

                            if (!TextUtils.isEmpty(bookId)) {
                                try {
                                    // Clears the clipboard only when its first item starts with
                                    // dzClip=. Any failure, such as an empty clipboard, is
                                    // swallowed.
                                    ClipboardManager cmb = (ClipboardManager) view.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

                                    String clipStr = String.valueOf(cmb.getPrimaryClip().getItemAt(0).getText());//剪贴板内容
                                    if (clipStr.startsWith("dzClip=")) {
                                        cmb.setText("");//清除剪贴板内容
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        } else {
                            storedFile = new File(uri_string);
                            File uriFile = new File(uri_path);
                            if (!storedFile.exists()) {
                                if (uriFile.exists()) {
                                    storedFile = uriFile;
                                } else {
                                    storedFile = new File(uri_encodePath);
                                }
                            }

                            if (storedFile != null && storedFile.exists()) {
                                String filePath = storedFile.getPath();

                                // A file seen for the first time is inserted as a book whose id
                                // and current chapter are both the path, with one chapter under
                                // that same id, so a later open finds it and skips the insert.
                                BookInfo bookInfo = BookDbHelper.findBook(AppConst.getApp(), filePath);
                                if (bookInfo == null) {
                                    bookInfo = new BookInfo();
                                    bookInfo.bookid = filePath;
                                    bookInfo.time = System.currentTimeMillis() + "";
                                    bookInfo.bookfrom = 2;// 外部导入
                                    // For example, novel.txt gives the book name novel.
                                    bookInfo.bookname = getFileNameWithoutExt(storedFile.getName());
                                    bookInfo.coverurl = "drawable://" + R.drawable.book_default_cover;
                                    bookInfo.format = 2;
                                    bookInfo.isdefautbook = 1;
                                    bookInfo.isAddBook = 2;
                                    bookInfo.currentCatelogId = filePath;
                                    BookDbHelper.insertBook(AppConst.getApp(), bookInfo);

                                    CatelogInfo chapter = new CatelogInfo(filePath, filePath);
                                    chapter.path = filePath;
                                    chapter.catelogname = "";
                                    chapter.isdownload = "0";
                                    BookDbHelper.insertCatelog(AppConst.getApp(), chapter);
                                }
                                bookId = filePath;
                                goWhere = 1;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ALog.printStackTrace(e);
            }
        }
    }

    @Override
    public void finishWithResult() {
        // bookId is returned only when the book exists in the database. The chapter id and
        // position are added only when the book's current chapter is available.
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(callFrom)) {
            intent.putExtra("callFrom", callFrom);
        }
        if (!TextUtils.isEmpty(bookId)) {
            BookInfo bookInfo = BookDbHelper.findBook(AppConst.getApp(), bookId);
            if (bookInfo != null) {
                CatelogInfo chapter = BookDbHelper.findCatelog(AppConst.getApp(), bookInfo.bookid, bookInfo.currentCatelogId);
                if (chapter != null && chapter.isAvailable()) {
                    intent.putExtra("ChapterId", bookInfo.currentCatelogId);
                    intent.putExtra("pos", chapter.currentPos);
                }
                intent.putExtra("bookId", bookId);
            }
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void loadOpenType() {
        openType = ReadConfigUtils.getInstance().getOpenType(AppConst.getApp());
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public String getChapterId() {
        return chapterId;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public int getGoWhere() {
        return goWhere;
    }

    @Override
    public String getCustomUri() {
        return customUri;
    }

    @Override
    public boolean isFromLibraryStore() {
        return fromLibraryStore;
    }

    @Override
    public int getOpenType() {
        return openType;
    }

    @Override
    public void skipToMain() {
        // Cancelled first so that onFinish does not call toMain a second time.
        if (countDownTimer != null) {//取消定时器
            countDownTimer.cancel();
        }
        view.toMain();
    }

    /**
     * Cuts at the last dot: a.b.txt gives a.b, .hidden gives an empty string, a name without a dot
     * is returned unchanged, and null gives null.
     */
    public static String getFileNameWithoutExt(String filePath) {
        if (filePath == null) {
            return null;
        }
        String name = "";
        if (filePath.length() > 0) {
            int i = filePath.lastIndexOf('.');
            if (i > -1 && i < filePath.length()) {
                name = filePath.substring(0, i);
            } else {
                name = filePath;
            }
        }
        return name;
    }

    /**
     * Shared by applyLogo and downloadLogoImage, which must build the same path for the cached
     * cover to be found.
     */
    private String getCoverDir() {
        return SdCardUtils.getRootPath() + "/.ishugui/cover/";
    }

    /**
     * File name built from AppUtils.getCoverKey plus .cover, joined to getCoverDir in both places
     * that use it.
     */
    private String getCoverFileName() {
        return AppUtils.getCoverKey(AppConst.getApp()) + ".cover";
    }

    //自定义倒数计时器类
    public class LogoCountDown extends CountDownTimer {

        /**
         * False when the padded total is under 4000 ms. For example, turnTime 3 gives 3100 ms, so
         * false; turnTime 4 gives 4100 ms, so true. The value is passed to the view on every tick.
         */
        public boolean skipEnabled = true;

        /**
         * 参数依次为总时长, 和计时的时间间隔
         *
         * @param millisInFuture
         * @param countDownInterval
         */
        public LogoCountDown(long millisInFuture, long countDownInterval) {
            // CountDownTimer delivers its first onTick with slightly less than the total
            // remaining, so 3000 ms would display 2s at once. With 3100 ms, the first tick
            // displays 3s.
            super(millisInFuture + 100, countDownInterval);      //参数依次为总时长,和计时的时间间隔
            if ((millisInFuture + 100) < 4000) {
                skipEnabled = false;
            }
        }

        @Override            //计时过程显示
        public void onTick(long millisUntilFinished) {
            ALog.debug("onTick:" + millisUntilFinished);

            // Integer division truncates; for example, 2950 ms remaining shows 2s.
            view.setCountTime((millisUntilFinished / 1000) + "s | 跳过", skipEnabled);
        }

        @Override            //计时完毕时触发
        public void onFinish() {
            ALog.debug("onFinish");
            // Reached only when neither skipToMain nor onLogoAction cancelled the timer.
            view.toMain();
        }
    }
}
