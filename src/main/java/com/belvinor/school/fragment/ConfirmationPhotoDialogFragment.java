/*
 * Shows a chooser dialog with one of two button groups: camera and gallery, or audio and video
 * when setAudioVideo(true) was called first. Each of the four buttons calls the matching
 * OnChooserSelected method, if a listener is set, and then dismisses the dialog. newInstance
 * stores an int argument, which onCreate turns into a dialog style and theme before the view
 * exists. The title falls back to the app name.
 */
package com.belvinor.school.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;

public class ConfirmationPhotoDialogFragment extends DialogFragment {
    int mNum;
    private String mTitle;
    private String mMsg;
    private String mBtnMsg;
    private View mView;
    OnChooserSelected mListener;
    /**
     * Read only in onCreateView, so it must be set before the dialog is shown to change which
     * button group appears.
     */
    private boolean isAudioVideo;

    /**
     * Create a new instance of ConfirmationPhotoDialogFragment, providing "num" as an
     * argument.
     */
    public static ConfirmationPhotoDialogFragment newInstance(int num) {
        // Build instances through this method, because onCreate reads the "num" argument without a
        // null check.
        ConfirmationPhotoDialogFragment f = new ConfirmationPhotoDialogFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    public void setAudioVideo(boolean audioVideo) {
        isAudioVideo = audioVideo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");

        // Pick a style based on the num.
        int style = DialogFragment.STYLE_NORMAL;
        int theme = 0;
        // The remainder picks the style. num 2 gives 1 and STYLE_NO_TITLE; num 5 gives 4 and
        // STYLE_NORMAL with Theme_Holo; num 1 and num 7 both give 0, match no case and keep
        // STYLE_NORMAL with theme 0.
        switch ((mNum - 1) % 6) {
            case 1:
                style = DialogFragment.STYLE_NO_TITLE;
                break;
            case 6:
                style = DialogFragment.STYLE_NO_TITLE;
                theme = android.R.style.Theme_Holo_Light;
                break;
            case 2:
                style = DialogFragment.STYLE_NO_FRAME;
                break;
            case 7:
                style = DialogFragment.STYLE_NO_FRAME;
                theme = android.R.style.Theme_Holo_Light_Panel;
                break;
            case 3:
                style = DialogFragment.STYLE_NO_INPUT;
                break;
            case 4:
                style = DialogFragment.STYLE_NORMAL;
                theme = android.R.style.Theme_Holo;
                break;
            case 5:
                style = DialogFragment.STYLE_NORMAL;
                theme = android.R.style.Theme_Holo_Light_Dialog;
                break;
            case 8:
                style = DialogFragment.STYLE_NORMAL;
                theme = android.R.style.Theme_Holo_Light;
                break;
        }
        // setStyle has to run here in onCreate, before the dialog is built, for the style and
        // theme to take effect.
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment__image_dialog, container, false);
        mView.findViewById(R.id.text);
        // These defaults fill in for any text setter that was not called before the view was
        // created.
        if (mTitle == null)
            mTitle = getString(R.string.app_name);
        if (mMsg == null)
            mMsg = "Welcome";
        if (mBtnMsg == null)
            mBtnMsg = "Ok";
        // The two groups never show together: image_capture is visible for photos, audio_video for
        // audio and video.
        mView.findViewById(R.id.image_capture).setVisibility(isAudioVideo ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.audio_video).setVisibility(isAudioVideo ? View.VISIBLE : View.GONE);
        ((TextView) mView.findViewById(R.id.dialog_title)).setText("" + mTitle);

        mView.findViewById(R.id.img_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCamSelected();
                }
                // The dialog closes whether or not a listener is set, so with no listener a tap
                // only dismisses it.
                ConfirmationPhotoDialogFragment.this.dismiss();
            }
        });

        mView.findViewById(R.id.img_photo_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGallerySelected();
                }
                ConfirmationPhotoDialogFragment.this.dismiss();
            }
        });
        mView.findViewById(R.id.img_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAudioSelected();
                }
                ConfirmationPhotoDialogFragment.this.dismiss();
            }
        });
        mView.findViewById(R.id.img_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVideoSelected();
                }
                ConfirmationPhotoDialogFragment.this.dismiss();
            }
        });
        return mView;
    }

    /**
     * Takes effect only if called before onCreateView, where mTitle is read.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (mView != null) {

        }

    }

    public void setMessage(String msg) {
        mMsg = msg;
        if (mView != null) {

        }

    }

    public void setButtonMsg(String btnMsg) {
        mBtnMsg = btnMsg;
        if (mView != null) {

        }

    }

    public interface OnDialogActionListener {
        public void onOkayClick();

        public void onCancel();
    }

    public interface OnChooserSelected {
        void onCamSelected();

        void onGallerySelected();

        void onAudioSelected();

        void onVideoSelected();
    }

    public OnChooserSelected getmListener() {
        return mListener;
    }

    /**
     * The listener lives only in this field and is not part of the arguments bundle.
     */
    public void setmListener(OnChooserSelected mListener) {
        this.mListener = mListener;
    }

}
