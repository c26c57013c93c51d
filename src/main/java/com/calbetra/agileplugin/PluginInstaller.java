/*
 * Installs one plugin APK into the host app in ordered stages and exposes what was built. install
 * takes the lock and first runs a debug redirect, a base-APK check, version setup and stale-file
 * cleanup. It then walks the InstallStep stages: copy the APK, read package info, an optional
 * dynamic proxy, extract native libraries, build the class loader and build the context. After
 * releasing the lock, it creates the plugin Application either inline or on the main queue.
 * installInfo holds the step reached, so later calls can stop early, and installedVersion selects
 * every versioned directory. updatePlugin shares the same lock and fields, checkIntegrity rebuilds
 * files to test them, and failures map to negative error codes that trigger cleanup.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.bridge.AgilePluginBridge;
import com.calbetra.agileplugin.utils.DebugConfig;
import com.calbetra.agileplugin.utils.CheckCodeUtils;
import com.calbetra.agileplugin.utils.IntentRedirector;
import com.calbetra.agileplugin.utils.AssetManagerUtils;
import com.calbetra.agileplugin.utils.IoUtils;
import com.calbetra.agileplugin.utils.LogTag;
import com.calbetra.agileplugin.utils.SoLibInstaller;
import com.calbetra.agileplugin.utils.ContextUtils;
import com.calbetra.agileplugin.utils.FileUtils;
import com.calbetra.agileplugin.utils.PackageInfoUtils;
import com.calbetra.agileplugin.utils.PackageIdUtils;
import com.calbetra.agileplugin.storage.StorageManager;
import com.calbetra.agileplugin.storage.StoragePaths;
import com.calbetra.agileplugin.dynamic.DynamicProxyLoader;
import com.calbetra.agileplugin.dynamic.DynamicComponentManager;
import com.calbetra.agileplugin.entity.InstallResult;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginUpdateInfo;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.multidex.MultiDexInstaller;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContextWrapper;
import com.calbetra.agileplugin.runtime.PluginStorageContext;
import com.calbetra.agileplugin.task.KeyedTaskQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 插件安装器
 */

public class PluginInstaller {

    /**
     * STATUS_OK is what checkIntegrity returns when every check passes. installState takes the 11
     * to 15 values and updateState takes the 21 to 23 values; the two fields are tracked
     * independently.
     */
    public static final int STATUS_OK = 2;
    public static final int STATE_NEW = 11;
    public static final int STATE_APP_READY = 12;
    public static final int STATE_INSTALLING = 13;
    public static final int STATE_INSTALLED = 14;
    public static final int STATE_FAILED = 15;
    public static final int STATE_IDLE = 21;
    public static final int STATE_UPDATE_PENDING = 22;
    public static final int STATE_UPDATING = 23;

    /**
     * 安装回调
     */
    interface InstallCallback {
        /**
         * Receives the shared installInfo object on an early exit, at the requested step, on
         * error, or after the application stage, which may run on the main thread.
         */
        void onResult(InstallResult result);
    }

    private String TAG;
    private String mPluginName;

    private PluginInfo mPluginInfo;

    /**
     * Records the InstallStep reached and any error; install compares it with the caller's target,
     * and cleanup resets it.
     */
    private InstallResult installInfo;

    /**
     * installedVersion picks the versioned APK, dex-opt and so-library directories; targetVersion
     * is the version in PluginInfo, and reset makes the two equal again.
     */
    private String installedVersion;
    private String targetVersion;

    /**
     * Parent loader for every PluginClassLoader built here; a null value makes loadDexClassLoader
     * fail with -102 and checkDex return false.
     */
    private ClassLoader baseClassLoader;

    // 插件安装状态
    private int installState = STATE_NEW;
    /**
     * Kept apart from installState so an update check can run while the plugin is installed; it
     * gates re-entry into updatePlugin.
     */
    private int updateState = STATE_IDLE;

    /**
     * Last result of IntentRedirector.checkUpdate; updatePlugin returns it again while it is
     * pending and allowed.
     */
    private PluginUpdateInfo pendingUpdate;

    /**
     * Read from the installed APK in setupResources, so it stays 0 until the context stage has
     * run.
     */
    private int packageId = 0;

    private PluginContextWrapper pluginContext = null;
    private DynamicProxyLoader dynamicProxy = null;

    private PackageInfo packageInfo = null;
    private Resources resources = null;
    private PluginClassLoader classLoader = null;
    private Application application = null;

    private Application hostApplication;

    /**
     * Set only when a debug APK is found; it makes isOptStartUp false so the plugin uses its own
     * code and libraries.
     */
    private boolean hasLocalApk = false; // 是否包含本地模式的apk

