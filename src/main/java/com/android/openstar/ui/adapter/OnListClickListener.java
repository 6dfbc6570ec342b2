/*
 * Implements IOnListClickListener with empty bodies, so subclasses override only the callbacks
 * they need.
 */
package com.android.openstar.ui.adapter;

public class OnListClickListener implements IOnListClickListener {
    @Override
    public void onItemClick(int pos) {
    }

    @Override
    public void onTagClick(int pos, int fromWhere) {
    }

    @Override
    public void onItemClick(Object obj) {

    }


}
