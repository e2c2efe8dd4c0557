/*
 * Static helpers for the signed-in user and for artist profiles. Each network method builds a
 * parameter map, gets its endpoint from HMApplication.getRemoteInterfaceUrl, sends it through
 * HttpUtil.loadJsonObject, and reads the JSON reply in an anonymous
 * SimpleOnVolleyLoadDataListener. Success handlers read or update shared state: the current user
 * held by HMApplication and the static Constants.TEMP_TOKEN. Several of them cast the Context to
 * Activity to open the next screen and finish the current one, so callers must pass an Activity.
 * The checks split the comma-separated artist_type, and the two setStars overloads turn a score
 * into a rating bar or a row of icons.
 */
package cn.selmenex.hm.pai.butil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.AuthProgressActivity;
import cn.selmenex.hm.pai.activity.LoginActivity;
import cn.selmenex.hm.pai.activity.PasswordSettingActivity;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.rp.AuthSaveRequestParams;
import cn.selmenex.hm.pai.rp.ChangePasswordRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.JsonUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.CommonDialog;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
    /**
     * Log tag for this class, which is the simple class name "UserUtil".
     */
    public static String tag = UserUtil.class.getSimpleName();

    /**
     * 提交用户进行身份认证的请求
     * @param context 上下文
     * @param authSaveRequestParams 身份认证参数
     * @param onSuccessListener 认证成功的回馈
     */
    public static void auth(final Context context, AuthSaveRequestParams authSaveRequestParams, final OnSuccessListener<String> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.AUTH_SAVE_URL_SUFFIX);
        // The listener is built with the context, and onSuccess below only runs once a reply
        // arrives, so nothing after this call waits for the request.
        HttpUtil.loadJsonObject(url, authSaveRequestParams.toMap(), "身份认证", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The id comes from the first element of the "infor" array. It is passed to
                    // the listener before the dialog is built, so the caller gets it even if a
                    // later step throws.
                    String authid = response.getJSONArray("infor").getJSONObject(0).getString("authid");
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(authid);
                    }
                    // The returned value is discarded, but a reply without "msg" throws
                    // JSONException here, which skips the dialog while the listener has already
                    // been called.
                    response.getString("msg");
                    // Both buttons dismiss the dialog, open AuthProgressActivity and finish the
                    // calling Activity, so either choice leads to the progress screen.
                    CommonDialog.Builder customBuilder = new CommonDialog.Builder(
                            context);
                    customBuilder
                            .setMessage("您的申请已经提交，正在等待审核")
                            .setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    context,
                                                    AuthProgressActivity.class);
                                            ((Activity) context)
                                                    .startActivity(intent);
                                            ((Activity) context).finish();

                                        }
                                    })
                            .setPositiveButton("查看进度",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    context,
                                                    AuthProgressActivity.class);
                                            ((Activity) context)
                                                    .startActivity(intent);

                                            ((Activity) context).finish();
                                        }
                                    });
                    customBuilder.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否是用户本人的主页
     * @param user 进入的用户主页
     * @return 进入的是主页的主人本人时为true，否则为false
     */
    public static boolean isMyHomePage(User user) {
        // Returns false without touching the argument when nobody is signed in; otherwise the
        // argument must be non-null with a non-null id, because equals is called on user.getId().
        return HMApplication.getCurrentUser() != null && user.getId().equals(HMApplication.getCurrentUser().getId());
    }

    /**
     * 是否摄影师
     * @param user 当前用户
     * @return 当该用户是摄影师时为true，否则为false
     */
    public static boolean isCameraist(User user) {
        if (user.getArtist_type() != null) {
            // Tokens must match User.CAMERAMAN exactly, because the split does no trimming. For
            // example, "a, b" yields " b", which does not match "b".
            String[] types = user.getArtist_type().split(",");
            List<String> typesList = Arrays.asList(types);
            if (typesList.contains(User.CAMERAMAN)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 是否视频师
     * @param user 当前用户
     * @return 当该用户是视频师时为true，否则为false
     */
    public static boolean isVideoist(User user) {
        if (user.getArtist_type() != null) {
            // The check is the same as in isCameraist, but it looks for User.VIDEOMAN.
            String[] types = user.getArtist_type().split(",");
            List<String> typesList = Arrays.asList(types);
            if (typesList.contains(User.VIDEOMAN)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 是否电影
     * @param user 当前用户
     * @return 当该用户是电影师时为true，否则为false
     */
    public static boolean isMovieist(User user) {
        if (user.getArtist_type() != null) {
            // The check is the same as in isCameraist, but it looks for User.MOVIEMAN.
            String[] types = user.getArtist_type().split(",");
            List<String> typesList = Arrays.asList(types);
            if (typesList.contains(User.MOVIEMAN)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 是否是艺术家
     * @param user 当前用户
     * @return 当该用户是艺术家时为true，否则为false
     */
    public static boolean isArtist(User user) {
        String at = user.getArtist_type();
        // Any non-empty artist_type counts, except one made only of commas: String.split drops
        // trailing empty strings, so "," gives an array of length 0 and the result is false.
        return at != null && !"".equals(at) ? at.split(",").length > 0 : false;
    }

    /**
     * 验证验证码，压入临时token
     * @param context 上下文
     * @param username 电话号码
     * @param code 验证码
     */
    public static void codeVerify(final Context context, String username, String code) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CODE_VERIFY_URL_SUFFIX);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("code", code);
        HttpUtil.loadJsonObject(url, params, "验证验证码", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The temp_token goes into a static field so that later screens can read it
                    // without passing it along.
                    Constants.TEMP_TOKEN = ((JSONObject) response.getJSONArray("infor").get(0)).getString("temp_token");
                    //跳转到重置密码界面
                    Intent intent = new Intent(context, PasswordSettingActivity.class);
                    Bundle bundle = new Bundle();
                    // username and code are passed on to PasswordSettingActivity in the Bundle, so
                    // that screen gets the same values that were just verified.
                    bundle.putString("username", username);
                    bundle.putString("code", code);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取一个用户信息
     * @param context 上下文
     * @param id 用户id
     * @param onSuccessListener 获取用户成功之后的监听器
     */
    public static void getOne(final Context context, String id, final OnSuccessListener<User> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_GET_URL_SUFFIX);
        Map<String, String> params = new HashMap<String, String>();
        // A user must be signed in, because getCurrentUser() is dereferenced with no null check.
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("id", id);
        HttpUtil.loadJsonObject(url, params, "获取用户详情", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject jsonObject = (JSONObject) response.getJSONArray("infor").get(0);
                    User entity = JsonUtil.getObject(jsonObject.toString(), User.class);
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取推荐艺术家列表
     * @param context 上下文
     * @param onSuccessListener 获取艺术家成功之后的监听器
     */
    public static void getRecommendedArtistPage(final Context context, final OnSuccessListener<List<User>> onSuccessListener) {
        Map<String, String> params = new HashMap<String, String>();
        // When no location is known, both coordinates are sent as the text "无" rather than left
        // out, so the request always carries lat and lng.
        if(HMApplication.getLocationInstance()!=null) {
            params.put("lat", "" + HMApplication.getLocationInstance().getLatitude());
            params.put("lng", "" + HMApplication.getLocationInstance().getLongitude());
        } else {
            params.put("lat", "无");
            params.put("lng", "无");
        }
        String url = HMApplication.getRemoteInterfaceUrl(Constants.RECOMMEND_ARTIST_LIST_URL_SUFFIX);
        // An empty endpoint URL is treated as a network problem: the user sees a toast and no
        // request is made.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.simpleToastCenter(context, "请检查网络");
        } else {
            HttpUtil.loadJsonObject(url, params, "获取推荐艺术家列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject infor = response.getJSONObject("infor");
                        // "infor" is a JSON object here, not an array as in the other calls. Its
                        // text is passed through HttpUtil.repairJsonString and parsed again before
                        // "listItems" is read.
                        String str = HttpUtil.repairJsonString(infor.toString());
                        JSONArray jsonArray = new JSONObject(str).getJSONArray("listItems");
                        Gson gson = new Gson();
                        // Gson maps each array element onto User, and Arrays.asList wraps the
                        // array in a fixed-size list, so listeners cannot add or remove entries.
                        User [] list = gson.fromJson(jsonArray.toString(), User[].class);
                        if (onSuccessListener != null){
                            onSuccessListener.onSuccess(Arrays.asList(list));
                        }
                    } catch (JSONException e) {
                        Log.d(tag, e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * 设置艺术家星级
     * @param score 艺术值
     *              1颗星星=10艺术值
     *              1个月亮=50艺术值
     *              1个太阳=250艺术值
     * @param ratingBar 显示星级的控件
     */
    public static void setStars(Long score,RatingBar ratingBar) {
        long oneStart = 10;
        long oneMoon = oneStart*5;
        long oneSun = oneMoon*5;

        long sun_num = score/(oneSun);
        long moon_num = (score-sun_num*oneSun)/(oneMoon);
        long start_num = (score-sun_num*oneSun-moon_num*oneMoon)/(oneStart);//相差的星星数
        // The number of stars is the score divided by 10, rounded down. For example, 35 gives 3
        // stars, and any score from 0 to 9 gives 0, which hides the bar.
        int stars = new Integer(score/10+"");
        if(stars == 0){
            ratingBar.setVisibility(View.INVISIBLE);
        }else{
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setNumStars(stars);
        }
}
/*****************************************给LinearLayout 设置星星*******************************/
    public static double log(double value, double base) {

        // Computes a logarithm in any base by change of base. For example, log(8, 2) = ln 8 / ln 2
        // = 3.
        return Math.log(value) / Math.log(base);
    }

    public static void setStars(Context context,LinearLayout con, Long score) {
        // Clearing first lets repeated calls on the same layout replace the icons instead of
        // appending to them or, below 5 where nothing is drawn, leaving them in place.
        con.removeAllViews();
        if(score>=5){
        // Integer division happens before the log, so sv = log2(floor(score/5)). For example,
        // score 20 gives 4 and sv = 2, while 5 through 9 give 1 and sv = 0.
        double sv = log(score / 5, 2);
        /**
         * 2^a*5=score
         */
        /**
         * a=log2 socre/5
         */

        /**
         * 计算星星数量
         */
        int sumHuangGuan = 0;//有多少个皇冠
        // Crowns (sun icons) only appear once sv passes 30, and each further 5 units of sv adds
        // one more.
        if(sv-30>0){
            sumHuangGuan = Integer.parseInt(""+(sv-30)/5)+1;
        }
        int sumHuangGuanRest=0;
        if(sumHuangGuan>=1){
            sumHuangGuanRest = Integer.parseInt(""+(sv-30-(sumHuangGuan-1)*5));
        }else{
            sumHuangGuanRest=(int)sv;
        }

        //----------------------------------------------------------------------------
        int sumZuanShi = 0;//有几个钻石
        // Below the crown level, the remaining level becomes moons: one moon once it exceeds 5,
        // plus one more for each further 5. For example, a level of 12 gives (12-5)/5+1 = 2 moons
        // and leaves 12-5-5 = 2.
        if(sumHuangGuanRest-5>0){
            sumZuanShi = (sumHuangGuanRest-5)/5+1;
        }

        int sumZuanShiRest= 0;//钻石剩余的分数
        if(sumZuanShi>=1){
            sumZuanShiRest = sumHuangGuanRest-5-(sumZuanShi-1)*5;
        }else{
            sumZuanShiRest = sumHuangGuanRest;
        }
      //--------------------------------------------
        int sumStar = 0;
        // A remainder of 1 or less draws no stars. For example, score 20 gives a remainder of 2
        // and two star icons, score 10 gives 1 and nothing, and score 320 (sv = 6) gives one moon
        // and no stars.
        if(sumZuanShiRest-1>0){
            sumStar = sumZuanShiRest;
        }


        // At five or more crowns the row is capped at five sun icons, and moons and stars are left
        // out.
        if(sumHuangGuan>=5){
            for(int i =0;i< 5;i++){
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.icon_sun);
                con.addView(imageView);
            }
        }
        else {
            for (int i = 0; i < sumHuangGuan; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.icon_sun);
                con.addView(imageView);
            }

            for (int i = 0; i < sumZuanShi; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.icon_moon);
                con.addView(imageView);
            }

            for (int i = 0; i < sumStar; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.icon_start_score);
                con.addView(imageView);
            }
        }
    }}
    public static void clientSave(final Context context, final String nickname, final String sex, final String tel, final String district_name, String selfsign, final OnSuccessListener<JSONObject> onSuccessListener) {
        // Nickname, sex, phone and district are required; if any is empty, only a toast is shown
        // and no request is sent.
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(sex) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(district_name)) {
            ToastUtil.simpleToast(context, "请补全个人信息");
        } else {
            // An empty self-description is sent as the placeholder "无", and that placeholder is
            // also what gets copied into the cached user.
            if (TextUtils.isEmpty(selfsign)) {
                selfsign = "无";
            }
            final String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_SAVE_URL_SUFFIX);
            if (url != null) {
                String token = HMApplication.getCurrentUser().getToken();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("nickname", nickname);
                params.put("sex", sex);
                params.put("tel", tel);
                params.put("district_name", district_name);
                params.put("selfsign", selfsign);
                HttpUtil.loadJsonObject(url, params, "用户信息保存", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                    @Override
                    public void onSuccess(JSONObject response){
                        ToastUtil.simpleToastCenter(context, "保存成功");
                        // The cached current user is updated from the values sent, not from the
                        // reply, so it matches what was submitted once the server reports success.
                        User u = HMApplication.getCurrentUser();
                        u.setNickname(params.get("nickname"));
                        u.setSex(params.get("sex"));
                        u.setTel(params.get("tel"));
                        u.setDistrict_name(params.get("district_name"));
                        u.setSelfsign(params.get("selfsign"));
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(response);
                        }
                    }
                });
            }
        }
    }

    public static void passwordSave(final Context context, final ChangePasswordRequestParams changePasswordRequestParams) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.PASSWORD_SAVE_URL_SUFFIX);
        // An empty endpoint or no signed-in user both lead to the same network-check toast, and no
        // request is made.
        if (!TextUtils.isEmpty(url) && HMApplication.getCurrentUser() != null) {
            if (changePasswordRequestParams == null) {
                ToastUtil.checkNetToast(context);
                Log.d(tag, "非法的数据请求格式");
            } else {
                HttpUtil.loadJsonObject(url, changePasswordRequestParams.toMap(), "密码修改", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // A reply without "msg" throws here, so no success toast is shown and
                            // the screen stays open.
                            response.getString("msg");
                            ToastUtil.simpleToastCenter(context, "密码修改成功");
                            // Changing the login password signs the user out and sends them to
                            // LoginActivity, because the old session is no longer valid. Any other
                            // key type just closes the screen.
                            if (changePasswordRequestParams.keytype == ChangePasswordRequestParams.KeyType.LOGIN_PASSWORD) {
                                // 登录密码
                                LoginUtil.logout(context);
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } else {
                                ((Activity) context).finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            ToastUtil.checkNetToast(context);
        }
    }
}
