package com.dorrevik.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerHelper {
	/** Currently active MediaPlayer instance */
	public static MediaPlayer player = null;

	/** File path of the currently playing audio */
	public static String currentPath = null;

	/**
	 * Playback callback interface.
	 */
	public interface PlaybackListener {
		void onFinished();
	}

	/**
	 * Play an audio file from assets.
	 *
	 * @param context the application context
	 * @param relativePath relative path within the assets folder
	 * @param listener callback when playback finishes
	 */
	private static void playAsset(Context context, String relativePath, PlaybackListener listener) {
		// Stops any current playback before the shared player field is overwritten.
		stop();
		player = new MediaPlayer();
		// Set before preparing. On IOException, both fields return to null so isPlayingPath
		// reports false.
		currentPath = relativePath;

		try {
			AssetFileDescriptor afd = context.getResources().getAssets().openFd(relativePath);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// prepare() is synchronous and blocks the calling thread until the source is ready.
			player.prepare();
			player.start();
			// listener may be null. Completion does not clear currentPath, so isPlayingPath stays
			// true until stop() or the next play call.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public final void onCompletion(MediaPlayer mp) {
					if (listener != null) {
						listener.onFinished();
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			player = null;
			currentPath = null;
		}
	}

	/**
	 * Play an audio file from a file path.
	 *
	 * @param filePath absolute file path
	 * @param listener callback when playback finishes
	 */
	public static void playFile(String filePath, PlaybackListener listener) {
		stop();
		player = new MediaPlayer();
		currentPath = filePath;

		try {
			player.setDataSource(filePath);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public final void onCompletion(MediaPlayer mp) {
					if (listener != null) {
						listener.onFinished();
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			player = null;
			currentPath = null;
		}
	}

	/**
	 * Stop the currently playing audio.
	 */
	public static void stop() {
		if (player != null) {
			// The stopped player is released and dropped; currentPath is cleared, so
			// isPlayingPath returns false afterwards.
			player.stop();
			player.release();
			player = null;
			currentPath = null;
		}
	}

	/**
	 * Check if the given file path is currently playing.
	 *
	 * @param filePath the path to check
	 * @return true if this path is currently playing
	 */
	public static boolean isPlayingPath(String filePath) {
		if (currentPath != null) {
			// A null filePath never matches.
			return currentPath.equals(filePath);
		} else {
			return false;
		}
	}
}
