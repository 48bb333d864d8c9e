/*
 * Shows a question tool screen with a fixed title, an explanation line and an auto-fitting main
 * text. The two texts are read from the tool's data map, and each gets its own typeface.
 * titleLabel and toolData are inherited from the base class and are used only after initialize has
 * received the inflated root.
 */
package com.zalvino.gentundercover.questiontool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.views.AutoFitTextView;

public class QuestionToolActivity extends ToolActivityBase {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.questiontool_question_tool_activity);
		View mainLayout = findViewById(R.id.questiontool_question_toolactivity_layout);
		initialize(mainLayout);
        // The demi-bold face is applied to the whole view tree first, so the setTypeface calls
        // below override it only for the two text views they target.
        walkTreeDownUpdateFonts(mainLayout, TypeFaces.exoDemiBold());
		
        titleLabel.setText("HET LAATSTE SPOOR");
        
		TextView explanationTopTextView = (TextView)findViewById(R.id.questiontool_question_toolactivity_explanation);
		// The cast requires the "explanation" entry to be a String; any other type throws a
		// ClassCastException. The "text" entry below has the same requirement.
		explanationTopTextView.setText((String)toolData.get("explanation"));
		explanationTopTextView.setTypeface(TypeFaces.exoDemiBold());
		
		AutoFitTextView content = (AutoFitTextView)findViewById(R.id.questiontool_question_toolactivity_maincontent);
		content.setText((String)toolData.get("text"));
		content.setTypeface(TypeFaces.exoBold());        
	}
}
