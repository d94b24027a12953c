/*
 * Builds a full-width dialog for posting homework: the user picks one or more classes, shown as
 * removable chips, up to four photos and a deadline, then sends them all in one multipart upload.
 * A photo slot click records the slot in selectedFileId and opens a camera-or-gallery chooser. The
 * chooser calls back onCamSelected or onGallerySelected, which start the photo picker, and
 * onActivityResult then saves the photo as a file under that slot. Submit checks the class and
 * photo lists, builds headers and a file map, and starts the request. Progress, success and error
 * return through transferred, onResponse and onErrorResponse.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;
import siclo.com.ezphotopicker.models.PhotoIntentException;

/**
 * Acts as the listener for its own child dialogs, the photo chooser and the date picker, and for
 * both the request-id callbacks and the plain Volley callbacks of the upload.
 */
public class UploadHomeworkDialogFragment extends DialogFragment implements ResponseListener<String>, ConfirmationPhotoDialogFragment.OnChooserSelected, MultipartRequestOld.MultipartProgressListener, Response.Listener<String>, Response.ErrorListener, DatePickerDialog.OnDateSetListener {


    /**
     * View id of the last slot clicked. It must still hold that slot when onActivityResult runs,
     * because the picked photo is stored under it.
     */
    private int selectedFileId;
    /**
     * Slot number (1 to 4) mapped to the saved photo file. Picking again for the same slot
     * overwrites its entry, so there are never more than four attachments.
     */
    private HashMap<Integer, Uri> selectedFileMap = new HashMap<>();


    /**
     * Set only by the listener in setUpSpinnerView. It holds the placeholder text for position 0
     * and a subject id otherwise.
     */
    private String selectedSubId;
    /**
     * Classes shown as chips. Its group ids become the ClassId header, and an empty list blocks
     * the upload in isAllowed.
     */
    private ArrayList<ClassNameModel> selectedClassList = new ArrayList<>();

    private View rootView;
    private ProgressBar uploadprogress;
    /**
     * Display text from the "date", "classId" and "className" arguments. Each stays null when no
     * arguments bundle was given.
     */
    private String date;
    private String classId;
    private String className;

