/*
 * Lets the user change or cancel the reminder lead time of a tracked bus. The minute picker runs
 * from 1 to the car's user max time and starts at its current chosen time. Confirm writes the
 * picked value back into the same RemindAbleRealTimeCar object before passing it to confirmCB.
 * Cancel passes the car unchanged to cancelCB, and the close icon only dismisses.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.util.GalbevioCallBack;

public class BusComingReminderEditDialog extends Dialog {
    ArrayAdapter<Integer> spinnerArrayAdapter;
    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.minute_spn)
    NumberPicker minuteSpn;
    @Bind(R.id.close_image)
    ImageView close_image;

    private int minValue;
    private int maxValue;
    private int defaultValue;
    private final BusComingReminderManager.RemindAbleRealTimeCar remindcar;

    public BusComingReminderEditDialog(final Activity mActivity, final GalbevioCallBack confirmCB, final GalbevioCallBack cancelCB,
                                       final BusComingReminderManager.RemindAbleRealTimeCar remindcar) {
        super(mActivity, R.style.WinDialog);
        setContentView(R.layout.bus_coming_edit_reminder);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        // The lower bound is fixed at 1 minute; for example, a user max time of 10 gives choices 1
        // through 10.
        minValue = 1;
        maxValue = remindcar.getUserMaxTime();
        defaultValue = remindcar.getUserChosenTime();
        this.remindcar = remindcar;
        minuteSpn.setMinValue(minValue);
        minuteSpn.setMaxValue(maxValue);
        // The picker starts on the car's current choice, so confirming without scrolling keeps
        // that time.
        minuteSpn.setValue(defaultValue);
        close_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BusComingReminderEditDialog.this.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BusComingReminderEditDialog.this.dismiss();
                // The car object is changed in place, so any other holder of the same reference
                // sees the new time even before confirmCB runs.
                remindcar.setUserChosenTime(minuteSpn.getValue());
                confirmCB.callBack(remindcar);

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BusComingReminderEditDialog.this.dismiss();
                // Cancel hands back the car without touching its chosen time; what cancelling
                // means is left to cancelCB.
                cancelCB.callBack(remindcar);

            }
        });

    }

    /**
     * Replaces the picker range and starting value set by the constructor. Call it before the user
     * confirms, since confirm reads whatever the picker holds at that moment. The three fields
     * only record the last values passed in.
     */
    public void setAvailableMinute(int minValue, int maxValue, int defaultValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        minuteSpn.setMinValue(minValue);
        minuteSpn.setMaxValue(maxValue);
        minuteSpn.setValue(defaultValue);
    }
}
