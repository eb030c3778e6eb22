/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api), which no registry here serves: a
 * message shared to Weibo, holding its content.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public TextObject mediaObject;
}
