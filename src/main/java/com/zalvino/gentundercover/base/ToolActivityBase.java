/*
 * Common screen logic for a single puzzle tool: it loads the current tool's question, hint and
 * answer type from the data controller and sets up the answer field and buttons. It also runs the
 * hint and answer confirmation popups. Subclasses call initialize with their root view; it finds
 * the shared views, wires each button to an overridable handler, then calls initToolData.
 * Confirming an answer stores it on the clue for the next location and finishes with RESULT_OK,
 * while going back finishes with RESULT_CANCELED. Whether the hint was already bought is read
 * from, and written back to, the intent's hintShown extra.
 */
package com.zalvino.gentundercover.base;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverClue;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverTool;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

import java.util.HashMap;

/**
 * Base class for displaying a tool
 */
public abstract class ToolActivityBase extends FullScreenActivityBase {

    protected TextView explanationTextView;
    protected EditText answerInput;
    protected TextView answerBtnText;

    protected GentUndercoverDataController dataController;

    protected ImageButton backBtn;
    protected ImageButton infoBtn;
    protected ImageButton playBtn;
    protected ImageButton answerBtn;

    /**
     * Tool-specific key/value data copied from the current tool in initToolData; this class itself
     * doesn't read it.
     */
    protected HashMap<String, Object> toolData;

    protected FrameLayout hintContainer;

    protected LinearLayout openHintPopup;
    protected Button openHintPopupBtnYes;
    protected Button openHintPopupBtnNo;

    protected LinearLayout hintPopup;
    protected TextView hintPopupText;
    protected Button hintPopupBtnClose;

    protected Dialog answerPopup;

    /**
     * True once the hint has been paid for, either on this screen or as passed in through the
     * hintShown extra; it decides which hint panel opens and is returned on back.
     */
    protected Boolean hintShown;
    /**
     * Whether the hint container is currently showing; toggleHintPopup inverts it.
     */
    protected Boolean isHintOpen;

    protected TextView titleLabel;

    /**
     * Compared with VALUE_TYPE_NUMERIC to choose between a number keyboard and capitalised text
     * input.
     */
    protected int answerValueType;

    protected String question;
    protected String hint;
    protected String answer;

    /**
     * Copied from the tool and returned in the result intent when an answer is confirmed.
     */
    protected boolean immediatelyOpenNextTool;



    /**
     * Must be called with the screen's root view before any button is used; the answer button, its
     * label, the question and the answer field may be missing from a layout and are null-checked,
     * the other views are not.
     */
    protected void initialize(View layoutRoot) {
        Logger.logDebug(TAG, 3, "Initializing tool base");

        // this is the view that is displayed
        layout = layoutRoot;

        // Fonts are applied to the whole tree first; the answer field and button label get their
        // own typefaces further down, overriding this one.
        walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());

        ViewUtil.walkTreeDownSetHideKeyboard(layoutRoot, this);

        titleLabel = (TextView) findViewById(R.id.tool_activity_base_activity_title);

        infoBtn = (ImageButton) findViewById(R.id.tool_activity_base_button_hint);
        backBtn = (ImageButton) findViewById(R.id.tool_activity_base_button_back);
        answerBtn = (ImageButton) findViewById(R.id.tool_activity_base_button_answer);
        answerBtnText = (TextView) findViewById(R.id.tool_activity_base_button_answer_text);

        explanationTextView = (TextView) findViewById(R.id.tool_activity_base_question);
        answerInput = (EditText) findViewById(R.id.tool_activity_base_answer_field);

        hintContainer = (FrameLayout) findViewById(R.id.tool_activity_base_hint_container);

        openHintPopup = (LinearLayout) findViewById(R.id.tool_activity_base_open_hint_popup);
        openHintPopupBtnYes = (Button) findViewById(R.id.tool_activity_base_open_hint_popup_button_yes);
        openHintPopupBtnNo = (Button) findViewById(R.id.tool_activity_base_open_hint_popup_button_no);

        hintPopup = (LinearLayout) findViewById(R.id.tool_activity_base_hint_popup);
        hintPopupText = (TextView) findViewById(R.id.tool_activity_base_hint_popup_text);
        hintPopupBtnClose = (Button) findViewById(R.id.tool_activity_base_hint_popup_button_close);

        // Restores whether the hint was already paid for, so reopening the tool shows the hint
        // without the confirm step or another penalty.
        hintShown = getIntent().getBooleanExtra("hintShown", false);

