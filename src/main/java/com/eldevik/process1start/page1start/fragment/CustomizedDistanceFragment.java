/*
 * Lets the user set a target distance with plus and minus buttons and shows an estimated time and
 * calorie figure for it. Pressing a button sets the shared press flag and asks DistanceModel to
 * adjust the distance. The model reports each new value through handleDistanceMessage, which
 * rewrites all three numbers. Starting a run is allowed only in outdoor mode. In treadmill mode
 * the buttons are hidden and the numbers greyed out and replaced by dashes. startRunning reads the
 * distance back from the screen text, saves it with the training mode, and then hands off to the
 * base class.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.DistanceModel;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.run.R;
import com.eldevik.util.PaceUtils;

public class CustomizedDistanceFragment extends BaseFragment implements View.OnTouchListener, DistanceModel.DistanceInterface {
    /**
     * The model gets this fragment in both constructor arguments, and it calls back into it
     * through handleDistanceMessage and getDistance.
     */
    private final DistanceModel distanceModel = new DistanceModel(this, this);
    private ImageButton plusButton;
    private ImageButton minusButton;
    private TextView distanceAmountNameTextView;
    private TextView distanceAmountTextView;
    private TextView estimatedTimeNameTextView;
    private TextView estimatedTimeTextView;
    private TextView estimatedHeatNameTextView;
    private TextView estimatedHeatTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_customized_distance_fragment, container, false);
        setWidgets(view);
        return view;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN sets the press flag and makes one adjustment. ACTION_UP or ACTION_CANCEL
        // clears the flag, so repeated adjustment that checks it comes to a stop. The listener
        // always returns true, which consumes every touch on the buttons.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.minusButton: {
                    isPressed = true;
                    distanceModel.adjustDistance(MINUS);
                    break;
                }
                case R.id.plusButton: {
                    isPressed = true;
                    distanceModel.adjustDistance(PLUS);
                    break;
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            isPressed = false;
        }
        return true;
    }

    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        // Converts the shown text back to an int, so "5.0" becomes 5000. The text must be a
        // number, which setInitialValue writes only in outdoor mode; isStartRunningAllowed limits
        // starting to that mode.
        double displayedDistance = Double.parseDouble(distanceAmountTextView.getText().toString());
        int distance = (int) (displayedDistance * 1000);
        customizeActionModel.setDistanceRunDistance(distance);
        // Stores the training-mode label that marks this saved plan as a distance run.
        customizeActionModel.setTrainingMode("\u8ddd\u79bb\u8dd1");
        customizeActionModel.save();
        super.startRunning(context, startLatLng);
    }

    @Override
    public boolean isStartRunningAllowed(int mode) {
        return mode == StartActivity.MODE_OUTDOOR;
    }

    @Override
    public void handleDistanceMessage(int distance) {
        // For 5000 the text becomes "5.0". The estimated time is cast to int before the division
        // by 60, so 1799.9 becomes 1799 and then 29. The calorie value is integer-divided by 1000,
        // so 350400 shows as 350.
        double displayedDistance = distance / 1000.0;
        double estimatedTime = PaceUtils.estimateRunningTime(distance);
        int estimatedHeat = HeatUtils.calculateCalorie(distance);

        distanceAmountTextView.setText(singleDigitFormat.format(displayedDistance));
        estimatedTimeTextView.setText("" + (int) estimatedTime / 60);
        estimatedHeatTextView.setText("" + estimatedHeat / 1000);
    }

    @Override
    public double getDistance() {
        // Returns the displayed value (for example 5.0), not the raw integer passed to
        // handleDistanceMessage.
        return Double.parseDouble(distanceAmountTextView.getText().toString());
    }

    @Override
    protected void refreshViews() {
        int mode = getCurrentMode();

        // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the other views do
        // not shift when the mode changes.
        if (mode == StartActivity.MODE_TREADMILL) {
            plusButton.setVisibility(View.INVISIBLE);
            minusButton.setVisibility(View.INVISIBLE);

            distanceAmountTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedHeatTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeNameTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedHeatNameTextView.setTextColor(Color.rgb(204, 204, 204));
            distanceAmountNameTextView.setTextColor(Color.rgb(204, 204, 204));
        } else {
            plusButton.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);

            distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedHeatTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedHeatNameTextView.setTextColor(Color.parseColor("#C0000000"));
            distanceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }

        // Runs after the colour changes so that the text matches the mode: saved values in outdoor
        // mode, dashes otherwise.
        setInitialValue(mode);
    }

    private void setWidgets(View view) {
        plusButton = (ImageButton) view.findViewById(R.id.plusButton);
        minusButton = (ImageButton) view.findViewById(R.id.minusButton);
        plusButton.setOnTouchListener(this);
        minusButton.setOnTouchListener(this);

        distanceAmountTextView = (TextView) view.findViewById(R.id.distanceAmountTextView);
        estimatedTimeTextView = (TextView) view.findViewById(R.id.estimatedTimeTextView);
        estimatedHeatTextView = (TextView) view.findViewById(R.id.estimatedHeatTextView);
        estimatedTimeNameTextView = (TextView) view.findViewById(R.id.estimatedTimeNameTextView);
        estimatedHeatNameTextView = (TextView) view.findViewById(R.id.estimatedHeatNameTextView);
        distanceAmountNameTextView = (TextView) view.findViewById(R.id.distanceAmountNameTextView);

        // Uses the literal mode 0 because no mode is known yet at creation. It shows saved values
        // only if MODE_OUTDOOR equals 0, and dashes otherwise; refreshViews later applies the real
        // mode.
        setInitialValue(0);

    }

    private void setInitialValue(int mode) {
        if (mode == StartActivity.MODE_OUTDOOR) {
            int distance = customizeActionModel.getDistanceRunDistance();
            String displayedDistance = singleDigitFormat.format((distance / 1000.0));
            distanceAmountTextView.setText(displayedDistance);
            estimatedTimeTextView.setText("" + PaceUtils.estimateRunningTime(distance) / 60);
            estimatedHeatTextView.setText("" + HeatUtils.calculateCalorie(distance) / 1000);
        } else {
            distanceAmountTextView.setText("--");
            estimatedTimeTextView.setText("--");
            estimatedHeatTextView.setText("--");
        }
    }
}
