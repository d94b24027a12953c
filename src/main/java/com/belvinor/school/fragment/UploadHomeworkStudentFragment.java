/*
 * Lets a student attach up to four photos to an existing homework and upload them in one multipart
 * request, inside a full-width dialog. Tapping one of the four upload buttons records which slot
 * was tapped and opens a camera or gallery chooser. onActivityResult then shows the picked photo,
 * saves it to a file and stores its Uri under slot index 1 to 4. The submit button runs
 * uploadMedia, which builds headers and an "Attachment<n>" file map and hands them to
 * VolleyManager. Progress arrives through transferred, and the result through onResponse or
 * onErrorResponse. A class spinner adds deletable chips to selectedClassList, and a date picker
 * changes the deadline Calendar shown as text.
 */
package com.belvinor.school.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvinor.school.R;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.adapter.SubjectSpinnerAdapter;
import com.belvinor.school.model.ClassNameModel;
import com.belvinor.school.model.HomeWorkModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.MultipartRequestOld;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;
import com.google.android.flexbox.FlexboxLayout;
import com.pchmn.materialchips.ChipView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;
import siclo.com.ezphotopicker.models.PhotoIntentException;

/**
 * The fragment itself is passed as the listener to the photo chooser, the date picker and the
 * upload request, so each of those results comes back into one of the methods below.
 */
