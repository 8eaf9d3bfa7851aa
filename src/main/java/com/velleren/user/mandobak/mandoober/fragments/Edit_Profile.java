/*
 * Lets the signed-in user edit their name, email, password and phone, optionally pick a new
 * picture, and send it all to the server as one multipart POST. The form is first filled from the
 * user stored in SharedPrefManager. The continue button checks that no field is empty, then starts
 * UploadFileToServer. That task reads the email_, name_, phone_, password_ and image fields set on
 * the UI thread, and on a success reply saves the returned user back into SharedPrefManager. The
 * upload button asks for storage permission if needed and opens the gallery; onActivityResult
 * turns the picked URI into a file path in image, which is attached as a file part on the next
 * upload.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.RealPathUtil;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.User_response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Profile extends Fragment {

    View view;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    Context context;
    AppCompatActivity activity1;
    String lang;
    Typeface typeface;
    Toolbar toolbar;
    TextView title, txt , txt1 , txt2 , txt3 , txt4 ;
    Button continu ;
    ImageView menu , back , user_image , upload ;
    EditText name , email , password , phone ;
    ProgressBar progressBar;


    /**
     * Trimmed form values copied when continue is tapped; uploadFile later reads them on the
     * background thread, so they must be set before execute is called.
     */
    String email_ ;
    String phone_ ;
    String password_ ;
    String name_ ;
    int CAMERA_REQUEST = 2;
    /**
     * Request code for the gallery chooser, checked in onActivityResult; the permission request
     * also uses 1, but permission and activity-result codes are separate channels.
     */
    private static int RESULT_LOAD_IMG = 1;
    Uri mCapturedImageURI ;
    /**
     * Filesystem path of the picked picture, from RealPathUtil; it stays null until a picture is
     * picked, and uploadFile adds an "image" part only when it is non-null and non-empty.
     */
    String image ;
    /**
     * Returns a fragment with an empty argument Bundle; nothing is read from the arguments.
     */
    public static Edit_Profile newInstance() {

        Edit_Profile fragment = new Edit_Profile();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // init must run before the prefill below, because it binds the EditTexts and the image
        // view that those lines write to.
        init();



        name.setText(SharedPrefManager.getInstance(context).getUser().getName());
        email.setText(SharedPrefManager.getInstance(context).getUser().getEmail());
        password.setText(SharedPrefManager.getInstance(context).getUser().getPassword());
        phone.setText(SharedPrefManager.getInstance(context).getUser().getPhone());
        // Glide is asked to load only a non-empty stored image; if loading fails, the app icon is
        // shown instead.
        if(SharedPrefManager.getInstance(context).getUser().getImage() != null && !SharedPrefManager.getInstance(context).getUser().getImage().equals("")){
            Glide.with(context).load(SharedPrefManager.getInstance(context).getUser().getImage()).apply(new RequestOptions().error(R.drawable.app_icon)).into(user_image);

        }

        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a field holding only spaces counts as empty and is rejected
                // below.
                password_ = password.getText().toString().trim();
                name_ = name.getText().toString().trim();
                phone_ = phone.getText().toString().trim();
                email_ = email.getText().toString().trim();



                // The fields are checked in the order name, email, password, phone, and the first
                // empty one gets focus, so nothing is sent. For example, name "Sam" with email ""
                // focuses the email box and stops.
                if (!name_.isEmpty() && name_.length() != 0 && name_.equals("") == false && name_ != null) {
                    name.clearFocus();

                    if (!email_.isEmpty() && email_.length() != 0 && email_.equals("") == false && email_ != null) {
                        email.clearFocus(); if (!password_.isEmpty() && password_.length() != 0 && password_.equals("") == false && password_ != null) {
                            password.clearFocus();

                            if (!phone_.isEmpty() && phone_.length() != 0 && phone_.equals("") == false && phone_ != null) {

                                // The "" argument is ignored, because doInBackground calls
                                // uploadFile with no parameters.
                                new UploadFileToServer().execute("");

                            }

                            else {
                                phone.requestFocus();
                            }

                        }

                        else {
                            password.requestFocus();
                        }

                    }

                    else {
                        email.requestFocus();
                    }

                }

                else {
                    name.requestFocus();
                }
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Without the storage permission, request code 1 is sent, and
                // onRequestPermissionsResult then opens the same picker.
                if( ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }else
                {

                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMG);

                }
            }
        });






        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){

            case 1:
                // Opens the same gallery chooser as the upload button once the permission dialog
                // returns with code 1.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMG);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave image and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RESULT_LOAD_IMG) {

                // A single pick arrives through getData; some pickers return clip data instead,
                // which is handled in the else branch.
                if (data.getClipData() == null) {
                    if (data.getData() != null) {
                        // Converts the content URI to a file path so that FileBody can open it
                        // later; the same path feeds the preview.
                        image = RealPathUtil.getRealPath(context, data.getData());
                        Glide.with(context).load(image).into(user_image);

                    }
                } else {
                    // Images returned as clip data; only a single one is used
                    Log.e("++data", data.getClipData().getItemCount()+"");
                    // With two or more items nothing is taken, and image keeps its earlier value;
                    // with one item the loop runs once.
                    if (data.getClipData().getItemCount() <= 1) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            image = RealPathUtil.getRealPath(context, data.getClipData().getItemAt(i).getUri());

                            Glide.with(context).load(image).into(user_image);
                        }

                    }
                }

            }
        }
    }




    /**
     * Binds the host activity's toolbar and this layout's views, and applies a font chosen by the
     * stored language. The host must be an AppCompatActivity whose layout has R.id.toolbar.
     */
    private void init(){
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();

        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.edit_profile));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);


        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" pick a font; for any other language typeface stays null, and
        // setTypeface(null) falls back to the default font.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }

        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }

        title.setTypeface(typeface);

        txt = view.findViewById(R.id.txt);
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        txt3 = view.findViewById(R.id.txt3);
        txt4 = view.findViewById(R.id.txt4);
        continu = view.findViewById(R.id.continu);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        phone = view.findViewById(R.id.phone);

        txt.setTypeface(typeface);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        txt4.setTypeface(typeface);
        continu.setTypeface(typeface);
        name.setTypeface(typeface);
        email.setTypeface(typeface);
        password.setTypeface(typeface);
        phone.setTypeface(typeface);

        user_image = view.findViewById(R.id.user_image);
        upload = view.findViewById(R.id.upload);
        progressBar = view.findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the app's primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }


    /**
     * Runs uploadFile off the main thread in doInBackground, then handles the reply on the UI
     * thread in onPostExecute.
     */
    private class UploadFileToServer extends AsyncTask<String, Void, String> {
        public UploadFileToServer() {

        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("llllll","kkkkkkkkkkkkkkk");
            return uploadFile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-200 status or an I/O error comes back as plain text, not JSON. new JSONObject
            // then throws, and the catch shows the retry toast; a "success" other than 1 shows the
            // server's message.
            if(result!=null)
            {
                try {
                    continu.setEnabled(true);
                    Log.d("xxxxxxx", "response received");
                    Log.d("asynccccc add eln", "cut string length " + result.length());
                    JSONObject jsonObject = new JSONObject(result);
                    // The cast needs "success" to be a JSON integer; a quoted "1" would fail here.
                    int success = (int) jsonObject.get("success");

                    progressBar.setVisibility(View.GONE);

                    if (success == 1) {
                        progressBar.setVisibility(View.GONE);
                        // The returned "mandoob" object is copied field by field into a User bean.
                        JSONObject user = (JSONObject) jsonObject.get("mandoob");

                        User_response.User user_response = new User_response.User();
                        user_response.setId(user.getString("id"));
                        user_response.setName(user.getString("name"));
                        user_response.setEmail(user.getString("email"));
                        user_response.setDate_added(user.getString("date_added"));
                        user_response.setPhone(user.getString("phone"));
                        user_response.setPassword(user.getString("password"));
                        // date_of_birth and image are set only when their string form does not
                        // start with "null", so a JSON null leaves that field unset on the new
                        // bean.
                        if(!user.getString("date_of_birth").startsWith("null")){
                            user_response.setDate_of_birth(user.getString("date_of_birth"));
                        }
                        if(!user.getString("image").startsWith("null")){
                            user_response.setImage((String) user.get("image"));
                        }
                        // "online" is read as a string and parsed, so a non-numeric value throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        user_response.setOnline(Integer.valueOf(user.getString("online")));


                        // Replaces the stored user, so the next prefill and later requests see the
                        // updated details and id.
                        SharedPrefManager.getInstance(context).userLogin(user_response);

                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        // Two pops remove this screen and the entry beneath it from the back
                        // stack.
                        fragmentManager.popBackStack();
                        fragmentManager.popBackStack();

                    } else {

                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Builds the multipart body from the form values, the stored user id and device token, and
         * the optional picture. It returns the body text on HTTP 200, a status message on any
         * other status, or the exception text on a client or I/O failure.
         */
        private String uploadFile() {
            String responseString = "";

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.getBaseUrl() + "update_mandoob_info.php");


                try {
                    MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                    // BROWSER_COMPATIBLE mode writes the part headers in the plain form that
                    // browser form uploads use.
                    multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    multipartEntityBuilder.addPart("email", new StringBody(email_, Charset.forName("UTF-8")));
                    multipartEntityBuilder.addPart("lang", new StringBody(lang, Charset.forName("UTF-8")));
                    multipartEntityBuilder.addPart("name", new StringBody(name_, Charset.forName("UTF-8")));
                    multipartEntityBuilder.addPart("phone", new StringBody(phone_, Charset.forName("UTF-8")));
                    // mandoob_id and device_token come from SharedPrefManager rather than from the
                    // form.
                    multipartEntityBuilder.addPart("mandoob_id", new StringBody(SharedPrefManager.getInstance(context).getUser().getId(), Charset.forName("UTF-8")));
                    multipartEntityBuilder.addPart("type", new StringBody("android", Charset.forName("UTF-8")));
                    multipartEntityBuilder.addPart("device_token", new StringBody(SharedPrefManager.getInstance(context).get_token(), Charset.forName("UTF-8")));
                    multipartEntityBuilder.addPart("password", new StringBody(password_, Charset.forName("UTF-8")));
                    if(image != null && !image.equals("")) {
                        File file = new File(image);

                        multipartEntityBuilder.addPart("image", new FileBody(file));

                    }


                    httppost.setEntity(multipartEntityBuilder.build());
                    Log.d("xxxxxxx"," after  MultipartEntityBuilder ");


                    HttpResponse response = httpclient.execute(httppost);


                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    System.out.println("statusCode "+statusCode);
                    // Only a 200 reply returns the body; for example, a 500 becomes "Error
                    // occurred! Http Status Code: 500".
                    if(statusCode == HttpStatus.SC_OK){


                        responseString = EntityUtils.toString(r_entity);
                        Log.d("asynccccc","sucess");
                    }else{

                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                        Log.d("asynccccc","error : "+statusCode);

                    }
                } catch (ClientProtocolException e) {
                    responseString = e.toString();
                    System.out.println("responseString : " + responseString);


                } catch (IOException e) {
                    responseString = e.toString();
                    System.out.println("responseString : " + responseString);


                }
            // A new client is made for each upload, so its connection manager is shut down here
            // after every call, whether it succeeded or not.
            httpclient.getConnectionManager().shutdown();
            return responseString;
        }
    }

}
