/*
 * Sorts a fixed list of mixed names with StringSortUtils.compare and checks the complete order in
 * one assertion. Any change to how the comparator treats empty strings, pinyin initials, letter
 * case or digits makes it fail.
 */
package com.soldaren.ringtone.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 7: song names in Chinese and Latin letters sort by pinyin and letter together. */
public class StringSortUtilsTest {
	@Test
	public void mixedChineseAndLatinNamesSortByPinyin() {
		List<String> names = new ArrayList<String>(Arrays.asList("zhou", "北京", "2046", "abc", "周杰伦", "Zebra",
				"安静", "", "Apple"));
		// The method reference serves as the Comparator, so compare takes two Strings and follows
		// Comparator's sign convention.
		Collections.sort(names, StringSortUtils::compare);
		// empty first; a letter after the character of the same initial; same letter: upper case first;
		// digits after letters and characters
		assertEquals(Arrays.asList("", "安静", "Apple", "abc", "北京", "周杰伦", "Zebra", "zhou", "2046"), names);
	}
}
