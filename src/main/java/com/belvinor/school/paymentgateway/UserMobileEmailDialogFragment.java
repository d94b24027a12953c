/*
 * Bottom sheet that asks for an email and a mobile number. When the submitData view is tapped, it
 * passes both texts as typed, unchecked and possibly empty, to the listener set through
 * setOnEmailMobileInputListener.
 */
package com.belvinor.school.paymentgateway;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinor.school.R;
import com.belvinor.school.model.FeeModel;

public class UserMobileEmailDialogFragment extends BottomSheetDialogFragment {

    /**
     * Held only in a field, so a sheet the system rebuilds after recreation has no listener, and
     * taps do nothing until one is set again.
     */
    private OnEmailMobileInput onEmailMobileInputListener;
    private View mView;
    private FeeModel feeModel;

    public UserMobileEmailDialogFragment() {
    }

    public void setFeeModel(FeeModel feeModel) {
        this.feeModel = feeModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_email_mobile_dialog_fragment, container, false);
        mView.findViewById(R.id.submitData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEmailMobileInputListener != null) {
                    onEmailMobileInputListener.onInPut(((TextInputEditText) mView.findViewById(R.id.email)).getText().toString(), ((TextInputEditText) mView.findViewById(R.id.mobileNumber)).getText().toString());
                }
            }
        });
        return mView;
    }

    public void setOnEmailMobileInputListener(OnEmailMobileInput onEmailMobileInputListener) {
        this.onEmailMobileInputListener = onEmailMobileInputListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Arguments come email first, then mobile number.
     */
    public interface OnEmailMobileInput {
        public void onInPut(String email, String mobileNumber);
    }
}
