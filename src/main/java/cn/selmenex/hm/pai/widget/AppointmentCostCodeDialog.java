/*
 * Builds a themed dialog from the dialog_appointment_costcode layout, with one text field for a
 * cost code and a submit button. The caller sets the submit listener, calls create and shows the
 * dialog, then reads the entered code through the builder's getCostCode. The submit listener must
 * be set before the button is pressed, since it is called without a check.
 */
package cn.selmenex.hm.pai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.selmenex.hm.pai.R;

/**
 * 自定义dialog
 */

public class AppointmentCostCodeDialog extends Dialog {

    public AppointmentCostCodeDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public AppointmentCostCodeDialog(Context context, int theme) {
        super(context, theme);
    }



    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener submitOnClickListener;
        private View contentView;
        private EditText et_costcode;
        private Button btn_submit;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitanOnClickListener(DialogInterface.OnClickListener submitOnClickListener) {
            this.submitOnClickListener = submitOnClickListener;
            return this;
        }

        /**
         * Reads the field's live text, so it works only after create; it returns an empty string
         * when the field is blank.
         */
        public String getCostCode()
        {
            return et_costcode.getText().toString();
        }

        public AppointmentCostCodeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AppointmentCostCodeDialog dialog = new AppointmentCostCodeDialog(context);
            // Inflated with no parent and attached to the dialog window by setContentView below.
            contentView = inflater.inflate(R.layout.dialog_appointment_costcode, null);
            et_costcode = (EditText) contentView.findViewById(R.id.et_costcode);
            btn_submit = (Button) contentView.findViewById(R.id.btn_submit);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open after submit; the listener receives it with
                    // BUTTON_POSITIVE and may dismiss it.
                    submitOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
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
