/*
 * Shared base for profile-editing screens: a list of personal fields where tapping a row opens the
 * matching edit dialog built by SettingDialogUtils, with this activity as both context and
 * listener. When a dialog reports OK, the changed user info is queued for upload, the subclass
 * refreshes its adapter and the dialog closes; Cancel just closes it. Subclasses must assign
 * setUserInfoBuilder before a row can be tapped, since every dialog is created from it.
 */
package com.eldevik.library.setting.personalinformation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.library.setting.R;
import com.eldevik.library.setting.util.SettingDialogUtils;
import com.eldevik.library.DoubleClickToExitActivity;
import com.eldevik.library.sync.SetUserInfoSync;

@SuppressLint("unused")
public abstract class BaseInformationActivity extends DoubleClickToExitActivity
        implements SettingDialogUtils.SettingDialogInterface, SetUserInfoSync.SetUserInfoInterface {
    /**
     * Holds the most recently created dialog so the cancel and OK callbacks can dismiss it.
     */
    private AlertDialog setUserInfoDialog;
    protected AlertDialog.Builder setUserInfoBuilder;

    /**
     * Called after a confirmed edit with the type code of the edited field, so the subclass can
     * reload its rows.
     */
    protected abstract void resetAdapter(int itemType);

    @Override
    public void onCancelButtonClick() {
        setUserInfoDialog.dismiss();
    }

    @Override
    public void onOKButtonClickFinish(int itemType) {
        tryUploadUserInfo();
        resetAdapter(itemType);
        setUserInfoDialog.dismiss();
    }

    protected void initListView(final ListAdapter adapter) {
        ListView userInfoListView = (ListView) findViewById(R.id.contentListView);
        userInfoListView.setAdapter(adapter);
        userInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The switch keys on the row's itemType rather than its position, so row order can
                // change without altering which dialog opens; unknown types do nothing.
                PersonalInformationListItem item = (PersonalInformationListItem) adapter.getItem(position);
                switch (item.itemType) {
                    case PersonalInformationModel.NICKNAME:
                        showUserNameDialog();
                        break;
                    case PersonalInformationModel.GENDER:
                        showGenderSelectionDialog();
                        break;
                    case PersonalInformationModel.HEIGHT:
                        showHeightPickerViewDialog();
                        break;
                    case PersonalInformationModel.WEIGHT:
                        showWeightPickerViewDialog();
                        break;
                    case PersonalInformationModel.BIRTHDAY:
                        showBirthdayDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs after setAdapter so the height is worked out from the rows the adapter now
        // supplies.
        HeightUtils.setListViewHeightBasedOnChildren(userInfoListView);
    }

    private void showUserNameDialog() {
        View dialogView = SettingDialogUtils.getUserNameDialog(this, this);
        showSetUserInfoDialog(dialogView);
    }

    private void showGenderSelectionDialog() {
        View dialogView = SettingDialogUtils.getSexPickerViewDialog(this, this);
        showSetUserInfoDialog(dialogView);
    }

    private void showHeightPickerViewDialog() {
        View dialogView = SettingDialogUtils.getHeightPickerViewDialog(this, this);
        showSetUserInfoDialog(dialogView);
    }

    private void showWeightPickerViewDialog() {
        View dialogView = SettingDialogUtils.getWeightPickerViewDialog(this, this);
        showSetUserInfoDialog(dialogView);
    }

    private void showBirthdayDialog() {
        View dialogView = SettingDialogUtils.getBirthdayDialog(this, this);
        showSetUserInfoDialog(dialogView);
    }

    private void tryUploadUserInfo() {
        SetUserInfoSync setUserInfoSync = new SetUserInfoSync(this);
        CookieRequest request = setUserInfoSync.getSetUserInfoModel();
        // getSetUserInfoModel can return null, in which case nothing is added to the queue.
        if (request != null) {
            MyApp.get().getRequestQueue().add(request);
        }
    }

    @Override
    public void onSetUserInfoFinished(int returnCode, String errorInfo) {

    }

    private void showSetUserInfoDialog(View dialogView) {
        setUserInfoBuilder.setView(dialogView);
        // A new dialog is created from the shared builder each time, replacing the reference kept
        // in setUserInfoDialog.
        setUserInfoDialog = setUserInfoBuilder.create();
        setUserInfoDialog.show();
    }
}
