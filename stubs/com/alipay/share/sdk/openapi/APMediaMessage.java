/*
 * Stand-in for the Alipay share SDK (not served), which talks to the Alipay app.
 */
package com.alipay.share.sdk.openapi;

public class APMediaMessage {

    /** What a message carries: text, an image or a web page. */
    public interface IMediaObject {
        /** Puts the object into the request sent to Alipay. */
        void write(android.content.Intent intent);
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public String thumbUrl;
}
