/*
 * Callback for a picker's dismissal, receiving one untyped Object.
 */
package com.velvaren.credit.view.picker;

public interface OnDismissListener {
    void onDismiss(Object o);
}
