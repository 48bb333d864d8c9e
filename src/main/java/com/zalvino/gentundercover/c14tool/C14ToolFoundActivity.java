/*
 * Shows the found image named in the tool data and collects the user's answer to pass on to the
 * base class's answer popup. On route 1 the typed text is upper-cased and stripped of spaces, and
 * a Dutch number word from zero to ten is replaced by its digit. On any other route the raw input
 * is stored unchanged. Audio is stopped before the popup opens.
 */
package com.zalvino.gentundercover.c14tool;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class C14ToolFoundActivity extends ToolActivityBase {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c14tool_c14_tool_found_activity);		
    	View v = findViewById(R.id.c14tool_c14_tool_found_activity_layout);
    	initialize(v);
    	
		titleLabel.setText("DNA_SCANNER");		
		
		//Set the image
		String bmpFound = (String) this.toolData.get("foundimage");
		Drawable drawableContent=null;
		try {
			// If loading fails, drawableContent stays null and the image view is shown empty.
			drawableContent = ResourcesUtil.getDrawableFromImageResourceName(bmpFound,this);
		} catch (Exception e) {			
			Logger.logError(this,TAG,"Unable to load found drawable.",e);
		}
		ImageView contentView=(ImageView) findViewById(R.id.c14tool_c14_tool_found_activity_content);
		contentView.setImageDrawable(drawableContent);
		ViewUtil.setInputToCapitalText(this.answerInput);
	}
	
	@Override
	protected void answerBtnClicked(){
		Logger.logDebug(TAG, 3, "answer button clicked");
		
		if (this.dataController.getRoute()==1){
			
			// Maps the number words NUL through TIEN to 0 through 10.
			Map<String,Integer> possibleAnswers=new HashMap<String,Integer>(10);
			possibleAnswers.put("NUL",0);
			possibleAnswers.put("EEN",1);
			possibleAnswers.put("TWEE",2);
			possibleAnswers.put("DRIE",3);
			possibleAnswers.put("VIER",4);
			possibleAnswers.put("VIJF",5);
			possibleAnswers.put("ZES",6);
			possibleAnswers.put("ZEVEN",7);
			possibleAnswers.put("ACHT",8);
			possibleAnswers.put("NEGEN",9);
			possibleAnswers.put("TIEN",10);
			
			String answered = this.answerInput.getText().toString();
			
			Logger.logDebug(TAG,3, "User entered '"+answered+"'");
			
			// Example: " Twee " becomes "TWEE" and is stored as "2"; "ELF" or "7" is not a key, so
			// it is stored as typed after normalising.
			answered=answered.toUpperCase().replaceAll(" ", "");
			if (possibleAnswers.containsKey(answered)){
				this.answer=possibleAnswers.get(answered).toString();
			}
			else this.answer=answered;
			
			Logger.logDebug(TAG,3, "Answer saved as "+this.answer);
		}
		else this.answer=this.answerInput.getText().toString();
			
		
		//stop audio
		AudioUtil.sharedAudioUtil().stopAudio();
		// Runs after this.answer has been set on every path above, so the popup sees the final
		// value.
		this.showAnswerPopup();
	}
}
