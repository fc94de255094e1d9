/*
 * Stand-in for the Alipay share SDK (not served), which talks to the Alipay app.
 */
package com.alipay.share.sdk.openapi;

public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void write(android.content.Intent intent) {
        intent.putExtra("_alipay_message_type", "webpage").putExtra("_alipay_webpage_url", webpageUrl);
    }
}
