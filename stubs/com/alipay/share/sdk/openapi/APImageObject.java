/*
 * Stand-in for the Alipay share SDK (not served), which talks to the Alipay app.
 */
package com.alipay.share.sdk.openapi;

public class APImageObject implements APMediaMessage.IMediaObject {
    public String imagePath;
    public String imageUrl;

    @Override
    public void write(android.content.Intent intent) {
        intent.putExtra("_alipay_message_type", "image").putExtra("_alipay_image_path", imagePath)
                .putExtra("_alipay_image_url", imageUrl);
    }
}
