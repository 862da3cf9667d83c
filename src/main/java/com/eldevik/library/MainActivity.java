/*
 * Builds the four-tab main screen from the start, plan, history and settings activities that
 * subclasses supply, and switches tabs from a radio group. The TabHost and RadioGroup are static,
 * shared by all instances, and stay null until onCreate runs. onCreate also starts a Umeng update
 * check limited to Wi-Fi.
 */
package com.eldevik.library;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.eldevik.library.offlinemap.R;
import com.umeng.update.UmengUpdateAgent;

@SuppressWarnings("deprecation")
public abstract class MainActivity extends TabActivity {
	public static TabHost tabHost;
	public static RadioGroup radioGroup;

	public abstract Class<?> getStartActivity();
	public abstract Class<?> getPlanActivity();
	public abstract Class<?> getHistoryActivity();
	public abstract Class<?> getSettingActivity();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec spec;
		//开始
		intent = new Intent().setClass(this, getStartActivity());
		// Each tab's tag is also its label, and the radio listener below selects tabs by these
		// same strings, so changing one means changing both.
		spec = tabHost.newTabSpec("开始").setIndicator("开始").setContent(intent);
		tabHost.addTab(spec);
		//计划
		intent = new Intent().setClass(this, getPlanActivity());
		spec = tabHost.newTabSpec("计划").setIndicator("计划").setContent(intent);
		tabHost.addTab(spec);
		//历史
		intent = new Intent().setClass(this, getHistoryActivity());
		spec = tabHost.newTabSpec("历史").setIndicator("历史").setContent(intent);
		tabHost.addTab(spec);
		//设置
		intent = new Intent().setClass(this, getSettingActivity());
		spec = tabHost.newTabSpec("我").setIndicator("我").setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);

		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A radio id not matched here leaves the current tab unchanged.
				if (checkedId == R.id.main_sport) {
					tabHost.setCurrentTabByTag("开始");
				} else if (checkedId == R.id.main_plan) {
					tabHost.setCurrentTabByTag("计划");
				} else if (checkedId == R.id.main_history) {
					tabHost.setCurrentTabByTag("历史");
				} else if (checkedId == R.id.main_set) {
					tabHost.setCurrentTabByTag("我");
				}
			}
		});
		//强制wifi，友盟自动更新
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);
	}
}
