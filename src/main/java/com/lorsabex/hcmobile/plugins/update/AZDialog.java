/*
 * Builds a plain white dialog entirely in code. The Builder collects the title, message, custom
 * view, button labels and listeners, and the text colours and sizes. create lays these out top to
 * bottom in a vertical LinearLayout and ends with a button row aligned to the end. Style setters
 * only affect dialogs from later create calls, because create reads the fields at that moment. A
 * button click only forwards to its listener with the dialog and the matching DialogInterface
 * constant. It does not dismiss the dialog by itself.
 */
package com.lorsabex.hcmobile.plugins.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message or a custom view, and up to two buttons. Each button calls its
 * listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class AZDialog extends Dialog {

    public AZDialog(Context context) {
        super(context);
        // The title feature must be requested before any content is set. create calls
        // setContentView only after this constructor has run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * These defaults apply when no style setter is called. Sizes are in sp, because text
         * applies them with COMPLEX_UNIT_SP.
         */
        private int titleColor = Color.BLACK;
        private float titleSize = 18;
        private int contentColor = Color.DKGRAY;
        private float contentSize = 15;
        private int buttonTextColor = Color.parseColor("#007aff");
        private float buttonTextSize = 16;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTitleSize(float size) {
            titleSize = size;
            return this;
        }

        public Builder setContentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder setContentSize(float size) {
            contentSize = size;
            return this;
        }

        public Builder setbuttonTextColor(int color) {
            buttonTextColor = color;
            return this;
        }

        public Builder setbuttonTextSize(float size) {
            buttonTextSize = size;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * cancelable governs the back key, and canceledOnTouchOutside governs taps outside the
         * window. Each call builds a new layout. A contentView that already has a parent from an
         * earlier dialog cannot be added again, because an Android view takes only one parent.
         */
        public AZDialog create(boolean cancelable, boolean canceledOnTouchOutside) {
            final AZDialog dialog = new AZDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // These paddings are raw pixels, not dp.
            layout.setPadding(48, 36, 48, 24);
            // Each part is added only when it was set, so a dialog can consist of just a custom
            // view and buttons.
            if (title != null) {
                layout.addView(text(android.R.id.title, title, titleColor, titleSize));
            }
            if (message != null) {
                layout.addView(text(android.R.id.message, message, contentColor, contentSize));
            }
            if (contentView != null) {
                layout.addView(contentView);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // The negative button is added before the positive one, so with END gravity the
            // positive button sits at the far end.
            addButton(buttons, dialog, android.R.id.button2, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, dialog, android.R.id.button1, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Makes one styled text view. The framework id it gets lets dialog.findViewById find the
         * title, message or button.
         */
        private TextView text(int id, String value, int color, float size) {
            TextView view = new TextView(context);
            view.setId(id);
            view.setText(value);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            view.setPadding(0, 0, 0, 24);
            return view;
        }

        private void addButton(LinearLayout buttons, final AZDialog dialog, int id, String value,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A button without a label is left out, and its listener is then never used.
            if (value == null) {
                return;
            }
            TextView button = text(id, value, buttonTextColor, buttonTextSize);
            button.setPadding(32, 16, 32, 16);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each label needs a non-null listener, because the listener is called here
                    // without a check.
                    listener.onClick(dialog, which);
                }
            });
            buttons.addView(button);
        }
    }
}
