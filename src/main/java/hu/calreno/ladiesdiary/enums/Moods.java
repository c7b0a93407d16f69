/*
 * Gives each mood a localized label and an integer code, and converts between them. The list
 * helpers follow declaration order through EnumSet.allOf, so the label list and the code list line
 * up index by index, and a picker can show one while storing the other.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum Moods {
	DECONCENTRATION(R.string.LD300, 1), 
	DEPRESSION(R.string.LD301, 2),
	LACK_OF_APETITE(R.string.LD522, 3),
	FATIGUE(R.string.LD302, 4), 
	HUNGRINESS(R.string.LD303, 5), 
	TENSION(R.string.LD304, 6),
	/**
	 * Declared before IRRITABILITY although its code is higher, so getIntegerArrayList yields 1,
	 * 2, 3, 4, 5, 6, 8, 7, 9, 10. At those two positions the code is not the list index plus one.
	 */
	NERVOUSNESS(R.string.LD306, 8), 
	IRRITABILITY(R.string.LD305, 7),
	FRET(R.string.LD307, 9),
	CRYING(R.string.LD308, 10);

	private int title;
	private int id;

	Moods(int title, int id) {
		this.title = title;
		this.id = id;
	}

	public String toString(Context context) {
		return context.getResources().getString(title);
	}
	
	public Integer toInteger() {
		return this.id;
	}
	

	public static ArrayList<Moods> getArrayList() {
		return new ArrayList<Moods>(EnumSet.allOf(Moods.class));
	}
	
	public static ArrayList<String> getStringArrayList(Context context) {
		ArrayList<Moods> moodsArrayList = new ArrayList<Moods>(EnumSet.allOf(
				Moods.class));
		ArrayList<String> moodsStringArrayList = new ArrayList<String>();
		for (Moods moods : moodsArrayList) {
			moodsStringArrayList.add(moods.toString(context));
		}
		
		return moodsStringArrayList;
	}
	
	public static ArrayList<Integer> getIntegerArrayList() {
		ArrayList<Moods> moodsArrayList = new ArrayList<Moods>(EnumSet.allOf(Moods.class));
		ArrayList<Integer> moodsIntegerArrayList = new ArrayList<Integer>();
		
		for (Moods moods : moodsArrayList) {
			moodsIntegerArrayList.add(moods.toInteger());
		}
		
		return moodsIntegerArrayList;
	}

	/**
	 * Returns the first mood whose text in the current locale equals str, or null when none does,
	 * including for a null str.
	 */
	public static Moods getItemByString(Context context, String str) {
		for (Moods moods : new ArrayList<Moods>(EnumSet.allOf(Moods.class))) {
			if (moods.toString(context).equals(str)) {
				return moods;
			}
		}

		return null;
	}
}
