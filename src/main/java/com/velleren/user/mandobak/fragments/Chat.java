/*
 * Shows the chat of one order: it loads the stored messages from the server, turns each into a
 * text or voice row in a scrolling container, and lets the user send text or hold the mic to
 * record a voice clip that a multipart upload then posts. init must run first in onCreateView,
 * because it binds the views, context, language and typeface that every later call uses. Recording
 * moves through flag_record and send_record: holding the mic starts the recorder, releasing it
 * marks a clip as ready, and the next tap on send uploads it instead of sending text. Voice rows
 * share one MediaPlayer, and id, flag_play, play, seekBar and current_position record which row it
 * serves and whether it is playing. Each voice row's view id is its index in messages, so click
 * handlers find the row's model with messages.get.
 */
package com.velleren.user.mandobak.fragments;

import android.Manifest;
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
import android.view.KeyEvent;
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
import com.velleren.user.mandobak.Api_Service;
import com.velleren.user.mandobak.Config;
import com.velleren.user.mandobak.ConnectionDetection;
import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.beans.Messages_Response;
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

public class Chat extends Fragment {
    Toolbar toolbar;
    View view;
    TextView title,txt_timer,cancel;
    ImageView back,menu,send,record;
    FragmentManager fragmentManager;
    /**
     * lang comes from the stored settings in init and is sent with every request; order_id and
     * client_id come from the arguments. client_id is only logged here, and requests carry the
     * stored user's id instead.
     */
    String lang,order_id,client_id;
    AppCompatActivity activity1;
    Context context;
    EditText comment;
    Typeface typeface;
    /**
     * container receives one row per message; image is a view hidden as soon as the first row is
     * added.
     */
    LinearLayout container,image;
    ScrollView scrollView;
    LayoutInflater inflate;
    ProgressBar progressBar;
    ConnectionDetection connectionDetection;
    /**
     * The loaded messages in server order; a voice row's view id is its index here. Stays null
     * when no history was loaded, until an upload creates the list.
     */
    ArrayList<Messages_Response.Messages_Model> messages;
    /**
     * id is the view id, as a string, of the voice row last tapped, or null before any tap and
     * after onPause. path holds the recording file's location, the same one UploadFileToServer
     * builds again.
     */
    String id,path;
    /**
     * 1 while a finished recording waits to be sent: the send button then uploads it instead of
     * sending text.
     */
    int send_record=0;
    /**
     * Milliseconds counted by the recording clock, in steps of 1000; also gates the stop on
     * release.
     */
    int duration_record;
    /**
     * timer drives the recording clock; timer_play moves the bar of the playing voice row every
     * 100 ms and is cancelled before a new one is made and in onPause.
     */
    Timer timer,timer_play;
    MediaRecorder recorder;
    Handler handler_record;
    /**
     * The play button and bar of the row the shared player serves; play_Sound rebinds them when
     * another row is tapped, and onPause and the completion listener reset them.
     */
    ImageView play;
    SeekBar seekBar;
    /**
     * flag_record is 1 while the recorder runs. flag_play is 1 from a row's start until it pauses,
     * completes or the screen pauses, including while the stream still prepares.
     */
    int flag_record=0,flag_play=0;
    /**
     * Created on the first voice tap and reset for later rows.
     */
    MediaPlayer player;
    // The playing row's position, kept between taps so that play after pause resumes there.
    int[] current_position = {0};

