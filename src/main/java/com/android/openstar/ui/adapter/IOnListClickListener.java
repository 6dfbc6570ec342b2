/*
 * Callback the adapters use to report taps: as a row position, as a tag plus position, or as the
 * row's data object.
 */
package com.android.openstar.ui.adapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IOnListClickListener {
    void onItemClick(int position);

    void onTagClick(int tag, int position);

    @Retention(RetentionPolicy.SOURCE)
    @interface ItemView {}

    /**
     * Tag values passed to onTagClick; MessageListAdapter sends ITEM_TAG0 for its agree button and
     * ITEM_TAG1 for refuse.
     */
    int ITEM_TAG0 = 0;
    int ITEM_TAG1 = 1;
    int ITEM_TAG2 = 2;

    void onItemClick(Object data);
}
