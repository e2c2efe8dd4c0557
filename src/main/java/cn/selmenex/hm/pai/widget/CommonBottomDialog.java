/*
 * Builds a bottom menu dialog from the dialog_common_bottom layout, with two text rows (titan and
 * zous) and a cancel button. The builder stores each row's label and listener, and create copies
 * them into the inflated views. Tapping a row calls its listener with BUTTON_POSITIVE and then
 * dismisses the dialog, while cancel only dismisses. Both rows pass the same which value, so a
 * caller tells them apart by giving each row its own listener.
 */
package cn.selmenex.hm.pai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;

/**
 * 自定义dialog
 */

public class CommonBottomDialog extends Dialog {

    public CommonBottomDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public CommonBottomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener titanOnClickListener;
        private DialogInterface.OnClickListener zousOnClickListener;
        private DialogInterface.OnClickListener cancelOnClickListener;
        private View contentView;
        private TextView tv_titan, tv_zous;
        private String titan, zous;
        private Button btn_cancel;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets only the label; the last call wins and the listener is set separately.
         */
        public Builder setTitan(String titan) {
            this.titan = titan;

            return this;
        }

        public Builder setZous(String zous) {
            this.zous = zous;
            return this;
        }

        /**
         * Sets the label and the listener together, replacing earlier values for this row.
         */
        public Builder setTitan(String titan, DialogInterface.OnClickListener titanOnClickListener) {
            this.titan = titan;
            this.titanOnClickListener = titanOnClickListener;
            return this;
        }

        public Builder setZous(String zous, DialogInterface.OnClickListener zousOnClickListener) {
            this.zous = zous;
            this.zousOnClickListener = zousOnClickListener;
            return this;
        }

        /**
         * Replaces only the listener and keeps any label already set.
         */
        public Builder setTitanOnClickListener(DialogInterface.OnClickListener titanOnClickListener) {
            this.titanOnClickListener = titanOnClickListener;
            return this;
        }

        public Builder setZousOnClickListener(DialogInterface.OnClickListener zousOnClickListener) {
            this.zousOnClickListener = zousOnClickListener;
            return this;
        }


        public CommonBottomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonBottomDialog dialog = new CommonBottomDialog(context);
            // Inflated with no parent and attached to the dialog window by setContentView below.
            contentView = inflater.inflate(R.layout.dialog_common_bottom, null);
            tv_titan = (TextView) contentView.findViewById(R.id.tv_titan);
            tv_zous = (TextView) contentView.findViewById(R.id.tv_zous);
            btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);


            // Labels reach the views only here, so later setter calls do not change a created
            // dialog; an unset label shows as empty text.
            tv_titan.setText(titan);
            tv_zous.setText(zous);

            tv_titan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first and then the dialog closes; each row's listener must
                    // be set, since it is called without a check.
                    titanOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
            tv_zous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zousOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No listener is notified on cancel.
                    dialog.dismiss();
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