    /**
     * Packs both ids into the arguments Bundle; onCreate reads them back, and Android restores
     * arguments when it recreates the fragment.
     */
    public static Chat newInstance(String client_id, String order_id) {
        Chat fragment = new Chat();
        Bundle args = new Bundle();
        args.putString("client_id", client_id);
        args.putString("order_id",order_id);
        fragment.setArguments(args);
        return fragment;
    }
    public Chat() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null.
        if (getArguments() != null) {
            order_id=getArguments().getString("order_id");
            client_id=getArguments().getString("client_id");
        }
    }
    @Override
    public void onPause() {
        // Leaving the screen stops playback and resets the current row's bar and icon. A stopped
        // player cannot start again, so id null makes the next tap prepare it afresh.
        if(timer_play!=null) timer_play.cancel();
        // A paused player (flag_play 0) is left as it is with id kept, so tapping the same row
        // after returning resumes from current_position with a new timer.
        if(player!=null&&flag_play==1)
        {
            player.stop();
            id=null;
            seekBar.setProgress(0);
            play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            flag_play=0;
        }
        super.onPause();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored before init, which looks its children up through it.
        view=inflater.inflate(R.layout.fragment_chat, container, false);
        init();
        Log.d("jjjjjjj",client_id+"/"+order_id);
        // With no connection the history is not requested and the list stays empty.
        if(connectionDetection.isConnected())
        {
            get_Messages();
        }
        else
            Toast.makeText(getContext(),getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The scroll is posted so it runs after the next layout pass, when the content
                // height is current. Returning false leaves the editor action to its default
                // handling.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                return false;
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finished recording is waiting: restore the text input, then upload the clip.
                if(send_record==1)
                {
                    cancel.setVisibility(View.INVISIBLE);
                    txt_timer.setVisibility(View.INVISIBLE);
                    comment.setVisibility(View.VISIBLE);
                    send.setImageDrawable(context.getResources().getDrawable(R.drawable.send));
                    // Back in text mode, the next tap sends text, whatever the upload's outcome.
                    send_record=0;
                    new UploadFileToServer().execute("") ;
                }else
                {
                    // The length check already rules out empty text, so any text of one or more
                    // characters, spaces included, is sent. The field clears at once; the bubble
                    // appears only when the server accepts the message.
                    if(comment.getText().toString().length()>=1&&!comment.getText().toString().equals(""))
                    {
                        add_comment(comment.getText().toString());
                        comment.setText("");
                    }
                }
            }
        });
        // Listen if our EditText is on the TouchEvent
        comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only when the touched view's id matches R.id.m: the parent is told not to
                // intercept, so scroll gestures go to the field and not the ScrollView until the
                // finger lifts. Returning false lets the field handle the touch as usual.
                if (v.getId() == R.id.m) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("IMAGE", "motion event: " + event.toString());
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Without the mic permission a press only asks for it, under request code
                        // 5000, and records nothing; the user presses again once it is granted.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 5000);
                        } else {
                            // flag_record 0 means no recorder is running, so a second press cannot
                            // start another.
                            if(flag_record==0)
                            {
                                // Recording starts 100 ms after touch-down, together with a short
                                // vibration as a cue. A release before that point cancels the start.
                                handler_record.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                                Vibrator vibrator = ( Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                                vibrator.vibrate(100);
                                                comment.setVisibility(View.INVISIBLE);
                                                cancel.setVisibility(View.VISIBLE);
                                                txt_timer.setVisibility(View.VISIBLE);
                                                txt_timer.setText("00:00");
                                                // The first tick runs with no delay, so the count
                                                // reads 1000 almost at once and grows by 1000 each
                                                // second. Ticks come on a timer thread and are moved
                                                // to the UI thread to touch the view.
                                                timer=new Timer();

                                                duration_record=0;
                                                timer.scheduleAtFixedRate(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        activity1.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                               duration_record=duration_record+1000;
                                                                // Minutes, then the seconds left over: 65000 ms
                                                                // gives 1 minute and 65 - 60 = 5 seconds, shown as
                                                                // 01:05.
                                                                String s=String.format("%02d:%02d",         TimeUnit.MILLISECONDS.toMinutes( duration_record),
                                                                        TimeUnit.MILLISECONDS.toSeconds(duration_record) -
                                                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes( duration_record))
                                                                );
                                                                txt_timer.setText(s);
                                                            }
                                                        });
                                                    }
                                                }, 0,1000);
                                                record.setImageDrawable(context.getResources().getDrawable(R.drawable.mic_orange));
                                                send.setImageDrawable(context.getResources().getDrawable(R.drawable.send_record));
                                                // MediaRecorder needs source, format, output file
                                                // and encoder set in this order, then prepare before
                                                // start. Each recording is written to the same file
                                                // in external storage, replacing the last one.
                                                recorder = new MediaRecorder();
                                                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                                recorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/myrecording" + ".MPEG_4");
                                                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myrecording" + ".MPEG_4";
                                                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                                                recorder.prepare();
                                                recorder.start();
                                                // Set only after start succeeded, so the touch
                                                // release and onStop stop the recorder only when it
                                                // really runs.
                                                flag_record=1;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // No recording: back to the text field as before the press.
                                            timer.cancel();
                                            recorder.release();
                                            comment.setVisibility(View.VISIBLE);
                                            cancel.setVisibility(View.INVISIBLE);
                                            txt_timer.setVisibility(View.INVISIBLE);
                                            record.setImageDrawable(context.getResources().getDrawable(R.drawable.mic));
                                            send.setImageDrawable(context.getResources().getDrawable(R.drawable.send));
                                            Toast.makeText(context,context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }, 100);
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Drops the pending start, so a release within 100 ms of the press records
                        // nothing.
                        handler_record.removeCallbacksAndMessages(null);
                        // Stops only a running recorder whose clock has ticked; since the first
                        // tick adds 1000 at once, duration_record > 200 holds just after start.
                        // The clock text and cancel label stay shown until send is tapped.
                        if (recorder != null&&flag_record==1&& duration_record>200) {
                            recorder.stop();
                            recorder.release();
                            record.setImageDrawable(context.getDrawable(R.drawable.mic));
                            flag_record=0;
                            timer.cancel();
                            // Marks the clip ready; the next send tap uploads it.
                            send_record=1;

                        }
                    }
                            break;
                }
                // Consuming every event, the down one included, keeps the later move and up events
                // of the gesture coming to this view.
                return true;
            }

        });
        return view;
    }
    private void get_Messages()
    {
        // Asks for the messages of this order with the stored user's id and lang; Retrofit
        // delivers the callback on the main thread, so it can add views directly.
        Api_Service api_service= Config.getClient().create(Api_Service.class);
        api_service.get_messages(SharedPrefManager.getInstance(context).getUser().getId(),order_id,lang).enqueue(new Callback<Messages_Response>() {
            @Override
            public void onResponse(Call<Messages_Response> call, Response<Messages_Response> response) {
                Messages_Response messages_response = response.body();
                // A null body, as on an error status, leaves the screen as it is with no message
                // shown.
                if (messages_response != null) {
                    messages=messages_response.getChats();
                    // An empty or missing list leaves the placeholder view in place.
                    if(messages!=null&&messages.size()>0)
                    {
                        image.setVisibility(View.GONE);
                        for(int i=0; i<messages.size(); i++)
                        {
                            // message_type "1" is a text row and any other value a voice row.
                            // Within each, from_type "1" builds the user's own layout and "2" the
                            // other side's; rows with any other from_type are skipped.
                            if(messages.get(i).getMessage_type().equals("1"))
                            {
                                if(messages.get(i).getFrom_type().equals("1"))
                                {
                                  // from me

                                    RelativeLayout relativeLayout= (RelativeLayout) inflate.inflate(R.layout.my_message, null,false);
                                    TextView text=relativeLayout.findViewById(R.id.text);
                                    text.setText(messages.get(i).getMessage());
                                    text.setTypeface(typeface);

                                    TextView name = relativeLayout.findViewById(R.id.name);
                                    name.setTypeface(typeface);
                                    name.setText(messages.get(i).getClient_name());

                                    TextView date = relativeLayout.findViewById(R.id.date);
                                    date.setTypeface(typeface);
                                    date.setText(messages.get(i).getDate_added());

                                    ImageView image = relativeLayout.findViewById(R.id.image);
                                    // The avatar loads only for a non-empty URL; a failed load
                                    // shows app_icon.
                                    if (messages.get(i).getClient_image() != null && !messages.get(i).getClient_image().equals(""))
                                        Glide.with(context).load(messages.get(i).getClient_image()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(image);

                                    container.addView(relativeLayout);
                                }else if(messages.get(i).getFrom_type().equals("2"))
                                {
                                    // from sofra

                                    RelativeLayout relativeLayout= (RelativeLayout) inflate.inflate(R.layout.sofra_message, null,false);
                                    TextView text=relativeLayout.findViewById(R.id.text);
                                    text.setText(messages.get(i).getMessage());
                                    text.setTypeface(typeface);

                                    TextView date = relativeLayout.findViewById(R.id.date);
                                    date.setTypeface(typeface);
                                    date.setText(messages.get(i).getDate_added());

                                    TextView name = relativeLayout.findViewById(R.id.name);
                                    name.setTypeface(typeface);
                                    // The label, then the name in brackets and a colon, as in
                                    // label (name) :.
                                    name.setText(context.getResources().getString(R.string.mandoober)+" ("+messages.get(i).getMandoob_name()+") :");

                                    ImageView image = relativeLayout.findViewById(R.id.image);
                                    if (messages.get(i).getMandoob_image() != null && !messages.get(i).getMandoob_image().equals(""))
                                        Glide.with(context).load(messages.get(i).getMandoob_image()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(image);

                                    container.addView(relativeLayout);

                                }
                            }else
                            {
                                if(messages.get(i).getFrom_type().equals("1"))
                                {
                                    RelativeLayout relativeLayout= (RelativeLayout)  inflate.inflate(R.layout.voice_my_message, null,false);
                                    // The row id is the message index, so the click handler can
                                    // fetch its model with messages.get; an upload continues the
                                    // sequence with messages.size().
                                    relativeLayout.setId(i);
                                    final ImageView play = relativeLayout.findViewById(R.id.play);
                                    final ImageView image = relativeLayout.findViewById(R.id.image);
                                    SeekBar seekBar = relativeLayout.findViewById(R.id.seekBar1_f);

                                    TextView name = relativeLayout.findViewById(R.id.name);
                                    name.setTypeface(typeface);
                                    name.setText(messages.get(i).getClient_name());
                                    if (messages.get(i).getClient_image() != null && !messages.get(i).getClient_image().equals(""))
                                        Glide.with(context).load(messages.get(i).getClient_image()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(image);

                                    play.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // play_Sound runs before id is updated, so inside it
                                            // id still names the previously tapped row; that is
                                            // how it tells a new row from the same one.
                                            play_Sound(String.valueOf(relativeLayout.getId()),relativeLayout,messages.get(relativeLayout.getId()));
                                            id= String.valueOf(relativeLayout.getId());
                                        }
                                    });
                                    container.addView(relativeLayout);

                                }else if(messages.get(i).getFrom_type().equals("2"))
                                {
                                    // from sofra
                                    RelativeLayout relativeLayout= (RelativeLayout)  inflate.inflate(R.layout.sofra_voive_item, null,false);
                                    // Same index scheme as the user's own voice rows.
                                    relativeLayout.setId(i);
                                    final ImageView play = relativeLayout.findViewById(R.id.play);
                                    final ImageView image = relativeLayout.findViewById(R.id.image);
                                    SeekBar seekBar = relativeLayout.findViewById(R.id.seekBar1_f);


                                    play.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            play_Sound(String.valueOf(relativeLayout.getId()),relativeLayout,messages.get(relativeLayout.getId()));
                                            id= String.valueOf(relativeLayout.getId());

                                        }
                                    });
                                    TextView name = relativeLayout.findViewById(R.id.name);
                                    name.setTypeface(typeface);
                                    name.setText(context.getResources().getString(R.string.mandoober));
                                    if (messages.get(i).getMandoob_image() != null && !messages.get(i).getMandoob_image().equals(""))
                                        Glide.with(context).load(messages.get(i).getMandoob_image()).apply(new RequestOptions().error(context.getResources().getDrawable(R.drawable.app_icon))).into(image);

                                    container.addView(relativeLayout);

                                }
                            }
                        }
                        // Posted once after all rows are added, so it scrolls to the newest
                        // message after layout.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });

                    }


                }
            }

            @Override
            public void onFailure(Call<Messages_Response> call, Throwable t) {
                Toast.makeText(context,context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();

            }
        });
    }
    private void add_comment(final String txt)
    {
        Api_Service api_service= Config.getClient().create(Api_Service.class);
        // The JSON body carries from_type "1", the same value the history uses for the user's own
        // rows.
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("client_id",SharedPrefManager.getInstance(context).getUser().getId());
        jsonObject.addProperty("order_id",order_id);
        jsonObject.addProperty("from_type","1");
        jsonObject.addProperty("message",txt);
        jsonObject.addProperty("lang",lang);

        api_service.send_message(jsonObject).enqueue(new Callback<Messages_Response>() {
            @Override
            public void onResponse(Call<Messages_Response> call, Response<Messages_Response> response) {
                // An error status leaves the body null: the message was not stored.
                if(response.body()==null)
                {
                    Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_LONG).show();
                    return;
                }
                // The bubble is built from the sent text and the stored user, not from the
                // response body.
                RelativeLayout relativeLayout= (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.my_message, null,false);
                TextView text=relativeLayout.findViewById(R.id.text);
                text.setText(txt);
                text.setTypeface(typeface);

                TextView name = relativeLayout.findViewById(R.id.name);
                name.setTypeface(typeface);
                // Name and avatar come from the stored user; the avatar shows app_icon while it
                // loads and if it fails.
                name.setText(SharedPrefManager.getInstance(context).getUser().getName());

                ImageView image = relativeLayout.findViewById(R.id.image);
                if (SharedPrefManager.getInstance(context).getUser().getImage() != null && !SharedPrefManager.getInstance(context).getUser().getImage().equals(""))
                    Glide.with(context).load(SharedPrefManager.getInstance(context).getUser().getImage()).apply(new RequestOptions().placeholder(context.getResources().getDrawable(R.drawable.app_icon)).error(context.getResources().getDrawable(R.drawable.app_icon))).into(image);
                container.addView(relativeLayout);
                // The local ImageView named image shadows the empty-chat placeholder field.
                Chat.this.image.setVisibility(View.GONE);

                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }

            @Override
            public void onFailure(Call<Messages_Response> call, Throwable t) {
                Toast.makeText(context, context.getResources().getString(R.string.errortryagain), Toast.LENGTH_LONG).show() ;
            }
        });

    }
    private void init() {
        // Must run after the view is inflated and while the fragment is attached, since it reads
        // getActivity(), getContext() and view.
        activity1= (AppCompatActivity) getActivity();
        context=getContext();
        connectionDetection=new ConnectionDetection(context);
        fragmentManager = activity1.getSupportFragmentManager();
        // The toolbar belongs to the activity, not this fragment's view; its title and back button
        // are set for the chat screen.
        toolbar = getActivity().findViewById(R.id.toolbar);
        title=toolbar.findViewById(R.id.toolbar_title1);
        menu=toolbar.findViewById(R.id.menu);
        back=toolbar.findViewById(R.id.back);
        title.setText(context.getResources().getString(R.string.chat));
        back.setVisibility(View.VISIBLE);
        activity1.setSupportActionBar(toolbar);
        lang= SharedPrefManager.getInstance(activity1).getLang();
        // Only "en" and "ar" pick a font; for any other lang, typeface stays null.
        if(lang.equals("en"))
        {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/amaranth.regular.ttf");
        }
        if(lang.equals("ar"))
        {
            typeface = Typeface.createFromAsset(activity1.getAssets(), "fonts/ArbFONTS-beIN Black.ttf");
        }
        title.setTypeface(typeface);

        container=view.findViewById(R.id.container);
        send=view.findViewById(R.id.send);
        if(lang.equals("ar"))
            send.setRotation(180);
        comment=view.findViewById(R.id.comment);
        image=view.findViewById(R.id.image);
        record=view.findViewById(R.id.record);
        scrollView=view.findViewById(R.id.scrollview);
        txt_timer=view.findViewById(R.id.timer);
        cancel=view.findViewById(R.id.cancel);

        comment.setTypeface(typeface);
        inflate=LayoutInflater.from(getContext());
        // Created on the main thread, so the delayed recording start runs on it and can change
        // views.
        handler_record=new Handler();

        progressBar=view.findViewById(R.id.progressBar);
        // Tints the spinner with the primary colour; onPostExecute hides it once an upload answer
        // parses.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }
    /**
     * Drives the shared player for a tapped voice row. A row other than id stops whatever plays,
     * rebinds play and seekBar to the new row and prepares its audio from the model's message URL;
     * the same row pauses when flag_play is 1 and resumes from current_position when it is 0.
     */
    private void play_Sound(String clicked_id, final View layout, final Messages_Response.Messages_Model model)
    {
        if(!clicked_id.equals(id))
        {
            // The old row is still bound to play and seekBar here, so its icon and bar are reset
            // before the rebinding below.
            if(player!=null&&flag_play==1)
            {
                current_position[0] =0;
                player.stop();
                seekBar.setProgress(0);
                play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                flag_play=0;
            }
            play = layout.findViewById(R.id.play);
            seekBar = layout.findViewById(R.id.seekBar1_f);
            // A one-element array so the prepared and timer callbacks can store and read the
            // duration.
            final int[] duration = {0};
            if(flag_play==0)
            {
            try {
                // For voice messages the message field holds the audio's URL, as file_path does
                // after an upload.
                Uri uri = Uri.parse(model.getMessage());
                // One player serves every row, reset for each, so no native player is left behind.
            if(player!=null) player.reset(); else player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
                // Completion resets the row and current_position, so the next tap on it, with id
                // unchanged, starts again from 0.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        flag_play=0;
                        play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                        seekBar.setProgress(0);
                        current_position[0] =0;
                    }
                });
                // The prepared callback comes through the looper, so the listener set below
                // still hears it.
                             player.prepareAsync();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
                // Set before preparation ends, so the row shows pause while the stream still
                // loads.
                flag_play=1;

                play.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.d("kkkkk","nnnnnnnnnn");

                        // Duration is known only once prepared; the bar's range is in
                        // milliseconds, so a 30 s clip gives max 30000 and progress equals the
                        // playing position.
                        duration[0] = player.getDuration();
                        seekBar.setMax(duration[0]);

                        player.start() ;
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                                if (fromUser&&player!=null) {
                                    current_position[0] =progress;
                                    arg0.setProgress(progress+100);
                                }

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar arg0) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar arg0) {

                            }
                        });
                        // Only one timer moves the bar: an earlier one from another row is
                        // cancelled first.
                        if(timer_play!=null) timer_play.cancel();
                        timer_play = new Timer();
                        timer_play.scheduleAtFixedRate(new TimerTask() {

                            public void run() {
                                // Runs on the timer thread every 100 ms while playing, so
                                // current_position follows playback; the < duration check keeps
                                // the bar under its maximum.
                                if(player!=null&&player.isPlaying()&&player.getCurrentPosition() < duration[0]){
                                    seekBar.setProgress(player.getCurrentPosition());
                                    current_position[0] =player.getCurrentPosition();
                                    Log.d("lllll","position" + String.valueOf(player.getCurrentPosition()));
                                }

                            }

                        }, 0, 100);
                    }
                });

            }else
            {
                Log.d("kkkkk","yyyyyy");
                // Pause: keep the position so a later resume seeks back to it, and show play.
                player.pause();
                flag_play=0;
                current_position[0] =player.getCurrentPosition();
                seekBar.setProgress(current_position[0]);
                play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            }
        }else
        {
            // Same row as last time: resume if paused, pause if playing.
            if(flag_play==0)
            {
                flag_play=1;
                play.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
                Log.d("kkkkk","nnnnnnnnnn");
                // Resumes where it stopped: after a pause at 12500 ms, seekTo(12500) and the bar
                // shows 12500 of the clip's range; after completion both are 0.
                player.seekTo(current_position[0]);
                seekBar.setProgress(current_position[0]);
                player.start() ;


                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                        // Drags count only while paused: the chosen position becomes where the
                        // next resume seeks to.
                        if (fromUser&&player!=null&&!player.isPlaying()) {
                            current_position[0] =progress;
                            arg0.setProgress(progress);
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {

                    }
                });
                // The timer from before the pause ticks idle while paused; it is replaced here.
                if(timer_play!=null) timer_play.cancel();
                timer_play = new Timer();
                timer_play.scheduleAtFixedRate(new TimerTask() {

                    public void run() {
                        if (player.isPlaying() && player.getCurrentPosition() < player.getDuration()) {
                            seekBar.setProgress(player.getCurrentPosition());
                            current_position[0] = player.getCurrentPosition();
                            Log.d("lllll", "position" + String.valueOf(player.getCurrentPosition()));
                        }

                    }

                }, 0, 100);

            }else
            {
                Log.d("kkkkk","yyyyyy");
                player.pause();
                flag_play=0;
                current_position[0] =player.getCurrentPosition();
                seekBar.setProgress(current_position[0]);
                play.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            }
        }


    }
    @Override
    public void onStop() {
        // A recording still running when the screen stops is finished and marked ready, so the
        // next send tap uploads it; unlike the touch release, this needs no clock tick.
        if (recorder != null&&flag_record==1) {
            recorder.stop();
            recorder.release();
            record.setImageDrawable(context.getResources().getDrawable(R.drawable.mic));
            flag_record=0;
            timer.cancel();
            send_record=1;

        }
        super.onStop();
    }

    // Uploading the file to server
    private class UploadFileToServer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs on a background thread, so the blocking HTTP call stays off the main thread.
            return uploadFile();
        }
        private String uploadFile()
        {
            String responseString;
            HttpClient httpclient = new DefaultHttpClient();
            // A multipart POST to add-chat-audio.php under the base URL; its text parts are UTF-8
            // strings.
            HttpPost httppost = new HttpPost(Config.getBaseUrl() + "add-chat-audio.php");
            try
            {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE) ;
                builder.addPart("from_type", new StringBody("1",Charset.forName("UTF-8")));
                builder.addPart("client_id", new StringBody(SharedPrefManager.getInstance(context).getUser().getId(),Charset.forName("UTF-8")));
                builder.addPart("lang", new StringBody(lang,Charset.forName("UTF-8")));
                builder.addPart("order_id", new StringBody(order_id,Charset.forName("UTF-8")));

                // Add the file in the request
                File sourceFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "myrecording"+ ".MPEG_4");

                builder.addPart("audio", new FileBody(sourceFile));

                // Finally add the built entity in your http post
                httppost.setEntity(builder.build());
                Log.d("xxxxxxx"," after  MultipartEntityBuilder ");

                // Blocks until the server answers or the connection fails.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                System.out.println("statusCode "+statusCode);
                // Only 200 counts as success. Any other status returns plain text, which fails
                // JSON parsing in onPostExecute, where it shows the error.
                if (statusCode == HttpStatus.SC_OK) {
                    // Server response
                    responseString  = EntityUtils.toString(r_entity);
                    Log.d("asynccccc","sucess : "+ responseString);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                    Log.d("asynccccc","error : "+ statusCode);

                }
            }
            catch (ClientProtocolException e) {
                // The exception text becomes the result; not being JSON, it ends in the
                // JSONException branch of onPostExecute.
                responseString  = e.toString();

                System.out.println("responseString : " +responseString );
            } catch (IOException e) {
                responseString  = e.toString();

                System.out.println("responseString : " +responseString );
            }

            return responseString;
        }
        @Override
        protected void onPostExecute(String result) {
            if(result!=null)
            {
                try
                {
                    Log.d("xxxxxxx",result);
                    Log.d("asynccccc add eln", "cut string " + result);
                    JSONObject jsonObject=new JSONObject(result);
                    // success 1 means the server stored the clip and returned its URL in
                    // file_path; any other value shows an error toast.
                    int success= (int)jsonObject.get("success");

                    // The spinner is hidden once a JSON answer arrives, whether or not it reports
                    // success.
                    progressBar.setVisibility(View.GONE);
                    if(success==1)
                    {
                        // messages is still null when no history was loaded, for instance with no
                        // connection at start.
                        if (messages == null) messages = new ArrayList<>();
                        RelativeLayout relativeLayout= (RelativeLayout)  inflate.inflate(R.layout.voice_my_message, null,false);
                        // The id is the index the new model gets when it is appended below: with 5
                        // messages loaded the row gets id 5 and the model lands at index 5.
                        relativeLayout.setId(messages.size());
                        final ImageView play = relativeLayout.findViewById(R.id.play);
                        SeekBar seekBar = relativeLayout.findViewById(R.id.seekBar1_f);
                        final ImageView image = relativeLayout.findViewById(R.id.image);
                        image.setVisibility(View.VISIBLE);
                        TextView name = relativeLayout.findViewById(R.id.name);
                        name.setTypeface(typeface);
                        name.setText(SharedPrefManager.getInstance(context).getUser().getName());
                        if (SharedPrefManager.getInstance(context).getUser().getImage() != null && !SharedPrefManager.getInstance(context).getUser().getImage().equals(""))
                            Glide.with(context).load(SharedPrefManager.getInstance(context).getUser().getImage()).apply(new RequestOptions().placeholder(context.getResources().getDrawable(R.drawable.app_icon)).error(context.getResources().getDrawable(R.drawable.app_icon))).into(image);

                        Messages_Response.Messages_Model model=new   Messages_Response.Messages_Model();
                        // The row plays the uploaded file from the URL the server returned.
                        model.setMessage(jsonObject.getString("file_path"));
                        // The new id is the last message id plus one, e.g. "41" becomes "42"; the
                        // first message of an empty chat gets 1.
                        model.setId(String.valueOf(messages.isEmpty() ? 1 : Integer.valueOf(messages.get(messages.size()-1).getId())+1));
                         messages.add(model);
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 // Same lookup as the loaded rows: the row id indexes messages,
                                 // and id is updated only after play_Sound.
                                 play_Sound(String.valueOf(relativeLayout.getId()),relativeLayout,messages.get(relativeLayout.getId()));
                                id= String.valueOf(relativeLayout.getId());

                            }
                        });

                        container.addView(relativeLayout);
                        // Hides the placeholder now that a row exists; the local image above is
                        // the row's avatar.
                        Chat.this.image.setVisibility(View.GONE);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });


                    }
                    else
                        Toast.makeText(context,context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,context.getResources().getString(R.string.errortryagain), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
