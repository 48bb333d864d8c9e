package com.zalvino.gentundercover.mainscreens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.anagramtool.AnagramToolActivity;
import com.zalvino.gentundercover.c14tool.C14ToolActivity;
import com.zalvino.gentundercover.c14tool.C14ToolFoundActivity;
import com.zalvino.gentundercover.hackingtool.HackingToolActivity;
import com.zalvino.gentundercover.hackingtool.HackingToolDecryptedActivity;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverTool;
import com.zalvino.gentundercover.multiplechoicewithtrackingtool.MultipleChoiceWithTrackingToolMCActivity;
import com.zalvino.gentundercover.questiontool.QuestionToolActivity;
import com.zalvino.gentundercover.trackingtool.TrackingToolActivity;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TextUtil;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.wiretaptool.WireTapToolActivity;

/**
 * 
 * The GentUndercoverToolIntroActivity is the first screen when a new tool is opened
 * 
 *
 */
public class GentUndercoverToolIntroActivity extends Activity {
	/**
	 * Declared as a Boolean object, but only ever set to false or to a boolean extra. It goes to
	 * each tool activity and comes back when that tool is cancelled.
	 */
	protected static final String TAG = GentUndercoverTabBarActivity.class.getSimpleName();
	
	protected Boolean hintShown;
	/**
	 * Chooses which screen tool types 1, 4 and 11 open with. It is false until a cancelled tool
	 * result sets it, and it goes back to false once a tool finishes with RESULT_OK.
	 */
	protected Boolean secondScreenOpened = false;
	protected boolean isAudioPlaying;
	protected String toolBriefing;
	protected String toolAudioFilename;
	
	protected View layout;
	
	protected PowerManager.WakeLock wl;
	
	protected GentUndercoverDataController dataController;
	
	// The different screen elements
	protected TextView locationNameLabel;
	protected TextView infoSmallLabel;
	protected ImageButton infoSmallExpandButton;
	protected TextView infoLargeTextView;
	protected ImageButton infoLargeHideButton;
	protected TextView infoLargeHideButtonText;
	protected LinearLayout infoLargeContainer;
	protected TextView briefingTextView;
	protected String toolImageFilename;
	protected ImageView toolImageView;
	protected ImageButton playBtn;
	protected ImageButton openBtn;
	protected TextView openBtnTextView;
	protected ImageButton nextBtn;
	
	// The values of the current location
	protected String locationName;
	protected String locationInfo;
	protected int locationNumber;
	
	// The value for the open button
	protected String openBtnText;
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keep the screen on
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// While held, this lock keeps the screen on at full brightness. onResume acquires it and
		// onPause releases it.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        
		// Set the activity to fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature just above only works because it runs before setContentView;
        // calling it after the content is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Set the activity layout
        setContentView(R.layout.mainscreens_gent_undercover_tool_intro_activity);
        
