/*
 * Lays out avatars of the users passed as a Parcelable array under "data" in rows of a fixed
 * count, and each avatar opens that user's home page. The count per row is the window width
 * divided by 35dp. Rows are horizontal LinearLayouts added to con_layout in order.
 */
package cn.selmenex.hm.pai.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.HomePageActivity_;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;

import java.util.Arrays;

/**
 * 代表Fragment页面: 合作过的客户
 *
 */
public class GoodClientsFragment extends Fragment {
    private static String tag = GoodClientsFragment.class.getSimpleName();
    private Context context;
    User[] goodClients = new User[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_good, container, false);
        LinearLayout con_layout = (LinearLayout) rootView.findViewById(R.id.con_layout);
        // Copied into a User[]: an array unparceled from saved state is a plain Parcelable[].
        Parcelable[] data = getArguments().getParcelableArray("data");
        // Arrays.copyOf with User[].class throws ArrayStoreException if any element is not a User.
        User[] goodClients = Arrays.copyOf(data, data.length, User[].class);

        // Avatars per row, from window pixels divided by 35dp in pixels. For a 1080px window at
        // density 3, 35dp is 105px, and 1080 / 105 gives 10.
        int mTotal = DensityUtil.getWindowWidth((Activity) context) / DensityUtil.dip2px(context, 35);
        // Integer division plus one. For 23 users and 10 per row, 23 / 10 + 1 gives 3 rows.
        int rows = (goodClients.length / mTotal) + 1;

        for (int j = 0; j < rows; j++) {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams conLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            conLayoutParams.setMargins(DensityUtil.dip2px(context, 11), 0, 0, 0);
            linearLayout.setLayoutParams(conLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.removeAllViews();

            for (int i = 0; i < mTotal; i++) {
                // Fills the rows left to right, then top to bottom. Cells with index at or past
                // the array length are skipped, so the last row can be partly filled.
                int index = i + j * mTotal;
                if (index < goodClients.length) {
                    final User user = goodClients[index];

                    ImageView imageView = new ImageView(context);
                    // Each avatar is a 35dp square with a 5dp left margin, cropped to fill. It is
                    // drawn with the options that do not round the image.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 35), DensityUtil.dip2px(context, 35));
                    layoutParams.setMargins(DensityUtil.dip2px(context, 5), 0, 0, 0);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageService.displayImage(user.getAvatar(), imageView, DisplayImageOptionsConstants.AVATAR_OPTIONS_NOROUND);
                    linearLayout.addView(imageView);

                    setListener(imageView, user);
                }
            }
            con_layout.addView(linearLayout);
        }
        return rootView;
    }

    /**
     * The click opens HomePageActivity_ with the user under "data", started from this fragment.
     */
    public void setListener(ImageView imageView, final User user) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomePageActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", user);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
