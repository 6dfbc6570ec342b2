/* Replacement for ShareSDK (cn.sharesdk, com.mob.tools), which no registry here serves; sharing services cannot be reached here, so nothing is shared. */
package cn.sharesdk.framework;

/**
 * 分享平台。此处没有可用的分享服务：share() 不分享任何内容，经 onError 告知调用者
 */
public abstract class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener mListener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        if (mListener != null) {
            mListener.onError(this, ACTION_SHARE, new UnsupportedOperationException(
                    getName() + " 分享服务不可用，未分享（类型 " + params.mShareType + "，图片 " + params.mImagePath + "）"));
        }
    }

    /**
     * 分享内容
     */
    public static class ShareParams {

        private int mShareType;
        private String mImagePath;

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public void setImagePath(String imagePath) {
            mImagePath = imagePath;
        }
    }
}
