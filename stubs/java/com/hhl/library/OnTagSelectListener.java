/*
 * Stand-in for the FlowTagLayout library (com.hhl.library), which no registry here serves: the
 * listener told of the selected tag positions after each click on a tag.
 */
package com.hhl.library;

import java.util.List;

public interface OnTagSelectListener {
    /**
     * @param parent       the tag layout clicked
     * @param selectedList the 0-based positions now selected, in ascending order (empty when none)
     */
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
