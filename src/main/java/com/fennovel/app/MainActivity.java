/*
 * Hosts the app's main screen: a bottom radio bar switches between four root fragments kept in one
 * container, and child screens pushed by fragments go on the fragment back stack above them.
 * onCreate sets push tags and, once storage permission is held, sets up logging and per-user
 * folders and may run a version check. It also starts a one-time move of old shared files and
 * sends requests through ServiceProcessProxy. Replies come back as EventBusModel events in
 * onEventMainThread, which drives auto-login, replay of held requests, ping upload, the migration
 * dialog and announcement dialogs. The back key goes first to the top child fragment, then pops
 * child screens, and finally needs a double press within one second to quit.
 */
package com.fennovel.app;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.ConfigureLog4J;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PermissionsUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.TimeUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.common.greendao.DaoUtilsStore;
import com.fennovel.app.common.greendao.PingBean;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.NotifyInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.HomeFragmentWeb;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.message.AlarmFragment;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.AssistProcessService;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.AlertDialog2;
import com.fennovel.app.views.RatePopWindow;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.dialog.JMPromptDialog;
import com.fennovel.version.update.UpdateManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 主页面
 */
@ContentView(R.layout.main_activity)
public class MainActivity extends FragmentActivity implements View.OnClickListener, TagAliasCallback, RatePopWindow.RateWindowClickListener {

    /**
     * Static handle to the live activity. It is set in onCreate and cleared in onDestroy only
     * while it still points at this object.
     */
    public static MainActivity instance;

    /**
     * Filled by ViewUtils.inject from the layout. Because it is static, it points at the radio
     * group of the most recently injected activity.
     */
    @ViewInject(R.id.radio_group)
    public static RadioGroup mRadioGroup;

    private Bundle mSavedInstanceState;

    private RatePopWindow mRatePopWindow;

    private ServiceProcessProxy mProxy;
    /**
     * Localized update texts keyed by their resource name, filled once by initUpdateString and
     * handed to UpdateManager in versionUpdate.
     */
    private HashMap<String, String> updateStringMap = new HashMap<String, String>();

    protected WaitProgressDialog mProgressDialog = null;
    /**
     * Time of the last back press that showed the exit hint; exitApp measures the next press
     * against it.
     */
    private long mPressBackTime;
    /**
     * Root tab fragments already added to the container; pushRootFragment shows these instead of
     * adding them a second time.
     */
    private List<BaseFragment> mRootFragments = new ArrayList<>();
    public ListFragment mListFragment = new ListFragment();
    AlarmFragment mAlarmFragment = new AlarmFragment();
    MineFragment mMineFragment = new MineFragment();


    /**
     * Root fragment that is currently visible; it is hidden when another tab is chosen.
     */
    private BaseFragment mLastRootFragment;
    private ImageHelper mImageHelper;
    @ViewInject(R.id.main_rb_alarm)
    private RadioButton mAlarmButton;
    public ShareHelper mShareHelper;


    private String mImei = "";
    private Drawable messageIcon, alarmIcon;

    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;
    @ViewInject(R.id.main_rb_list)
    RadioButton listPage;

    @ViewInject(R.id.main_rb_me)
    RadioButton settingsPage;
    private final String PACKAGENAME_TRACKSOLID = "com.fennovel.tuqiang.tracksolid";
    /**
     * Holds either HomeFragment or HomeFragmentWeb, chosen by initHomeFragment from the web-map
     * flag.
     */
    BaseFragment mHomeFragment;
    private boolean mIsShowWebMap;
    public boolean mFlag;
    private NotifiPushModel mModel;
    private String spvLanguage;
    private SharedPreferences mSharedPreferences;
    /**
     * Sequence number passed to JPushInterface.setTags, incremented before each tag request so
     * every call carries a new number.
     */
    public int jpushNum = 0;
    /**
     * The ping records sent by the last reqAddSuggestion; the AddSuggestion success branch deletes
     * exactly these from the cache.
     */
    private List<PingBean> sentPingBeans;

