/*
 * Builds the flat list of HistoryItem values the history screens show, one per stored
 * RecordPackage. refreshData reloads every record through selectAllRecordPackages with DESC and
 * converts each into display strings and ids. The constructor runs it once, and HistoryActivity
 * calls it again to pick up synced records.
 */
package com.eldevik.library.history;

import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sync.MyApp;

import java.util.ArrayList;
import java.util.List;

class HistoryModel {
    private List<HistoryItem> historyDetailList;

    public HistoryModel() {
        refreshData();
    }

    public void refreshData() {
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages("DESC");
        historyDetailList = convertToHistoryDetailList(recordPackageList);
        recordPackageList.clear();
    }

    private List<HistoryItem> convertToHistoryDetailList(List<RecordPackage> recordPackageList) {
        List<HistoryItem> result = new ArrayList<HistoryItem>();

        if (recordPackageList != null) {
            for (RecordPackage recordPackage : recordPackageList) {
                HistoryItem item = new HistoryItem();


                // 得到热量信息
                item.calorie = recordPackage.getRecordPackageHeat();



                // 得到跑步距离信息
                item.distance ="" + recordPackage.getRecordPackageDistance();

                // 得到跑步时长信息
                item.duration = ""+recordPackage.getRecordPackageDuration();

                // 得到跑步日期信息
                String[] dateArray = recordPackage.getRecordPackageDate().split("-");
                // Keeps the first two '-'-separated parts, e.g. A-B-C becomes A-B. HistoryAdapter
                // groups runs by this value, and a date with no '-' throws here.
                item.date = dateArray[0] + "-" + dateArray[1];

                // 得到跑步频率信息
                item.frequency = "" + recordPackage.getRecordPackageCadence();

                //得到心率信息
                item.heartRate = "" + recordPackage.getRecordPackageHeart();

                //得到速度信息
                item.speed = "" +recordPackage.getRecordPackageSpeedavg();

                //得到跑步文件名
                item.fileName =""+ recordPackage.getRecordPackageId();

				// 把跑步时间戳赋值给item的timeStamp
				item.timeStamp = recordPackage.getRecordPackageId();

                String packageName = FileUtils.getPackageName(MyApp.get());
                // The app's package name picks the icon set: a name containing "run" uses the
                // running plan icons, any other the bike icons, with the record's plan name as the
                // key.
                if (packageName.contains("run")) { // 跑步模块

                    // 从recordPackage中得到planName
					String planName = recordPackage.getRecordPackagePlanname();
                    item.imageIdentifier = Plan.getRunHistoryImageIdentifier(planName);

                } else {  // 动感单车模块
                    String modeName = recordPackage.getRecordPackagePlanname();
                    item.imageIdentifier = Plan.getBikeImageIdentifier(modeName);
                }

                result.add(item);
            }
        }

        return result;
    }

    public List<HistoryItem> getHistoryDetailList() {
        return historyDetailList;
    }
}
