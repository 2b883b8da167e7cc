// Stand-in for the payment gateway SDK's PaymentGatewayPaymentInitializer (com.test.pg.secure.pgsdkv4):
// opens the stand-in PaymentActivity for PGConstants.REQUEST_CODE with the amount and the order id.
package com.test.pg.secure.pgsdkv4;

import android.app.Activity;
import android.content.Intent;

public class PaymentGatewayPaymentInitializer {

    private PaymentParams paymentParams;
    private Activity activity;

    public PaymentGatewayPaymentInitializer(PaymentParams paymentParams, Activity activity) {
        this.paymentParams = paymentParams;
        this.activity = activity;
    }

    public void initiatePaymentProcess() {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("amount", paymentParams.getAmount());
        intent.putExtra("order_id", paymentParams.getOrderId());
        activity.startActivityForResult(intent, PGConstants.REQUEST_CODE);
    }
}
