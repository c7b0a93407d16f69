/*
 * Gives each skin or hair complaint a localized label and an integer code, and converts between
 * them. The helpers enumerate constants with EnumSet.allOf, which keeps declaration order. As a
 * result, the label list, the code list and the constant list all line up by index, and a selected
 * label turns back into a constant through getItemByString.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum SkinProblems {
	ACNE(R.string.LD296, 1), 
	ITCHYNESS(R.string.LD297, 2), 
	OILY_SKIN(R.string.LD298, 3),
	OILY_HAIR(R.string.LD299, 4);

	/**
	 * String resource id for the label; reading it needs a Context.
	 */
	private int title;
	/**
	 * Codes are 1 to 4 in declaration order, ACNE being 1 and OILY_HAIR 4.
	 */
	private int id;

	SkinProblems(int title, int id) {
		this.title = title;
		this.id = id;
	}

	public String toString(Context context) {
		return context.getResources().getString(title);
	}
	
	public Integer toInteger() {
		return this.id;
	}
	

	public static ArrayList<SkinProblems> getArrayList() {
		return new ArrayList<SkinProblems>(EnumSet.allOf(SkinProblems.class));
	}
	
	/**
	 * Labels follow declaration order, so with four constants the list always has four entries.
	 */
	public static ArrayList<String> getStringArrayList(Context context) {
		ArrayList<SkinProblems> skinProblemsArrayList = new ArrayList<SkinProblems>(EnumSet.allOf(SkinProblems.class));
		ArrayList<String> skinProblemsStringArrayList = new ArrayList<String>();
		for (SkinProblems skinProblems : skinProblemsArrayList) {
			skinProblemsStringArrayList.add(skinProblems.toString(context));
		}
		
		return skinProblemsStringArrayList;
	}
	
	public static ArrayList<Integer> getIntegerArrayList() {
		ArrayList<SkinProblems> skinProblemsArrayList = new ArrayList<SkinProblems>(EnumSet.allOf(SkinProblems.class));
		ArrayList<Integer> skinProblemsIntegerArrayList = new ArrayList<Integer>();
		
		for (SkinProblems skinProblems : skinProblemsArrayList) {
			skinProblemsIntegerArrayList.add(skinProblems.toInteger());
		}
		
		return skinProblemsIntegerArrayList;
	}

	/**
	 * Returns the first constant whose localized label equals str, or null when none matches or
	 * str is null.
	 */
	public static SkinProblems getItemByString(Context context, String str) {
		for (SkinProblems skinProblems : new ArrayList<SkinProblems>(EnumSet.allOf(SkinProblems.class))) {
			if (skinProblems.toString(context).equals(str)) {
				return skinProblems;
			}
		}

		return null;
	}
}