        // Set the correct layout
        layout = findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_layout);
        
        // Initialise the screen elements
        locationNameLabel = (TextView) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_location_name);
        infoSmallLabel = (TextView) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_info_small_text);
        infoLargeTextView = (TextView) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_info_large_text);
        briefingTextView = (TextView) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_briefing_text);
        infoSmallExpandButton = (ImageButton) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_info_small_button_expand);
        infoLargeHideButton = (ImageButton) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_info_large_button_hide);
        infoLargeHideButtonText = (TextView) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_info_large_button_hide_text);
        infoLargeContainer = (LinearLayout) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_info_large_container);
        toolImageView = (ImageView) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_tool_image);
        openBtn = (ImageButton) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_button_open_tool);
        openBtnTextView = (TextView) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_button_open_tool_text);
        playBtn = (ImageButton) findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_button_play);
        nextBtn = (ImageButton) findViewById(R.id.mainscreens_gent_undercover_tool_intro_button_next);
        
        // Initialise the variable for the tool implementations
        hintShown = new Boolean(false);
        isAudioPlaying = false;
        
        // Set the on click listener as the open button is clicked, this will open the correct tool
        openBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBtnClicked();				
			}
		});
        
        // Set the on click listener for the play button, this will either play or stop the audio
        playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playBtnClicked();
			}
		});
        
        // The next button also opens the tool
        nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextBtnClicked();
			}
		});
        
        // On click listener for the small info label
        infoSmallLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoExpandBtnClicked();
			}
		});
        
        // Button to expand the info frame
        infoSmallExpandButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				infoExpandBtnClicked();				
			}
		});
        
        // Button to hide the info frame
        infoLargeHideButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				infoHideBtnClicked();				
			}
		});
        
        // Set the correct typfaces
		locationNameLabel.setTypeface(TypeFaces.exoDemiBold());
		infoLargeTextView.setTypeface(TypeFaces.exoMediumItalic());
		infoSmallLabel.setTypeface(TypeFaces.exoMediumItalic());
		briefingTextView.setTypeface(TypeFaces.exoMedium());
		infoLargeHideButtonText.setTypeface(TypeFaces.exoDemiBold());
		openBtnTextView.setTypeface(TypeFaces.exoDemiBold());
		
        // If no data controller exists, the screen closes, back to the tab bar that rebuilds the
        // game.
        try {
			dataController = GentUndercoverDataController.getCurrentDataController();
		} catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			finish();
			return;
		}
        
        GentUndercoverLocation location = dataController.getNextLocation();
        // The tool is always taken from the controller's next location. openTool and
        // onActivityResult read it the same way, so all three see the same current tool.
        GentUndercoverTool tool = dataController.getNextLocation().getNextTool();
        
        // Set the global variables
        locationNumber = location.getLocationNumber();
        locationName = location.getLocationName();
        locationInfo = location.getLocationInfo();
        toolBriefing = tool.getToolBriefing();
        toolAudioFilename = tool.getToolAudioFilename();
        // getIdentifier below expects a resource name without its extension, so the file name is
        // stripped before lookup.
        toolImageFilename = tool.getToolImageFilename().replaceAll(".png", ""); // remove .png suffix;
        int toolType = tool.getToolType();
        // openBtnText stays null for any type not listed here. Types 2, 5, 7, 8 and 9 get a label,
        // but openTool has no screen for them, and they finish this activity at once.
        if (toolType == GentUndercoverTool.TOOL_TYPE_WIRETAP)
        	openBtnText = "OPEN AFLUISTER RADIO";
        else if (toolType == GentUndercoverTool.TOOL_TYPE_HACKING)
        	openBtnText = "OPEN HACKING TOOL";
        else if (toolType == GentUndercoverTool.TOOL_TYPE_COMPASS)
        	openBtnText = "OPEN KOMPAS TOOL";
        else if (toolType == GentUndercoverTool.TOOL_TYPE_ANAGRAM)
        	openBtnText = "OPEN ANAGRAMTOOL";
        else if (toolType == GentUndercoverTool.TOOL_TYPE_C14)
        	openBtnText = "OPEN SCANNER";
        else if (toolType == GentUndercoverTool.TOOL_TYPE_PHOTOSCANNER)
        	openBtnText = "OPEN FOTOSCANNER";
		else if (toolType == GentUndercoverTool.TOOL_TYPE_TRACKING)
			openBtnText = "OPEN RADAR TRACKER";
        else if (toolType == GentUndercoverTool.TOOL_TYPE_QR)
        	openBtnText = "OPEN QR TOOL";
        else if (toolType == GentUndercoverTool.TOOL_TYPE_CODE)
        	openBtnText = "OPEN CODE";
		else if (toolType == GentUndercoverTool.TOOL_TYPE_MULTIPLECHOICE)
			openBtnText = "OPEN MULTIPLECHOICE";
		else if (toolType == GentUndercoverTool.TOOL_TYPE_QUESTION)
			openBtnText = "OPEN LAATSTE SPOOR";
		else if (toolType == GentUndercoverTool.TOOL_TYPE_MULTIPLECHOICEWITHTRACKING)
			openBtnText = "OPEN RADAR TRACKER";
        
        // Set the text fields
        locationNameLabel.setText(locationName);
        infoSmallLabel.setText(locationInfo);
        infoLargeTextView.setText(locationInfo);
        briefingTextView.setText(TextUtil.fixNewLineDoubleSlash(toolBriefing)); // need to replace \n with the correct characters
    
        // Set the text fields
        openBtnTextView.setText(openBtnText);
		
        // The drawable is looked up by name at runtime, so tool image names must match a drawable
        // resource.
        toolImageView.setImageResource(this.getResources().getIdentifier(toolImageFilename , "drawable", this.getPackageName()));
        
        // The briefing starts playing as soon as the screen opens; the play button starts out
        // showing the stop icon.
        playAudio();
	}
	
    @Override
	public void onResume() {
		super.onResume();
		wl.acquire();
	}
	
	@Override
	public void onPause() {
		// Released here so the screen is not held on while the tool activity is in front.
		wl.release();
		super.onPause();
	}
	
	@Override
    public void onDestroy(){
		unbindDrawables(layout); // release the drawable resources
		System.gc();
        super.onDestroy();
    }
    
    /**
     * Lock the back button
     */
    @Override
    public void onBackPressed() {
       // do nothing here
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Flurry sessions and event tracking
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
  
    @Override
    public void onStop() {
        super.onStop();
        
        // Flurry sessions
        FlurryAgent.onEndSession(this);
    }
    
    /**
     * Handle the result that comes back from the specific tool activity. If the activity was finished successful
     * go to the next tool in the location, if the activity was finished with a result canceled, go back to this activity
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) 
    {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Only request code 1 is handled, and startActivity(Class) always uses it. On RESULT_OK this
	  // screen is done. Its flags are reset, and the caller learns whether to open the following
	  // tool straight away. On RESULT_CANCELED this screen stays open and takes back the tool's
	  // hint and second-screen state.
	  if (resultCode == Activity.RESULT_OK && requestCode == 1)  {
		  hintShown = false; // reinitialize the hint shown
		  secondScreenOpened = false; // reinitialize the second screen opened
		  Intent output = getIntent();
		  output.putExtra("immediatelyOpenNextTool", dataController.getNextLocation().getNextTool().getImmediatelyOpenNextTool());
		  setResult(Activity.RESULT_OK, output); 
		  finish();
	  } 
	  else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1)  {
		  // Restore the state returned by the tool activity
		  hintShown = data.getBooleanExtra("hintShown", false);
		  secondScreenOpened = data.getBooleanExtra("secondScreenOpened", false);
	  }
	}

    /**
     * Unbind drawables, thus saving memory
     * @param view
     */
	private void unbindDrawables(View view) {
		Logger.logDebug(this, TAG, 3, "unbinding drawables");
		// Clearing the callback drops the drawable's reference to its view so the view can be
		// collected.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are unbound before removeAllViews, because after removal getChildCount is 0
			// and the loop would not run.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * Open the screen that belongs to the type of the current tool
	 */
	protected void openTool() {
		Logger.logDebug(TAG, 0, "opening tool");
		
		// Play the confirmation tone
		AudioUtil.sharedAudioUtil().playBundleAudio("open_tool", true);

		// Set the stopped icon again
		playBtn.setImageDrawable(getResources().getDrawable(R.drawable.button_tool_intro_play));
		// The flag and icon are reset so that after returning, a press on play starts the briefing
		// again instead of trying to stop it.
		isAudioPlaying = false;
		
		GentUndercoverTool tool = dataController.getNextLocation().getNextTool();
		if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_WIRETAP) // wiretap
		{
			startActivity(WireTapToolActivity.class);
		}
		else if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_HACKING) // hacking 
		{
			// After the hacking tool reports that its second screen was opened, the decrypted
			// screen is shown directly.
			if (!secondScreenOpened)
				startActivity(HackingToolActivity.class);
			else
				startActivity(HackingToolDecryptedActivity.class);
		}
		else if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_TRACKING) // tracking 
		{		
			startActivity(TrackingToolActivity.class);
		}
		else if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_C14) // scanner
		{		
			if (!secondScreenOpened)
				startActivity(C14ToolActivity.class);
			else
				startActivity(C14ToolFoundActivity.class);
		}
		else if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_ANAGRAM) // anagram
		{		
			startActivity(AnagramToolActivity.class);
		}
		else if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_QUESTION) // last trail
		{
			startActivity(QuestionToolActivity.class);
		}
		else if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_MULTIPLECHOICE) // multiple choice
		{
			// Return to the calling activity without immediately opening the next tool
			Intent output = getIntent();
			// Type 9 has no screen of its own here. This activity finishes at once with RESULT_OK,
			// so the caller does not open the next tool itself.
			output.putExtra("immediatelyOpenNextTool", false);
			setResult(Activity.RESULT_OK, output); 
			finish();
		}
		else if (tool.getToolType() == GentUndercoverTool.TOOL_TYPE_MULTIPLECHOICEWITHTRACKING) // multiple choice with tracking
		{
			// Type 11 starts with the multiple-choice screen. Once the second screen has been
			// opened it goes straight to tracking.
			if (!secondScreenOpened)
				startActivity(MultipleChoiceWithTrackingToolMCActivity.class);
			else
				startActivity(TrackingToolActivity.class);
		}
		else
		{
			// Return to the calling activity without immediately opening the next tool
			Intent output = getIntent();
			// Any other type, including 2, 5, 7 and 8, finishes this activity in the same way as
			// type 9.
			output.putExtra("immediatelyOpenNextTool", false);
			setResult(Activity.RESULT_OK, output); 
			finish();
		}
	}
	
	/**
	 * Start the given tool activity and wait for its result
	 */
	protected void startActivity(@SuppressWarnings("rawtypes") Class classToStart) // Class is not parameterized
	{
		// An overload of startActivity that takes a Class and always asks for a result, so
		// onActivityResult can tell whether the tool was finished or cancelled.
		Intent intent = new Intent(this.getApplicationContext(), classToStart);
		
		// Pass the hint shown state to the tool activity
		intent.putExtra("hintShown", hintShown);

		// Request code 1 must match the check in onActivityResult. With any other code, the result
		// would be ignored.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Start or stop playing the audio
	 */
	protected void playAudio() {
		// Play or stop the audio
		if (!isAudioPlaying) 
		{
			// The same call both starts and stops playback; isAudioPlaying decides which one
			// happens and must stay in step with the button icon.
			isAudioPlaying = true;
			playBtn.setImageDrawable(getResources().getDrawable(R.drawable.button_tool_intro_stop));
			// Resets the flag and icon when the audio ends by itself, so the next press plays
			// again.
			AudioUtil.sharedAudioUtil().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
				@Override
				public void onCompletion(MediaPlayer mp) {
					isAudioPlaying = false;
					playBtn.setImageDrawable(getResources().getDrawable(R.drawable.button_tool_intro_play));
				}
			});
			AudioUtil.sharedAudioUtil().playBundleAudio(toolAudioFilename, true);
		} 
		else // Stop the audio
		{
			isAudioPlaying = false;
			playBtn.setImageDrawable(getResources().getDrawable(R.drawable.button_tool_intro_play));
			AudioUtil.sharedAudioUtil().stopAudio();
		}
	}
    
	protected void openBtnClicked() {
		Logger.logDebug(TAG, 3, "open button clicked");
		openTool();
	}
	
	protected void nextBtnClicked() {
		Logger.logDebug(TAG, 3, "next button clicked");
		openTool();
	}
	
	protected void infoExpandBtnClicked() {
		Logger.logDebug(TAG, 3, "info expand button clicked");
		infoLargeContainer.setVisibility(View.VISIBLE);
		// The small label is made invisible rather than gone, so the layout around it does not
		// shift when the large panel opens.
		infoSmallLabel.setVisibility(View.INVISIBLE);
	}
	
	protected void infoHideBtnClicked() {
		Logger.logDebug(TAG, 3, "info hide button clicked");
		infoLargeContainer.setVisibility(View.INVISIBLE);
		infoSmallLabel.setVisibility(View.VISIBLE);
	}
	
	protected void playBtnClicked() {
		Logger.logDebug(TAG, 3, "play button clicked");
		playAudio();
	}
	
}
