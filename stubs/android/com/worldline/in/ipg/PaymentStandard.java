// Stand-in for Worldline's payment SDK activity PaymentStandard (billing stand-in): no payment
// service exists here, so it always answers UNPAID. On start it finishes at once with
// RESULT_OK (a completed transaction reply, which PaymentGatewayActivity reports to the server)
// carrying statusCode "F" (declined; success would be "S"), a statusDescription saying why, the
// caller's orderId and transactionAmount, and empty values for the other reply fields. It has
// no switch to answer paid; only test code may fake a paid reply, by handing its own result
// intent back to the caller.
package com.worldline.in.ipg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentStandard extends Activity {
    public static final String STATUS_DECLINED = "F";
    public static final String DECLINED_DESCRIPTION =
            "Transaction declined: payment service not available";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent reply = new Intent();
        for (String key : new String[]{"PgMeTrnRefNo", "RRN", "authNStatus", "authZStatus",
                "captureStatus", "PgRefCancelReqId", "responseUrl", "addField_9",
                "addlField_1", "addlField_2", "addlField_3", "addlField_4",
                "addlField_5", "addlField_6", "addlField_7", "addlField_8"}) {
            reply.putExtra(key, "");
        }
        reply.putExtra("orderId", text(request.getStringExtra("orderId")));
        reply.putExtra("transactionAmount", text(request.getStringExtra("transactionAmount")));
        reply.putExtra("statusCode", STATUS_DECLINED);
        reply.putExtra("statusDescription", DECLINED_DESCRIPTION);
        reply.putExtra("authNStatus", "F");
        reply.putExtra("authZStatus", "F");
        reply.putExtra("captureStatus", "N");
        reply.putExtra("RefundAmt", "0");
        reply.putExtra("TrnReqDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        setResult(RESULT_OK, reply);
        finish();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
