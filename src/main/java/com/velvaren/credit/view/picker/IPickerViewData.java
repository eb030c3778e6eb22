/*
 * Supplies the text a picker displays for one data item.
 */
package com.velvaren.credit.view.picker;

public interface IPickerViewData {

    /**
     * 返回显示的文本
     *
     * @return
     */
    String getPickerViewText();
}
