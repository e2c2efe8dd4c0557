/*
 * Lets a merchant create or edit a service offering with a name, price, description, one of three
 * categories and up to four cropped photos, then hands these to ServiceUtil.saveOrUpdate. When
 * launched with a Blog under the "data" extra it edits that entry, prefilling the fields and
 * seeding the slot-to-URL Bundle from its images; otherwise it creates a new one with id -1.
 * Tapping one of four image slots records that slot as current and opens the photo selector, and
 * the crop library later calls onPhotoCropped, which writes a local file URL into the slot. The
 * category buttons are enabled asynchronously from the current user's artist types, and slot URLs,
 * paths, the slot index and the edited entry are carried across recreation through the
 * saved-instance Bundle.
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
import cn.selmenex.hm.pai.butil.ServiceUtil;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.ImgItem;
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
 * @类 功 能 : 添加约拍服务
 */

public class PublishServiceActivity extends BasePhotoCropActivity implements View.OnClickListener {

    //商家资料部分对象参数
    private static String TAG = PublishServiceActivity.class.getSimpleName();

    private Context context;

    private EditText et_name;
    private EditText et_content;
    private EditText et_price;
    private RadioGroup rg_catogray;
    private ImageView imgv_service0;
    private ImageView imgv_service1;
    private ImageView imgv_service2;
    private ImageView imgv_service3;
    /**
     * Category code sent on publish: "11" photo, "12" video, "13" micro-film, following the check
     * listener and setEntity. It stays "12" when nothing is checked or when an edited entry has
     * some other code.
     */
    private String blog_type = "12";//分类是微电影  视频  照片 三者的其中之一
    private RadioButton rb_camera;
    private RadioButton rb_video;
    private RadioButton rb_movie;
    public Bundle imageView2url = new Bundle();
    // 商家资料部分UI
    private Blog service;//当前要修改的服务

