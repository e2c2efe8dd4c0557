/*
 * Search screen with a history list fragment below a text box. A history row copies its text into
 * the box, except the row reading "清除历史记录", which clears the list instead. Any non-empty editor
 * action saves the keyword to RoundSearchHistoryDB under the current user's id. Only the search
 * action also hides the keyboard and opens SearchRoundResultActivity with the keyword.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.db.RoundSearchHistoryDB;
import cn.selmenex.hm.pai.db.SearchHistoryDB;
import cn.selmenex.hm.pai.fragment.SearchHistoryListFragment;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.ClearEditText;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class RoundSearchActivity  extends BaseActivity {
	private static String tag = RoundSearchActivity.class.getSimpleName();
	private ClearEditText cet_search_text;//输入某周边ClearEditText
	private HMActionBar mActionBar;
	private SearchHistoryListFragment fragment;
	private Context context;
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roundsearch);	
		context = this;
		findViews();
		replaceRoundSearchListFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findViews() {	
		setActionBar();
		cet_search_text = (ClearEditText) this.findViewById(R.id.search_attention);
		cet_search_text.setHint("搜索全部周边");
		setListeners();
	}
	public void replaceRoundSearchListFragment(){
		Bundle arguments = new Bundle();
		// A new fragment is created on each call. The click handler looks rows up by position in
		// that fragment's own item list, so positions must line up with that list.
		fragment = new SearchHistoryListFragment();
		fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchHistoryDB.SearchHistoryItem item = fragment.getmListItems().get(position);
				// That exact row text is handled as a command rather than a keyword; it must match
				// in full.
				if (item.content.equals("清除历史记录")) {
					fragment.clear();
				}else{
					// Filling the box does not start a search; the user still has to press the
					// keyboard's search action.
					cet_search_text.setText(item.content);
				}
			}
		});
		FragmentUtil.replaceFragment(this, fragment, arguments, R.id.list_content);
	}
	public void setListeners() {
		cet_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return onSearchEditor(v, actionId, event);
			}

		});

	}
	public boolean onSearchEditor(TextView v, int actionId, KeyEvent event) {
		// Pressing a key with an empty box does nothing, yet the action is still reported as
		// handled.
		String keyword = cet_search_text.getText().toString();
		if(!TextUtils.isEmpty(keyword)){
			//数据库保存历史记录
			new RoundSearchHistoryDB(context).addContent(HMApplication.getCurrentUser().getId()+"", keyword);
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) cet_search_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				//单击搜索跳转
				Intent intent = new Intent(context, SearchRoundResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keyword);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		// Returning true consumes every editor action, the empty-text case included, so the
		// keyboard's default handling never runs.
		return true;
	}

	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("周边搜索");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}
}
