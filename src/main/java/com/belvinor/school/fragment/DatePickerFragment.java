/*
 * Wraps a platform DatePickerDialog in a fragment. It opens on deadLineData, or on today when that
 * field is unset, and passes the chosen date to onDateSetListener.
 */
package com.belvinor.school.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belvinor.school.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    Calendar deadLineData;
    DatePickerDialog.OnDateSetListener onDateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        if (deadLineData == null) {
            // The fallback is kept in the field, so a later onCreateDialog opens on the same date.
            deadLineData = Calendar.getInstance();
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.AppTheme_DateSelector, onDateSetListener,
                deadLineData.get(Calendar.YEAR), deadLineData.get(Calendar.MONTH), deadLineData.get(Calendar.DAY_OF_MONTH));
    }

    public DatePickerDialog.OnDateSetListener getOnDateSetListener() {
        return onDateSetListener;
    }

    /**
     * Call this before the dialog is created, because the listener is handed to the
     * DatePickerDialog only at creation.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }
}
