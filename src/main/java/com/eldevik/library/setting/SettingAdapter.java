/*
 * Feeds a ListView from SettingDataModel's fixed list of five profile rows. getView inflates a row
 * and fills its icon, label and value from the matching SettingListItem. refreshData rewrites the
 * model's row texts from a UserInfo but does not notify the list. The rows update on screen only
 * once the caller triggers a redraw, for example with notifyDataSetChanged.
 */
package com.eldevik.library.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.offlinemap.R;

class SettingAdapter extends BaseAdapter {
    private SettingDataModel dataModel;//数据模型
    private LayoutInflater layoutInflater;

    public SettingAdapter(Context context) {
        // The model reads UserInfo.getUserInfo() here, so the first rows show whatever user data
        // exists when the adapter is built.
        dataModel = new SettingDataModel();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataModel.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of a row. getView reads rows straight from the model by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id. This holds because rows are never added, removed or
        // reordered.
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingListItem item = dataModel.getDataList().get(position);
        // A new row is inflated on every call and convertView is ignored. Inflating with the
        // parent and false picks up the layout params without attaching the row.
        convertView = layoutInflater.inflate(R.layout.personal_information_list_item, parent, false);
        //获取图片和文字控件并填充
        ImageView personalInformationImageView = (ImageView) convertView.findViewById(R.id.personalInformationImageView);
        // imageIdentifier holds a drawable resource id, and it is applied as the background rather
        // than the image source.
        personalInformationImageView.setBackgroundResource(item.imageIdentifier);
        TextView personalInformationItemNameTextView = (TextView) convertView.findViewById(R.id.personalInformationItemNameTextView);
        personalInformationItemNameTextView.setText(item.itemName);
        TextView personalInformationTextView = (TextView) convertView.findViewById(R.id.personalInformationTextView);
        personalInformationTextView.setText(item.itemText);
        return convertView;
    }

    /**
     * 刷新数据
     */
    public void refreshData(UserInfo userInfo) {
        dataModel.refreshDataList(userInfo);
    }
}
