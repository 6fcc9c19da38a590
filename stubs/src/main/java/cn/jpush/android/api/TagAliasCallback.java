/* Stand-in for the JPush SDK's TagAliasCallback (not served): answer to setAlias/setTags/setAliasAndTags. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
