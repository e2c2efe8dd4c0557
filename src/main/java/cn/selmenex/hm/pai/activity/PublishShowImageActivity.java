/*
 * Lets a logged-in user write a photo post, attach up to four cropped photos, and publish it in
 * two stages. publish first posts the text to the blog-add endpoint with blog_type "0" and
 * placeholder values for fields it does not use. From the reply's infor[0].blog_id it then starts
 * one FileUploadAsyncTask per photo, each tied to that id and ordered by list position. Each crop
 * appends its local path to imagePaths, and updateLayout rebuilds the thumbnail row from that
 * list, which is also the only state kept across recreation.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.rp.FileUploadParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.EditTextWatcher;
import cn.selmenex.hm.pai.util.FileUploadAsyncTask;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.KeyBoardUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:PublishShowImageActivity
 * Description 晒图
 */
public class PublishShowImageActivity extends BasePhotoCropActivity implements View.OnClickListener {

    private Context context;

    // 布局变量
    private EditText et_content;
    private static String tag = PublishShowImageActivity.class.getSimpleName();
    private ImageButton btn_publish;
    private LinearLayout linearLayout = null;
    private ImageView currentImageView;// 当前正在操作的服务图片
    private List<String> imagePaths = new ArrayList<String>();
    private TextView num;
    private TextView text;
    private HMActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_showimage);
        this.context = this;
        findViews();
        handleSavedInstanceState(savedInstanceState);
    }

    /**
     * 处理可能会保存的Bundle里面的数据
     */
    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only the path list is restored, and the thumbnails are rebuilt from it at once
            // because findViews has already run.
            imagePaths = savedInstanceState.getStringArrayList("imagePaths");
            updateLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("imagePaths", (ArrayList<String>) imagePaths);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void findViews() {
        setActionBar();
        linearLayout = (LinearLayout) findViewById(R.id.imgs_publish);
        text = (TextView) findViewById(R.id.text);
        btn_publish = (ImageButton) findViewById(R.id.btn_publish);
        num = (TextView) findViewById(R.id.tv_num);
        et_content = (EditText) findViewById(R.id.con_content);
        setListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the photo picker; the crop result comes back through onPhotoCropped.
            case R.id.btn_publish:
                DialogUtil.callOutPhotoSelectorDialog2(this.context);
                break;
        }
    }

    public void setListeners() {
        btn_publish.setOnClickListener(this);
        et_content.addTextChangedListener(new EditTextWatcher(et_content, num));
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("晒图");
        mActionBar.setLeftImageResource(R.drawable.login_index_close_icon);
        mActionBar.setRightText("发布");
        mActionBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * 发布晒图
     */
    public void publish() {
        // Content is trimmed, so text made only of spaces counts as empty.
        final String contentStr = et_content.getText().toString().trim();

        if (TextUtils.isEmpty(contentStr)) {
            ToastUtil.simpleToastCenter(this.context, "请填写晒图内容");
        } else {
            String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_ADD_URL_SUFFIX);

            // An empty endpoint URL and a missing logged-in user both lead to the same network
            // hint.
            if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
                ToastUtil.simpleToastCenter(this.context, "请检查网络");
            } else if (TextUtils.isEmpty(contentStr)) {
                ToastUtil.simpleToastCenter(this.context, "发布失败，请重新发布");
                Log.d(tag, "非法的请求数据");
            } else if (this.imagePaths.size() == 0) {
                ToastUtil.simpleToastCenter(this.context, "请至少上传一张晒图");
            } else {

                // 构造添加博客请求数据
                Map<String, String> mparams = new HashMap<String, String>();
                // The blog entry is created first with only the text. Fields this post type does
                // not use are filled with the placeholder "无", and blog_type is "0".
                mparams.put("token", HMApplication.getCurrentUser().getToken());
                mparams.put("id", "无");
                mparams.put("blog_type", "0");
                mparams.put("price", "无");
                mparams.put("name", "无");
                mparams.put("nearbytype", "无");
                mparams.put("videourl", "无");
                mparams.put("products", "无");
                mparams.put("tel", "无");
                mparams.put("company_address", "无");
                mparams.put("lat", "无");
                mparams.put("lng", "无");
                mparams.put("content", contentStr);
                // 发布博客
                HttpUtil.loadJsonObject(url, mparams, "发布晒图",
                        new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // The new entry's id is read from the first element of the
                                    // "infor" array. A reply without it raises JSONException,
                                    // which is only printed, so no upload starts and the screen
                                    // stays open.
                                    String blog_id = response.getJSONArray("infor").getJSONObject(0).getString("blog_id");
                                    ToastUtil.simpleToastCenter(PublishShowImageActivity.this.context, "发布成功");
                                    if (imagePaths.size() == 0) {
                                        finish();
                                    }
                                    // The uploads run as separate async tasks that are all started
                                    // together. Each one carries keytype "2", the blog id, and its
                                    // list position as orderby; for example, the third photo sends
                                    // orderby "2".
                                    for (int i = 0; i < imagePaths.size(); i++) {
                                        final int index = i;
                                        String url = HMApplication.getRemoteInterfaceUrl(Constants.FILE_UPLOAD_URL_SUFFIX);
                                        FileUploadParams fileUploadParams = new FileUploadParams();
                                        fileUploadParams.token = HMApplication.getCurrentUser().getToken();
                                        fileUploadParams.keytype = "2";
                                        fileUploadParams.keyid = blog_id;
                                        fileUploadParams.duration = "0";
                                        fileUploadParams.orderby = i + "";
                                        fileUploadParams.content = "无";
                                        Map<String, String> files = new HashMap<String, String>();
                                        files.put("temp_file", imagePaths.get(i));
                                        new FileUploadAsyncTask(PublishShowImageActivity.this.context, url, fileUploadParams, files, new FileUploadAsyncTask.SimpleFileUploadListener(PublishShowImageActivity.this.context) {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                super.onSuccess(response);
                                                // The screen closes when the upload with the last
                                                // index reports success. With three photos that is
                                                // index 2, regardless of when indexes 0 and 1
                                                // finish.
                                                if (index == imagePaths.size() - 1) {
                                                    finish();
                                                }
                                            }
                                        }).execute();
                                    }
                                    // 关闭软盘
                                    KeyBoardUtil.close(PublishShowImageActivity.this.context);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    public void setCurrentImageView(ImageView imageView) {
        this.currentImageView = imageView;
    }

    @Override
    public CropParams getCropParams() {
        // Returns the shared static crop settings from Constants.
        return Constants.mCropParams;
    }

    //这里为拍照或者截取图片的成功后调取的方法，
    @Override
    public void onPhotoCropped(Uri uri) {
        //在用户裁剪图片后，会获得裁剪后图片的的URI，根据这个URI我们就可以得到我们想要的图片Bitmap。
        Log.d(tag, uri.getPath());
        // No limit is checked here. updateLayout hides the add button once the list reaches four.
        imagePaths.add(uri.getPath());
        updateLayout();
    }

    @Override
    public void onCropCancel() {
        ToastUtil.simpleToast(context, "取消截图");
    }

    @Override
    public void onCropFailed(String message) {

    }

    /**
     * 绘制晒图
     */
    private void updateLayout() {
        // Rebuilds from scratch on every call: all earlier rows are removed and a single new
        // horizontal row holds every thumbnail.
        linearLayout.removeAllViews();
        // The hint text is hidden once there is a photo, and the add button only when the count is
        // exactly four. Neither view is made visible again here.
        if (this.imagePaths.size() > 0) {
            text.setVisibility(View.GONE);
        }
        if (this.imagePaths.size() == 4) {
            btn_publish.setVisibility(View.GONE);
        }
        //创建一个水平排列的LinearLayout
        LinearLayout ll_horizontal = new LinearLayout(this);
        ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(ll_horizontal);
        for (int i = 0; i < this.imagePaths.size(); i++) {
            ImageView img = new ImageView(this);
            //绘制照片
            setImgLayoutParams(img);
            ImageService.displayImage("file://" + this.imagePaths.get(i), img, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
            // Adding at the current child count places the thumbnails in list order.
            int index = ll_horizontal.getChildCount();
            ll_horizontal.addView(img, index);
        }
    }

    /**
     * 晒图样式
     *
     * @param img
     */
    private void setImgLayoutParams(ImageView img) {
        // Each thumbnail is a 65dp square with a 13dp left gap and is centre-cropped. Four of them
        // span 4 × (65 + 13) = 312dp across the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        System.out.print("--------------------" + btn_publish.getHeight());
        lp.width = DensityUtil.dip2px(context,65);
        lp.height = DensityUtil.dip2px(context,65);
        lp.leftMargin = DensityUtil.dip2px(context,13);
        img.setLayoutParams(lp);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
