/*
 * Gives each vaginal pain option a localized label and an integer code, and converts between them.
 * Each list helper walks the constants in declaration order through EnumSet.allOf, so index i of
 * the label list and of the code list refer to the same option: NONE, DURING_INTERCOURSE and
 * PUDENDAL with codes 0, 1 and 2.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum VaginalPain {
	NONE(R.string.LD116, 0),
	DURING_INTERCOURSE(R.string.LD326, 1),
	PUDENDAL(R.string.LD327, 2);
	
	/**
	 * String resource id; it is resolved to text only when a Context is supplied.
	 */
	private int title;
	private int id;
	
	VaginalPain(int title, int id) {
		this.title = title;
		this.id = id;
	}
	
	public String toString(Context context) {
		return context.getResources().getString(title);
	}
	
	public Integer toInteger() {
		return this.id;
	}
	

	public static ArrayList<VaginalPain> getArrayList() {
		return new ArrayList<VaginalPain>(EnumSet.allOf(VaginalPain.class));
	}
	
	public static ArrayList<String> getStringArrayList(Context context) {
		ArrayList<VaginalPain> vaginalPainArrayList = new ArrayList<VaginalPain>(EnumSet.allOf(VaginalPain.class));
		ArrayList<String> vaginalPainStringArrayList = new ArrayList<String>();
		for (VaginalPain vaginalPain : vaginalPainArrayList) {
			vaginalPainStringArrayList.add(vaginalPain.toString(context));
		}
		
		return vaginalPainStringArrayList;
	}
	
	public static ArrayList<Integer> getIntegerArrayList() {
		ArrayList<VaginalPain> vaginalPainArrayList = new ArrayList<VaginalPain>(EnumSet.allOf(VaginalPain.class));
		ArrayList<Integer> vaginalPainIntegerArrayList = new ArrayList<Integer>();
		
		for (VaginalPain vaginalPain : vaginalPainArrayList) {
			vaginalPainIntegerArrayList.add(vaginalPain.toInteger());
		}
		
		return vaginalPainIntegerArrayList;
	}
	
	/**
	 * Returns the first option whose label in the current locale equals str; an unmatched or null
	 * str returns null.
	 */
	public static VaginalPain getItemByString(Context context, String str) {
		for (VaginalPain vaginalPain : new ArrayList<VaginalPain>(EnumSet.allOf(VaginalPain.class))) {
			if (vaginalPain.toString(context).equals(str)) {
				return vaginalPain;
			}
		}

		return null;
	}
}
