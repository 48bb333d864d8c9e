/*
 * Builds the wiretap screen from its layout, reads an audio file name and a hint text from
 * toolData, and wires the play, "can't find" and popup OK buttons. Play clicks toggle playback
 * through the shared AudioUtil, with isAudioPlaying and the button icon kept in step, and a
 * completion listener resets both when the clip ends. A one-shot Timer started in onCreate reveals
 * the "can't find" button after GentUndercoverGlobalConstants.CANT_FIND_DELAY, and onDestroy
 * cancels it. The "can't find" popup opens from that button and closes from its OK button or
 * whenever toggleHintPopup runs.
 */
package com.zalvino.gentundercover.wiretaptool;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Audio wire tap tool implementation
 */
public class WireTapToolActivity extends ToolActivityBase {
    protected static final String TAG = WireTapToolActivity.class.getSimpleName();

    ////////////////// GUI ////////////////
    protected TextView explanationLabel;
    /**
     * Filled from the "cantfindhint" entry of toolData in onCreate and shown as the popup's text.
     */
    protected String cantFindHint;
    protected ImageButton cantFindBtn;
    protected TextView cantFindBtnText;
    protected View cantFindBtnContainer;
    protected LinearLayout cantFindPopup;
    protected Button cantFindPopupBtnOk;
    protected TextView cantFindPopupText;

    ////////////////// LOGIC ////////////////
    protected String audioFilename;
    /**
     * Decides whether the next play click starts or stops audio; cleared both by a stop click and
     * by the completion listener.
     */
    protected boolean isAudioPlaying;
    /**
     * Created in initCantFindTimer during onCreate, so it is set by the time onDestroy cancels it.
     */
    private Timer waitForCantFindTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiretaptool_wire_tap_tool_activity);

        //init base
        View base = findViewById(R.id.wiretaptool_wire_tap_tool_activity_layout);
        initialize(base);

        //init title
        titleLabel.setText("AFLUISTER_RADIO");

        //init gui elements
        explanationLabel = (TextView)findViewById(R.id.wiretaptool_wire_tap_tool_activity_explanation);
        playBtn = (ImageButton)findViewById(R.id.wiretaptool_wire_tap_tool_activity_button_play);
        cantFindBtn = (ImageButton)findViewById(R.id.wiretaptool_wire_tap_tool_activity_button_cant_find);
        cantFindBtnText = (TextView)findViewById(R.id.wiretaptool_wire_tap_tool_activity_button_cant_find_text);
        cantFindBtnContainer = findViewById(R.id.wiretaptool_wire_tap_tool_activity_button_cant_container);
        cantFindPopup = (LinearLayout) findViewById(R.id.wiretaptool_wire_tap_tool_activity_cant_find_popup);
        cantFindPopupText = (TextView) findViewById(R.id.wiretaptool_wire_tap_tool_activity_cant_find_popup_text);
        cantFindPopupBtnOk = (Button) findViewById(R.id.wiretaptool_wire_tap_tool_activity_cant_find_popup_button_ok);

        //init params
        isAudioPlaying = false;
        // Both entries are cast to String, so a toolData value of another type throws
        // ClassCastException here.
        audioFilename = (String) toolData.get("audiofile");
        cantFindHint = (String)toolData.get("cantfindhint");
        cantFindPopupText.setText(cantFindHint);

        //init events
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBtnClicked();
            }
        });

        cantFindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cantFindBtnClicked();
            }
        });

        cantFindPopupBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cantFindHintPopupBtnOkClicked();
            }
        });

        cantFindBtnText.setTypeface(TypeFaces.exoBold());
        explanationLabel.setTypeface(TypeFaces.exoDemiBold());

        //init timer
        initCantFindTimer();
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops the pending task so the "can't find" button is not shown on a destroyed
        // activity; it has no effect if the task already ran.
        waitForCantFindTimer.cancel();
        super.onDestroy();
    }

    private void initCantFindTimer() {
        waitForCantFindTimer = new Timer();
        //show the "can't find" button after five minutes
        waitForCantFindTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onWaitForCantFindTimerFinished();
            }
        }, GentUndercoverGlobalConstants.CANT_FIND_DELAY);
    }

    /**
     * Timer tasks run on the Timer's own background thread, and views may only be changed on the
     * UI thread, so the visibility change is posted with runOnUiThread.
     */
    protected void onWaitForCantFindTimerFinished() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cantFindBtnContainer.setVisibility(View.VISIBLE);
            }
        });
    }


    protected void playBtnClicked() {
        Logger.logDebug(TAG, 3, "play button clicked");

        // On start, the icon flips to stop and the completion listener is registered before
        // playback begins, so a clip that ends on its own returns the flag and icon to the play
        // state.
        if (!isAudioPlaying) {
            Logger.logDebug(TAG, 2, "start playing audio");
            this.isAudioPlaying = true;
            // getIdentifier looks the drawable up by name at run time and returns 0 when no
            // drawable of that name exists.
            playBtn.setImageResource(this.getResources().getIdentifier("wiretap_button_stop", "drawable", this.getPackageName()));

            AudioUtil.sharedAudioUtil().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isAudioPlaying = false;
                    playBtn.setImageResource(getResources().getIdentifier("wiretap_button_play", "drawable", getPackageName()));
                }
            });

            AudioUtil.sharedAudioUtil().playBundleAudio(audioFilename, true);
        }
        else {
            Logger.logDebug(TAG, 2, "stop playing audio");
            // The flag and icon are reset before stopAudio, so the screen shows play even though
            // no completion callback is relied on for a manual stop.
            this.isAudioPlaying = false;
            playBtn.setImageResource(this.getResources().getIdentifier("wiretap_button_play", "drawable", this.getPackageName()));
            AudioUtil.sharedAudioUtil().stopAudio();
        }
    }

    protected void cantFindBtnClicked() {
        Logger.logDebug(TAG, 3, "cant find button clicked");
        // Records an analytics event each time the button is pressed, before the popup is shown.
        FlurryAgent.logEvent("Can't Find : Wiretap");
        showCantFindHintPopup();
    }

    protected void cantFindHintPopupBtnOkClicked() {
        Logger.logDebug(TAG, 3, "can't find hint ok button clicked");
        // INVISIBLE hides the popup but keeps its space in the layout.
        cantFindPopup.setVisibility(View.INVISIBLE);
    }

    protected void showCantFindHintPopup() {
        Logger.logDebug(TAG, 3, "showing cant find hint popup");
        super.showHintPopup(false);
        cantFindPopup.setVisibility(View.VISIBLE);
    }

    @Override
    protected void toggleHintPopup() {
        super.toggleHintPopup();
        cantFindPopup.setVisibility(View.INVISIBLE);     //closing the hint popup closes the cant find popup
    }
}
