/*
 * Holds the parameters of one game: the map file with its four boundary values and zoom range, and
 * the game state of answer, answer value type, remaining time, ended flag and start time. The
 * constructor fills all twelve fields at once, and each getter and setter reads or replaces one
 * field with no checks, conversions or derived values, so calls may come in any order and the last
 * write wins.
 */
package com.zalvino.gentundercover.model;

import java.util.Date;

public class GentUndercoverSettings{

    // Log tag
    protected static String TAG = GentUndercoverSettings.class.getSimpleName();

    // Base Map Parameters
    protected String mapFileName;
    /**
     * The four boundaries are stored exactly as passed; nothing here checks that north lies above
     * south or east beyond west, so callers that build a box from them must supply consistent
     * values.
     */
    protected double mapBoundaryNorth;
    protected double mapBoundaryEast;
    protected double mapBoundarySouth;
    protected double mapBoundaryWest;
    /**
     * The zoom bounds are independent ints and nothing enforces min <= max; for example max 14
     * with min 18 is accepted as is.
     */
    protected int mapMaxZoomLevel;
    protected int mapMinZoomLevel;

    // Game parameters
    protected String correctAnswer;
    protected int answerValueType;
    /**
     * Seconds are kept as a double, so fractional values such as 59.5 are kept; this class neither
     * counts down nor sets gameEnded when the value reaches zero.
     */
    protected double remainingSeconds;
    protected boolean gameEnded;
    /**
     * Date is mutable, and both the constructor and the setter keep the caller's reference, so
     * later changes to that Date object also change what getGameStartTime returns.
     */
    protected Date gameStartTime;

    public String getMapFileName() {
        return mapFileName;
    }

    public void setMapFileName(String mapFileName) {
        this.mapFileName = mapFileName;
    }

    public double getMapBoundaryNorth() {
        return mapBoundaryNorth;
    }

    public void setMapBoundaryNorth(double mapBoundaryNorth) {
        this.mapBoundaryNorth = mapBoundaryNorth;
    }

    public double getMapBoundaryEast() {
        return mapBoundaryEast;
    }

    public void setMapBoundaryEast(double mapBoundaryEast) {
        this.mapBoundaryEast = mapBoundaryEast;
    }

    public double getMapBoundarySouth() {
        return mapBoundarySouth;
    }

    public void setMapBoundarySouth(double mapBoundarySouth) {
        this.mapBoundarySouth = mapBoundarySouth;
    }

    public double getMapBoundaryWest() {
        return mapBoundaryWest;
    }

    public void setMapBoundaryWest(double mapBoundaryWest) {
        this.mapBoundaryWest = mapBoundaryWest;
    }

    public int getMapMaxZoomLevel() {
        return mapMaxZoomLevel;
    }

    public void setMapMaxZoomLevel(int mapMaxZoomLevel) {
        this.mapMaxZoomLevel = mapMaxZoomLevel;
    }

    public int getMapMinZoomLevel() {
        return mapMinZoomLevel;
    }

    public void setMapMinZoomLevel(int mapMinZoomLevel) {
        this.mapMinZoomLevel = mapMinZoomLevel;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getAnswerValueType() {
        return answerValueType;
    }

    public void setAnswerValueType(int answerValueType) {
        this.answerValueType = answerValueType;
    }

    public double getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setRemainingSeconds(double remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public boolean isGameEnded() {
        return gameEnded;
    }

    public void setGameEnded(boolean gameEnded) {
        this.gameEnded = gameEnded;
    }

    public Date getGameStartTime() {
        return gameStartTime;
    }

    public void setGameStartTime(Date gameStartTime) {
        this.gameStartTime = gameStartTime;
    }

    public GentUndercoverSettings(String mapFileName, double mapBoundaryNorth, double mapBoundaryEast, double mapBoundarySouth, double mapBoundaryWest, int mapMaxZoomLevel, int mapMinZoomLevel, String correctAnswer, int answerValueType, double remainingSeconds, boolean gameEnded, Date gameStartTime) {
        this.mapFileName = mapFileName;
        this.mapBoundaryNorth = mapBoundaryNorth;
        this.mapBoundaryEast = mapBoundaryEast;
        this.mapBoundarySouth = mapBoundarySouth;
        this.mapBoundaryWest = mapBoundaryWest;
        this.mapMaxZoomLevel = mapMaxZoomLevel;
        this.mapMinZoomLevel = mapMinZoomLevel;
        this.correctAnswer = correctAnswer;
        this.answerValueType = answerValueType;
        this.remainingSeconds = remainingSeconds;
        this.gameEnded = gameEnded;
        this.gameStartTime = gameStartTime;
    }
}
