/*
 * Builds a bottom menu dialog from the dialog_common_bottom3 layout, with three text rows (titan,
 * zous and earth) and a cancel button. Labels and listeners are stored by the builder's setters
 * and applied only in create. Tapping a row calls that row's listener with BUTTON_POSITIVE and
 * then dismisses the dialog, while cancel only dismisses. Because every row passes the same which
 * value, rows can be told apart only by giving each its own listener. getEarthText reads back the
 * earth row's shown label.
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

public class CommonBottom3Dialog extends Dialog {

    public CommonBottom3Dialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public CommonBottom3Dialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener titanOnClickListener;
        private DialogInterface.OnClickListener zousOnClickListener;
        private DialogInterface.OnClickListener cancelOnClickListener;
        private DialogInterface.OnClickListener earthOnClickListener;
        private View contentView;
        private TextView tv_titan,tv_zous,tv_earth;
        private String titan,zous,earth;
        private Button btn_cancel;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets only the label; the row's listener is set separately, and the last call wins.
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
         * Sets the label and the listener in one call, replacing any earlier values for this row.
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
         * The earth row has no label-only setter; its label comes only from this method.
         */
        public Builder setEarth(String earth, DialogInterface.OnClickListener earchOnClickListener) {
            this.earth = earth;
            this.earthOnClickListener = earchOnClickListener;
            return this;
        }
        public Builder setTitanOnClickListener(DialogInterface.OnClickListener titanOnClickListener) {
            this.titanOnClickListener = titanOnClickListener;
            return this;
        }

        public Builder setZousOnClickListener(DialogInterface.OnClickListener zousOnClickListener) {
            this.zousOnClickListener = zousOnClickListener;
            return this;
        }
        public Builder setEarthOnClickListener(DialogInterface.OnClickListener earthOnClickListener) {
            this.earthOnClickListener = earthOnClickListener;
            return this;
        }

        /**
         * Works only after create. It returns the label passed to setEarth, or an empty string if
         * none was set, since TextView shows null as empty text.
         */
        public String getEarthText()
        {
            return tv_earth.getText().toString();
        }

        public CommonBottom3Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonBottom3Dialog dialog = new CommonBottom3Dialog(context);
            // Inflated with no parent and attached by setContentView below.
            contentView = inflater.inflate(R.layout.dialog_common_bottom3, null);
            tv_titan = (TextView)contentView.findViewById(R.id.tv_titan);
            tv_zous = (TextView)contentView.findViewById(R.id.tv_zous);
            tv_earth = (TextView)contentView.findViewById(R.id.tv_earth);
            btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);



            // Labels are copied into the views only here, so setter calls made after create do not
            // change a dialog that already exists.
            tv_titan.setText(titan);
            tv_zous.setText(zous);
            tv_earth.setText(earth);

            tv_titan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it is still handed a showing dialog.
                    // Every row whose label can be tapped needs a listener, since none of them is
                    // checked.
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
            tv_earth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    earthOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Cancel notifies no listener.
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
