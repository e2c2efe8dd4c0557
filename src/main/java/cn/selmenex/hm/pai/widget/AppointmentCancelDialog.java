/*
 * Builds a themed dialog from the dialog_appointment_cancel layout, with one text field for a
 * reason and a submit button. The caller sets the submit listener, calls create and shows the
 * result, then reads the typed text through the builder's getReason, usually from inside the
 * listener. The dialog's own reason string is filled only through setReason.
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

public class AppointmentCancelDialog extends Dialog {

    /**
     * Defaults to the CommonDialogStyle theme.
     */
    public AppointmentCancelDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public AppointmentCancelDialog(Context context, int theme) {
        super(context, theme);
    }

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener submitOnClickListener;
        private View contentView;
        private EditText et_reason;
        private Button btn_submit;

        /**
         * Reads the field's live text, so it works only after create has run; it returns an empty
         * string if nothing was typed.
         */
        public String getReason()
        {
            return et_reason.getText().toString();
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets the listener that the submit button calls; each call replaces the earlier one.
         */
        public Builder setTitanOnClickListener(DialogInterface.OnClickListener submitOnClickListener) {
            this.submitOnClickListener = submitOnClickListener;
            return this;
        }

        public AppointmentCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AppointmentCancelDialog dialog = new AppointmentCancelDialog(context);
            // Inflated with no parent; setContentView below attaches it to the dialog window.
            contentView = inflater.inflate(R.layout.dialog_appointment_cancel, null);
            et_reason = (EditText) contentView.findViewById(R.id.et_costcode);
            btn_submit = (Button) contentView.findViewById(R.id.btn_submit);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit does not dismiss the dialog; the listener gets it with
                    // BUTTON_POSITIVE and decides whether to close it.
                    submitOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            if (contentView != null) {
                dialog.setContentView(contentView);
            }
            // The dialog is returned unshown; the caller must call show.
            return dialog;
        }
    }
}
