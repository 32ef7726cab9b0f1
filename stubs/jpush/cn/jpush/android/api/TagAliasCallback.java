/*
 * Stand-in for the push service's Android SDK (not served by any registry; its server can't be had
 * here). Only what the app calls: the callback of JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
