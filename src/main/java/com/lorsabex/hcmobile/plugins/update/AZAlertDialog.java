/*
 * Static helpers that build and immediately show an AZDialog with a title, either a text message
 * or a custom View, up to two buttons and optional text styling. Every public show overload
 * forwards to the private config method and fills in what it omits: cancelable and
 * canceledOnTouchOutside both true, no listener, no negative button, and a null TextType, which
 * selects a fixed style. config turns the arguments into AZDialog.Builder calls and creates the
 * dialog. show then displays it and returns it so the caller can dismiss it later, as the update
 * plugin does with its download dialog.
 */
package com.lorsabex.hcmobile.plugins.update;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 弹框工具类
 */

public class AZAlertDialog {

    /**
     * Show content dialog
     * @param context this
     * @param title  标题
     * @param message  消息
     * @param positiveButtonText  确认按钮
     * @return
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText) {
        // Message variant with one button and all defaults: both flags true, the fixed default
        // style, and a button whose click only dismisses. A literal null third argument is
        // ambiguous here, because both the String message and the View overload match, so callers
        // must cast it.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, true, true, null,null);
        dialog.show();
        return dialog;
    }

    /**
     * Same as the plain one-button form, but a non-null textType replaces the fixed default style.
     * Each of its fields reaches the builder only if it is a nonzero color or a positive size.
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText, TextType textType) {
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, true, true, null,textType);
        dialog.show();
        return dialog;
    }

    /**
     * Show content dialog
     * @param context this
     * @param title  标题
     * @param message  消息
     * @param positiveButtonText  确认按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @return
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside) {
        // The two flags are handed unchanged to AZDialog.Builder.create. Everything else keeps the
        // defaults of the plain one-button form.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, cancelable, canceledOnTouchOutside, null,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, String message, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside, TextType textType) {
        // Combines caller-chosen flags with a caller-supplied style. A null textType here falls
        // back to the fixed default style in config.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, cancelable, canceledOnTouchOutside, null,textType);
        dialog.show();
        return dialog;
    }

    /**
     * Show content dialog
     * @param context this
     * @param title  标题
     * @param message  消息
     * @param positiveButtonText  确认按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @param listener  按钮监听
     * @return
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside,
                                DialogInterface.OnClickListener listener) {
        // config passes the listener straight to the builder and adds no dismiss call of its own,
        // so a listener that should close the dialog calls dismiss, as Update's prompt listener
        // does.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, cancelable, canceledOnTouchOutside, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, String message, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside, TextType textType,
                                DialogInterface.OnClickListener listener) {
        // Full one-button message form: every config argument except the negative text and the
        // view comes from the caller.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, cancelable, canceledOnTouchOutside, listener,textType);
        dialog.show();
        return dialog;
    }


    /**
     * Show content dialog
     * @param context this
     * @param title  标题
     * @param message  消息
     * @param positiveButtonText  确认按钮
     * @param listener  按钮监听
     * @return
     */

    public static AZDialog show(Context context, String title, String message, String positiveButtonText,
                                DialogInterface.OnClickListener listener) {
        // Default flags and style with a caller listener on the single button. config receives a
        // null negative text, so only the positive-button branch of its listener path is taken.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, true, true, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, String message, String positiveButtonText, TextType textType,
                                DialogInterface.OnClickListener listener) {
        // Styled single-button listener form. A textType whose fields are all zero behaves
        // differently from null: config then calls none of the builder's style setters instead of
        // applying the fixed defaults.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, null, true, true, listener,textType);
        dialog.show();
        return dialog;
    }



