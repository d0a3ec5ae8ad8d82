/*
 * The Builder collects a message and a cancelable flag. create() sets the loading layout on a new
 * LoadingDialog, writes the message into its text view and applies the flags. The dialog is
 * returned without being shown.
 */
package com.tencent.aisee.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tencent.aisee.R;

/**
 * A small dialog with a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Defaults to false, so the back key does not dismiss the dialog unless
         * setCancelable(true) is called.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setContentView(R.layout.com_tencent_aisee_loading_dialog);
            ((TextView) dialog.findViewById(R.id.tv_loading_message)).setText(message);
            dialog.setCancelable(cancelable);
            // Touches outside never dismiss the dialog, whatever cancelable is set to.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
