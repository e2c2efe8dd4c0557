/*
 * Builds a themed dialog from the dialog_appointment_password layout, with one text field for a
 * pay password and a submit button. The caller sets the submit listener, calls create and shows
 * the dialog, then reads the entered text through getPaypassword, usually inside the listener. The
 * listener must be set before submit is pressed, because it is called without a check.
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

public class AppointmentPayPasswordDialog extends Dialog {

    public AppointmentPayPasswordDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public AppointmentPayPasswordDialog(Context context, int theme) {
        super(context, theme);
    }



    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener submitOnClickListener;
        private View contentView;
        private EditText et_paypassword;
        private Button btn_submit;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitanOnClickListener(DialogInterface.OnClickListener submitOnClickListener) {
            this.submitOnClickListener = submitOnClickListener;
            return this;
        }

        /**
         * Returns the field's live text, so it works only after create; a blank field gives an
         * empty string.
         */
        public String getPaypassword()
        {
            return et_paypassword.getText().toString();
        }

        public AppointmentPayPasswordDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AppointmentPayPasswordDialog dialog = new AppointmentPayPasswordDialog(context);
            // Inflated with no parent and attached by setContentView below.
            contentView = inflater.inflate(R.layout.dialog_appointment_password, null);
            // The text field is looked up by the id et_costcode in this layout.
            et_paypassword = (EditText) contentView.findViewById(R.id.et_costcode);
            btn_submit = (Button) contentView.findViewById(R.id.btn_submit);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit leaves the dialog open; the listener gets it with BUTTON_POSITIVE and
                    // may dismiss it.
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
