/*
 * Checks the fee screens and both payment gateways against the in-process server. feeTile opens
 * the Fee tile: a viewer of classes lands on the pupil list, while a payer lands on their own
 * fees, kept in the feeScreen controller so later steps can pause and resume it. It also hooks the
 * app's Volley queue so posted counts ProcessPayment requests. A payment runs payNow, then hands
 * the gateway a result, either through receiveResult or through the web page's onPageFinished,
 * then statusDialog, which waits for the post and the alert, taps OK and waits for the resumed fee
 * list to reload. JUnit builds a new instance per test, so feeScreen and posted start fresh each
 * time.
 */
package com.belvinor.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.belvinor.school.application.BelvinorSchoolApp;
import com.belvinor.school.paymentgateway.PaymentGatewayActivity;
import com.belvinor.school.paymentgateway.UserMobileEmailDialogFragment;
import com.example.SabPaisaSDK.CommonUtil;
import com.example.SabPaisaSDK.WebviewActivity;
import com.worldline.in.ipg.PaymentStandard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a class's fees, own fees, the receipt, and paying through either gateway (J29-J33). */
public class FeesTest extends AppTestBase {

    /**
     * Set only when the Fee tile opens the payer's own fees. payNow, statusDialog and the receipt
     * test all go through it.
     */
    private ActivityController<UserPaymentDetailsActivity> feeScreen;
    /** ProcessPayment replies the app's Volley queue has delivered. */
    private final AtomicInteger posted = new AtomicInteger();

    /** Lays the list out and returns the item view whose texts contain text. */
    private static View row(RecyclerView list, String text) {
        // Lays out at 1080 x 1920 on each call, so only rows that fit in that height become
        // children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        // The message names the text, so a missing row shows which one.
        throw new AssertionError(text + " not in the list");
    }

    /** Signs in, taps the Fee tile and brings up the screen it starts. */
    private Activity feeTile(String id, String pw) {
        DashboardActivity dashboard = dashboard(id, pw);
        RecyclerView tiles = dashboard.findViewById(R.id.recycleView);
        waitFor(() -> tiles.getAdapter().getItemCount() > 0);
        row(tiles, "Fee").performClick();
        // Takes the intent the tile click started, which decides which of the two screens to
        // build.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // Any screen other than own fees is built with the same intent, and feeScreen stays unset.
        if (!started.getComponent().getClassName().equals(UserPaymentDetailsActivity.class.getName()))
            return start(FeeUsersListActivity.class, started);
        feeScreen = Robolectric.buildActivity(UserPaymentDetailsActivity.class, started).setup();
        // The queue is a private field of the app, read by reflection so a listener can be added.
        // The listener is added per test, so posted counts from zero.
        RequestQueue queue = ReflectionHelpers.getField(BelvinorSchoolApp.getInstance(), "requestQueue");
        queue.addRequestFinishedListener(r -> { if (r.getUrl().contains("/ProcessPayment?")) posted.incrementAndGet(); });
        return feeScreen.get();
    }

    private RecyclerView ownFees(String id, String pw) {
        RecyclerView fees = feeTile(id, pw).findViewById(R.id.recyclebookList);
        // The fee list holds three installments, Term 1 to Term 3.
        waitFor(() -> fees.getAdapter() != null && fees.getAdapter().getItemCount() == 3);
        return fees;
    }

    /** Taps Pay Now on the installment's row and brings up the payment screen it starts. */
    private PaymentGatewayActivity payNow(RecyclerView fees, String installment) {
        View pay = row(fees, installment).findViewById(R.id.payNow);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        // Pausing stands for the fee screen leaving the foreground. statusDialog resumes it
        // afterwards and waits for the list to change.
        feeScreen.pause();
        return next(feeScreen.get(), PaymentGatewayActivity.class);
    }

