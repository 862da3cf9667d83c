/*
 * Mutable row data: the shown value, the label, a type code, a change flag and an icon resource
 * id.
 */
package com.eldevik.library.setting.personalinformation;

public class PersonalInformationListItem {
    public String itemText;
    public String itemName;
    public int itemType;
    public boolean hasChanged;
    public int imageIdentifier;
}
