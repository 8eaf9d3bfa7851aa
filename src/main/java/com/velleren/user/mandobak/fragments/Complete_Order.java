/*
 * Collects the last details of a delivery order and hands them to PaymentFragment. The pickup and
 * destination addresses arrive as fragment arguments. onCreateView binds the layout through init
 * and then starts the fee request at once. Attached images come back through onActivityResult,
 * from either the gallery picker or the camera. Runtime permissions are requested in a chain keyed
 * by the codes 2000, 3000 and 4000, and onRequestPermissionsResult resumes the pending launch
 * after each answer. The fields images, fees and total_amount, with the typed name, are the shared
 * state that the continue button copies into an Order_pref.
 */
package com.velleren.user.mandobak.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.RealPathUtil;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.adapters.Images_Adapter;
import com.velleren.user.mandobak.beans.Fees_Response;
import com.velleren.user.mandobak.beans.Order_pref;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by an AppCompatActivity whose layout has R.id.toolbar (with toolbar_title1, menu
 * and back) and R.id.container, because init casts the host and looks these up, and continue
 * replaces R.id.container.
 */
public class Complete_Order extends Fragment {

    AppCompatActivity activity1;
    Context context;
    Toolbar toolbar;
    TextView title;
    ImageView menu;
    ImageView back;
    String lang;
    Typeface typeface;
    ImageView close;
    FragmentManager fragmentManager;
    PopupWindow popupWindow;
    ImageView add_image;
    /**
     * Request code for the gallery chooser. onActivityResult routes on it, so it must stay
     * distinct from CAMERA_REQUEST (2).
     */
    private static final int RESULT_LOAD_IMG = 1;
    String path;
    View view;
    RecyclerView recyclerView;
    /**
     * Paths of the attached images. Every successful pick or capture clears and refills this list,
     * so a new choice replaces the previous set rather than adding to it. The same list object
     * goes to Images_Adapter and to Order_pref.
     */
    ArrayList<String> images;
    EditText name;
    Button continu;
    String pick_up_address;
    String destination_address;
    String date;
    String mandoober_type;
    /**
     * total_amount and fees are written only by a successful get_Fess reply, and are read when
     * continue is pressed.
     */
    String total_amount;
    /**
     * Set to 1 when the camera or gallery option is tapped, right after the launch call returns,
     * not when a result arrives.
     */
    int position;
    String fees;
    ConnectionDetection connectionDetection;
    ProgressBar progressBar;
    /**
     * Non-null only when a capture was launched from onRequestPermissionsResult into a MediaStore
     * row. upload_camera resets it to null so that the CAMERA_REQUEST case falls back to
     * imagePath.
     */
    Uri mCapturedImageURI;
    String realPathimg = "null";
    int tapped_position;
    /**
     * Absolute path of the temp file made by createImageFile. It is used for a capture launched
     * directly from upload_camera.
     */
    String imagePath;
    final int CAMERA_REQUEST = 2;

