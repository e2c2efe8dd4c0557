/*
 * Shows a user's profile for editing and saves it. onCreate fills the fields from a User passed in
 * the "data" extra, or from the signed-in user. Tapping a row opens a dedicated editor activity or
 * dialog, and onActivityResult writes its result back into the matching field. The avatar is
 * picked and cropped through the BasePhotoCropActivity flow, and its local path in avatarPath
 * survives recreation through the saved-state bundle. The action bar's confirm button validates
 * the fields, starts the avatar upload when a cropped image exists, and sends the text fields
 * through UserUtil.clientSave. The activity closes from the upload callback when there is an
 * avatar, and from the save callback otherwise.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.District;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.rp.FileUploadParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.FileUploadAsyncTask;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.HashMap;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONObject;

public class ProfileActivity extends BasePhotoCropActivity implements View.OnClickListener {
    private static String tag = ProfileActivity.class.getSimpleName();

    ImageView img_avatar;

    EditText et_nickname;
    EditText et_sex;
    EditText et_contact;
    EditText et_district_name;
    TextView et_seftsign;

    LinearLayout btn_nickname;
    LinearLayout btn_sex;
    LinearLayout btn_contact;
    LinearLayout btn_district_name;
    LinearLayout btn_selfsign;

    HMActionBar action_bar;

    private Context context;

    User user;
    /**
     * Local path of the cropped avatar, null until a crop succeeds or state is restored. A
     * non-empty value both triggers the upload on save and stops the save callback from closing
     * the activity.
     */
    private String avatarPath = null;

    /**
     * Must run after setContentView. It also builds the action bar and ends by attaching
     * listeners, so every field that setListeners uses is already assigned.
     */
    void findViews() {
        // actionbar
        setActionBar();
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_sex = (EditText) findViewById(R.id.et_sex);
        et_contact = (EditText) findViewById(R.id.et_contact);
        et_district_name = (EditText) findViewById(R.id.et_district_name);
        et_seftsign = (TextView) findViewById(R.id.et_seftsign);
        // The avatar image is looked up under the icon_trade_type id, and onClick matches that
        // same id to open the photo selector.
        img_avatar = (ImageView) findViewById(R.id.icon_trade_type);

        // button
        btn_nickname = (LinearLayout) findViewById(R.id.btn_nickname);
        btn_sex = (LinearLayout) findViewById(R.id.btn_sex);
        btn_contact = (LinearLayout) findViewById(R.id.btn_contact);
        btn_district_name = (LinearLayout)findViewById(R.id.btn_district_name);
        btn_selfsign = (LinearLayout)findViewById(R.id.btn_selfsign);
        // set listeners
        setListeners();
    }

    /**
     * Copies the user's fields into the views. A null user leaves the layout as inflated.
     */
    private void setEntity(User user) {
        if (user!=null){
            ImageService.displayImage(user.getAvatar(), img_avatar, DisplayImageOptionsConstants.PROFILE_AVATAR);
            et_nickname.setText(user.getNickname());
            et_sex.setText(user.getSex());
            et_contact.setText(user.getTel());
            et_district_name.setText(user.getDistrict_name());
            et_seftsign.setText(user.getSelfsign());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        findViews();
        // A User serialized under "data" takes priority; when there are no extras, the signed-in
        // user from HMApplication is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            user = (User) bundle.getSerializable("data");
            setEntity(user);
        }else {
            user = HMApplication.getCurrentUser();
            setEntity(user);
        }
        // Runs after setEntity so that a restored cropped image replaces the avatar just loaded
        // from the user.
        handleSavedInstanceState(savedInstanceState);
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Null here if no crop had happened before the state was saved, which skips the
            // display below.
            avatarPath =  savedInstanceState.getString("avatarPath");
            // only show a cropped avatar if one was chosen before the restart
            if (!TextUtils.isEmpty(avatarPath)) {
                ImageService.displayImage("file://" + avatarPath, img_avatar, DisplayImageOptionsConstants.PROFILE_AVATAR);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the cropped file path so that handleSavedInstanceState can show it again after
        // the activity is recreated.
        outState.putString("avatarPath", avatarPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public CropParams getCropParams() {
       // Every crop in this screen uses the single CropParams instance held in Constants.
       return Constants.mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Only the path is kept here. The file is uploaded later, when the user saves, not at crop
        // time.
        avatarPath = uri.getPath();
        ImageService.displayImage("file://" + avatarPath, img_avatar, DisplayImageOptionsConstants.PROFILE_AVATAR);
    }

    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {

    }

    @Override
    public void onClick(View v) {
        // Each row layout and its field share one case, so a tap on either opens the same editor.
        // Request codes 5 to 8 tell onActivityResult which field to update.
        switch (v.getId()) {
            case R.id.btn_sex:
            case R.id.et_sex:
                onSexBtnClickListener();
                break;
            case R.id.btn_district_name:
            case R.id.et_district_name:
                Intent intent = new Intent(context, CitiesActivity.class);
                startActivityForResult(intent, 7);
                break;
            case R.id.icon_trade_type:
                // A photo chosen from this dialog comes back through the crop flow into
                // onPhotoCropped.
                DialogUtil.callOutPhotoSelectorDialog2(context);
                break;
            case R.id.btn_nickname:
            case R.id.et_nickname:
                Intent nicknameIntent = new Intent(context, ProfileNickNameEditActivity_.class);
                // The editor receives the current text as "value", so it opens already filled in.
                nicknameIntent.putExtra("value", et_nickname.getText().toString());
                startActivityForResult(nicknameIntent, 5);
                break;
            case R.id.btn_contact:
            case R.id.et_contact:
                Intent contactIntent = new Intent(context, ProfileContactEditActivity_.class);
                contactIntent.putExtra("value", et_contact.getText().toString());
                startActivityForResult(contactIntent, 6);
                break;
            case R.id.btn_selfsign:
                Intent selfsignIntent = new Intent(context, ProfileSelfsignEditActivity_.class);
                selfsignIntent.putExtra("value", et_seftsign.getText().toString());
                startActivityForResult(selfsignIntent, 8);
                break;
            default:
                break;
        }
    }

    /**
     * Routes taps to onClick. The self-sign text view gets no listener of its own; only its row
     * does.
     */
    public void setListeners() {
        img_avatar.setOnClickListener(this);
        btn_sex.setOnClickListener(this);
        btn_nickname.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        btn_district_name.setOnClickListener(this);
        btn_selfsign.setOnClickListener(this);
        findViewById(R.id.et_sex).setOnClickListener(this);
        findViewById(R.id.et_contact).setOnClickListener(this);
        findViewById(R.id.et_nickname).setOnClickListener(this);
        findViewById(R.id.et_district_name).setOnClickListener(this);
    }

    // 设置性别
    public void onSexBtnClickListener() {
        // The first listener writes 男 and the second writes 女 into the field. Nothing is sent to
        // the server until save.
        DialogUtil.sexDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                et_sex.setText("男");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                et_sex.setText("女");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch uses the request code only. A null data intent, as when an editor is left with
        // back, leaves the field unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (data != null) {
                    String nickname = data.getStringExtra("nickname");
                    Log.d("TAG", "nickname:" + nickname);
                    et_nickname.setText(nickname);
                }
                break;
            case 6:
                if (data != null) {
                    String contact = data.getStringExtra("contact");
                    Log.d("TAG", String.format("contact:%s", contact));
                    et_contact.setText(contact);
                }
                break;
            case 7:
                if (data != null) {
                    // The cities screen returns a District under "city", and only its name is
                    // shown.
                    District district = (District) data.getSerializableExtra("city");
                    et_district_name.setText(district.getName());
                }
                break;
            case 8:
                if (data != null) {
                    // The self-sign editor returns 无 when its text was cleared, so this field is
                    // never emptied by that path.
                    et_seftsign.setText(data.getStringExtra("selfsign"));
                }
                break;
            default:
                break;
        }
    }

    private void uploadAvatar() {
        // Does nothing when no avatar has been cropped.
        if (avatarPath!=null && !"".equals(avatarPath)){
            // Needs a signed-in user with a non-empty token. Otherwise only a toast is shown and
            // no upload starts.
            if (HMApplication.getCurrentUser() != null &&
                    HMApplication.getCurrentUser().getToken() != null && !"".equals(HMApplication.getCurrentUser().getToken())) {
                // images
                FileUploadParams fileUploadParams = new FileUploadParams();
                fileUploadParams.keytype = "1";
                fileUploadParams.keyid = "0";
                fileUploadParams.duration = "0";
                fileUploadParams.orderby = "0";
                fileUploadParams.content = "无";
                fileUploadParams.token = HMApplication.getCurrentUser().getToken();
                HashMap<String, String> files = new HashMap<String, String>();
                // The cropped file is sent under the form field name temp_file. The other
                // parameters above are fixed values.
                files.put("temp_file", avatarPath);
                String url = HMApplication.getRemoteInterfaceUrl(Constants.FILE_UPLOAD_URL_SUFFIX);
                FileUploadAsyncTask fileUpload = new FileUploadAsyncTask(context, url, fileUploadParams, files, new FileUploadAsyncTask.SimpleFileUploadListener(context) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A user without an id triggers a login with the temporary credentials
                        // from Constants instead of closing. Otherwise the upload's success is
                        // what closes the screen when an avatar was chosen.
                        if (user.getId() == null){
                            LoginUtil.login(context, Constants.temp_username,Constants.temp_password);
                        }else{
                            finish();
                        }

                    }
                });
                fileUpload.execute();
            } else {
                ToastUtil.simpleToast(context, "请检查网络");
            }
        }

    }

    /**
     * Validates in two passes. The first rejects the 无 placeholder in nickname, contact and
     * district; the second rejects an empty nickname, sex, contact or district. For example, a
     * nickname of 无 shows the toast and returns before any upload or save starts.
     */
    private void onSaveBtnClickListener() {
        final String nickname = et_nickname.getText().toString();
        final String sex = et_sex.getText().toString();
        final String tel = et_contact.getText().toString();
        final String district_name = et_district_name.getText().toString();
        final String seftsign = et_seftsign.getText().toString();
        if ("无".equals(nickname)
                || "".equals(sex)
                || "无".equals(tel)
                || "无".equals(district_name)) {
            ToastUtil.simpleToastCenter(context, "请补全个人信息");
            return;
        }
        if ("".equals(nickname)
                || "".equals(sex)
                || "".equals(tel)
                || "".equals(district_name)) {
            ToastUtil.simpleToastCenter(context, "请补全个人信息");
            return;
        }
        // The upload is started before the profile save. Whether avatarPath is set decides which
        // of the two callbacks finishes the activity.
        uploadAvatar();
        UserUtil.clientSave(context,nickname, sex,tel,district_name,seftsign,new OnSuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // With an avatar pending, closing is left to the upload callback, so the screen
                // stays open until that callback runs.
                if (TextUtils.isEmpty(avatarPath)){
                    finish();
                }
            }
        });
    }
    // 自定义 ActionBar
    private void setActionBar() {
        action_bar = (HMActionBar) findViewById(R.id.action_bar);
        action_bar.setTitle("资料编辑");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
        action_bar.setRightText("确定");
        // The right-side 确定 text acts as the save button for the whole profile.
        action_bar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveBtnClickListener();
            }
        });
    }
}
