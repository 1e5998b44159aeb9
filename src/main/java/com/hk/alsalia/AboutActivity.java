/*
 * Shows the installed version name on the about screen and opens AdviceActivity from its advice
 * button. onCreate looks up both views, sets the title and fills the version text through the
 * about_version format string.
 */
package com.hk.alsalia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于：显示版本号，可进入意见反馈
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	TextView vVersion;
	Button vAdvice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		vVersion = (TextView) findViewById(R.id.about_version);
		vAdvice = (Button) findViewById(R.id.about_advice);
		vAdvice.setOnClickListener(this);
		setTitle(getStr(R.string.about_title));

		// getVersionName runs before formatting, so LoginActivity.currentVersion is what shows
		// when the package lookup throws.
		vVersion.setText(getString(R.string.about_version, getVersionName()));
	}

	/**
	 * The installed versionName; LoginActivity.currentVersion if it can not be read.
	 */
	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return LoginActivity.currentVersion;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_advice) {
			gotoActivity(AdviceActivity.class);
		}
	}
}