    /**
     * Stores the two addresses under the keys pick_up_address and des_address, which onCreate
     * reads back and get_Fess later sends to the fee endpoint.
     */
    public static Complete_Order newInstance(String pick_up_address, String des_address) {
        Complete_Order fragment = new Complete_Order();
        Bundle bundle = new Bundle();
        bundle.putString("pick_up_address", pick_up_address);
        bundle.putString("des_address", des_address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read from a "date" key. newInstance writes only the two address keys, so date is
            // null unless the caller builds the bundle with that key.
            date = getArguments().getString("date");
            // The courier type is fixed to "1" for every order from this screen, but only when
            // arguments exist; without arguments it stays null.
            mandoober_type = "1";
            pick_up_address = getArguments().getString("pick_up_address");
            destination_address = getArguments().getString("des_address");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_complete__order, container, false);
        // init must run before everything else here. It binds add_image, continu and name from
        // view, and sets lang and connectionDetection, which get_Fess needs to build its request.
        init();
        // The fee request is asynchronous, so continue can be pressed before it answers. In that
        // case the Order_pref carries null fees and total_amount.
        get_Fess();
        close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry of the activity's fragment manager, returning to
                // the screen that added this one.
                fragmentManager.popBackStack();
            }
        });

        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard that the name field may have opened, so it does not cover the
                // chooser.
                InputMethodManager imm = (InputMethodManager) activity1.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View popupView = inflater.inflate(R.layout.upload_image_popup, null);
                // Focusable true lets an outside tap or back dismiss it.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                RelativeLayout out = popupView.findViewById(R.id.out);
                out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
                LinearLayout rel = popupView.findViewById(R.id.rel);
                RelativeLayout camera = popupView.findViewById(R.id.camera);
                RelativeLayout gallery = popupView.findViewById(R.id.gallery);
                TextView txt1 = popupView.findViewById(R.id.txt1);
                TextView txt = popupView.findViewById(R.id.txt);
                TextView txt2 = popupView.findViewById(R.id.txt2);

                txt1.setTypeface(typeface);
                txt.setTypeface(typeface);
                txt2.setTypeface(typeface);

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        upload_camera();
                        position = 1;
                    }
                });
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        upload();
                        position = 1;
                    }
                });
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // Translucent black over the full-screen popup dims the page behind the panel.
                // Tapping this area (out) dismisses the popup.
                out.setBackgroundColor(Color.parseColor("#88000000"));
                Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.trans);
                // Overrides whatever duration R.anim.trans declares with 300 ms before the panel
                // slides in.
                animation1.setDuration(300);
                rel.setAnimation(animation1);
                animation1.start();

            }
        });
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length check is what rejects an empty field. Text made only of spaces has a
                // length above zero and passes.
                if (name.getText() == null || name.getText().equals("") || name.getText().length() < 1) {
                    Toast.makeText(context, "Please complete required data", Toast.LENGTH_SHORT).show();
                } else {
                    Order_pref order_pref = new Order_pref();
                    order_pref.setMandoob_type(mandoober_type);
                    order_pref.setDate_time_delivery(date);
                    order_pref.setImages(images);
                    // The typed text fills both the note and the order name.
                    order_pref.setNote(name.getText().toString());
                    order_pref.setOrder_name(name.getText().toString());
                    order_pref.setPick_up_address(pick_up_address);
                    order_pref.setDestination_address(destination_address);
                    order_pref.setDelivery_fees(fees);
                    order_pref.setOrder_amount(total_amount);
                    Fragment selectedFragment = new PaymentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", order_pref);
                    selectedFragment.setArguments(bundle);
                    // The back-stack entry lets the back key return here. When that happens
                    // onCreateView runs again, which re-runs init and get_Fess.
                    fragmentManager.beginTransaction().replace(R.id.container, selectedFragment).addToBackStack("xyz").commit();


                }

            }
        });

        return view;
    }

    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // The toolbar belongs to the activity, so the title, back button and action bar set here
        // stay until another screen changes them.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.order_details));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" load a font. For any other language typeface stays null, and every
        // setTypeface call in this class receives null.
        if (lang.equals("en")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")){
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        add_image = view.findViewById(R.id.add_image);
        recyclerView = view.findViewById(R.id.recycler);
        continu  = view.findViewById(R.id.continu);
        // A new list on every view creation, so attached images do not survive a return from the
        // back stack.
        images = new ArrayList<>();
        name = view.findViewById(R.id.name);
        continu.setTypeface(typeface);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code continues the chain started in upload or upload_camera: 2000 is read storage
        // before the gallery, 3000 is the camera, and 4000 is write storage before a capture.
        switch (requestCode) {
            case 2000: {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Start the Intent
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMG);
                break;
            }
            case 3000: {
                // An empty result array, as on a cancelled request, or a refusal ends the chain
                // without launching anything.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    break;
                // Camera request answered; storage permission is still needed
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            4000);

                } else {
                    // Unlike upload_camera, this path sends the capture into a new MediaStore row
                    // instead of a FileProvider file. It keeps that Uri in mCapturedImageURI so
                    // onActivityResult can resolve it to a path.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Image File name");
                    mCapturedImageURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intent, CAMERA_REQUEST);

                }

                break;
            }

            // Reached after the storage request. It launches the camera the same way as the
            // granted branch of 3000; from Android 10 on, inserting the app's own MediaStore row
            // needs no storage permission, so only older versions stop at a refusal.
            case 4000: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        || grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Image File name");
                    mCapturedImageURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intent, CAMERA_REQUEST);

                }

                break;
            }
        }
    }
    /**
     * Launches the gallery picker at once when read permission is held. Otherwise the launch moves
     * to onRequestPermissionsResult under code 2000.
     */
    public void upload() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2000);

        } else {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Start the Intent
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMG);

        }
    }

    // First check the permissions and then initialize the camera
    public void upload_camera() {

        // Checks the camera permission first, then write storage, requesting one missing
        // permission at a time. Only with both held does it create a file and launch the camera
        // from here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    3000);

        }  else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    4000);

        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = null;
            // If creating the file throws, photoFile stays null and no camera is launched.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority string has to match a FileProvider declared for the app, or
                // getUriForFile rejects it. The content Uri lets the camera app write into this
                // app's private file.
                Uri photoURI = FileProvider.getUriForFile(activity1,
                        "com.mandobk.android.provider", photoFile);
                mCapturedImageURI = null;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case RESULT_LOAD_IMG:

                if (resultCode == Activity.RESULT_OK) {
                    // A single choice arrives in getData and several arrive in ClipData. A result
                    // with neither leaves the list unchanged.
                    if (data.getClipData() == null) {

                        if (data.getData() != null) {

                            images.clear();
                            // Converts the content Uri into a path string, which is the form
                            // images and Order_pref hold.
                            realPathimg = RealPathUtil.getRealPath(context, data.getData());
                            images.add(realPathimg);
                            add_image.setVisibility(View.GONE);
                            Images_Adapter adapter = new Images_Adapter(context, images, Complete_Order.this);
                            LinearLayoutManager layoutManager;
                            // For Arabic the horizontal list is reversed so that images run from
                            // the right, matching right-to-left reading.
                            if (lang.equals("ar"))
                                layoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, true);
                            else
                                layoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        Log.e("++data", data.getClipData().getItemCount() + "");
                        // At most five images are accepted. Selecting 5 adds 5 paths, while
                        // selecting 6 shows the toast and keeps the previous images as they were.
                        if (data.getClipData().getItemCount() > 5) {
                            Toast.makeText(context, "من فضلك اضف لاعلانك حد اقصى 5 صور", Toast.LENGTH_SHORT).show();
                        }else{

                            images.clear();
                            add_image.setVisibility(View.GONE);
                            for (int p = 0; p < data.getClipData().getItemCount(); p++) {
                                realPathimg = RealPathUtil.getRealPath(context, data.getClipData().getItemAt(p).getUri());
                                images.add(realPathimg);
                            }
                            Log.e("SIZE", images.size() + "");
                            Images_Adapter adapter = new Images_Adapter(context, images, Complete_Order.this);
                            LinearLayoutManager layoutManager;
                            if (lang.equals("ar"))
                                layoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, true);
                            else
                                layoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL,false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                }
                break;
            // Camera result. A capture launched from the permission callbacks went into the
            // MediaStore row mCapturedImageURI; one launched from upload_camera into imagePath.
            case CAMERA_REQUEST:

                // Only RESULT_OK replaces the list. A cancelled capture keeps the images already
                // shown.
                if (resultCode == Activity.RESULT_OK) {
                    images.clear();
                    realPathimg = mCapturedImageURI != null ? RealPathUtil.getRealPath(context, mCapturedImageURI) : imagePath;
                    images.add(realPathimg);
                    add_image.setVisibility(View.GONE);
                    Images_Adapter adapter = new Images_Adapter(context, images, Complete_Order.this);
                    LinearLayoutManager layoutManager;
                    if (lang.equals("ar"))
                        layoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, true);
                    else
                        layoutManager = new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL,false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }
                break;


        }

    }
    /**
     * tapped_position keeps the index passed in. The method then shows the same camera/gallery chooser as the
     * add button.
     */
    public void getposition(int p){
        tapped_position = p;
        InputMethodManager imm = (InputMethodManager)activity1.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final  View popupView = inflater.inflate(R.layout.upload_image_popup, null);
        // Same full-screen, focusable chooser as the add button. Any image taken through it ends
        // in onActivityResult, which replaces the whole list.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        RelativeLayout out = popupView.findViewById(R.id.out);
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        LinearLayout rel = popupView.findViewById(R.id.rel);
        RelativeLayout camera = popupView.findViewById(R.id.camera);
        RelativeLayout gallery = popupView.findViewById(R.id.gallery);
        TextView txt1 = popupView.findViewById(R.id.txt1);
        TextView txt = popupView.findViewById(R.id.txt);
        TextView txt2 = popupView.findViewById(R.id.txt2);

        txt1.setTypeface(typeface);
        txt.setTypeface(typeface);
        txt2.setTypeface(typeface);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                upload_camera();
                position = 1;

            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                upload();
                position = 1;
            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        out.setBackgroundColor(Color.parseColor("#88000000"));
        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.trans);
        animation1.setDuration(300);
        rel.setAnimation(animation1);
        animation1.start();

    }

    private void get_Fess(){
        if (connectionDetection.isConnected()) {
            // Sends the pickup, the destination, a fixed "0" and the language. Retrofit on Android
            // runs the callbacks on the main thread, so they can set fields and show toasts
            // directly.
            Config.getClient().create(Api_Service.class).get_fees(pick_up_address, destination_address,"0",lang).enqueue(new Callback<Fees_Response>() {
                @Override
                public void onResponse(@NonNull Call<Fees_Response> call, @NonNull Response<Fees_Response> response) {
                    // body() is null for a non-2xx response, which is then skipped just like an
                    // unsuccessful one.
                    Fees_Response fees_response = response.body();
                    if (fees_response != null) {
                        // Amounts are taken only when the body parsed and success is 1. Otherwise
                        // total_amount and fees keep their earlier values, possibly null.
                        if (fees_response.getSuccess() == 1) {
                            total_amount = fees_response.getTotal_money();
                            fees = fees_response.getFees();
                        }
                    }

                }

                @Override
                public void onFailure(Call<Fees_Response> call, Throwable t) {
                    // A transport or parsing failure shows a toast and leaves fees and
                    // total_amount unchanged.
                    Toast.makeText(getContext(), "خطأ حاول مجددا", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // Without a connection no request is made, so the fee fields stay as they are for this
            // view.
            Toast.makeText(getContext(), context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
        // App-specific external Pictures directory, which the FileProvider Uri exposes to the
        // camera app.
        File storageDir = activity1.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Recorded before returning so that the CAMERA_REQUEST case can add this path once the
        // camera finishes.
        imagePath = image.getAbsolutePath();
        return image;
    }

}
