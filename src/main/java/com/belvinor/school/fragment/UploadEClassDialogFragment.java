/*
 * A dialog lets a user pick class groups and one media file (photo, audio or video), then sends
 * them with a description as a multipart upload. onCreateView builds the form, shows any cached
 * EClass groups and requests a fresh group list. Picker callbacks store each chosen file's local
 * path in selectedFileMap, keyed by slot index, and spinner selections add chips and entries to
 * selectedClassList. uploadMedia reads both collections, so they must be filled before the submit
 * button is pressed. Upload progress, success and failure come back through the listener methods,
 * which reset the progress views.
 */
package com.belvinor.school.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvinor.school.R;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;
import siclo.com.ezphotopicker.models.PhotoIntentException;

/**
 * Registers itself as the listener for the group-list request, the chooser dialog, upload
 * progress, the multipart response and error, and date selection, so every result comes back to
 * this one instance.
 */
public class UploadEClassDialogFragment extends DialogFragment implements ResponseListener<String>, ConfirmationPhotoDialogFragment.OnChooserSelected, MultipartRequestOld.MultipartProgressListener, Response.Listener<String>, Response.ErrorListener, DatePickerDialog.OnDateSetListener {
    /**
     * Request codes for the system audio and video pickers; onActivityResult tells the two media
     * branches apart from the photo picker's codes with these.
     */
    public static final int PICK_AUDIO_REQUEST_CODE = 8001;
    public static final int PICK_VIDEO_REQUEST_CODE = 8002;


    /**
     * Read from the "className" argument and used as the file-name prefix for saved photos; it is
     * null when no arguments were passed, and string concatenation then writes "null" as the
     * prefix.
     */
    private String className;
    private View rootView;
    private Spinner spinner;
    /**
     * View id of the upload slot tapped last; it is set before the chooser opens and read when the
     * picker result returns, to pick the map key.
     */
    private int selectedFileId;
    /**
     * Created in onCreate, so it runs posted work on the main thread, where progress updates must
     * touch views.
     */
    private Handler handler;
    /**
     * Deadline shown on screen; it starts one day after creation and changes only through
     * onDateSet.
     */
    private Calendar deadLineData;
    private ProgressBar uploadprogress;
    private EditText description;

