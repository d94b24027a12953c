/*
 * Lets the signed-in user pick a teacher, a date and a message, and submits them as one request to
 * the server. On view creation it asks for the teacher list. That reply is stored in ModelManager
 * and turned into the spinner, whose selection sets selectedTeacherId. The date label opens a
 * picker that edits currentDate in place. Submitting sends a GET whose query is built from the
 * form; a success reply closes the dialog and notifies the OnSuccesListener, if one was set.
 */
package com.belvinor.school.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.R;
import com.belvinor.school.adapter.TeacherSpinnerAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for raising a request to a teacher. This one instance receives both network replies, told
 * apart by request code: APP_GET_TEACHER_LIST_KEY loads the teacher list and
 * APP_GET_ADD_NEW_PTM_MESSAGE_KEY submits the request.
 */
public class AddPTMRequestDialog extends DialogFragment implements ResponseListener<String> {

    /**
     * Optional; it is notified only after a successful submit, once the dialog has been dismissed.
     */
    private OnSuccesListener listener;
    private View rootView;
    private EditText editText;
    /**
     * Holds the chosen teacher's user entity id. It is -1 before any selection or while the
     * placeholder row at position 0 is selected, and createNewPTMRequest refuses to send while it
     * is -1.
     */
    private int selectedTeacherId = -1;
    /**
     * Starts at the moment of construction and is changed field by field by the date picker, so it
     * also gives the picker its initial date the next time it opens.
     */
    private Calendar currentDate;

    public AddPTMRequestDialog() {
        currentDate = Calendar.getInstance();
    }

    public void setListener(OnSuccesListener listener) {

        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned first because the teacher list reply, the progress bar and the date
        // label all find their views through it.
        rootView = inflater.inflate(R.layout.add_ptm_request_layout, container, false);
        rootView.findViewById(R.id.ptmRequest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewPTMRequest();
            }
        });
        editText = rootView.findViewById(R.id.editText);
        fetchTeacherData();
        rootView.findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDateDialogView();
            }
        });
        updateSelectedDate();
        return rootView;
    }

    private void setupDateDialogView() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // without adjustment; the time of day set at construction is kept.
                currentDate.set(Calendar.YEAR, year);
                currentDate.set(Calendar.MONTH, month);
                currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateSelectedDate();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showHideProgressBar(boolean value) {
        // Only the submit path shows the progress bar, but both reply handlers hide it.
        rootView.findViewById(R.id.progressBar).setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void fetchTeacherData() {
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_TEACHER_LIST_KEY, "/API/ERP/AppTeacherList", this, true, getContext(), RequestDataManager.getDefaultHeaders(getActivity()));
    }

    /**
     * Renders currentDate as a two-digit day, an abbreviated month name and a four-digit year,
     * with the month name in the default locale.
     */
    private void updateSelectedDate() {
        ((TextView) rootView.findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }

    private void createNewPTMRequest() {
        // With no teacher chosen, the spinner is opened for the user instead of sending, and
        // nothing else happens.
        if (selectedTeacherId == -1) {
            rootView.findViewById(R.id.spinner_class).performClick();
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        // The server date is year-month-day with a two-digit month and day, a different layout
        // from the on-screen label.
        data.put("RequestDate", String.format("%1$tY-%1$tm-%1$td", currentDate));
        data.put("PTMRequestId", 0);
        data.put("TeacherId", selectedTeacherId);
        // The same user entity id goes in as both StudentId and CreatedBy.
        data.put("StudentId", ModelManager.getInstance().getUserModel().getUserEntityId());
        // Leading and trailing spaces are dropped, and an empty message is still sent.
        data.put("RequestMessage", editText.getText().toString().trim());
        data.put("CreatedBy", ModelManager.getInstance().getUserModel().getUserEntityId());
        showHideProgressBar(true);
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_ADD_NEW_PTM_MESSAGE_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/ServiceInsertRequest?", data), this, true, getContext(), RequestDataManager.getDefaultHeaders(getActivity()));
    }

    private void setUpAdapterView() {
        ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).setAdapter(new TeacherSpinnerAdapter(getContext(), ModelManager.getInstance().getTeacherList()));
        rootView.findViewById(R.id.spinner_class).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is a placeholder row, so adapter items are offset by one: position 3
                // reads getItem(2).
                if (position != 0)
                    selectedTeacherId = ((TeacherSpinnerAdapter) parent.getAdapter()).getItem(position - 1).getUserEntityId();
                else
                    selectedTeacherId = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onReqSuccess(int reqCode, String response) {
        showHideProgressBar(false);
        if (reqCode == CommunicationConstants.APP_GET_ADD_NEW_PTM_MESSAGE_KEY) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The code is read as a string and compared without case. Only "1" counts as
                // success, and then the user sees the server's errorMessage.
                if (jsonObject.getString("errorCode").equalsIgnoreCase("1")) {
                    Toast.makeText(getActivity(), jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                    dismiss();
                    if (listener != null)
                        listener.onUpdate();
                } else
                    Toast.makeText(getActivity(), "Something went wrong. Please try Again", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // A malformed reply is only logged; the dialog stays open and no toast is shown.
                e.printStackTrace();
            }
            return;
        }
        // Any code other than APP_GET_ADD_NEW_PTM_MESSAGE_KEY is treated as the teacher list reply.
        ModelManager.getInstance().setTeacherListModel(response);
        setUpAdapterView();
    }

    @Override
    public void onReqError(int reqCode, VolleyError volleyError) {
        // Both requests end here on failure; the progress bar is hidden and the user gets no
        // message.
        showHideProgressBar(false);
    }

    public interface OnSuccesListener {
        void onUpdate();
    }
}
