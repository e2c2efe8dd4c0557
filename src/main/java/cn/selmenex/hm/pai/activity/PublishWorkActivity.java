/*
 * Screen for publishing a new work, or editing an existing one passed in as a Blog under the
 * "data" extra. Each of four image slots opens a photo selector when tapped. The crop base class
 * then calls onPhotoCropped, which records the cropped file path for that slot and draws the
 * thumbnail. A radio group picks the work type and shows the video URL field for two of the three
 * types. The action bar's right button gathers title, video URL, content, type and the collected
 * image paths and passes them to WorkUtil.saveOrUpdate, while slot index, paths, slot URLs and the
 * work survive recreation through the instance state bundle.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.butil.WorkUtil;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropParams;

/**
 * <p>PublishWorkActivity class.</p>
 *
 * 发布作品
 */
public class PublishWorkActivity extends BasePhotoCropActivity implements View.OnClickListener {
    private static String tag = PublishWorkActivity.class.getSimpleName();
    private Context context;
    private HMActionBar mActionBar;
    private EditText et_title, et_videourl, et_content;
    private ImageView imgv_work1, imgv_work2, imgv_work3, imgv_work4;
    private View line;
    private RadioButton rb_video, rb_camera, rb_movie;
    private RadioGroup rg_catogray;
    private Blog work;

    /**
     * Kept in step with the radio group by setEntity and the checked-change listener; the default
     * matches the rb_video branch of that listener.
     */
    private String blog_type = "22";// 21：摄像，22：摄影，23：微电影
    /**
     * Slot chosen by the last tap, 1 to 4, also used as the key into imageView2url; stays 0 until
     * a slot is tapped.
     */
    private int imageIndex = 0;
    /**
     * One path per slot, in crop order rather than slot order: cropping a slot again replaces its
     * earlier path.
     */
    private List<String> imagePaths = new ArrayList<String>();
    public Bundle imageView2url = new Bundle();

