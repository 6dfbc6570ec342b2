/* Replacement for ShareSDK (cn.sharesdk, com.mob.tools), which no registry here serves; sharing services cannot be reached here, so nothing is shared. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * 微信朋友圈
 */
public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
