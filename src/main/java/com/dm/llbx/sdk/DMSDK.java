/*
 * Runs a static ad toolkit whose init fetches ad configuration on a thread pool and, back on the
 * calling thread's Looper, uses the returned JSON to schedule push alarms, timed banners and a
 * delayed activation check. Other calls send command extras to ResidentService to open, close or
 * move the floating, corner and side windows, or build dialogs, banner views and fragments. Static
 * fields hold the loading dialog, the cached banners, the find-center columns and the replacement
 * column for the completion screen, so every caller shares them. init resets several of them and
 * should run before the rest. Each init also advances a counter that eventually creates desktop
 * shortcuts once.
 */
package com.dm.llbx.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.LOG;
import com.dm.codelib.utils.SharedPreferencesUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.host.EntranceActivity;
import com.dm.host.ResidentService;
import com.dm.host.listen.ChooseListener;
import com.dm.host.listen.ColumnOnclickListener;
import com.dm.llbx.activity.EndViewFragment;
import com.dm.llbx.activity.EntranceActivityUtil;
import com.dm.llbx.activity.FindFragMent;
import com.dm.llbx.common.ADInfoHelper;
import com.dm.llbx.common.App;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.common.SDKStringCacheUtil;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.ColumnInfo;
import com.dm.llbx.info.ConFigFile;
import com.dm.llbx.other.JDView;
import com.dm.llbx.other.OtherSdk;
import com.dm.llbx.push.PushAlarmCom;
import com.dm.llbx.push.PushNotifiView;
import com.dm.llbx.thread.GeAllInfoThread;
import com.dm.llbx.thread.InitSdkThread;
import com.dm.llbx.thread.ThreadPoolUtil;
import com.dm.llbx.view.AppStartDialog;
import com.dm.llbx.view.BannerView;
import com.dm.llbx.view.BomBannerView;
import com.dm.llbx.view.HintDialog;
import com.dm.llbx.view.LoadingDialog;
import com.dm.llbx.view.ShortBannerView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMSDK {
    //底部查找中心
    public static final int FL_MODE_SINGLE = 0;
    //角落滚动
    public static final int FL_MODE_LAUNCHER = 1;
    //底部查找中心+角落滚动
    public static final int FL_MODE_ALL = 2;
    //角落展示
    public static final int FL_MODE_SINGLE_LAUNCHER = 3;

    //类型
    public static final String BV_TYPE_FULL_IMG_VIEW = "TYPE_FULL_IMG_VIEW";
    /**
     * Style keys for the type argument of getBannerView; they are handed to BannerView unchanged.
     */
    public static final String BV_TYPE_TWHP_VIEW = "TYPE_TWHP_VIEW";
    public static final String BV_TYPE_ICON_VIEW = "TYPE_ICON_VIEW";
    public static final String BV_TYPE_WHITE_VIEW = "TYPE_WHITE_VIEW";
    public static final String BV_TYPE_BULE_VIEW = "TYPE_BULE_VIEW";
    public static final String BV_TYPE_DOUBLE_VIEW = "TYPE_DOUBLE_VIEW";

    //loading弹框
    private static LoadingDialog loadingDialog;
    //APP启动界面
    private static AppStartDialog appStartDialog;
    //底部广告
    private static BomBannerView bomBannerView;
    //短暂显示的游戏广告
    private static ShortBannerView shortBannerView = null;

    //查找中心栏目
    public static ArrayList<ColumnInfo> ColumnInfos_Find = new ArrayList<ColumnInfo>();
    //完成界面全部样式二栏目1
    public static boolean STATE_Full_ColumnOne = false;
    /**
     * Contents of the replacement first column, all written together by setFullViewColumnOne; init
     * clears only the flag, so these keep their last values.
     */
    public static String Full_ColumnOne_Title = "";
    public static String Full_ColumnOne_Con = "";
    public static String Full_ColumnOne_Go = "";
    public static ColumnOnclickListener Full_ColumnOne_OnClickListener = null;
    /**
     * Stays 0 until setFullViewColumnOne supplies an icon id.
     */
    public static int Full_ColumnOne_ICONID = 0;

    //是否自动展示广告
    private static boolean AUTOSHOWAD = true;


    /**
     * 联网实例化SDK，缓存接口数据，使用之前必须调用
     * 使用所有模块
     */
    public static void initMax(Context context) {
        //实例SDK
        init(context);
        //打开底部查找中心
        startFLView(context);
        //打开漂浮广告
        startMNTView(context);
        //打开侧滑栏
        startXFCView(context);
    }

    /**
     * 联网实例化SDK，缓存接口数据，使用之前必须调用
     */
    public static void init(final Context context) {

        LOG.v("DMSDK init ...");

        //创建SDCard目录
        ConFigFile.creatSDCardFolder(context);
        // Columns added before init are dropped here, so addFindCenterColumn has to be called
        // after init.
        ColumnInfos_Find.clear();
        //查询SDCard是否有log配置文件
        File f = new File(ConFigFile.getSD_Log(context) + "/logswitch.info");
        // Only the file's presence matters and its content is never read; nothing here sets
        // CANPRINT back to false, so logging stays on for the rest of the process once enabled.
        if (f.exists()) {
            LOG.CANPRINT = true;
        }
        //关闭完成界面全部样式二栏目1
        STATE_Full_ColumnOne = false;

        // Dropping the cached banners makes the next showShortBanner or showBomBanner build new
        // views with the context current at that call.
        shortBannerView = null;

        bomBannerView = null;

        // The no-argument Handler binds to the Looper of the thread calling init, so init needs a
        // Looper thread, and every banner and alarm step below runs on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String appall = (String) msg.obj;
                // msg.obj is cast to String; a result TextUtil.notNull rejects skips everything
                // below, including doJd.
                if (TextUtil.notNull(appall)) {
                    LOG.v(AUTOSHOWAD + "AUTOSHOWAD");
                    //自动展示广告
                    if (AUTOSHOWAD) {
                        //推送通知
                        initPush(context, appall);
                        //短暂游戏广告
                        initShortBanner(context, appall);
                        //底部图标广告
                        initBomBanner(context, appall);
                    }
                    //处理激活
                    doJd(context);
                }
                // The data is read only when the message arrives, so a setAutoShow call made after
                // init but before this point still applies.
                super.handleMessage(msg);
            }
        };
        // Both threads go to the pool, so the order in which they finish is not fixed.
        ThreadPoolUtil.doThread(new GeAllInfoThread(handler, App.getUserBaseDeviceInfo(context), context));


        //实例化SDK
        ThreadPoolUtil.doThread(new InitSdkThread(null, App.getUserBaseDeviceInfo(context)));


        OmAction.initResidentService(context);
        //尝试创建桌面快捷方式，前两次进来只记录
        tryCreateDeskShortCut(context);
    }

    /**
     * 处理激活
     */
    private static void doJd(final Context context) {
        // A missing key yields "false"; any other stored value starts two checks, one now and one
        // ten seconds later.
        String jd = SDKStringCacheUtil.getString("Just_JD", "false", context);
        if (!jd.equals("false")) {
            LOG.v("doone");
            final AppInfo appinfo = new AppInfo();
            appinfo.setAppDoType("103");
            // The first check only logs on success; only the delayed second check shows a view.
            OtherSdk.checkJD(context, appinfo, new OtherSdk.TaskListener() {
                @Override
                public void ok(AppInfo appinfo) {
                    LOG.v("dooneok");
                }
            });
            // An empty Handler subclass used only for postDelayed; it binds to the current Looper,
            // which is the one init's handler runs on.
            Handler handler = new Handler() {
            };
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.v("dotwo");
                    final AppInfo appinfo1 = new AppInfo();
                    appinfo1.setAppDoType("103");
                    OtherSdk.checkJD(context, appinfo1, new OtherSdk.TaskListener() {
                        @Override
                        public void ok(AppInfo appinfo) {
                            LOG.v("dotwook");
                            JDView jdView = new JDView(context);
                            // Uses the AppInfo passed to ok, which shadows appinfo1, so the URL is
                            // whatever the check filled in.
                            jdView.showView(appinfo.getAppDownloadUrl());
                        }
                    });
                }
            }, 10000);
        }
    }

    /**
     * 获取顶部/底部bannerview
     * 底部bannerview建议调用{@link #showFlView(Context)} 使用AD浮动窗口展示
     *
     * @param type            样式，DMSDK的BV_TYPE_
     * @param roundCorner     true图片圆角false不圆角
     * @param pixels          圆角半径
     */
    public static View getBannerView(Context context, String type, boolean roundCorner, int pixels) {
        return new BannerView(context, type, roundCorner, pixels);
    }

    /**
     * 角落展示广告按钮
     */
    public static void showFlView(Context context) {
        // Each window control sends ResidentService an int under a module key ("command_fl",
        // "command_xfc" or "command_mnv"); the code value selects the action, and this one differs
        // from startFLView only in that value.
        Intent intent = new Intent(context, ResidentService.class);
        intent.putExtra("command_fl", 360079649);
        context.startService(intent);
    }

    /**
     * 打开侧滑窗口
     */
    public static void startXFCView(Context context) {
        // Only a stored 1 opens the side window; any other value, including the default 0 when the
        // key is absent, sends the close command.
        int xfc = SharedPreferencesUtil.getInt(context, "desktopsideslip", 0);
        if (xfc == 1) {
            Intent intent = new Intent(context, ResidentService.class);
            intent.putExtra("command_xfc", 360079905);
            context.startService(intent);
        } else {
            closeXFCView(context);
        }
    }

    /**
     * 关闭侧滑窗口
     */
    public static void closeXFCView(Context context) {
        Intent intent = new Intent(context, ResidentService.class);
        intent.putExtra("command_xfc", 360079908);
        context.startService(intent);
    }

    /**
     * 底部广告展示开关
     * 打开底部查找中心
     */
    public static void startFLView(Context context) {
        Intent intent = new Intent(context, ResidentService.class);
        intent.putExtra("command_fl", 360079652);
        context.startService(intent);
    }

    /**
     * 底部广告展示开关
     * 关闭底部查找中心
     */
    public static void closeFLView(Context context) {
        Intent intent = new Intent(context, ResidentService.class);
        intent.putExtra("command_fl", 360079650);
        context.startService(intent);
    }

    /**
     * 打开漂浮广告
     */
    public static void startMNTView(Context context) {
        Intent intent = new Intent(context, ResidentService.class);
        // The floating ad uses 1 to open and 2 to close under the same key.
        intent.putExtra("command_mnv", 1);
        context.startService(intent);
    }

    /**
     * 关闭漂浮广告
     */
    public static void closeMNTView(Context context) {
        Intent intent = new Intent(context, ResidentService.class);
        intent.putExtra("command_mnv", 2);
        context.startService(intent);
    }

    /**
     * 调用后会展示一条通知，{@link #init(Context)}调用后会按接口缓存自动添加提醒
     */
    public static void showPushView(Context context) {
        new PushNotifiView(context).show();
    }

    /**
     * 选择框
     */
    public static void showHintDialog(Context context, String tip, ChooseListener yesOnclickListener, boolean cancelable) {
        HintDialog d = new HintDialog(context, yesOnclickListener, tip);
        // Touching outside never dismisses the dialog; cancelable only governs the back key.
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(cancelable);
        d.show();
    }

    /**
     * 等待框
     * context不可用时返回上一次创建的等待框
     */
    public static Dialog getLoadingDialog(Context context) {
        // When the context is not a live activity, the previous dialog is returned, which is null
        // if none was ever built.
        if (ActivityUtil.exists(context))
            loadingDialog = new LoadingDialog(context);
        return loadingDialog;
    }

    /**
     * 可以设置loading框后续的文字，仅在loading框显示时有效
     */
    public static void setLoadingDialogCon(Context context, String bigtxt, String txt, String bottom) {
        // Updates apply only to a dialog that is currently showing; otherwise the texts are
        // dropped and not kept for later.
        if (ActivityUtil.exists(context) && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setBigTxt(bigtxt);
            loadingDialog.setSmallTxt(txt);
            loadingDialog.setCon(bottom);
        }
    }

    /**
     * APP开屏启动广告
     */
    public static void showAppStartView(Context context, int time, int defId) {
        if (ActivityUtil.exists(context)) {
            // A new dialog replaces the stored reference on each call; any exception from show,
            // for example when the window cannot attach, is printed and swallowed.
            appStartDialog = new AppStartDialog(context, defId, time);
            appStartDialog.setCancelable(false);
            try {
                appStartDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**底部
     * BomBannerView
     * {@link #init(Context)}后按接口返回的等待时间自动展示
     */
    public static void showBomBanner(final Context context) {
        if (ActivityUtil.exists(context)) {
            // Built once per init and then reused, so later calls keep the context passed the
            // first time.
            if (bomBannerView == null) {
                bomBannerView = new BomBannerView(context);
            }
            if (bomBannerView != null)
                bomBannerView.showView();
        }
    }

    /**底部
     * ShortBannerView
     * {@link #init(Context)}后按接口返回的等待时间自动展示
     */
    public static void showShortBanner(final Context context) {
        if (ActivityUtil.exists(context)) {
            if (shortBannerView == null) {
                shortBannerView = new ShortBannerView(context);
            }
            if (shortBannerView != null)
                shortBannerView.showView();
        }
    }

    /**
     * 直接开启查找中心
     */
    public static void showFindCenter(Context context) {
        OmAction.showFindCenter(context);
    }

    /**
     * 查找中心增加栏目，调用{@link #showFindCenter(Context)}即可展示
     *
     * @param iconid  栏目的图片显示id
     * @param title   栏目文字标题
     * @param onClick 点击监听事件
     */
    public static void addFindCenterColumn(Context context, int iconid, String title, ColumnOnclickListener onClick) {
        // Every call appends a column with no duplicate check, so the same title added twice gives
        // two columns.
        ColumnInfo c = new ColumnInfo();
        c.setIconid(iconid);
        c.setTitle(title);
        c.setColumnOnclickListener(onClick);
        ColumnInfos_Find.add(c);
    }

    /**
     * 完成界面样式一
     * needEX，true显示背景底图false不显示背景图
     */
    public static void showFullView(Context context, int iconid, String title, String con, boolean needEX) {
        OmAction.showEndView(context, iconid, title, con, EndViewFragment.TYPE_BASIC, needEX);
    }

    /**
     * 完成界面全部样式二
     * 不使用开发者传入的标题和内容
     */
    public static void showNoTitleFullView(Context context) {
        OmAction.showEndView(context, 0, "", "", EndViewFragment.TYPE_NOTITLE, false);
    }

    /**
     * 完成界面全部样式二
     * 替换完成界面底部白条的第一个栏目
     * 在{@link #showNoTitleFullView}之前调用
     */
    public static void setFullViewColumnOne(Context context, int iconid, String title, String topCon, String bottomCon, ColumnOnclickListener onClickListener) {
        // The flag stays true until the next init clears it, so one call affects every completion
        // screen shown until then.
        STATE_Full_ColumnOne = true;
        Full_ColumnOne_Title = title;
        Full_ColumnOne_Con = topCon;
        Full_ColumnOne_Go = bottomCon;
        Full_ColumnOne_OnClickListener = onClickListener;
        Full_ColumnOne_ICONID = iconid;
    }

    /**
     * 在{@link #startFLView(Context)} 或者{@link #startMNTView(Context)}这两个后面调用
     * isLeft true on left side，false on right side
     */
    public static void setFlViewPosition(Context context, boolean isLeft, int position) {
        // position travels under the "percent" extra, and isLeft travels under "atLeft".
        Intent intent = new Intent(context, ResidentService.class);
        intent.putExtra("command_fl", 360079664);
        intent.putExtra("atLeft", isLeft);
        intent.putExtra("percent", position);
        context.startService(intent);
    }

    /**
     * 查找界面Fragment
     */
    public static Fragment getFindFragment(Context context) {
        // context is not used; each call returns a new fragment.
        return new FindFragMent();
    }

    /**
     * 设置漂浮广告的模式，默认FL_MODE_SINGLE
     */
    public static void setFlViewMode(Context context, int mode) {
        // mode is stored as given with no range check against the FL_MODE constants.
        SharedPreferencesUtil.putInt(context, "fl_nowmode", mode);
    }

    /**
     * 获取漂浮广告模式
     */
    public static int getFLViewMode(Context context) {
        return SharedPreferencesUtil.getInt(context, "fl_nowmode", DMSDK.FL_MODE_SINGLE);
    }

    public static void dummy() {
    }

    private static void initPush(Context context, String appall) {
        try {
            JSONObject jappall = new JSONObject(appall);
            if (jappall.has("pushNotificationBar")) {
                // The value is itself JSON array text, so it is parsed a second time below.
                String pushNotificationBarStr = jappall.getString("pushNotificationBar");
                if (TextUtil.notNull(pushNotificationBarStr)) {

                    JSONArray jaPush = new JSONArray(pushNotificationBarStr);
                    // ADInfoHelper picks one displayable entry from the array; null means none
                    // qualifies, and no alarms are set.
                    JSONObject jain = ADInfoHelper.getCanShowJSONObject(context, jaPush);
                    if (jain != null) {
                        if (jain.has("alerttime")) {
                            String alerttime = jain.getString("alerttime");

                            PushAlarmCom.initAlarm(context);
                            // This stores the length of the whole array, not the number of alarm
                            // times.
                            SharedPreferencesUtil.putInt(context, "PushAlarm_Nums", jaPush.length());
                            SharedPreferencesUtil.putLong(context, "PushAlarm_Time", System.currentTimeMillis());


                            // Empty pieces are skipped but still use up an index: "a##b" registers
                            // "a" as 0 and "b" as 2.
                            String[] times = alerttime.split("#");
                            for (int i = 0; i < times.length; i++) {
                                String time = times[i];
                                if (TextUtil.notNull(time)) {
                                    PushAlarmCom.addAlarm(context, time, i);
                                }
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 按接口中的等待时间（秒，#分隔）安排短暂游戏广告的展示
     */
    private static void initShortBanner(final Context context, String appall) {
        // Runs on the Looper of init's handler, so each showShortBanner call happens on that
        // thread.
        Handler handler = new Handler();
        try {
            JSONObject jappall = new JSONObject(appall);
            if (jappall.has("smallBar")) {
                String smallBarStr = jappall.getString("smallBar");
                if (TextUtil.notNull(smallBarStr)) {
                    JSONObject jain = ADInfoHelper.getCanShowJSONObject(context, new JSONArray(smallBarStr));
                    if (jain != null && jain.has("waittime")) {
                        String[] times = jain.getString("waittime").split("#");
                        for (int i = 0; i < times.length; i++) {
                            String time = times[i];
                            if (TextUtil.notNull(time)) {
                                // Each "#"-separated entry is a delay in seconds. For example,
                                // "5#60" shows the banner after 5 s and again after 60 s. A
                                // non-numeric entry ends the loop in the catch below, so the
                                // entries after it are dropped.
                                long delay = Long.parseLong(time) * 1000;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showShortBanner(context);
                                    }
                                }, delay);
                            }
                        }
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按接口中的等待时间（秒，#分隔）安排底部广告的展示
     */
    private static void initBomBanner(final Context context, String appall) {
        Handler handler = new Handler();
        try {
            JSONObject jappall = new JSONObject(appall);
            if (jappall.has("footBanner")) {
                String footBannerStr = jappall.getString("footBanner");
                if (TextUtil.notNull(footBannerStr)) {
                    // The same selection as the short banner, taken from the "footBanner" array.
                    JSONObject jain = ADInfoHelper.getCanShowJSONObject(context, new JSONArray(footBannerStr));
                    if (jain != null && jain.has("waittime")) {
                        String[] times = jain.getString("waittime").split("#");
                        for (int i = 0; i < times.length; i++) {
                            String time = times[i];
                            if (TextUtil.notNull(time)) {
                                // This has the same delay rule as the short banner: seconds per
                                // "#" entry, times 1000.
                                long delay = Long.parseLong(time) * 1000;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBomBanner(context);
                                    }
                                }, delay);
                            }
                        }
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // As with the short banner, a bad number stops scheduling at that entry, but delays
            // posted before it still fire.
            e.printStackTrace();
        }
    }

    /**
     * 每次初始化计数，计数达到随机的3到5次后，
     * 记录文件为空、记录的是本应用或记录的应用已不存在时创建桌面快捷方式
     * 创建过之后保存记录，以后就不再尝试
     */
    private static void tryCreateDeskShortCut(Context context) {
        // -1 marks the shortcut step as finished or turned off, whether set after creation or by
        // closeDeskShortCut; any other value counts inits.
        int shortCutInit = SharedPreferencesUtil.getInt(context, "deskShortCutInit", 0);
        if (shortCutInit != -1) {
            shortCutInit = shortCutInit + 1;
            SharedPreferencesUtil.putInt(context, "deskShortCutInit", shortCutInit);
            // Math.random is in [0,1), so the threshold is 3, 4 or 5, drawn anew on each init: a
            // count of 3 passes about one time in three, and a count of 5 or more always passes.
            int threshold = (int) ((Math.random() * 3) + 3);
            if (shortCutInit >= threshold) {
                try {
                    // The record holds a package name written by createDeskShortCut. Shortcuts are
                    // created when it is empty, names this app, or names a package that is no
                    // longer installed. If another installed app is named, nothing is created and
                    // the counter keeps rising on every init.
                    String shortCutName = FileUtil.readSDCardFile(ConFigFile.getFile_DeskShortCutRecord(context));
                    if (TextUtil.notNull(shortCutName)) {
                        if (shortCutName.equals(context.getPackageName())) {
                            createDeskShortCut(context);
                        } else {
                            if (!AppUtil.checkApkExist(context, shortCutName)) {
                                //如果之前创建的快捷键已经不存在了
                                createDeskShortCut(context);
                            }
                        }
                    } else {
                        createDeskShortCut(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void createDeskShortCut(Context context) {
        try {
            // The record is written before the shortcuts, so a failure in a later shortcut call
            // still leaves this package recorded.
            FileUtil.writeSDCardFile(ConFigFile.getFile_DeskShortCutRecord(context), context.getPackageName().getBytes("utf-8"), false);
            AppUtil.createDeskShortCut(context, context.getString(App.getIdByName(context, "string", "dm_findcenter_title")),
                    App.getIdByName(context, "drawable", "dm_icon_shoritcut_find"), EntranceActivity.class, EntranceActivityUtil.Fragment_FindCenter);
            AppUtil.createDeskShortCut(context, context.getString(App.getIdByName(context, "string", "dm_gamecenter_title")),
                    App.getIdByName(context, "drawable", "dm_icon_shoritcut_game"), EntranceActivity.class, EntranceActivityUtil.Fragment_GameCenter);
            // The search shortcut uses a literal title and passes a title and page address on to
            // the entrance fragment.
            AppUtil.createDeskShortCut(context, "搜索",
                    App.getIdByName(context, "drawable", "dm_search"), EntranceActivity.class, EntranceActivityUtil.Fragment_BaseWebView, "搜索", "http://m.baidu.com/?from=YOUR_FROM_ID");
            // Reached only if all three shortcut calls return; a runtime exception from any of
            // them leaves the counter unchanged.
            SharedPreferencesUtil.putInt(context, "deskShortCutInit", -1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存appid和市场名
     */
    public static void setAppInfo(Context context, int appid, String channelName) {
        // The values are only stored here; this class never reads them back.
        SharedPreferencesUtil.putInt(context, "appID", appid);
        SharedPreferencesUtil.putString(context, "ChannelName", channelName);
    }

    /**
     * 设置之后不会再创建桌面快捷方式{@link #init(Context)}
     */
    public static void closeDeskShortCut(Context context) {
        SharedPreferencesUtil.putInt(context, "deskShortCutInit", -1);
    }

    /**
     * 是否自动展示广告，默认true
     */
    public static void setAutoShow(Context context, boolean autoShow) {
        // A static flag shared by all callers; it is read only when init's data arrives.
        AUTOSHOWAD = autoShow;
    }
}
