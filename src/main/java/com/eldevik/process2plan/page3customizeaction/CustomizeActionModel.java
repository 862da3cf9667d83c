/*
 * Keeps a workout's chosen goal and intensity, each a type plus an amount, along with the picker
 * option lists for six metrics, all stored in SharedPreferences. The constructor loads each option
 * list from a JSON array string stored under the metric's name, or from built-in defaults when
 * that key is absent, then reads the four selection keys. saveSelection and updateSelectionList
 * write changes with commit and update the in-memory fields at the same time, so later getter
 * calls see the new values without reloading. The remaining getters turn the current selection
 * into display text with units, or into integer targets and limits where -1 means the selection is
 * of another type.
 */
package com.eldevik.process2plan.page3customizeaction;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 定制运动model
 */
public class CustomizeActionModel
{
    // 存储的键值
    public static final String GOAL_TYPE = "goalType";
    /**
     * These four keys hold plain strings, while each option list is stored under the metric name
     * itself, such as DURATION, as JSON array text.
     */
    public static final String GOAL_AMOUNT = "goalAmount";
    public static final String INTENSITY_TYPE = "intensityType";
    public static final String INTENSITY_AMOUNT = "intensityAmount";

    // 目标种类
    public static final String DURATION = "时间";
    /**
     * These values serve both as listMap keys and as SharedPreferences keys for the option lists,
     * so a list saved under an older value would no longer be read after a change here.
     */
    public static final String DISTANCE = "距离";
    public static final String CALORIE = "热量";
    public static final String HEARTRATE = "心率";
    public static final String PACE = "配速";
    public static final String STEP_FREQUENCY = "步频";

    /**
     * saveSelection acts only on these two parameter names; any other name changes no field and
     * commits an empty edit.
     */
    public static final String GOAL = "目标";
    public static final String INTENSITY = "强度";

    // 所有列表的数据
    // map中的list是string列表
    private Map<String, List<String>> listMap = new HashMap<>();

    /**
     * Amounts are kept as strings because picker entries can be text, such as heart-rate zone
     * names; the numeric getters parse them when needed.
     */
    private String goalType;
    private String goalAmount;

    private String intensityType;
    private String intensityAmount;

    /**
     * Each option list is read once here, so later additions must go through updateSelectionList
     * to keep listMap and storage in step.
     */
    public CustomizeActionModel(SharedPreferences sharedPreferences)
    {
        listMap.put(DURATION, getAmountPickerDataList(sharedPreferences, DURATION));
        listMap.put(DISTANCE, getAmountPickerDataList(sharedPreferences, DISTANCE));
        listMap.put(CALORIE, getAmountPickerDataList(sharedPreferences, CALORIE));
        listMap.put(HEARTRATE, getAmountPickerDataList(sharedPreferences, HEARTRATE));
        listMap.put(PACE, getAmountPickerDataList(sharedPreferences, PACE));
        listMap.put(STEP_FREQUENCY, getAmountPickerDataList(sharedPreferences, STEP_FREQUENCY));

        // Defaults apply only when a key is absent, so a fresh start has a 30 duration goal and a
        // step-frequency intensity of 160.
        goalType = sharedPreferences.getString(GOAL_TYPE, DURATION);
        goalAmount = sharedPreferences.getString(GOAL_AMOUNT, "30");
        intensityType = sharedPreferences.getString(INTENSITY_TYPE, STEP_FREQUENCY);
        intensityAmount = sharedPreferences.getString(INTENSITY_AMOUNT, "160");
    }

