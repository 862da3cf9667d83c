package com.eldevik.library.setting;

/**
 * One row: drawable id for the icon, label, and displayed value.
 */
class SettingListItem {
    int imageIdentifier;//图片
    String itemName;//项的名称
    String itemText;//值
}
