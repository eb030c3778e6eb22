/*
 * Callback told the index of a newly selected item.
 */
package com.velvaren.credit.view.picker;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
