/*
 * Builds a bottom dialog from the dialog_auth2_bottom layout, with three radio buttons (weixin,
 * pengyouquan and other) and a cancel button. Each button forwards to its own DialogInterface
 * listener with a fixed which code: weixin 0, pengyouquan 1, other 2, and cancel BUTTON_POSITIVE.
 * None of the handlers dismiss the dialog, so the listeners must close it. Each listener must be
 * set before its button is pressed, since all four are called without a check.
 */
package cn.selmenex.hm.pai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import cn.selmenex.hm.pai.R;

/**
 * 自定义dialog
 */

public class Auth2BottomDialog extends Dialog {

    public Auth2BottomDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public Auth2BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener weixinOnClickListener;
        private DialogInterface.OnClickListener pengyouquanOnClickListener;
        private DialogInterface.OnClickListener otherOnClickListener;
        private DialogInterface.OnClickListener cancelOnClickListener;
        private RadioButton weixin;
        private RadioButton pengyouquan;
        private RadioButton other;
        private Button cancel;

        /**
         * Each setter returns the builder for chaining, and calling one again replaces the earlier
         * listener.
         */
        public Builder setWeixinOnClickListener(DialogInterface.OnClickListener weixinOnClickListener) {
            this.weixinOnClickListener = weixinOnClickListener;
            return this;
        }


        public Builder setPengyouquanOnClickListener(DialogInterface.OnClickListener pengyouquanOnClickListener) {
            this.pengyouquanOnClickListener = pengyouquanOnClickListener;
            return this;
        }

        public Builder setOtherOnClickListener(DialogInterface.OnClickListener otherOnClickListener) {
            this.otherOnClickListener = otherOnClickListener;
            return this;
        }


        public Builder setCancelOnClickListener(DialogInterface.OnClickListener cancelOnClickListener) {
            this.cancelOnClickListener = cancelOnClickListener;
            return this;
        }


        public Builder(Context context) {
            this.context = context;
        }

        public Auth2BottomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Auth2BottomDialog dialog = new Auth2BottomDialog(context);
            // Inflated with no parent and attached to the dialog window by setContentView below.
            View contentView = inflater.inflate(R.layout.dialog_auth2_bottom, null);
            weixin = (RadioButton)contentView.findViewById(R.id.share_button_weixin);
            pengyouquan = (RadioButton)contentView.findViewById(R.id.share_button_pengyouquan);
            other = (RadioButton)contentView.findViewById(R.id.share_button_other);
            cancel = (Button)contentView.findViewById(R.id.btn_cancel);



            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BUTTON_POSITIVE has the value -1, so a listener shared by all four buttons
                    // can tell cancel apart from 0, 1 and 2.
                    cancelOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 identifies the weixin button.
                    weixinOnClickListener.onClick(dialog,0);
                }
            });
            pengyouquan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 1 identifies the pengyouquan button.
                    pengyouquanOnClickListener.onClick(dialog,1);
                }
            });
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 2 identifies the other button.
                    otherOnClickListener.onClick(dialog,2);
                }
            });


            if (contentView != null) {
                dialog.setContentView(contentView);
            }
            // Returned unshown; the caller calls show.
            return dialog;
        }
    }
}
