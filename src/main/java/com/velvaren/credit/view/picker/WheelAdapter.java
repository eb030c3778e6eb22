package com.velvaren.credit.view.picker;

/**
 * indexOf maps an item back to its position, the reverse of getItem.
 */
public interface WheelAdapter<T> {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a WheelView item by index
     *
     * @param index the item index
     * @return the item or null
     */
    T getItem(int index);

    /**
     * Gets the index of the given item
     */
    int indexOf(T o);

}
