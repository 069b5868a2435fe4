package com.dorrevik.util;

import android.content.Context;
import android.widget.Toast;

import com.dorrevik.CallbackListener;

/**
 * Registered as CallbackRegistry.installPromptCallback by the install prompt. url is the URL that
 * triggered the flow.
 */
final class InstallCallback implements CallbackListener {
	final Context context;
	final String url;
	final boolean autoInstall;

	InstallCallback(Context context, String url, boolean autoInstall) {
		this.context = context;
		this.url = url;
		this.autoInstall = autoInstall;
	}

	@Override
	public final void callback(int result, Object obj) {
		// Result 1 is acceptance. Both flags are false, so the download starts without prompting
		// again.
		if (result == 1) {
			Toast.makeText(context, "正在下载，稍后将启动安装", Toast.LENGTH_LONG).show();
			GameCenterHelper.downloadAndInstall(context, url, autoInstall, false, false);
		}
	}

	/**
	 * Same handling as {@link #callback(int, Object)}: starts the download when the result is 1.
	 */
	private void startInstallOnDownload(int result) {
		if (result == 1) {
			Toast.makeText(context, "正在下载，稍后将启动安装", Toast.LENGTH_LONG).show();
			GameCenterHelper.downloadAndInstall(context, url, autoInstall, false, false);
		}
	}
}
