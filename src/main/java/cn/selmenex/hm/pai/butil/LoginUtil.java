/*
 * Wraps the account calls to the remote interface: login variants, push device registration,
 * logout, verification codes and a username check. Each method resolves its endpoint with
 * HMApplication.getRemoteInterfaceUrl, shows a toast and returns when the URL or a required input
 * is empty, fills a form map and passes it to HttpUtil.loadJsonObject with a callback that runs
 * when the response arrives. Logins write the returned user JSON and the credentials to the
 * application's SpUtil, while deviceSave and logout read the token of HMApplication.getCurrentUser
 * and send nothing without it. Results reach callers through OnSuccessListener, OnFailureListener
 * or a started activity.
 */
package cn.selmenex.hm.pai.butil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.activity.HMTabHostActivity;
import cn.selmenex.hm.pai.activity.LoginActivity;
import cn.selmenex.hm.pai.activity.RegisterActivity;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.ErrorCode;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.JsonUtil;
import cn.selmenex.hm.pai.util.Phone;
import cn.selmenex.hm.pai.util.StringUtils;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.util.Version;
import cn.selmenex.hm.pai.widget.CommonDialog;

import com.baidu.android.pushservice.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    /**
     * Logs in from an activity. On success it stores the user, opens HMTabHostActivity and
     * finishes the calling activity, which is why context is cast to Activity. A failure with
     * error code "106" offers registration instead of the default failure handling.
     */
    public static void login(final Context context, final String username, final String password) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_LOGIN_URL_SUFFIX);

        if (TextUtils.isEmpty(url)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // The same network toast is shown when any credential or either build constant is empty,
        // so the request is never sent with a blank field.
        if (StringUtils.isEmpty(username, password, Constants.CURRENT_VERSION, Constants.DEVICE_TYPE)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // These four form fields are the same in every login variant of this class: login,
        // justLogin, login2 and splashLogin build an identical map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("lastloginversion", Constants.CURRENT_VERSION);
        params.put("devicetype", Constants.DEVICE_TYPE);
        if (url == null) {
            HMApplication app = (HMApplication) ((Activity) context).getApplication();
            app.loadInitData();
            ToastUtil.simpleToast(context, "请检查网络");
        } else {
            // The callback extends SimpleOnVolleyLoadDataListener, so any callback not overridden
            // here keeps that class's default behaviour.
            HttpUtil.loadJsonObject(url, params, "登录操作", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Push registration starts before the response is parsed, so it still runs
                        // when reading infor below throws.
                        initBaiduPush(context);
                        // The user record is the first element of the infor array. An empty or
                        // missing array throws JSONException, which is only printed, so no
                        // navigation happens and the calling activity stays open.
                        JSONObject object = (JSONObject) response.getJSONArray("infor").get(0);
                        // Saving the user JSON before startActivity means it is already stored by
                        // the time HMTabHostActivity is created.
                        HMApplication.getInstance().getSpUtil().setUser(object.toString());
                        Intent intent = new Intent(context, HMTabHostActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        // Credentials are saved only after a parsed success; logout later sets
                        // both back to empty strings.
                        HMApplication.getInstance().getSpUtil().setUserName(username);
                        HMApplication.getInstance().getSpUtil().setPassword(password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only error code "106" is handled here, and every other code goes to
                // super.onFailure. A response without error_code throws JSONException, which is
                // printed and no message is shown.
                @Override
                public void onFailure(JSONObject response) {
                    try {
                        String error_code = response.getString("error_code");
                        if (error_code.equals("106")) {
                            String msg = ErrorCode.getErrorMsg(error_code);
                            CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
                            // The dialog offers cancel, which only dismisses it, or register,
                            // which dismisses it and starts RegisterActivity without finishing the
                            // login screen.
                            customBuilder.setMessage(msg).
                                    setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setPositiveButton("注册", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(context, RegisterActivity.class);
                                    context.startActivity(intent);
                                }
                            });
                            customBuilder.create().show();
                        } else {
                            super.onFailure(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Logs in without any navigation. On success it starts push registration, stores the user and
     * the credentials, and hands the parsed User to onSuccessListener, which may be null.
     */
    public static void justLogin(final Context context, final String username, final String password, final OnSuccessListener<User> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_LOGIN_URL_SUFFIX);

        if (TextUtils.isEmpty(url)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (StringUtils.isEmpty(username, password, Constants.CURRENT_VERSION, Constants.DEVICE_TYPE)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("lastloginversion", Constants.CURRENT_VERSION);
        params.put("devicetype", Constants.DEVICE_TYPE);
        if (url == null) {
            HMApplication app = (HMApplication) ((Activity) context).getApplication();
            app.loadInitData();
            ToastUtil.simpleToast(context, "请检查网络");
        } else {
            HttpUtil.loadJsonObject(url, params, "登录操作", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        initBaiduPush(context);
                        JSONObject object = (JSONObject) response.getJSONArray("infor").get(0);
                        HMApplication.getInstance().getSpUtil().setUser(object.toString());
                        // JsonUtil.getObject maps the same JSON that was just stored into the User
                        // passed to the listener.
                        User user = JsonUtil.getObject(object.toString(), User.class);
                        HMApplication.getInstance().getSpUtil().setUserName(username);
                        HMApplication.getInstance().getSpUtil().setPassword(password);
                        if (onSuccessListener != null) onSuccessListener.onSuccess(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The empty override does not call super, so a failed login shows nothing and the
                // caller's listener is never called.
                @Override
                public void onFailure(JSONObject response) {
                }


            });
        }
    }

    /**
     * Registers this device's push channel id for the logged-in user. It needs a current user for
     * the token, plus a non-empty channel id and device id from Phone.getDeviceId; otherwise it
     * only shows the network toast.
     */
    public static void deviceSave(final Context context, String channelid) {
        String url = HMApplication.getRemoteInterfaceUrl("device_save");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isEmpty(channelid, Phone.getDeviceId(context))) {
            ToastUtil.checkNetToast(context);
            return;
        }
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("deviceid", Phone.getDeviceId(context));
        // devicetype is the fixed string "2" here, whereas the login calls send
        // Constants.DEVICE_TYPE.
        params.put("devicetype", "2");
        params.put("channelid", channelid);
        HttpUtil.loadJsonObject(url, params, "硬件保存", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                // Only the base class success handling runs, and nothing is reported back to the
                // caller.
                super.onSuccess(response);

            }
        });
    }

    /**
     * Starts the push service with the application context rather than the activity. The api key
     * is read with Version.getMetaValue under the name api_key.
     */
    private static void initBaiduPush(Context context) {
        String apiKey = Version.getMetaValue(context, "api_key");
        PushManager.startWork(context.getApplicationContext(),
                0,
                apiKey);
    }

    /**
     * Sends the same login request as login, but the caller supplies the whole callback. None of
     * the storage, push registration or navigation that login does on success happens here.
     */
    public static void login2(Context context, HttpUtil.SimpleOnVolleyLoadDataListener simpleOnVolleyLoadDataListener, final String username, final String password) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_LOGIN_URL_SUFFIX);

        if (TextUtils.isEmpty(url)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (StringUtils.isEmpty(username, password, Constants.CURRENT_VERSION, Constants.DEVICE_TYPE)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("lastloginversion", Constants.CURRENT_VERSION);
        params.put("devicetype", Constants.DEVICE_TYPE);
        if (url == null) {
            HMApplication app = (HMApplication) ((Activity) context).getApplication();
            app.loadInitData();
            ToastUtil.simpleToast(context, "请检查网络");
        } else {
            HttpUtil.loadJsonObject(url, params, "登录操作", simpleOnVolleyLoadDataListener);
        }
    }

    /**
     * Logs in with given credentials. Success stores the user, starts push registration and opens
     * HMTabHostActivity, while any failure opens LoginActivity; in both cases the calling activity
     * is finished. Unlike login, it does not save the username or password.
     */
    public static void splashLogin(final Context context, final String username, final String password) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_LOGIN_URL_SUFFIX);

        if (TextUtils.isEmpty(url)) {
            ToastUtil.checkNetToast(context);
            return;
        }

        if (StringUtils.isEmpty(username, password, Constants.CURRENT_VERSION, Constants.DEVICE_TYPE)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("lastloginversion", Constants.CURRENT_VERSION);
        params.put("devicetype", Constants.DEVICE_TYPE);

        HttpUtil.loadJsonObject(url, params, "登录操作", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Unlike login, the user JSON is parsed and stored before push registration,
                    // so a malformed response skips push registration and leaves the current
                    // activity open.
                    JSONObject object = (JSONObject) response.getJSONArray("infor").get(0);
                    HMApplication.getInstance().getSpUtil().setUser(object.toString());
                    initBaiduPush(context);
                    Intent intent = new Intent(context, HMTabHostActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Does not call super, so no error is shown, and any failure sends the user to
            // LoginActivity.
            @Override
            public void onFailure(JSONObject response) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Logs out on the server with the current token. Local state changes only after a successful
     * response.
     */
    public static void logout(Context context) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_LOGINOUT_URL_SUFFIX);
        // Without a current user there is no token to send, so the call stops with the network
        // toast.
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();

        map.put("token", HMApplication.getCurrentUser().getToken());
        HttpUtil.loadJsonObject(url, map, "退出登录", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not return to the logged-in screens.
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                ((Activity) context).finishAffinity();
                // Stored credentials become empty strings; the stored user JSON is not changed
                // here.
                HMApplication.getInstance().getSpUtil().setUserName("");
                HMApplication.getInstance().getSpUtil().setPassword("");
            }
        });
    }

    /**
     * Requests a verification code for the phone number, sent as username, and passes the whole
     * response to onSuccessListener. An empty phone shows the same network toast as a missing URL.
     */
    public static void getCode(Context context, String phone, final OnSuccessListener<JSONObject> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CODE_GET_URL_SUFFIX);
        if (TextUtils.isEmpty(url)) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", phone);
        HttpUtil.loadJsonObject(url, params, "获取验证码", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                // Failures are left to the base listener, so the caller is told only about
                // success.
                if (onSuccessListener != null) onSuccessListener.onSuccess(response);
            }
        });
    }

    /**
     * Checks a code against the phone number and gives the listener only the temp_token read from
     * the first infor element.
     */
    public static void verifyCode(Context context, String phone, String code, final OnSuccessListener<String> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CODE_VERIFY_URL_SUFFIX);
        if (TextUtils.isEmpty(url)) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        if (StringUtils.isEmpty(phone, code)) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", phone);
        params.put("code", code);

        HttpUtil.loadJsonObject(url, params, "验证随机验证码", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject infor = (JSONObject) response.getJSONArray("infor").get(0);
                    // If reading infor or temp_token throws JSONException, the listener is not
                    // called.
                    String temp_token=new JsonUtil(infor).getString("temp_token");
                    if (onSuccessListener != null) onSuccessListener.onSuccess(temp_token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server about a username and forwards both outcomes unchanged; either listener may
     * be null.
     */
    public static void clientVerify(final Context context, String phone, final OnSuccessListener<JSONObject> onSuccessListener, final OnFailureListener<JSONObject> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_VERIFY_URL_SUFFIX);
        if (TextUtils.isEmpty(url)) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", phone);
        HttpUtil.loadJsonObject(url, params, "验证用户名", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                if (onSuccessListener != null) onSuccessListener.onSuccess(response);
            }

            // This replaces the base failure handling, so when onFailureListener is null a failure
            // is silently dropped.
            @Override
            public void onFailure(JSONObject response) {
                if (onFailureListener != null) onFailureListener.onFailure(response);
            }
        });
    }
}
