/*
 * ListView adapter that renders the five profile rows held by a PersonalInformationModel, each as
 * an icon, a field label and the current value. It reads straight from the model's live list, so
 * after refreshData the caller must call notifyDataSetChanged to redraw.
 */
package com.eldevik.library.setting.personalinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.setting.R;

class PersonalInformationAdapter extends BaseAdapter {
    private final PersonalInformationModel dataModel;
    private final LayoutInflater layoutInflater;

    public PersonalInformationAdapter(Context context) {
        dataModel = new PersonalInformationModel();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataModel.getDataList().size();
    }

    @Override
    public PersonalInformationListItem getItem(int position) {
        return dataModel.getDataList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonalInformationListItem item = dataModel.getDataList().get(position);
        // A new row view is inflated on every call and convertView is never reused, so no view
        // holder is kept.
        View view = layoutInflater.inflate(R.layout.personal_information_list_item, parent, false);
        ImageView personalInformationImageView = (ImageView) view.findViewById(R.id.personalInformationImageView);
        personalInformationImageView.setBackgroundResource(item.imageIdentifier);
        TextView personalInformationItemNameTextView = (TextView) view.findViewById(R.id.personalInformationItemNameTextView);
        personalInformationItemNameTextView.setText(item.itemName);
        TextView personalInformationTextView = (TextView) view.findViewById(R.id.personalInformationTextView);
        personalInformationTextView.setText(item.itemText);
        return view;
    }

    /**
     * Updates the model's existing items in place; it does not notify the list itself.
     */
    public void refreshData(UserInfo userInfo) {
        dataModel.refreshDataList(userInfo);
    }
}
