/*
 * Lays out anagram tiles as a grid of absolutely positioned views and shuffles them toward a
 * target order. Setup validates and stores the grid and lists. onSizeChanged then derives tile
 * sizes from the frame, marks which tiles are correct and places them. A shake calls shuffleTiles,
 * which computes a new order and animates the views there. When the animation finishes,
 * shuffleAnimationFinished adopts that order, restyles and lays out the tiles, and plays a sound
 * if all are correct. isShufling stops overlapping shuffles, and anagramComplete stops further
 * ones.
 */
package com.zalvino.gentundercover.anagramtool;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.ListUtil;
import com.zalvino.gentundercover.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AnagramToolView extends AbsoluteLayout implements IAnagramToolView, ShakeEventListener, ShuffleAnimationListener {

	protected static final String TAG = AnagramToolView.class.getSimpleName();

	/**
	 * Always rows × columns once setup succeeds; every list indexed by cell has this size.
	 */
	protected int numberOfElements;
	protected int numberOfRows;
	protected int numberOfColumns;

	/**
	 * Pixel geometry recomputed by updateViewSizes on each size change and read by both layout
	 * walks.
	 */
	protected float frameWidth;
	protected float frameHeight;
	protected float tileWidth;
	protected float tileHeight;
	protected float startX;
	protected float startY;
	
	/**
	 * Tiles in cell order, where cell index = row × numberOfColumns + column. This is the caller's
	 * list, which calculateNextOrder reorders in place.
	 */
	protected List<IAnagramToolElementView> elementCurrentLocationList;
	/**
	 * Order being animated toward; it replaces the current list only when the animation finishes.
	 */
	protected List<IAnagramToolElementView> elementNextLocationList;
	/**
	 * Target ID for each cell, in the same indexing as the current list.
	 */
	protected List<String> elementCorrectLocationList;
	/**
	 * numberOfColumns + 1 fractions of the frame width: the left margin, then the gap after each
	 * column, the last being the right margin.
	 */
	protected List<Float> horizontalSpacingPercentage;
	/**
	 * numberOfRows + 1 fractions of the frame height, laid out the same way as the horizontal list
	 * but from top to bottom.
	 */
	protected List<Float> verticalSpacingPercentage;
	/**
	 * userInitialized starts false and is set by setup, as is isShufling; anagramComplete is set
	 * only by checkCorrectState. Unboxing isShufling or anagramComplete while null throws.
	 */
	protected Boolean userInitialized = false;
	protected Boolean isShufling;
	protected Boolean anagramComplete;

	public AnagramToolView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}

	public AnagramToolView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}

	public AnagramToolView(Context context) {
		
		super(context);
	}
	
	/**
	 * Each check throws IllegalArgumentException on failure. For example, 2 rows by 3 columns
	 * needs 6 initial tiles, 6 target IDs, 4 horizontal fractions and 3 vertical fractions.
	 */
	public void setUpToolWithInitialLocationElements (
		List<IAnagramToolElementView> initialLocationElements, 
		List<String> correctLocationElements, 
		int numberOfRows, 
		int numberOfColumns, 
		List<Float> horizontalSpacingPercentage,
		List<Float> verticalSpacingPercentage)
	{
		Logger.logDebug(TAG, 3, "Setting up AnagramTool");
		
		// Make sure all the required parameters are set correctly, or throw
		this.numberOfRows = numberOfRows;
		if (this.numberOfRows < 1) {
			throw new IllegalArgumentException("There should be at least one row");
		}
		
		this.numberOfColumns = numberOfColumns;
		if (this.numberOfColumns < 1) {
			throw new IllegalArgumentException("There should be at least one column");
		}
		
		numberOfElements = this.numberOfColumns * this.numberOfRows;
		// Rejects a 1 × 1 grid, which has nothing to shuffle.
		if (numberOfElements < 2) {
			throw new IllegalArgumentException("There should be at least two elements");
		}
		
		this.elementCurrentLocationList = initialLocationElements;
		if (this.elementCurrentLocationList == null || this.elementCurrentLocationList.size() != numberOfElements) {
			throw new IllegalArgumentException("List of Current elements is either null or doesn't contain the correct amount of elements");
		}
		
		this.elementCorrectLocationList = correctLocationElements;
		if (this.elementCorrectLocationList == null || this.elementCorrectLocationList.size() != numberOfElements) {
			throw new IllegalArgumentException("List of Correct elements is either null or doesn't contain the correct amount of elements");
		}
		
		this.horizontalSpacingPercentage = horizontalSpacingPercentage;
		if (this.horizontalSpacingPercentage == null || this.horizontalSpacingPercentage.size() != this.numberOfColumns + 1) {
			throw new IllegalArgumentException("List of Horizontal Percentages is either null or doesn't contain the correct amount of elements");
		}
		
		this.verticalSpacingPercentage = verticalSpacingPercentage;
		if (this.verticalSpacingPercentage == null || this.verticalSpacingPercentage.size() != this.numberOfRows + 1) {
			throw new IllegalArgumentException("List of Vertical Percentages is either null or doesn't contain the correct amount of elements");
		}
		
		// Reached only after every check passes, so a throw leaves the flags as they were.
		userInitialized = true;
		isShufling = false;
	}

	/**
	 * The shake only triggers a shuffle; the completion result of shuffleTiles is ignored here.
	 */
	public void onShake() {
		shuffleTiles();		
	}

	/**
	 * Called when the shuffle animation ends. The pending order becomes current, the tiles are
	 * restyled with anagramComplete recomputed, and the views are moved to their final layout
	 * positions. isShufling is cleared last so no new shuffle starts during this update.
	 */
	public void shuffleAnimationFinished() {
		Logger.logDebug(TAG, 4, "Shuffle Animation finished");
		
		elementCurrentLocationList = elementNextLocationList;
		checkCorrectState(true);
		showViews();	
		
		if (anagramComplete == true){
			AudioUtil.sharedAudioUtil().playBundleAudio("open_tool", true);
		}
		
		Logger.logDebug(TAG, 3, "End shuffle");
		isShufling = false;
	}
	
	/**
	 * Places the current tiles row by row. For example, with a frame width of 400, fractions
	 * [0.05, 0.05, 0.05] and 2 columns, tiles are 170 wide and sit at x = 20 and x = 20 + 170 + 20
	 * = 210.
	 */
	public void showViews() {

		if (!userInitialized) {
			Logger.logDebug(TAG, 1, "Trying to show views without initialization. Initialize first.");
			return;
		}

		Logger.logDebug(TAG, 4, "Drawing " + numberOfElements + " tiles");

		float currentX = startX;
		float currentY = startY;
		int curIndex = 0;
		
		for (int j = 0; j < numberOfRows; j++) {
			for (int i = 0; i < numberOfColumns; i++) {

				View curView = elementCurrentLocationList.get(curIndex).getView();
				// Clears any leftover shuffle animation so it does not offset the view from its
				// new layout position.
				curView.setAnimation(null);
				
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) tileWidth, (int) tileHeight, (int) currentX, (int) currentY);
				curView.setLayoutParams(params);

				ViewParent parent = curView.getParent();
				// A View can have only one parent, so it is removed from any other group before
				// addView. A view already in this layout is just given new parameters.
				if (parent != this) {
					if (parent != null) {
						ViewGroup oldView = (ViewGroup) parent;
						oldView.removeView(curView);
					}
					addView(curView);
				}

				curView.invalidate();

				// The gap after column i is fraction i + 1, because fraction 0 is the left margin
				// already used in startX.
				currentX += tileWidth + horizontalSpacingPercentage.get(i+1) * frameWidth;

				curIndex++;
			}
			
			currentX = startX;
			currentY += tileHeight + verticalSpacingPercentage.get(j+1) * frameHeight;
		}
	}
	
	/**
	 * Walks the grid the same way as showViews. It stores in the tile at list index k the top-left
	 * point of cell k, so the list's order decides where each tile will go.
	 */
	public void calculateAndSetScreenPositions(List<IAnagramToolElementView> tiles) {

		float currentX = startX;
		float currentY = startY;
		int curIndex = 0;

		for (int j = 0; j < numberOfRows; j++) {
			for (int i = 0; i < numberOfColumns; i++, curIndex++) {

				IAnagramToolElementView tile = tiles.get(curIndex);
				tile.setNextPosition(new Point((int) currentX, (int) currentY));

				currentX += tileWidth + horizontalSpacingPercentage.get(i+1) * frameWidth;
			}

			currentX = startX;
			currentY += tileHeight + verticalSpacingPercentage.get(j+1) * frameHeight;
		}
	}

	@Override
	protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {

		// A zero width or height is skipped, which avoids zero-sized tiles.
		if (wNew == 0 || hNew == 0) {
			Logger.logDebug(TAG, 3, "Ignoring onSizeChanged call, received 0 width or 0 height.");
		} else {
			Logger.logDebug(TAG, 3, "Size Changed, redraw. (from " + wOld + "x" + hOld + " to "
					+ wNew + "x" + hNew + ")");

			updateViewSizes();
			checkCorrectState(true);
			showViews();
		}
		
		super.onSizeChanged(wNew, hNew, wOld, hOld);
	}

	/**
	 * Returns true only when the anagram is already complete. It returns false both when a shuffle
	 * is already running and when a new one starts.
	 */
	public boolean shuffleTiles() {
		
		// return true if anagram is already complete
		
		if (isShufling == true){
			Logger.logDebug(TAG, 4, "Ignoring shuffle request. Shufling in progress");
		} else if (anagramComplete == true) {
			Logger.logDebug(TAG, 4, "Ignoring shuffle request. Anagram already complete");
			return true;
		} else {
			
			Logger.logDebug(TAG, 3, "Start shuffle");
			
			isShufling = true;
			
			// calculateNextOrder also swaps one pair inside the current list. The animation still
			// starts from where the views are drawn on screen.
			elementNextLocationList  = calculateNextOrder();
			AudioUtil.sharedAudioUtil().playBundleAudio("anagram", true);
			ShuffleAnimation animationShuffle = setUpShuffleAnimation(elementNextLocationList);
			// The listener is attached before start so shuffleAnimationFinished is sure to run and
			// clear isShufling.
			animationShuffle.addListener(this);
			animationShuffle.start();
		}
		
		// returns false when nothing done, or re-shuffling
			return false;
	}
	
	/**
	 * Gives each tile its destination from the target order, then gathers the current tiles' views
	 * and those points. The two lists are parallel, so index k pairs a view with its destination.
	 */
	protected ShuffleAnimation setUpShuffleAnimation(List<IAnagramToolElementView> targetOrder) {
		
		calculateAndSetScreenPositions(targetOrder);
		
		List<View> viewsToMove = new ArrayList<View>();
		List<Point> newScreenPositions = new ArrayList<Point>();

		for (IAnagramToolElementView element : elementCurrentLocationList) {
			viewsToMove.add(element.getView());
			newScreenPositions.add(element.getNextPosition());
		}
		
		return new ShuffleAnimation(viewsToMove, newScreenPositions);
	}
	
	/**
	 * Returns the first index whose tile is not flagged correct and has the given ID, or -1 after
	 * logging when none exists. Skipping correct tiles matters when IDs repeat, so a letter
	 * already in place is never taken away. It relies on flags set by the last
	 * checkCorrectState(true).
	 */
	private int findIndexOfWrongElementWithID(List<IAnagramToolElementView> elementList, String correctID) {
		
		int index = -1;
		for (int i = 0 ; i < elementList.size(); i++){
			
			IAnagramToolElementView element = elementList.get(i);
			if (element.getIsCorrect() == false && element.getID().equals(correctID)){
				index = i;
				break;
			}
		}
		
		if (index == -1) {
			Logger.logDebug(TAG, 3, "'" + correctID + "' not found in list: " + elementList);
		}
		
		return index;
	}
	
	protected void updateViewSizes() {
		Logger.logDebug(TAG, 4, "Update View Sizes: ");
		
		try {
			
			frameWidth = (float)getWidth();
			frameHeight = (float)getHeight();
			
			float horizontalSpacingTotal = 0;
			for (Float spacing : horizontalSpacingPercentage) {
				horizontalSpacingTotal += frameWidth * spacing;
			}
			
			// For example, a width of 400 with fractions [0.05, 0.05, 0.05] gives 60 of spacing
			// and tiles (400 − 60) / 2 = 170 wide.
			tileWidth = (frameWidth - horizontalSpacingTotal) / numberOfColumns;
			
			float verticalSpacingTotal = 0;
			for (Float spacing : verticalSpacingPercentage) {
				verticalSpacingTotal += frameHeight * spacing;
			}
			
			tileHeight = (frameHeight - verticalSpacingTotal) / numberOfRows;
			
			// Margins are truncated to whole pixels, matching the int positions used for layout.
			startX = (int) (horizontalSpacingPercentage.get(0) * frameWidth);
			startY = (int) (verticalSpacingPercentage.get(0) * frameHeight);

			Logger.logDebug(TAG, 4, "Frame Width : " + frameWidth);
			Logger.logDebug(TAG, 4, "Frame Height: " + frameHeight);
			Logger.logDebug(TAG, 4, " Tile Width : " + tileWidth);
			Logger.logDebug(TAG, 4, " Tile Height: " + tileHeight);
			Logger.logDebug(TAG, 4, "     Start X: " + startX);
			Logger.logDebug(TAG, 4, "     Start Y: " + startY);
		} catch (Exception e) {
			Logger.logDebug(TAG, 3, "Error while trying to update view sizes");
		}
	}
	
	/**
	 * Works in two phases. First it visits cells in random order and, at the first wrong cell,
	 * swaps in a not-yet-correct tile carrying that cell's target ID. Each shuffle therefore fixes
	 * at least one more cell. Then it randomly permutes all tiles still out of place among the
	 * wrong cells.
	 */
	protected List<IAnagramToolElementView> calculateNextOrder() {
		
		Logger.logDebug(TAG, 4, "Old positions: " + elementCurrentLocationList);
		
		// For doing partial randomization up to the Random location for one of the incorrect ones
		List<Integer> randomIndices = ListUtil.RandomizeList(ListUtil.FillListWithInts(numberOfElements));
		for (Integer i : randomIndices) 
		{
			String curID = elementCurrentLocationList.get(i).getID();
			String correctID = elementCorrectLocationList.get(i);
			// Example: current [B, A, C] and target [A, B, C]. Visiting cell 1 finds A where B
			// belongs, then finds B unflagged at index 0, and the swap gives [A, B, C].
			if (curID.equals(correctID) == false) 
			{
				IAnagramToolElementView curElement = elementCurrentLocationList.get(i);
				int swapIndex = findIndexOfWrongElementWithID(elementCurrentLocationList, correctID);
				
				IAnagramToolElementView swapElement = elementCurrentLocationList.get(swapIndex);
				elementCurrentLocationList.set(i, swapElement);
				elementCurrentLocationList.set(swapIndex, curElement);
				break;
			}
		}

		// For Full Randomization of the incorrect ones
		List<IAnagramToolElementView> wrongTilesIDs = checkCorrectState(false);
		List<IAnagramToolElementView> randomized = ListUtil.RandomizeList(wrongTilesIDs);
		List<IAnagramToolElementView> merged = new ArrayList<IAnagramToolElementView>();

		// Correct cells keep their tile, and each wrong cell takes the next randomized wrong tile.
		// The counts match because the list holds exactly the tiles in wrong cells. By chance a
		// tile may land back on its own cell or on a matching one.
		for (int i = 0; i < numberOfElements; i++) {
			
			IAnagramToolElementView curElement = elementCurrentLocationList.get(i);
			String curID = curElement.getID();
			String correctID = elementCorrectLocationList.get(i);
			
			if (curID.equals(correctID)) {
				merged.add(curElement);
			} else {
				merged.add(randomized.remove(0));
			}
		}

		Logger.logDebug(TAG, 4, "New positions: " + merged);

		return merged;
	}

	/**
	 * Compares each cell's tile ID with its target ID. With applyState true, each tile's flag and
	 * style are also updated. It returns the mismatching tiles in cell order and leaves
	 * anagramComplete true only when there are none.
	 */
	protected List<IAnagramToolElementView> checkCorrectState(boolean applyState) {
		
		anagramComplete = true;
		
		List<IAnagramToolElementView> wrongTiles = new ArrayList<IAnagramToolElementView>();
		
		for (int i = 0; i < numberOfElements; i++) {
			
			IAnagramToolElementView curElement = elementCurrentLocationList.get(i);
			String curID = curElement.getID();
			String correctID = elementCorrectLocationList.get(i);
			Boolean isCorrect = curID.equals(correctID);
			
			if (applyState == true) {
				curElement.setIsCorrect(isCorrect);
			}
			
			if (isCorrect == false) {
				wrongTiles.add(curElement);
				anagramComplete = false;
			}
		}
		
		return wrongTiles;
	}

}