        // The answer stays empty until the answer button is pressed.
        answer = "";
        isHintOpen = false;

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoBtnClicked();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClicked();
            }
        });

        // Not every tool layout has an answer button, so its listener is set only when one exists.
        if (answerBtn != null)
        {
            answerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerBtnClicked();
                }
            });
        }


        openHintPopupBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHintYesBtnClicked();
            }
        });
        openHintPopupBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHintNoBtnClicked();
            }
        });
        hintPopupBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintCloseBtnClicked();
            }
        });

        // change the font of the answer input and the answer button text
        if (answerInput != null)
            answerInput.setTypeface(TypeFaces.exoMedium());

        if (answerBtnText != null)
            answerBtnText.setTypeface(TypeFaces.exoBold());


        // Without a data controller the method returns here, leaving question and hint unset and
        // the answer button in its layout state.
        try {
            dataController = GentUndercoverDataController.getCurrentDataController();
        } catch (DataControllerNotInitializedException e) {
            Logger.logError(this, TAG, "Data controller not initialized!");
            return; // can't really do anything
        }

        // Fills question, hint, answer type, toolData and immediatelyOpenNextTool, which the lines
        // below put into the views.
        initToolData();

        if (explanationTextView != null)
            explanationTextView.setText(question);

        hintPopupText.setText(hint);

        if (answerInput != null)
        {
            // dynamically set keyboard based on answer type (1 = number)
            if (answerValueType == GentUndercoverGlobalConstants.VALUE_TYPE_NUMERIC) {
                Logger.logDebug(TAG, 3, "Set keyboard type to NUMBER");
                answerInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            }
            else {
                ViewUtil.setInputToCapitalText(answerInput);
            }

            // listen to changes on the input
            answerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    Logger.logDebug(TAG, 3, "Input Text changed");
                    // The answer button follows the field: any non-empty text enables it, and
                    // clearing the text disables it again.
                    if (s.length() > 0) {
                        Logger.logDebug(TAG, 3, "Enable answer button : '" + s + "'");
                        setAnswerButtonEnabled(true);

                    }
                    else {
                        Logger.logDebug(TAG, 3, "Disable answer button : '" + s + "'");
                        setAnswerButtonEnabled(false);
                    }

                }
            });
        }


        // Starts disabled because the field is still empty at this point.
        setAnswerButtonEnabled(false);

    }

    /**
     * Disabling greys the button's label as well as the button itself, using the disabled text
     * colour.
     */
    protected void setAnswerButtonEnabled(boolean state)
    {
        if (answerBtn != null)
            answerBtn.setEnabled(state);

        if (answerBtnText != null)
        {
            if (state)
            {
                answerBtnText.setTextColor(getResources().getColor(R.color.text_fg));
            }
            else
            {
                answerBtnText.setTextColor(getResources().getColor(R.color.text_fg_disabled));
            }
        }

    }

    /**
     * Loads the tool data from the data controller
     */
    protected void initToolData()
    {
        Logger.logDebug(TAG, 3, "initializing base tool data");

        // Reads the next tool of the next location; each result is used directly, so both must
        // exist and the tool must have a next hint.
        GentUndercoverLocation nextLocation = dataController.getNextLocation();
        GentUndercoverTool nextTool = nextLocation.getNextTool();

        // load tool data from data controller
        answerValueType = dataController.getSettings().getAnswerValueType();
        question = nextTool.getToolQuestion();
        // Only the value of the tool's next hint is kept; it becomes the hint popup text.
        hint = nextTool.getNextHint().getHintValue();
        immediatelyOpenNextTool = nextTool.getImmediatelyOpenNextTool();
        toolData = nextTool.getToolData();

        Logger.logDebug(TAG, 3, "initializing tool-specific tool data");
    }


    protected void answerBtnClicked() {

        Logger.logDebug(TAG, 3, "answer button clicked");
        // Captures the typed text before the popup opens, since the popup shows and stores this
        // answer.
        answer = answerInput.getText().toString();

        // stop audio when user pressed a button
        AudioUtil.sharedAudioUtil().stopAudio();

        showAnswerPopup();
    }

    @Override
    protected void backBtnClicked() {

        Logger.logDebug(TAG, 3, "back button clicked");

        // stop audio when user pressed a button
        AudioUtil.sharedAudioUtil().stopAudio();

        // getIntent returns the same intent object each time, so the extras set here travel with
        // the cancelled result, including whether the hint was bought.
        Intent myIntent = getIntent();
        myIntent.putExtra("hintShown", hintShown);
        myIntent.putExtra("secondScreenOpened", false);
        this.setResult(RESULT_CANCELED, getIntent());
        this.finish();
    }

    protected void infoBtnClicked() {
        Logger.logDebug(TAG, 3, "info button clicked");

        toggleHintPopup();
    }

    /**
     * Declining closes the whole hint container without charging the penalty.
     */
    protected void openHintNoBtnClicked() {
        Logger.logDebug(TAG, 3, "open hint no button clicked");

        showHintPopup(false);
    }

    protected void openHintYesBtnClicked() {
        Logger.logDebug(TAG, 3, "open hint yes button clicked");
        // Marks the hint as bought before charging, so later openings skip straight to the hint
        // panel.
        hintShown = true;
        // opening the hint costs time on the countdown timer
        dataController.getCountDownTimer().substractTimeFromTimer(GentUndercoverGlobalConstants.HINT_PENALTY);


        // Swaps the confirm panel for the hint panel inside the same container.
        hintContainer.setVisibility(View.VISIBLE);
        openHintPopup.setVisibility(View.INVISIBLE);
        hintPopup.setVisibility(View.VISIBLE);
        setHintButtonActive(true);
    }

    protected void hintCloseBtnClicked() {
        Logger.logDebug(TAG, 3, "hint close button clicked");

        showHintPopup(false);
    }

    /**
     * Because isHintOpen tracks the container, pressing the info button alternates between opening
     * and closing it.
     */
    protected void toggleHintPopup() {
        showHintPopup(!isHintOpen);
    }


    /**
     * Closing hides the container and resets the icon. Opening shows the confirm panel while the
     * hint is unbought, or the hint itself once it is. Example: the first press with hintShown
     * false shows the confirm panel; after Yes, closing and pressing again shows the hint
     * directly.
     */
    protected void showHintPopup(boolean show) {
        if (show == false) {
            hintContainer.setVisibility(View.INVISIBLE);
            setHintButtonActive(false);
            isHintOpen = false;
        }
        else {
            if (hintShown == false) {
                Logger.logDebug(TAG, 3, "showing open hint popup");
                hintContainer.setVisibility(View.VISIBLE);
                openHintPopup.setVisibility(View.VISIBLE);
                hintPopup.setVisibility(View.INVISIBLE);
            }
            else {
                Logger.logDebug(TAG, 3, "showing hint popup");
                hintContainer.setVisibility(View.VISIBLE);
                openHintPopup.setVisibility(View.INVISIBLE);
                hintPopup.setVisibility(View.VISIBLE);
            }
            setHintButtonActive(true);
            isHintOpen = true;
        }
    }

    /**
     * Picks the drawable by name at run time, showing the active icon while the hint container is
     * open.
     */
    protected void setHintButtonActive(boolean active) {
        if (active) {
            infoBtn.setImageResource(getResources().getIdentifier("background_button_active_tip", "drawable", getPackageName()));
        }
        else {
            infoBtn.setImageResource(getResources().getIdentifier("background_button_tip", "drawable", getPackageName()));
        }
    }


    protected void showAnswerPopup() {
        Logger.logDebug(TAG, 3, "showing answer popup");


        // Any earlier popup is dismissed first, so only one answer dialog exists at a time.
        if (answerPopup != null) {
            answerPopup.dismiss();
            answerPopup = null;
        }

        answerPopup = new Dialog(this, R.style.seeThroughDialogStyle);
        answerPopup.setContentView(R.layout.popup_answer);

        TextView textView = (TextView)answerPopup.findViewById(R.id.popup_answer_text);
        // The prompt quotes the captured answer so the player can check it before sending.
        String popupText = "Stuur '" + answer + "' door naar Interpol?";
        textView.setText(popupText);

        ImageButton btnNo = (ImageButton)answerPopup.findViewById(R.id.popup_answer_button_no);
        TextView btnNoText = (TextView)answerPopup.findViewById(R.id.popup_answer_button_no_text);
        // No only closes the popup; the typed answer stays in the field.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerPopup.dismiss();
                answerPopup = null;
            }
        });

        ImageButton btnYes = (ImageButton)answerPopup.findViewById(R.id.popup_answer_button_yes);
        TextView btnYesText = (TextView)answerPopup.findViewById(R.id.popup_answer_button_yes_text);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerPopup.dismiss();
                answerPopup = null;

                // player provided their answer. Store it
                GentUndercoverClue clueForTool = dataController.getClueForLocation(dataController.getNextLocation());
                clueForTool.setValue(answer);
                dataController.updateClue(clueForTool);


                // go back to the calling activity
                Intent myIntent = getIntent(); // gets the previously created intent
                // Passes the tool's immediatelyOpenNextTool flag back with the RESULT_OK result.
                myIntent.putExtra("immediatelyOpenNextTool", immediatelyOpenNextTool);
                setResult(RESULT_OK,getIntent());
                finish();

            }
        });

        // Popup text uses the same demi-bold face that initialize applied to the screen.
        textView.setTypeface(TypeFaces.exoDemiBold());
        btnNoText.setTypeface(TypeFaces.exoDemiBold());
        btnYesText.setTypeface(TypeFaces.exoDemiBold());

        answerPopup.show();

    }





}