    /**
     * 拼接单位角化名
     * 时间 -> 时间(min)
     */
    public static String addUnitNameString(String typeName) {
        // Resources come from the application object, so this works as a static helper; a type
        // name matching none of the six comes back unchanged, and DISTANCE becomes the name
        // followed by the km string in parentheses.
        Resources resources = MyApp.get().getResources();

        String fixedTypeName = typeName;
        if (typeName.equals(CustomizeActionModel.DURATION)) {
            fixedTypeName += String.format("(%s)", resources.getString(R.string.min));
        } else if (typeName.equals(CustomizeActionModel.DISTANCE)) {
            fixedTypeName += String.format("(%s)", resources.getString(R.string.km));
        } else if (typeName.equals(CustomizeActionModel.CALORIE)) {
            fixedTypeName += String.format("(%s)", resources.getString(R.string.kcal));
        } else if (typeName.equals(CustomizeActionModel.PACE)) {
            fixedTypeName += String.format("(%s)", resources.getString(R.string.pace_unit));
        } else if (typeName.equals(CustomizeActionModel.HEARTRATE)) {
            fixedTypeName += String.format("(%s)", resources.getString(R.string.bpm));
        } else if (typeName.equals(CustomizeActionModel.STEP_FREQUENCY)) {
            fixedTypeName += String.format("(%s)", resources.getString(R.string.spm));
        }

        return fixedTypeName;
    }

    /**
     * 保存选择
     * @param parameterName 目标, 强度
     */
    public void saveSelection(SharedPreferences sharedPreferences, String parameterName, String typeSelection, String amountSelection)
    {
        // Each key and its field are set together so getters reflect the new choice at once;
        // commit writes synchronously and its boolean result is not checked.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (parameterName.equals(GOAL))
        {
            editor.putString(GOAL_TYPE, typeSelection);

            goalType = typeSelection;

            editor.putString(GOAL_AMOUNT, amountSelection);

            goalAmount = amountSelection;
        }
        else if (parameterName.equals(INTENSITY))
        {
            editor.putString(INTENSITY_TYPE, typeSelection);

            intensityType = typeSelection;

            editor.putString(INTENSITY_AMOUNT, amountSelection);

            intensityAmount = amountSelection;
        }
        editor.commit();
    }

