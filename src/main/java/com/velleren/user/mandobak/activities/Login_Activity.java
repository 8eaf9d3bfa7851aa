package com.velleren.user.mandobak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Check_Model;
import com.velleren.user.mandobak.beans.Login_response;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.beans.Verify_Model;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in a client or a driver, signs up a client after a code sent to the phone, and resets a
 * password. One form: the sections are shown one at a time.
 */
public class Login_Activity extends AppCompatActivity {
    LinearLayout login_lay, signup_lay;
    EditText name, email, phone, password, code;
    CheckBox driver;
    Button login, send;
    TextView title, to_signup, to_reset, to_login;
    ProgressBar progressBar;
    ConnectionDetection connectionDetection;
    String lang, verify_code;
    // What the send button does now: "signup", "verify", "reset" or "new_password".
    String step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        to_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_step("signup", R.string.create_account, R.string.send_code);
            }
        });
        to_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_step("reset", R.string.forgot_password, R.string.next);
                password.setVisibility(View.GONE);
            }
        });
        to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_login();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (step.equals("signup")) {
                    verify_phone();
                } else if (step.equals("verify")) {
                    if (code.getText().toString().trim().equals(verify_code)) {
                        signup();
                    } else {
                        Toast.makeText(Login_Activity.this, getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                    }
                } else if (step.equals("reset")) {
                    check_exist();
                } else {
                    update_password();
                }
            }
        });
    }

    private void init() {
        lang = SharedPrefManager.getInstance(Login_Activity.this).getLang();
        connectionDetection = new ConnectionDetection(getApplicationContext());
        login_lay = findViewById(R.id.login_lay);
        signup_lay = findViewById(R.id.signup_lay);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        code = findViewById(R.id.code);
        driver = findViewById(R.id.driver);
        login = findViewById(R.id.login);
        send = findViewById(R.id.send);
        title = findViewById(R.id.title);
        to_signup = findViewById(R.id.to_signup);
        to_reset = findViewById(R.id.to_reset);
        to_login = findViewById(R.id.to_login);
        progressBar = findViewById(R.id.progressBar);
    }

    private void show_login() {
        title.setText(getString(R.string.login));
        login_lay.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        password.setHint(getString(R.string.password));
        signup_lay.setVisibility(View.GONE);
        code.setVisibility(View.GONE);
        send.setVisibility(View.GONE);
        to_login.setVisibility(View.GONE);
    }

    private void show_step(String next, int title_id, int button_id) {
        step = next;
        title.setText(getString(title_id));
        send.setText(getString(button_id));
        login_lay.setVisibility(View.GONE);
        signup_lay.setVisibility(next.equals("signup") ? View.VISIBLE : View.GONE);
        send.setVisibility(View.VISIBLE);
        to_login.setVisibility(View.VISIBLE);
    }

    private JsonObject form() {
        JsonObject object = new JsonObject();
        object.addProperty("phone", phone.getText().toString().trim());
        object.addProperty("password", password.getText().toString());
        object.addProperty("lang", lang);
        return object;
    }

    /**
     * Saves the user and opens its side's main screen as the only activity.
     */
    private Callback<User_response> on_user(final boolean is_driver) {
        return new Callback<User_response>() {
            @Override
            public void onResponse(Call<User_response> call, Response<User_response> response) {
                progressBar.setVisibility(View.GONE);
                User_response user_response = response.body();
                if (user_response != null && user_response.getSuccess() == 1) {
                    SharedPrefManager.getInstance(Login_Activity.this).userLogin(user_response.getUser());
                    SharedPrefManager.getInstance(Login_Activity.this).setDriver(is_driver);
                    Intent intent = new Intent(Login_Activity.this, is_driver ? DriverMainActivity.class : MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(Login_Activity.this, user_response != null ? user_response.getMessage() : getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User_response> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Login_Activity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void login() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            if (driver.isChecked()) {
                com.velleren.user.mandobak.mandoober.Api_Service driverService = Config.getClient().create(com.velleren.user.mandobak.mandoober.Api_Service.class);
                driverService.login(form()).enqueue(on_user(true));
            } else {
                Api_Service apiService = Config.getClient().create(Api_Service.class);
                apiService.login(form()).enqueue(on_user(false));
            }
        } else {
            Toast.makeText(Login_Activity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    private void verify_phone() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Api_Service apiService = Config.getClient().create(Api_Service.class);
            apiService.verifyPhone(phone.getText().toString().trim(), lang, email.getText().toString().trim()).enqueue(new Callback<Verify_Model>() {
                @Override
                public void onResponse(Call<Verify_Model> call, Response<Verify_Model> response) {
                    progressBar.setVisibility(View.GONE);
                    Verify_Model verify_model = response.body();
                    if (verify_model != null && verify_model.getSuccess() == 1) {
                        verify_code = verify_model.getCode();
                        step = "verify";
                        code.setVisibility(View.VISIBLE);
                        send.setText(getString(R.string.signup));
                    } else {
                        Toast.makeText(Login_Activity.this, verify_model != null ? verify_model.getMessage() : getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Verify_Model> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Login_Activity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(Login_Activity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    private void signup() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            JsonObject object = form();
            object.addProperty("name", name.getText().toString().trim());
            object.addProperty("email", email.getText().toString().trim());
            Api_Service apiService = Config.getClient().create(Api_Service.class);
            apiService.signup(object).enqueue(on_user(false));
        } else {
            Toast.makeText(Login_Activity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    private void check_exist() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Api_Service apiService = Config.getClient().create(Api_Service.class);
            apiService.check_exist(form()).enqueue(new Callback<Login_response>() {
                @Override
                public void onResponse(Call<Login_response> call, Response<Login_response> response) {
                    progressBar.setVisibility(View.GONE);
                    Login_response login_response = response.body();
                    if (login_response != null && login_response.getSuccess() == 1) {
                        step = "new_password";
                        password.setText("");
                        password.setHint(getString(R.string.new_password));
                        password.setVisibility(View.VISIBLE);
                        send.setText(getString(R.string.save));
                    } else {
                        Toast.makeText(Login_Activity.this, login_response != null ? login_response.getMessage() : getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Login_response> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Login_Activity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(Login_Activity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    private void update_password() {
        if (connectionDetection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            Api_Service apiService = Config.getClient().create(Api_Service.class);
            apiService.update_password(form()).enqueue(new Callback<Check_Model>() {
                @Override
                public void onResponse(Call<Check_Model> call, Response<Check_Model> response) {
                    progressBar.setVisibility(View.GONE);
                    Check_Model check_model = response.body();
                    if (check_model != null && check_model.getSuccess() == 1) {
                        Toast.makeText(Login_Activity.this, getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
                        show_login();
                    } else {
                        Toast.makeText(Login_Activity.this, check_model != null ? check_model.getMessage() : getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Check_Model> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Login_Activity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(Login_Activity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }
}
