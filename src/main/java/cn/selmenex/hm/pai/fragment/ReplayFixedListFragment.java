/*
 * Shows a short preview of comments for one keyed item. onCreate reads keytype, keyid and page
 * from the arguments, onCreateView builds a ListView over an empty LinkedList, and each onResume
 * refills that list from CommentUtil.getPage, keeping at most five rows. ImageAdapter and
 * ViewHolder draw each row with avatar, nickname, date, text and an image grid that opens a photo
 * browser at the tapped image. The star count and the "more" listener are read only in
 * onCreateView, so they must be set before the view is created.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.CommentUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.ImgItem;
import cn.selmenex.hm.pai.entity.ReplayListItem;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.PhotoViewUtil;
import cn.selmenex.hm.pai.widget.FixedGridView;

import com.selmenex.library.BaseAdapterHelper;
import com.selmenex.library.EnhancedQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ReplayFixedListFragment extends Fragment {

    private static String tag = ReplayFixedListFragment.class.getSimpleName();

    private Context context;

    private LinkedList<ReplayListItem> mListItems;
    private ImageAdapter mAdapter;
    private ListView listView;
    private Button btn_more;

    private LinearLayout con_look_more;

    private LinearLayout ll_score;
    private RatingBar rbar_score;

    private android.view.View.OnClickListener onClickListener;
    //默认不显示评分栏
    private int numStars = -1;

    /**
     * Takes effect only if called before onCreateView, which reads numStars once; any value other
     * than -1 makes the score row visible with that many stars.
     */
    public void setRatingBarStars(int stars){
        this.numStars = stars;
    }

    /**
     * Handed to btn_more only inside onCreateView, so setting it after the view exists does not
     * change the button.
     */
    public void setBtnMoreOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_replay_fixedlist, container, false);

        ll_score = (LinearLayout) rootView.findViewById(R.id.ll_score);
        rbar_score = (RatingBar) rootView.findViewById(R.id.con_score);
        con_look_more = (LinearLayout) rootView.findViewById(R.id.con_look_more);

        // With -1 the score row keeps whatever visibility the layout gives it.
        if(numStars != -1){
            ll_score.setVisibility(LinearLayout.VISIBLE);
            rbar_score.setNumStars(numStars);
        }

        listView = (ListView) rootView.findViewById(R.id.replay_list);
        btn_more = (Button) rootView.findViewById(R.id.btn_more);

        ll_score = (LinearLayout) rootView.findViewById(R.id.ll_score);

        btn_more.setOnClickListener(onClickListener);

        // The adapter keeps this same list reference, so onResume can change the list and call
        // notifyDataSetChanged without building a new adapter.
        mListItems = new LinkedList<ReplayListItem>();
        mAdapter = new ImageAdapter(context, mListItems);

        listView.setAdapter(mAdapter);

        return rootView;
    }

    String keytype = null;
    String keyid = null;
    String page = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments must return a bundle; the three strings are passed unchanged to
        // CommentUtil.getPage on every resume.
        keytype = bundle.getString("keytype");
        keyid = bundle.getString("keyid");
        page = bundle.getString("page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so returning to the fragment replaces the rows instead of appending a
        // second copy.
        mListItems.clear();

        CommentUtil.getPage(context, keytype, keyid, page, new OnSuccessListener<List<ReplayListItem>>() {
            @Override
            public void onSuccess(List<ReplayListItem> replayListItems) {
                // For example, 8 results show the first 5 and keep the "look more" container
                // visible, while exactly 5 or 3 results show all of them and hide it.
                if (replayListItems.size() > 5) {
                    mListItems.addAll(replayListItems.subList(0, 5));
                } else {
                    mListItems.addAll(replayListItems);
                    con_look_more.setVisibility(LinearLayout.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches one row's views; getView sets position and count before setEntity so the divider
     * under the last row can be hidden.
     */
    static class ViewHolder {
        ImageView img_avatar;
        TextView tv_nickname;
        TextView tv_time;
        FixedGridView gv_imgitems;
        TextView tv_content;
        View v_bottom_line;

        int count, position;//items's count

        Context context;

        public ViewHolder(Context context){
            this.context = context;
        }

        public void setEntity(final Context context, ReplayListItem entity){


            ImageService.displayImage(entity.avatar, img_avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);

            tv_nickname.setText(entity.nickname);
            tv_time.setText(DateUtil.getDateStr(entity.regdate));
            tv_content.setText(entity.content);

            // imgs2 holds the big URLs in the same order as imgs, so a tapped grid position
            // indexes the matching URL for the photo browser.
            List<ImgItem> imgs = Arrays.asList(entity.imgItems);

            final ArrayList<String> imgs2 = new ArrayList<>();

            for(ImgItem i : imgs){
                imgs2.add(i.getImgurlbig());
            }


            // A new grid adapter is attached on every bind because a recycled row may now show a
            // different entity's images.
            gv_imgitems.setAdapter(new EnhancedQuickAdapter<ImgItem>(context, R.layout.item_replay_image, imgs) {
                @Override
                protected void convert(BaseAdapterHelper helper, ImgItem item, boolean isChange) {
                    helper.setImageUrlWithOptions(R.id.img_image, item.getImgurlbig(), DisplayImageOptionsConstants.AVATAR_OPTIONS);
                }
            });

            gv_imgitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the context stored by the constructor, which getView fills with the
                    // adapter's context.
                    PhotoViewUtil.imageBrower(ViewHolder.this.context, position, imgs2);
                }
            });

            // For example, with count 5 the row at position 4 hides its divider and rows 0 to 3
            // show it.
            v_bottom_line.setVisibility(position == count - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }


    /**
     * Item ids are list positions; each row reuses a ViewHolder stored in the view's tag.
     */
    private static class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ReplayListItem> items;
        private Context context;
        ImageAdapter(Context context, List<ReplayListItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Views are looked up only when a row is first inflated; recycled rows get their
            // holder back from the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_replay, parent, false);

                holder = new ViewHolder(context);
                holder.img_avatar = (ImageView) convertView.findViewById(R.id.icon_trade_type);
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.con_content);
                holder.v_bottom_line = convertView.findViewById(R.id.v_bottom_line);
                holder.gv_imgitems = (FixedGridView) convertView.findViewById(R.id.gv_imgitems);

                convertView.setTag(holder);

            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set before setEntity because the divider visibility depends on both values.
            holder.position = position;
            holder.count = items.size();

            holder.setEntity(context, items.get(position));

            return convertView;
        }
    }

}