    /**
     * 更新总列表ListMap，把最新添加的一项加入
     * 以及进行持久化的文件存储，用json
     */
    public void updateSelectionList(SharedPreferences sharedPreferences, String newText, String typeSelection)
    {
        // The list is the same object held in listMap, so the insert already updates the map and
        // the put stores the same reference again; typeSelection must be a listMap key, and the
        // list needs at least one entry for index 1 to be valid.
        List<String> list = getListMap().get(typeSelection);
        // 最新添加放在第1个位置
        list.add(1, newText);
        getListMap().put(typeSelection, list);

        // 持久化文件存储
        JSONArray jsonArray = new JSONArray();
        for (String word : list)
        {
            jsonArray.put(word);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(typeSelection, jsonArray.toString());
        editor.commit();
    }

    /**
     * 用typeSelection选择出一个字符型的list
     */
    private List<String> getAmountPickerDataList(SharedPreferences sharedPreferences, String typeSelection)
    {
        List<String> list = new ArrayList<>();

        // The default is built as JSON text so stored and default values share one parsing path.
        String listString = sharedPreferences.getString(typeSelection, getDefaultList(typeSelection));

        try
        {
            JSONArray jsonArray = new JSONArray(listString);
            for (int i = 0; i < jsonArray.length(); i++  )
            {
                list.add(jsonArray.getString(i));
            }
        }
        catch (JSONException e)
        {
            // On a JSON error, entries added before the failure are kept, which can leave a
            // partial or empty list in listMap.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each known type gets five preset values followed by the custom entry last; any other name
     * yields an empty array, "[]".
     */
    private String getDefaultList(String typeName)
    {
        JSONArray jsonArray = new JSONArray();

        if (typeName.equals(DURATION))
        {
            jsonArray.put("5");
            jsonArray.put("10");
            jsonArray.put("30");
            jsonArray.put("45");
            jsonArray.put("60");
            jsonArray.put("自定义");
        }
        else if (typeName.equals(DISTANCE))
        {
            jsonArray.put("1");
            jsonArray.put("3");
            jsonArray.put("5");
            jsonArray.put("10");
            jsonArray.put("21");
            jsonArray.put("自定义");
        }
        else if (typeName.equals(CALORIE))
        {
            jsonArray.put("50");
            jsonArray.put("100");
            jsonArray.put("150");
            jsonArray.put("200");
            jsonArray.put("300");
            jsonArray.put("自定义");
        }
        else if (typeName.equals(HEARTRATE))
        {
            // Heart-rate options are zone names rather than numbers; the heart-rate limit methods
            // map each to a percentage band of the maximum heart rate.
            jsonArray.put("轻松");
            jsonArray.put("有氧");
            jsonArray.put("燃脂");
            jsonArray.put("无氧");
            jsonArray.put("阈值");
            jsonArray.put("自定义");
        }
        else if (typeName.equals(PACE))
        {
            jsonArray.put("4");
            jsonArray.put("5");
            jsonArray.put("6");
            jsonArray.put("7");
            jsonArray.put("8");
            jsonArray.put("自定义");
        }
        else if (typeName.equals(STEP_FREQUENCY))
        {
            jsonArray.put("140");
            jsonArray.put("160");
            jsonArray.put("170");
            jsonArray.put("180");
            jsonArray.put("200");
            jsonArray.put("自定义");
        }

        return jsonArray.toString();
    }


    //----------  getter ------- //

    public String getGoalType()
    {
        return goalType;
    }

    public String getGoalAmount()
    {
        return goalAmount;
    }

    /**
     * The unit string is appended with no space or parentheses, so "30" becomes "30" followed by
     * the min string; any goal type other than these three returns the bare amount.
     */
    public String getGoalAmountWithUnit()
    {
        Resources resources = MyApp.get().getResources();
        String amount = goalAmount;

        if (goalType.equals(DURATION))
        {
            amount += resources.getString(R.string.min);
        }
        else if (goalType.equals(DISTANCE))
        {
            amount += resources.getString(R.string.km);
        }
        else if (goalType.equals(CALORIE))
        {
            amount += resources.getString(R.string.kcal);
        }
        return amount;
    }

    public String getIntensityType()
    {
        return intensityType;
    }

    public String getIntensityAmount() {
        return intensityAmount;
    }

    public String getIntensityAmountWithUnit()
    {
        Resources resources = MyApp.get().getResources();
        String amount = intensityAmount;
        // Pace and step frequency just append a unit, but the heart-rate branch replaces the
        // amount with a label plus a range computed from the user's age.
        if (intensityType.equals(PACE))
        {
            amount += resources.getString(R.string.pace_unit);
        }
        else if (intensityType.equals(HEARTRATE))
        {
            UserInfo userInfo = UserInfo.getUserinfo();
            int rateLow = getHeartRateLowerLimit(userInfo.getAge());
            int rateHigh = getHeartRateUpperLimit(userInfo.getAge());

            String rateLowStr = "" + rateLow;
            String rateHighStr = "" + rateHigh;
            // -1 and MAX_VALUE both print as blank, so with age 30 a custom "150" shows as "自定义
            // (150~)", while 有氧 shows "有氧 (85~114)" from 190 × 0.45 and 190 × 0.60.
            if (rateLow < 0 || rateLow == Integer.MAX_VALUE)
            {
                rateLowStr = "";
            }

            if (rateHigh < 0 || rateHigh == Integer.MAX_VALUE)
            {
                rateHighStr = "";
            }

            String intensityName = intensityAmount;
            // A numeric amount is a custom bpm value; it is shown with the custom label, and the
            // number itself still appears as the lower bound.
            if (NumberUtils.isInteger(intensityName))
            {
                intensityName = "自定义";
            }

            amount = String.format("%s (%s~%s)", intensityName, rateLowStr, rateHighStr);
        }
        else if (intensityType.equals(STEP_FREQUENCY))
        {
            amount += resources.getString(R.string.spm);
        }
        return amount;
    }

    /**
     * The map and its lists are returned as is, so callers that change them alter this model's
     * state without writing it to storage.
     */
    public Map<String, List<String>> getListMap() {
        return listMap;
    }

    /**
     * 启动活动时的距离文本
     * （1）当运动目标是时长，就返回“--”
     * （2）当运动目标是距离，就返回距离内容
     */
    public String getStartActivityDistanceText()
    {
        // Any goal type other than distance yields the "--" placeholder here.
        String distanceText = "--";
        if (goalType.equals(DISTANCE))
        {
            distanceText = "" + goalAmount;
        }
        return distanceText;
    }

    /**
     * 启动活动时的时长文本
     * （1）当运动目标是时长， 就返回时长数目
     * （2）当运动目标是距离， 就返回"--"
     */
    public String getStartActivityDurationText()
    {
        String durationText = "--";
        if (goalType.equals(DURATION))
        {
            durationText = ""+ goalAmount;
        }
        return durationText;
    }

    /**
     * 启动活动时的步频文本
     * （1）当运动强度指示是步频， 就返回步频数目
     * （2）当其他类型， 就返回"--"
     */
    public String getStartActivityStepFrequencyText()
    {
        String stepFrequencyText = "--";
        if (intensityType.equals(STEP_FREQUENCY))
        {
            stepFrequencyText = "" + intensityAmount;
        }
        return stepFrequencyText;
    }

    /**
     * 启动活动时的热量文本
     * （1）当运动目标是热量， 就返回热量数目
     * （2）当其他类型， 就返回"--"
     */
    public String getCalorieText()
    {
        String calorieText = "--";
        if (goalType.equals(CALORIE))
        {
            calorieText = "" + goalAmount;
        }
        return calorieText;
    }

    /**
     * 获得设定的目标时长
     * 如果类型是时长，那就返回分钟 * 60， 秒数
     * 如果类型不是，那就返回-1
     */
    public int getDuration()
    {
        // -1 means the goal is not a duration; 0 means it is but the amount failed to parse; "45"
        // gives 2700 seconds.
        int durationInSeconds = -1;
        if (goalType.equals(DURATION))
        {
            durationInSeconds = 0;
            try
            {
                durationInSeconds = Integer.parseInt(goalAmount) * 60;
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return durationInSeconds;
    }

    /**
     * 获得设定的目标距离
     * 如果类型是距离，那就返回距离，千米
     * 如果类型不是，那就返回-1
     */
    public int getDistance()
    {
        // Only whole kilometres parse, so "2.5" throws inside and the result is 0, while a goal of
        // another type gives -1.
        int distanceInKm = -1;
        if (goalType.equals(DISTANCE))
        {
            distanceInKm = 0;
            try
            {
                distanceInKm = Integer.parseInt(goalAmount);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return distanceInKm;
    }

    /**
     * 获得设定的目标热量
     * 如果类型是热量，那就返回运动热量
     * 如果类型不是，那就返回-1
     */
    public int getCalorie()
    {
        // Same pattern as getDistance: -1 for another goal type, 0 when the amount is not an
        // integer, otherwise the parsed calories.
        int calorie = -1;
        if (goalType.equals(CALORIE))
        {
            calorie = 0;
            try
            {
                calorie = Integer.parseInt(goalAmount);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return calorie;
    }

    /**
     * 获得心率下界
     * 如果运动强度指示是“心率”，那就计算心率下界
     * 如果不是，那就返回-1
     * 0的时候，意味着没有下界
     * int最大值时候，意味着没有上界
     */
    public int getHeartRateLowerLimit(int age)
    {
        // Maximum heart rate is 220 minus age, and each zone's lower percentage equals the
        // previous zone's upper one, giving bands 0–45–60–80–90%; with age 20 the maximum is 200,
        // so 燃脂 gives 120, truncated by the int cast.
        int rate = -1;
        if (intensityType.equals(HEARTRATE))
        {
            int maxHeartRate = 220 - age;

            if (intensityAmount.equals("轻松"))
            {
                rate = 0;
            }
            else if (intensityAmount.equals("有氧"))
            {
                rate = (int) (maxHeartRate * 0.45);
            }
            else if (intensityAmount.equals("燃脂"))
            {
                rate = (int) (maxHeartRate * 0.60);
            }
            else if (intensityAmount.equals("无氧"))
            {
                rate = (int) (maxHeartRate * 0.80);
            }
            else if (intensityAmount.equals("阈值"))
            {
                rate = (int) (maxHeartRate * 0.90);
            }
            else
            {
                // Any other amount is taken as a custom bpm; text that is not an integer makes
                // parseInt throw here, since nothing catches it.
                rate = Integer.parseInt(intensityAmount);
            }
        }
        return rate;
    }

    /**
     * 获得心率上界
     * 如果运动强度指示是“心率”，那就计算心率上界
     * 如果不是，那就返回-1
     */
    public int getHeartRateUpperLimit(int age)
    {
        // Uses the same 220-minus-age maximum as the lower limit, so with age 20, 无氧 gives 180
        // (200 × 0.90).
        int rate = -1;
        if (intensityType.equals(HEARTRATE))
        {
            int maxHeartRate = 220 - age;

            if (intensityAmount.equals("轻松"))
            {
                rate = (int) (maxHeartRate * 0.45);
            }
            else if (intensityAmount.equals("有氧"))
            {
                rate = (int) (maxHeartRate * 0.60);
            }
            else if (intensityAmount.equals("燃脂"))
            {
                rate = (int) (maxHeartRate * 0.80);
            }
            else if (intensityAmount.equals("无氧"))
            {
                rate = (int) (maxHeartRate * 0.90);
            }
            else if (intensityAmount.equals("阈值"))
            {
                // MAX_VALUE is the no-upper-bound marker that getIntensityAmountWithUnit prints as
                // blank.
                rate = Integer.MAX_VALUE;
            }
            else
            {
                // 自定义心率没有上界
                rate = Integer.MAX_VALUE;
            }
        }
        return rate;
    }

    /**
     * 获得配速下界
     * 如果运动强度指示是“配速”，那就计算配速下界
     * 如果不是，那就返回-1
     */
    public int getPaceLowerLimit()
    {
        // The stored pace is the lower limit as is; parseInt throws on non-integer text such as a
        // decimal custom pace.
        int pace = -1;
        if (intensityType.equals(PACE))
        {
            pace = Integer.parseInt(intensityAmount);
        }
        return pace;
    }

    /**
     * 获得配速上界
     * 如果运动强度指示是“配速”，那就计算配速上界
     * 如果不是，那就返回-1
     */
    public int getPaceHigherLimit()
    {
        int pace = -1;
        if (intensityType.equals(PACE))
        {
            // MAX_VALUE marks no upper bound, the same convention as the heart-rate limits.
            pace = Integer.MAX_VALUE;
        }
        return pace;
    }

    /**
     * 获得步频下界
     * 如果运动强度指示是“步频”，那就计算步频下界
     * 如果不是，那就返回-1
     */
    public int getStepFrequencyLowerLimit()
    {
        int stepFrequency = -1;
        if (intensityType.equals(STEP_FREQUENCY))
        {
            // The chosen step frequency is the lower limit, so the default "160" returns 160;
            // non-integer text makes parseInt throw.
            stepFrequency = Integer.parseInt(intensityAmount);
        }
        return stepFrequency;
    }

    /**
     * 获得步频上界
     * 如果运动强度指示是“步频”，那就计算步频上界
     * 如果不是，那就返回-1
     */
    public int getStepFrequencyUpperLimit()
    {
        int stepFrequency = -1;
        if (intensityType.equals(STEP_FREQUENCY))
        {
            // MAX_VALUE marks no upper bound, so only the lower limit constrains step frequency.
            stepFrequency = Integer.MAX_VALUE;
        }
        return stepFrequency;
    }

}
