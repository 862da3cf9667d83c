/*
 * Turns JSON text into model objects and inserts them. Each parse method expects a root object
 * holding one array named after its table, reads every field of each element as a string, converts
 * numbers with Integer.parseInt and passes the collected list to the model's insertList. Callers
 * supply the text from asset files through getStreamString. The five parse methods are independent
 * of each other: SqliteActivity calls all of them and SqliteIniter calls only parsePlanJson.
 */
package com.eldevik.library.runDataInit;

import com.eldevik.library.data.Action;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.runData.SummaryPlan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 本类用于解析JSON并初始化数据库中的表，包括Action、SummaryPlan、Plan、PlanPackage、PlanPackageAction
 *
 * 备注：如需添加新的表，自己定义初始化函数即可
 */
class SqliteBuilder
{

	/**
	 * Reads the stream in a single call into a buffer sized by available(), so the text is
	 * complete only if available() reports every remaining byte and read fills the buffer at once.
	 * The bytes are decoded as UTF-8, and any exception is logged and yields an empty string.
	 */
	public static  String getStreamString(InputStream tInputStream) {
        String res="";
        try {
            int length = tInputStream.available();
            byte []  buffer = new byte[length];
            tInputStream.read(buffer);
            res = new String(buffer, 0, length, "UTF-8");

            // The stream is closed here, so callers get it back already closed.
            tInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /******************************	ACTION	****************************/
	public static void parseActionJson(String jsonContent) {
        JSONArray jsonObjs;

        List<Action> insertList = new ArrayList<Action>();
        try {
            // A missing "Action" key, or text that is not a JSON object (including the empty
            // string from a failed read), throws JSONException here and leaves the list empty.
            jsonObjs = new JSONObject(jsonContent).getJSONArray("Action");
            for(int i = 0; i < jsonObjs.length() ; i++){

                JSONObject jsonObj = jsonObjs.getJSONObject(i);

                // getString also accepts plain JSON numbers, turning 12 into "12". A value such as
                // 1.5 or "abc" makes parseInt throw NumberFormatException, which the catch below
                // does not handle, so it escapes the method and nothing is inserted.
                int actionId = Integer.parseInt(jsonObj.getString("actionId"));
                int actionType = Integer.parseInt(jsonObj.getString("actionType"));
                int actionDistance = Integer.parseInt(jsonObj.getString("actionDistance"));
                int actionDuration = Integer.parseInt(jsonObj.getString("actionDuration"));
                int actionFrequence = Integer.parseInt(jsonObj.getString("actionFrequence"));
                int actionHeat = Integer.parseInt(jsonObj.getString("actionHeat"));

                Action aAction = new Action();
                aAction.setActionId(actionId);
                aAction.setActionType(actionType);
                aAction.setActionDistance(actionDistance);
                aAction.setActionDuration(actionDuration);
                aAction.setActionFrequence(actionFrequence);
                aAction.setActionHeat(actionHeat);

                insertList.add(aAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, which stops the loop but keeps the elements already
        // parsed: if the third entry lacks a field, the first two are still inserted.
        Action.insertList(insertList);

    }

    /******************************	SummaryPlan	****************************/
    public static void parseSummaryPlanJson(String jsonContent) {
        JSONArray jsonObjs;

        List<SummaryPlan> planSummaryList = new ArrayList<SummaryPlan>();
        try {
            // Entries follow the same pattern: integer level and index, string name and text.
            jsonObjs = new JSONObject(jsonContent).getJSONArray("SummaryPlan");
            for(int i = 0; i < jsonObjs.length() ; i++){

                JSONObject jsonObj = jsonObjs.getJSONObject(i);

                SummaryPlan aPlanSummary = new SummaryPlan();

                int planLevel = Integer.parseInt(jsonObj.getString("summaryPlanLevel"));
                int planIndex = Integer.parseInt(jsonObj.getString("summaryPlanIndex"));
                String planName = jsonObj.getString("summaryPlanName");
                String planText = jsonObj.getString("summaryPlanText");

                aPlanSummary.setPlanLevel(planLevel);
                aPlanSummary.setPlanIndex(planIndex);
                aPlanSummary.setPlanName(planName);
                aPlanSummary.setPlanText(planText);

                planSummaryList.add(aPlanSummary);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SummaryPlan.insertList(planSummaryList);

    }

    /******************************	Plan	****************************/
    public static void parsePlanJson(String jsonContent) {
        JSONArray jsonObjs;

        List<Plan> planList = new ArrayList<Plan>();
        try {
            // Same flow as parseActionJson; entries whose planId is already stored replace those
            // rows through Plan's unique REPLACE column.
            jsonObjs = new JSONObject(jsonContent).getJSONArray("Plan");
            for(int i = 0; i < jsonObjs.length() ; i++){

                JSONObject jsonObj = jsonObjs.getJSONObject(i);

                Plan aPlan = new Plan();

                int planId = Integer.parseInt(jsonObj.getString("planId"));
                int planIndex = Integer.parseInt(jsonObj.getString("planIndex"));
                String planName = jsonObj.getString("planName");
                String planText = jsonObj.getString("planText");
                // planIntroduction is required; an element without it throws JSONException and
                // ends the loop at that element.
                String introduction = jsonObj.getString("planIntroduction");

                aPlan.setPlanId(planId);
                aPlan.setPlanIndex(planIndex);
                aPlan.setPlanName(planName);
                aPlan.setPlanText(planText);
                aPlan.setPlanIntroduction(introduction);

                planList.add(aPlan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Plan.insertList(planList);

    }

    /******************************	PlanPackage	****************************/
    public static void parsePlanPackageJson(String jsonContent) {
        JSONArray jsonObjs;

        List<PlanPackage> planPackageList = new ArrayList<PlanPackage>();
        try {
            // Each entry needs all ten fields, and eight of them must be integer strings.
            jsonObjs = new JSONObject(jsonContent).getJSONArray("PlanPackage");
            for(int i = 0; i < jsonObjs.length() ; i++){

                JSONObject jsonObj = jsonObjs.getJSONObject(i);

                PlanPackage aPlanPackage = new PlanPackage();
                int planPackageId = Integer.parseInt(jsonObj.getString("planPackageId"));
                int planPackageOrder = Integer.parseInt(jsonObj.getString("planPackageOrder"));
                int planPackageTargetfrequence = Integer.parseInt(jsonObj.getString("planPackageTargetfrequence"));
                int planPackageTargetdistance = Integer.parseInt(jsonObj.getString("planPackageTargetdistance"));
                int planPackageDuration = Integer.parseInt(jsonObj.getString("planPackageDuration"));
                int planPackageHeat = Integer.parseInt(jsonObj.getString("planPackageHeat"));
                int shipPlan = Integer.parseInt(jsonObj.getString("shipPlan"));
                String planPackageText = jsonObj.getString("planPackageText");
                int planPackageWeekorder = Integer.parseInt(jsonObj.getString("planPackageWeekorder"));
                String planPackageWeektext = jsonObj.getString("planPackageWeektext");

                aPlanPackage.setPlanPackageId(planPackageId);
                aPlanPackage.setPlanPackageFinishedCount(planPackageOrder);
                aPlanPackage.setPlanPackageTargetfrequence(planPackageTargetfrequence);
                aPlanPackage.setPlanPackageTargetdistance(planPackageTargetdistance);
                aPlanPackage.setPlanPackageDuration(planPackageDuration);
                aPlanPackage.setPlanPackageHeat(planPackageHeat);
                aPlanPackage.setShipPlan(shipPlan);
                aPlanPackage.setPlanPackageText(planPackageText);
                aPlanPackage.setPlanPackageWeekorder(planPackageWeekorder);
                aPlanPackage.setPlanPackageWeektext(planPackageWeektext);

                planPackageList.add(aPlanPackage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlanPackage.insertList(planPackageList);

    }

    /******************************	PlanPackageAction	****************************/
    public static void parsePlanPackageActionJson(String jsonContent) {
        JSONArray jsonObjs;

        List<PlanPackageAction> planPackageActionList = new ArrayList<>();
        try {
            // Each entry holds four integers, stored as given with no lookup against other tables.
            jsonObjs = new JSONObject(jsonContent).getJSONArray("PlanPackageAction");
            for(int i = 0; i < jsonObjs.length() ; i++){

                JSONObject jsonObj = jsonObjs.getJSONObject(i);

                PlanPackageAction aPlanPackageAction = new PlanPackageAction();
                int planPackageActionId = Integer.parseInt(jsonObj.getString("planPackageActionId"));
                int planPackageActionOrder = Integer.parseInt(jsonObj.getString("planPackageActionOrder"));
                int shipAction = Integer.parseInt(jsonObj.getString("shipAction"));
                int shipPlanPackage = Integer.parseInt(jsonObj.getString("shipPlanPackage"));

                aPlanPackageAction.setPlanPackageActionId(planPackageActionId);
                aPlanPackageAction.setPlanPackageActionOrder(planPackageActionOrder);
                aPlanPackageAction.setShipAction(shipAction);
                aPlanPackageAction.setShipPlanPackage(shipPlanPackage);

                planPackageActionList.add(aPlanPackageAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlanPackageAction.insertList(planPackageActionList);

    }
}
