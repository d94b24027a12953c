/*
 * Shows a confirmation dialog with a title, a message and Ok and Cancel buttons. Each button calls
 * the matching OnDialogActionListener method, if one is set, and then closes the dialog. Text set
 * through the setters before the view is built replaces the defaults of the app name, "Welcome"
 * and "Ok". An int argument from newInstance chooses the dialog style and theme in onCreate.
 */
package com.belvinor.school.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvinor.school.R;

public class MyDialogFragment extends DialogFragment {
    int mNum;
    private String mTitle;
    private String mMsg;
    private String mBtnMsg;
    private View mView;
    OnDialogActionListener mListener;

    /**
     * Create a new instance of MyDialogFragment, providing "num" as an
     * argument.
     */
    public static MyDialogFragment newInstance(int num) {
        MyDialogFragment f = new MyDialogFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is constructed directly, num defaults to 4: (4 -
        // 1) % 6 is 3, which selects STYLE_NO_INPUT.
        mNum = getArguments() == null ? 4 : getArguments().getInt("num");

        // Pick a style based on the num.
        int style = DialogFragment.STYLE_NORMAL;
        int theme = 0;
        // Worked cases: num 2 gives 1 and STYLE_NO_TITLE, num 3 gives 2 and STYLE_NO_FRAME, num 6
        // gives 5 and Theme_Holo_Light_Dialog, and num 7 wraps to 0, keeping STYLE_NORMAL with
        // theme 0.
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
        // Must run in onCreate, before the dialog is built, for the style and theme to apply.
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dialog, container, false);
        mView.findViewById(R.id.text);
        // The text fields are read only here, so the setters have to be called before the dialog
        // is shown.
        if (mTitle == null)
            mTitle = getString(R.string.app_name);
        if (mMsg == null)
            mMsg = "Welcome";
        if (mBtnMsg == null)
            mBtnMsg = "Ok";
                ((Button) mView.findViewById(R.id.btn_Okay)).setText("" + mBtnMsg);
                ((TextView) mView.findViewById(R.id.dialog_msg)).setText("" + mMsg);
                ((TextView) mView.findViewById(R.id.dialog_title)).setText("" + mTitle);

                // Both buttons dismiss whether or not a listener is set; with no listener they
                // only close the dialog.
                mView.findViewById(R.id.btn_Okay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onOkayClick();
                        }
                        // Dismissal comes after the callback, so the listener runs while the
                        // dialog is still showing.
                        MyDialogFragment.this.dismiss();
                    }
                });
                mView.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                        MyDialogFragment.this.dismiss();
                    }
                });
        return mView;
    }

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

    public OnDialogActionListener getmListener() {
        return mListener;
    }

    /**
     * Kept only in this field, outside the arguments bundle.
     */
    public void setmListener(OnDialogActionListener mListener) {
        this.mListener = mListener;
    }

}
