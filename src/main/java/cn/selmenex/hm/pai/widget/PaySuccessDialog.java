/*
 * Shows a fixed payment-success dialog. Builder.create() inflates its layout, makes the submit
 * button dismiss the dialog, and attaches the layout to a new PaySuccessDialog, which uses
 * CommonDialogStyle unless another theme is given.
 */
package cn.selmenex.hm.pai.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.selmenex.hm.pai.R;

public class PaySuccessDialog extends Dialog {

    public PaySuccessDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public PaySuccessDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Button btn_submit;

        private Context context;

        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 创建所封装的Dialog对话框
         *
         * @return 对话框
         */
        public PaySuccessDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is created first so the click listener can capture it; the returned
            // dialog still needs show().
            final PaySuccessDialog dialog = new PaySuccessDialog(context);
            contentView = inflater.inflate(R.layout.dialog_paysuccess, null);

            // The button has no other action, so tapping it only closes the dialog.
            btn_submit = (Button) contentView.findViewById(R.id.btn_submit);//对话框的确定按钮
            //点击确定按钮关闭对话框
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            if (contentView != null) {
                dialog.setContentView(contentView);
            }

            return dialog;
        }

    }
}
