/*
 * Builds a themed dialog from one shared layout. The Builder's setters only record titles,
 * messages, button labels, listeners, input text and a custom view. create() then inflates the
 * layout, looks up its parts, shows and fills just the parts whose data was supplied, and attaches
 * the result to a new CommonDialog. Each button click runs the caller's listener, if one was
 * given, with the matching DialogInterface button constant, then disables that button and
 * dismisses the dialog. The Builder keeps the view references from its latest create() call, which
 * is what lets getEditTextString() read the input box while the dialog is showing.
 */
package cn.selmenex.hm.pai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;

/**
 * 自定义公用的对话框
 *
 */
public class CommonDialog extends Dialog {

    /**
     * Uses the shared CommonDialogStyle theme, the same default that PaySuccessDialog uses.
     */
    public CommonDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    /**
     * Lets a caller pass any other theme resource instead of the default style.
     */
    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters can be called in any order and return this for chaining. No view is touched until
     * create() runs, so the setters only record values.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        /**
         * Styled message text. When both this and the plain message are set, create() applies this
         * one second, so it replaces the plain text.
         */
        private SpannableString sp;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;//中间按钮

        /**
         * Initial content of the input box. A null or empty value keeps the input container
         * hidden.
         */
        private String text;

        /**
         * -1 means no gravity was set, so the message keeps the gravity declared in the layout.
         * Any other value is passed unchanged to TextView.setGravity.
         */
        private int textGravity = -1;

        private DialogInterface.OnClickListener positiveOnClickListener;
        private DialogInterface.OnClickListener negativeOnClickListener;
        private DialogInterface.OnClickListener neutralOnClickListener;

        /**
         * View references are filled in by create(). They stay null until create() runs and are
         * replaced on every later call.
         */
        private TextView tvTitle, tvMessage;
        private Button btPositive, btNegative, btNeutral;
        private View vDivide2px, vDivide1px1, vDivide1px2;
        private FrameLayout frameLayout;
        private EditText etText;

        private View contentView;

        private LinearLayout linearLayout;
        private View customView;

        /**
         * The context is used for resource lookups in the int setters and for inflation and dialog
         * construction in create().
         */
        public Builder(Context context) {
            this.context = context;
        }


        /**
         * 对话框标题
         *
         * @param title 字符串
         * @return Builder对象
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 对话框标题
         *
         * @param id 字符串资源id
         * @return Builder对象
         */
        public Builder setTitle(int id) {
            this.title = (String) context.getText(id);
            return this;
        }

        /**
         * 设置对话框信息
         *
         * @param message 字符串
         * @return Builder对象
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置对话框信息
         *
         * @param id 字符串资源id
         * @return Builder对象
         */
        public Builder setMessage(int id) {
            this.message = (String) context.getText(id);
            return this;
        }

        /**
         * 设置对话框信息
         *
         * @param sp 字符串
         * @return Builder对象
         */
        public Builder setMessage(SpannableString sp) {
            this.sp = sp;
            return this;
        }

