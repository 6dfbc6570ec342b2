/*
 * Describes one page of genealogy images: its page label, an image count, a direction for each
 * image, and the images themselves. All of these are read-only.
 */
package com.android.openstar.model;

import java.util.List;
import java.util.Map;

/**
 * 族谱的一页图片
 */
public class GenealogyImagePage {
    private String page;
    /**
     * Nothing here ties this count to the size of images, so do not assume they agree.
     */
    private int typeCount; // 图片数
    private Map<String, String> imageDirection; // 第几张图 -> 方向
    private List<GenealogyImage> images;

    public String getPage() {
        return page;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public Map<String, String> getImageDirection() {
        return imageDirection;
    }

    public List<GenealogyImage> getImages() {
        return images;
    }
}
