/* Replacement for ShareSDK (cn.sharesdk, com.mob.tools), which no registry here serves; sharing services cannot be reached here, so nothing is shared. */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 平台操作（如分享）的结果
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