    /**
     * Held across install's file and loader stages and around updatePlugin's work, so an update
     * check waits for a running install; the Application stage runs after it is released.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * pluginInfo must be non-null; targetVersion is taken from it before initInstalledVersion runs
     * because that comparison needs it.
     */
    public PluginInstaller(ClassLoader classLoader, Application hostApplication, String pluginName, PluginInfo pluginInfo) {
        this.baseClassLoader = IntentRedirector.resolveBaseClassLoader(hostApplication, classLoader);
        this.hostApplication = hostApplication;
        this.mPluginName = pluginName;
        this.TAG = LogTag.create(pluginName);
        this.targetVersion = pluginInfo.version;
        initInstalledVersion();
        this.mPluginInfo = pluginInfo;
        installInfo = new InstallResult(mPluginName);
    }

    // 从本地读取已安装版本
    private void initInstalledVersion() {
        installedVersion = StoragePaths.getInstalledVersion(hostApplication, this.mPluginName);
        // Keeps the stored version only when it is newer than the bundled target. Null, "0" or an
        // older number is replaced by the target and persisted. Stored "105" with target "110"
        // becomes "110", while stored "120" stays "120". Both values must parse as long, or
        // NumberFormatException is thrown, which install and updatePlugin report as error -1000.
        if (installedVersion == null || "0".equals(installedVersion) || Long.parseLong(installedVersion) < Long.parseLong(targetVersion)) {
            installedVersion = targetVersion;
            StoragePaths.setInstalledVersion(hostApplication, this.mPluginName, installedVersion);
        }
    }

    /**
     * Returns "" without plugin info but can return a null localPath, which is why extractApk
     * tests for both null and "".
     */
    private String getLocalApkPath() {
        if (mPluginInfo == null) {
            return "";
        } else {
            return mPluginInfo.localPath;
        }
    }

