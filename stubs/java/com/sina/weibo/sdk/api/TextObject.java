/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api), which no registry here serves: the text
 * of a post shared to Weibo.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String title;
    public String text;
    public String actionUrl;
}