public class UploadHomeworkStudentFragment extends DialogFragment implements ResponseListener<String>, ConfirmationPhotoDialogFragment.OnChooserSelected, MultipartRequestOld.MultipartProgressListener, Response.Listener<String>, Response.ErrorListener, DatePickerDialog.OnDateSetListener {
    private View rootView;
    private String txt;
    private String string;
    private Spinner spinner;
    private String selectedSubId;
    /**
     * The view id of the upload button tapped last. It is read when the picker result arrives to
     * choose the preview and the slot, so it must be set before the picker starts; a later tap
     * replaces it.
     */
    private int selectedFileId;
    /**
     * Keyed by slot 1 to 4 from indexBySelectId. Picking again for the same slot replaces its Uri,
     * so the map never holds more than four files.
     */
    private HashMap<Integer, Uri> selectedFileMap = new HashMap<>();
    private ProgressBar uploadprogress;
    private Handler handler;
    /**
     * The deadline starts one day ahead in onCreate and is changed only by onDateSet.
     */
    private Calendar deadLineData;
    private HomeWorkModel homeworkModel;
    private String date;
    /**
     * Holds the classes picked in the spinner. Each chip's delete button removes its own entry
     * again.
     */
    private ArrayList<ClassNameModel> selectedClassList = new ArrayList<ClassNameModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read here because date and homeworkModel are used later in
        // onCreateView, onActivityResult and uploadMedia. Without arguments both stay null.
        Bundle args = getArguments();
        // The Handler is made here so transferred can post progress updates to the thread that
        // created the fragment.
        handler = new Handler();
        if (args != null) {
            date = args.getString("date");
            homeworkModel = (HomeWorkModel) args.getSerializable("homeworkModel");
        }
        deadLineData = Calendar.getInstance();
        // Calendar.add rolls over month ends, so a dialog opened on the last day of a month gets
        // the first of the next month.
        deadLineData.add(Calendar.DATE, 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is resized only after super.onStart, when the dialog's window exists; it
            // spans the screen width and its height fits the content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.upload_home_work_layout, container, false);
        uploadprogress = rootView.findViewById(R.id.progressBar2);
        rootView.findViewById(R.id.dateContainer).setVisibility(View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This records which of the four buttons was tapped, for onActivityResult to read
                // once the picker returns.
                selectedFileId = v.getId();
                ConfirmationPhotoDialogFragment photoDialogFragment = new ConfirmationPhotoDialogFragment();
                photoDialogFragment.setmListener(UploadHomeworkStudentFragment.this);
                Bundle args = new Bundle();
                args.putInt("num", 1);
                photoDialogFragment.setArguments(args);
                photoDialogFragment.show(getChildFragmentManager(), "ConfirmationPhotoDialogFragment");
            }
        };
        // All four buttons share one listener, and only the view id tells them apart.
        rootView.findViewById(R.id.img_upload1).setOnClickListener(listener);
        rootView.findViewById(R.id.img_upload2).setOnClickListener(listener);
        rootView.findViewById(R.id.img_upload3).setOnClickListener(listener);
        rootView.findViewById(R.id.img_upload4).setOnClickListener(listener);
        rootView.findViewById(R.id.btn_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMedia();
            }
        });
        ((TextView) rootView.findViewById(R.id.tv_date)).setText(date);
        rootView.findViewById(R.id.tv_class_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is made INVISIBLE in setUpAdapterView, so tapping the class label is
                // how its dropdown gets opened.
                rootView.findViewById(R.id.spinner_class).performClick();
            }
        });
        setUpAdapterView();
        updateSelectedDate();
        rootView.findViewById(R.id.tv_date_deadline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment fragment = new DatePickerFragment();
                fragment.setOnDateSetListener(UploadHomeworkStudentFragment.this);
                fragment.show(getChildFragmentManager(), "DatePickerFragment");
            }
        });
        // Below API 21 the indeterminate drawable is tinted through a DrawableCompat wrapper. From
        // API 21 up, a colour filter is set on it directly.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable drawable = ((ProgressBar) rootView.findViewById(R.id.tv_progress)).getIndeterminateDrawable();
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            ((ProgressBar) rootView.findViewById(R.id.tv_progress)).setIndeterminateDrawable(DrawableCompat.unwrap(drawable));


        } else {
            ((ProgressBar) rootView.findViewById(R.id.tv_progress)).getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        return rootView;
    }

    private void setUpAdapterView() {


        ((AppCompatSpinner)rootView.findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(getContext(), ModelManager.getInstance().getClassNameModelList("Homework")));
        rootView.findViewById(R.id.spinner_class).setVisibility(View.INVISIBLE);
        ((AppCompatSpinner)rootView.findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                final ClassSpinnerAdapter classSpinnerAdapter = (ClassSpinnerAdapter)((AppCompatSpinner)rootView.findViewById(R.id.spinner_class)).getAdapter();

                // Position 0 is treated as a placeholder, which also skips the callback a Spinner
                // fires for its first layout. Real items are offset by one, so position 3 maps to
                // adapter item 2. Picking A, then B, then A again adds A twice and shows two
                // chips.
                if(position != 0)
                {
                    selectedClassList.add(classSpinnerAdapter.getItem(position-1));
                    final com.pchmn.materialchips.ChipView  chipView = new ChipView(getContext());
                    chipView.setDeletable(true);
                    chipView.setLabelColor(getResources().getColor(R.color.colorBelvinor));
                    chipView.setBackgroundResource(R.color.colorAccent);
                    chipView.setLabel(classSpinnerAdapter.getItem(position-1).getGroupName());
                    chipView.setOnDeleteClicked(new  View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            ((FlexboxLayout)rootView.findViewById(R.id.flex_layoout)).removeView(chipView);
                            // The position was captured when the chip was made, so delete removes
                            // the entry for that same adapter item.
                            selectedClassList.remove(classSpinnerAdapter.getItem(position-1));
                        }
                    });


                    ((FlexboxLayout)rootView.findViewById(R.id.flex_layoout)).addView(chipView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The format gives a two-digit day, a short month name and a four-digit year, joined by
     * dashes.
     */
    private void updateSelectedDate() {
        ((TextView) rootView.findViewById(R.id.tv_date_deadline)).
                setText(String.format("%1$td-%1$tb-%1$tY", deadLineData));


    }
    /**
     * The progress_view overlay is separate from the uploadprogress bar, and callers switch both.
     */
    private void showHideProgress(boolean isShow) {
        rootView.findViewById(R.id.progress_view).setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    /**
     * The item listener is attached only the first time, when spinner is still null. Every call
     * still sets a new subject adapter from the current list. Position 0 stores the text "Select
     * Subject"; any other position stores the id of subject position-1.
     */
    private void setUpSpinnerView() {
        if (spinner == null) {
            spinner = rootView.findViewById(R.id.spinner_class);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedSubId = position == 0 ? "Select Subject" : ModelManager.getInstance().getSubjectModelList().get(position - 1).getSubjectId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        spinner.setAdapter(new SubjectSpinnerAdapter(getActivity(), ModelManager.getInstance().getSubjectModelList()));
    }

    /**
     * Request type APP_HOME_WORK_UPLOAD_KEY goes to VolleyManager. Its result comes back through
     * onResponse and onErrorResponse, not onReqSuccess.
     */
    private void uploadMedia() {
        try {
            // The && short-circuits, so isAllowed and its toast run only when the network is
            // available. Offline, the tap does nothing visible.
            if (Utility.isNetworkAvailable(getActivity()) && isAllowed()) {
                HashMap<String, String> headers = RequestDataManager.getDefaultHeaders(getActivity());
                StringBuilder classIds = new StringBuilder();
                for (ClassNameModel classNameModel : selectedClassList){
                    classIds.append(",");
                    classIds.append(classNameModel.getGroupId());
                }


                // Requires homeworkModel from the arguments and a loaded user model. Either
                // missing throws, and the catch below tells the user.
                headers.put("HomeworkId", homeworkModel.getHomeworkId() + "");
                headers.put("CreatedBy", ModelManager.getInstance().getUserModel().getUserEntityId() + "");
                headers.put("Content-Type", "multipart/form-data");
                HashMap<String, File> files = new HashMap<>();
                // Each field name carries its slot number, so photos in slots 1 and 3 are sent as
                // Attachment1 and Attachment3. The File is built from the Uri path.
                for (int num : selectedFileMap.keySet()) {
                    files.put("Attachment" + num, new File(selectedFileMap.get(num).getPath()));
                }
                // Both progress views are shown before sending, and onResponse or onErrorResponse
                // hides them again.
                uploadprogress.setVisibility(View.VISIBLE);
                showHideProgress(true);
                // This fragment serves as the progress, success and error listener for the upload.
                VolleyManager.uploadFileData(getActivity(), CommunicationConstants.APP_HOME_WORK_UPLOAD_KEY, "/API/ERP/AppHomeworkByStudent", files, "Image", headers, headers, this, this, this);
            }
        } catch (Exception e) {
            // Nothing was sent: the progress views go and the user is told.
            showHideProgress(false);
            uploadprogress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploading needs at least one picked photo. With an empty map the user is told and false is
     * returned.
     */
    private boolean isAllowed() {
        if (selectedFileMap.size() == 0) {
            Toast.makeText(getActivity(), "Please select Atleast one Photo First", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // request codes used by the photo picker
            if (requestCode == 9067 || requestCode == 9068) {
                try {
                    // Create Bitmap from photo
                    Bitmap bitmap = new EZPhotoPickStorage(getActivity())
                            .loadLatestStoredPhotoBitmap();
                    ((ImageView) rootView.findViewById(imageIdBYSelectId(selectedFileId))).setImageBitmap(bitmap);
                    // The file name joins the teacher name and the current millis, so repeated
                    // picks do not share a name. A null homeworkModel throws here and the
                    // NullPointerException branch below reports it.
                    Uri uri = Utility.saveBitmapInFile(bitmap, Utility.getApplicationDir(getActivity()), homeworkModel.getTeacherName() + Calendar.getInstance().getTimeInMillis());
                    // The Uri is stored only after the bitmap has been saved, so a failed save
                    // leaves the slot unchanged.
                    selectedFileMap.put(indexBySelectId(selectedFileId), uri);
                    Utility.isNetworkAvailable(getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
                } catch (RuntimeException e) {
                    Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // super.onActivityResult runs for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onReqSuccess(int requestType, String result) {
        // Only request type GET_SUBJECT_LIST_KEY, the subject list, is handled here. Any other
        // type is ignored.
        if (requestType == CommunicationConstants.GET_SUBJECT_LIST_KEY) {
            ModelManager.getInstance().setSubjectModel(result);
            // The spinner is rebuilt only after the new subject list is stored, because its
            // adapter and listener read that list.
            setUpSpinnerView();
        }
    }

    @Override
    public void onReqError(int requestType, VolleyError error) {
        // A failed request of any type only hides the overlay; no message is shown.
        showHideProgress(false);
    }

    @Override
    public void onCamSelected() {
        try {
            EZPhotoPickConfig config = new EZPhotoPickConfig();
            // Only one photo is taken per pick, since each upload slot holds a single file. The
            // settings here match onGallerySelected except for the photo source.
            config.isAllowMultipleSelect = false;
            config.photoSource = PhotoSource.CAMERA;
            config.exportingSize = 1024;
            config.needToExportThumbnail = false;
            config.needToAddToGallery = false;
            try {
                EZPhotoPick.startPhotoPickActivity(this, config);
            } catch (PhotoIntentException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            Utility.showToast(getActivity(), getResources().getString(R.string.dialog_message_permission_insuficeint));
        }

    }

    @Override
    public void onGallerySelected() {
        try {
            EZPhotoPickConfig config = new EZPhotoPickConfig();
            config.isAllowMultipleSelect = false;
            config.photoSource = PhotoSource.GALERY;
            config.exportingSize = 1024;
            config.needToExportThumbnail = false;
            config.needToAddToGallery = false;
            try {
                EZPhotoPick.startPhotoPickActivity(this, config);
            } catch (PhotoIntentException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            Utility.showToast(getActivity(), getResources().getString(R.string.dialog_message_permission_insuficeint));
        }
    }

    @Override
    public void onVideoSelected() {

    }

    @Override
    public void onAudioSelected() {

    }

    @Override
    public void transferred(long bytesTransferred, final int progress) {
        // Each progress value is posted through the Handler from onCreate, so the bar is updated
        // on that Handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploadprogress.setProgress(progress);

            }
        });
    }

    @Override
    public void onResponse(String response) {
        showHideProgress(false);
        try {
            uploadprogress.setVisibility(View.GONE);
            // The bar is reset to 0 so that the next upload starts from empty.
            uploadprogress.setProgress(0);
            JSONObject jsonObject = new JSONObject(response);
            // If Status is false or missing, no dialog is shown and the dialog stays open. If the
            // response is not valid JSON, that is only logged.
            if (jsonObject.optBoolean("Status", false)) {

                MyDialogFragment createCompleteAlert = MyDialogFragment.newInstance(1);
                createCompleteAlert.setMessage(jsonObject.optString("Message"));
                createCompleteAlert.setButtonMsg("Add More");
                createCompleteAlert.setmListener(new MyDialogFragment.OnDialogActionListener() {
                    @Override
                    public void onOkayClick() {
                        // Clearing the map means the next upload is only allowed after a new photo
                        // is picked.
                        selectedFileMap.clear();

                    }

                    @Override
                    public void onCancel() {
                        // Cancel closes this whole dialog, not just the alert.
                        UploadHomeworkStudentFragment.this.dismiss();
                    }
                });
                createCompleteAlert.show(getChildFragmentManager(), "MyDialogFragment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showHideProgress(false);
        uploadprogress.setVisibility(View.GONE);
        uploadprogress.setProgress(0);
        Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker gives a zero-based month, like Calendar.MONTH, so it is set without any
        // offset.
        deadLineData.set(Calendar.YEAR, year);
        deadLineData.set(Calendar.MONTH, month);
        deadLineData.set(Calendar.DATE, dayOfMonth);
        updateSelectedDate();
    }

    /**
     * Maps an upload button id to its preview ImageView. Any other id falls back to the first
     * preview.
     */
    private int imageIdBYSelectId(int selectId) {
        switch (selectId) {
            case R.id.img_upload1:
                return R.id.img_uploaded1;
            case R.id.img_upload2:
                return R.id.img_uploaded2;
            case R.id.img_upload3:
                return R.id.img_uploaded3;
            case R.id.img_upload4:
                return R.id.img_uploaded4;

        }
        return R.id.img_uploaded1;
    }

    /**
     * Maps an upload button id to its slot number, for example img_upload3 to 3, which is sent as
     * Attachment3. Any other id falls back to slot 1.
     */
    private int indexBySelectId(int selectId) {
        switch (selectId) {
            case R.id.img_upload1:
                return 1;
            case R.id.img_upload2:
                return 2;
            case R.id.img_upload3:
                return 3;
            case R.id.img_upload4:
                return 4;

        }
        return 1;
    }
}