    /**
     * Created in onCreate, so its runnables run on the thread that created the fragment.
     * transferred relies on this to touch the progress bar.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        handler = new Handler();
        if (bundle != null) {
            date = bundle.getString("date");
            classId = bundle.getString("classId");
            className = bundle.getString("className");
        }

        // The deadline starts one day after the current moment and keeps that time of day, because
        // onDateSet changes only the year, month and day.
        deadLineData = Calendar.getInstance();
        deadLineData.add(Calendar.DAY_OF_MONTH, 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        //Make the dialog take up the full width
        if (dialog != null) {
            // The layout must be set after super.onStart(), once the dialog window exists.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.upload_home_work_layout, container, false);
        uploadprogress = rootView.findViewById(R.id.progressBar2);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's id later picks both the preview ImageView and the slot
                // number, through imageIdBYSelectId and indexBySelectId.
                selectedFileId = v.getId();
                ConfirmationPhotoDialogFragment confirmationPhotoDialogFragment = new ConfirmationPhotoDialogFragment();
                confirmationPhotoDialogFragment.setmListener(UploadHomeworkDialogFragment.this);
                Bundle bundle = new Bundle();
                bundle.putInt("num", 1);
                confirmationPhotoDialogFragment.setArguments(bundle);
                confirmationPhotoDialogFragment.show(getChildFragmentManager(), "ConfirmationPhotoDialogFragment");
            }
        };
        // All four slots share one listener and are told apart only by view id.
        rootView.findViewById(R.id.img_upload1).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.img_upload2).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.img_upload3).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.img_upload4).setOnClickListener(onClickListener);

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
                // The class spinner is kept invisible, so tapping the class label opens its
                // drop-down through a synthetic click.
                rootView.findViewById(R.id.spinner_class).performClick();
            }
        });
        setUpAdapterView();
        // Shows the default deadline before the user has picked any date.
        updateSelectedDate();
        rootView.findViewById(R.id.tv_date_deadline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setOnDateSetListener(UploadHomeworkDialogFragment.this);
                datePickerFragment.show(getChildFragmentManager(), "DatePickerFragment");

            }
        });

        // Below Lollipop the indeterminate drawable is wrapped with DrawableCompat so it can be
        // tinted. Newer versions use a colour filter on the drawable directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar mProgress = rootView.findViewById(R.id.tv_progress);
            Drawable progressDrawable = mProgress.getIndeterminateDrawable();

            // Wrap the drawable so that it can be tinted pre Lollipop
            Drawable wrapDrawable = DrawableCompat.wrap(progressDrawable);
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.colorPrimary));

            mProgress.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            ((ProgressBar) rootView.findViewById(R.id.tv_progress)).getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getContext(),R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        return rootView;
    }

    private Calendar deadLineData;

    /**
     * Fills the class spinner from the model's "Homework" class list. Each selection past the
     * placeholder adds a class and a chip.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(getContext(), ModelManager.getInstance().getClassNameModelList("Homework")));
        rootView.findViewById(R.id.spinner_class).setVisibility(View.INVISIBLE);
        ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                final ChipView chipView;
                final ClassSpinnerAdapter adapter = (ClassSpinnerAdapter) ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).getAdapter();
                // Position 0 is the placeholder row, so adapter items are read at position - 1.
                // For example, picking row 3 adds the item at index 2.
                if (position != 0) {
                    selectedClassList.add(adapter.getItem(position - 1));
                    chipView = new ChipView(getContext());
                    chipView.setDeletable(true);
                    chipView.setLabelColor(getResources().getColor(R.color.colorBelvinor));
                    chipView.setBackgroundResource(R.color.colorAccent);
                    chipView.setLabel(adapter.getItem(position - 1).getGroupName());

                    // Removing a chip removes both the view and the matching model, using the
                    // position captured when the chip was created.
                    chipView.setOnDeleteClicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FlexboxLayout) rootView.findViewById(R.id.flex_layoout)).removeView(chipView);
                            selectedClassList.remove(adapter.getItem(position - 1));
                        }
                    });
                    ((FlexboxLayout) rootView.findViewById(R.id.flex_layoout)).addView(chipView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void updateSelectedDate() {
        ((TextView) rootView.findViewById(R.id.tv_date_deadline)).setText(String.format("%1$td-%1$tb-%1$tY", deadLineData));

    }

    private void showHideProgress(boolean isShow) {
        // The overlay covers the form while a request is running. onResponse, onErrorResponse,
        // onReqError and the catch in uploadMedia hide it again.
        rootView.findViewById(R.id.progress_view).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private Spinner spinner;

    /**
     * Attaches the selection listener only on the first call, while the spinner field is still
     * null. Every call sets a new subject adapter built from the current model list.
     */
    private void setUpSpinnerView() {
        if (spinner == null) {
            spinner = rootView.findViewById(R.id.spinner_class);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Like the class list, row 0 is a placeholder, so subject models are read at
                    // position - 1.
                    selectedSubId = position == 0 ? "Select Subject" : ModelManager.getInstance().getSubjectModelList().get(position - 1).getSubjectId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        spinner.setAdapter(new SubjectSpinnerAdapter(getActivity(), ModelManager.getInstance().getSubjectModelList()));
    }

    private void uploadMedia() {

        try {
            // Because && short-circuits, isAllowed runs only when the network is available.
            // Without a network, no message is shown.
            if (Utility.isNetworkAvailable(getActivity()) && isAllowed()) {
                String url = "/API/ERP/AppHomeworkMultipleUpload";
                Map<String, String> header = RequestDataManager.getDefaultHeaders(getActivity());
                // Builds a comma-led list and then drops the first character. For example, group
                // ids 5 and 7 give ",5,7" and then "5,7". isAllowed guarantees at least one class,
                // so substring(1) has a character to drop.
                StringBuilder classList = new StringBuilder();
                for (ClassNameModel classNameModel : selectedClassList) {
                    classList.append("," + classNameModel.getGroupId());
                }
                header.put("ClassId", "" + classList.substring(1));
                header.put("CreatedBy", "" + ModelManager.getInstance().getUserModel().getUserEntityId());
                // The deadline is sent as day/month/year with a numeric month, unlike the
                // on-screen format.
                header.put("Deadline", String.format("%1$td/%1$tm/%1$tY", deadLineData));
                header.put("Content-Type", "multipart/form-data");

                Map<String, File> files = new HashMap<>();
                // Each part name carries its slot number, so photos in slots 1 and 3 are sent as
                // Attachment1 and Attachment3 with no renumbering.
                for (Integer i : selectedFileMap.keySet()) {
                    files.put("Attachment" + i, new File(selectedFileMap.get(i).getPath()));
                }
                uploadprogress.setVisibility(View.VISIBLE);
                showHideProgress(true);
                // Request id APP_HOME_WORK_UPLOAD_KEY does not match the id GET_SUBJECT_LIST_KEY
                // handled in onReqSuccess, so the upload result is handled in onResponse.
                VolleyManager.uploadFileData(getActivity(), CommunicationConstants.APP_HOME_WORK_UPLOAD_KEY, url, files, "Image", header, header, this, this, this);
            }
        } catch (Exception ex) {
            // Nothing was sent: the progress views go and the user is told.
            showHideProgress(false);
            uploadprogress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks classes before photos, so only the first missing item is reported. Each failure shows
     * a toast and returns false.
     */
    private boolean isAllowed() {
        if (selectedClassList.size() == 0) {
            Toast.makeText(getActivity(), "Please select Atleast one class First", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedFileMap.size() == 0) {
            Toast.makeText(getActivity(), "Please select Atleast one Photo First", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two picker request codes checked here are handled. Any other result, or a
        // cancelled pick, just falls through to super.
        if (resultCode == Activity.RESULT_OK &&
                (requestCode == 9067
                        || requestCode == 9068)) {
            Bitmap bitmap;
            Uri uri;
            try {
                // The picker stores its output, so the newest stored photo is read back here and
                // not from the Intent.
                bitmap = new EZPhotoPickStorage(getActivity()).loadLatestStoredPhotoBitmap();
                ((ImageView) rootView.findViewById(imageIdBYSelectId(selectedFileId))).setImageBitmap(bitmap);
                // The file name joins the class name with the current milliseconds. Two picks in
                // different milliseconds get different files.
                uri = Utility.saveBitmapInFile(bitmap, Utility.getApplicationDir(getActivity()), "" + className + "" + Calendar.getInstance().getTimeInMillis());
                // The Uri is recorded only after the preview is set and the file is saved. If
                // either step throws, the slot keeps its earlier entry, or stays unset.
                selectedFileMap.put(indexBySelectId(selectedFileId), uri);
                Utility.isNetworkAvailable(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
            } catch (RuntimeException ex) {
                Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onReqSuccess(int reqID, String result) {
        // Only the subject-list request is handled here. It refreshes the stored subjects, then
        // rebuilds the spinner adapter.
        if (reqID == CommunicationConstants.GET_SUBJECT_LIST_KEY) {
            ModelManager.getInstance().setSubjectModel(result);
            setUpSpinnerView();

        }
    }

    @Override
    public void onReqError(int reqID, VolleyError error) {
        showHideProgress(false);
    }

    @Override
    public void onCamSelected() {
        try {
            // Both pickers use the same settings: one photo, an export size of 1024, and no
            // thumbnail or gallery copy. Only photoSource differs.
            EZPhotoPickConfig configuration = new EZPhotoPickConfig();
            configuration.isAllowMultipleSelect = false;
            configuration.photoSource = PhotoSource.CAMERA;
            configuration.exportingSize = 1024;
            configuration.needToExportThumbnail = false;
            configuration.needToAddToGallery = false;
            try {
                EZPhotoPick.startPhotoPickActivity(this, configuration);
            } catch (PhotoIntentException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException ex) {
            Utility.showToast(getActivity(), getResources().getString(R.string.dialog_message_permission_insuficeint));
        }
    }

    @Override
    public void onGallerySelected() {
        try {
            EZPhotoPickConfig configuration = new EZPhotoPickConfig();
            configuration.isAllowMultipleSelect = false;
            configuration.photoSource = PhotoSource.GALERY;
            configuration.exportingSize = 1024;
            configuration.needToExportThumbnail = false;
            configuration.needToAddToGallery = false;
            try {
                EZPhotoPick.startPhotoPickActivity(this, configuration);
            } catch (PhotoIntentException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException ex) {
            Utility.showToast(getActivity(), getResources().getString(R.string.dialog_message_permission_insuficeint));
        }
    }

    @Override
    public void onAudioSelected() {

    }

    @Override
    public void onVideoSelected() {

    }

    @Override
    public void transferred(long bytesTransferred, final int progress) {
        // The progress value is captured in a final local and applied through the handler, so the
        // ProgressBar is changed on the handler's thread.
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
            // Resetting to 0 means the next upload's bar starts empty.
            uploadprogress.setVisibility(View.GONE);
            uploadprogress.setProgress(0);
            JSONObject jsonObject = new JSONObject(response);
            // A missing or false "Status" shows nothing beyond hiding the progress views.
            if (jsonObject.optBoolean("Status", false)) {
                MyDialogFragment dialogFragment = MyDialogFragment.newInstance(1);
                dialogFragment.setMessage(jsonObject.optString("Message"));
                dialogFragment.setButtonMsg("Add More");
                dialogFragment.setmListener(new MyDialogFragment.OnDialogActionListener() {
                    @Override
                    public void onOkayClick() {
                        // "Add More" clears the stored files but keeps the selected classes, so
                        // the next submit needs new photos to pass isAllowed.
                        selectedFileMap.clear();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
                dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showHideProgress(false);
        uploadprogress.setVisibility(View.GONE);
        uploadprogress.setProgress(0);
        Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
    }


    /**
     * Maps a slot button id to its preview ImageView id. Any id not listed, including img_upload1,
     * falls back to the first preview.
     */
    private int imageIdBYSelectId(int srcId) {
        switch (srcId) {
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
     * Gives the slot number used as the selectedFileMap key and in the attachment name. Unknown
     * ids count as slot 1, matching imageIdBYSelectId.
     */
    private int indexBySelectId(int srcId) {
        switch (srcId) {
            case R.id.img_upload2:
                return 2;
            case R.id.img_upload3:
                return 3;
            case R.id.img_upload4:
                return 4;
        }
        return 1;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Store the chosen deadline date
        deadLineData.set(Calendar.YEAR, year);
        // DatePicker passes a zero-based month, which is the same convention Calendar.MONTH uses,
        // so no adjustment is needed.
        deadLineData.set(Calendar.MONTH, month);
        deadLineData.set(Calendar.DAY_OF_MONTH, day);
        updateSelectedDate();
    }
}