    /**
     * Message 1 is posted with a 2 s delay by setAliasAndTags. It tags the push registration with
     * the user id, taken from GlobalData when a user is set and otherwise from the id saved in
     * SharedPre.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Set<String> tags = new HashSet<>();
                if (GlobalData.getUser() != null) {
                    tags.add(GlobalData.getUser().id);
                } else {
                    tags.add(SharedPre.getInstance(MainActivity.this).getUserID());
                }
                jpushNum++;
                JPushInterface.setTags(MainApplication.getInstance(), jpushNum, tags);
            }
        }
    };

    /**
     * Id of the checked bottom tab, starting on home; the checked-change listener reads it to
     * uncheck the previous button.
     */
    private int mState = R.id.main_rb_home;
    /**
     * Kept so showNotificationMsg can skip while an announcement is visible and onDestroy can
     * dismiss it.
     */
    private JMPromptDialog notifiDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept so the home fragment is pushed only on a fresh start; after a restore the fragment
        // manager brings the fragments back itself.
        mSavedInstanceState = savedInstanceState;
        // Applies the @ContentView layout and fills the @ViewInject fields that initView and the
        // tab code read.
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);

        mShareHelper = new ShareHelper(this);
        mShareHelper.init();

        spvLanguage = new SPUtil(this).getString("FLAG", "");

        // Map option 2 needs the map factory's map initialized with the application context.
        if (SharedPre.getInstance(this).getMapoption() == 2) {
            CommUtil.getMapFactoryInstance().buildMap().init(MainApplication.context);
        }

        initUpdateString();
        instance = this;
        mFlag = getIntent().getBooleanExtra("flag", false);
        mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        // A notification tap while nobody is logged in is forwarded to SplashActivity with the
        // message, a click flag and the notification id. This activity then finishes at once, so
        // none of the setup below runs.
        if (mModel != null && !GlobalData.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            intent.putExtra("msg_click", true);
            intent.putExtra("msg_model", mModel);
            intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // Requests the user's message configuration, whose reply arrives as a GetConfigure event
        // in onEventMainThread; any exception here is only printed.
        try {
            mProxy = ServiceProcessProxy.getInstance();
            mProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        MainApplication.getInstance().addActivity(this);

        mImageHelper = new ImageHelper(this);
        // Subscribes onEventMainThread and onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The web-map flag is written as false and then read back, so each create starts with the
        // native HomeFragment. onResume compares the stored flag with mIsShowWebMap and rebuilds
        // the home fragment if the flag has become true.
        mSharedPreferences = getSharedPreferences("web_map_shared", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("is_show_web_map", false);
        editor.commit();
        mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        initView();

        // Checking the home button fires the listener from initialMenu, which pushes the same
        // fragment again. pushRootFragment ignores that call because the fragment is already the
        // last root.
        if (mSavedInstanceState == null) {
            pushRootFragment(mHomeFragment);
            RadioButton radioButton = mRadioGroup.findViewById(mState);
            radioButton.setChecked(true);
        }
        // Marks the app as running; exitApp and the exit button of the permission dialog set it
        // back to false.
        SharedPre.getInstance(this).saveAppstatus(true);
        // Sets push tags and, for a notification tap, opens the alarm screen.
        notifiClick();

        // Runtime permissions exist only from API 23 on; older versions grant manifest permissions
        // at install, so the else branch below runs the setup directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsUtil.checkAndRequestPermissions(this);
        }
        //判断有无储存权限，没有的话就不能版本升级FileUtil.initDir()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果权限已经许可
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The in-app update check runs only for the google map type under that one package
                // name.
                if (Constant.MAP_TYPE.equalsIgnoreCase("google") && this.getPackageName().equals(PACKAGENAME_TRACKSOLID)) {
                    versionUpdate();
                }
                // Logging setup and the per-user folders run only once the write permission is
                // held. Without it, showPermissionsEffectDialog asks for it, and
                // handleGrantResults repeats these steps after a grant.
                new ConfigureLog4J().configure();
                initDir();
            } else {
                // 没有权限，弹出请求权限提示
                showPermissionsEffectDialog();
            }

        } else {
            if (Constant.MAP_TYPE.equalsIgnoreCase("google") && this.getPackageName().equals(PACKAGENAME_TRACKSOLID)) {
                versionUpdate();
            }
            new ConfigureLog4J().configure();
            initDir();

        }

        // Moves files left in the old shared folders into per-user folders on a background thread.
        migratePhotoAndVideo();

        // Asks the server about data migration for this account; a true reply opens
        // showUpgradeDialog.
        if (mProxy != null && GlobalData.getUser() != null) {
            mProxy.Method("queryDataMigration", GlobalData.getUser().id);
        }
    }

    /**
     * Builds four paths of the form /UTRACK/<user id>/<kind>/ into the static fields of C, then
     * creates each under the app's external files directory. For user id 42 the image path becomes
     * /UTRACK/42/image/. SharedPre must hold saved user info, since its id is read directly.
     */
    public void initDir() {
        SharedPre pre = SharedPre.getInstance(this);

        Log.d("jimilog", "jimilog MainActivity initDir pre.getUserInfo().id=" + pre.getUserInfo().id);

        C.CACHE_PATH = File.separator + "UTRACK" + File.separator + pre.getUserInfo().id + File.separator + "image" + File.separator;
        C.FILE_PATH = File.separator + "UTRACK" + File.separator + pre.getUserInfo().id + File.separator + "voice" + File.separator;
        C.VIDEO_DIR_PATH = File.separator + "UTRACK" + File.separator + pre.getUserInfo().id + File.separator + "video" + File.separator;
        C.FTP_DIR = File.separator + "UTRACK" + File.separator + pre.getUserInfo().id + File.separator + "ftp" + File.separator;

        //初始化目录
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.CACHE_PATH);
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.FILE_PATH);
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.VIDEO_DIR_PATH);
        FileUtil.initDir(FileUtil.getExternalAppFilesPath() + C.FTP_DIR);
    }

    /**
     * Reads each update text once, in the language active at creation, using the key itself as the
     * map key.
     */
    private void initUpdateString() {
        LanguageUtil language = LanguageUtil.getInstance();
        updateStringMap.put("versionUpdateTitle", language.getString("versionUpdateTitle"));
        updateStringMap.put("versionGprsCondition", language.getString("versionGprsCondition"));
        updateStringMap.put("versionUpdateNow", language.getString("versionUpdateNow"));
        updateStringMap.put("versionNotNow", language.getString("versionNotNow"));
        updateStringMap.put("versionIgnore", language.getString("versionIgnore"));
        updateStringMap.put("common_cancel_text", language.getString("common_cancel_text"));
        updateStringMap.put("version_common_downloading", language.getString("version_common_downloading"));
        updateStringMap.put("version_common_wait", language.getString("version_common_wait"));
        updateStringMap.put("version_common_hide", language.getString("version_common_hide"));
        updateStringMap.put("download_finish", language.getString("download_finish"));
        updateStringMap.put("version_is_latest", language.getString("version_is_latest"));
        updateStringMap.put("version_operation_failed", language.getString("version_operation_failed"));
        updateStringMap.put("app_version", language.getString("app_version"));
    }

    /**
     * The dialog cannot be cancelled, so the user must either grant with request code 11, handled
     * in handleGrantResults, or leave. Leaving clears the user, marks the app as not running,
     * removes all notifications and finishes.
     */
    public void showPermissionsEffectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageUtil.getInstance().getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);

                    }
                })
                .setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GlobalData.setUser(null);
                        SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancelAll();
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        handleGrantResults(requestCode, grantResults);
    }

    /**
     * Only request code 11 from showPermissionsEffectDialog is handled. An empty result array does
     * nothing, and a denial shows the dialog again, so the user is asked until they grant or exit.
     * A grant runs the same setup that onCreate runs when the permission is already held.
     */
    private void handleGrantResults(
            int requestCode,
            int[] grantResults
    ) {
        if (requestCode == 11) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Constant.MAP_TYPE.equalsIgnoreCase("google") && MainActivity.this.getPackageName().equals(PACKAGENAME_TRACKSOLID)) {
                        versionUpdate();
                    }
                    new ConfigureLog4J().configure();
                    Logger logger = Logger.getLogger(String.valueOf(getClass()));
                    logger.info("不知道呀就是测试一下啊");
                    initDir();
                } else {
                    // 没有权限，弹出请求权限提示
                    showPermissionsEffectDialog();
                }
            }
        }
    }

    /**
     * Handles a new intent delivered to this running activity. A notification tap (msg_click true
     * with a model) cancels that notification by its nid and opens AlarmActivity for the model's
     * imei.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null && intent.getBooleanExtra("msg_click", false)) {
            mImei = mModel.imei;
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("nid", 0));
            Intent pushIntent = new Intent(this, AlarmActivity.class);
            pushIntent.putExtra("imei", mImei);
            Log.e("yzy", "onNewIntent: " + mImei);
            startActivity(pushIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //判断 是不需要 重新刷新界面
        boolean isShow = mSharedPreferences.getBoolean("is_show_web_map", false);
        // Rebuilds the home fragment when the web-map flag changed while this screen was away.
        // Only the field is replaced here; the new fragment appears the next time the home tab is
        // pushed.
        if (mIsShowWebMap != isShow) {
            initHomeFragment(isShow);
            mIsShowWebMap = isShow;
        }
        if (mProxy != null) {
            // Asks for the current announcement in the saved language, or in the device language
            // when none is saved. The reply is the Notifiy event handled in onEventMainThread.
            mProxy.Method("Notifiy", !spvLanguage.equals("") ? spvLanguage : Functions.language(this));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed so the dialog does not stay attached to a window that is going away.
        if (notifiDialog != null) {
            notifiDialog.dismiss();
            notifiDialog = null;
        }
        // Only cleared while it still refers to this object, so a newer MainActivity already
        // stored there is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the tab labels, picks the home fragment and installs the tab listener, then sizes each
     * tab icon to 20 dp square. setCompoundDrawables draws at the drawable's bounds, so setBounds
     * must come first.
     */
    private void initView() {

        settingsPage.setText(LanguageUtil.getInstance().getString("main_me"));
        mAlarmButton.setText(LanguageUtil.getInstance().getString("main_alarm"));
        mainHome.setText(LanguageUtil.getInstance().getString("main_home"));
        listPage.setText(LanguageUtil.getInstance().getString("main_list"));

        initHomeFragment(mIsShowWebMap);
        initialMenu();
        // 给radio导航栏图标添加大小
        messageIcon = getResources().getDrawable(R.drawable.hasmessage);
        messageIcon.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));

        Drawable home = getResources().getDrawable(R.drawable.app_menu_home);
        home.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        mainHome.setCompoundDrawables(null, home, null, null);

        Drawable list = getResources().getDrawable(R.drawable.app_menu_list);
        list.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        listPage.setCompoundDrawables(null, list, null, null);

        alarmIcon = getResources().getDrawable(R.drawable.app_menu_alarm);
        alarmIcon.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        mAlarmButton.setCompoundDrawables(null, alarmIcon, null, null);

        Drawable mine = getResources().getDrawable(R.drawable.app_menu_mine);
        mine.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 20));
        settingsPage.setCompoundDrawables(null, mine, null, null);

    }

    /**
     * 根据配置内容，初始化地图主要Fragment
     */
    private void initHomeFragment(boolean isShow) {
        if (isShow) {
            mHomeFragment = new HomeFragmentWeb();
        } else {
            mHomeFragment = new HomeFragment();
        }
    }

    @Override
    @OnClick({})
    public void onClick(View v) {
    }

    /**
     * Lets UpdateManager check the version endpoint with the localized texts. Its callback routes
     * the update dialog's exit through exitApp, so the app quits only on a second call within one
     * second.
     */
    private void versionUpdate() {
        String packageName = "";
        try {
            packageName = MainApplication.getInstance().getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionJsonurl = Constant.API_HOST + "maintain/checkAppVersion?appName=solid&plat=android";
        UpdateManager mUpdateManager = new UpdateManager(MainActivity.this);
        mUpdateManager.mStringMap = updateStringMap;
        mUpdateManager.setCallBack(new UpdateManager.ICallBack() {
            @Override
            public void callBack(Dialog dialog) {
                exitApp(dialog);
            }
        });
        mUpdateManager.checkUpdate(versionJsonurl, 0);
    }

    /**
     * 底部导航栏菜单
     */
    private void initialMenu() {
        // Each change unchecks the tab stored in mState, stores and checks the new one, then shows
        // that tab's root fragment. An unknown id updates mState but pushes nothing.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = mRadioGroup.findViewById(mState);
                radioButton.setChecked(false);
                mState = checkedId;
                radioButton = mRadioGroup.findViewById(checkedId);
                radioButton.setChecked(true);

                switch (checkedId) {
                    case R.id.main_rb_home:
                        pushRootFragment(mHomeFragment);
                        break;
                    case R.id.main_rb_list:
                        pushRootFragment(mListFragment);
                        break;
                    case R.id.main_rb_alarm:
                        pushRootFragment(mAlarmFragment);
                        break;
                    case R.id.main_rb_me:
                        pushRootFragment(mMineFragment);
                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Sets the push tags, then applies the same notification handling as onNewIntent to the intent
     * that created this activity.
     */
    private void notifiClick() {
        setAliasAndTags();
        if (mModel != null && getIntent().getBooleanExtra("msg_click", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(getIntent().getIntExtra("nid", 0));
            mImei = mModel.imei;
            Log.e("yzy", "notifiClick: " + mImei);
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("imei", mImei);
            startActivity(intent);
        }
    }

    /**
     * 点击bottomBar后每个tab上显示的不同的Fragment
     */
    public synchronized void pushRootFragment(BaseFragment fragment) {
        // 切换tab时先清空子fragment回退栈，再隐藏上一个tab的fragment
        if (fragment != null && mLastRootFragment != fragment) {

            // Passing null or the tab already shown does nothing. Otherwise the child back stack
            // is emptied first, the old root is hidden, and the new root is either shown again or
            // added once with its class name as tag. commitAllowingStateLoss lets the switch go
            // through even after state was saved.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // popBackStackImmediate pops each entry synchronously, so the count falls and the loop
            // ends once all child screens from pushFragment are gone.
            while (fm.getBackStackEntryCount() != 0) {
                fm.popBackStackImmediate();
            }
            if (mLastRootFragment != null) {
                ft.hide(mLastRootFragment);
            }
            if (mRootFragments.contains(fragment)) {
                ft.show(fragment);
            } else {
                ft.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
                mRootFragments.add(fragment);
            }

            mLastRootFragment = fragment;

            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 点击bottomBar后每个tab上跳转的子fragment
     */
    public synchronized void pushFragment(BaseFragment fragment) {

        // Child screens slide in over the current tab and join the back stack, using the class
        // name both as tag and as back stack name. onKeyDownIntercept relies on that match to find
        // the top fragment. Pushing the class already on top is ignored, such as after a quick
        // double tap.
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter,
                R.anim.app_main_fragment_slide_left_exit,
                R.anim.app_main_fragment_slide_right_enter,
                R.anim.app_main_fragment_slide_right_exit);
        int count = fm.getBackStackEntryCount();
        if (count != 0) {
            String topFragmentTag = fm.getBackStackEntryAt(count - 1).getName();
            if (topFragmentTag.equals(fragment.getClass().getName())) {
                return;
            }
        }
        ft.add(R.id.app_main_fragment_container, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * Returns true when a child screen was popped, which happens asynchronously. It returns false
     * when only root tabs remain, letting onKeyDown go on to exitApp.
     */
    public synchronized boolean popFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * 网络是否断开
     */
    public boolean isNetworkDisable() {
        // A network state of 0 is treated as disconnected; any other value counts as connected.
        if (Functions.getNetworkState(this) == 0) {
            return true;
        }
        return false;
    }

    public ImageHelper getImageLoader() {
        return mImageHelper;
    }

    /**
     * Gives the top child screen the first chance at key events. With no child screens, or no
     * fragment under the top entry's name, it returns false.
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        final FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return false;
        }
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
        if (fragment == null) {
            return false;
        }
        return fragment.onKeyDown(keyCode, event);
    }

    /**
     * Back is handled in this order: the top child fragment, an open share panel, popping a child
     * screen, then the double-press exit. Other keys, and a back press on which exitApp finishes,
     * go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 点击手机物理Back键时被拦截
        if (onKeyDownIntercept(keyCode, event)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
            if (popFragment()) {
                return true;
            }
            if (exitApp(null)) {
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A call within 1000 ms of the last hinted press quits: it dismisses the given dialog, clears
     * the user, marks the app as killed, removes notifications and finishes, returning false.
     * Otherwise, when rating is due, it opens the rating window if none was created yet, without
     * recording the time. When rating is not due, it records the time and shows the exit hint. For
     * example, presses at 5000 and 5600 ms quit, while presses at 5000 and 6200 ms show the hint
     * again.
     */
    private boolean exitApp(Dialog dialog) {
        long mNowTime = System.currentTimeMillis();//获取当前按键时间
        if ((mNowTime - mPressBackTime) < 1000) {
            if (dialog != null) {
                dialog.dismiss();
            }
            GlobalData.setUser(null);
            // saveAppstatus等于false表示APP是被杀死的
            SharedPre.getInstance(this).saveAppstatus(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            finish();
            return false;
        } else {
            if (isAvailableRate()) {
                if (mRatePopWindow == null) {
                    mRatePopWindow = new RatePopWindow(this);
                    mRatePopWindow.setRateWindowClickListener(this);
                    mRatePopWindow.showWindow();
                }
            } else {
                mPressBackTime = mNowTime;
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("common_tip_exit_app"));
            }
        }
        return true;
    }

    @Override
    public void onSelectedRate(int rate) {

    }

    // 查看该应用是否需要评分（未评分或距上次评分超过30天）
    private boolean isAvailableRate() {
        // 2592000000 ms is 30 days, and the integer division is above 0 only once a full 30 days
        // have passed. For example, 2,000,000,000 ms since the last rating gives 0 (not due),
        // while 3,000,000,000 ms gives 1 (due). A stored time of 0 counts as never rated.
        // Functions.isRateApp must also accept the package.
        long rateTime = SharedPre.getInstance(this).getAppRateTime();
        long now = System.currentTimeMillis();
        if ((rateTime == 0 || (now - rateTime) / 2592000000L > 0) && Functions.isRateApp(this.getPackageName())) {
            return true;
        }

        return false;
    }

    /**
     * 设置忙碌进度指示框，关掉之前打开的，打开新的
     *
     * @param title    标题
     * @param isCancelable 是否可以取消
     */
    public void showProgressDialog(String title, boolean isCancelable) {
        // Dismisses any earlier dialog first, so only one is open at a time.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, title, isCancelable);
    }

    /**
     * 关闭进度指示框
     */
    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Resumes push when it was stopped, for example by destroyJPush, then posts message 1 so
     * mHandler sets the tags 2 s later.
     */
    public void setAliasAndTags() {
        // 极光推送已停止时重新开启
        Log.d("jimilog", "jimilog isPushStopped=" + JPushInterface.isPushStopped(this.getApplicationContext()));

        if (JPushInterface.isPushStopped(this.getApplicationContext())) {
            JPushInterface.resumePush(this.getApplicationContext());
        }
        // 延迟设置极光推送标签
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }


    /**
     * 清除推送 PUSH 数据
     */
    public void destroyJPush() {
        // Clears all push notifications and sets an empty alias and an empty tag set, with this
        // activity as callback so gotResult receives the answers. Then it stops push.
        Set<String> tags = new HashSet<>();
        JPushInterface.clearAllNotifications(this.getApplicationContext());
        JPushInterface.setAlias(this.getApplicationContext(), "", this);
        JPushInterface.setTags(this.getApplicationContext(), tags, this);
        JPushInterface.stopPush(this.getApplicationContext());

    }

    @Override
    public void gotResult(int code, String arg1, Set<String> arg2) {
        // Callback for the alias and tag calls in destroyJPush; the result is only logged.
        LogUtil.e("lun", "arg0=" + arg1 + "    arg1=" + arg2);
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        // Passes -1 so the three-argument overload starts the activity without asking for a
        // result.
        startActivity(cls, extras, -1);
    }

    public void startActivity(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A request code of 0 or more uses startActivityForResult; onActivityResult here adds
        // nothing beyond the superclass handling.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel. Each block tests the
     * flag, and some also the caller, independently, so one event can match several blocks.
     * Replies to ServiceProcessProxy requests carry success or failure flags built by C.message.
     */
    public void onEventMainThread(EventBusModel model) {

        // Type 3 from the push receiver puts the message icon on the alarm tab and sets
        // GlobalData.isPush; type 4 restores the plain alarm icon.
        if (model.type == 3 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            mAlarmButton.setCompoundDrawables(null, messageIcon, null, null);
            GlobalData.isPush = true;
        }
        if (model.type == 4 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            mAlarmButton.setCompoundDrawables(null, alarmIcon, null, null);
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            // 用户消息设置
            PackageModel recePac = model.getData();
            // The configuration is only logged, and only when the code is 0 and the record is not
            // empty.
            if (model.getCode() == 0 && !recePac.isNullRecord) {
                LogUtil.e("lun", "==================用户消息全局配置================");
                ((Configure) recePac.getData()).sound.equals("0");
                ((Configure) recePac.getData()).shock.equals("0");
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
            Log.d("jimilog", "jimilog MainActivity getFailureFlag(ServiceApi.getConfigure) ");
        }

        if (model.flag.equals("autoLogin")) {
            autoLogin();
        }
        // Login reply for autoLogin. On success the user is stored, isAutoLogining is cleared and
        // each request held in AssistProcessService.mAllMethodList is sent again with its method
        // name, caller and parameters. If a call throws, the loop stops and the list is not
        // cleared. A non-zero code or a failure flag opens LoginActivity.
        if (model.flag.equals(C.message.getSuccessFlag("reg_login")) && "MainActivity.autoLogin".equals(model.caller)) {
            PackageModel recePac = model.getData();
            if (model.getCode() == 0) {//登录成功返回 返回结果
                AssistProcessService.isAutoLogining = false;
                GlobalData.setUser((UserInfo) recePac.getData());
                GlobalData.isFirstLoad = true;
                Map<String, Object> parameter;
                String methodName = "";
                String caller = "";
                List<Map<String, Object>> mAllMethodList = AssistProcessService.mAllMethodList;
                try {
                    for (int i = 0; i < mAllMethodList.size(); i++) {
                        methodName = (String) mAllMethodList.get(i).get("methodname");
                        caller = (String) mAllMethodList.get(i).get("caller");
                        parameter = (Map<String, Object>) mAllMethodList.get(i).get("parameter");
                        ServiceProcessProxy.getInstance().connectMethod(methodName, caller, parameter);
                        Log.d("jimilog", "jimilog MainActivity getSuccessFlag(ServiceApi.login) methodName="+methodName);
                    }
                    mAllMethodList.clear();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                toLogin();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login")) && "MainActivity.autoLogin".equals(model.caller)) {
            toLogin();
        }

        if (model.flag.equals(C.message.getSuccessFlag("queryDataMigration"))) {
            Log.d("jimilog", "jimilog QueryDataMigration code=" + model.getCode());
            // A data value of Boolean true opens showUpgradeDialog; a failure flag is ignored.
            if (model.getCode() == 0) {
                PackageModel recePac = model.getData();
                Log.d("jimilog", "jimilog QueryDataMigration data=" + recePac.getData());
                if ((Boolean) recePac.getData()) {
                    //弹窗并提供下载地址
                    showUpgradeDialog();
                }
            }
        } else if (model.flag.equals(C.message.getFailureFlag("queryDataMigration"))) {

        }
        // This flag starts an upload of cached ping records.
        if (model.flag.equals("handlerPingData")) {
            reqAddSuggestion();
        }
        if (model.flag.equals(C.message.getSuccessFlag("AddSuggestion")) && "MainActivity.reqAddSuggestion".equals(model.caller)) {
            // After a successful upload only the records in sentPingBeans are deleted, with the
            // DAO type set to 2 for the deletion. The type returns to 0 after success, an error
            // code or a failure.
            if (model.getCode() == 0) {
                DaoUtilsStore.getInstance().setType(2);
                // 上传成功后删除掉重新缓存的数据
                for (PingBean bean : sentPingBeans) {
                    DaoUtilsStore.getInstance().getPingBeanUtils().delete(bean);
                }
                Log.e("MainActivity", "删除了");
            }
            // 重置类型
            DaoUtilsStore.getInstance().setType(0);
        } else if (model.flag.equals(C.message.getFailureFlag("AddSuggestion")) && "MainActivity.reqAddSuggestion".equals(model.caller)) {
            DaoUtilsStore.getInstance().setType(0);
        }
        if (model.flag.equals(C.message.getSuccessFlag("Notifiy"))) {
            PackageModel packageModel = model.getData();
            // Announcement reply: null data or a non-zero code ends handling here, which is safe
            // because this is the last block.
            if (packageModel == null) {
                return;
            }
            if (packageModel.code != 0) {
                return;
            }
            NotifyInfo data = (NotifyInfo) packageModel.getData();
            String content = new SPUtil(this).getString(data.getVersionStr(),"");
            // An announcement is shown only when its version string has not been stored yet, the
            // current time lies between start and end inclusive, and its content is not empty.
            if (TextUtils.isEmpty(content)) {
                long start = TimeUtil.utcToLongLocal(data.startDate);
                long end = TimeUtil.utcToLongLocal(data.endDate);
                long currentTimeMillisLong = System.currentTimeMillis();

                if (currentTimeMillisLong >= start && currentTimeMillisLong <= end && !TextUtils.isEmpty(data.content)) {
                    showNotificationMsg(data.content, data.title, data.getVersionStr());
                }
            }

        }
    }

    private void showNotificationMsg(String content, String title, String versionStr) {
        // Skips when an announcement dialog is already visible. The content is rendered from HTML.
        // Confirming stores the version string under itself as key, and onEventMainThread checks
        // that key to skip the same announcement later. Exceptions from show are swallowed.
        if (notifiDialog != null && notifiDialog.isVisible()) {
            return;
        }
        notifiDialog = new JMPromptDialog(this).setHintSpanned(Html.fromHtml(content)).setHintSpanned(true)
                .setTitleStr(title)
                .setSetCancelable(true)
                .setConfirmStr(LanguageUtil.getInstance().getString("common_ok"))
                .setCancelColor(getResources().getColor(R.color.new_common_horizontal_divider))
                .setShowType(2);
        notifiDialog.setPositiveButton(view -> {
                    new SPUtil(this).putString(versionStr,versionStr);
                    notifiDialog.dismiss();
                });
        try {
            notifiDialog.show();
        }  catch (Exception e) {
        }
    }

    private void reqAddSuggestion() {
        // Reads all cached ping records and sends the first two as JSON through AddSuggestion, but
        // only when more than two exist. With 5 cached, records 0 and 1 are sent and the rest wait
        // for a later trigger; with 2 or fewer, nothing is sent. sentPingBeans is a subList view
        // of this query result.
        List<PingBean> pingBeanList = DaoUtilsStore.getInstance().getPingBeanUtils().queryAll();

        Log.e("MainActivity", "缓存的：" + new Gson().toJson(pingBeanList));
        if (pingBeanList.size() > 2) {
            // 取前两条数据
            sentPingBeans = pingBeanList.subList(0, 2);
            mProxy.Method("AddSuggestion", "API", new Gson().toJson(sentPingBeans), "feedback@example.com", "");
        }
    }

    private void toLogin() {
        // Clears the auto-login flag and opens LoginActivity in a new task; this activity is not
        // finished here.
        AssistProcessService.isAutoLogining = false;
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void autoLogin() {
        // Encrypts the stored account and password with Des and sends reg_login. One package name
        // passes "KH" as the third argument, and every other package passes an empty string. The
        // reply is handled under reg_login in onEventMainThread, and errors here are only printed.
        try {
            Des des = new Des("DES_KEY_PLACEHOLDER");
            SharedPre sh = SharedPre.getInstance(this);
            ServiceProcessProxy proxy = ServiceProcessProxy.getInstance();
            if ("com.gps.gettrack".equals(getPackageName())) {//根据不同的包名进行相应的操作
                proxy.Method("reg_login", des.encrypt(sh.getAccount()), des.encrypt(sh.getUserPswd()), "KH");

            } else {
                proxy.Method("reg_login", des.encrypt(sh.getAccount()), des.encrypt(sh.getUserPswd()), "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any String posted on EventBus returns the bar to the home tab. mState is reset, the listener
     * is reinstalled and the home button is checked, which fires the listener and shows the home
     * fragment.
     */
    public void onEvent(String msg) {
        Log.e("yzy", "onEvent: " + msg);
        mState = R.id.main_rb_home;
        initialMenu();
        RadioButton radioButton = mRadioGroup.findViewById(mState);
        radioButton.setChecked(true);
    }

    /**
     * Returns at once when none of the four old shared folders under the external storage root
     * exist. Otherwise a background thread moves each file recorded in the download database into
     * a folder for its owner, then deletes the old folders.
     */
    @Deprecated
    private void migratePhotoAndVideo() {
        File sdRoot = Environment.getExternalStorageDirectory();
        final File mVoice = new File(sdRoot + File.separator + "UTRACK" + File.separator + "voice");
        final File mImage = new File(sdRoot + File.separator + "UTRACK" + File.separator + "image");
        final File mVideo = new File(sdRoot + File.separator + "UTRACK" + File.separator + "video");
        final File mFtp = new File(sdRoot + File.separator + "UTRACK" + File.separator + "ftp");
        if (!mFtp.exists() && !mImage.exists() && !mVideo.exists() && !mVoice.exists()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                DbUtils db = DownloadManager.getInstance().db;
                try {
                    List<DownloadManager.DownloadListenerImpl> data = db.findAll(Selector.from(DownloadManager.DownloadListenerImpl.class));
                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {
                            String filePath = "";
                            Log.d("jimilog", "jimilog data[" + i + "]=" + data.get(i).mFileSavePath);
                            DownloadManager.DownloadListenerImpl downloadListener = data.get(i);

                            String str = data.get(i).mFileSavePath;
                            // The first matching folder decides the new path, with the record's
                            // user id inserted after UTRACK, so .../UTRACK/image/a.jpg for user 7
                            // becomes .../UTRACK/7/image/a.jpg. A path that is in none of the
                            // folders leaves filePath empty and is skipped.
                            if (str != null && str.contains("UTRACK" + File.separator + "voice")) {
                                filePath = str.replaceFirst(("UTRACK" + File.separator + "voice"), "UTRACK" + File.separator + data.get(i).mUserId + File.separator + "voice");
                            } else if (str != null && str.contains("UTRACK" + File.separator + "image")) {

                                filePath = str.replaceFirst(("UTRACK" + File.separator + "image"), "UTRACK" + File.separator + data.get(i).mUserId + File.separator + "image");
                            } else if (str != null && str.contains("UTRACK" + File.separator + "video")) {

                                filePath = str.replaceFirst(("UTRACK" + File.separator + "video"), "UTRACK" + File.separator + data.get(i).mUserId + File.separator + "video");
                            } else if (str != null && str.contains("UTRACK" + File.separator + "ftp")) {
                                filePath = str.replaceFirst(("UTRACK" + File.separator + "ftp"), "UTRACK" + File.separator + data.get(i).mUserId + File.separator + "ftp");
                            }

                            if (filePath != null && !"".equals(filePath.trim())) {
                                Log.d("jimilog", "jimilog filePath[" + i + "]=" + filePath);
                                File currentFile = new File(data.get(i).mFileSavePath);
                                // An existing file is copied, the old copy deleted and the record
                                // saved with its new path; a record whose file is gone is removed
                                // from the database.
                                if (currentFile.exists()) {
                                    FileUtil.copyFile(currentFile, new File(filePath));
                                    FileUtil.deleteFile(new File(data.get(i).mFileSavePath));
                                    downloadListener.mFileSavePath = filePath;
                                    db.saveOrUpdate(downloadListener);
                                } else {
                                    db.delete(downloadListener);
                                }
                            }
                        }
                    }
                    // The old folders are deleted only after every record is handled. A database
                    // or IO error ends the thread before this step, so the folders remain and the
                    // move runs again on the next create.
                    FileUtil.deleteFile(mVoice);
                    FileUtil.deleteFile(mImage);
                    FileUtil.deleteFile(mVideo);
                    FileUtil.deleteFile(mFtp);
                } catch (DbException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void showUpgradeDialog() {
        // Shows a localized message whose OK button opens a store page through ACTION_VIEW.
        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.createDialog();
        dialog.setMsg(LanguageUtil.getInstance().getString("dear_user") + ",\n\n" + LanguageUtil.getInstance().getString("upgrade_tracksolidpro_tips"));
        dialog.setOkButtonText(LanguageUtil.getInstance().getString("upgrade_sure"));
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.fennovel.tuqiang.tracksolidpro");
                intent.setData(content_url);
                MainActivity.this.startActivity(intent);
            }
        });
        dialog.show();
    }
}
