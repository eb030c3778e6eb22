/*
 * Setters return the MoneyView so that calls can chain before start(); setOnEnd takes a
 * MoneyView.EndListener.
 */
package com.velvaren.credit.util;

import com.velvaren.credit.view.MoneyView;

public interface IRiseNumber {
    MoneyView setNumber(float number);

    MoneyView setNumber(int number);

    MoneyView setDuration(long time);

    MoneyView setNumber(float number, boolean isInt);

    void start();

    void setOnEnd(MoneyView.EndListener callback);
}
