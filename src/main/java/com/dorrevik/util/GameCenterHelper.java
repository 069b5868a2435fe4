package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.fragment.PageOpener;
import com.dorrevik.util.download.FileDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class GameCenterHelper {
    public static final String DLAPP_SCHEME = "dlapp://";
    public static final String GAME_CENTER_PACKAGE = "com.diguayouxi";
    public static final String APK_FILE_NAME = "dl.apk";

    public static final int MIN_GAME_CENTER_VERSION_CODE = 820;
    public static final String GAME_CENTER_URL_PREFIX = "dlapp://com.diguayouxi/";

    /**
     * Set true just before a download starts; no other download starts while it is true. Set false
     * when a download reports its result or a verified APK is already present.
     */
    public static volatile boolean downloading = false;

    /**
     * Handle a URL that starts with "dlapp://".
     * Opens the URL directly if game center is installed, otherwise prompts download.
     */
    public static boolean handleDlappUrl(Context context, String url) {
        // Returning false lets callers such as openUrlOrFragment fall back to PageOpener.
        if (url == null || !url.startsWith(DLAPP_SCHEME)) {
            return false;
        }

        // Check if game center is installed and compatible
        if (checkAndPrompt(context, url, true, true)) {
            if (Util.isAppInstalled(context, GAME_CENTER_PACKAGE)) {
                Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an activity from a non-Activity context requires a new task.
                if (!(context instanceof Activity)) {
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(startIntent);
                return true;
            }
        } else {
            // While a download is running, the URL is reported as not handled.
            if (downloading) {
                return false;
            }
            if (!Util.isAppInstalled(context, GAME_CENTER_PACKAGE)) {
                String apkPath = FileDownloader.getDownloadDir(context) + APK_FILE_NAME;
                File apkFile = new File(apkPath);
                boolean installSuccess = false;
                if (apkFile.exists()) {
                    String apkMd5 = Md5Util.fileMd5(apkFile);
                    String savedMd5 = Util.getFromSharedPreferences(
                        "dj_KEY_GAME_CENTER_MD5", context);
                    // The cached APK is installed only if its MD5 equals the stored value,
                    // ignoring case. An empty digest never matches.
                    if (!TextUtils.isEmpty(apkMd5) && apkMd5.equalsIgnoreCase(savedMd5)) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(
                            Uri.parse("file://" + apkPath),
                            "application/vnd.android.package-archive");
                        // With a download URL stored, checkAndPrompt has already started the installer.
                        if (TextUtils.isEmpty(Util.getFromSharedPreferences("dj_key_game_center_url", context))) {
                            context.startActivity(installIntent);
                        }
                        installSuccess = true;
                    }
                }
                if (!installSuccess) {
                    return false;
                }
            }
            // An installed but outdated game center also ends here and counts as handled. Any
            // update download was started inside checkAndPrompt.
            return true;
        }

        return false;
    }

    /**
     * Install previously downloaded game center APK from local storage.
     */
    private static boolean installCachedApk(Context context) {
        String apkPath = FileDownloader.getDownloadDir(context) + APK_FILE_NAME;
        File apkFile = new File(apkPath);

        if (apkFile.exists()) {
            String currentMd5 = Md5Util.fileMd5(apkFile);
            String targetMd5 = Util.getFromSharedPreferences(
                "dj_KEY_GAME_CENTER_MD5", context);

            if (!TextUtils.isEmpty(currentMd5) && currentMd5.equalsIgnoreCase(targetMd5)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(
                    Uri.parse("file://" + apkPath),
                    "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Check game center existence and version.
     * Returns true if it is installed with a sufficient version. Otherwise, if a
     * download URL is configured, optionally shows a toast and starts the download flow,
     * then returns false.
     */
    private static synchronized boolean checkAndPrompt(
        Context context,
        String url,
        boolean autoInstall,
        boolean showToast) {
        boolean isAppInForeground = AppState.isAppInForeground(context);
        PackageInfo packageInfo = null;

        try {
            // NameNotFoundException means not installed; packageInfo stays null.
            packageInfo = context.getPackageManager().getPackageInfo(GAME_CENTER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean isExists = false;
        boolean versionOk = false;

        if (packageInfo != null) {
            isExists = true;
            // Example: versionCode 819 counts as outdated, 820 as current.
            if (packageInfo.versionCode >= MIN_GAME_CENTER_VERSION_CODE) {
                versionOk = true;
            }
        }

        // Game center exists and version is OK, proceed
        if (isExists) {
            if (versionOk) {
                return true;
            }

            // Version is outdated, download new version if download URL is available
            String downloadUrl = Util.getFromSharedPreferences(
                "dj_key_game_center_url", context);
            if (!TextUtils.isEmpty(downloadUrl)) {
                if (showToast && isAppInForeground) {
                    Toast.makeText(context, ResIds.string.gameCenterOutdated, Toast.LENGTH_LONG).show();
                }
                // askInBackground is always true here; showPrompt follows showToast.
                downloadAndInstall(context, url, autoInstall, true, showToast);
            }
        } else {
            // Game center not installed, download if URL is available
            String downloadUrl = Util.getFromSharedPreferences(
                "dj_key_game_center_url", context);
            if (!TextUtils.isEmpty(downloadUrl)) {
                if (showToast && isAppInForeground) {
                    Toast.makeText(context, ResIds.string.gameCenterMissing, Toast.LENGTH_LONG).show();
                }
                downloadAndInstall(context, url, autoInstall, true, showToast);
            }
        }

        return false;
    }

    /**
     * Check if game center is outdated (not installed or version < minimum).
     */
    private static boolean isGameCenterOutdated(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(GAME_CENTER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean isExists = false;
        boolean versionOk = false;

        if (packageInfo != null) {
            isExists = true;
            if (packageInfo.versionCode >= MIN_GAME_CENTER_VERSION_CODE) {
                versionOk = true;
            }
        }

        return !isExists || !versionOk;
    }

    /**
     * Checks game center existence and version, downloading it in the background if needed.
     */
    public static void openGameCenter(Context context) {
        // Passes autoInstall=false and showPrompt=false. In the background with no verified
        // APK, nothing is downloaded. In the foreground, the APK is downloaded but the installer
        // is not started.
        checkAndPrompt(context, "", false, false);
    }

    /**
     * Download the game center APK and install it, if game center is missing or outdated.
     * If a verified APK is already present, it is installed when autoInstall is true.
     * Otherwise, when the app is not in the foreground and askInBackground is true,
     * the user is asked before downloading (only if showPrompt is true);
     * else the download starts right away.
     *
     * @param context the application context
     * @param url the URL that triggered the flow
     * @param autoInstall whether to start the installer once the APK is verified
     * @param askInBackground whether the user may be asked before downloading
     * @param showPrompt whether to show the install prompt dialog
     */
    synchronized static void downloadAndInstall(
        Context context,
        String url,
        boolean autoInstall,
        boolean askInBackground,
        boolean showPrompt) {
        // Read once per call. The listener later checks against savedMd5 as it was before the
        // download.
        String downloadUrl = Util.getFromSharedPreferences("dj_key_game_center_url", context);
        String savedMd5 = Util.getFromSharedPreferences("dj_KEY_GAME_CENTER_MD5", context);
        String apkPath = FileDownloader.getDownloadDir(context) + APK_FILE_NAME;

        // Does nothing when the game center is installed with a sufficient version.
        if (isGameCenterOutdated(context)) {
            File apkFile = new File(apkPath);
            boolean md5Match = false;
            if (apkFile.exists()) {
                String fileMd5 = Md5Util.fileMd5(apkFile);
                md5Match = fileMd5.equalsIgnoreCase(savedMd5);
            }

            if (md5Match) {
                // APK already downloaded and verified
                downloading = false;
                if (autoInstall) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(
                        Uri.parse("file://" + apkPath),
                        "application/vnd.android.package-archive");
                    context.startActivity(installIntent);
                }
            } else if (!AppState.isAppInForeground(context) && askInBackground) {
                if (showPrompt) {
                    // Ask the user before downloading
                    Intent promptIntent = new Intent();
                    promptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // SdkActivity reads KEY_POSITION; the prompt uses 18.
                    promptIntent.putExtra("KEY_POSITION", 18);
                    String content;
                    if (!TextUtils.isEmpty(url) && url.contains("giftdetail")) {
                        content = "该礼包仅限在示例APP中领取，是否安装？";
                    } else {
                        content = "当前操作需在示例APP中完成，是否安装？";
                    }
                    promptIntent.putExtra("KEY_CONTENT", content);
                    promptIntent.putExtra("KEY_TEXT_BUTTON1", "取消");

                    // The stored size must be a decimal integer, otherwise parseInt throws
                    // NumberFormatException. Integer division truncates: 20,000,000 bytes gives 19
                    // MB, and under 1,048,576 bytes gives 0, so the button shows no size.
                    int fileSize = Integer.parseInt(
                        Util.getFromSharedPreferences("dj_KEY_GAME_CENTER_FILESIZE", context));
                    int sizeInMB = fileSize / 1024 / 1024;
                    if (sizeInMB != 0) {
                        promptIntent.putExtra("KEY_TEXT_BUTTON2", "安装(" + sizeInMB + "MB)");
                    } else {
                        promptIntent.putExtra("KEY_TEXT_BUTTON2", "安装");
                    }
                    promptIntent.setClass(context, SdkActivity.class);
                    context.startActivity(promptIntent);

                    // The prompt answers through this callback. InstallCallback calls back with
                    // askInBackground and showPrompt false, so the second pass downloads
                    // directly.
                    CallbackRegistry.installPromptCallback = new InstallCallback(context, url, autoInstall);
                }
            } else if (!downloading) {
                FileDownloader downloadTask = new FileDownloader(
                    context,
                    APK_FILE_NAME,
                    downloadUrl,
                    new FileDownloader.Listener() {
                        @Override
                        public final void onResult(int result) {
                            // Only result 1 counts as success; the file is still re-verified
                            // before install.
                            if (result == 1) {
                                downloading = false;
                                File apkFile = new File(apkPath);
                                boolean md5Match = false;
                                if (apkFile.exists()) {
                                    md5Match = Md5Util.fileMd5(apkFile).equalsIgnoreCase(savedMd5);
                                }
                                if (md5Match) {
                                    if (autoInstall) {
                                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        installIntent.setDataAndType(
                                            Uri.parse("file://" + apkPath),
                                            "application/vnd.android.package-archive");
                                        context.startActivity(installIntent);
                                    }
                                } else {
                                    // Posted to the main looper so the toast works whatever thread
                                    // onResult runs on.
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Toast.makeText(context.getApplicationContext(), "下载文件校验失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                downloading = false;
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Toast.makeText(context.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                // Set before start() so handleDlappUrl sees a download in progress.
                downloading = true;
                downloadTask.start();
            }
        }
    }

    /**
     * Show the install prompt dialog for the game center.
     */
    private static void showInstallPrompt(Context context, String url, boolean autoInstall) {
        Intent promptIntent = new Intent();
        promptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        promptIntent.putExtra("KEY_POSITION", 18);
        String content;
        if (!TextUtils.isEmpty(url) && url.contains("giftdetail")) {
            content = "该礼包仅限在示例APP中领取，是否安装？";
        } else {
            content = "当前操作需在示例APP中完成，是否安装？";
        }
        promptIntent.putExtra("KEY_CONTENT", content);
        promptIntent.putExtra("KEY_TEXT_BUTTON1", "取消");

        int fileSize = Integer.parseInt(
            Util.getFromSharedPreferences("dj_KEY_GAME_CENTER_FILESIZE", context));
        int sizeInMB = fileSize / 1024 / 1024;
        if (sizeInMB != 0) {
            promptIntent.putExtra("KEY_TEXT_BUTTON2", "安装(" + sizeInMB + "MB)");
        } else {
            promptIntent.putExtra("KEY_TEXT_BUTTON2", "安装");
        }
        promptIntent.setClass(context, SdkActivity.class);
        context.startActivity(promptIntent);

        CallbackRegistry.installPromptCallback = new InstallCallback(context, url, autoInstall);
    }

    /**
     * Try to handle a URL that may be dlapp:// scheme.
     * If it is not handled, open the page through PageOpener.
     */
    public static void openUrlOrFragment(Context context, String url, String title, String dlappUrl) {
        // handleDlappUrl gets dlappUrl, not url; url and title are used only for the PageOpener
        // fallback.
        if (!handleDlappUrl(context, dlappUrl)) {
            PageOpener.open(context, url, title);
        }
    }

    /**
     * Open the game center to a specific page.
     */
    public static void openGameCenterPage(Context context, String url, String dlappUrl) {
        openUrlOrFragment(context, url, "", dlappUrl);
    }

    /**
     * Open the given page through PageOpener.
     */
    public static void showFragment(Context context, String pageName, String title) {
        PageOpener.open(context, pageName, title);
    }

    /**
     * Open the game center home page.
     */
    public static boolean openGameCenterHome(Context context) {
        return handleDlappUrl(context, GAME_CENTER_URL_PREFIX);
    }

    /**
     * Open the game details page for a specific game.
     *
     * @param context the application context
     * @param gameId the resource id of the game
     */
    private static boolean openGameDetail(Context context, String gameId) {
        String packageName = context.getPackageName();
        // Example: gameId "123" gives GAME_CENTER_URL_PREFIX + "gamedetail?pkgName=<this
        // package>&resType=5&resId=123". gameId is inserted as is.
        String url = GAME_CENTER_URL_PREFIX + "gamedetail?pkgName=" + packageName + "&resType=5&resId=" + gameId;
        return handleDlappUrl(context, url);
    }

    /**
     * Open a web page in the game center, passing the URL-encoded address.
     */
    public static boolean openWebPage(Context context, String url) {
        try {
            // Encoding keeps the page's own ?, & and = from splitting the outer query. Example:
            // "a?b=1&c=2" becomes "a%3Fb%3D1%26c%3D2". If encoding throws, the raw URL is used.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return handleDlappUrl(context, GAME_CENTER_URL_PREFIX + "webpage?url=" + url);
    }
}
