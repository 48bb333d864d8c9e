/*
 * Operations a grid view exposes: one-time setup with validated lists, placing tiles, and starting
 * a shuffle; setup must come first.
 */
package com.zalvino.gentundercover.anagramtool;

import java.util.List;

public interface IAnagramToolView {

	public void setUpToolWithInitialLocationElements (List<IAnagramToolElementView> initialLocationElements, List<String> correctLocationElements, int numberofrows, int numberofcolumns, List<Float> horizontalSpacingPercentage, List<Float> verticalSpacingPercentage);
	public void showViews();
	public boolean shuffleTiles();
}