    /**
     * Set by onClick but not saved across recreation. When this is null, onPhotoCropped falls back
     * to imageIndex, which is saved.
     */
    private ImageView currentImageView;// 当前正在操作的服务图片
    private int imageIndex = 0;// 当前正在操作的图片下标
    /**
     * Grows by one for each existing image and each crop, including repeated crops of the same
     * slot. addServiceHandler only uses its size, to require at least one image.
     */
    private List<String> imagePaths = new ArrayList<>();
    private HMActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service);
        this.context = this;
        // Edit mode: the caller passes the Blog as a Serializable under "data". Its image URLs
        // seed both imagePaths and the slot Bundle, with item i going to key "i".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.service = (Blog) extras.getSerializable("data");
            ImgItem[] imgItems = service.getImgItems();
            //通过拿到的关联关系  给url赋值
            for (int i = 0; i < imgItems.length; i++) {
                imagePaths.add(imgItems[i].getImgurl());
                imageView2url.putSerializable("" + i, imgItems[i].getImgurl());
            }
        }
        // findViews must run first, because restoring state displays images into the slot views
        // that it looks up.
        findViews();
        handleSavedInstanceState(savedInstanceState);
    }

    /**
     * 处理可能会保存的Bundle里面的数据
     */
    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored values replace what onCreate read from the intent extras, so slot URLs
            // picked before recreation win over the entry's original ones.
            service = (Blog) savedInstanceState.getSerializable("service");
            imageIndex = savedInstanceState.getInt("currentImageIndex");
            imagePaths = savedInstanceState.getStringArrayList("imagePaths");
            imageView2url = savedInstanceState.getBundle("imageView2url");//给Bundle 赋值
            if (imageView2url != null) {//如果不等于空赋值
                // Each of the four slots is redrawn only if the Bundle holds a URL under its key;
                // slots without one are left untouched.
                if (null != imageView2url.getString("" + 0))
                    ImageService.displayImage(imageView2url.getString("" + 0), imgv_service0, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                if (null != imageView2url.getString("" + 1))
                    ImageService.displayImage(imageView2url.getString("" + 1), imgv_service1, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                if (null != imageView2url.getString("" + 2))
                    ImageService.displayImage(imageView2url.getString("" + 2), imgv_service2, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
                if (null != imageView2url.getString("" + 3))
                    ImageService.displayImage(imageView2url.getString("" + 3), imgv_service3, DisplayImageOptionsConstants.ROUND_LIST_OPTIONS);
            }
        }
    }

    private void setCurrentImageIndex(int index) {
        this.imageIndex = index;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentImageIndex", imageIndex);
        // The cast holds because imagePaths is created as an ArrayList and, when restored, comes
        // from getStringArrayList, which returns one.
        outState.putStringArrayList("imagePaths", (ArrayList<String>) imagePaths);
        outState.putBundle("imageView2url", imageView2url);
        outState.putSerializable("service", service);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews() {
        //登记部分UI
        setActionBar();
        // 商家服务部分UI
        et_name = (EditText) findViewById(R.id.et_name);
        et_price = (EditText) findViewById(R.id.et_price);
        et_content = (EditText) findViewById(R.id.con_content);
        rg_catogray = (RadioGroup) findViewById(R.id.rg_catogray);
        imgv_service0 = (ImageView) findViewById(R.id.imgbt_service0);
        imgv_service1 = (ImageView) findViewById(R.id.imgbt_service1);
        imgv_service2 = (ImageView) findViewById(R.id.imgbt_service2);
        imgv_service3 = (ImageView) findViewById(R.id.imgbt_service3);
        //设置是否能够点击 都分为照片、视频、微电影 返回的参数不同
        rb_video = (RadioButton) findViewById(R.id.rb_video);
        rb_camera = (RadioButton) findViewById(R.id.rb_camera);
        rb_movie = (RadioButton) findViewById(R.id.rb_movie);
        // These three calls run only after every view is bound. setEntity checks a radio button
        // before setListeners attaches the change listener, which is why setEntity sets blog_type
        // itself.
        setFunctionBar();
        setEntity();
        setListeners();
    }

    //设置那些选项可点击
    public void setFunctionBar() {
        // Skipped entirely when no user is logged in, so in that case no category button is made
        // clickable here.
        if (HMApplication.getCurrentUser() != null) {
            //设置商家资料详细
            UserUtil.getOne(context, "" + HMApplication.getCurrentUser().getId(), new OnSuccessListener<User>() {
                @Override
                public void onSuccess(User user) {
                    HMApplication.getCurrentUser().setArtist_type(user.getArtist_type());//获取商家能够提供的服务类型
                    String artist_type = HMApplication.getCurrentUser().getArtist_type();
                    if (artist_type != null && !"".equals(artist_type)) {
                        // artist_type is a comma-separated list of codes. For example, "1,3"
                        // enables the photo and micro-film buttons and leaves video as it was.
                        // Buttons are only ever enabled here, never disabled.
                        String[] types = artist_type.split(",");
                        List<String> list = Arrays.asList(types);
                        if (list.contains("1")) {
                            rb_camera.setClickable(true);
                        }
                        if (list.contains("2")) {

                            rb_video.setClickable(true);
                        }
                        if (list.contains("3")) {

                            rb_movie.setClickable(true);
                        }
                    }
                }
            });
        }

    }


    /**
     * 设置商家服务栏目的实体部分
     */
    public void setEntity() {
        if (service != null) {
            et_name.setText(service.name);
            et_price.setText("" + service.price);
            et_content.setText(service.content);
            // Maps the entry's category code to a radio button. A code other than "11", "12" or
            // "13" checks nothing and keeps the default "12".
            if (service.blog_type.equals("11")) {
                rg_catogray.check(R.id.rb_camera);
                blog_type = "11";

            } else if (service.blog_type.equals("12")) {
                rg_catogray.check(R.id.rb_video);
                blog_type = "12";
            } else if (service.blog_type.equals("13")) {

                blog_type = "13";
                rg_catogray.check(R.id.rb_movie);
            }
            // Shows the large image of the first four items in slots 0 to 3. Items past index 3
            // are not displayed, though onCreate still put their URLs into imagePaths and the slot
            // Bundle.
            for (int i = 0; i < service.imgItems.length; i++) {
                if (i == 0)
                    ImageService.displayImage(service.imgItems[i].getImgurlbig(), imgv_service0, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
                else if (i == 1)
                    ImageService.displayImage(service.imgItems[i].getImgurlbig(), imgv_service1, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
                else if (i == 2)
                    ImageService.displayImage(service.imgItems[i].getImgurlbig(), imgv_service2, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
                else if (i == 3)
                    ImageService.displayImage(service.imgItems[i].getImgurlbig(), imgv_service3, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
            }
        }
    }

    public void setListeners() {
        //为了区分要发表的类型（约拍下有照片  视频 微电影的选项）
        rg_catogray.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_video:     //视频
                        PublishServiceActivity.this.blog_type = "12";
                        Log.d("tag", "当前要发布的类型：" + PublishServiceActivity.this.blog_type);
                        break;
                    case R.id.rb_camera:    //照片
                        PublishServiceActivity.this.blog_type = "11";
                        Log.d("tag", "当前要发布的类型：" + PublishServiceActivity.this.blog_type);
                        break;
                    case R.id.rb_movie:     //微电影
                        PublishServiceActivity.this.blog_type = "13";
                        Log.d("tag", "当前要发布的类型：" + PublishServiceActivity.this.blog_type);
                        break;
                }
            }
        });
        imgv_service0.setOnClickListener(this);
        imgv_service1.setOnClickListener(this);
        imgv_service2.setOnClickListener(this);
        imgv_service3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every slot tap records both the view and its index before opening the selector. The crop
        // result arrives later in onPhotoCropped with only the Uri, so it needs both.
        switch (v.getId()) {
            case R.id.imgbt_service0:
                setCurrentImageView(imgv_service0);
                setCurrentImageIndex(0);
                DialogUtil.callOutPhotoSelectorDialog2(this.context);
                break;
            case R.id.imgbt_service1:
                setCurrentImageView(imgv_service1);
                setCurrentImageIndex(1);
                DialogUtil.callOutPhotoSelectorDialog2(this.context);
                break;
            case R.id.imgbt_service2:
                setCurrentImageView(imgv_service2);
                setCurrentImageIndex(2);
                DialogUtil.callOutPhotoSelectorDialog2(this.context);
                break;
            case R.id.imgbt_service3:
                setCurrentImageView(imgv_service3);
                setCurrentImageIndex(3);
                DialogUtil.callOutPhotoSelectorDialog2(this.context);
                break;
        }
    }

    public void setCurrentImageView(ImageView imageView) {
        this.currentImageView = imageView;
    }

    @Override
    public CropParams getCropParams() {
        // Returns the shared static crop settings from Constants rather than a per-screen
        // instance.
        return Constants.mCropParams;
    }

    //这里为拍照或者截取图片的成功后调取的方法，
    @Override
    public void onPhotoCropped(Uri uri) {
        //在用户裁剪图片后，会获得裁剪后图片的的URI，根据这个URI我们就可以得到我们想要的图片Bitmap。
        imagePaths.add(uri.getPath());
        // currentImageView is null after recreation, because it is not saved. In that case the
        // saved imageIndex picks the slot; for example, index 2 maps to imgv_service2.
        if (currentImageView == null) {
            switch (imageIndex) {
                case 0:
                    currentImageView = imgv_service0;
                    break;
                case 1:
                    currentImageView = imgv_service1;
                    break;
                case 2:
                    currentImageView = imgv_service2;
                    break;
                case 3:
                    currentImageView = imgv_service3;
                    break;
            }
        }
        String filePath = "file://" + uri.getPath();
        this.imageView2url.putSerializable("" + imageIndex, filePath);
        ImageService.displayImage(filePath, this.currentImageView, null);
    }


    @Override
    public void onCropCancel() {
        ToastUtil.simpleToast(context, "取消截图");
    }

    @Override
    public void onCropFailed(String message) {

    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("发布服务");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
        mActionBar.setRightText("发布");
        mActionBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addServiceHandler();
            }
        });
    }

    /**
     * 填写商家服务信息，提交
     */
    public void addServiceHandler() {
        // Checks run in a fixed order and stop at the first failure with a centred toast: name,
        // price present, price numeric, content, then at least one image. The fields are not
        // trimmed, so text made only of spaces passes.
        String name = et_name.getText().toString();
        String content = et_content.getText().toString();
        String price = et_price.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.simpleToastCenter(this.context, "请填写服务名称");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            ToastUtil.simpleToastCenter(this.context, "请填写服务价格");
            return;
        }
        // A price that is no number, such as a lone ".", is refused as an empty one.
        Double fee;
        try {
            // For example, "12.50" parses to 12.5, and this boxed Double is passed on as the fee.
            fee = new Double(price);
        } catch (NumberFormatException e) {
            ToastUtil.simpleToastCenter(this.context, "请填写服务价格");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.simpleToastCenter(this.context, "请填写服务详情");
            return;
        }
        if (this.imagePaths.size() < 1) {
            ToastUtil.simpleToastCenter(this.context, "请至少添加一张图片");
            return;
        }

        // id stays -1 unless an entry is being edited. It is sent to ServiceUtil.saveOrUpdate
        // together with the category, the parsed price, the texts and the slot Bundle.
        long id = -1;
        if (this.service != null) {//若等于空则是添加商家服务，否则为编辑商家服务
            id = this.service.getId();
        }
        // 发布商家服务
        ServiceUtil.saveOrUpdate(this.context, id, this.blog_type, fee, name, content, this.imageView2url);
    }
}
