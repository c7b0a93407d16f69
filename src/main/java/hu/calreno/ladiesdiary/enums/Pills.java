/*
 * Gives each contraceptive method a localized label and an integer code, and converts between
 * them. List helpers enumerate through EnumSet.allOf in declaration order, so the label list and
 * the code list stay parallel.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum Pills {
	/**
	 * Declared first, so it sits at index 0 of every list with code 1; codes then rise by one up
	 * to RING at 5.
	 */
	FIBROID(R.string.LD351, 1), 
	PILL(R.string.LD347, 2), 
	PATCH(R.string.LD348, 3),
	INJECTION(R.string.LD349, 4),
	RING(R.string.LD350, 5);

	private int title;
	private int id;

	Pills(int title, int id) {
		this.title = title;
		this.id = id;
	}

	public String toString(Context context) {
		return context.getResources().getString(title);
	}
	
	public Integer toInteger() {
		return this.id;
	}
	

	public static ArrayList<Pills> getArrayList() {
		return new ArrayList<Pills>(EnumSet.allOf(Pills.class));
	}
	
	public static ArrayList<String> getStringArrayList(Context context) {
		ArrayList<Pills> pillsArrayList = new ArrayList<Pills>(EnumSet.allOf(Pills.class));
		ArrayList<String> pillsStringArrayList = new ArrayList<String>();
		
		for (Pills pills : pillsArrayList) {
			pillsStringArrayList.add(pills.toString(context));
		}

		return pillsStringArrayList;
	}
	
	public static ArrayList<Integer> getIntegerArrayList() {
		ArrayList<Pills> pillsArrayList = new ArrayList<Pills>(EnumSet.allOf(Pills.class));
		ArrayList<Integer> pillsIntegerArrayList = new ArrayList<Integer>();
		
		for (Pills pill : pillsArrayList) {
			pillsIntegerArrayList.add(pill.toInteger());
		}
		
		return pillsIntegerArrayList;
	}

	/**
	 * Matches str against each label in the current locale and returns the first hit, or null if
	 * nothing equals it.
	 */
	public static Pills getItemByString(Context context, String str) {
		for (Pills pill : new ArrayList<Pills>(EnumSet.allOf(Pills.class))) {
			if (pill.toString(context).equals(str)) {
				return pill;
			}
		}

		return null;
	}
}
