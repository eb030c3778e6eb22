/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old libammsdk layout), which no
 * registry here serves: the message shared, with its content object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** The content of a message (a web page here). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    /** A small JPEG shown with the message. */
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
