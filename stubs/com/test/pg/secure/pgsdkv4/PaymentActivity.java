// Stand-in for the payment gateway SDK's payment screen (com.test.pg.secure.pgsdkv4): answers at once with
// RESULT_OK and a PAYMENT_RESPONSE JSON. It answers unpaid ("Transaction failed") unless a test has called
// answerPaid(true); no app code calls that.
package com.test.pg.secure.pgsdkv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PaymentActivity extends Activity {

    private static boolean paid = false;

    /** For tests only: whether the following payments answer "Transaction successful". */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        try {
            if (paid) {
                response.put("response_code", "0");
                response.put("response_message", "Transaction successful");
                response.put("payment_channel", "Test");
                response.put("payment_mode", "Card");
                response.put("transaction_id", UUID.randomUUID().toString());
                response.put("cardmasked", "XXXXXXXXXXXX1111");
            } else {
                response.put("response_message", "Transaction failed");
            }
            response.put("amount", getIntent().getStringExtra("amount"));
            response.put("order_id", getIntent().getStringExtra("order_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra(PGConstants.PAYMENT_RESPONSE, response.toString()));
        finish();
    }
}
