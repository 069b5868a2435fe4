package com.dorrevik.util;

import com.dorrevik.CallbackListener;

/**
 * Callbacks that the library's screens answer through.
 */
public final class CallbackRegistry {
	/** Set by GameCenterHelper before it opens the install prompt; SdkActivity answers it. */
	public static CallbackListener installPromptCallback = null;
}
