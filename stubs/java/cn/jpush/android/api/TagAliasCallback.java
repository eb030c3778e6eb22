/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry here serves: the
 * answer to setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /**
     * @param responseCode 0 when the alias was set
     * @param alias        the alias that was set
     * @param tags         the tags that were set (null when only the alias was)
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
