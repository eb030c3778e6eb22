/*
 * Stand-in for the FlowTagLayout library (com.hhl.library), which no registry here serves: an
 * adapter of a FlowTagLayout may implement this to say which tags start selected; the layout asks
 * it each time the adapter's data changes.
 */
package com.hhl.library;

public interface OnInitSelectedPosition {
    /** Whether the tag at this 0-based position starts selected. */
    boolean isSelectedPosition(int position);
}