    /**
     * Slot index (1 to 4) to local file path; picking again for the same slot replaces the earlier
     * path instead of adding one.
     */
    private HashMap<Integer, String> selectedFileMap = new HashMap<>();
    /**
     * Classes chosen through the spinner, in selection order; the same class can appear twice if
     * it is selected twice.
     */
    private ArrayList<ClassNameModel> selectedClassList = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {


        Bundle mArgs = getArguments();
        handler = new Handler();

        if (mArgs != null) {

            className = mArgs.getString("className");

        }

        // Sets the default deadline to tomorrow: the current time plus one calendar day, rolling
        // over month and year ends.
        deadLineData = Calendar.getInstance();
        deadLineData.add(Calendar.DATE, +1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to full screen width with height fitting the content;
            // this has to happen in onStart because the window is sized only after the dialog is
            // created.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.upload_eclass_layout, container, false);
        uploadprogress = rootView.findViewById(R.id.progressBar2);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers which slot was tapped, so onActivityResult can file the chosen media
                // under the matching index.
                selectedFileId = view.getId();


                ConfirmationPhotoDialogFragment confirmationPhotoDialogFragment = new ConfirmationPhotoDialogFragment();
                confirmationPhotoDialogFragment.setmListener(UploadEClassDialogFragment.this);
                Bundle args = new Bundle();
                args.putInt("num", 1);
                confirmationPhotoDialogFragment.setArguments(args);
                confirmationPhotoDialogFragment.setAudioVideo(true);
                confirmationPhotoDialogFragment.show(getChildFragmentManager(), "ConfirmationPhotoDialogFragment");
            }
        };
        rootView.findViewById(R.id.img_upload1).setOnClickListener(listener);
        rootView.findViewById(R.id.btn_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any preview playback before the upload starts.
                if (((VideoView) rootView.findViewById(R.id.videoView)).isPlaying()) {
                    ((VideoView) rootView.findViewById(R.id.videoView)).pause();
                }
                uploadMedia();
            }
        });

        rootView.findViewById(R.id.tv_class_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the class label opens the spinner, which setUpAdapterView keeps
                // invisible.
                rootView.findViewById(R.id.spinner_class).performClick();
            }
        });

        description = rootView.findViewById(R.id.tv_desc);

        // Cached EClass groups are shown at once if present. Request GET_GROUP_LIST_KEY below
        // refreshes them, and onReqSuccess rebuilds the adapter with the new data.
        if (ModelManager.getInstance().getClassNameModelList("EClass").size() > 0) {
            setUpAdapterView();
        }

        HashMap<String, Object> mMapData = new HashMap<>();
        mMapData.put("MenuAction", "EClass");
        mMapData.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
        mMapData.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
        // Asks for groups of the EClass menu for this user and role; the reply is handled in
        // onReqSuccess under GET_GROUP_LIST_KEY.
        VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", mMapData), this,
                true, getActivity(), RequestDataManager.getDefaultHeaders(getActivity()));





        // Fills the deadline label with the default date set in onCreate.
        updateSelectedDate();

        // Tint the progress indicator
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the drawable is wrapped and tinted through the compat library and then
            // put back; newer versions apply a source-in colour filter directly.
            Drawable drawable = DrawableCompat.wrap(((ProgressBar)rootView.findViewById(R.id.tv_progress)).getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            ((ProgressBar)rootView.findViewById(R.id.tv_progress)).setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            ((ProgressBar)rootView.findViewById(R.id.tv_progress)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        return rootView;
    }

    /**
     * Binds the cached EClass list to the spinner and turns each selection into a deletable chip;
     * calling it again replaces the adapter and listener.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(getContext(), ModelManager.getInstance().getClassNameModelList("EClass")));
        rootView.findViewById(R.id.spinner_class).setVisibility(View.INVISIBLE);
        ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                final ClassSpinnerAdapter classSpinnerAdapter = (ClassSpinnerAdapter) ((AppCompatSpinner) rootView.findViewById(R.id.spinner_class)).getAdapter();


                // Position 0 adds nothing; position n maps to adapter item n-1, so position 3 adds
                // item 2.
                if (position != 0) {
                    final ChipView chipView = new ChipView(getContext());
                    selectedClassList.add(classSpinnerAdapter.getItem(position - 1));
                    chipView.setDeletable(true);

                    chipView.setLabelColor(getResources().getColor(R.color.colorBelvinor));
                    chipView.setBackgroundResource(R.color.colorAccent);
                    chipView.setLabel(classSpinnerAdapter.getItem(position - 1).getGroupName());
                    chipView.setOnDeleteClicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FlexboxLayout) rootView.findViewById(R.id.flex_layoout)).removeView(chipView);
                            // Removes the first list entry equal to this chip's item, so one of
                            // two duplicate selections is removed per chip deleted.
                            selectedClassList.remove(classSpinnerAdapter.getItem(position - 1));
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

    /**
     * Shows the deadline as two-digit day, abbreviated month name and four-digit year, all from
     * the same Calendar argument.
     */
    private void updateSelectedDate() {
        ((TextView) rootView.findViewById(R.id.tv_date_deadline)).setText(String.format("%1$td-%1$tb-%1$tY", deadLineData));
    }

    private void showHideProgress(boolean isShow) {
        // Toggles the overlay holding the indeterminate indicator; it is separate from the
        // determinate uploadprogress bar.
        rootView.findViewById(R.id.progress_view).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private String getSelectedDate() {
        return String.format("%1$td-%1$tb-%1$tY", deadLineData);
    }

    private String getSelectedDateFormat() {
        // Year, numeric month and day with dashes, for machine-readable use, unlike the display
        // form above.
        return String.format("%1$tY-%1$tm-%1$td", deadLineData);
    }

    /**
     * Sends the selected files and classes; without a network connection or when validation fails
     * nothing is sent, and the no-network case shows no message.
     */
    private void uploadMedia() {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                if (isAllowed()) {

                    // Form fields are added to the default headers, and a copy with a multipart
                    // Content-Type is sent as the request headers, so both maps carry the same
                    // values.
                    HashMap<String, String> mapData = RequestDataManager.getDefaultHeaders(getActivity());
                    StringBuilder classIds = new StringBuilder();
                    for (ClassNameModel nameModel : selectedClassList) {
                        // Each id gets a leading comma and substring(1) drops the first one, so
                        // groups 5 and 9 give ",5,9" then "5,9"; isAllowed ensures the list is not
                        // empty first.
                        classIds.append(",");
                        classIds.append(nameModel.getGroupId());
                    }
                    mapData.put("FileDescription", "" + description.getText().toString());
                    mapData.put("ClassId", "" + classIds.substring(1));
                    mapData.put("CreatedBy", "" + ModelManager.getInstance().getUserModel().getUserEntityId());
                    HashMap<String, String> headerData = new HashMap<>();
                    headerData.putAll(mapData);
                    headerData.put("Content-Type", "multipart/form-data");
                    Map<String, File> fileData = new HashMap<>();


                    /***  Multiple File Data**/
                    Iterator<Integer> iterator = selectedFileMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        Integer key = iterator.next();
                        // Each file part is named by slot, so slot 1 becomes "Attachment1".
                        fileData.put("Attachment" + key, new File(selectedFileMap.get(key)));
                    }
                    uploadprogress.setVisibility(View.VISIBLE);
                    showHideProgress(true);
                    // Request ID APP_ECLASS_UPLOAD_MULTIPLE_KEY. This fragment handles progress,
                    // success and error for the upload.
                    VolleyManager.uploadFileData(getActivity(), CommunicationConstants.APP_ECLASS_UPLOAD_MULTIPLE_KEY, "/API/ERP/AppEclassMultipleUpload", fileData, "Image", mapData, headerData, this, this, this);
                }

            }

        } catch (Exception e) {
            // Nothing was sent: the progress views go and the user is told.
            showHideProgress(false);
            // Any exception while building the request lands here.
            uploadprogress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Checks classes first, then files, so only the first missing item is reported.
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

        // 9067 and 9068 are the photo picker's camera and gallery results
        if (resultCode == Activity.RESULT_OK && (requestCode == 9067 || requestCode == 9068)) {
            try {

                // Save File Data
                Uri imageURI = Utility.saveBitmapInFile(new EZPhotoPickStorage(getActivity()).loadLatestStoredPhotoBitmap(), Utility.getApplicationDir(getActivity()), className + Calendar.getInstance().getTimeInMillis());

                // Photos are stored under the slot of the last tapped upload view.
                selectedFileMap.put(indexBySelectId(selectedFileId), imageURI.getPath());
                // The return value is not used.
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

        } else if (resultCode == Activity.RESULT_OK && (requestCode == PICK_AUDIO_REQUEST_CODE || requestCode == PICK_VIDEO_REQUEST_CODE)) {
            Uri mediaURI = data.getData();
            // Save File Data
            selectedFileMap.put(indexBySelectId(selectedFileId), Utility.getPathFromURI(getActivity(), mediaURI));
            rootView.findViewById(R.id.videoView).setVisibility(View.VISIBLE);
            // Both audio and video go through the same VideoView, so audio also plays through it
            // as a preview.
            if (requestCode == PICK_AUDIO_REQUEST_CODE)
                ((VideoView) rootView.findViewById(R.id.videoView)).setVideoURI(mediaURI);
            else
                ((VideoView) rootView.findViewById(R.id.videoView)).setVideoURI(mediaURI);

            ((VideoView) rootView.findViewById(R.id.videoView)).start();


        }

        // Passes every result on to the superclass, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps an upload-slot view id to its preview view id, falling back to the first preview for
     * unknown ids.
     */
    private int imageIdBYSelectId(int selectedFileId) {
        switch (selectedFileId) {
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
     * Unknown ids fall back to slot 1, so an unexpected view overwrites the first file.
     */
    private int indexBySelectId(int selectedFileId) {
        switch (selectedFileId) {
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

    @Override
    public void onReqSuccess(int reqId, String data) {

        switch (reqId) {
            case CommunicationConstants.GET_SUBJECT_LIST_KEY:
                // Bind Data
                ModelManager.getInstance().setSubjectModel(data);
                setUpSpinnerView();

                break;

            // Matches the group list request sent from onCreateView with ID GET_GROUP_LIST_KEY.
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                // Caches the fresh list under the same "EClass" key read in onCreateView, then
                // rebuilds the spinner from it.
                ModelManager.getInstance().setClassNameModel("EClass", data);
                setUpAdapterView();
                break;
        }

    }

    @Override
    public void onReqError(int reqId, VolleyError error) {
        // Only the overlay is hidden here; the upload bar is reset by the multipart callbacks
        // instead.
        showHideProgress(false);
    }

    private void setUpSpinnerView() {

    }

    @Override
    public void onCamSelected() {
        try{
            // Camera capture of one photo, exported at size 1024, with no thumbnail and not added
            // to the gallery; the result returns to onActivityResult.
            EZPhotoPickConfig config =new EZPhotoPickConfig();
            config.isAllowMultipleSelect = false;
            config.photoSource = PhotoSource.CAMERA;
            config.exportingSize = 1024;
            config.needToExportThumbnail = false;
            config.needToAddToGallery = false;
            try {
                // A picker intent failure is only logged, so the user sees nothing; other runtime
                // errors show the permission message.
                EZPhotoPick.startPhotoPickActivity(this, config);
            } catch (PhotoIntentException e) {
                e.printStackTrace();
            }
        }catch( RuntimeException ex){
            Utility.showToast(getActivity(), getResources().getString(R.string.dialog_message_permission_insuficeint));
        }

    }



    @Override
    public void onGallerySelected() {
        try{
            EZPhotoPickConfig config =new EZPhotoPickConfig();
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
        }catch( RuntimeException ex){
            Utility.showToast(getActivity(), getResources().getString(R.string.dialog_message_permission_insuficeint));
        }
    }

    @Override
    public void onAudioSelected() {
        // System pick of external audio; the chosen item's URI arrives in onActivityResult under
        // PICK_AUDIO_REQUEST_CODE.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), PICK_AUDIO_REQUEST_CODE);
    }

    @Override
    public void onVideoSelected() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO_REQUEST_CODE);
    }

    @Override
    public void transferred(long byte_transfered, final int progress) {
        // Progress may be reported off the main thread, so the bar update is posted through the
        // handler.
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
            uploadprogress.setProgress(0);
            JSONObject jsonObject = new JSONObject(response);
            // A missing or false "Status" leaves only the progress views hidden, with no message
            // shown.
            if (jsonObject.optBoolean("Status", false)) {
                MyDialogFragment myDialogFragment = MyDialogFragment.newInstance(1);
                myDialogFragment.setMessage(jsonObject.optString("Message"));
                myDialogFragment.setButtonMsg("Add More");
                myDialogFragment.setmListener(new MyDialogFragment.OnDialogActionListener() {
                    @Override
                    public void onOkayClick() {
                        // "Add More" clears the chosen files but keeps the selected classes and
                        // description for the next upload.
                        selectedFileMap.clear();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel closes this upload dialog as well.
                        dismiss();
                    }
                });
                myDialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
            }
        } catch (JSONException e) {
            // Unparseable replies are only logged; the progress views are already reset above.
            e.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Resets both progress views so a retry starts from zero.
        showHideProgress(false);
        uploadprogress.setVisibility(View.GONE);
        uploadprogress.setProgress(0);
        Toast.makeText(getActivity(), "Something went wrong, Please try Again Later.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Both DatePicker and Calendar count months from zero, so month is stored without
        // adjustment.
        deadLineData.set(Calendar.YEAR, year);
        deadLineData.set(Calendar.MONTH, month);
        deadLineData.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateSelectedDate();
    }
}
