/*
 * Stand-in for the Alipay share SDK (not served), which talks to the Alipay app.
 */
package com.alipay.share.sdk.openapi;

public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;

    @Override
    public void write(android.content.Intent intent) {
        intent.putExtra("_alipay_message_type", "text").putExtra("_alipay_text", text);
    }
}
