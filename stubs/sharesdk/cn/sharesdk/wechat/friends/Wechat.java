/* Replacement for ShareSDK (cn.sharesdk, com.mob.tools), which no registry here serves; sharing services cannot be reached here, so nothing is shared. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * 微信好友
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
