/*
 * Builds and keeps the list of profile rows shown on the personal information screen. The
 * constructor reads the cached UserInfo once and appends nickname, gender, height, weight and
 * birthday rows in that order, and getItemPosition hard-codes the same order, so the two must
 * change together. refreshDataList later rewrites each row's displayed text in place from a given
 * UserInfo, leaving labels, icons and types unchanged.
 */
package com.eldevik.library.setting.personalinformation;

import com.eldevik.library.sync.MyApp;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.setting.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalInformationModel {
    /**
     * Type codes 1 to 5, each one more than its row's index; any other code maps to -1.
     */
    public static final int NICKNAME = 1;
    public static final int GENDER = 2;
    public static final int HEIGHT = 3;
    public static final int WEIGHT = 4;
    public static final int BIRTHDAY = 5;
    private final UserInfo userInfo;
    private final List<PersonalInformationListItem> dataList;

    public PersonalInformationModel() {
        dataList = new ArrayList<PersonalInformationListItem>();
        userInfo = UserInfo.getUserInfo();
        addNickNameItem();
        addGenderItem();
        addHeightItem();
        addWeightItem();
        addBirthdayItem();
    }

    /**
     * Maps a type code to its list index, e.g. HEIGHT 3 gives 2; unknown codes give -1, which
     * would make dataList.get throw.
     */
    public static int getItemPosition(int itemType) {
        int itemPosition;
        switch (itemType) {
            case NICKNAME:
                itemPosition = 0;
                break;
            case GENDER:
                itemPosition = 1;
                break;
            case HEIGHT:
                itemPosition = 2;
                break;
            case WEIGHT:
                itemPosition = 3;
                break;
            case BIRTHDAY:
                itemPosition = 4;
                break;
            default:
                itemPosition = -1;
                break;
        }
        return itemPosition;
    }

    /**
     * Returns the live list, not a copy, so the adapter sees the in-place edits.
     */
    public List<PersonalInformationListItem> getDataList() {
        return dataList;
    }

    public void refreshDataList(UserInfo userInfo) {
        PersonalInformationListItem nicknameItem = dataList.get(getItemPosition(NICKNAME));
        PersonalInformationListItem sexItem = dataList.get(getItemPosition(GENDER));
        PersonalInformationListItem heightItem = dataList.get(getItemPosition(HEIGHT));
        PersonalInformationListItem weightItem = dataList.get(getItemPosition(WEIGHT));
        PersonalInformationListItem birthdayItem = dataList.get(getItemPosition(BIRTHDAY));
        nicknameItem.itemText = userInfo.getNickname();
        // Gender 0 shows female and every other value shows male.
        sexItem.itemText = (userInfo.getGender() == 0 ? MyApp.get().getString(R.string.female) : MyApp.get().getString(R.string.male));
        // Numbers get a unit suffix, e.g. height 175 becomes "175cm" and weight 60 becomes "60kg".
        heightItem.itemText = userInfo.getHeight() + "cm";
        weightItem.itemText = userInfo.getWeight() + "kg";
        birthdayItem.itemText = userInfo.getBirthday();
    }

    /**
     * changedItemPosition is a list index, not a type code; the flag is set after the text refresh
     * and is not cleared anywhere in this class.
     */
    public void refreshDataList(UserInfo userInfo, int changedItemPosition) {
        refreshDataList(userInfo);
        dataList.get(changedItemPosition).hasChanged = true;
    }

    private void addNickNameItem() {
        PersonalInformationListItem item = new PersonalInformationListItem();
        item.itemType = NICKNAME;
        item.itemName = MyApp.get().getString(R.string.nickname);
        item.imageIdentifier = R.drawable.user_nickname;
        item.itemText = userInfo.getNickname();
        dataList.add(item);
    }

    private void addGenderItem() {
        PersonalInformationListItem item = new PersonalInformationListItem();
        item.itemType = GENDER;
        item.itemName = MyApp.get().getString(R.string.gender);
        item.imageIdentifier = R.drawable.user_sex;
        int gender = userInfo.getGender();
        // Only 0 and 1 set a text; any other gender leaves itemText null until refreshDataList
        // runs.
        switch (gender) {
            case 0:
                item.itemText = MyApp.get().getString(R.string.female);
                break;
            case 1:
                item.itemText = MyApp.get().getString(R.string.male);
                break;
            default:
                break;
        }
        dataList.add(item);
    }

    private void addHeightItem() {
        PersonalInformationListItem item = new PersonalInformationListItem();
        item.itemType = HEIGHT;
        item.itemName = MyApp.get().getString(R.string.height);
        item.imageIdentifier = R.drawable.user_height;
        item.itemText = userInfo.getHeight() + "cm";
        dataList.add(item);
    }

    private void addWeightItem() {
        PersonalInformationListItem item = new PersonalInformationListItem();
        item.itemType = WEIGHT;
        item.itemName = MyApp.get().getString(R.string.weight);
        item.imageIdentifier = R.drawable.user_weight;
        item.itemText = userInfo.getWeight() + "kg";
        dataList.add(item);
    }

    private void addBirthdayItem() {
        PersonalInformationListItem item = new PersonalInformationListItem();
        item.itemType = BIRTHDAY;
        item.itemName = MyApp.get().getString(R.string.birthday);
        item.imageIdentifier = R.drawable.user_birthday;
        item.itemText = userInfo.getBirthday();
        dataList.add(item);
    }
}
