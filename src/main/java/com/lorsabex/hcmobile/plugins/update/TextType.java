/*
 * Serializable holder of title, message and button text colors and sizes; config applies only
 * nonzero colors and positive sizes.
 */
package com.lorsabex.hcmobile.plugins.update;

import java.io.Serializable;

/**
 * 针对dialog的文字相关属性配置
 */

public class TextType implements Serializable {
    //标题
    public int titleColor;
    public float titleSize;
    //内容
    public int contentColor;
    public float contentSize;
    //按钮
    public int buttonTextColor;
    public float buttonTextSize;
}
