package com.dorrevik;

/**
 * Answer of a screen that the library opens, such as the install prompt.
 */
public interface CallbackListener {
	void callback(int result, Object obj);
}
