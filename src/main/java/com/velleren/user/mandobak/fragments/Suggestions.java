/*
 * Collects a text message and a list of picked photo paths, then posts them with the type, the
 * user's id and the language as one multipart request from a background task. If the reply's
 * "success" is 1, it shows a confirmation and pops back to the previous screen. The type comes
 * from the "type" argument read in onCreate and also picks the heading that init shows. Photos
 * enter through the picker result in onActivityResult and leave through getposition, which is
 * reached through the reference the photo adapter is given. Both change the same images list that
 * the adapter shows and the upload reads.
 */
package com.velleren.user.mandobak.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.RealPathUtil;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.adapters.Images_Adapter3;

import org.apache.http.HttpResponse;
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

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * A complaint or suggestion about an order ("type" "1") or an address ("type" "2"): a text and its
 * photos, sent as one multipart request.
 */
public class Suggestions extends Fragment {
    /**
     * The inflated layout; init looks up the form's views in it, so it must be set before init
     * runs.
     */
    View view;
    Context context;
    AppCompatActivity activity1;
    ConnectionDetection connectionDetection;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    Typeface typeface;
    /**
     * type is sent unchanged as the "type" part; any value other than "2", null included, gets the
     * orders heading.
     */
    String lang, type;
    TextView title, txt;
    ImageView menu, back, add_image;
    EditText comment;
    Button send;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * File paths of the picked photos, in the order that sets the part names: the first path is
     * sent as image_1, the second as image_2.
     */
    ArrayList<String> images;
    Images_Adapter3 adapter;
    /**
     * Request code that ties the picker's result back to this fragment in onActivityResult.
     */
    private static int RESULT_LOAD_IMG = 1;

    public Suggestions() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type stays null and the orders heading is shown.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_suggestions, container, false);
        init();
        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMG);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so a message of only spaces counts as
                // empty and sends nothing; the same trimmed text is what gets uploaded.
                if (comment.getText().toString().trim().length() < 1) {
                    Toast.makeText(context, context.getResources().getString(R.string.write_suggestion), Toast.LENGTH_SHORT).show();
                } else if (connectionDetection.isConnected()) {
                    // Shown here and hidden in onPostExecute whatever the outcome.
                    progressBar.setVisibility(View.VISIBLE);
                    new UploadFileToServer().execute(comment.getText().toString().trim());
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void init() {
        // The toolbar belongs to the host activity, so this screen sets its own title and back
        // button each time its view is built.
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar = getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.customer_support));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang = SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" pick a font; any other language leaves typeface null.
        if (lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if (lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        txt = view.findViewById(R.id.txt);
        comment = view.findViewById(R.id.comment);
        add_image = view.findViewById(R.id.add_image);
        send = view.findViewById(R.id.send);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        txt.setText(context.getResources().getString("2".equals(type) ? R.string.address_complaints : R.string.orders_complaints));
        txt.setTypeface(typeface);
        comment.setTypeface(typeface);
        send.setTypeface(typeface);
        // A fresh list for each view; every later change to it is followed by notifyDataSetChanged
        // so the row of photos stays in step.
        images = new ArrayList<>();
        adapter = new Images_Adapter3(context, images, Suggestions.this);
        // Arabic runs the photos right to left.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity1, LinearLayoutManager.HORIZONTAL, lang.equals("ar")));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a Uri, adds nothing; only the resolved path is
        // kept, and the file is read at upload time.
        if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            images.add(RealPathUtil.getRealPath(context, data.getData()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The close button of the photo at p; -1 (an empty entry) removes nothing.
     */
    public void getposition(int p) {
        // Removes by index, so later photos shift down: with paths [a, b, c] and p = 1, the list
        // becomes [a, c] and c is sent as image_2.
        if (p >= 0) {
            images.remove(p);
            adapter.notifyDataSetChanged();
        }
    }

    private class UploadFileToServer extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Ends up as the body on status 200, as a status message otherwise, or as the
            // exception text; only the first can parse as the JSON that onPostExecute expects.
            String responseString;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.getBaseUrl() + "add-suggestion.php");
            try {
                MultipartEntityBuilder entity = MultipartEntityBuilder.create();
                entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("type", new StringBody(type, Charset.forName("UTF-8")));
                entity.addPart("client_id", new StringBody(SharedPrefManager.getInstance(context).getUser().getId(), Charset.forName("UTF-8")));
                entity.addPart("message", new StringBody(params[0], Charset.forName("UTF-8")));
                entity.addPart("lang", new StringBody(lang, Charset.forName("UTF-8")));
                // Tells the server how many image_N parts follow: two photos send "2" with image_1
                // and image_2, and no photos send "0" with no file parts.
                entity.addPart("itr", new StringBody(String.valueOf(images.size()), Charset.forName("UTF-8")));
                for (int i = 0; i < images.size(); i++) {
                    entity.addPart("image_" + (i + 1), new FileBody(new File(images.get(i))));
                }
                httppost.setEntity(entity.build());
                // Runs on the task's background thread, which is where the network call has to
                // happen; the views are touched only in onPostExecute.
                HttpResponse response = httpclient.execute(httppost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    responseString = EntityUtils.toString(response.getEntity());
                } else {
                    responseString = "Error occurred! Http Status Code: " + response.getStatusLine().getStatusCode();
                }
            } catch (IOException e) {
                // A network failure and an unreadable photo file both end here as text, which
                // onPostExecute reports as a failure.
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Stays 0 when the result is not JSON or has no "success" key, so both cases fall to
            // the error toast.
            int success = 0;
            try {
                success = (int) new JSONObject(result).get("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success == 1) {
                Toast.makeText(context, context.getResources().getString(R.string.suggestion_sent), Toast.LENGTH_SHORT).show();
                // Leaves this screen only on success; on failure the text and photos stay so the
                // user can try again.
                fragmentManager.popBackStack();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
