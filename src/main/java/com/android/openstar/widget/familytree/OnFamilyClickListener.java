/*
 * Callback that receives the tapped view and the family member it shows.
 */
package com.android.openstar.widget.familytree;

import android.view.View;

public interface OnFamilyClickListener {
    void onFamilySelect(View view, FamilyBean selectBean);
}
