/*
 * Screen callbacks that receive the tree root and the generation list.
 */
package com.android.openstar.widget.familytree;

import java.util.List;

public interface IFamilyView {
    void showFamilyTree(FamilyBean family,boolean scrollCenter);
    void setGenerationList(List<FamilyBean> generationList);
}
