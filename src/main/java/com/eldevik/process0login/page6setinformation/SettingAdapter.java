/*
 * Presents the rows of a SettingDataModel in a list, inflating a new row view for each position
 * and filling its icon, label and value text. refreshData forwards new profile values to the
 * model, and the caller must then call notifyDataSetChanged for the list to redraw.
 */
package com.eldevik.process0login.page6setinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.data.UserInfo;
import com.eldevik.run.R;

class SettingAdapter extends BaseAdapter {

    /**
     * 保存数据的类
     */
    private final SettingDataModel dataModel;

    /**
     * 用于扩展生成list中每个item的view
     */
    private final LayoutInflater layoutInflater;

    public SettingAdapter(Context context) {
        super();
        dataModel =  new SettingDataModel();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataModel.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so row data is reachable only through dataModel, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingListItem item = dataModel.getDataList().get(position);

        /* 生成list中的item，并设置内部显示的内容 */
        View view = layoutInflater.inflate(R.layout.set_information_list_item, parent, false);

        ImageView personalInformationImageView =
                (ImageView) view.findViewById(R.id.personalInformationImageView);
        personalInformationImageView.setBackgroundResource(item.imageIdentifier);

        TextView personalInformationItemNameTextView
                = (TextView) view.findViewById(R.id.personalInformationItemNameTextView);
        personalInformationItemNameTextView.setText(item.itemName);

        TextView personalInformationTextView
                = (TextView) view.findViewById(R.id.personalInformationTextView);
        personalInformationTextView.setText(item.itemText);

        // Odd positions, the second and fourth rows, get the light grey background; because every
        // row is freshly inflated, the others keep the layout's own background with no reset
        // needed.
        if (position % 2 != 0) // 偶数行背景设置为浅灰色
            view.setBackgroundColor(Color.rgb(242,244,244));

        return view;
    }

    /**
     * 重置Model，修改其中一个view的内容
     * @param userInfo 如何配置每个view
     */
    public void refreshData(UserInfo userInfo, int changedPosition) {
        dataModel.refreshDataList(userInfo, changedPosition);
    }
}