    /**
     * Show content dialog
     * @param context this
     * @param title  标题
     * @param message  消息
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @return
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside) {
        // Two-button form without a listener: config gives each button its own handler that only
        // dismisses, so either button closes the dialog and nothing else happens.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, null,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside, TextType textType) {
        // Two dismiss-only buttons with caller flags and a caller style.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, null,textType);
        dialog.show();
        return dialog;
    }


    /**
     * Show content dialog
     * @param context this
     * @param title  标题
     * @param message  消息
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @return
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText) {
        // Simplest two-button form: default flags, default style and two dismiss-only buttons.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, true, true, null,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText, TextType textType) {
        // Two dismiss-only buttons with default flags and a caller style.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, true, true, null,textType);
        dialog.show();
        return dialog;
    }


    /**
     * Show content dialog
     * @param context this
     * @param title 标题
     * @param message 消息
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @param listener  按钮监听
     * @return
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside,
                                DialogInterface.OnClickListener listener) {

        // Two buttons sharing one listener: config registers the same listener object on both, so
        // it has to tell them apart by its which argument.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside,
                                TextType textType, DialogInterface.OnClickListener listener) {

        // Most complete message form: every config argument except the view comes from the caller,
        // with textType placed before the listener.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, listener,textType);
        dialog.show();
        return dialog;
    }


    /**
     * Show content dialog
     * @param context this
     * @param title 标题
     * @param message 消息
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @param listener  按钮监听
     * @return
     */
    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText,
                                DialogInterface.OnClickListener listener) {

        // Two buttons with one shared listener, default flags and default style.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, true, true, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, String message, String positiveButtonText, String negativeButtonText, TextType textType,
                                DialogInterface.OnClickListener listener) {

        // Update uses this overload for its update prompt, passing its own TextType and a listener
        // that checks which button was pressed.
        AZDialog dialog = config(context, title, message, null, positiveButtonText, negativeButtonText, true, true, listener,textType);
        dialog.show();
        return dialog;
    }


    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @return
     */
    public static AZDialog show(Context context, String title, View view, String positiveButtonText) {
        // View variant: the message goes to config as null, so config skips setMessage and calls
        // setContentView with the caller's view instead.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, true, true, null,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, TextType textType) {
        // Custom view with one dismiss-only button and a caller style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, true, true, null,textType);
        dialog.show();
        return dialog;
    }


    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @return
     */
    public static AZDialog show(Context context, String title, View view, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside) {
        // Custom view, one dismiss-only button, caller flags, default style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, cancelable, canceledOnTouchOutside, null,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside, TextType textType) {
        // Update's progress dialog goes through here with a null button text and both flags false.
        // config then takes the no-button branch, so the plugin dismisses the dialog itself when
        // the download finishes or fails.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, cancelable, canceledOnTouchOutside, null,textType);
        dialog.show();
        return dialog;
    }

    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @param listener  按钮监听
     * @return
     */

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, 
                                DialogInterface.OnClickListener listener) {
        // Custom view, one button with the caller's listener, default flags and style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, true, true, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, TextType textType,
                                DialogInterface.OnClickListener listener) {
        // Custom view and one listener button, styled by the caller.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, true, true, listener,textType);
        dialog.show();
        return dialog;
    }

    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @param listener  按钮监听
     * @return
     */
    public static AZDialog show(Context context, String title, View view, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside,
                     DialogInterface.OnClickListener listener) {
        // Custom view, one listener button, caller flags, default style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, cancelable, canceledOnTouchOutside, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, boolean cancelable, boolean canceledOnTouchOutside, TextType textType,
                                DialogInterface.OnClickListener listener) {
        // Full single-button view form with caller flags, style and listener.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, null, cancelable, canceledOnTouchOutside, listener,textType);
        dialog.show();
        return dialog;
    }

    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @return
     */
    public static AZDialog show(Context context, String title, View view, String positiveButtonText, String negativeButtonText) {
        // Custom view with two dismiss-only buttons and all defaults.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, true, true, null,null);
        dialog.show();
        return dialog;
    }

    /**
     * Unlike its neighbours, this overload takes textType before the button texts, so arguments
     * must follow this exact order.
     */
    public static AZDialog show(Context context, String title, View view, TextType textType, String positiveButtonText, String negativeButtonText) {
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, true, true, null,textType);
        dialog.show();
        return dialog;
    }


    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @return
     */
    public static AZDialog show(Context context, String title, View view, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside) {
        // Custom view, two dismiss-only buttons, caller flags, default style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, null,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside, TextType textType) {
        // Custom view, two dismiss-only buttons, caller flags and style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, null,textType);
        dialog.show();
        return dialog;
    }


    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @param listener  按钮监听
     * @return
     */
    public static AZDialog show(Context context, String title, View view, String positiveButtonText, String negativeButtonText,
                                DialogInterface.OnClickListener listener) {
        // Custom view, two buttons sharing the listener, default flags and style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, true, true, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, String negativeButtonText, TextType textType,
                                DialogInterface.OnClickListener listener) {
        // Custom view, two buttons sharing the listener, caller style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, true, true, listener,textType);
        dialog.show();
        return dialog;
    }

    /**
     *  Show customized view dialog
     * @param context this
     * @param title   标题
     * @param view  自定义view
     * @param positiveButtonText  确认按钮
     * @param negativeButtonText  取消按钮
     * @param cancelable
     * @param canceledOnTouchOutside
     * @param listener  按钮监听
     * @return
     */
    public static AZDialog show(Context context, String title, View view, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside,
                                DialogInterface.OnClickListener listener) {
        // Custom view, shared listener, caller flags, default style.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, listener,null);
        dialog.show();
        return dialog;
    }

    public static AZDialog show(Context context, String title, View view, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside,
                                TextType textType, DialogInterface.OnClickListener listener) {
        // Most complete view form: every config argument except the message comes from the caller.
        AZDialog dialog = config(context, title, null, view, positiveButtonText, negativeButtonText, cancelable, canceledOnTouchOutside, listener,textType);
        dialog.show();
        return dialog;
    }


    /**
     * Turns the arguments into AZDialog.Builder calls in a fixed order: text style first, then
     * title, message and view, then buttons, and finally create with the two flags. Nothing is
     * shown here; the public show methods call show on the result.
     */
    private static AZDialog config(Context context, String title, String message, View view, String positiveButtonText, String negativeButtonText, boolean cancelable, boolean canceledOnTouchOutside,
                                   DialogInterface.OnClickListener listener, @Nullable TextType textType) {
        AZDialog dialog;
        AZDialog.Builder builder = new AZDialog.Builder(context);
        // A non-null textType is applied field by field and is never mixed with the fallback
        // values below. Fields left at zero are simply not set on the builder. Example: a TextType
        // with only titleSize = 20 leads to one call, setTitleSize(20), and no color or other size
        // calls.
        if (textType != null) {
            // Colors are skipped when 0, so a color whose int value is 0 cannot be requested
            // through TextType.
            if (textType.titleColor != 0) {
                builder.setTitleColor(textType.titleColor);
            }
            // Sizes are floats and are applied only when strictly positive; 0 or a negative value
            // leaves the builder untouched.
            if (textType.titleSize > 0) {
                builder.setTitleSize(textType.titleSize);
            }
            if (textType.contentColor != 0) {
                builder.setContentColor(textType.contentColor);
            }
            if (textType.contentSize > 0) {
                builder.setContentSize(textType.contentSize);
            }
            if (textType.buttonTextColor != 0) {
                builder.setbuttonTextColor(textType.buttonTextColor);
            }
            if (textType.buttonTextSize > 0) {
                builder.setbuttonTextSize(textType.buttonTextSize);
            }
        } else {
            // Without textType the builder gets this fixed style, with every size set to 16;
            // Update.init puts the same values into its own TextType.
            builder.setTitleColor(Color.BLACK);
            builder.setTitleSize(16);
            builder.setContentColor(Color.DKGRAY);
            builder.setContentSize(16);
            builder.setbuttonTextColor(Color.parseColor("#007aff"));
            builder.setbuttonTextSize(16);
        }
        // Title, message and view are each set only when non-null. The public overloads pass
        // either a message or a view, with the other as null.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setContentView(view);
        }
        // With a listener, the same listener object is registered on every button that has text,
        // and no dismiss is added around it.
        if (listener != null) {
            if (positiveButtonText != null && negativeButtonText != null) {
                // Both texts present: the positive button is set before the negative one, both
                // chained on the same builder before create.
                dialog = builder.setPositiveButton(positiveButtonText, listener)
                        .setNegativeButton(negativeButtonText, listener).create(cancelable, canceledOnTouchOutside);
            } else if (positiveButtonText != null) {
                dialog = builder.setPositiveButton(positiveButtonText, listener).create(cancelable, canceledOnTouchOutside);
            } else if (negativeButtonText != null) {
                dialog = builder.setNegativeButton(negativeButtonText, listener).create(cancelable, canceledOnTouchOutside);
            } else {
                // No button text at all: the dialog is created without buttons, and the listener
                // is not registered anywhere.
                dialog = builder.create(cancelable, canceledOnTouchOutside);
            }
        } else {
            // Without a listener, each button gets its own anonymous handler that only dismisses
            // the dialog passed to onClick, so every button closes it.
            if (positiveButtonText != null && negativeButtonText != null) {
                dialog = builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create(cancelable, canceledOnTouchOutside);
            } else if (positiveButtonText != null) {
                dialog = builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create(cancelable, canceledOnTouchOutside);
            } else if (negativeButtonText != null) {
                dialog = builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create(cancelable, canceledOnTouchOutside);
            } else {
                // No button text and no listener gives a buttonless dialog, which the caller
                // closes through the returned reference, as downloadAPK does.
                dialog = builder.create(cancelable, canceledOnTouchOutside);
            }
        }
        return dialog;
    }


}
