/*
 * Keeps one process-wide registry of plugin installers, built from the host application's declared
 * plugin list and from plugins passed to install at run time. Install requests are queued per
 * plugin name, and each result goes to that plugin's init listeners and to the global EventBus.
 * After an install result, an update check may start, then reschedule itself on a private handler
 * thread. initPluginInfo should run first: until it has run, install requests for unregistered
 * names wait in mWaitPlugins and are replayed when registration adds those names. mPluginList's
 * monitor guards registration and the waiting queue.
 */
package com.calbetra.agileplugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.storage.StorageManager;
import com.calbetra.agileplugin.storage.StoragePaths;
import com.calbetra.agileplugin.network.NetworkUtils2;
import com.calbetra.agileplugin.listener.PluginUpdateListener;
import com.calbetra.agileplugin.utils.DebugConfig;
import com.calbetra.agileplugin.utils.FileUtils;
import com.calbetra.agileplugin.utils.IntentRedirector;
import com.calbetra.agileplugin.utils.ContextUtils;
import com.calbetra.agileplugin.utils.LogTag;
import com.calbetra.agileplugin.dynamic.PluginComponentLauncher;
import com.calbetra.agileplugin.dynamic.DynamicComponentManager;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.InstallResult;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginUpdateInfo;
import com.calbetra.agileplugin.event.PluginEvent;
import com.calbetra.agileplugin.event.EventBus;
import com.calbetra.agileplugin.event.EventListener;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.log.ILog;
import com.calbetra.agileplugin.task.TaskExecutor;
import com.calbetra.agileplugin.task.KeyedTaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AgilePlugin manager
 *
 * 插件的安装、删除、升级、加载、管理
 */
public class AgilePluginManager{
    /**
     * Durations in milliseconds; TWO_HOUR is 120 * 60 * 1000 = 7,200,000 ms, the default spacing
     * between update checks.
     */
    private static final int ONE_HOUR = 60 * 60 * 1000;
    private static final int HALF_HOUR = 30 * 60 * 1000;
    private static final int TWO_HOUR = 120 * 60 * 1000;

    private static AgilePluginManager instance;
    /**
     * Looper of the HandlerThread started in the constructor; every delayed update retry and
     * periodic re-check is posted here.
     */
    private Handler mHandler;
    // default delay two hour.
    private int mUpdateDelayTime = TWO_HOUR;
    // 禁止所有插件自动升级
    private boolean mDisableAutoUpdateAllPlugins = false;
    /**
     * Replaced on every registerPlugin call, so it holds the most recent batch, e.g. the
     * one-element list that install(PluginInfo, ...) builds for an external plugin.
     */
    private List<PluginInfo> mPluginInfoList;
    private Application mHostApplication;
    private ClassLoader mHostClassLoader;

    private LoadingViewProvider mLoadingViewProvider = null;

    /**
     * Set when parsing or registering the declared plugin list throws; installPlugin later wraps
     * it as the cause of the -301 error for an unknown plugin.
     */
    private AgilePluginException mInitPluginException = null;
    /**
     * Once true, install of an unregistered name fails at once instead of waiting in mWaitPlugins.
     */
    private boolean mHasInitPluginInfo = false;
    /**
     * Install requests for names not registered yet; read and written only while holding
     * mPluginList's monitor.
     */
    private final List<InstallRequest> mWaitPlugins = new ArrayList<>();

    // 插件初始化事件监听器
    private ConcurrentHashMap<String, ArrayList<PluginInitListener>> mPluginInitListeners =
        new ConcurrentHashMap<>();
    // 插件升级事件监听器
    private final ConcurrentHashMap<String, ArrayList<PluginUpdateListener>> mPluginUpdateListeners =
        new ConcurrentHashMap<>();
    // 插件列表
    private final HashMap<String, PluginInstaller> mPluginList = new HashMap<>();
    // 安装失败的插件列表
    private HashMap<String, InstallResult> mInstallFailPluginMaps = new HashMap<>();

    /**
     * Update results that were applied early and take effect after a restart; hasUpdate reports
     * whether any exist, and getUpdatePluginList returns this same list rather than a copy.
     */
    private ArrayList<PluginUpdateInfo> mUpdatePluginList = new ArrayList<>();
    /**
     * Consulted only by the automatic check after an install result; explicit updatePlugin and
     * updatePlugins calls ignore it.
     */
    private HashSet<String> mDisableAutoUpdatePlugins = new HashSet<>();

