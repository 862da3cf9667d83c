/*
 * Screen that shows the app version next to a localized label and, when the terms-of-use text is
 * tapped, opens WebViewActivity with a page address and a title passed as Bundle extras.
 */
package com.eldevik.library.setting.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.library.sdk.activity.WebViewActivity;
import com.eldevik.library.sdk.utils.VersionUtils;
import com.eldevik.library.setting.R;
import com.eldevik.runsdk.ui.TopBar;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        TextView versionNumber = (TextView) findViewById(R.id.versionTextView);
        versionNumber.setText(getString(R.string.current_version) + " " + VersionUtils.getVersion());
        findViewById(R.id.termOfUseTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // The receiving activity has to read these same key strings, web_view_url and
                // web_view_title, to get the page and its title.
                bundle.putString("web_view_url", "http://www.vendor.example/protocol/ch/");
                bundle.putString("web_view_title", getString(R.string.term_of_use));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.about));
    }
}
