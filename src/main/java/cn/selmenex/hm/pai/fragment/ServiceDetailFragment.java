/*
 * Shows the full content of one post. onCreate reads the Blog passed under "data"; each onResume
 * requests that post again by its id and the user's token, parses the first element of the "infor"
 * array with Gson and writes its content into the text view that onCreateView found.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailFragment extends Fragment {
	
	private Context context;
	
	public static String tag = ServiceDetailFragment.class.getSimpleName();
	
	private Blog service;
	
	private TextView tv_content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The argument bundle must hold a serializable Blog under "data"; only its id is used
		// later.
		service = (Blog) getArguments().getSerializable("data");
	}
	
	public void onResume() {
		super.onResume();
		Map<String, String> mparams = new HashMap<String, String>();
		mparams.put("id", "" + service.id);
		mparams.put("token", HMApplication.getCurrentUser().getToken());
		String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_GET_URL_SUFFIX);
		// Fires on every resume, so the text is reloaded each time the fragment comes back.
		HttpUtil.loadJsonObject(url, mparams, "获取服务详细信息", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONArray ja;
				try {
					ja = response.getJSONArray("infor");
					// Only the first element of the array is read, after repairJsonString fixes
					// its text.
					JSONObject object = ja.getJSONObject(0);
					String json = object.toString();
					json = HttpUtil.repairJsonString(json);
					Gson gson = new Gson();
					Blog entity = gson.fromJson(json, Blog.class);
					setEntity(entity);
				} catch (JSONException e) {
					Log.d("tag", e.getMessage());
					e.printStackTrace();
				}
			}	
		});
	}
	
	/**
	 * Needs tv_content, which onCreateView sets; onResume runs after onCreateView, so the callback
	 * finds it.
	 */
	public void setEntity(Blog blog) {
		tv_content.setText(blog.content);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_service_detail, container, false);
		tv_content = (TextView)rootView.findViewById(R.id.con_content);
		return rootView;
	}
	
}
