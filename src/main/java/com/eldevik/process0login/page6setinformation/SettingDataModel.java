/*
 * Holds the five profile rows in fixed order (nickname, sex, height, weight, birthday), first
 * filled from the UserInfo singleton when constructed. refreshDataList later rewrites every row's
 * text in place from a given UserInfo and flags one row as changed. Positions 0 to 4 are the same
 * indices the activity's click handler and resetAdapter use.
 */
package com.eldevik.process0login.page6setinformation;

import com.eldevik.library.data.UserInfo;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.List;

class SettingDataModel {

    /**
     * 保存所有list item数据的List
     */
    private final List<SettingListItem> dataList;

    public SettingDataModel() {
        UserInfo userInfo = UserInfo.getUserInfo();

        dataList = new ArrayList<>();

        SettingListItem nickname = new SettingListItem();
        nickname.itemName = "昵称";
        nickname.imageIdentifier = R.drawable.setting_information_nickname;
        nickname.itemText = userInfo.getNickname();
        dataList.add(nickname);

        SettingListItem sex = new SettingListItem();
        sex.itemName = "性别";
        sex.imageIdentifier = R.drawable.setting_information_gender;
        int sexInt = userInfo.getGender();
        // A gender other than 0 or 1 leaves this text null here, while refreshDataList shows any
        // non-zero gender as 男.
        switch (sexInt)
        {
            case 0:
                sex.itemText = "女";
                break;
            case 1:
                sex.itemText = "男";
                break;
        }
        dataList.add(sex);

        SettingListItem height = new SettingListItem();
        height.itemName = "身高";
        height.imageIdentifier = R.drawable.setting_information_height;
        // The unit is appended to the stored number, so height 170 shows as 170cm.
        height.itemText = userInfo.getHeight() + "cm";
        dataList.add(height);

        SettingListItem weight = new SettingListItem();
        weight.itemName = "体重";
        weight.imageIdentifier = R.drawable.setting_information_weight;
        weight.itemText = userInfo.getWeight() + "kg";
        dataList.add(weight);

        SettingListItem birthday =  new SettingListItem();
        birthday.itemName = "生日";
        birthday.imageIdentifier = R.drawable.setting_information_birthday;
        birthday.itemText = userInfo.getBirthday();
        dataList.add(birthday);
    }

    public List<SettingListItem> getDataList() {
        return dataList;
    }

    /**
     * 重置dataList，修改其中一个view的内容
     * @param userInfo 如何配置每个view
     */
    public void refreshDataList(UserInfo userInfo, int changedPosition) {
        // Relies on the list holding exactly the five rows built by the constructor; all texts are
        // recomputed, not only the changed one.
        SettingListItem nicknameItem = dataList.get(0);
        SettingListItem sexItem = dataList.get(1);
        SettingListItem heightItem = dataList.get(2);
        SettingListItem weightItem =  dataList.get(3);
        SettingListItem birthdayItem = dataList.get(4);

        nicknameItem.itemText = userInfo.getNickname();
        sexItem.itemText = (userInfo.getGender() == 0) ? "女" : "男";
        heightItem.itemText = userInfo.getHeight() + "cm";
        weightItem.itemText = userInfo.getWeight() + "kg";
        birthdayItem.itemText = userInfo.getBirthday();

        // changedPosition must be 0 to 4 or get throws; in this class the flag is only ever set to
        // true, never cleared.
        dataList.get(changedPosition).hasChanged = true;
    }
}
