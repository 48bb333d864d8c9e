/*
 * Describes one game tool: its numeric id, location, type code, texts, media file names, a
 * key/value map of tool-specific data, an ordered list of hints and whether the next tool opens at
 * once. Besides plain accessors it keeps a hint cursor, nextHintIndex, which starts at 0.
 * getNextHint reads the hint at the cursor but never moves it, so a caller that wants to step
 * through the hints must call setNextHintIndex after each read.
 */
package com.zalvino.gentundercover.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GentUndercoverTool {

    // Log tag
    protected static String TAG = GentUndercoverTool.class.getSimpleName();

    protected int toolId;
    protected int locationId;
    protected int toolType;
    protected String toolBriefing;
    protected String toolQuestion;
    protected String toolAudioFilename;
    protected String toolImageFilename;
    /**
     * Values are untyped Objects that consumers cast by key; for example the multiple-choice
     * screen reads answeroption0 as a String.
     */
    protected HashMap<String,Object> toolData;

    protected ArrayList<GentUndercoverHint> hints;
    /**
     * Cursor into hints; getNextHint resets it to 0 when it is at or past the end, while a
     * negative value is left alone and makes hints.get throw IndexOutOfBoundsException.
     */
    protected int nextHintIndex;

    /**
     * Boxed Boolean, so it may be null; unboxing a null into a boolean throws
     * NullPointerException.
     */
    protected Boolean immediatelyOpenNextTool;

    // Tool types
    public static final int TOOL_TYPE_WIRETAP = 0;
    /**
     * Type codes run from 0 to 11, with one value per kind, and are the values toolType holds.
     */
    public static final int TOOL_TYPE_HACKING = 1;
    public static final int TOOL_TYPE_COMPASS = 2;
    public static final int TOOL_TYPE_ANAGRAM = 3;
    public static final int TOOL_TYPE_C14 = 4;
    public static final int TOOL_TYPE_PHOTOSCANNER = 5;
    public static final int TOOL_TYPE_TRACKING = 6;
    public static final int TOOL_TYPE_QR = 7;
    public static final int TOOL_TYPE_CODE = 8;
    public static final int TOOL_TYPE_MULTIPLECHOICE = 9;
    public static final int TOOL_TYPE_QUESTION = 10;
    public static final int TOOL_TYPE_MULTIPLECHOICEWITHTRACKING = 11;

    // Getters/setters

    public int getToolId() {
        return toolId;
    }

    public void setToolId(int toolId) {
        this.toolId = toolId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getToolType() {
        return toolType;
    }

    public void setToolType(int toolType) {
        this.toolType = toolType;
    }

    public String getToolBriefing() {
        return toolBriefing;
    }

    public void setToolBriefing(String toolBriefing) {
        this.toolBriefing = toolBriefing;
    }

    public String getToolQuestion() {
        return toolQuestion;
    }

    public void setToolQuestion(String toolQuestion) {
        this.toolQuestion = toolQuestion;
    }

    public String getToolAudioFilename() {
        return toolAudioFilename;
    }

    public void setToolAudioFilename(String toolAudioFilename) {
        this.toolAudioFilename = toolAudioFilename;
    }

    public String getToolImageFilename() {
        return toolImageFilename;
    }

    public void setToolImageFilename(String toolImageFilename) {
        this.toolImageFilename = toolImageFilename;
    }

    public HashMap<String, Object> getToolData() {
        return toolData;
    }

    public void setToolData(HashMap<String, Object> toolData) {
        this.toolData = toolData;
    }

    public ArrayList<GentUndercoverHint> getHints() {
        return hints;
    }

    public void setHints(ArrayList<GentUndercoverHint> hints) {
        this.hints = hints;
    }

    public int getNextHintIndex() {
        return nextHintIndex;
    }

    public void setNextHintIndex(int nextHintIndex) {
        this.nextHintIndex = nextHintIndex;
    }

    public Boolean getImmediatelyOpenNextTool() {
        return immediatelyOpenNextTool;
    }

    public void setImmediatelyOpenNextTool(Boolean immediatelyOpenNextTool) {
        this.immediatelyOpenNextTool = immediatelyOpenNextTool;
    }


    /**
     * The map and the hint list are stored by reference, not copied, and the cursor always starts
     * at the first hint.
     */
    public GentUndercoverTool(int toolId, int locationId, int toolType, String toolBriefing, String toolQuestion, String toolAudioFilename, String toolImageFilename,HashMap<String,Object> toolData, ArrayList<GentUndercoverHint> hints,Boolean immediatelyOpenNextTool) {

        this.toolId = toolId;
        this.locationId = locationId;
        this.toolType = toolType;
        this.toolBriefing = toolBriefing;
        this.toolQuestion = toolQuestion;
        this.toolAudioFilename = toolAudioFilename;
        this.toolImageFilename = toolImageFilename;
        this.toolData = toolData;
        this.hints = hints;
        this.nextHintIndex = 0;
        this.immediatelyOpenNextTool = immediatelyOpenNextTool;
    }

    /**
     * Returns null for an empty hint list, and hints must not be null because size() is called on
     * it. With three hints, index 1 returns hints[1] and leaves the index at 1, while index 3 is
     * reset to 0 and returns hints[0].
     */
    public GentUndercoverHint getNextHint(){
        GentUndercoverHint nextHint;

        int numberOfHints = this.hints.size();
        if(numberOfHints==0){
            nextHint = null;
        }
        else{

            // Go back to first hint if index is wrong...
            if(this.nextHintIndex>=numberOfHints){
                this.nextHintIndex = 0;
            }

            nextHint=this.hints.get(this.nextHintIndex);
        }

        return nextHint;
    }



}
