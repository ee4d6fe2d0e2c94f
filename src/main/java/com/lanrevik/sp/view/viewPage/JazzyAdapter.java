/*
 * A pager adapter that inflates one card per list entry with a one-based label, the nickname, an
 * age computed from the birthday, the sex and an avatar loaded by ImageLoader. Each page is
 * registered with the JazzyViewPager by position, and destroyItem removes the view the pager
 * returns for that position. Avatar clicks report the page position through ItemOnclick.
 */
package com.lanrevik.sp.view.viewPage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;
import com.lanrevik.sp.utils.CommUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JazzyAdapter extends PagerAdapter {

    private Context context;
    private JazzyViewPager viewPager;
    private List<PenInfoBindedBean> datas;
    private ItemOnclick itemOnclick;

    public JazzyAdapter(Context context, JazzyViewPager viewPager, List<PenInfoBindedBean> datas, ItemOnclick itemOnclick) {
        this.context = context;
        this.viewPager = viewPager;
        this.datas = datas;
        this.itemOnclick = itemOnclick;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving no pages.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The pager may wrap a page in an OutlineContainer; its first child is then the view
        // instantiateItem returned.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == o;
        } else {
            return view == o;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so edits to
        // the list appear.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mespen, container, false);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Backgrounds alternate: positions 0 and 2 get me_penbg, and position 1 gets me_penbg_two.
        view.setBackground(context.getDrawable(position % 2 == 0 ? R.drawable.me_penbg : R.drawable.me_penbg_two));
        TextView penname = view.findViewById(R.id.pen_name);
        penname.setText("笔" + (position + 1));

        TextView username = view.findViewById(R.id.pen_username);
        username.setText(" " + datas.get(position).getNickName());
        TextView userage = view.findViewById(R.id.pen_userage);
        userage.setText(CommUtils.getAgeByBirthday(datas.get(position).getBbBirthday()));
        TextView usersex = view.findViewById(R.id.pen_usersex);
        usersex.setText(datas.get(position).getSex());
        //头像
        String imgUrl = datas.get(position).getBbHeadimage();
        // With no avatar URL, the image keeps its layout default and gets no click handler.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageView icon = view.findViewById(R.id.me_usericon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnclick.itemOnclick(position);
                }
            });
            ImageLoader.getInstance().displayImage(imgUrl, icon, App.getDisplayImageOption());
        }
        // Registering the page by position lets destroyItem find it again.
        viewPager.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewPager.findViewFromObject(position));
    }

    public interface ItemOnclick {
        void itemOnclick(int position);
    }
}
