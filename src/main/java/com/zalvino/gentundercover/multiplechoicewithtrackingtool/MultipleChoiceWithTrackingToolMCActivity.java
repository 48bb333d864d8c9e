/*
 * Shows a three-option multiple-choice question whose answer texts, correct index and hint text
 * come from the inherited toolData map. Each answer button forwards its fixed index to
 * onAnswerClicked. A wrong pick marks that option and shows a warning while the screen stays open.
 * The right pick launches TrackingToolActivity with request code 1, and when it returns,
 * onActivityResult forwards its result code and hintShown flag, adds secondScreenOpened, and
 * closes this screen.
 */
package com.zalvino.gentundercover.multiplechoicewithtrackingtool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.trackingtool.TrackingToolActivity;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

/**
 * Main activity for the multiple choice question tool.
 *
 */
public class MultipleChoiceWithTrackingToolMCActivity extends ToolActivityBase {

    /**
     * Index 0 to 2 of the right option, read in onCreate from the correctanswerindex entry. That
     * entry must be stored as a Float, since it is cast to float and then truncated to int (2.0
     * gives 2); a missing entry yields null, and unboxing it throws NullPointerException.
     */
    protected int correctAnswerIndex = 0;
    protected View wrong0;
    protected View wrong1;
    protected View wrong2;
    protected View wrongAnswerWarning;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity);
        View root = findViewById(R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_layout);
        // initialize runs on the inflated root before the inherited titleLabel and hintPopupText
        // are used below; keep that order when editing.
        initialize(root);
        titleLabel.setText("MEERKEUZEVRAAG");

        // Tool data
        this.correctAnswerIndex = (int)((float) this.toolData.get("correctanswerindex"));

        this.wrongAnswerWarning = this.findViewById(R.id.wrong_answer_warning);
        this.wrong0 = this.findViewById(R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer0_wrong);
        this.wrong1 = this.findViewById(R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer1_wrong);
        this.wrong2 = this.findViewById(R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer2_wrong);

        TextView wrongAnswerWarningText = (TextView) this.findViewById(R.id.wrong_answer_warning_textview);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.background_button_tip);
        // Scales the icon to 40 by 40 pixels, so it is drawn at a fixed size inside the text.
        bitmap = Bitmap.createScaledBitmap(bitmap, 40, 40, true);
        SpannableStringBuilder ssb = new SpannableStringBuilder(wrongAnswerWarningText.getText());
        // The image replaces the last three characters of the warning text; for example, a
        // 20-character text gets the span over 17 to 20. A text shorter than three characters
        // gives a negative start, and setSpan throws.
        ssb.setSpan(new ImageSpan(bitmap),ssb.length()-3,ssb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        wrongAnswerWarningText.setText(ssb, TextView.BufferType.SPANNABLE);
        wrongAnswerWarningText.setTypeface(TypeFaces.exoBold());

        // Hint data
        this.hintPopupText.setText((String) this.toolData.get("multiplechoicehint"));

        // Texts
        TextView textViewAnswer0 = (TextView) this.findViewById((R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer0_text));
        TextView textViewAnswer1 = (TextView) this.findViewById((R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer1_text));
        TextView textViewAnswer2 = (TextView) this.findViewById((R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer2_text));
        textViewAnswer0.setTypeface(TypeFaces.exoBold());
        textViewAnswer1.setTypeface(TypeFaces.exoBold());
        textViewAnswer2.setTypeface(TypeFaces.exoBold());
        textViewAnswer0.setText((String) this.toolData.get("answeroption0"));
        textViewAnswer1.setText((String) this.toolData.get("answeroption1"));
        textViewAnswer2.setText((String) this.toolData.get("answeroption2"));

        // Buttons
        View button0 = this.findViewById(R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer0_button);
        View button1 = this.findViewById(R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer1_button);
        View button2 = this.findViewById(R.id.multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_answer2_button);

        // Each listener passes a fixed index, 0, 1 or 2, matching the option text views above.
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleChoiceWithTrackingToolMCActivity.this.onAnswerClicked(0);
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleChoiceWithTrackingToolMCActivity.this.onAnswerClicked(1);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleChoiceWithTrackingToolMCActivity.this.onAnswerClicked(2);
            }
        });

    }

    private void onAnswerClicked(int answerIndex){

        Logger.logDebug(TAG,1,"Answer " + Integer.toString(answerIndex) + " clicked");

        // If correctAnswerIndex falls outside 0 to 2, no button can match it and every click takes
        // the wrong-answer branch.
        if(answerIndex==this.correctAnswerIndex){

            // CORRECT ANSWER : play audio and open tracking tool
            Logger.logDebug(TAG,1,"Correct Answer");
            AudioUtil.sharedAudioUtil().playBundleAudio("open_tool", true);
            Intent intent = new Intent(getApplicationContext(), TrackingToolActivity.class);
            // hintShown starts false for the tracking screen; request code 1 is the value
            // onActivityResult checks.
            intent.putExtra("hintShown",false);
            startActivityForResult(intent, 1);

        }
        else{

            // WRONG ANSWER : display warning
            Logger.logDebug(TAG,1,"Wrong Answer");
            // Nothing here hides the warning or the markers again, so wrong picks accumulate:
            // choosing 1 and then 2 leaves both wrong1 and wrong2 visible.
            this.wrongAnswerWarning.setVisibility(View.VISIBLE);
            if (answerIndex == 0) this.wrong0.setVisibility(View.VISIBLE);
            if (answerIndex == 1) this.wrong1.setVisibility(View.VISIBLE);
            if (answerIndex == 2) this.wrong2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the results of the tracking tool back to the caller
        if (requestCode == 1) {
            // The result reuses this activity's own launch Intent, so any extras the caller put on
            // it travel back together with secondScreenOpened and hintShown.
            Intent output = this.getIntent();
            output.putExtra("secondScreenOpened",true);
            // data must be non-null here, since getBooleanExtra is called on it directly; a
            // missing hintShown extra reads as false.
            boolean hintShownOnSecondPage = data.getBooleanExtra("hintShown",false);
            output.putExtra("hintShown",hintShownOnSecondPage);

            // The tracking screen's result code is passed on unchanged, and finish returns control
            // to the caller with that result.
            this.setResult(resultCode, output);
            finish();
        }
    }
}
