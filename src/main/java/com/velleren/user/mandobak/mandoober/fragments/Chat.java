/*
 * Runs a chat screen for one client and order: it loads the conversation over Retrofit, sends
 * typed messages, records and uploads voice notes, and plays voice notes back. onCreate reads the
 * ids from the arguments, onCreateView calls init to bind the views and then fetches the history,
 * and each answer is drawn as an inflated bubble added to a vertical container. Voice bubbles
 * carry their index in the messages list as their view id, which play_Sound and the upload task
 * use to find the audio source. A handful of int fields act as switches that the touch handlers,
 * lifecycle callbacks and player share: flag_record while the recorder runs, send_record while a
 * finished recording waits to be sent, and flag_play while audio plays. A press-and-hold on the
 * microphone records into one file in the app's files directory, and the send button then posts
 * that file as a multipart request on a background AsyncTask.
 */
package com.velleren.user.mandobak.mandoober.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.mandoober.Api_Service;
import com.velleren.user.mandobak.mandoober.pojos.Messages_Response;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat fragment; its fields are package-private and are filled partly by init and partly by the
 * network callbacks, so most methods assume init has already run on this view.
 */
public class Chat extends Fragment {
    View view;
    /**
     * Vertical list that holds every bubble, in the order the server returned them and then in the
     * order they were sent.
     */
    LinearLayout container;
    LayoutInflater inflate;
    String client_id, order_id;
    /**
     * Empty-chat view, hidden as soon as at least one bubble is shown.
     */
    LinearLayout image;
    /**
     * send is the bottom send button; play points at the play icon of whichever voice bubble last
     * started playback, so onPause and play_Sound can reset it.
     */
    ImageView send,play;
    /**
     * Seek bar of the voice bubble that last started playback; it is swapped together with play.
     */
    SeekBar seekBar;

    /**
     * The one player shared by all voice bubbles; a new bubble replaces it rather than running
     * beside it.
     */
    MediaPlayer player;
    ProgressBar progressBar;
    /**
     * Builds the fragment with client_id and order_id in its arguments, which onCreate reads back;
     * the same keys must be used on both sides.
     */
    public static Chat newInstance(String client_id,String order_id) {
        Chat fragment = new Chat();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", client_id);
        bundle.putString("order_id", order_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null, and they are then sent as null in every request.
        if (getArguments() != null) {
            order_id = getArguments().getString("order_id");
            client_id = getArguments().getString("client_id");
        }
    }
    @Override
    public void onPause() {
        // Stops playback when the screen leaves the foreground and resets the bar and icon, so a
        // return shows the voice note as not playing; flag_play is cleared so the next tap starts
        // afresh.
        if(player!=null &&flag_play==1)
        {
            player.stop();
            seekBar.setProgress(0);
            play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            flag_play=0;
        }
        super.onPause();

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view must be inflated before init, since init looks up every widget inside it.
        view = layoutInflater.inflate(R.layout.fragment_chat, viewGroup, false);
        init();
        Log.d("jjjjjjj",client_id+"/"+order_id);
        // History is fetched only with a connection; otherwise a toast is shown and the list stays
        // empty until the fragment is created again.
        if(connectionDetection.isConnected()) {
            get_Messages();
        }
        else
            Toast.makeText(getContext(),getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send_record is 1 only after a recording has been stopped, so the button then
                // uploads the audio file instead of sending text, and the recording views are
                // swapped back for the text box first.
                if(send_record==1) {
                    cancel.setVisibility(View.INVISIBLE);
                    txt_timer.setVisibility(View.INVISIBLE);
                    comment.setVisibility(View.VISIBLE);
                    send.setImageDrawable(context.getResources().getDrawable(R.drawable.send));
                    new UploadFileToServer().execute("");
                }
                else{
                    // Blank input sends nothing; the box is cleared at once, before the server
                    // answers.
                    if(comment.getText().toString().length()>=1&&!comment.getText().toString().equals("")) {
                        add_comment(comment.getText().toString());
                        comment.setText("");
                    }
                }
            }
        });

