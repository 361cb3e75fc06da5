// Replacement for bigkoo pickerview's TimePickerView (not served by Maven Central): hands on to android's DatePickerDialog.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    /**
     * bigkoo's picker has more types, such as ones with hours and minutes.
     */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Calendar time = Calendar.getInstance();
    private int startYear = 1900;
    private int endYear = 2100;
    private boolean cancelable = true;
    private OnTimeSelectListener onTimeSelectListener;
    private DatePickerDialog dialog;

    public TimePickerView(Context context, Type type) {
        this.context = context;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time.setTime(date);
    }

    public void setCyclic(boolean cyclic) {
        // DatePickerDialog's fields never wrap around: nothing to hand on.
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.onTimeSelectListener = listener;
    }

    public void show() {
        dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                time.set(year, month, dayOfMonth);
                if (onTimeSelectListener != null) {
                    onTimeSelectListener.onTimeSelect(time.getTime());
                }
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        Calendar bound = Calendar.getInstance();
        bound.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        dialog.getDatePicker().setMinDate(bound.getTimeInMillis());
        bound.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
