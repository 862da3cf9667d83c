package com.eldevik.process0login.page6setinformation;

/**
 * List contentListView里原始的数据类
 */
class SettingListItem {
    /**
     * 项的名称
     */
    String itemName;
    /**
     * 项前面的图片的id
     */
    int imageIdentifier; // R.drawable.xxx
    /**
     * 在TextView内显示的内容
     */
    String itemText;
    /**
     * 该项是否被修改过
     */
    boolean hasChanged;
}