    /**
     * Not saved in instance state, so it is null after recreation and onPhotoCropped then resolves
     * it from imageIndex.
     */
    private ImageView currentImageView;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_work);
        context = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras work stays null, which makes this a new work: setEntity prefills
            // nothing and addWorkHandler sends id -1.
            work = (Blog) bundle.getSerializable("data");
        }
        // findViews must run first, because it binds the image views that handleSavedInstanceState
        // draws into.
        findViews();
        handleSavedInstanceState(savedInstanceState);
    }

    /**
     * <p>handleSavedInstanceState.</p>
     *
     * @param savedInstanceState a {@link android.os.Bundle} object.
     */
    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The restored work replaces the one from the intent and is the one addWorkHandler
            // later reads its id from.
            work = (Blog) savedInstanceState.getSerializable("work");

            imageIndex = savedInstanceState.getInt("currentImageIndex");
            imagePaths = savedInstanceState.getStringArrayList("imagePaths");
            imageView2url = savedInstanceState.getBundle("imageView2url");
            // Only slots that received a crop have a key, and each of them is redrawn from its
            // file URL.
            if (imageView2url != null) {
                if (imageView2url.getString("1") != null)
                    ImageService.displayImage(imageView2url.getString("1"), imgv_work1, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                if (imageView2url.getString("2") != null)
                    ImageService.displayImage(imageView2url.getString("2"), imgv_work2, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                if (imageView2url.getString("3") != null)
                    ImageService.displayImage(imageView2url.getString("3"), imgv_work3, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                if (imageView2url.getString("4") != null)
                    ImageService.displayImage(imageView2url.getString("4"), imgv_work4, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("currentImageIndex", imageIndex);
        // The cast holds because imagePaths is only assigned an ArrayList, either at its
        // declaration or from getStringArrayList.
        outState.putStringArrayList("imagePaths", (ArrayList<String>) imagePaths);
        outState.putBundle("imageView2url", imageView2url);
        outState.putSerializable("work", work);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration itself happens in handleSavedInstanceState, which onCreate calls.
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void findViews() {
        setActionBar();

        et_title = (EditText) findViewById(R.id.et_title);
        et_videourl = (EditText) findViewById(R.id.con_content);
        et_content = (EditText) findViewById(R.id.et_content);
        imgv_work1 = (ImageView) findViewById(R.id.imgv_work1);
        imgv_work2 = (ImageView) findViewById(R.id.imgv_work2);
        imgv_work3 = (ImageView) findViewById(R.id.imgv_work3);
        imgv_work4 = (ImageView) findViewById(R.id.imgv_work4);

        rg_catogray = (RadioGroup) findViewById(R.id.rg_catogray);
        rb_video = (RadioButton) findViewById(R.id.rb_video);
        rb_camera = (RadioButton) findViewById(R.id.rb_camera);
        rb_movie = (RadioButton) findViewById(R.id.rb_movie);
        line = findViewById(R.id.line);

        setFunctionBar();
        setEntity();
        setListeners();
    }

    /**
     * <p>setFunctionBar.</p>
     */
    public void setFunctionBar() {
        // Fetches the current user by id asynchronously and copies its artist_type onto the
        // in-memory current user before reading it.
        UserUtil.getOne(context, HMApplication.getCurrentUser().getId() + "", new OnSuccessListener<User>() {

            @Override
            public void onSuccess(User response) {
                HMApplication.getCurrentUser().setArtist_type(response.getArtist_type());

                String str = HMApplication.getCurrentUser().getArtist_type();
                if (null != str && !"".equals(str)) {
                    // artist_type is a comma-separated list; for example "1,3" makes rb_camera and
                    // rb_movie clickable and leaves rb_video untouched. This method only makes
                    // buttons clickable, never unclickable.
                    String[] Ids = str.split(",");
                    List<String> values = Arrays.asList(Ids);
                    if (values.contains("1")) {
                        rb_camera.setClickable(true);
                    }
                    if (values.contains("2")) {
                        rb_video.setClickable(true);
                    }
                    if (values.contains("3")) {
                        rb_movie.setClickable(true);
                    }

                }
            }
        });

    }

    /**
     * <p>setEntity.</p>
     */
    public void setEntity() {
        if (work != null) {
            et_title.setText(work.name);
            et_content.setText(work.content);
            // setEntity runs from findViews before setListeners, so these check calls reach no
            // checked-change listener; that is why each branch sets visibility and blog_type
            // itself. As in the listener, "21" maps to rb_camera and "22" to rb_video. Any other
            // type leaves the default "22" and the field visibility from the layout.
            if (work.blog_type.equals("21")) {
                et_videourl.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                rg_catogray.check(R.id.rb_camera);
                blog_type = "21";
                et_videourl.setText(work.videourl);
            } else if (work.blog_type.equals("22")) {
                et_videourl.setVisibility(View.GONE);
                rg_catogray.check(R.id.rb_video);
                blog_type = "22";
            } else if (work.blog_type.equals("23")) {
                et_videourl.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                blog_type = "23";
                rg_catogray.check(R.id.rb_movie);
                et_videourl.setText(work.videourl);
            }
            // Only the first four server images are shown, one per slot. They are displayed but
            // not added to imagePaths or imageView2url, so cropping into such a slot adds a path
            // and replaces nothing.
            for (int i = 0; i < work.imgItems.length; i++) {
                if (i == 0)
                    ImageService.displayImage(work.imgItems[0].getImgurlbig(), imgv_work1, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
                if (i == 1)
                    ImageService.displayImage(work.imgItems[1].getImgurlbig(), imgv_work2, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
                if (i == 2)
                    ImageService.displayImage(work.imgItems[2].getImgurlbig(), imgv_work3, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
                if (i == 3)
                    ImageService.displayImage(work.imgItems[3].getImgurlbig(), imgv_work4, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
            }
        }
    }

    /**
     * <p>setCurrentImageIndex.</p>
     *
     * @param index a int.
     */
    private void setCurrentImageIndex(int index) {
        this.imageIndex = index;
    }

    /**
     * <p>Setter for the field <code>currentImageView</code>.</p>
     *
     * @param imageView a {@link android.widget.ImageView} object.
     */
    public void setCurrentImageView(ImageView imageView) {
        this.currentImageView = imageView;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Each tap records both the view and its slot number before opening the selector, because
        // onPhotoCropped uses them once the crop returns.
        switch (view.getId()) {
            case R.id.imgv_work1:
                setCurrentImageView(imgv_work1);
                setCurrentImageIndex(1);
                DialogUtil.callOutPhotoSelectorDialog2(context);
                break;
            case R.id.imgv_work2:
                setCurrentImageView(imgv_work2);
                setCurrentImageIndex(2);
                DialogUtil.callOutPhotoSelectorDialog2(context);
                break;
            case R.id.imgv_work3:
                setCurrentImageView(imgv_work3);
                setCurrentImageIndex(3);
                DialogUtil.callOutPhotoSelectorDialog2(context);
                break;
            case R.id.imgv_work4:
                setCurrentImageView(imgv_work4);
                setCurrentImageIndex(4);
                DialogUtil.callOutPhotoSelectorDialog2(context);
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public CropParams getCropParams() {
        // Every crop started here uses the shared settings object held in Constants.
        return Constants.mCropParams;
    }

    /** {@inheritDoc} */
    @Override
    public void onPhotoCropped(Uri PhotoUri) {
        // The path is recorded even if no slot view can be resolved below; it replaces the slot's
        // earlier one.
        String replaced = imageView2url.getString(imageIndex + "");
        if (replaced != null) imagePaths.remove(replaced.substring("file://".length()));
        imagePaths.add(PhotoUri.getPath());

        // After recreation currentImageView is null, so the view is looked up from the restored
        // imageIndex.
        if (currentImageView == null) {
            switch (imageIndex) {
                case 1:
                    currentImageView = imgv_work1;
                    break;
                case 2:
                    currentImageView = imgv_work2;
                    break;
                case 3:
                    currentImageView = imgv_work3;
                    break;
                case 4:
                    currentImageView = imgv_work4;
                    break;
            }
        }

        String imageUrl = "file://" + PhotoUri.getPath();
        // The String stored with putSerializable is read back with getString, both above and in
        // handleSavedInstanceState.
        imageView2url.putSerializable(imageIndex + "", imageUrl);
        ImageService.displayImage(imageUrl, currentImageView, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
    }

    /** {@inheritDoc} */
    @Override
    public void onCropCancel() {
        ToastUtil.simpleToast(context, "取消截图");
    }

    /** {@inheritDoc} */
    @Override
    public void onCropFailed(String message) {
        ToastUtil.simpleToast(context, "截图失败");
    }

    /**
     * <p>setListeners.</p>
     */
    public void setListeners() {
        //设置发布作品类型
        rg_catogray.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching type toggles the video URL field and its divider: hidden for rb_video
                // ("22"), shown for rb_camera ("21") and rb_movie ("23").
                switch (checkedId) {
                    case R.id.rb_video:
                        et_videourl.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        blog_type = "22";
                        Log.d("tag", "要发布的作品类型：摄影；blog-type：" + blog_type);
                        break;
                    case R.id.rb_camera:
                        et_videourl.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        blog_type = "21";
                        Log.d("tag", "要发布的作品类型：摄像；blog-type：" + blog_type);
                        break;
                    case R.id.rb_movie:
                        et_videourl.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        blog_type = "23";
                        Log.d("tag", "要发布的作品类型：微电影；blog-type：" + blog_type);
                        break;
                    default:
                        break;
                }
            }
        });

        // All four slots share this activity's onClick, which tells them apart by view id.
        imgv_work1.setOnClickListener(this);
        imgv_work2.setOnClickListener(this);
        imgv_work3.setOnClickListener(this);
        imgv_work4.setOnClickListener(this);
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("发布作品");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
        mActionBar.setRightText("发布");
        // Tapping the right-hand text is the only path that submits the work.
        mActionBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWorkHandler();
            }
        });
    }

    /**
     * <p>addWorkHandler.</p>
     */
    public void addWorkHandler() {
        String title = et_title.getText().toString();
        // 标题,内容.
        String videourl = et_videourl.getText().toString();
        String content = et_content.getText().toString();

        // An empty title only shows a toast, and nothing is sent.
        if (TextUtils.isEmpty(title)) {
            ToastUtil.simpleToastCenter(context, "请填写作品标题");
        }else {

            // A hidden or blank field is sent as "无". With type "22" the URL field is hidden, so
            // any URL text left over from another type is replaced.
            if (et_videourl.getVisibility() == View.GONE || TextUtils.isEmpty(videourl)) {
                videourl = "无";
            }
            if (et_content.getVisibility() == View.GONE || TextUtils.isEmpty(content)) {
                content = "无";
            }

            // id stays -1 when no work was passed in; otherwise the existing work's id is sent.
            long id = -1L;
            if (work != null) {
                id = work.getId();
            }
            // imagePaths holds only the images cropped on this screen, one per slot, in crop
            // order.
            WorkUtil.saveOrUpdate(context, id, blog_type, title, videourl, content, imagePaths);

        }

    }
}
