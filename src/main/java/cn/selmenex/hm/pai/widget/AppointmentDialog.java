/*
 * Collects a name, a contact and a comment in a themed dialog built from the
 * dialog_appointment_layout layout. When Next is pressed, the three texts are copied into the
 * dialog's public fields, an empty name or contact is refused with a toast, and otherwise the next
 * listener is called with the dialog. Cancel only dismisses. Because the values land on the
 * dialog, the listener can read them from the dialog it is given or through the builder's getters.
 */
package cn.selmenex.hm.pai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.ToastUtil;

/**
 * 自定义dialog
 */

public class AppointmentDialog extends Dialog {

    /**
     * Filled from the text fields on each Next press, before validation, so they hold the last
     * typed values even when the press was refused.
     */
    public String name;
    public String contact;

    public String comment;

    public AppointmentDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public AppointmentDialog(Context context, int theme) {
        super(context, theme);
    }



    public static class Builder {
        private Context context;
        private View contentView;
        private EditText etName;
        private EditText etContract;
        private EditText etComment;
        private Button btCancel;
        private Button btNext;
        private DialogInterface.OnClickListener nextOnClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The listener runs only after both checks pass; it must be set before Next is pressed.
         */
        public Builder setNextButton(DialogInterface.OnClickListener listener) {
            nextOnClickListener = listener;
            return this;
        }

        /**
         * These getters read the live fields, so they work only after create has run.
         */
        public String getName()
        {
            return etName.getText().toString();
        }
        public String getContact()
        {
            return etContract.getText().toString();
        }
        public String getComment(){return etComment.getText().toString();}

        public AppointmentDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AppointmentDialog dialog = new AppointmentDialog(context);
            contentView = inflater.inflate(R.layout.dialog_appointment_layout, null);

            etName = (EditText) contentView.findViewById(R.id.tv_nickname);
            etContract = (EditText) contentView.findViewById(R.id.contract);
            etComment = (EditText) contentView.findViewById(R.id.et_comment);

            btCancel = (Button)contentView.findViewById(R.id.cancel);
            btNext = (Button)contentView.findViewById(R.id.next);

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No listener is notified on cancel.
                    dialog.dismiss();
                }
            });
            btNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.name = etName.getText().toString();
                    dialog.contact = etContract.getText().toString();
                    dialog.comment = etComment.getText().toString();
                    // Checks run in order and only the first failure shows a toast: a name of ""
                    // with a contact of "123" gives the name prompt, and the listener is not
                    // called. The comment may be empty, and a name of one space passes, since
                    // TextUtils.isEmpty only tests for null or zero length.
                    if(TextUtils.isEmpty(dialog.name)) {
                        ToastUtil.simpleToast(context,"请输入姓名");
                    }else if (TextUtils.isEmpty(dialog.contact)){
                        ToastUtil.simpleToast(context,"请输入联系方式");
                    }
                    else {
                        // The dialog stays open here; the listener decides whether to dismiss it.
                        nextOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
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
