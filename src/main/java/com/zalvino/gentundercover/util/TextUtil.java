package com.zalvino.gentundercover.util;

public class TextUtil
{
	
	/**
	 * Turns a literal backslash followed by n into a real newline.
	 */
	public static String fixNewLineDoubleSlash(String input)
	{
		// fix newlines in text by putting in "\n"
		input = input.replaceAll("\\\\n", "\n");
		return input;
	}
	
}
