/*
 * Shared base for end screens that offer posting to Facebook or skipping it. initButtons wires
 * both buttons from the already assigned layout. Each click stops any playing audio and then hands
 * off to the subclass's postOnFacebook or skipFacebook. showProgress and hideProgress swap the
 * button row for a busy indicator and back.
 */
package com.zalvino.gentundercover.base;

import android.view.View;
import android.widget.ImageButton;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;

public abstract class PostOrSkipBaseActivity extends FullScreenActivityBase {

    protected View buttonsContainer;
    protected View progressContainer;
    protected ImageButton buttonFacebook;


    /**
     * Must run after layout is assigned, since every lookup goes through it; it also fills the two
     * containers that showProgress and hideProgress depend on.
     */
    protected void initButtons() {
        buttonsContainer = layout.findViewById(R.id.endscreens_gent_undercover_post_or_skip_base_buttons_container);
        progressContainer = layout.findViewById(R.id.endscreens_gent_undercover_post_or_skip_base_busy_container);

        buttonFacebook = (ImageButton) layout.findViewById(R.id.endscreens_gent_undercover_post_or_skip_base_button_facebook);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG, 3, "Button clicked: Post on facebook");
                AudioUtil.sharedAudioUtil().stopAudio();
                postOnFacebook();
            }
        });

        View buttonSkip = layout.findViewById(R.id.endscreens_gent_undercover_post_or_skip_base_button_skip);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG, 3, "Button clicked: Skip");
                AudioUtil.sharedAudioUtil().stopAudio();
                skipFacebook();
            }
        });
    }

    /**
     * Only one of the two containers is visible at a time, so while progress shows, the GONE
     * button row can't be pressed.
     */
    protected void showProgress() {
        buttonsContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        buttonsContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }


    protected abstract void skipFacebook();
    protected abstract void postOnFacebook();
}
