/*
 * Runs the final code-entry screen, where the player types the combined code built from their
 * clues. onCreate gets the shared data controller and builds five clue elements whose layout order
 * depends on the route. It then sets the route's texts and fonts, picks a numeric or capital-text
 * keyboard from the answer value type, fills the clue labels and wires the submit button. Each
 * submit hides the keyboard, counts the attempt and runs checkAnswers. A correct code opens the
 * correct-answer screen, the first two wrong codes mark each clue and add its extra hint, and a
 * third wrong code opens the incorrect-answer screen.
 */
package com.zalvino.gentundercover.endscreens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.mainscreens.GentUndercoverCluesActivity;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverClue;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class GentUndercoverEnterCodeActivity extends FullScreenActivityBase
{
	
	protected final static String			TAG	= GentUndercoverCluesActivity.class.getSimpleName();
	protected GentUndercoverDataController	dataController;
	protected Dialog						helpPopup;
	protected EditText						answerText;
	/**
	 * Counts submits made on this instance. It starts at 0 and is raised before each check, so the
	 * first wrong answer sees 1.
	 */
	protected int							numberOfTries;
	/**
	 * clue1 to clue5 belong to clue ids 0 to 4 in updateAnswerLabels and checkAnswers, not to
	 * on-screen layout positions.
	 */
	protected GentUndercoverEnterCodeClueElement	clue1;
	protected GentUndercoverEnterCodeClueElement	clue2;
	protected GentUndercoverEnterCodeClueElement	clue3;
	protected GentUndercoverEnterCodeClueElement	clue4;
	protected GentUndercoverEnterCodeClueElement	clue5;
	
	public GentUndercoverEnterCodeActivity()
	{
		numberOfTries = 0;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// get the dataController, stop if it wasn't initialized:
		try
		{
			dataController = GentUndercoverDataController.getCurrentDataController();
		}
		catch(final DataControllerNotInitializedException e)
		{
			Logger.logError(this, TAG, "Data controller not initialized!");
			// This return comes before setContentView, so the screen has no layout and the clue
			// and answer fields stay null.
			return;
		}
		// The value type is passed to every clue element and also decides the keyboard type
		// further down.
		final int answerValueType = dataController.getSettings().getAnswerValueType();
		
		setContentView(R.layout.endscreens_gent_undercover_enter_code_activity);
		layout = findViewById(R.id.endscreens_gent_undercover_enter_code_activity_layout);
		
		// find the clue elements, the order of the layouts depends on the route:
		if(dataController.getRoute() == 1)
		{
			// On route 1, clue ids 0 to 4 map to layouts 1 to 5 in order.
			clue1 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_1_layout), this, answerValueType);
			clue2 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_2_layout), this, answerValueType);
			clue3 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_3_layout), this, answerValueType);
			clue4 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_4_layout), this, answerValueType);
			clue5 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_5_layout), this, answerValueType);
		}
		else
		{
			// On other routes, ids 0 and 1 keep layouts 1 and 2, while ids 2, 3 and 4 go to
			// layouts 5, 3 and 4.
			clue1 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_1_layout), this, answerValueType);
			clue2 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_2_layout), this, answerValueType);
			clue3 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_5_layout), this, answerValueType);
			clue4 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_3_layout), this, answerValueType);
			clue5 = new GentUndercoverEnterCodeClueElement(findViewById(R.id.endscreens_gent_undercover_enter_code_clue_4_layout), this, answerValueType);
		}
		
		// find the views:
		final TextView explanationText = (TextView) findViewById(R.id.endscreens_gent_undercover_enter_code_explanation);
		final TextView questionText = (TextView) findViewById(R.id.tool_activity_base_question);
		final TextView answerButtonText = (TextView) findViewById(R.id.tool_activity_base_button_answer_text);
		answerText = (EditText) findViewById(R.id.tool_activity_base_answer_field);
		final View submitButton = findViewById(R.id.tool_activity_base_button_answer);
		
		ViewUtil.walkTreeDownSetHideKeyboard(layout, this);
		
		// set texts:
		if(dataController.getRoute() == 1)
		{
			explanationText.setText("DE BANKCODE BESTAAT UIT 5 CIJFERS, IN VOLGORDE VAN JE LOCATIES");
			questionText.setText("OPEN DE KLUIS, VOER CIJFERS IN");
			answerButtonText.setText("OPEN");
		}
		else
		{
			explanationText.setText("DE EERSTE LETTERS VAN JE BEWIJS VORMEN HET CODEWOORD");
			questionText.setText("RESET ALARMSYSTEEM, VOER CODEWOORD IN");
			answerButtonText.setText("RESET");
		}
		// The whole tree gets the bold face first, then the two texts below are switched to
		// demi-bold. Reversing this order would let the tree walk overwrite them.
		walkTreeDownUpdateFonts(layout, TypeFaces.exoBold());
		explanationText.setTypeface(TypeFaces.exoDemiBold());
		questionText.setTypeface(TypeFaces.exoDemiBold());
		
		// set the keyboard type:
		if(answerValueType == GentUndercoverGlobalConstants.VALUE_TYPE_NUMERIC)
		{
			Logger.logDebug(TAG, Log.DEBUG, "Set keyboard type to NUMBER");
			// Only the numeric value type gets a number keyboard; any other type falls to
			// capital-text input.
			answerText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else
		{
			ViewUtil.setInputToCapitalText(answerText);
		}
		
		// This must run after the five clue elements exist, since it writes into them.
		updateAnswerLabels();
		
		// set submit button behaviour:
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(final View v)
			{
				submitButtonClicked();
			}
		});
		
		// Logs a "Finished" analytics event with the remaining-time text each time onCreate gets
		// past the controller check.
		final Map<String, String> timePlayedParams = new HashMap<String, String>();
		timePlayedParams.put("Remaining Time", dataController.getTimeRemainingText());
		FlurryAgent.logEvent("Finished", timePlayedParams);
	}
	
	protected void submitButtonClicked()
	{
		Logger.logDebug(TAG, Log.DEBUG, "Submit Button Clicked");
		
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed before checking, so it is hidden when the popup or the next
		// screen appears.
		imm.hideSoftInputFromWindow(answerText.getWindowToken(), 0);
		
		// The count is raised before the check, so it includes this attempt when checkAnswers
		// compares it with 3.
		++numberOfTries;
		checkAnswers();
	}
	
	private void checkAnswers()
	{
		Logger.logDebug(TAG, Log.DEBUG, "Checking Answers");
		
		final boolean incorrectAnswer;
		// Only space characters are removed, and the comparison ignores case, so "ab 12" matches a
		// stored "AB12".
		final String userEntered = answerText.getText().toString().replaceAll(" ", "");
		Logger.logDebug(TAG, Log.DEBUG, "user answered: " + userEntered);
		if(userEntered.equalsIgnoreCase(dataController.getSettings().getCorrectAnswer()))
		{
			incorrectAnswer = false;
		}
		else
		{
			incorrectAnswer = true;
		}
		
		if(incorrectAnswer)
		{
			Logger.logDebug(TAG,
					Log.DEBUG,
					"Wrong answer (" + dataController.getSettings().getCorrectAnswer() + ")");
			// Tries 1 and 2 give feedback; a wrong third try goes to the incorrect-answer screen.
			if(numberOfTries < 3)
			{
				AudioUtil.sharedAudioUtil().playBundleAudio("wrong_code", true);
				
				// After the first wrong try left is 2, giving "POGINGEN"; after the second, left
				// is 1, giving "POGING".
				final int left = 3 - numberOfTries;
				ViewUtil.showOKPopup("FOUT CODEWOORD",
						"JE HEBT NOG " + left + " POGING" + ((left > 1) ? "EN" : "") + ". JE KAN NU BIJ DE FOUTE SPOREN NOG EEN EXTRA TIP OPVRAGEN.",
						this);
				final Map<String, String> wrongCodeParams = new HashMap<String, String>();
				wrongCodeParams.put("User entered", userEntered);
				FlurryAgent.logEvent("Wrong Answer", wrongCodeParams);
				
				// Each clue is judged only on its first character, after removing spaces and
				// uppercasing both sides. For example, a user entry "k erk" against "Kerk" gives
				// "K" versus "K", which counts as correct. An empty entry always counts as wrong.
				// The extra hint is set whether or not the clue is correct.
				for(final GentUndercoverClue clue : dataController.getClues())
				{
					final String correctClueAnswer = clue.getCorrectValue().toUpperCase();
					
					switch(clue.getClueId())
					{
						case 0:
						{
							// This block and the four after it differ only in which element they
							// use.
							final String userClueAnswer = clue1.getText().replaceAll(" ", "").toUpperCase();
							final boolean userAnswerCorrect;
							if((userClueAnswer.length() != 0) && (userClueAnswer.charAt(0) == correctClueAnswer.charAt(0)))
							{
								userAnswerCorrect = true;
							}
							else
							{
								userAnswerCorrect = false;
							}
							clue1.setCorrect(userAnswerCorrect);
							clue1.setHint(clue.getExtraHint());
							Logger.logDebug(TAG, Log.DEBUG, "Clue 1, user=" + userClueAnswer
									+ ", answer=" + correctClueAnswer
									+ ", correct=" + userAnswerCorrect);
							break;
						}
						case 1:
						{
							final String userClueAnswer = clue2.getText().replaceAll(" ", "").toUpperCase();
							final boolean userAnswerCorrect;
							if((userClueAnswer.length() != 0) && (userClueAnswer.charAt(0) == correctClueAnswer.charAt(0)))
							{
								userAnswerCorrect = true;
							}
							else
							{
								userAnswerCorrect = false;
							}
							clue2.setCorrect(userAnswerCorrect);
							clue2.setHint(clue.getExtraHint());
							Logger.logDebug(TAG, Log.DEBUG, "Clue 2, user=" + userClueAnswer
									+ ", answer=" + correctClueAnswer
									+ ", correct=" + userAnswerCorrect);
							break;
						}
						case 2:
						{
							final String userClueAnswer = clue3.getText().replaceAll(" ", "").toUpperCase();
							final boolean userAnswerCorrect;
							if((userClueAnswer.length() != 0) && (userClueAnswer.charAt(0) == correctClueAnswer.charAt(0)))
							{
								userAnswerCorrect = true;
							}
							else
							{
								userAnswerCorrect = false;
							}
							clue3.setCorrect(userAnswerCorrect);
							clue3.setHint(clue.getExtraHint());
							Logger.logDebug(TAG, Log.DEBUG, "Clue 3, user=" + userClueAnswer
									+ ", answer=" + correctClueAnswer
									+ ", correct=" + userAnswerCorrect);
							break;
						}
						case 3:
						{
							final String userClueAnswer = clue4.getText().replaceAll(" ", "").toUpperCase();
							final boolean userAnswerCorrect;
							if((userClueAnswer.length() != 0) && (userClueAnswer.charAt(0) == correctClueAnswer.charAt(0)))
							{
								userAnswerCorrect = true;
							}
							else
							{
								userAnswerCorrect = false;
							}
							clue4.setCorrect(userAnswerCorrect);
							clue4.setHint(clue.getExtraHint());
							Logger.logDebug(TAG, Log.DEBUG, "Clue 4, user=" + userClueAnswer
									+ ", answer=" + correctClueAnswer
									+ ", correct=" + userAnswerCorrect);
							break;
						}
						case 4:
						{
							final String userClueAnswer = clue5.getText().replaceAll(" ", "").toUpperCase();
							final boolean userAnswerCorrect;
							if((userClueAnswer.length() != 0) && (userClueAnswer.charAt(0) == correctClueAnswer.charAt(0)))
							{
								userAnswerCorrect = true;
							}
							else
							{
								userAnswerCorrect = false;
							}
							clue5.setCorrect(userAnswerCorrect);
							clue5.setHint(clue.getExtraHint());
							Logger.logDebug(TAG, Log.DEBUG, "Clue 5, user=" + userClueAnswer
									+ ", answer=" + correctClueAnswer
									+ ", correct=" + userAnswerCorrect);
							break;
						}
						// Ids outside 0 to 4 are logged and skipped, and the loop carries on with
						// the next clue.
						default:
						{
							Logger.logError(this, TAG, "Clue index out of range");
							break;
						}
					}
				}
			}
			else
			{
				// Reached on a wrong answer once numberOfTries is 3 or more.
				FlurryAgent.logEvent("Three incorrect answers");
				
				final Intent intent = new Intent(getApplicationContext(), GentUndercoverIncorrectAnswerActivity.class);
				startActivity(intent);
			}
		}
		else
		{
			// A correct answer is accepted on any try.
			AudioUtil.sharedAudioUtil().playBundleAudio("correct_code", true);
			FlurryAgent.logEvent("Correct Answer");
			
			final Intent intent = new Intent(getApplicationContext(), GentUndercoverCorrectAnswerActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Copies each clue's current value, not its correct value, into the element for its id. Ids
	 * outside 0 to 4 are ignored without a log.
	 */
	protected void updateAnswerLabels()
	{
		Logger.logDebug(TAG, Log.INFO, "Update Answer Labels");
		for(final GentUndercoverClue clue : dataController.getClues())
		{
			if(clue.getClueId() == 0)
			{
				clue1.setText(clue.getValue());
			}
			else if(clue.getClueId() == 1)
			{
				clue2.setText(clue.getValue());
			}
			else if(clue.getClueId() == 2)
			{
				clue3.setText(clue.getValue());
			}
			else if(clue.getClueId() == 3)
			{
				clue4.setText(clue.getValue());
			}
			else if(clue.getClueId() == 4)
			{
				clue5.setText(clue.getValue());
			}
			
		}
	}
	
}
