/*
 * Feeds a grid or list of categories, each row showing a title, three text lines, a remote image
 * and a coloured title bar. addCategory replaces the whole data set, treating null as empty, and
 * setColors supplies the drawable resource ids used for the bars. getView recycles rows through a
 * tag-stored holder and picks a bar colour by cycling through that array by position, so setColors
 * must be called with a non-empty array before the first row is drawn.
 */
package com.brivovia.gamecenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.Category;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private List<Category> mList = new ArrayList<Category>();
    /**
     * Drawable resource ids reused in a cycle across rows; getView reads them without a null or
     * length check.
     */
    private int[] mColors;
    private Context mContext;

    public CategoryAdapter(Context context) {
        this.mContext = context;
    }
    
    public void setColors(int[] colors) {
        this.mColors = colors;
    }

    public void addCategory(List<Category> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Category getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The API 16 setBackground call is guarded by the SDK check below, so the lint warning is
     * suppressed.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_item_view, null);
            holder = new ViewHolder();
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rlTitleLayout);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.ivCategoryContent);
            holder.title = (TextView) convertView.findViewById(R.id.tvCategoryTitle);
            holder.first = (TextView) convertView.findViewById(R.id.tvCategoryContentFirst);
            holder.second = (TextView) convertView.findViewById(R.id.tvCategoryContentSecond);
            holder.third = (TextView) convertView.findViewById(R.id.tvCategoryContentThird);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Category category = mList.get(position);
        holder.title.setText(category.getTitle());
        holder.first.setText(category.getFirst());
        holder.second.setText(category.getSecond());
        holder.third.setText(category.getThird());
        // Reloaded on every bind, so a recycled row requests the image for its new position, with
        // the default app icon resource passed along.
        VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(holder.image, category.getImageUrl(), R.drawable.app_icon_default);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable. With
        // three colours, position 4 gives 4 % 3 = 1 and takes the second drawable.
        if (Build.VERSION.SDK_INT < 16) {
            holder.titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(mColors[position % mColors.length]));
        } else {
            holder.titleLayout.setBackground(mContext.getResources().getDrawable(mColors[position % mColors.length]));
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout titleLayout;
        RoundedImageView image;
        TextView title, first, second, third;
    }
}
