/*
 * Keeps a list of strings and a selected index. onDraw places each item by its distance from the
 * selection plus the current drag offset. onTouchEvent adds up vertical drag in moveLen, moves the
 * selection one item for each half row it crosses, and on release clears the offset and reports
 * the selection. setData and setmCurrentSelected keep the index inside the list. Row height comes
 * from the view height, so layout must have run before drawing or dragging gives useful sizes.
 */
package com.eldevik.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the selected item is drawn large in the middle with its neighbours above and
 * below; dragging moves the selection one item per row height and lifting the finger reports it.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private static final int VISIBLE_ROWS = 5;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    private boolean isSexPickerView;
    private onSelectListener mSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastDownY;
    private float moveLen;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> data) {
        mDataList = data;
        // Clamps the old selection into the new list. Selection 7 with a 3-item list becomes 2,
        // and an empty list gives 0.
        mCurrentSelected = Math.min(mCurrentSelected, Math.max(data.size() - 1, 0));
        invalidate();
    }

    public List<String> getmDataList() {
        return mDataList;
    }

    public void setSelected(int selected) {
        setmCurrentSelected(selected);
    }

    public void setmCurrentSelected(int selected) {
        // An index outside the list is ignored and leaves the selection unchanged.
        if (selected >= 0 && selected < mDataList.size()) {
            mCurrentSelected = selected;
            invalidate();
        }
    }

    /**
     * The sex picker holds only two items, so it shows no more rows than it has.
     */
    public void setIsSexPickerView(boolean isSexPickerView) {
        this.isSexPickerView = isSexPickerView;
    }

    public String getLastSelect() {
        // An empty list yields an empty string, so callers never index an empty list.
        return mDataList.isEmpty() ? "" : mDataList.get(mCurrentSelected);
    }

    private float rowHeight() {
        // Normally the height is split into 5 rows. A sex picker with 2 items uses min(5, 3),
        // which is 3 rows, so a 300-pixel view gives 100-pixel rows. The max calls avoid dividing
        // zero or by zero before layout.
        int rows = isSexPickerView ? Math.min(VISIBLE_ROWS, mDataList.size() + 1) : VISIBLE_ROWS;
        return Math.max(getHeight(), 1) / (float) Math.max(rows, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mDataList.size(); i++) {
            // For example, item 4 with selection 2, 100-pixel rows and a drag of 30 sits 230
            // pixels below the centre. Items more than half the height plus one row away are not
            // drawn.
            float offset = (i - mCurrentSelected) * row + moveLen;
            if (Math.abs(offset) > getHeight() / 2f + row) {
                continue;
            }
            boolean selected = i == mCurrentSelected;
            paint.setTextSize(row * (selected ? 0.6f : 0.45f));
            paint.setColor(selected ? Color.rgb(46, 125, 50) : Color.GRAY);
            // The baseline is lowered by a third of the text size so the glyphs sit roughly
            // centred on the row.
            canvas.drawText(mDataList.get(i), getWidth() / 2f, centerY + offset + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastDownY;
                lastDownY = event.getY();
                float row = rowHeight();
                // Each half row of drag steps the selection and removes a full row from the
                // offset. With 100-pixel rows, a 130-pixel drag down moves the selection back one
                // and leaves 30. At either end of the list the loops stop, so the offset keeps
                // growing until release.
                while (moveLen > row / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    moveLen -= row;
                }
                while (moveLen < -row / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    moveLen += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the offset snaps the selection to the centre. Both lift and cancel
                // report the selection, but only for a non-empty list with a listener.
                moveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(getLastSelect());
                }
                break;
        }
        // The view returns true for every event so it keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }
}
