/*
 * Gives each pain symptom a localized label and an integer code, and converts between them.
 * Because every helper enumerates through EnumSet.allOf, lists come out in declaration order, so a
 * label and a code at the same index describe the same symptom. A label read back from the UI maps
 * to a constant through getItemByString.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum Pains {
	LOWER_ABDOMINAL_STRAIN(R.string.LD288, 1), 
	HEADACHE(R.string.LD289, 2), 
	NAUSEA(R.string.LD290, 3),
	DIARRHEA(R.string.LD291, 4),
	HOOVE(R.string.LD292, 5), 
	BREAST_PAIN(R.string.LD293, 6),
	BREAST_STRAIN(R.string.LD294, 7),
	DIZZYNESS(R.string.LD295, 8);
	
	private int title;
	/**
	 * Codes run 1 to 8 in declaration order, so each code is its index in getIntegerArrayList plus
	 * one.
	 */
	private int id;

	Pains(int title, int id) {
		this.title = title;
		this.id = id;
	}

	public String toString(Context context) {
		return context.getResources().getString(title);
	}
	
	public Integer toInteger() {
		return this.id;
	}
	

	public static ArrayList<Pains> getArrayList() {
		return new ArrayList<Pains>(EnumSet.allOf(Pains.class));
	}
	
	public static ArrayList<String> getStringArrayList(Context context) {
		ArrayList<Pains> painsArrayList = new ArrayList<Pains>(EnumSet.allOf(Pains.class));
		ArrayList<String> painsStringArrayList = new ArrayList<String>();
		for (Pains Pains : painsArrayList) {
			painsStringArrayList.add(Pains.toString(context));
		}
		
		return painsStringArrayList;
	}
	
	public static ArrayList<Integer> getIntegerArrayList() {
		ArrayList<Pains> painsArrayList = new ArrayList<Pains>(EnumSet.allOf(Pains.class));
		ArrayList<Integer> painsIntegerArrayList = new ArrayList<Integer>();
		
		for (Pains pain : painsArrayList) {
			painsIntegerArrayList.add(pain.toInteger());
		}
		
		return painsIntegerArrayList;
	}

	/**
	 * Linear scan over the resolved labels; the first equal one wins, and a null or unknown str
	 * returns null.
	 */
	public static Pains getItemByString(Context context, String str) {
		for (Pains pain : new ArrayList<Pains>(EnumSet.allOf(Pains.class))) {
			if (pain.toString(context).equals(str)) {
				return pain;
			}
		}

		return null;
	}
}