        /**
         * 设置对话框中的信息的对齐方式
         *
         * @param gravity 对齐方式
         * @return Builder对象
         */
        public Builder setGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        /**
         * 设置确定按钮的信息及监听器
         *
         * @param text                     字符串，按钮显示的文字
         * @param positiveOnClickListener 事件
         * @return Builder对象
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener positiveOnClickListener) {
            this.positiveButtonText = text;
            this.positiveOnClickListener = positiveOnClickListener;
            return this;
        }

        /**
         * 设置确定按钮的信息及监听器
         *
         * @param text                     字符串id，按钮显示的文字
         * @param positiveOnClickListener 事件
         * @return Builder对象
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener positiveOnClickListener) {
            this.positiveButtonText = (String) context.getText(text);
            this.positiveOnClickListener = positiveOnClickListener;
            return this;
        }

        /**
         * 设置取消按钮的信息及监听器
         *
         * @param text                     字符串，按钮显示的文字
         * @param negativeOnClickListener 事件
         * @return Builder对象
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener negativeOnClickListener) {
            this.negativeButtonText = text;
            this.negativeOnClickListener = negativeOnClickListener;
            return this;
        }

        /**
         * 设置取消按钮的信息及监听器
         *
         * @param text                     字符串id，按钮显示的文字
         * @param negativeOnClickListener 事件
         * @return Builder对象
         */
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener negativeOnClickListener) {
            this.negativeButtonText = (String) context.getText(text);
            this.negativeOnClickListener = negativeOnClickListener;
            return this;
        }


        public Builder setNeutralButton(String text, DialogInterface.OnClickListener neutralOnClickListener) {
            this.neutralButtonText = text;
            this.neutralOnClickListener = neutralOnClickListener;
            return this;
        }

        public Builder setNeutralButton(int text, DialogInterface.OnClickListener neutralOnClickListener) {
            this.neutralButtonText = (String) context.getText(text);
            this.neutralOnClickListener = neutralOnClickListener;
            return this;
        }

        /**
         * 设置输入框里的文字
         *
         * @param text String,输入框里面的文字；
         * @return Builder对象
         */
        public Builder setEditText(String text) {
            this.text = text;
            return this;
        }

        /**
         * 获取输入框的字符串
         *
         * @return 输入框的字符串
         */
        public String getEditTextString() {
            // etText is only assigned inside create(). This therefore returns null before the
            // first create(). Afterwards it returns the current contents of the most recently
            // created dialog's box, including anything the user typed.
            if (etText != null) {
                return etText.getText().toString();
            }

            return null;
        }

        /**
         * 设置用户自定义的视图
         *
         * @param customView 视图View
         * @return Builder对象
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * 创建所封装的Dialog对话框
         *
         * @return 对话框
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is created before any listener is attached, so the click handlers below
            // can capture it as a final local.
            final CommonDialog dialog = new CommonDialog(context);
            // The layout is inflated with no parent; the dialog becomes its parent through
            // setContentView at the end of this method.
            contentView = inflater.inflate(R.layout.dialog_common, null);//获取对话框的布局视图

            tvTitle = (TextView) contentView.findViewById(R.id.tv_title_dialog_common);//对话框的标题View
            tvMessage = (TextView) contentView.findViewById(R.id.tv_message_dialog_common);//对话框的信息View
            btPositive = (Button) contentView.findViewById(R.id.bt_positive_common_dialog);//对话框的确定按钮
            btNegative = (Button) contentView.findViewById(R.id.bt_negative_common_dialog);//对话框的取消按钮
            btNeutral = (Button) contentView.findViewById(R.id.bt_neutral_common_dialog);//对话框的中间按钮

            vDivide2px = contentView.findViewById(R.id.view_divide_2px_dialog_common);//分隔线
            vDivide1px1 = contentView.findViewById(R.id.view_divide_1px_dialog_common_1);//分隔线
            vDivide1px2 = contentView.findViewById(R.id.view_divide_1px_dialog_common_2);//分隔线

            frameLayout = (FrameLayout) contentView.findViewById(R.id.frameLayout_dialog_common);//自定义Frame容器
            etText = (EditText) contentView.findViewById(R.id.et_dialog_common);//获取EditText

            linearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_custom_content);//自定义LinearLayout容器

            // A part is made visible only when its data is non-empty and its view exists in the
            // layout. Otherwise it keeps the visibility the layout declares. A shown title also
            // reveals the 2px divider.
            if (!TextUtils.isEmpty(title) && tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                vDivide2px.setVisibility(View.VISIBLE);

                tvTitle.setText(title);
            }

            if (!TextUtils.isEmpty(message) && tvMessage != null) {
                tvMessage.setVisibility(View.VISIBLE);

                tvMessage.setText(message);
            }
            // Example: setMessage("a") followed by setMessage(span) displays the span, because
            // this block runs after the plain-text block and overwrites its text.
            if (null != sp && tvMessage != null) {
                tvMessage.setVisibility(View.VISIBLE);

                tvMessage.setText(sp);
            }

            // Gravity is applied whether or not a message was set, but only when it differs from
            // the -1 sentinel.
            if (textGravity != -1 && tvMessage != null) {
                tvMessage.setGravity(textGravity);
            }

            // An empty string counts as unset, so setEditText("") leaves the input container
            // hidden and does not write to etText.
            if (!TextUtils.isEmpty(text) && frameLayout != null) {
                frameLayout.setVisibility(View.VISIBLE);

                if (etText != null) {
                    etText.setText(text);
                }
            }

            // The container is shown only when a custom view was supplied. The view is added with
            // wrap-content width and height, after whatever the container already holds.
            if (customView != null && linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(customView, lp);
            }

            // A button appears only when its label is non-empty. A listener set with an empty
            // label is never attached.
            if (!TextUtils.isEmpty(positiveButtonText) && btPositive != null) {
                btPositive.setVisibility(View.VISIBLE);

                btPositive.setText(positiveButtonText);
                // With a listener, the caller's code runs first with BUTTON_POSITIVE. The button
                // is then made unclickable, so another tap before the dismissal finishes cannot
                // fire it again. Finally the dialog closes.
                if (positiveOnClickListener != null) {
                    btPositive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            btPositive.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                } else {//如果没有设置监听事件，默认的点击事件
                    // Without a listener the button still closes the dialog, so a label alone
                    // gives a plain close button.
                    btPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btPositive.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                }
            }

            // Same pattern as the positive button, but it passes BUTTON_NEGATIVE and also shows
            // the first 1px divider.
            if (!TextUtils.isEmpty(negativeButtonText) && btNegative != null) {
                btNegative.setVisibility(View.VISIBLE);

                if (vDivide1px1 != null) {
                    vDivide1px1.setVisibility(View.VISIBLE);
                }

                btNegative.setText(negativeButtonText);
                if (negativeOnClickListener != null) {
                    btNegative.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeOnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            btNegative.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                } else {//如果没有设置监听事件，默认的点击事件
                    btNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btNegative.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                }
            }


            // Same pattern again, passing BUTTON_NEUTRAL and showing the second 1px divider. Each
            // extra button thus brings its own separator.
            if (!TextUtils.isEmpty(neutralButtonText) && btNeutral != null) {
                btNeutral.setVisibility(View.VISIBLE);

                if (vDivide1px2 != null) {
                    vDivide1px2.setVisibility(View.VISIBLE);
                }

                btNeutral.setText(neutralButtonText);
                if (neutralOnClickListener != null) {
                    btNeutral.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            neutralOnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                            btNeutral.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                } else {//如果没有设置监听事件，默认的点击事件

                    btNeutral.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btNeutral.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                }
            }


            // contentView was assigned by the inflate call above, so this branch runs whenever
            // inflation returned.
            if (contentView != null) {
                dialog.setContentView(contentView);
            }


            // The dialog is returned without being shown; the caller still calls show().
            return dialog;
        }

    }

}
