/*
 * Static helpers that split comma-separated text into lists, shuffle a list into a new one and
 * build a list of consecutive integers. The parsing helpers log the element that failed through
 * Logger and then rethrow.
 */
package com.zalvino.gentundercover.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ListUtil 
{
	private static final String TAG = ListUtil.class.getSimpleName();
	
	public static <T> List<T> dbStringToList(String inputText, Class<T> cast) throws Exception 
	{
		List<T> list = new ArrayList<T>();
		// split drops trailing empty strings, so "a,b," gives [a, b], while an empty input gives
		// one empty element.
		String[] elementArray = inputText.split(",");
		for(String element : elementArray)
		{
			try
			{
				list.add((T) element);
			}
			catch(Exception e)
			{
				Logger.logDebug(TAG,1,"Unable to cast " + element + " to " + cast.getName());
				throw e;
			}
		}
		return list;
	}

	public static List<Float> dbStringToFloatList(String inputText) throws Exception 
	{
		List<Float> list = new ArrayList<Float>();
		String[] elementArray = inputText.split(",");
		for(String element : elementArray)
		{
			try
			{
				// A non-numeric element such as "x" throws NumberFormatException, which is logged
				// and rethrown, so the caller never gets a partial list.
				list.add(Float.valueOf(element));
			}
			catch(Exception e)
			{
				Logger.logDebug(TAG,1,"Unable to cast " + element + " to Float");
				throw e;
			}
		}
		return list;
	}
	
	/**
	 * Removes a random element from inputList on each pass until it is empty, so the caller's list
	 * ends up empty and must support remove; the result holds the same elements in random order.
	 */
	public static <T> ArrayList<T> RandomizeList(List<T> inputList)
	{
		Random rnd = new Random();
        ArrayList<T> newList = new ArrayList<T>();
        while( inputList.size() > 0)
        {
	        int index = rnd.nextInt(inputList.size());
	        T nextChoice = inputList.remove(index);
	        newList.add(nextChoice);
        }
	    return newList;
	}
	
	/**
	 * Produces 0 to total-1, e.g. 3 gives [0, 1, 2]; zero or a negative total gives an empty list.
	 */
	public static List<Integer> FillListWithInts(int total)
	{
		List<Integer> indices = new ArrayList<Integer>();
		for(int i = 0; i < total; i++)
		{
			indices.add(i);
		}
		return indices;
	}

}