    /** Waits for the result post and the status dialog, returns its message and taps OK, back on the refreshed fee list. */
    private String statusDialog(PaymentGatewayActivity gateway, RecyclerView fees, int postedBefore) {
        // Requires both a new ProcessPayment finish and a showing alert. The count check keeps an
        // alert from before the post from passing.
        waitFor(() -> posted.get() > postedBefore && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = String.join("\n", texts(dialog.getWindow().getDecorView()));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the status alert must close the payment screen.
        waitFor(gateway::isFinishing);
        boolean[] refreshed = {false};
        // The observer is registered before resume so that the reload's notifyDataSetChanged sets
        // the flag. Only onChanged is watched, so a range-only update would not count as a
        // refresh.
        fees.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        feeScreen.resume();
        waitFor(() -> refreshed[0]);
        return message;
    }

    /** Fills the payer sheet SabPaisa asks for and returns the start of the gateway's page. */
    private Intent sabPaisaPage(PaymentGatewayActivity gateway) {
        // Runs pending fragment transactions so the payer sheet is attached before it is looked up
        // by its class-name tag.
        gateway.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> gateway.getSupportFragmentManager().findFragmentByTag(UserMobileEmailDialogFragment.class.getCanonicalName()) != null);
        View sheet = gateway.getSupportFragmentManager().findFragmentByTag(UserMobileEmailDialogFragment.class.getCanonicalName()).getView();
        ((android.widget.EditText) sheet.findViewById(R.id.email)).setText("anil.mehta@mail.example");
        ((android.widget.EditText) sheet.findViewById(R.id.mobileNumber)).setText("9414022011");
        sheet.findViewById(R.id.submitData).performClick();
        Intent toPage = shadowOf(gateway).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), toPage.getComponent().getClassName());
        // The page must start at the gateway's init address, carrying a query parameter.
        assertTrue(toPage.getStringExtra(CommonUtil.KEY_SPHITURL).startsWith("https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit?query="));
        return toPage;
    }

    /** Waits for an alert with this message, taps its OK and waits for the payment screen to close. */
    private static void alert(PaymentGatewayActivity gateway, String message) {
        // Matches the expected message, not just any alert, then taps OK and waits for the payment
        // screen to finish.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(gateway::isFinishing);
    }

    private static boolean paid(RecyclerView fees, String installment) {
        View r = row(fees, installment);
        // Paid means both that the receipt button shows and that Pay Now is gone; either alone
        // does not count.
        return r.findViewById(R.id.downloadReciept).getVisibility() == View.VISIBLE && r.findViewById(R.id.payNow).getVisibility() == View.GONE;
    }

    @Test
    public void classViewerPicksAClassAndAPupilToSeeTheirFees() {
        FeeUsersListActivity list = (FeeUsersListActivity) feeTile("admin", "admin123");
        AppCompatSpinner classes = list.findViewById(R.id.spinner_class);
        // Four spinner entries must be loaded before position 2 is selected.
        waitFor(() -> classes.getVisibility() == View.VISIBLE && classes.getAdapter().getCount() == 4);
        classes.setSelection(2);
        RecyclerView pupils = list.findViewById(R.id.recyclerView);
        waitFor(() -> pupils.getAdapter() != null && pupils.getAdapter().getItemCount() == 4);
        row(pupils, "Diya Mehta").performClick();
        UserPaymentDetailsActivity fees = next(list, UserPaymentDetailsActivity.class);
        RecyclerView rows = fees.findViewById(R.id.recyclebookList);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        assertTrue(screen(fees).contains("Diya Mehta"));
        View term1 = row(rows, "Term 1");
        // Amounts read as the rupee sign, a space and the whole number.
        assertEquals("₹ 5200", ((android.widget.TextView) term1.findViewById(R.id.tv_paid)).getText().toString());
        assertEquals(View.VISIBLE, term1.findViewById(R.id.downloadReciept).getVisibility());
        View term3 = row(rows, "Term 3");
        assertTrue(texts(term3).contains("₹ 5500"));
        assertEquals(View.GONE, term3.findViewById(R.id.ll_paid).getVisibility());
        assertEquals(View.GONE, term3.findViewById(R.id.payNow).getVisibility()); // an admin does not pay
    }

    @Test
    public void parentSeesOwnFeesWithPayNowOnUnpaidOnes() {
        RecyclerView fees = ownFees("parent", "parent123");
        assertTrue(paid(fees, "Term 1"));
        assertEquals("₹ 4500", ((android.widget.TextView) row(fees, "Term 1").findViewById(R.id.tv_paid)).getText().toString());
        assertEquals(View.VISIBLE, row(fees, "Term 2").findViewById(R.id.payNow).getVisibility());
        assertEquals(View.VISIBLE, row(fees, "Term 3").findViewById(R.id.payNow).getVisibility());
        assertEquals(View.GONE, row(fees, "Term 3").findViewById(R.id.downloadReciept).getVisibility());
    }

    @Test
    public void dueDatesReadAndPaidOnAPhoneInAnotherLanguage() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);   // months there read "janv.", "févr." ...; the server writes "Jan", "Feb" ...
        try {
            View term2 = row(ownFees("parent", "parent123"), "Term 2");   // unpaid, due ten days ago
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DAY_OF_MONTH, -10);
            // The expected text is built with the French default in force (short weekday,
            // two-digit day, short month, two-digit year, upper-cased). So the screen must show
            // the server's English month in the phone's own language.
            assertEquals(String.format("%1$ta %1$td %1$tb,%1$ty", due).toUpperCase(),
                    ((android.widget.TextView) term2.findViewById(R.id.tv_due_date_title)).getText().toString());
            assertEquals(View.VISIBLE, term2.findViewById(R.id.submitted_icon).getVisibility());   // overdue
            term2.findViewById(R.id.payNow).performClick();   // the payment sends the same due date
            PaymentGatewayActivity gateway = next(feeScreen.get(), PaymentGatewayActivity.class);
            // Passes once the payment screen starts its next activity with that due date.
            waitFor(() -> shadowOf(gateway).getNextStartedActivity() != null);
        } finally {
            // Restores the default so later tests do not run in French.
            Locale.setDefault(before);
        }
    }

    @Test
    public void receiptOpensTheServersReceiptPage() throws Exception {
        RecyclerView fees = ownFees("parent", "parent123");
        row(fees, "Term 1").findViewById(R.id.downloadReciept).performClick();
        Intent view = shadowOf(feeScreen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The receipt link is the server's report URL for fee collection 9001.
        assertEquals(server.address() + "/PrintReport?ReportName=appReceipt&FeeCollectionId=9001", view.getDataString());
        // Fetches the page straight from the in-process server to check that the link serves the
        // receipt.
        HttpURLConnection http = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            // With the \A delimiter, Scanner reads the whole stream as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("Fee Receipt") && page.contains("Aarav Mehta") && page.contains("9001") && page.contains("4500"));
        }
    }

    @Test
    public void payThroughWorldlineStaysUnpaidUnlessTheGatewaySaysPaid() {
        RecyclerView fees = ownFees("parent", "parent123");
        // "F" must come before "S": after a paid answer, Term 2's Pay Now is hidden and payNow's
        // visibility check would fail.
        for (String status : new String[]{"F", "S"}) {
            PaymentGatewayActivity gateway = payNow(fees, "Term 2");
            Intent[] sent = new Intent[1];
            waitFor(() -> (sent[0] = shadowOf(gateway).getNextStartedActivity()) != null);
            Intent toGateway = sent[0];
            assertEquals(PaymentStandard.class.getName(), toGateway.getComponent().getClassName());
            assertEquals("465000.0", toGateway.getStringExtra("transactionAmount"));
            // Builds the Worldline activity from the sent intent. Its own result is always "F", as
            // asserted below.
            PaymentStandard standIn = Robolectric.buildActivity(PaymentStandard.class, toGateway).setup().get();
            Intent result = shadowOf(standIn).getResultIntent();
            assertEquals("F", result.getStringExtra("statusCode"));
            if (status.equals("S")) // only the test answers paid
                result.putExtra("statusCode", "S").putExtra("statusDescription", "Transaction successful").putExtra("PgMeTrnRefNo", "WL77");
            int before = posted.get();
            // Delivers the result as onActivityResult would receive it.
            shadowOf(gateway).receiveResult(toGateway, shadowOf(standIn).getResultCode(), result);
            String message = statusDialog(gateway, fees, before);
            // The dialog must show the gateway's description and the order id sent with the
            // payment.
            assertTrue(message, message.contains(status.equals("S") ? "Transaction successful" : PaymentStandard.DECLINED_DESCRIPTION)
                    && message.contains("Order id: " + toGateway.getStringExtra("orderId")));
            assertEquals(status.equals("S"), paid(fees, "Term 2"));
        }
    }

    @Test
    public void payThroughSabPaisaRecordsTheGatewaysAnswer() throws Exception {
        RecyclerView fees = ownFees("parent", "parent123");
        // "0300" before "0000", for the same reason as the Worldline loop: a paid Term 3 no longer
        // offers Pay Now.
        for (String code : new String[]{"0300", "0000"}) {
            PaymentGatewayActivity gateway = payNow(fees, "Term 3");
            Intent toPage = sabPaisaPage(gateway);
            WebviewActivity page = start(WebviewActivity.class, toPage);
            WebView web = page.findViewById(com.example.SabPaisaSDK.R.id.webviewurl);
            // the gateway's return: it ends at the success URL with its answer encrypted with the server's key and IV
            String answer = "spRespCode=" + code + "&spRespStatus=" + (code.equals("0000") ? "SUCCESS" : "FAILED")
                    + "&reMsg=" + (code.equals("0000") ? "Paid" : "Declined") + "&amount=4800&SabPaisaTxId=SP9&clientTxnId=" + toPage.getStringExtra("txnId");
            // Encrypts with the key and IV the app passed to the page, so the app can decrypt the
            // answer as it would the gateway's.
            String cipher = CommonUtil.Encryptor.encrypt(toPage.getStringExtra(CommonUtil.KEY_AUTHKEY), toPage.getStringExtra(CommonUtil.KEY_AUTHIV), answer);
            String successUrl = toPage.getStringExtra(CommonUtil.KEY_URLSUCCESS);
            assertEquals(server.address() + "/PaymentSuccess", successUrl);
            int before = posted.get();
            // The cipher is URL-encoded so its characters survive the query string intact.
            shadowOf(web).getWebViewClient().onPageFinished(web, successUrl + "?query=" + URLEncoder.encode(cipher, "UTF-8"));
            assertTrue(page.isFinishing());
            String message = statusDialog(gateway, fees, before);
            // The dialog quotes spRespCode as the reference number.
            assertTrue(message, message.contains("Ref No: " + code));
            // The toast reads "Success:" followed by the status even when the status is FAILED.
            assertEquals("Success:" + (code.equals("0000") ? "SUCCESS" : "FAILED"), latestToast());
            assertEquals(code.equals("0000"), paid(fees, "Term 3"));
        }
    }

    @Test
    public void sabPaisaPageBackWithoutItsAnswerEndsAsCancelled() {
        RecyclerView fees = ownFees("parent", "parent123");
        PaymentGatewayActivity gateway = payNow(fees, "Term 3");
        Intent toPage = sabPaisaPage(gateway);
        WebviewActivity page = start(WebviewActivity.class, toPage);
        WebView web = page.findViewById(com.example.SabPaisaSDK.R.id.webviewurl);
        // The success URL without its query carries no answer, so the payment ends as cancelled.
        shadowOf(web).getWebViewClient().onPageFinished(web, toPage.getStringExtra(CommonUtil.KEY_URLSUCCESS));
        assertTrue(page.isFinishing());
        alert(gateway, "Transaction cancelled");
    }

    @Test
    public void paymentTellsWhenTheServerCannotBeReached() {
        RecyclerView fees = ownFees("parent", "parent123");
        PaymentGatewayActivity gateway = payNow(fees, "Term 2");
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(gateway).getNextStartedActivity()) != null);
        // The server is stopped after the gateway has started, so only the post of its answer
        // fails.
        server.stop(); // the gateway's answer cannot be posted
        PaymentStandard standIn = Robolectric.buildActivity(PaymentStandard.class, sent[0]).setup().get();
        shadowOf(gateway).receiveResult(sent[0], shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        alert(gateway, "Something went wrong, Please try again Later");
        // No statusDialog ran, so the fee screen is resumed here before the next payNow.
        feeScreen.resume();
        PaymentGatewayActivity again = payNow(fees, "Term 3"); // nor can a payment start
        // A new payment cannot start either, and shows the same alert.
        alert(again, "Something went wrong, Please try again Later");
    }
}
