/*
 * Collects an applicant's profile, a chosen artist type, and identity and work photos, then
 * submits them as an artist application. Tapping an image view records it as the crop target and
 * opens a photo picker. The crop library's callback stores the cropped file path in imageView2url
 * under that view's id and shows the photo. The submit button checks the text fields, the
 * signed-in user and the required photos, then sends the profile through UserUtil.auth. Once the
 * server returns an application id, one upload task starts per stored photo, tagged with that id.
 * imageView2url and imageIndex are saved and restored so picked photos survive the activity being
 * recreated.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.District;
import cn.selmenex.hm.pai.rp.AuthSaveRequestParams;
import cn.selmenex.hm.pai.rp.FileUploadParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.EditTextWatcher;
import cn.selmenex.hm.pai.util.FileUploadAsyncTask;
import cn.selmenex.hm.pai.util.FileUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONObject;

public class AuthActivity extends BasePhotoCropActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static String tag = AuthActivity.class.getSimpleName();
	private Context context;
	
	HMActionBar action_bar;

	EditText et_name;
	
	TextView et_sex;
	
	TextView et_district_name;
	
	EditText et_telephone;
	
	EditText et_seftsign;
	
	RadioButton cb_camera;
	
	RadioButton cb_video;
	
	RadioButton cb_movie;
	
	
	TextView tv_num;
	
	
	ImageView imgv_idcard;
	
	ImageView imgv_idcard_for;
	ImageView imgv_idcard_back;

	ImageView imgv_work1;

	ImageView imgv_work2;

	ImageView imgv_work3;

	ImageView imgv_work4;

	/**
	 * Maps a view id, written as a decimal string, to the local path of the photo cropped for that
	 * view. For example, a crop for a view with id 2131230900 is stored under key "2131230900".
	 * validate and upload read it back by the same key, and handleSavedInstanceState turns each
	 * key back into a view id.
	 */
	public Bundle imageView2url = new Bundle();
	
	
	/**
	 * The view waiting for the next cropped photo. It is null after the activity is recreated, and
	 * onPhotoCropped then looks it up again by imageIndex.
	 */
	private ImageView currentImageView;
	/**
	 * Id of the view waiting for a crop. It is kept as an int so it can be saved in the instance
	 * state and used to find the view after recreation.
	 */
	private int imageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);

		context = this;
		findViews();
		
		// Must run after findViews, since it redraws restored photos into views found by id.
		handleSavedInstanceState(savedInstanceState);
	}

	void findViews() {
		setActionBar();
		et_name =(EditText) findViewById(R.id.et_name);
		et_sex =(TextView) findViewById(R.id.et_sex);
		et_district_name=(TextView) findViewById(R.id.et_district_name);
		et_telephone =(EditText) findViewById(R.id.et_telephone);
		et_seftsign =(EditText) findViewById(R.id.et_seftsign);
		cb_camera =(RadioButton) findViewById(R.id.cb_camera);
		cb_video =(RadioButton) findViewById(R.id.cb_video);
		cb_movie =(RadioButton) findViewById(R.id.cb_movie);
		tv_num =(TextView) findViewById(R.id.tv_num);
		
		imgv_idcard =(ImageView) findViewById(R.id.imgv_idcard);
		imgv_idcard_for =(ImageView) findViewById(R.id.imgv_idcard_for);
		imgv_idcard_back =(ImageView) findViewById(R.id.imgv_idcard_back);
		imgv_work1 =(ImageView) findViewById(R.id.imgv_work1);
		imgv_work2 =(ImageView) findViewById(R.id.imgv_work2);
		imgv_work3 =(ImageView) findViewById(R.id.imgv_work3);
		imgv_work4 =(ImageView) findViewById(R.id.imgv_work4);


		disableRbtn();
		setListeners();
	}

	
	//判断是否需要灰色进行显示不可使用按钮。
	public void disableRbtn() {
		// With no current user, only a network toast is shown, and every type button stays
		// clickable.
		if (HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
		} else {
			// Each type the user already holds, as judged by UserUtil, has its radio button made
			// unclickable so it cannot be chosen again.
			if (UserUtil.isCameraist(HMApplication.getCurrentUser())) {
				cb_camera.setClickable(false);
			}
			if (UserUtil.isVideoist(HMApplication.getCurrentUser())) {
				cb_video.setClickable(false);
			}
			if (UserUtil.isMovieist(HMApplication.getCurrentUser())) {
				cb_movie.setClickable(false);
			}
		}
	}
	
	
	
	
	
	
	private void handleSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {

			// Restores the pending crop target id, so a crop that finishes after recreation still
			// lands in the right view.
			imageIndex = savedInstanceState.getInt("currentImageIndex");

			// Replaces the empty field Bundle with the saved one. Each key is parsed back to a
			// view id, and its stored file path is shown in that view with the round list options.
			imageView2url = savedInstanceState.getBundle("imageView2url");
			Set<String> keySet = imageView2url.keySet();

			for (String key : keySet) {

				ImageView imageView = (ImageView) this.findViewById(new Integer(
						key));
				ImageService.displayImage("file://"
						+ imageView2url.getString(key), imageView,
						DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Both values are read back by handleSavedInstanceState in onCreate. They are not read in
		// onRestoreInstanceState below, which only calls the superclass.
		outState.putInt("currentImageIndex", imageIndex);
		outState.putBundle("imageView2url", imageView2url);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	public void setListeners() {
		// Ties the self-introduction field to tv_num through EditTextWatcher.
		et_seftsign.addTextChangedListener(new EditTextWatcher(et_seftsign,tv_num));

		// All seven image views and the two picker text views are routed to onClick below.
		imgv_idcard.setOnClickListener(this);

		imgv_idcard_for.setOnClickListener(this);
		imgv_idcard_back.setOnClickListener(this);
		imgv_work1.setOnClickListener(this);
		imgv_work2.setOnClickListener(this);
		imgv_work3.setOnClickListener(this);
		imgv_work4.setOnClickListener(this);
		et_sex.setOnClickListener(this);
		et_district_name.setOnClickListener(this);
	}

	/**
	 * Must be called before the picker opens, since onPhotoCropped writes to whatever view and id
	 * are recorded here.
	 */
	public void setCurrentImageView(ImageView imageView) {
		imageIndex = imageView.getId();
		currentImageView = imageView;
	}

	@Override
	public CropParams getCropParams() {
		// Every crop on this screen uses the same shared parameters from Constants.
		return Constants.mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// After recreation currentImageView is lost, so the view is found again from the saved
		// imageIndex.
		if (currentImageView == null) {
			currentImageView = (ImageView) findViewById(imageIndex);
		}
		String filePath = "file://" + uri.getPath();
		imageView2url.putSerializable("" + imageIndex, uri.getPath());

		ImageService.displayImage(filePath, currentImageView, null);
	}

	@Override
	public void onCropCancel() {
		ToastUtil.simpleToast(context, "取消截图");
	}

	@Override
	public void onCropFailed(String message) {
		ToastUtil.simpleToast(context, "截图失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 7 is the one onSelectCity passes to CitiesActivity. The chosen District
		// arrives as the "city" extra, and only its name is shown.
		case 7:
			// A null result intent leaves the current district text unchanged.
			if (data != null) {
				District district = (District) data.getSerializableExtra("city");
				et_district_name.setText(district.getName());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Dispatches by view id. Any of the seven photo slots opens the picker for that slot, the sex
	 * field opens a two-choice dialog, and the district field opens the city list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_work1:
		case R.id.imgv_work2:
		case R.id.imgv_work3:
		case R.id.imgv_work4:
		case R.id.imgv_idcard:
		case R.id.imgv_idcard_for:
		case R.id.imgv_idcard_back:
			imageViewClickHandler(v);
			break;

		case R.id.et_sex:
			onSexBtnClickListener();
			break;
		case R.id.et_district_name:
			onSelectCity();
			break;
		default:
			break;
		}
	}

	/**
	 * Records the tapped slot before opening the selector dialog, so the later crop callback knows
	 * where the picture goes.
	 */
	void imageViewClickHandler(View view) {
		setCurrentImageView((ImageView) view);
		DialogUtil.callOutPhotoSelectorDialog2(context);
	}

	void onSexBtnClickListener() {

		// The first listener passed to sexDialog sets the text to male, and the second sets it to
		// female.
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
	void onSelectCity() {
		Intent intent = new Intent(context, CitiesActivity.class);
		// The result comes back through onActivityResult with the same code 7.
		startActivityForResult(intent, 7);
	}
	
	private void setActionBar() {
		action_bar = (HMActionBar) findViewById(R.id.action_bar);
		action_bar.setTitle("申请成为艺术家");
		action_bar.setLeftImageResource(R.drawable.common_back_icon);
		action_bar.setRightText("提交");
		// The right-hand action bar text submits the application.
		action_bar.setRightViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAuthHandler();
			}
		});
	}

	
	/**
	 * 认证认证请求
	 */
	public void onAuthHandler() {
		// Reads all five text fields first. If any is empty, submission stops with a single prompt
		// to complete the profile, before the user or photos are checked.
		String sex = et_sex.getText().toString();
		final String district_name = et_district_name.getText().toString();
		final String tel = et_telephone.getText().toString();
		final String selfsign = et_seftsign.getText().toString();
		final String name = et_name.getText().toString();
		if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(district_name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(selfsign)
				|| TextUtils.isEmpty(name)) {
			ToastUtil.simpleToastCenter(context, "请补全个人信息");
		} else if (HMApplication.getCurrentUser() == null) {
			// Refused as in disableRbtn: there is no token to apply with.
			ToastUtil.checkNetToast(context);
		} else {
			// When a required photo is missing, validate shows its own toast and nothing is sent.
			if (validate()) {
				AuthSaveRequestParams authSaveRequestParams = new AuthSaveRequestParams();
				authSaveRequestParams.token = HMApplication.getCurrentUser().getToken();
				authSaveRequestParams.name = name;
				// Only the first checked type, in the order camera, video, movie, is used. When
				// none is checked, authtype is left unset here.
				if (cb_camera.isChecked()) {
					authSaveRequestParams.authtype = AuthSaveRequestParams.AuthType.CAMERA;
				} else if (cb_video.isChecked()) {
					authSaveRequestParams.authtype = AuthSaveRequestParams.AuthType.VIDEO;
				} else if (cb_movie.isChecked()) {
					authSaveRequestParams.authtype = AuthSaveRequestParams.AuthType.MOVIE;
				}

				authSaveRequestParams.sex = sex;
				authSaveRequestParams.district_name = district_name;
				authSaveRequestParams.tel = tel;
				authSaveRequestParams.selfsign = selfsign;
				// The video URL is always sent as the placeholder "-".
				authSaveRequestParams.videourl = "-";
				
				// Uploading starts only after the server accepts the profile, because each photo
				// must carry the application id that this callback receives.
				OnSuccessListener<String> onSuccess = new OnSuccessListener<String>(){
					@Override
					public void onSuccess(String authid) {
						upload(authid);
					}
				};
				UserUtil.auth(context, authSaveRequestParams, onSuccess);
			}
		}
	}

	/**
	 * Returns true only when the group photo with the ID card and both sides of the ID card have
	 * stored paths. The work photos are read but optional, so a missing one never fails
	 * validation. Each failure shows a toast naming what is missing; for example, with the group
	 * photo present but no back side, it asks for both sides.
	 */
	boolean validate() {

		boolean result = false;

		String idcard_path = imageView2url.getString(imgv_idcard
				.getId()+"");

		String imgv_idcard_for_path = imageView2url.getString(imgv_idcard_for
				.getId()+"");

		String imgv_idcard_back_path = imageView2url
				.getString(imgv_idcard_back.getId()+"");

		String imgv_work1_path = imageView2url.getString(imgv_work1
				.getId()+"");
		String imgv_work2_path = imageView2url.getString(imgv_work2
				.getId()+"");
		String imgv_work3_path = imageView2url.getString(imgv_work3
				.getId()+"");
		String imgv_work4_path = imageView2url.getString(imgv_work4
				.getId()+"");
		if (TextUtils.isEmpty(idcard_path)) {
			ToastUtil.simpleToast(context, "请上传个人与身份证合影照");
		} else if (TextUtils.isEmpty(imgv_idcard_for_path)
				|| TextUtils.isEmpty(imgv_idcard_back_path)) {
			ToastUtil.simpleToast(context, "请上传身份证正反面");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 文件上传
	 */
	public void upload(String authid) {
		// Runs validate again, so the three required paths are known to be non-empty before the
		// identity uploads start.
		if (validate()) {
			
			String idcard_path = imageView2url.getString(imgv_idcard
					.getId()+"");

			String imgv_idcard_for_path = imageView2url.getString(imgv_idcard_for
					.getId()+"");
			String imgv_idcard_back_path = imageView2url.getString(imgv_idcard_back
					.getId()+"");

			String imgv_work1_path = imageView2url.getString(imgv_work1
					.getId()+"");
			String imgv_work2_path = imageView2url.getString(imgv_work2
					.getId()+"");
			String imgv_work3_path = imageView2url.getString(imgv_work3
					.getId()+"");
			String imgv_work4_path = imageView2url.getString(imgv_work4
					.getId()+"");
			
			// The three identity photos each go out with their own keytype through the overloads
			// below. Work photos are sent only for slots that hold a path, so an empty slot is
			// skipped.
			uploadIdentity(idcard_path, authid);
			uploadIdentityFor(imgv_idcard_for_path, authid);
			uploadIdentityBack(imgv_idcard_back_path, authid);

			if (!TextUtils.isEmpty(imgv_work1_path)) {
				uploadPersionalWork(imgv_work1_path, authid);
			}
			if (!TextUtils.isEmpty(imgv_work2_path)) {
				uploadPersionalWork(imgv_work2_path, authid);
			}
			if (!TextUtils.isEmpty(imgv_work3_path)) {
				uploadPersionalWork(imgv_work3_path, authid);
			}
			if (!TextUtils.isEmpty(imgv_work4_path)) {
				uploadPersionalWork(imgv_work4_path, authid);
			}
		}
	}

	/**
	 * The three wrappers differ only in the keytype string they pass, which marks which identity
	 * photo the server receives.
	 */
	private void uploadIdentity(String path, String authid) {
		uploadIdentity(path, "11", authid);
	}

	private void uploadIdentityFor(String path, String authid) {
		uploadIdentity(path, "14", authid);
	}

	private void uploadIdentityBack(String path, String authid) {
		uploadIdentity(path, "15", authid);
	}

	/**
	 * Builds one upload with the photo under the form field temp_file, tagged by keytype and the
	 * application id, and starts it at once. The identity tasks are independent, and each reports
	 * its own success or failure with a toast.
	 */
	private void uploadIdentity(String path, String keytype, String authid) {
		final FileUploadParams fileUploadParams = new FileUploadParams();
		fileUploadParams.keytype = keytype;
		fileUploadParams.keyid = authid;
		fileUploadParams.duration = "0";
		fileUploadParams.orderby = "0";
		fileUploadParams.content = "无";
		// Reads the token again for each upload rather than reusing the one sent with the profile.
		fileUploadParams.token = HMApplication.getCurrentUser().getToken();

		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", path);

		String url = HMApplication
				.getRemoteInterfaceUrl(Constants.FILE_UPLOAD_URL_SUFFIX);
		FileUploadAsyncTask fileUpload = new FileUploadAsyncTask(context, url,
				fileUploadParams, files,
				new FileUploadAsyncTask.SimpleFileUploadListener(context) {

					@Override
					public void onSuccess(JSONObject response) {
						ToastUtil.simpleToast(AuthActivity.this.context, "证件照上传成功");

					}

					@Override
					public void onFailure(JSONObject response) {
						ToastUtil.simpleToast(AuthActivity.this.context, "证件照上传失败");

					}

				});
		fileUpload.execute();
	}

	/**
	 * Works like uploadIdentity but with a fixed keytype for works. On success the local cropped
	 * file at path is deleted; on failure nothing is shown and the file is kept.
	 */
	private void uploadPersionalWork(final String path, String authid) {
		final FileUploadParams fileUploadParams = new FileUploadParams();
		fileUploadParams.keytype = "12";
		fileUploadParams.keyid = authid;
		fileUploadParams.duration = "0";
		fileUploadParams.orderby = "0";
		fileUploadParams.content = "无";
		fileUploadParams.token = HMApplication.getCurrentUser().getToken();

		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", path);

		String url = HMApplication
				.getRemoteInterfaceUrl(Constants.FILE_UPLOAD_URL_SUFFIX);
		FileUploadAsyncTask fileUpload = new FileUploadAsyncTask(context, url,
				fileUploadParams, files,
				new FileUploadAsyncTask.SimpleFileUploadListener(context) {

					@Override
					public void onSuccess(JSONObject response) {
						FileUtil.deleteFile(new File(path));

					}

					@Override
					public void onFailure(JSONObject response) {

					}

				});
		fileUpload.execute();
	}

}
