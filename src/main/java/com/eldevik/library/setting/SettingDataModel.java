/*
 * Holds the five SettingListItem rows shown on the settings screen, in a fixed order: nickname,
 * gender, height, weight, birthday. The constructor fills them from the current UserInfo.
 * refreshDataList later rewrites only their itemText, fetching each row by index. The
 * constructor's order is therefore the index contract both methods rely on. Height and weight are
 * shown with "cm" and "kg" appended.
 */
package com.eldevik.library.setting;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.offlinemap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示个人用户信息的数据模型
 */
class SettingDataModel {
    private List<SettingListItem> dataList;

    public SettingDataModel() {
        // The rows are filled from the user info available at the time of construction.
        UserInfo userInfo = UserInfo.getUserInfo();
        dataList = new ArrayList<SettingListItem>();

        SettingListItem nickname = new SettingListItem();
        nickname.itemName = "昵称";
        nickname.imageIdentifier = R.drawable.user_nickname;
        nickname.itemText = userInfo.getNickname();
        dataList.add(nickname);

        SettingListItem sex = new SettingListItem();
        sex.itemName = "性别";
        sex.imageIdentifier = R.drawable.user_sex;
        int sexInt = userInfo.getGender();
        // A gender of 1 gives 男 and 0 gives 女. Any other value leaves itemText null, so the row
        // shows no value. refreshDataList maps the same field differently: every non-zero value
        // becomes 男, so for example 2 gives null here but 男 after a refresh.
        switch (sexInt) {
            case 1:
                sex.itemText = "男";
                break;
            case 0:
                sex.itemText = "女";
                break;
        }
        dataList.add(sex);

        SettingListItem height = new SettingListItem();
        height.itemName = "身高";
        height.imageIdentifier = R.drawable.user_height;
        height.itemText = userInfo.getHeight() + "cm";
        dataList.add(height);

        SettingListItem weight = new SettingListItem();
        weight.itemName = "体重";
        weight.imageIdentifier = R.drawable.user_weight;
        weight.itemText = userInfo.getWeight() + "kg";
        dataList.add(weight);

        SettingListItem birthday = new SettingListItem();
        birthday.itemName = "生日";
        birthday.imageIdentifier = R.drawable.user_birthday;
        birthday.itemText = userInfo.getBirthday();
        dataList.add(birthday);
    }

    /**
     * Returns the live list, not a copy. The adapter therefore sees refreshDataList's changes
     * without fetching the list again.
     */
    public List<SettingListItem> getDataList() {
        return dataList;
    }

    /**
     * 刷新数据
     */
    public void refreshDataList(UserInfo userInfo) {
        // Indices 0 to 4 must match the order in which the constructor adds the rows. Reordering
        // the constructor would put values in the wrong rows here.
        SettingListItem nicknameItem = dataList.get(0);
        SettingListItem sexItem = dataList.get(1);
        SettingListItem heightItem = dataList.get(2);
        SettingListItem weightItem = dataList.get(3);
        SettingListItem birthdayItem = dataList.get(4);
        nicknameItem.itemText = userInfo.getNickname();
        sexItem.itemText = userInfo.getGender() == 0 ? "女" : "男";
        heightItem.itemText = userInfo.getHeight() + "cm";
        weightItem.itemText = userInfo.getWeight() + "kg";
        birthdayItem.itemText = userInfo.getBirthday();
    }
}
