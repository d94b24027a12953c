/*
 * Shows a bottom sheet with a barcode field; pressing the keyboard's Done action passes the typed
 * text to the host activity's callAPI.
 */
package com.belvinor.school.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.ScanForBarcodeActivtiy;

public class EditDialogFragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bottom_sheet_layout_edit, container, false);
        ((EditText) view.findViewById(R.id.edit_barcode_id)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The host must be a ScanForBarcodeActivtiy or the cast fails; other editor
                // actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    ((ScanForBarcodeActivtiy) getActivity()).callAPI(((EditText) view.findViewById(R.id.edit_barcode_id)).getText().toString());
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
        });
        return view;
    }
}