        // Let the text box scroll itself instead of the surrounding scroll view
        comment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the touched view has the id m; for any other view the touch
                // passes through untouched.
                if((v.getId() == R.id.m))
                {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // On release the parent may intercept again; returning false lets the
                            // text box handle each event itself.
                            v.getParent().requestDisallowInterceptTouchEvent(false);

                            break;
                    }
                }
                return false;
            }
        });
        // Press-and-hold recording: pressing starts a recording, and releasing stops it once a
        // second has been counted.
        record.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("IMAGE", "motion event: " + event.toString());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Without the audio permission the press only asks for it and starts
                        // nothing, so the user has to press again once it is granted.
                        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 5000);
                        }else {
                            // flag_record guards against a second recorder starting while one is
                            // already running.
                            if (flag_record == 0) {
                                Handler handler = new Handler();

                                // The start is delayed by 100 ms and then runs on this handler's
                                // thread, the main thread here, so the widgets may be touched
                                // directly.
                                handler.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                try {
                                                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                                    vibrator.vibrate(100);
                                                    comment.setVisibility(View.INVISIBLE);
                                                    cancel.setVisibility(View.VISIBLE);
                                                    txt_timer.setVisibility(View.VISIBLE);
                                                    txt_timer.setText("00:00");
                                                    // A fresh Timer for each recording, cancelled when
                                                    // the recording stops; duration_record is reset so
                                                    // the counter starts at zero.
                                                    timer = new Timer();
                                                    duration_record = 0;
                                                    timer.scheduleAtFixedRate(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            // TimerTask runs on a background thread, so the
                                                            // counter and the label are updated through the
                                                            // activity's UI thread.
                                                            activity1.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    duration_record = duration_record + 1000;
                                                                    // Formats milliseconds as minutes and seconds: at
                                                                    // 75000 ms, toMinutes gives 1 and toSeconds gives 75
                                                                    // minus 60, so the label reads "01:15".
                                                                    @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d",
                                                                            TimeUnit.MILLISECONDS.toMinutes(duration_record),
                                                                            TimeUnit.MILLISECONDS.toSeconds(duration_record) -
                                                                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration_record)));
                                                                    txt_timer.setText(hms);

                                                                }
                                                            });
                                                        }
                                                    }, 1000, 1000);
                                                    record.setImageDrawable(context.getResources().getDrawable(R.drawable.mic_orange));
                                                    send.setImageDrawable(context.getResources().getDrawable(R.drawable.send_record));
                                                    // MediaRecorder needs this order: source, output
                                                    // format, file, encoder, then prepare and start; if
                                                    // prepare throws, the catch leaves flag_record at 0.
                                                    recorder = new MediaRecorder();
                                                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                                    // Every recording overwrites the same file, which
                                                    // UploadFileToServer opens by the same name, so only
                                                    // the most recent recording can be sent.
                                                    path = new File(context.getFilesDir(), "myrecording.MPEG_5").getAbsolutePath();
                                                    recorder.setOutputFile(path);
                                                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                                    recorder.prepare();
                                                    recorder.start();
                                                    // Marks the recorder as running, which the release
                                                    // handler and onStop both check before calling stop.
                                                    flag_record = 1;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        100);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        Log.d("lllllll","lllllllll");
                        if (recorder != null&&flag_record==1) {
                            // duration_record grows by 1000 on each timer tick, the first a second
                            // after the start, so it reads 0, 1000, 2000 and so on. The recorder is
                            // stopped only once at least one tick has landed. A release before that
                            // leaves the recorder running and flag_record at 1.
                            if(duration_record>200) {
                                Log.d("lllllll", "jjjjjjj");
                                // Once stopped, send_record becomes 1 so the next press of send
                                // uploads this file, and the microphone icon returns to its idle
                                // image.
                                recorder.stop();
                                record.setImageDrawable(context.getResources().getDrawable(R.drawable.mic));
                                flag_record = 0;
                                timer.cancel();
                                send_record = 1;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;

                    default:
                        break;
                }
                // Consuming every event keeps this view the target of the gesture, so it also
                // receives ACTION_UP.
                return true;
            }
        });
        return view;
    }
    /**
     * 1 while a stopped recording waits to be uploaded; the send button checks it, and a
     * successful upload sets it back to 0.
     */
    int send_record=0;
    /**
     * 1 from recorder.start until recorder.stop, set and cleared in the touch handler and onStop.
     */
    int flag_record=0;
    ConnectionDetection connectionDetection;
    Timer timer;
    /**
     * Fetches the whole conversation for client_id, order_id and lang, and adds a bubble for each
     * message on the main thread when Retrofit calls back.
     */
    private void get_Messages() {
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        Call<Messages_Response> call = api_service.get_messages(client_id,order_id,lang);
        call.enqueue(new Callback<Messages_Response>() {
            @Override
            public void onResponse(Call<Messages_Response> call, Response<Messages_Response> response) {
                // A reply without a body, such as an error status, adds nothing and shows no
                // message.
                Messages_Response messages_response = response.body();
                if (messages_response != null) {
                    messages = messages_response.getChats();
                    // An empty list keeps the empty-chat view visible.
                    if(messages!=null&&messages.size()>0) {
                        image.setVisibility(View.GONE);
                        for (int i = 0; i < messages.size(); i++) {
                            // message_type "1" is drawn as a text bubble; any other value is
                            // treated as voice, with getMessage holding the audio source.
                            if(messages.get(i).getMessage_type().equals("1")){
                                // from_type "2" is this user, drawn with the name and image from
                                // SharedPrefManager, while "1" uses the name and image sent with
                                // the message; any other from_type adds no bubble.
                                if (messages.get(i).getFrom_type().equals("2")) {
                                    RelativeLayout relativeLayout = (RelativeLayout) inflate.inflate(R.layout.my_message, null, false);
                                    TextView txt = relativeLayout.findViewById(R.id.text);
                                    txt.setText(messages.get(i).getMessage());
                                    txt.setTypeface(typeface);
                                    TextView name = relativeLayout.findViewById(R.id.name);
                                    name.setTypeface(typeface);
                                    name.setText(SharedPrefManager.getInstance(context).getUser().getName());
                                    ImageView profile_image = relativeLayout.findViewById(R.id.image);
                                    if (SharedPrefManager.getInstance(context).getUser().getImage() != null&&!SharedPrefManager.getInstance(context).getUser().getImage().equals("")) {
                                        Glide.with(context).load(SharedPrefManager.getInstance(context).getUser().getImage()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(profile_image);
                                    }
                                    // Bubbles are appended, so a second call to get_Messages would
                                    // show the history twice.
                                    container.addView(relativeLayout);
                                } else if (messages.get(i).getFrom_type().equals("1")) {
                                    RelativeLayout relativeLayout = (RelativeLayout) inflate.inflate(R.layout.sofra_message, null, false);
                                    TextView txt = relativeLayout.findViewById(R.id.text);
                                    txt.setText(messages.get(i).getMessage());
                                    txt.setTypeface(typeface);
                                    TextView name = relativeLayout.findViewById(R.id.name);
                                    name.setTypeface(typeface);
                                    name.setText(messages.get(i).getClient_name());
                                    ImageView profile_image = relativeLayout.findViewById(R.id.image);
                                    if(messages.get(i).getClient_image()!=null&&!messages.get(i).getClient_image().equals(""))
                                        Glide.with(context).load(messages.get(i).getClient_image()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(profile_image);
                                    container.addView(relativeLayout);
                                }
                            }
                            else
                                {
                                    if (messages.get(i).getFrom_type().equals("2")) {
                                        RelativeLayout relativeLayout= (RelativeLayout) inflate.inflate(R.layout.voice_my_message, null, false);

                                        // The view id equals the index i in messages, so a later
                                        // tap can find this message again with messages.get(id).
                                        relativeLayout.setId(i);
                                        ImageView play= relativeLayout.findViewById(R.id.play);
                                        ImageView profile_image = relativeLayout.findViewById(R.id.image);
                                        SeekBar seekBar= relativeLayout.findViewById(R.id.seekBar1_f);
                                        TextView name = relativeLayout.findViewById(R.id.name);
                                        name.setTypeface(typeface);
                                        name.setText(SharedPrefManager.getInstance(context).getUser().getName());
                                        if (SharedPrefManager.getInstance(context).getUser().getImage() != null&&!SharedPrefManager.getInstance(context).getUser().getImage().equals("")) {
                                            Glide.with(context).load(SharedPrefManager.getInstance(context).getUser().getImage()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(profile_image);
                                        }
                                        play.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // play_Sound runs before id is updated, so inside it
                                                // this.id still names the bubble tapped before this
                                                // one.
                                                play_Sound(String.valueOf( relativeLayout.getId()), relativeLayout, messages.get(relativeLayout.getId()));
                                                id=String.valueOf( relativeLayout.getId());
                                            }
                                        });
                                        container.addView(relativeLayout);
                                    }
                                    else if (messages.get(i).getFrom_type().equals("1")) {

                                        RelativeLayout relativeLayout= (RelativeLayout) inflate.inflate(R.layout.sofra_voive_item, null, false);

                                        relativeLayout.setId(i);
                                        ImageView play= relativeLayout.findViewById(R.id.play);
                                        ImageView profile_image = relativeLayout.findViewById(R.id.image);
                                        SeekBar seekBar= relativeLayout.findViewById(R.id.seekBar1_f);

                                        play.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                play_Sound(String.valueOf( relativeLayout.getId()), relativeLayout, messages.get(relativeLayout.getId()));
                                                id=String.valueOf( relativeLayout.getId());
                                            }
                                        });

                                        TextView name = relativeLayout.findViewById(R.id.name);
                                        name.setTypeface(typeface);
                                        name.setText(messages.get(i).getClient_name());
                                        if(messages.get(i).getClient_image()!=null&&!messages.get(i).getClient_image().equals(""))
                                            Glide.with(context).load(messages.get(i).getClient_image()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(profile_image);
                                        container.addView(relativeLayout);

                                    }                                }
                        }
                        // Scrolling is posted so it runs after the new bubbles are laid out;
                        // otherwise the bottom would not yet include them.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(Call<Messages_Response> call, Throwable t) {
                Toast.makeText(context,context.getResources().getString(R.string.errortryagain),Toast.LENGTH_SHORT).show();
            }
        });
    }
    String lang;
    Typeface typeface;
    /**
     * Sends one text message as JSON with from_type "2", the value get_Messages treats as this
     * user, and shows it locally when a reply arrives.
     */
    private void add_comment(String mess) {
        Api_Service api_service = Config.getClient().create(Api_Service.class);
        final String comment = mess;
        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("client_id", client_id);
        sendObject.addProperty("order_id", order_id);
        sendObject.addProperty("from_type", "2");
        sendObject.addProperty("message", comment);
        sendObject.addProperty("lang", lang);
        api_service.send_message(sendObject).enqueue(new Callback<Messages_Response>() {
            @Override
            public void onResponse(Call<Messages_Response> call, Response<Messages_Response> response) {
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.my_message, null, false);
                TextView txt = relativeLayout.findViewById(R.id.text);
                txt.setText(comment);
                txt.setTypeface(typeface);
                TextView name = relativeLayout.findViewById(R.id.name);
                name.setTypeface(typeface);
                name.setText(SharedPrefManager.getInstance(context).getUser().getName());
                ImageView profile_image = relativeLayout.findViewById(R.id.image);
                if (SharedPrefManager.getInstance(context).getUser().getImage() != null&&!SharedPrefManager.getInstance(context).getUser().getImage().equals("")) {
                    Glide.with(context).load(SharedPrefManager.getInstance(context).getUser().getImage()).apply(new RequestOptions().placeholder(context.getResources().getDrawable(R.drawable.app_icon)).error(context.getResources().getDrawable(R.drawable.app_icon))).into(profile_image);
                }
                container.addView(relativeLayout);
                image.setVisibility(View.GONE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onFailure(Call<Messages_Response> call, Throwable t) {
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_LONG).show();
            }
        });

    }
    Toolbar toolbar;
    TextView title;
    ImageView menu, back;
    Context context;
    FragmentManager fragmentManager;
    AppCompatActivity activity1;
    MediaRecorder recorder;
    String path;
    EditText comment;
    TextView txt_timer,cancel;
    ScrollView scrollView;
    /**
     * Binds the toolbar and the fragment's widgets and loads lang and the font; it must run before
     * any listener or request, since they read these fields.
     */
    private void init() {
        activity1 = (AppCompatActivity) getActivity();
        context = getContext();
        connectionDetection = new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        toolbar =  getActivity().findViewById(R.id.toolbar);
        title = toolbar.findViewById(R.id.toolbar_title1);
        menu = toolbar.findViewById(R.id.menu);
        back = toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.chat));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang= SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" pick a font; for any other language typeface stays null, and
        // setTypeface with null falls back to the default font.
        if(lang.equals("en")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if(lang.equals("ar")) {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);
        container = view.findViewById(R.id.container);
        send = view.findViewById(R.id.send);
        // For Arabic the send icon is turned to face the other way.
        if(lang.equals("ar"))
        send.setRotation(180);
        comment = view.findViewById(R.id.comment);
        image = view.findViewById(R.id.image);
        record = view.findViewById(R.id.record);
        scrollView = view.findViewById(R.id.scrollview);
        txt_timer = view.findViewById(R.id.timer);
        cancel = view.findViewById(R.id.cancel);
        comment.setTypeface(typeface);
        // Inflater used for the history and upload bubbles; add_comment builds its own from
        // context.
        inflate = LayoutInflater.from(getContext());
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }
    @Override
    public void onStop() {
        // A recording still running when the screen stops is stopped here just as a release would
        // stop it, so the file is finished and send_record marks it ready to send.
        if (recorder != null&&flag_record==1) {
            recorder.stop();
            record.setImageDrawable(context.getResources().getDrawable(R.drawable.mic));
            flag_record = 0;
            timer.cancel();
            send_record = 1;
        }
        super.onStop();
    }
    /**
     * Messages in the same order as the bubbles, so a voice bubble's view id is its index here;
     * the upload task appends to it.
     */
    ArrayList<Messages_Response.Messages_Model> messages;
    ImageView record;
    /**
     * 1 while the shared player is playing; completion, pause, onPause and a switch to another
     * bubble set it back to 0.
     */
    int flag_play=0;
    /**
     * View id, as a string, of the voice bubble tapped last; play_Sound compares it with the
     * tapped id to tell a new bubble from a second tap on the same one.
     */
    String id;
    /**
     * Milliseconds counted by the recording timer, one step of 1000 a second.
     */
    int duration_record;

    /**
     * Handles a tap on a voice bubble: a different bubble stops any current playback, builds a new
     * player for its audio and starts it, while the same bubble toggles between pause and play.
     */
    private void play_Sound(final String id , View relativeLayout, Messages_Response.Messages_Model data) {

        // One-element array so the listeners and timer tasks below can change the position; it is
        // created anew on every call, not kept between taps.
        final int[] current_position = new int[1];
        current_position[0]=0;
        int total=0;
        // id is the tapped bubble and this.id the one tapped before, so this branch is taken for
        // the first tap and for each switch to another bubble.
        if (!id.equals(this.id))
        {
        // Stops the other bubble's audio and resets its bar and icon through the play and seekBar
        // fields, which still point at that bubble here.
        if(player!=null&&flag_play==1) {
            current_position[0]=0;
            player.stop();
            seekBar.setProgress(0);
            play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            flag_play=0;

        }
       // Only now do play and seekBar move to the tapped bubble, after the previous one has been
       // reset.
       play = relativeLayout.findViewById(R.id.play);
        seekBar = relativeLayout.findViewById(R.id.seekBar1_f);
        if (flag_play == 0) {
            try {
                // The message text of a voice message is used directly as the audio source for the
                // player.
                Uri myUri = Uri.parse(data.getMessage());
                MediaPlayer old_player = player;
                player = new MediaPlayer();
                // Released only now, so a progress timer reading player never meets a released one.
                if (old_player != null) old_player.release();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                player.setDataSource(context, myUri);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                   @Override
                                                   public void onCompletion(MediaPlayer mp) {
                                                       flag_play=0;
                                                       play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                                                       seekBar.setProgress(0);
                                                       current_position[0]=0;

                                                   }
                                               });
                // prepare is synchronous, so the duration can be read straight after it; if
                // anything above throws, total stays 0 and the catch only prints the error.
                player.prepare();
               total = player.getDuration();
               // Formats the length for the log as minutes and seconds, so 125000 ms gives
               // "02:05".
               @SuppressLint("DefaultLocale") int duration = player.getDuration();
                @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                Log.d("lll", hms);

            } catch (Exception e) {
                System.out.println(e.toString());
            }
            // Set to playing and shown as pause before playback actually starts in the listener
            // below.
            flag_play = 1;
            play.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
           // A final copy of total, because the listener and the timer task can only capture final
           // or effectively final locals.
           int finalTotal = total;
            // The bar's maximum is the track length in ms, so bar progress and player position use
            // the same unit.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    Log.d("kkkkk","nnnnnnnnnn");
                    seekBar.setMax(finalTotal);
                    player.start();
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only a drag by the user changes current_position; the progress set
                            // by the timer arrives with fromUser false and is ignored here.
                            if (fromUser && player != null) {
                                current_position[0] = progress;
                                seekBar.setProgress(progress+100);
                            }
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    Timer timer = new Timer();
                    // Every 100 ms, while playing and before the end, the seek bar follows the
                    // player position in milliseconds. Once nothing plays, the timer ends.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (player != null&& player.isPlaying()) {
                                if (player.getCurrentPosition() < finalTotal){
                                    seekBar.setProgress(
                                            player.getCurrentPosition());
                                    current_position[0]=player.getCurrentPosition();
                                    Log.d("lllll", "position" + String.valueOf(player.getCurrentPosition()));

                                }
                            }
                            else timer.cancel();
                        }
                    }, 0, 100);

                }
            });
        }
        else {
            // Pauses and leaves the bar at the current position.
            Log.d("kkkkk","yyyyyy");
            player.pause();
            flag_play = 0;
            current_position[0]=player.getCurrentPosition();
            seekBar.setProgress(current_position[0]);
            play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
        }
        }
        else{
            // A second tap on the same bubble: paused audio is restarted and playing audio is
            // paused.
            if (flag_play == 0) {
                flag_play = 1;
                play.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
                Log.d("kkkkk","nnnnnnnnnn");
                player.seekTo(current_position[0]);
                seekBar.setProgress(current_position[0]);
                player.start();

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // While the player is playing, drags on the bar are ignored; only a drag
                        // while paused moves the stored position.
                        if (fromUser && player != null) {
                            if(!player.isPlaying()) {
                                current_position[0] = progress;
                                seekBar.setProgress(progress);
                            }
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                Timer timer = new Timer();
                // Same 100 ms update as in the first branch, comparing against the player's own
                // duration and ending the timer once playback stops.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (player.isPlaying()) {
                            if (player.getCurrentPosition() < player.getDuration()){
                                seekBar.setProgress(
                                        player.getCurrentPosition());
                                current_position[0]=player.getCurrentPosition();
                                Log.d("lllll", "position" + String.valueOf(player.getCurrentPosition()));

                            }
                        }
                        else timer.cancel();
                    }
                }, 0, 100);

            }
            else {
                // Pausing keeps the player and its file; the next tap on this bubble goes to the
                // branch above.
                Log.d("kkkkk","yyyyyy");
                player.pause();
                flag_play = 0;
                current_position[0]=player.getCurrentPosition();
                seekBar.setProgress(current_position[0]);
                play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            }

        }


    }
    /**
     * Sends the last recording to the server off the main thread and, on success, adds a voice
     * bubble for it on the main thread.
     */
    private class UploadFileToServer extends AsyncTask<String, Void, String> {

        public UploadFileToServer() {
        }
        @Override
        protected String doInBackground(String... params) {
            return uploadFile();
        }
        @SuppressWarnings("deprecation")
        private String uploadFile() {
            // The result is the reply body on HTTP 200, or a text describing the error otherwise;
            // onPostExecute tries to read it as JSON either way.
            String responseString = "";

            HttpClient httpclient = new DefaultHttpClient();
            // Audio goes as a multipart form to add-chat-audio.php under the base URL, with the
            // same fields add_comment sends as JSON, except the message itself.
            HttpPost httppost = new HttpPost(Config.getBaseUrl() + "add-chat-audio.php");

            try {

                MultipartEntityBuilder entity =
                        MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                                .addPart("from_type", new StringBody("2", Charset.forName("UTF-8")))
                                .addPart("client_id", new StringBody(client_id, Charset.forName("UTF-8")))
                                .addPart("lang", new StringBody(lang, Charset.forName("UTF-8")))
                                .addPart("order_id", new StringBody(order_id, Charset.forName("UTF-8")));
                // The same file name the recorder writes to, so the most recent recording is sent.
                File file = new File(context.getFilesDir(),"myrecording.MPEG_5");

        entity.addPart("audio", new FileBody(file));
                httppost.setEntity(entity.build());
                Log.d("xxxxxxx"," after  MultipartEntityBuilder ");
                // Blocking call, which is why it runs in doInBackground.
                HttpResponse response = httpclient.execute(httppost);



                HttpEntity httpEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                System.out.println("statusCode "+statusCode);
                // Only 200 returns the body; any other status gives an error text, which is not
                // valid JSON and ends in the JSONException catch below.
                if (statusCode == HttpStatus.SC_OK) {
                    responseString = EntityUtils.toString(httpEntity);
                    Log.d("asynccccc","sucess : "+responseString);
                } else {
                    responseString = "Error occurred! Http Status Code: "+ statusCode;
                    Log.d("asynccccc","error : "+statusCode);

                }

            } catch (ClientProtocolException e) {
                // Network failures also return their text, which likewise fails the JSON parse in
                // onPostExecute.
                responseString = e.toString();
                System.out.println("responseString : "+responseString);
            } catch (IOException e) {
                responseString = e.toString();
                System.out.println("responseString : "+responseString);
            }

            return responseString;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String result) {
            // result is never null from uploadFile, so every result is parsed; a non-JSON one ends
            // in the catch and shows no message.
            if(result!=null) {
                try {
                    Log.d("xxxxxxx", result);
                    Log.d("asynccccc add eln", "cut string " + result);

                    JSONObject jsonObject = new JSONObject(result);

                    // The reply must carry success; 1 means the file was stored and file_path
                    // names it.
                    int success = (int) jsonObject.get("success");
                    progressBar.setVisibility(View.GONE);
                    if (success == 1) {
                        // Clearing send_record makes the send button post text again; on failure
                        // it stays 1, so pressing send uploads the same file again.
                        send_record=0;
                        if (messages == null) messages = new ArrayList<>();
                        RelativeLayout relativeLayout = (RelativeLayout) inflate.inflate(R.layout.voice_my_message, null, false);
                        // The new bubble's id is messages.size() before the add below, so it is
                        // the index the new model gets: with five messages, ids 0 to 4 exist and
                        // this one is 5.
                        relativeLayout.setId(messages.size());
                        ImageView play = relativeLayout.findViewById(R.id.play);
                        ImageView profile_image = relativeLayout.findViewById(R.id.image);
                        SeekBar seekBar = relativeLayout.findViewById(R.id.seekBar1_f);
                        TextView name = relativeLayout.findViewById(R.id.name);
                        name.setTypeface(typeface);
                        name.setText(SharedPrefManager.getInstance(context).getUser().getName());
                        if (SharedPrefManager.getInstance(context).getUser().getImage() != null&&!SharedPrefManager.getInstance(context).getUser().getImage().equals("")) {
                            Glide.with(context).load(SharedPrefManager.getInstance(context).getUser().getImage()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(profile_image);
                        }
                        Messages_Response.Messages_Model messages_model=new Messages_Response.Messages_Model();
                        // The stored file path becomes the message text, which play_Sound uses as
                        // the audio source.
                        messages_model.setMessage(jsonObject.getString("file_path"));
                        // The new id is the last message's id plus one, so "41" becomes "42", or "1"
                        // in an empty chat. The last id must parse as an integer.
                        messages_model.setId(String.valueOf(messages.isEmpty() ? 1 : Integer.valueOf(messages.get(messages.size()-1).getId())+1));
                        messages.add(messages_model);

                        // Same tap handling as the history bubbles, so the new note plays like any
                        // other.
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                play_Sound(String.valueOf(relativeLayout.getId()), relativeLayout, messages.get(relativeLayout.getId()));
                                id = String.valueOf(relativeLayout.getId());

                            }
                        });
                        container.addView(relativeLayout);
                        image.setVisibility(View.GONE);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