    private String getRemoteUrl() {
        if (mPluginInfo == null) {
            return "";
        } else {
            return mPluginInfo.url;
        }
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    private void setLocalApkPath(String localApkPath) {
        if (mPluginInfo != null) {
            mPluginInfo.localPath = localApkPath;
        }
    }

    public InstallResult getInstallInfo() {
        return installInfo;
    }

    // 插件安装
    public void install(InstallStep target, final InstallCallback callBack) {
        // The early check needs no lock: if the recorded step is already at or past the target,
        // the same installInfo is reported at once, e.g. asking for INSTALL_DEX after a full
        // install.
        if (installInfo.getStep().compareTo(target) >= 0) {
            callBack.onResult(installInfo);
            return;
        }
        lock.lock();
        try {
            // Overwrites whatever step an earlier call left, so the stage guards below compare
            // against INSTALL_PRE_INIT instead.
            installInfo.setStep(InstallStep.INSTALL_PRE_INIT);
            installState = STATE_INSTALLING;
            // The order matters: the debug redirect must come first so the base-APK check sees the
            // redirected path and the cleared md5. That check may wipe the plugin directory, then
            // initInstalledVersion re-reads the stored version that cleanStaleFiles uses to decide
            // what to keep.
            useLocalApkInDebug();
            verifyBaseApk();
            initInstalledVersion();
            cleanStaleFiles();
            // 复制安装
            if(installInfo.getStep().compareTo(InstallStep.INSTALL_APK) < 0) {
                installInfo.setStep(InstallStep.INSTALL_APK);
                extractApk();
                // Each stage sets its step before doing its work, so on failure installInfo shows
                // the stage that was running.
                if(reachedStep(target, callBack)) {
                    return;
                }
            }
            // 从apk读取一些信息
            if(installInfo.getStep().compareTo(InstallStep.INSTALL_PACKAGE_INFO) < 0) {
                installInfo.setStep(InstallStep.INSTALL_PACKAGE_INFO);
                loadPackageInfo();
                if(reachedStep(target, callBack)) {
                    return;
                }
            }
            // Only third-party or dynamicProxy plugins take this stage, and it follows package
            // info because DynamicProxyLoader is given packageInfo.
            if(isDynamicProxy()) {
                Log.e(TAG, "this plugin support dynamic proxy.");
                // 对AndroidManifest组件进行动态代理
                if(installInfo.getStep().compareTo(InstallStep.INSTALL_LOADED_APK) < 0) {
                    installInfo.setStep(InstallStep.INSTALL_LOADED_APK);
                    initDynamicProxy();
                    if(reachedStep(target, callBack)) {
                        return;
                    }
                }
            }
            // 安装so库
            if(installInfo.getStep().compareTo(InstallStep.INSTALL_SO) < 0) {
                installInfo.setStep(InstallStep.INSTALL_SO);
                // Libraries are extracted before the class loader, which is handed the
                // nativeLibraryDir chosen in loadPackageInfo.
                extractSoLibs();
                if(reachedStep(target, callBack)) {
                    return;
                }
            }
            // 加载DEX
            if(installInfo.getStep().compareTo(InstallStep.INSTALL_DEX) < 0) {
                installInfo.setStep(InstallStep.INSTALL_DEX);
                loadDexClassLoader();
                if(reachedStep(target, callBack)) {
                    return;
                }
            }
            // 建立环境
            if(installInfo.getStep().compareTo(InstallStep.INSTALL_CONTEXT) < 0) {
                installInfo.setStep(InstallStep.INSTALL_CONTEXT);
                // Needs the class loader and the resources built by the earlier stages; the result
                // is stored for the Application stage.
                pluginContext = createPluginContext();
                if(reachedStep(target, callBack)) {
                    return;
                }
            }
        } catch (AgilePluginException e) {
            onInstallError(e, callBack);
            return;
        } catch (Exception e) {
            // Anything else thrown is reported as -1000, including a NumberFormatException from
            // initInstalledVersion.
            onInstallError(new AgilePluginException(-1000, e), callBack);
            return;
        } finally {
            // Released before the Application is created, so that stage never holds the lock.
            lock.unlock();
        }
        // Always ends at INSTALL_COMPLETE, creating the Application only if that step has not been
        // passed yet; only AgilePluginException is turned into an error result here.
        final Runnable createApp = new Runnable() {
            @Override
            public void run() {
                try {
                    if(installInfo.getStep().compareTo(InstallStep.INSTALL_APPLICATION) < 0) {
                        installInfo.setStep(InstallStep.INSTALL_APPLICATION);
                        createApplication(pluginContext);
                        installState = STATE_APP_READY;
                    }
                    installInfo.setStep(InstallStep.INSTALL_COMPLETE);
                    callBack.onResult(installInfo);
                } catch (AgilePluginException e) {
                    onInstallError(e, callBack);
                }
            }
        };
        // With syncInit the Application is created on the calling thread before install returns;
        // otherwise install returns first and the callback comes later from the main-thread queue.
        if(PluginSettings.syncInit) {
            createApp.run();
        } else {
            KeyedTaskQueue.postToMain(createApp);
        }
    }

    /**
     * When the target is reached, marks STATE_INSTALLED and reports it; the caller returns,
     * leaving the later stages for a call with a higher target.
     */
    private boolean reachedStep(InstallStep target, InstallCallback callback) {
        if (installInfo.getStep().compareTo(target) >= 0) {
            installState = STATE_INSTALLED;
            callback.onResult(installInfo);
            return true;
        }
        return false;
    }

    /**
     * The error is set first, then cleanup calls installInfo.reset() and deletes the current
     * version's directory, and only after that does the callback get installInfo.
     */
    private void onInstallError(AgilePluginException exception, InstallCallback callBack) {
        installState = STATE_FAILED;
        installInfo.setError(exception.exceptionId, exception);
        cleanup();
        callBack.onResult(installInfo);
    }

    // 优先使用调试模式下的本地插件
    private void useLocalApkInDebug() {
        // The APK name defaults to the plugin name plus ".apk", e.g. plugin "video" is looked up
        // as "video.apk" in the debug directory. Clearing md5 makes verifyBaseApk compare against
        // the local file's own check code.
        if (DebugConfig.isDebugMode() && mPluginInfo != null) {
            String apkName = TextUtils.isEmpty(mPluginInfo.apkName) ? getPluginName() + ".apk" : mPluginInfo.apkName;
            String localApkPath = StorageManager.getDebugApkDir() + File.separator + apkName;
            File localApkFile = new File(localApkPath);
            if (localApkFile.exists() && localApkFile.isFile()) {
                // 重定向本地目录
                setLocalApkPath(localApkPath);
                mPluginInfo.md5 = null;
                this.hasLocalApk = true;
            }
        }
    }

    // 验证升级宿主后base apk有没有改变
    private void verifyBaseApk() {
        // The check file holds the base APK code written at first extraction. A missing file, or a
        // code that differs from PluginInfo.md5 or from the local APK's computed code, calls
        // reset, which wipes the whole plugin directory.
        File checkFile = new File(getBaseCheckFilePath());
        if (checkFile.exists()) {
            String checkCode = IntentRedirector.readCheckCode(hostApplication, getBaseCheckFilePath());
            if (mPluginInfo.md5 != null) {
                if (!mPluginInfo.md5.equals(checkCode)) {
                    reset();
                    Logger.e(TAG, "base apk file has change, reset plugin version to " + installedVersion);
                }
            } else {
                Logger.e(TAG, "no md5 in plugin info.");
                String localFileCheckCode = CheckCodeUtils.getApkCheckCode(hostApplication, getLocalApkPath());
                if (!localFileCheckCode.equals(checkCode)) {
                    reset();
                    Logger.e(TAG, "base apk file has change, reset plugin version to " + installedVersion);
                }
            }
        } else {
            // 首次安装
            reset();
            Logger.e(TAG, "is first install app, reset plugin version to " + installedVersion);
        }
    }

    // 记录base apk校验码
    private void recordBaseApkCheckCode() {
        // Writes the code only once: it is skipped when the file already exists or when no APK
        // exists at the target-version path, and a write failure is only logged.
        File checkFile = new File(getBaseCheckFilePath());
        if (checkFile.exists()) {
            return;
        }
        File baseApk = new File(getTargetApkPath());
        if (!baseApk.exists()) {
            return;
        }
        String checkCode = CheckCodeUtils.getFileCheckCode(baseApk);
        Logger.e(TAG, "record base apk check code: " + checkCode
                + ", check code path: " + checkFile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(checkFile);
            fos.write(checkCode.getBytes());
        } catch (Exception e) {
            Logger.e(TAG, "record base apk check code error: ", e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    // apk复制安装
    private void extractApk() throws AgilePluginException {
        try {
            // An APK already at the installed path skips copying, downloading and recording.
            // Otherwise reset sets installedVersion to targetVersion, so the new APK lands in the
            // target version's path.
            File installedApk = new File(getInstalledApkPath());
            if (installedApk.exists()) {
                return;
            }
            reset();
            if (getLocalApkPath() != null && !"".equals(getLocalApkPath())) {
                Logger.e(TAG, "install local plugin: " + getLocalApkPath());
                IntentRedirector.installLocalApk(this, hostApplication, getLocalApkPath(), getInstalledApkPath());
            } else {
                Logger.e(TAG, "install remote plugin: " + getRemoteUrl());
                IntentRedirector.installRemoteApk(this, hostApplication, getRemoteUrl(), getInstalledApkPath());
            }
            // 记录基线校验码
            recordBaseApkCheckCode();
        } catch (Exception e) {
            // Codes thrown by the redirector helpers pass through unchanged; any other exception
            // becomes -100.
            if(e instanceof AgilePluginException) {
                throw (AgilePluginException) e;
            }
            throw new AgilePluginException(-100, e);
        }
    }

    // 读取apk里的AndroidManifest.xml并赋值
    private void loadPackageInfo() throws AgilePluginException {
        try {
            // Reads the plugin APK's manifest and then replaces its permissions, flags and uid
            // with the host's. The source dirs point at the installed APK, so
            // getResourcesForApplication below loads the plugin's own resources. Any failure,
            // including a null archive result, becomes -104.
            final PackageInfo basePackageInfo = PackageInfoUtils.getPackageInfo(hostApplication, PackageManager.GET_PERMISSIONS);
            packageInfo = PackageInfoUtils.getArchiveInfo(hostApplication.getPackageManager(), getInstalledApkPath());
            Logger.e(TAG, "read signatures from apk, signatures is null?: " + (packageInfo.signatures == null));
            // 赋值权限
            packageInfo.requestedPermissions = basePackageInfo.requestedPermissions;
            // requestedPermissionsFlags exists only from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                packageInfo.requestedPermissionsFlags = basePackageInfo.requestedPermissionsFlags;
            }
            packageInfo.permissions = basePackageInfo.permissions;
            // 赋值父apk信息，和包名无关部分
            packageInfo.applicationInfo.flags = hostApplication.getApplicationInfo().flags;
            packageInfo.applicationInfo.publicSourceDir = getInstalledApkPath();
            packageInfo.applicationInfo.sourceDir = getInstalledApkPath();
            // 赋值数据目录
            if(isThirdPlugin()) {
                // Third-party plugins get their own data directory and only their own library
                // directory; other plugins share the host's data directory.
                packageInfo.applicationInfo.dataDir = getPathManager().getPrivateDataPath(mPluginName);
                packageInfo.applicationInfo.nativeLibraryDir = getSoLibPath();
            } else {
                packageInfo.applicationInfo.dataDir = hostApplication.getApplicationInfo().dataDir; // 和base apk共用数据目录
                // 同进程非多进程插件，直接使用宿主的nativeLibraryDir
                if (isOptStartUp()) {
                    // Otherwise the plugin's so directory is searched before the host's, as the
                    // ":"-joined list "<plugin so dir>:<host lib dir>".
                    packageInfo.applicationInfo.nativeLibraryDir = hostApplication.getApplicationInfo().nativeLibraryDir; // 通用so库
                } else {
                    // so库路径指向插件路径和宿主路径
                    packageInfo.applicationInfo.nativeLibraryDir = getSoLibPath() + ":" + hostApplication.getApplicationInfo().nativeLibraryDir;
                }

            }

            Log.e(TAG, "private data path is: " + packageInfo.applicationInfo.dataDir);

            // 赋值uid
            packageInfo.applicationInfo.uid = hostApplication.getApplicationInfo().uid;
            // 赋值Resources
            resources = hostApplication.getPackageManager().getResourcesForApplication(packageInfo.applicationInfo);
            // For third-party plugins, the ApplicationInfo is patched only after the resources are
            // created from it.
            if (isThirdPlugin()) {
                IntentRedirector.patchApplicationInfo(packageInfo.applicationInfo);
            }
        } catch (Exception e) {
            throw new AgilePluginException(-104, e);
        }
    }

    // so复制安装
    private void extractSoLibs() throws AgilePluginException {
        // The so directory must already exist as a directory, otherwise this fails with -101.
        try {
            File soLibPath = new File(getSoLibPath());
            if (!soLibPath.isDirectory()) {
                throw new IOException("so lib is not a directory");
            }
            // The ".mark" file is created only after a successful extract, so an interrupted
            // extract is redone next time, and an existing mark skips extraction.
            File soMark = new File(soLibPath, ".mark");
            if (!soMark.exists()) {
                File apk = new File(getInstalledApkPath());
                SoLibInstaller.extract(apk, getSoLibPath());
                if (!soMark.createNewFile()) {
                    throw new IOException("create file: " + apk + " fail.");
                }
            }
        } catch (Exception e) {
            throw new AgilePluginException(-101, e);
        }
    }

    // 加载DEX，设置成员变量classLoader
    private void loadDexClassLoader() throws AgilePluginException {
        try {
            // Follows loadPackageInfo, whose nativeLibraryDir it passes to the loader. With opt
            // start-up, the host's own code path is installed into the plugin loader instead of
            // the plugin APK; any failure becomes -102.
            if (baseClassLoader == null) {
                throw new NullPointerException("base classloader is null, please check init.");
            }
            classLoader = new PluginClassLoader(getInstalledApkPath(), getDexOptDir(), packageInfo.applicationInfo.nativeLibraryDir, baseClassLoader);
            if (isOptStartUp()) {
                // 重用host的多dex
                Logger.e(TAG, "isOptStartUp, install multi dex from host: " + hostApplication.getPackageCodePath());
                MultiDexInstaller.install(hostApplication, hostApplication.getPackageCodePath(), getDexOptDir(), classLoader, mPluginName);
                Logger.e(TAG, "isOptStartUp, install complete, classloader: " + classLoader);
            } else {
                MultiDexInstaller.install(hostApplication, getInstalledApkPath(), getDexOptDir(), classLoader, mPluginName);
            }
        } catch (Exception e) {
            throw new AgilePluginException(-102, e);
        }
    }

    // 创建pluginContext
    private PluginContextWrapper createPluginContext() throws AgilePluginException {
        try {
            PluginContextWrapper contextWrapper;
            // Third-party plugins get PluginStorageContext; both kinds receive the resources from
            // setupResources, and any failure becomes -103.
            if (isThirdPlugin()) {
                contextWrapper = new PluginStorageContext(hostApplication, classLoader, this);
            } else {
                contextWrapper = new PluginContextWrapper(hostApplication, classLoader, this);
            }
            setupResources(contextWrapper);
            return contextWrapper;
        } catch (Exception e) {
            throw new AgilePluginException(-103, e);
        }
    }

    private void initDynamicProxy() throws AgilePluginException {
        try {
            // The loader gets the installed APK and the package info from the earlier stage; any
            // failure becomes -107.
            dynamicProxy = new DynamicProxyLoader(hostApplication, getInstalledApkPath(), mPluginName, isThirdPlugin(), packageInfo);
            dynamicProxy.load();
        } catch (Exception e) {
            throw new AgilePluginException(-107, e);
        }
    }

    // 创建对应的Application
    private void createApplication(PluginContextWrapper wrapperContext) throws AgilePluginException {
        // The class name comes first from the manifest's application class, then from
        // PluginInfo.applicationClass, then from the default AgilePluginApplication. newInstance
        // needs a no-argument constructor, and a load or creation failure becomes -105.
        Class appClass;
        try {
            // 赋值插件Application的创建
            String applicationClassName = packageInfo.applicationInfo == null ? null : packageInfo.applicationInfo.className;
            if (TextUtils.isEmpty(applicationClassName)) {
                applicationClassName = mPluginInfo.applicationClass;
            }
            if (TextUtils.isEmpty(applicationClassName)) {
                applicationClassName = "com.calbetra.agileplugin.component.AgilePluginApplication";
            }
            Logger.e(TAG, "application class: " + applicationClassName);
            appClass = classLoader.loadClass(applicationClassName);
            application = (Application) appClass.newInstance();
        } catch (Exception e) {
            throw new AgilePluginException(-105, "can not load application class.", e);
        }
        try {
            // These setters are optional: if getMethod finds no such public method, or the call
            // fails, this is only logged and creation continues.
            Method method = appClass.getMethod("setHostApplication", Application.class);
            method.setAccessible(true);
            method.invoke(application, hostApplication);
        } catch (Exception e) {
            Logger.e(TAG, "no setHostApplication");
        }
        try {
            Method method = appClass.getMethod("setPackageInfo", PackageInfo.class);
            method.setAccessible(true);
            method.invoke(application, packageInfo);
        } catch (Exception e) {
            Logger.e(TAG, "no setPackageInfo");
        }
        try {
            Method method = appClass.getMethod("setPluginInfo", Map.class);
            method.setAccessible(true);
            // The map's keys are a contract with the plugin's Application; dynamic_processes is an
            // Object array copied from DynamicComponentManager and added only for dynamic-proxy
            // plugins.
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("is_opt_startup", isOptStartUp());
            info.put("is_third_plugin", isThirdPlugin());
            info.put("agile_plugin_name", getPluginName());
            info.put("agile_plugin_bridge", new AgilePluginBridge());
            info.put("dynamic_proxy_enable", isDynamicProxy());
            if(isDynamicProxy()) {
                ArrayList<String> processList = new ArrayList<>(DynamicComponentManager.instance().getProcesses());
                info.put("dynamic_processes", processList.toArray());
            }
            method.invoke(application, info);
        } catch (Exception e) {
            Logger.e(TAG, "no setPluginInfo");
        }

        try {
            // attachBaseContext runs before onCreate, as the framework does, so the Application
            // uses the plugin context from the start. Before KitKat, content providers are
            // installed between the two calls. Any failure here becomes -105 with "init
            // application error."
            Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(application, wrapperContext);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                IntentRedirector.installContentProviders(application, packageInfo.applicationInfo); // 4.4以前需要
            }

            method = Application.class.getDeclaredMethod("onCreate");
            method.setAccessible(true);
            method.invoke(application);
        } catch (Exception e) {
            throw new AgilePluginException(-105, "init application error.", e);
        }
    }

    // 建立resources
    private void setupResources(PluginContextWrapper context) throws Exception {
        Resources baseResources = hostApplication.getResources();
        Objects.requireNonNull(resources, "resources is null.");
        AssetManager assets;
        // Bundle or separateAssets plugins get a fresh AssetManager built from the host resources
        // plus the installed APK. Others reuse the assets of the resources from loadPackageInfo;
        // if those are null, requireNonNull throws, which is reported as -103.
        if (mPluginInfo.bundle || mPluginInfo.separateAssets) {
            assets = AssetManagerUtils.createAssetManager(baseResources, getInstalledApkPath());
        } else {
            assets = resources.getAssets();
        }
        packageId = PackageIdUtils.readPackageId(getInstalledApkPath());
        Logger.e(TAG, "plugin: " + mPluginName + ", package id: " + packageId);
        context.updateResources(assets, resources.getDisplayMetrics(), resources.getConfiguration(), baseResources);
    }

    // 删除废弃文件
    private void cleanStaleFiles() {
        // Deletes everything under the plugin directory except the current version's installed
        // directory, the base check file, and for remote installs the target-version APK.
        HashSet<String> excludePaths = new HashSet<String>();
        excludePaths.add(getPathManager().getInstalledDir(mPluginName, installedVersion));
        if (isRemoteInstall()) {
            // 远端模式的包，不需要清理
            excludePaths.add(getTargetApkPath());
        }
        excludePaths.add(getPathManager().getBaseCheckFilePath(mPluginName));
        StoragePaths.cleanVersionData(hostApplication, mPluginName, installedVersion);

        FileUtils.deleteExcept(getPluginDir(), excludePaths);
    }

    // 更新插件
    public synchronized PluginUpdateInfo updatePlugin() {
        // Each refusal returns status -2: debug mode, bundles, the wrong process, or an update
        // already running. A pending, allowed result is returned again without a new check.
        if (DebugConfig.isDebugMode()) {
            Logger.e(TAG, "is debug mode, forbid plugin update.");
            return new PluginUpdateInfo(mPluginName, -2);
        }
        // [bundle] don't allow bundle update
        if (isBundle()) {
            Logger.e(TAG, "is bundle, do not update.");
            return new PluginUpdateInfo(mPluginName, -2);
        }
        // 动态插件仅在常驻进程执行更新检测
        if (isThirdPlugin()) {
            if (!ContextUtils.isDynamicMainProcess(hostApplication)) {
                Logger.e(TAG, "is not dynamic main process, do not update.");
                return new PluginUpdateInfo(mPluginName, -2);
            }
        } else if (!ContextUtils.isMainProcess(hostApplication)) {
            // 主进程检测
            Logger.e(TAG, "is not main process, do not update.");
            return new PluginUpdateInfo(mPluginName, -2);
        }

        // reentrant
        if (updateState == STATE_UPDATING) {
            Logger.e(TAG, "the plugin is updating.");
            return new PluginUpdateInfo(mPluginName, -2);
        } else if (updateState == STATE_UPDATE_PENDING && pendingUpdate != null && pendingUpdate.allowUpdate) {
            Logger.e(TAG, "the plugin has update wait to install.");
            return pendingUpdate;
        }

        lock.lock();
        // Set only after the lock is taken, so a running install finishes its stages first.
        updateState = STATE_UPDATING;
        try {
            verifyBaseApk();
            initInstalledVersion();
            // 复制安装或下载插件
            extractApk();
            pendingUpdate = IntentRedirector.checkUpdate(this, hostApplication);
            // allowUpdate is true only once install has reached STATE_INSTALLED or
            // STATE_APP_READY. Status 1 keeps the result pending for later calls, and any
            // exception yields status -1 with code -1000.
            pendingUpdate.allowUpdate = installState == STATE_INSTALLED || installState == STATE_APP_READY;
            if (pendingUpdate.status == 1) {
                updateState = STATE_UPDATE_PENDING;
            } else {
                updateState = STATE_IDLE;
            }
            return pendingUpdate;
        } catch (Exception e) {
            updateState = STATE_IDLE;
            return new PluginUpdateInfo(mPluginName, -1, -1000, e);
        } finally {
            lock.unlock();
        }
    }

    // 检测插件完整性
    public int checkIntegrity() {
        // Checks run in this order and stop at the first failure, which cleans the installed
        // directory: -200 for a missing APK, -203 for package info, -201 for so libraries, -202
        // for dex.
        if (!checkApkExists()) {
            cleanup();
            return -200;
        }
        if (!checkPackageInfo()) {
            cleanup();
            return -203;
        }
        if (!checkSoLibs()) {
            cleanup();
            return -201;
        }
        if (!checkDex()) {
            cleanup();
            return -202;
        }
        return STATUS_OK;
    }

    // 检测原始插件文件
    private boolean checkApkExists() {
        File apk = new File(getInstalledApkPath());
        return apk.exists();
    }

    // 检测插件包信息
    private boolean checkPackageInfo() {
        PackageManager pm = hostApplication.getPackageManager();
        // Replaces the packageInfo field with the plain archive info, which drops the host values
        // copied in by loadPackageInfo.
        packageInfo = pm.getPackageArchiveInfo(getInstalledApkPath(), 0);
        if (packageInfo == null) {
            return false;
        }
        // The versionCode must match installedVersion as text, e.g. 110 matches "110" but not
        // "0110".
        return String.valueOf(packageInfo.versionCode).equals(installedVersion);
    }

    // 检测并释放插件so
    private boolean checkSoLibs() {

        // Empties the so directory and extracts again; it returns false if the path is not a
        // directory or if extraction or marking fails.
        FileUtils.deleteExcept(getSoLibPath(), null);
        File soLibPath = new File(getSoLibPath());
        if (soLibPath.isDirectory()) {
            File apk = new File(getInstalledApkPath());
            try {
                SoLibInstaller.extract(apk, getSoLibPath());
                File soMark = new File(soLibPath, ".mark");
                if (!soMark.createNewFile()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    // 检测dex
    private boolean checkDex() {
        if (baseClassLoader == null) {
            return false;
        }
        try {
            // 清理oat目录
            FileUtils.deleteExcept(getDexOptDir(), null);
            PluginClassLoader classLoader = new PluginClassLoader(getInstalledApkPath(), getDexOptDir(), getSoLibPath(), baseClassLoader);
            MultiDexInstaller.install(hostApplication, getInstalledApkPath(), getDexOptDir(), classLoader, mPluginName);
        } catch (Exception e) {
            Logger.e(TAG, "prepare plugin dex fail: ", e);
            return false;
        }
        return true;
    }

    public boolean hasStoredVersion() {
        return StoragePaths.hasBaseVersion(hostApplication, mPluginName);
    }

    // 保存基线版本信息
    public boolean storeTargetVersion() {
        // Persists targetVersion as the base version that hasStoredVersion looks for.
        return StoragePaths.storeBaseVersion(hostApplication, mPluginName, targetVersion);
    }

    // 重置版本
    private boolean reset() {
        // Wipes the whole plugin directory, including the base check file, points installedVersion
        // back at targetVersion and returns whether storing succeeded.
        installedVersion = targetVersion;
        FileUtils.deleteExcept(getPluginDir(), null);
        return storeTargetVersion();
    }

    private boolean isUpToDate() {
        return targetVersion.equals(installedVersion);
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    // 删除不完整文件
    private boolean cleanup() {
        // Deletes only the current installed version's directory, and returns true only if that
        // deletion succeeded and a base version is stored.
        installInfo.reset();
        return FileUtils.deleteExcept(getInstalledDir(), null)
                && hasStoredVersion();
    }

    public Resources getResources() {
        return resources;
    }

    public String getTargetApkPath() {
        // Uses targetVersion while getInstalledApkPath uses installedVersion; they give the same
        // path after reset but differ when a newer installed version is kept.
        return getPathManager().getApkPath(mPluginName, targetVersion);
    }

    private String getPrivateDataPath() {
        return getPathManager().getPrivateDataPath(mPluginName);
    }

    private String getPluginDir() {
        return getPathManager().getPluginDir(mPluginName);
    }

    private String getInstalledDir() {
        return getPathManager().getInstalledDir(mPluginName, installedVersion);
    }

    public String getInstalledApkPath() {
        return getPathManager().getApkPath(mPluginName, installedVersion);
    }

    private String getBaseCheckFilePath() {
        return getPathManager().getBaseCheckFilePath(mPluginName);
    }

    private String getDexOptDir() {
        return getPathManager().getDexOptDir(mPluginName, installedVersion);
    }

    private String getSoLibPath() {
        return getPathManager().getSoLibDir(mPluginName, installedVersion);
    }

    private StorageManager getPathManager() {
        return StorageManager.getInstance(hostApplication);
    }

    public String getPluginName() {
        return mPluginName;
    }

    public String getVersionCodeString() {
        // Before package info is loaded, this falls back to installedVersion.
        return packageInfo == null ? installedVersion : String.valueOf(packageInfo.versionCode);
    }

    public String getVersionName() {
        return packageInfo == null ? String.valueOf(0) : packageInfo.versionName;
    }

    /**
     * Changes only the in-memory field, not storage, and moves every versioned path derived from
     * it; null is refused.
     */
    public boolean setInstalledVersion(String installedVersion) {
        if (installedVersion != null) {
            this.installedVersion = installedVersion;
            return true;
        }
        return false;
    }

    public int getInstallState() {
        return installState;
    }

    public InstallStep getInstallStep() {
        return installInfo.getStep();
    }

    public PluginClassLoader getClassLoader() {
        return classLoader;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isOptStartUp() {
        // True only when the installed version equals the target, PluginInfo.optStartUp is set and
        // no debug APK is used; after an update to version 120 over a target of 110, it is false.
        return isUpToDate() && mPluginInfo.optStartUp && !this.hasLocalApk;
    }

    public boolean isThirdPlugin() {
        return mPluginInfo.thirdPlugin;
    }

    public boolean isDynamicProxy() {
        // Third-party plugins always count as dynamic-proxy plugins.
        return mPluginInfo.thirdPlugin || mPluginInfo.dynamicProxy;
    }

    public boolean isBundle() {
        return mPluginInfo.bundle;
    }

    public boolean isRemoteInstall() {
        // A debug redirect fills localPath, so such a plugin no longer counts as remote.
        return TextUtils.isEmpty(mPluginInfo.localPath);
    }

    public PluginInstaller duplicate() {
        // Builds a fresh installer with a new InstallResult and STATE_NEW that shares the same
        // PluginInfo object, including any debug changes to localPath and md5.
        return new PluginInstaller(baseClassLoader, hostApplication, mPluginName, mPluginInfo);
    }

    public Application getHostApplication() {
        return hostApplication;
    }

    public int getPackageId() {
        return packageId;
    }

    public PluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    public DynamicProxyLoader getDynamicProxy() {
        return dynamicProxy;
    }

    public PluginContextWrapper getPluginContext() {
        return pluginContext;
    }
}
