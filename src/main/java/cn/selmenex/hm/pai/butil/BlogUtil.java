/*
 * Wraps the service endpoints: fetching one service, creating or updating one, deleting one, and
 * loading the nearby category list. Each method resolves its URL through HMApplication and needs a
 * current user; otherwise it shows the network toast and sends nothing. If those checks pass, it
 * builds a string parameter map and sends it with HttpUtil.loadJsonObject. Responses are parsed in
 * anonymous SimpleOnVolleyLoadDataListener subclasses and passed on through OnSuccessListener and
 * OnFailureListener callbacks, either of which may be null. A Blog id of -1 marks a service with
 * no server id yet, and that decides both the id that is sent and where the resulting id comes
 * from.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.StringUtils;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogUtil {

    /**
     * Log tag built from the class's simple name and used for the invalid-argument debug messages.
     */
    private static String tag = BlogUtil.class.getSimpleName();

    //获取服务
    public static void getOne(final Context context, String serviceid, final OnSuccessListener<Blog>
            onSuccessListener, final OnFailureListener<String> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_GET_URL_SUFFIX);
        if(TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // An empty service id only logs and toasts; no request is sent.
        if (StringUtils.isEmpty(serviceid)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
        } else {
            // Only the id and the token are sent. The service is expected back as the first
            // element of the infor array.
            Map<String, String> mparams = new HashMap<String, String>();
            mparams.put("id", serviceid);
            mparams.put("token", HMApplication.getCurrentUser().getToken());

            HttpUtil.loadJsonObject(url, mparams, "获取服务详细信息", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject object = response.getJSONArray("infor").getJSONObject(0);
                        String itemJson = object.toString();
                        // The item's JSON text passes through HttpUtil.repairJsonString before
                        // Gson maps it onto Blog, so Gson sees the repaired form.
                        itemJson = HttpUtil.repairJsonString(itemJson);
                        Gson gson = new Gson();
                        Blog blog = gson.fromJson(itemJson, Blog.class);
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(blog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    try {
                        String error_code = response.getString("error_code");
                        if (onFailureListener != null) {
                            onFailureListener.onFailure(error_code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //发布服务
    public static void saveOrUpdate(Context context, final Blog blog, final List<String> imagePaths,
                                    final OnSuccessListener<Long> onSuccessListener,
                                    final OnFailureListener<String> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_ADD_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // A null blog or a null imagePaths list aborts before any parameter is built.
        if (blog == null || imagePaths == null) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }

        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("token", HMApplication.getCurrentUser().getToken());

        // An id of -1 marks a new service: the id field is then sent as the placeholder 无, and the
        // new id is read back from the response. Any other id, for example 42, is sent as "42".
        if (blog.getId() != -1l) {
            mparams.put("id", blog.getId() + "");
        } else {
            mparams.put("id", "无");
        }

        // Numeric fields are turned into text by concatenating an empty string. Values from the
        // string getters are put as they are, so a getter that returns null leaves a null value in
        // the map.
        mparams.put("blog_type", blog.getBlog_type());
        mparams.put("price", blog.getPrice() + "");
        mparams.put("name", blog.getName());
        mparams.put("nearbytype", blog.getNearbytype());
        mparams.put("videourl", blog.getVideourl());
        mparams.put("products", blog.getProducts());
        mparams.put("tel", blog.getTel());
        mparams.put("company_address", blog.getCompany_address());
        mparams.put("lat", blog.getLat() + "");
        mparams.put("lng", blog.getLng() + "");
        mparams.put("content", blog.getContent());

        HttpUtil.loadJsonObject(url, mparams, "发布作品",
                new HttpUtil.SimpleOnVolleyLoadDataListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String blog_id;
                            // The id reported to the caller follows the same -1 check as the
                            // request. For a new service it is read from infor[0].blog_id; for an
                            // existing one the known id is returned without reading the response.
                            if (blog.getId() == -1l) {
                                JSONObject jsonObject = null;
                                jsonObject = response.getJSONArray("infor").getJSONObject(0);
                                blog_id = jsonObject.getString("blog_id");
                            } else {
                                blog_id = blog.getId() + "";
                            }

                            if (onSuccessListener != null) {
                                // blog_id must be decimal text for new Long to parse it; for
                                // example "1057" becomes 1057L.
                                onSuccessListener.onSuccess(new Long(blog_id));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        // The base onFailure runs first. The caller then receives an empty string
                        // rather than any field from the response.
                        super.onFailure(response);

                        if (onFailureListener != null) {
                            onFailureListener.onFailure("");
                        }
                    }
                });
    }

    // ---------------------- 发布/更新服务 ---------------------- //
    public static void saveOrUpdate(Context context, final Blog blog, Bundle imageView2url,
                                    final OnSuccessListener<Long> onSuccessListener,
                                    final OnFailureListener<String> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_ADD_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // This overload takes a Bundle in place of the list of image paths. A null Bundle or null
        // blog logs and toasts. Otherwise it builds the same parameters and parses the result the
        // same way as the list overload.
        if (blog == null || imageView2url == null) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
        } else {
            Map<String, String> mparams = new HashMap<String, String>();
            mparams.put("token", HMApplication.getCurrentUser().getToken());
            // Same -1 convention as the list overload: 无 is sent for a new service, and the
            // numeric id as text for an update.
            if (blog.getId() != -1l) {
                mparams.put("id", blog.getId() + "");
            } else {
                mparams.put("id", "无");
            }

            mparams.put("blog_type", blog.getBlog_type());
            mparams.put("price", blog.getPrice() + "");
            mparams.put("name", blog.getName());
            mparams.put("nearbytype", blog.getNearbytype());
            mparams.put("videourl", blog.getVideourl());
            mparams.put("products", blog.getProducts());
            mparams.put("tel", blog.getTel());
            mparams.put("company_address", blog.getCompany_address());
            mparams.put("lat", blog.getLat() + "");
            mparams.put("lng", blog.getLng() + "");
            mparams.put("content", blog.getContent());

            HttpUtil.loadJsonObject(url, mparams, "发布作品",
                    new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String blog_id;
                        // A new service's id comes from the response; an existing service's own id
                        // is returned as it is.
                        if (blog.getId() == -1l) {
                            JSONObject jsonObject = null;
                            jsonObject = response.getJSONArray("infor").getJSONObject(0);
                            blog_id = jsonObject.getString("blog_id");
                        } else {
                            blog_id = blog.getId() + "";
                        }

                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(new Long(blog_id));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    super.onFailure(response);
                    if (onFailureListener != null) {
                        onFailureListener.onFailure("");
                    }
                }
            });
        }
    }

    //删除服务
    public static void deleteOne(final Context context, String blogid,
                                 final OnSuccessListener<JSONObject> onSuccessListener,
                                 final OnFailureListener<JSONObject> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_SAVE_OPERATOR_URL_SUFFIX);
        if (TextUtils.isEmpty(url) ||
                HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // An empty blog id only logs and toasts, and no delete request is built.
        if (TextUtils.isEmpty(blogid)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
        } else {
            Map<String, String> mparams = new HashMap<String, String>();
            mparams.put("token", HMApplication.getCurrentUser().getToken());
            mparams.put("id", blogid);
            mparams.put("keytype", "1");//删除商家服务

            // Both the success and the failure responses are passed to the caller unparsed. On
            // failure the base onFailure still runs before the caller's listener.
            HttpUtil.loadJsonObject(url, mparams, "删除晒图",
                    new HttpUtil.SimpleOnVolleyLoadDataListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    super.onFailure(response);
                    if (onFailureListener != null) {
                        onFailureListener.onFailure(response);
                    }
                }
            });
        }
    }

    /**
     * 周边分类列表
     *
     * @param context
     * @param onSuccessListener
     * @param onFailureListener
     */
    public static void getRoundCatalogList(final Context context,
                                           final OnSuccessListener<Map<String, String>> onSuccessListener,
                                           final OnFailureListener<JSONObject> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.NEARBYTYPE_LIST_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // The category request sends an empty parameter map. No token is added, even though a
        // current user is required above.
        Map<String, String> params = new HashMap<String, String>();
        HttpUtil.loadJsonObject(url, params, "周边列表", new HttpUtil.SimpleOnVolleyLoadDataListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A LinkedHashMap keeps categories in the order they are inserted. The fixed 全部
                // entry always comes first and maps to the RoundServiceFilter.ALL value.
                Map<String, String> catalogs = new LinkedHashMap<String, String>();
                catalogs.put("全部", PostListRequestParams.RoundServiceFilter.ALL);

                try {
                    JSONObject infor = response.getJSONObject("infor");
                    String inforString = infor.toString();
                    HttpUtil.repairJsonString(inforString);
                    JSONArray listItems = infor.getJSONArray("listItems");

                    // Each item adds its name as the key and its id as the value. A repeated name
                    // overwrites the earlier id but keeps the earlier position: names A, B, A with
                    // ids 1, 2, 3 give 全部, A=3, B=2.
                    for (int i = 0; i < listItems.length(); i++) {
                        JSONObject jsonObject = listItems.getJSONObject(i);
                        String catalog = jsonObject.getString("name");
                        String code = jsonObject.getString("id");
                        catalogs.put(catalog, code);
                    }

                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(catalogs);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                // The base onFailure runs first, then the raw failure response is handed to the
                // caller.
                super.onFailure(response);
                if (onFailureListener != null) {
                    onFailureListener.onFailure(response);
                }
            }
        });
    }
}
