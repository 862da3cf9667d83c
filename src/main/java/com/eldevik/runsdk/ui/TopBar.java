package com.eldevik.runsdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.eldevik.run.R;

/**
 * The title bar of a page (layout top_bar_layout): its title, and a back arrow that closes the page.
 */
public class TopBar {

    private TextView titleTextView;

    public TopBar(final Activity activity) {
        titleTextView = (TextView) activity.findViewById(R.id.titleTextView);
        activity.findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }
}