    /**
     * Lazily creates the single manager under the class lock; creation starts the handler thread,
     * so the first call has that side effect.
     */
    public static AgilePluginManager instance() {
        if (instance == null) {
            synchronized (AgilePluginManager.class) {
                if (instance == null) {
                    instance = new AgilePluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Update runnables that are retried or re-checked run on this thread's looper, not on the
     * caller's thread.
     */
    private AgilePluginManager() {
        HandlerThread handlerThread = new HandlerThread("AgilePluginHandler");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Reads the component list before reset() is called on the same manager; swapping the two
     * calls would hand ContextUtils whatever the manager holds after reset.
     */
    public void recycleDynamicComponent(Context context){
        ContextUtils.recycleComponents(context, DynamicComponentManager.instance().getComponents());
        DynamicComponentManager.instance().reset();
    }

    /**
     * This and the next four methods forward straight to PluginComponentLauncher and add no logic
     * of their own.
     */
    public void startActivityForResult(PluginInfo plugin, Activity from, Intent intent, int requestCode, Bundle option){
        PluginComponentLauncher.startActivityForResult(plugin, from, intent, requestCode, option);
    }

    public void startActivity(PluginInfo plugin, Intent intent, Context context){
        startActivity(plugin, intent, context, null);
    }

    public void startActivity(PluginInfo plugin, Intent intent, Context context, Bundle option){
        PluginComponentLauncher.startActivity(plugin, intent, context, option);
    }

    public boolean bindService(PluginInfo plugin, Intent intent, ServiceConnection conn, int flags, Context context){
        return PluginComponentLauncher.bindService(plugin, intent, conn, flags, context);
    }

    public ComponentName startService(PluginInfo plugin, Intent service, Context context){
        return PluginComponentLauncher.startService(plugin, service, context);
    }

    /**
     * An unregistered plugin name gives back the given uri unchanged, so callers can pass any
     * name.
     */
    public Uri contentResolverUriConvert(String pluginName, Uri uri){
        PluginInstaller plugin = getPlugin(pluginName);
        if(plugin == null){
            return uri;
        }
        return PluginComponentLauncher.convertUri(plugin.getPluginInfo(), uri);
    }

    /**
     * 初始化插件信息，尽量较早调用
     *
     * @param application 宿主application
     */
    public void initPluginInfo(Application application) {
        initPluginInfo(application, null);
    }

    public Application getHostApplication(){
        return mHostApplication;
    }

    /**
     * 初始化插件信息。尽量较早调用。
     *
     * @param application 宿主application
     * @param classLoader 宿主的classloader
     */
    public void initPluginInfo(final Application application, ClassLoader classLoader) {
        // mHostApplication doubles as the already-initialised flag; a second call, even with
        // another application or class loader, only logs and returns.
        if(mHostApplication != null){
            // 如果已经初始化了，直接返回。
            Log.e(LogTag.tag("init"), "had init plugin info...");
            return;
        }

        // 初始化主程序上下文
        HostEnvironment.init(application);

        Log.e(LogTag.tag("init"), "init plugin info, for " + ContextUtils.getProcessName(application));
        mHostApplication = application;
        mHostClassLoader = classLoader;

        // Registration runs before mHasInitPluginInfo is set, and registerPlugin replays the
        // waiting requests for names it now knows.
        addPluginInfo(application, classLoader);

        // Set even if addPluginInfo caught an exception. From then on, an install for an unknown
        // name fails with -301 instead of waiting.
        mHasInitPluginInfo = true;

        try{
            // Asks PackageManager three times, for meta-data, for activities, and for receivers,
            // services and providers, then merges the component arrays into the meta-data
            // PackageInfo that DynamicComponentManager receives.
            PackageInfo packageInfo = mHostApplication.getPackageManager().getPackageInfo(mHostApplication.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo baseInfo = mHostApplication.getPackageManager().getPackageInfo(mHostApplication.getPackageName(), PackageManager.GET_ACTIVITIES);
            PackageInfo baseInfo2 = mHostApplication.getPackageManager().getPackageInfo(mHostApplication.getPackageName(),
                    PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
            packageInfo.activities = baseInfo.activities;
            packageInfo.services = baseInfo2.services;
            packageInfo.receivers = baseInfo2.receivers;
            packageInfo.providers = baseInfo2.providers;
            DynamicComponentManager.instance().init(mHostApplication, packageInfo);
            Log.e(LogTag.tag("initPlugin"), "init dynamic plugin manager success!");
        }catch (Exception e){
            // Only logged; the plugins registered above stay usable even if this part of init
            // fails.
            Log.e(LogTag.tag("initPlugin"), "init dynamic plugin manager error: ", e);
        }
    }

    // 注册插件
    private void addPluginInfo(Application application, ClassLoader hostClassLoader){
        Logger.e(LogTag.tag("init"), "add plugin info for application: " + application + ", classloader: " + hostClassLoader);

        try {
            // Any exception from parsing or registration is kept as error -300 instead of escaping
            // initPluginInfo.
            registerPlugin(IntentRedirector.parsePluginInfoList(application), application, hostClassLoader);
        } catch (Exception e) {
            mInitPluginException = new AgilePluginException(-300, e);
        }
    }

    /**
     * When a name is already registered, the existing installer is kept and the new PluginInfo is
     * ignored, so the first registration wins. Waiting requests are then replayed for names that
     * now exist. Example: with [A, B] waiting and [A] registered, A is installed and removed, and
     * B stays queued.
     */
    private void registerPlugin(List<PluginInfo> pluginInfoList, Application application, ClassLoader hostClassLoader) {
        synchronized (mPluginList) {
            mPluginInfoList = pluginInfoList;
            for (PluginInfo pluginInfo : pluginInfoList) {

                if(!mPluginList.containsKey(pluginInfo.name)){
                    PluginInstaller plugin = new PluginInstaller(hostClassLoader, application, pluginInfo.name, pluginInfo);
                    mPluginList.put(pluginInfo.name, plugin);
                }

            }

            // 之前请求安装而未注册
            Iterator<InstallRequest> iterator = mWaitPlugins.iterator();
            while (iterator.hasNext()){
                InstallRequest request = iterator.next();

                if(mPluginList.containsKey(request.name)){
                    // installPlugin runs while this monitor is held; it only posts an event and
                    // enqueues the real work.
                    installPlugin(request.name, request.stopStep, request.pluginInitListener, request.pluginUpdateListener);
                    iterator.remove();
                }
            }
        }
    }

    public void install(PluginInfo plugin, final PluginInitListener oneTimeListener, final PluginUpdateListener updateListener){
        install(plugin, InstallStep.INSTALL_APPLICATION, oneTimeListener, updateListener);
    }

    /**
     * Registers the plugin with the application and class loader that initPluginInfo stored.
     * registerPlugin takes the same monitor again, which Java's reentrant locks allow.
     */
    public void install(PluginInfo plugin, final InstallStep stopStep, final PluginInitListener oneTimeListener, final PluginUpdateListener updateListener){
        // 尝试注册外部的插件
        synchronized (mPluginList) {
            if(!mPluginList.containsKey(plugin.name)){
                List<PluginInfo> pluginInfoList = new ArrayList<>(1);
                pluginInfoList.add(plugin);
                registerPlugin(pluginInfoList, mHostApplication, mHostClassLoader);
            }
        }
        // Goes through the name-based overload, so an already-registered name keeps its original
        // installer and PluginInfo.
        install(plugin.name, stopStep, oneTimeListener, updateListener);
    }

    /**
     * 安装插件
     * @param pluginName 插件包名
     * @param oneTimeListener 插件初始化监听器
     * @param updateListener 全局监听插件升级
     */
    public void install(String pluginName, final PluginInitListener oneTimeListener, final PluginUpdateListener updateListener) {
        // Stops at InstallStep.INSTALL_APPLICATION, the same default the PluginInfo overload uses.
        install(pluginName, InstallStep.INSTALL_APPLICATION, oneTimeListener, updateListener);
    }

    /**
     * 安装插件
     * @param pluginName 插件包名
     * @param oneTimeListener 插件初始化监听器
     * @param updateListener 全局监听插件升级
     * @param stopStep 安装中断点
     */
    public void install(String pluginName, InstallStep stopStep, final PluginInitListener oneTimeListener, final PluginUpdateListener updateListener) {
        // A request waits only when the name is unknown and init has not run. Example:
        // install("x") before initPluginInfo queues it. The same call after init, with "x" still
        // unknown, goes to installPlugin and fails with -301.
        synchronized(mPluginList){
            if(!mPluginList.containsKey(pluginName) && !mHasInitPluginInfo) {
                InstallRequest request = new InstallRequest(pluginName, stopStep, oneTimeListener, updateListener);
                mWaitPlugins.add(request);
                return;
            }
        }
        installPlugin(pluginName, stopStep, oneTimeListener, updateListener);
    }

    /**
     * An unknown name gives a finished failure result, built at once, with code -301 wrapping
     * mInitPluginException. The given listener is called directly and not stored, and event code 4
     * is posted.
     */
    private void installPlugin(final String pluginName, final InstallStep stopStep, final PluginInitListener pluginInitListener, final PluginUpdateListener pluginUpdateListener) {
        // 加载插件信息
        final PluginInstaller plugin = mPluginList.get(pluginName);
        if (plugin == null) {
            Logger.e(LogTag.tag(pluginName), "install plugin fail, can not find the plugin.");
            InstallResult result = new InstallResult(pluginName);
            AgilePluginException exception = new AgilePluginException(-301, mInitPluginException);
            result.setError(exception.exceptionId, exception);
            result.finish();
            if(pluginInitListener != null){
                pluginInitListener.onInitFailure(result);
            }

            // 全局事件
            EventBus.post(PluginEvent.create(pluginName, 4, result));
            return;
        }

        // 全局事件
        EventBus.post(PluginEvent.create(pluginName, 6, plugin.getInstallInfo()));

        // 按插件名排队执行安装任务
        KeyedTaskQueue.enqueue(pluginName, new Runnable() {
            @Override
            public void run() {

                //通知监听器
                addPluginInitListener(plugin.getPluginName(), pluginInitListener, false);

                // 通知监听器
                addPluginUpdateListener(plugin.getPluginName(), pluginUpdateListener);
                // 仅在等待重启(14)、失败(15)、未安装(11)状态下执行安装
                if(plugin.getInstallState() == PluginInstaller.STATE_INSTALLED
                        || plugin.getInstallState() == PluginInstaller.STATE_FAILED || plugin.getInstallState() == PluginInstaller.STATE_NEW){
                 // Not reached in any other state. For STATE_APP_READY the listener was already
                 // told of success in the step above.
                 plugin.install(stopStep, new PluginInstaller.InstallCallback() {//这个才是真正的安装点
                        @Override
                        public void onResult(InstallResult result) {
                            // The branch follows the installer's state after install, not the
                            // result's error code. Stored init listeners are not removed after a
                            // callback, so they also hear later install results for this plugin.
                            try {
                                int code = plugin.getInstallState();
                                if (code == PluginInstaller.STATE_APP_READY) {
                                    Logger.d(LogTag.tag(pluginName), "install plugin success, version: " + plugin.getVersionCodeString() + ", init time: " + result.getInitTime());
                                    mInstallFailPluginMaps.remove(pluginName);

                                    // 事件通知
                                    if (mPluginInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitListener> listeners = mPluginInitListeners.get(pluginName);
                                        if (listeners != null) {
                                            for (PluginInitListener l : listeners) {
                                                l.onInitSuccess(result);
                                            }
                                        }
                                    }

                                    // 全局事件
                                    EventBus.post(PluginEvent.create(pluginName, 4, result));

                                } else if (code == PluginInstaller.STATE_INSTALLED) {
                                    // 事件通知
                                    if (mPluginInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitListener> listeners = mPluginInitListeners.get(pluginName);
                                        if (listeners != null) {
                                            for (PluginInitListener l : listeners) {
                                                l.onInitSuspend(result);
                                            }
                                        }
                                    }
                                } else {
                                    // Kept until a later install of this plugin reaches
                                    // STATE_APP_READY, which removes it.
                                    mInstallFailPluginMaps.put(pluginName, result);
                                    Logger.e(LogTag.tag(pluginName), "install plugin fail, error code: " + result.getErrorCode(), result.getException());

                                    // 事件通知
                                    if (mPluginInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitListener> listeners = mPluginInitListeners.get(pluginName);
                                        if (listeners != null) {
                                            for (PluginInitListener l : listeners) {
                                                l.onInitFailure(result);
                                            }
                                        }
                                    }

                                    // 全局事件
                                    EventBus.post(PluginEvent.create(pluginName, 4, result));
                                }

                                // Failures also start an update check; only STATE_INSTALLED
                                // results and disabled plugins skip it. Example: a STATE_FAILED
                                // result with auto-update on calls updatePlugin.
                                if (code != PluginInstaller.STATE_INSTALLED && !mDisableAutoUpdateAllPlugins && !mDisableAutoUpdatePlugins.contains(pluginName)) {
                                    //1.开始检测升级
                                    updatePlugin(plugin);
                                }
                            } catch (Exception e) {
                                // A listener that throws skips the remaining listeners, the global
                                // event and the update check for this result; the exception is
                                // only printed.
                                e.printStackTrace();
                            }

                        }
                    });
                }

            }
        });
    }

    // 禁止所有插件自动更新
    public void disableAutoUpdatePlugins() {
        // Read only by the check after an install result; it does not cancel update chains already
        // scheduled.
        mDisableAutoUpdateAllPlugins = true;
    }

    // 禁止插件自动更新
    public void disableAutoUpdatePlugin(String pluginName) {
        mDisableAutoUpdatePlugins.add(pluginName);
    }
    /**
     * 升级所有插件
     */
    public void updatePlugins() {
        // Under the lock that guards the map's writes; each update only queues its task.
        synchronized (mPluginList) {
            // Each call makes a fresh UpdateRunnable per plugin. removeCallbacks only removes that
            // instance, so calling this twice leaves two separate schedules for each plugin.
            for (PluginInstaller plugin : mPluginList.values()) {
                updatePlugin(plugin);
            }
        }
    }

    /**
     * 升级指定插件
     * @param pluginName 指定的插件
     */
    public void updatePlugin(String pluginName){
        // Unknown names are ignored without any callback or event.
        PluginInstaller plugin = mPluginList.get(pluginName);
        if (plugin != null) {
            updatePlugin(plugin);
        }
    }

    /**
     * Runs one update check and reschedules itself on mHandler. After its first run, later runs
     * happen on the handler thread, not on the executor that updatePlugin used. State -2 ends the
     * chain, and -1 retries at half the interval.
     */
    class UpdateRunnable implements Runnable {
        private PluginInstaller mPlugin;
        /**
         * Counts retries made because the network was down; isTryAgain allows more while it stays
         * below 5.
         */
        private int mTryUpgradeCount = 0;

        UpdateRunnable(PluginInstaller plugin){
            mPlugin = plugin;
        }

        boolean isTryAgain(){
            return mTryUpgradeCount < 5;
        }

        void tryAgain(){
            mTryUpgradeCount++;
        }

        @Override
        public void run() {
            PluginUpdateInfo updateInfo = mPlugin.updatePlugin();
            String pluginName = updateInfo.pluginName;
            // No reschedule and no listener or event call, so the chain for this plugin stops
            // here.
            if(updateInfo.state == -2) {
                return;
            }else if (updateInfo.state == -1){
                Logger.e(LogTag.tag(pluginName), "update plugin fail, error code: " + updateInfo.errorCode, updateInfo.exception);
                // 升级失败则按一半的间隔时间后再试
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, mUpdateDelayTime / 2);

                // 事件通知
                synchronized(mPluginUpdateListeners){
                    ArrayList<PluginUpdateListener> listeners = mPluginUpdateListeners.get(pluginName);
                    if(listeners != null){
                        for(PluginUpdateListener l : listeners){
                            l.onUpdateFailure(updateInfo);
                        }
                    }

                }

                // 全局事件
                EventBus.post(PluginEvent.create(pluginName, 5, updateInfo));
                return;
            }
            Logger.d(LogTag.tag(pluginName), "update plugin success.");
            // An applied update waiting for restart is recorded and not rescheduled, so checks for
            // this plugin stop until something starts a new chain. Any other success re-checks
            // after the full interval.
            if(updateInfo.state == 1 && updateInfo.pendingUpdate){
                //提前更新成功, 加入到待重启更新列表中
                mUpdatePluginList.add(updateInfo);
            }else{
                // 按照正常间隔时间去重新检测
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, mUpdateDelayTime);
            }

            // 事件通知
            synchronized(mPluginUpdateListeners){
                ArrayList<PluginUpdateListener> listeners = mPluginUpdateListeners.get(pluginName);
                if(listeners != null){
                    for(PluginUpdateListener l : listeners){
                        l.onUpdateSuccess(updateInfo);
                    }
                }

            }

            // 全局事件
            EventBus.post(PluginEvent.create(pluginName, 5, updateInfo));
        }
    }

    private void updatePlugin(PluginInstaller plugin) {

        UpdateRunnable runnable = new UpdateRunnable(plugin);

        // The network is checked only here. A delayed runnable later runs the update without
        // checking again.
        if (NetworkUtils2.isNetworkAvailable(plugin.getHostApplication())) {
            TaskExecutor.execute(runnable, TaskExecutor.TYPE_NORMAL);
        } else {
            Logger.e(LogTag.tag(plugin.getPluginName()),"network is unavailable, try again...");
            if(runnable.isTryAgain()){
                runnable.tryAgain();
                // Retries after 15 s (15,000 ms), counting the attempt in the runnable's own
                // counter.
                mHandler.postDelayed(runnable, 15 * 1000);
            }else{
                mHandler.postDelayed(runnable, mUpdateDelayTime);
            }
        }
    }

    /**
     * 检测安装状态
     *
     * @return 插件的安装状态，找不到插件时为11
     */
    public int checkPluginState(String pluginName) {
        // Null names, unknown names and registered but never-installed plugins all report
        // STATE_NEW, so callers can't tell them apart by this value.
        if(pluginName == null){
            return PluginInstaller.STATE_NEW;
        }
        final PluginInstaller plugin = mPluginList.get(pluginName);
        if (plugin == null) {
            return PluginInstaller.STATE_NEW;
        }
        return plugin.getInstallState();
    }

    /**
     * 插件是否可用
     *
     * @param pluginName 插件名
     */
    public boolean isPluginReady(String pluginName) {
        return checkPluginState(pluginName) == PluginInstaller.STATE_APP_READY;
    }

    /**
     * 设置插件初始化是否成功的监听器
     * @param listener 初始化时回调
     */
    public void addPluginInitListener(final String pluginName, final PluginInitListener listener) {
        // An empty name or null listener is dropped. Otherwise the add is queued with once true,
        // so a plugin that already failed reports the failure at once instead of storing the
        // listener.
        if (TextUtils.isEmpty(pluginName) || listener == null) {
            return;
        }

        // 以插件为粒度排队执行
        KeyedTaskQueue.enqueue(pluginName, new Runnable() {
            @Override
            public void run() {
                addPluginInitListener(pluginName, listener, true);
            }
        });

    }

    /**
     * A listener already stored, compared with equals through contains, is skipped. Current state
     * decides the rest: STATE_APP_READY gives success and no storing; STATE_FAILED with once gives
     * failure and no storing; STATE_INSTALLED gives suspend and the listener is still stored.
     * Every other case stores it silently.
     */
    private void addPluginInitListener(final String pluginName, final PluginInitListener listener, boolean once) {
        if(listener == null){
            return;
        }

        ArrayList<PluginInitListener> listeners = null;
        if(mPluginInitListeners.containsKey(pluginName)){
            listeners = mPluginInitListeners.get(pluginName);
            if(listeners != null && listeners.contains(listener)){
                return;
            }
        }

        PluginInstaller plugin = mPluginList.get(pluginName);
        if(plugin != null){
            int state = plugin.getInstallState();
            if (state == PluginInstaller.STATE_APP_READY) {
                listener.onInitSuccess(plugin.getInstallInfo());
                return;
            } else if (state == PluginInstaller.STATE_FAILED && once) {
                listener.onInitFailure(plugin.getInstallInfo());
                return;
            } else if (state == PluginInstaller.STATE_INSTALLED) {
                listener.onInitSuspend(plugin.getInstallInfo());
            }
        }

        // The list is looked up again because the first lookup only ran to check for duplicates.
        if(mPluginInitListeners.containsKey(pluginName)){
            listeners = mPluginInitListeners.get(pluginName);
        }

        if(listeners == null){
            listeners = new ArrayList<>();
            mPluginInitListeners.put(pluginName, listeners);
        }
        listeners.add(listener);
    }

    /**
     * 移除某插件初始化监听
     */
    public void removePluginInitListener(final String pluginName, final PluginInitListener listener) {

        // Only registered plugins are handled. The removal is queued behind earlier tasks for the
        // name, so it can't run before a queued add of the same listener.
        PluginInstaller plugin = mPluginList.get(pluginName);
        if(plugin == null || listener == null){
            return;
        }

        // 以插件为粒度排队执行
        KeyedTaskQueue.enqueue(pluginName, new Runnable() {
            @Override
            public void run() {
                if(mPluginInitListeners.containsKey(pluginName)){
                    ArrayList<PluginInitListener> listeners = mPluginInitListeners.get(pluginName);
                    if(listeners != null){
                        listeners.remove(listener);
                    }
                }
            }
        });
    }

    /**
     *
     * 设置监听器升级事件
     *
     * @param listener 升级事件监听器
     */
    public void addPluginUpdateListener(String pluginName, PluginUpdateListener listener) {
        if(listener == null){
            return;
        }

        // The update runnables read this map under the same monitor, so a listener list is never
        // changed while it is being iterated.
        synchronized(mPluginUpdateListeners){

            ArrayList<PluginUpdateListener> listeners = null;
            if(mPluginUpdateListeners.containsKey(pluginName)){
                listeners = mPluginUpdateListeners.get(pluginName);
                if(listeners != null && listeners.contains(listener)){
                    return;
                }
            }

            if(mPluginUpdateListeners.containsKey(pluginName)){
                listeners = mPluginUpdateListeners.get(pluginName);
            }

            if(listeners == null){
                listeners = new ArrayList<>();
                mPluginUpdateListeners.put(pluginName, listeners);
            }

            listeners.add(listener);
        }
    }

    /**
     * A missing name or listener does nothing; a list that becomes empty stays in the map.
     */
    public void removePluginUpdateListener(String pluginName, PluginUpdateListener listener) {
        synchronized(mPluginUpdateListeners){
            if(mPluginUpdateListeners.containsKey(pluginName)){
                ArrayList<PluginUpdateListener> listeners = mPluginUpdateListeners.get(pluginName);
                if(listeners != null){
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     *
     * 设置全局事件监听器
     *
     * @param listener 监听全局事件
     */
    public void setEventListener(EventListener listener) {
        EventBus.setListener(listener);
    }

    /**
     *
     * 插件内置存储占用空间
     *
     * @return 存储占用空间，返回long，单位：byte
     */
    public long getInternalDiskUsage(Context context, String pluginName) {
        long usedSize = 0;
        // Adds what FileUtils reports for the plugin's internal directory and its internal data
        // directory; missing entries count as whatever FileUtils returns for them.
        usedSize += FileUtils.getDirSize(StorageManager.getInternal(context).getPluginDir(pluginName));
        usedSize += FileUtils.getFileSize(StorageManager.getInternal(context).getPluginDataDir(pluginName));
        return usedSize;
    }

    /**
     * 插件外置存储占用空间
     *
     * @return 存储占用空间，返回long，单位：byte
     */
    public long getExternalDiskUsage(Context context, String pluginName) {
        long usedSize = 0;
        usedSize += FileUtils.getDirSize(StorageManager.getExternal(context).getPluginDir(pluginName));
        usedSize += FileUtils.getFileSize(StorageManager.getExternal(context).getPluginDataDir(pluginName));
        return usedSize;
    }

    /**
     *
     * 卸载插件，会释放磁盘空间，卸载前需确保插件处于未安装状态
     *
     * @param pluginName 插件名
     * @return true或false
     */
    public boolean uninstallPlugin(Context context, String pluginName) {
        // Null context or name returns false. A registered plugin must be in STATE_NEW, and an
        // unregistered name passes this check.
        if(context == null || pluginName == null){
            return false;
        }

        Log.e("APlugin", "uninstall plugin: " + pluginName);
        PluginInstaller plugin = getPlugin(pluginName);
        if(plugin != null && plugin.getInstallState() != PluginInstaller.STATE_NEW){
            return false;
        }

        File sharedPrefsPath = new File(context.getFilesDir().getParentFile(), "shared_prefs");
        // Prefix of the plugin's SharedPreferences files; for example "com.a.b" becomes
        // "agile_plugin_com_a_b_".
        String sharedPrefsName = ("agile_plugin_" + pluginName.replace(".", "_") + "_");

        if(!FileUtils.deleteByPrefix(sharedPrefsPath, sharedPrefsName)){
            return false;
        }

        // && stops at the first delete that returns false, so later directories stay and earlier
        // deletions are not undone; the method then returns false.
        if(!(FileUtils.delete(StorageManager.getInternal(context).getPluginDir(pluginName), null ) &&
           FileUtils.delete(StorageManager.getInternal(context).getPluginDataDir(pluginName), null ) &&
           FileUtils.delete(StorageManager.getExternal(context).getPluginDir(pluginName), null ) &&
           FileUtils.delete(StorageManager.getExternal(context).getPluginDataDir(pluginName), null ) &&
           FileUtils.delete(StorageManager.getInternal(context).getPluginCacheDir(pluginName), null ))){
            return false;
        }

        return true;
    }

    /**
     * Collects the apk, plugins, data and cache root paths and passes them with the internal root
     * as FileUtils.delete's second argument, where uninstallPlugin passes null.
     */
    public void deleteInvalidPluginPath(Context context) {
        HashSet<String> validPaths = new HashSet<>();
        validPaths.add(StorageManager.getInternal(context).getApkRootDir());
        validPaths.add(StorageManager.getInternal(context).getPluginsRootDir());
        validPaths.add(StorageManager.getInternal(context).getDataRootDir());
        validPaths.add(StorageManager.getInternal(context).getCacheRootDir());
        FileUtils.delete(StorageManager.getInternal(context).getRootDir(), validPaths);
    }

    /**
     *
     * 返回所有插件列表
     *
     * @return plugin list
     */
    @Deprecated
    public List<PluginInstaller> getAllAgilePlugins() {
        // Returns a new list each call, so callers can change it without touching the registry;
        // the installer objects themselves are shared.
        return new ArrayList<PluginInstaller>(mPluginList.values());
    }

    /**
     *
     * 返回所有plugin的插件列表
     *
     * @return plugin list
     */
    public List<PluginInstaller> getAllPlugins() {
        return new ArrayList<PluginInstaller>(mPluginList.values());
    }

    /**
     *
     * 是否有插件需要重启生效
     *
     * @return 有则true
     */
    public boolean hasUpdate(){
        // True after any early-applied update waiting for restart; no code in this class clears
        // the list.
        return mUpdatePluginList.size() > 0;
    }

    public ArrayList<PluginUpdateInfo> getUpdatePluginList(){
        return mUpdatePluginList;
    }

    /**
     *
     * 是否有插件初始化失败
     *
     * @return 有则true
     */
    public boolean hasInstallFail(){
        return mInstallFailPluginMaps.size() > 0;
    }

    /**
     *
     * 获取初始化失败的插件列表
     *
     * @return 插件名到安装结果的映射
     */
    public HashMap<String, InstallResult> getInstallFailPlugins(){
        // Returns the live map, which install results keep changing; callers that iterate while
        // installs run should copy it first.
        return mInstallFailPluginMaps;
    }

    /**
     * 设置检测插件升级间隔时长
     *
     * @param updateDelayTime 时长，单位毫秒
     */
    public void setUpdateDelayTime(int updateDelayTime) {
        // Affects only later scheduling; delays already posted keep their time. Example: 600,000
        // makes failure retries use 300,000 ms.
        mUpdateDelayTime = updateDelayTime;
    }

    public PluginInstaller getPlugin(String pluginName){
        return mPluginList.get(pluginName);
    }

    /**
     * 日志设置
     *
     * @param log 日志输出回调
     */
    public void setLogout(ILog log) {
        Logger.setLog(log);
    }

    @Deprecated
    public void initGlobalParams(String pluginName, String enumValue, String param){
    }

    public void setDebugMode(boolean debugMode){
        DebugConfig.setDebugMode(debugMode);
    }

    public boolean isFirstInstall(String pluginName){
        // Looks at the directory of the version StoragePaths reports as installed. listFiles
        // returns null when that path is missing or not a directory, which counts as not first
        // install; an existing empty directory counts as first install.
        String pluginPath = StorageManager.getInternal(mHostApplication).getPluginVersionDir(pluginName, StoragePaths.getInstalledVersion(mHostApplication, pluginName));
        File file = new File(pluginPath);
        File[] files = file.listFiles();
        if(files == null){
            return false;
        }

        return files.length <= 0;
    }

    public boolean isNeedReinstall(String pluginName){
        PluginInstaller plugin = getPlugin(pluginName);
        if(plugin != null){
            return isNeedReinstall(plugin.getPluginInfo());
        }
        return false;
    }

    /**
     * Missing name or declared md5 returns false. A first install always needs reinstalling.
     * Otherwise the declared md5 is compared with the installed apk's; a null installed md5 fails
     * equals, so the result is true.
     */
    public boolean isNeedReinstall(PluginInfo pluginInfo){
        if(pluginInfo == null || pluginInfo.name == null || pluginInfo.md5 == null){
            return false;
        }

        if(isFirstInstall(pluginInfo.name)){
            return true;
        }

        String installedMd5 = IntentRedirector.getMd5(
                mHostApplication, StorageManager.getInternal(mHostApplication).getPluginApkPath(pluginInfo.name));

        return !pluginInfo.md5.equals(installedMd5);
    }

    public void setLoadingViewProvider(LoadingViewProvider loadingViewProvider){
        mLoadingViewProvider = loadingViewProvider;
    }

    public LoadingViewProvider getLoadingViewProvider(){
        return mLoadingViewProvider;
    }

    public List<PluginInfo> getPluginInfoList(){
        return mPluginInfoList;
    }

    /**
     * equals compares only name, but mWaitPlugins.add does not consult it, so two requests for one
     * name both wait and both get replayed.
     */
    private static class InstallRequest{
        String name;
        InstallStep stopStep;
        PluginInitListener pluginInitListener;
        PluginUpdateListener pluginUpdateListener;

        InstallRequest(String name, InstallStep stopStep, PluginInitListener pluginInitListener, PluginUpdateListener pluginUpdateListener){
            this.name = name;
            this.pluginInitListener = pluginInitListener;
            this.pluginUpdateListener = pluginUpdateListener;
            this.stopStep = stopStep;
        }

        @Override
        public boolean equals(Object o) {
            if(o == this){
                return true;
            }

            if(!(o instanceof InstallRequest)){
                return false;
            }

            InstallRequest r = (InstallRequest)o;
            if(this.name == null){
                return r.name == null;
            }else{
                return this.name.equals(r.name);
            }
        }
    }
}
