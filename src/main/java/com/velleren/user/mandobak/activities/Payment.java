package com.velleren.user.mandobak.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Check_Model;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays "total" (a wallet top-up for type "2", else the order "order_id") on the gateway's checkout
 * page, then asks the server for the outcome of the session the gateway returns with.
 */
public class Payment extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;
    ConnectionDetection connectionDetection;
    String total, type, order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        init();
        if (connectionDetection.isConnected()) {
            webView.loadUrl(Uri.parse(Config.getBaseUrl() + "checkout.php").buildUpon()
                    .appendQueryParameter("amount", total)
                    .appendQueryParameter("type", type)
                    .appendQueryParameter("client_id", SharedPrefManager.getInstance(this).getUser().getId())
                    .appendQueryParameter("order_id", order_id == null ? "" : order_id)
                    .build().toString());
        } else {
            Toast.makeText(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void init() {
        connectionDetection = new ConnectionDetection(this);
        total = getIntent().getStringExtra("total");
        type = getIntent().getStringExtra("type");
        order_id = getIntent().getStringExtra("order_id");
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The gateway comes back to the server's return page with the session id.
                String session_id = Uri.parse(url).getQueryParameter("session_id");
                if (session_id != null) {
                    check_payment_result(session_id);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    void check_payment_result(String session_id) {
        progressBar.setVisibility(View.VISIBLE);
        Api_Service apiService = Config.getClient().create(Api_Service.class);
        Call<Check_Model> call = apiService.check_payment_result(SharedPrefManager.getInstance(this).getUser().getId(),
                session_id, order_id, type, total);
        call.enqueue(new Callback<Check_Model>() {
            @Override
            public void onResponse(Call<Check_Model> call, Response<Check_Model> response) {
                Check_Model result = response.body();
                if (result != null && result.getSuccess() == 1) {
                    Toast.makeText(Payment.this, getResources().getString(R.string.payment_done), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Payment.this, getResources().getString(R.string.payment_failed), Toast.LENGTH_LONG).show();
                }
                finish();
            }

            @Override
            public void onFailure(Call<Check_Model> call, Throwable t) {
                Toast.makeText(Payment.this, getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
