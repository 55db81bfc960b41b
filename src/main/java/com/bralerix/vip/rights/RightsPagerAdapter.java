/*
 * Builds ViewPager pages from a list of Right, one page per entry showing its image and text from
 * item_pager_image. Each page's root view doubles as the key returned by instantiateItem. That is
 * why isViewFromObject compares by identity and destroyItem can cast the key straight back to a
 * View.
 */
package com.bralerix.vip.rights;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.model.app.Right;

import java.util.List;

public class RightsPagerAdapter extends PagerAdapter {

    private List<Right> rights;

    /**
     * Keeps the caller's list as given, without copying; a null list yields zero pages.
     */
    public RightsPagerAdapter(List<Right> rights) {
        this.rights = rights;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Right right = rights.get(position);
        View view = View.inflate(container.getContext(), R.layout.item_pager_image, null);
        ImageView ivRight = view.findViewById(R.id.iv_item_pager_image);
        ivRight.setImageResource(right.getRightImgRes());
        TextView tvRight = view.findViewById(R.id.tv_item_vip_square_rights);
        tvRight.setText(right.getRightTxt());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return null == rights ? 0 : rights.size();
    }
}
