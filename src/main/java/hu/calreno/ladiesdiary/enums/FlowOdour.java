/*
 * Gives each flow odour choice a localized label and an integer code, and converts between these
 * forms. Every list helper walks the constants in declaration order through EnumSet.allOf, so
 * position i in the label list and in the code list name the same constant. Here those are NONE,
 * SMELLS_LIKE_FISH and SMELLY, with codes 0, 1 and 2.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum FlowOdour {
	NONE(R.string.LD116, 0),
	SMELLS_LIKE_FISH(R.string.LD340, 1),
	SMELLY(R.string.LD341, 2);
	
	/**
	 * String resource id; it is turned into text only when a Context is passed in.
	 */
	private int title;
	private int id;
	
	FlowOdour(int title, int id) {
		this.title = title;
		this.id = id;
	}
	
	public String toString(Context context) {
		return context.getResources().getString(title);
	}
	
	public Integer toInteger() {
		return this.id;
	}
	

	public static ArrayList<FlowOdour> getArrayList() {
		return new ArrayList<FlowOdour>(EnumSet.allOf(FlowOdour.class));
	}
	
	public static ArrayList<String> getStringArrayList(Context context) {
		ArrayList<FlowOdour> flowOdourArrayList = new ArrayList<FlowOdour>(EnumSet.allOf(FlowOdour.class));
		ArrayList<String> flowOdourStringArrayList = new ArrayList<String>();
		for (FlowOdour flowOdour : flowOdourArrayList) {
			flowOdourStringArrayList.add(flowOdour.toString(context));
		}
		
		return flowOdourStringArrayList;
	}
	
	public static ArrayList<Integer> getIntegerArrayList() {
		ArrayList<FlowOdour> flowOdourArrayList = new ArrayList<FlowOdour>(EnumSet.allOf(FlowOdour.class));
		ArrayList<Integer> flowOdourIntegerArrayList = new ArrayList<Integer>();
		
		for (FlowOdour flowOdour : flowOdourArrayList) {
			flowOdourIntegerArrayList.add(flowOdour.toInteger());
		}
		
		return flowOdourIntegerArrayList;
	}
	
	/**
	 * Compares str with each constant's text in the current locale and returns the first match; a
	 * null or unmatched str gives null.
	 */
	public static FlowOdour getItemByString(Context context, String str) {
		for (FlowOdour flowOdour : new ArrayList<FlowOdour>(EnumSet.allOf(FlowOdour.class))) {
			if (flowOdour.toString(context).equals(str)) {
				return flowOdour;
			}
		}

		return null;
	}
}
