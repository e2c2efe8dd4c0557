/*
 * Collects a star rating, a review text and up to four cropped photos for one order, then sends
 * them. Tapping an image slot records its number and view and opens the photo selector. The crop
 * base class then calls onPhotoCropped, which shows the picture and records its path in imagePaths
 * and in imageView2url under the slot number. Submitting sends the rating, posts the review, and
 * when that succeeds uploads every recorded path with the id the review call returned before
 * closing. Slot number, paths, slot map and order go into the saved-instance bundle and are read
 * back in onCreate, so chosen photos survive recreation.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.CommentUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.OrderUtil;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.rp.FileUploadParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.FileUploadAsyncTask;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONObject;

/**
 * 订单评价Activity
 */
public class AppointmentCommentActivity extends BasePhotoCropActivity implements View.OnClickListener {
    private static String tag = AppointmentCommentActivity.class.getSimpleName();

    private Context context;
    HMActionBar action_bar;
    EditText comment;
    RatingBar rbar_score;
    ImageView imgv_work1, imgv_work2, imgv_work3, imgv_work4;
    Order order;

    List<String> imagePaths = new ArrayList<String>();

    /**
     * Slot number 1 to 4 set by onClick, 0 until a slot is tapped; it is also the key into
     * imageView2url and is saved across recreation.
     */
    private int imageIndex = 0; // 获取图片对应的 imageView
    /**
     * Not saved across recreation, so it can be null when a crop result arrives; onPhotoCropped
     * then picks the view from imageIndex.
     */
    private ImageView currentImageView; // 获取当前imageView
    public Bundle imageView2url = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_comment);
        context = this;

        findViews();
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // Order comes from the launching intent under "data"; handleSavedInstanceState below
            // replaces it with the saved copy when there is one.
            order = (Order) bd.getSerializable("data");
        }

        // Runs after the extras are read so that a saved order, slot index and photo list take
        // precedence over the intent's values.
        handleSavedInstanceState(savedInstanceState);
    }

    /**
     * 初始化Views
     */
    void findViews() {
        setActionBar();
        this.comment = (EditText) findViewById(R.id.et_comment);
        this.rbar_score = (RatingBar) findViewById(R.id.con_score);

        this.imgv_work1 = (ImageView) findViewById(R.id.imgv_work1);
        this.imgv_work2 = (ImageView) findViewById(R.id.imgv_work2);
        this.imgv_work3 = (ImageView) findViewById(R.id.imgv_work3);
        this.imgv_work4 = (ImageView) findViewById(R.id.imgv_work4);

        setListeners();
    }

    public void setCurrentImageView(ImageView currentImageView) {
        this.currentImageView = currentImageView;
    }

    @Override
    public CropParams getCropParams() {
        return Constants.mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // One entry per slot is uploaded after the comment is posted: a new crop replaces the
        // slot's earlier photo.
        String replaced = imageView2url.getString("" + this.imageIndex);
        if (replaced != null) imagePaths.remove(replaced.substring("file://".length()));
        imagePaths.add(uri.getPath());

        // Fallback for a view lost on recreation; if imageIndex is 0 or outside 1 to 4, no case
        // matches and the view stays null.
        if (this.currentImageView == null) {
            switch (this.imageIndex) {
                case 1:
                    this.currentImageView = this.imgv_work1;
                    break;
                case 2:
                    this.currentImageView = this.imgv_work2;
                    break;
                case 3:
                    this.currentImageView = this.imgv_work3;
                    break;
                case 4:
                    this.currentImageView = this.imgv_work4;
                    break;
            }
        }

        String filePath = "file://" + uri.getPath();
        // Stored with putSerializable but read elsewhere with getString, which works because the
        // value is a String.
        imageView2url.putSerializable("" + this.imageIndex, filePath);
        ImageService.displayImage(filePath, currentImageView, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
    }

    @Override
    public void onCropCancel() {
        ToastUtil.simpleToast(context, "取消截图");
    }

    @Override
    public void onCropFailed(String message) {
        // do nothing
    }

    /**
     * Reads the keys written in onSaveInstanceState, so the two methods must use the same key
     * names. Each filled slot is looked up by view id and redrawn, because currentImageView is not
     * restored.
     */
    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            order = (Order) savedInstanceState.getSerializable("order");
            imageIndex = savedInstanceState.getInt("currentImageIndex");
            imagePaths = savedInstanceState.getStringArrayList("imagePaths");
            imageView2url = savedInstanceState.getBundle("imageView2url");

            if (imageView2url != null) {
                if (imageView2url.getString("1") != null) {
                    ImageService.displayImage(imageView2url.getString("1"), (ImageView) findViewById(R.id.imgv_work1), DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                }

                if (imageView2url.getString("2") != null) {
                    ImageService.displayImage(imageView2url.getString("2"), (ImageView) findViewById(R.id.imgv_work2), DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                }

                if (imageView2url.getString("3") != null) {
                    ImageService.displayImage(imageView2url.getString("3"), (ImageView) findViewById(R.id.imgv_work3), DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                }

                if (imageView2url.getString("4") != null) {
                    ImageService.displayImage(imageView2url.getString("4"), (ImageView) findViewById(R.id.imgv_work4), DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentImageIndex", imageIndex);
        // The cast holds because imagePaths is created as an ArrayList and restored through
        // getStringArrayList.
        outState.putStringArrayList("imagePaths", (ArrayList<String>) imagePaths);
        outState.putBundle("imageView2url", imageView2url);
        outState.putSerializable("order", order);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view to its slot number; the view itself becomes the target for the next
        // crop result.
        switch (v.getId()) {
            case R.id.imgv_work1:
                imageIndex = 1;
                break;
            case R.id.imgv_work2:
                imageIndex = 2;
                break;
            case R.id.imgv_work3:
                imageIndex = 3;
                break;
            case R.id.imgv_work4:
                imageIndex = 4;
                break;
        }
        this.setCurrentImageView((ImageView) v);

        // The chosen photo returns through the crop callbacks of the base class, using the
        // parameters from getCropParams.
        DialogUtil.callOutPhotoSelectorDialog2(context);
    }

    private void setListeners() {
        this.imgv_work1.setOnClickListener(this);
        this.imgv_work2.setOnClickListener(this);
        this.imgv_work3.setOnClickListener(this);
        this.imgv_work4.setOnClickListener(this);

        // The score is read straight from the bar on submit, so nothing needs to happen on change.
        rbar_score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            }
        });
    }

    /**
     * 设置标题栏
     */
    private void setActionBar() {
        action_bar = (HMActionBar) findViewById(R.id.action_bar);
        action_bar.setTitle("订单评价");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
        action_bar.setRightText("提交");
        // The right-hand "提交" text submits the rating and the review.
        action_bar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCommentHandler();
            }
        });
    }

    public void onCommentHandler() {

        // 评分
        OrderUtil.orderStar(context, order.id + "", rbar_score.getRating());
        // The rating is sent before this check, so an empty review still submits the score but
        // stops before posting text or uploading photos.
        String comment_content = comment.getText().toString();
        if (TextUtils.isEmpty(comment_content)) {
            ToastUtil.simpleToast(context, "请填写评论");
            return;
        } else {
            // The review is posted against the order's blog_id, and the string returned on success
            // is passed as keyid to each photo upload.
            CommentUtil.replayAdd(context, order.blog_id + "", null, comment_content, new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            ToastUtil.simpleToastCenter(context, "评论成功");

                            for (String path : imagePaths) {
                                upload(path, data);
                            }

                            // Closes right after starting the uploads; each upload runs in its own
                            // FileUploadAsyncTask.
                            finish();
                        }
                    }
                    , null);
        }

    }

    /**
     * Uploads one file tied to keyid; a missing upload URL, user, order or path shows a toast and
     * skips only this file.
     */
    private void upload(String path, String keyid) {
        String fileUploadUrl = HMApplication.getRemoteInterfaceUrl(Constants.FILE_UPLOAD_URL_SUFFIX);
        if (TextUtils.isEmpty(fileUploadUrl) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }

        if (order == null || TextUtils.isEmpty(path)) {
            ToastUtil.checkNetToast(context);
            return;
        }

        if (HMApplication.getCurrentUser() == null || order == null) {
            ToastUtil.simpleToastCenter(context, "请检查网络");
        } else if (TextUtils.isEmpty(path)) {
            ToastUtil.simpleToastCenter(context, "数据错误，请重新上传");
        } else {
            FileUploadParams fileUploadParams = new FileUploadParams();
            fileUploadParams.token = HMApplication.getCurrentUser().getToken();
            fileUploadParams.keytype = "13";
            fileUploadParams.keyid = keyid;
            fileUploadParams.duration = "0";
            fileUploadParams.orderby = "0";
            fileUploadParams.content = "无";

            // 需要上传的文件列表
            Map<String, String> files = new HashMap<String, String>();
            // The file is sent under the form field name "temp_file".
            files.put("temp_file", path);

            FileUploadAsyncTask fileUploadAsyncTask = new FileUploadAsyncTask(context, fileUploadUrl, fileUploadParams, files, new FileUploadAsyncTask.SimpleFileUploadListener(context) {
                @Override
                public void onSuccess(JSONObject jsonobj) {
                }
            });

            fileUploadAsyncTask.execute();
        }
    }

}
