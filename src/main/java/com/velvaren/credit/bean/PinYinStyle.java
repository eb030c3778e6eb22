/*
 * Holds two public Strings that start empty rather than null, so they can be read before being
 * assigned.
 */
package com.velvaren.credit.bean;

public class PinYinStyle {
    public String briefnessSpell = ""; // 如果他是一个中文，这个是中文拼音的首字母
    public String completeSpell = ""; // 如果他是一个中文，这个是中文拼音
}
