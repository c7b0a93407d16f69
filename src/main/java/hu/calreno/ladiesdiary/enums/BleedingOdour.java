/*
 * Lists three odour choices, each pairing a string resource for its label with a number, where
 * NONE is 0, BAD is 1 and SAVOURLESS is 2. The static helpers return the constants, labels or
 * numbers in declaration order, and getItemByString maps a displayed label back to its constant.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum BleedingOdour {
    NONE(R.string.LD116, 0),
    BAD(R.string.LD313, 1),
    SAVOURLESS(R.string.LD314, 2);

    private int title;
    /**
     * This number is what toInteger returns. It is set once in the constructor and never changed.
     */
    private int id;

    BleedingOdour(int title, int id) {

        this.title = title;
        this.id = id;
    }

    public String toString(Context context) {

        return context.getResources().getString(title);
    }

    public Integer toInteger() {

        return id;
    }

    public static ArrayList<BleedingOdour> getArrayList() {

        ArrayList<BleedingOdour> al = new ArrayList<>(EnumSet.allOf(BleedingOdour.class));
        //all enum item are in the alllist object now
        return al;
    }

    public static ArrayList<String> getStringArrayList(Context context) {

        ArrayList<BleedingOdour> al = new ArrayList<>(EnumSet.allOf(BleedingOdour.class));
        //all enum item are in the alllist object now
        ArrayList<String> out = new ArrayList<>();

        for (BleedingOdour item : al) {
            out.add(item.toString(context));
        }

        return out;
    }

    /**
     * Returns the numbers in declaration order, giving 0, 1, 2, so index and number coincide for
     * this enum.
     */
    public static ArrayList<Integer> getIntegerArrayList() {

        ArrayList<BleedingOdour> al = new ArrayList<>(EnumSet.allOf(BleedingOdour.class));
        //all enum item are in the alllist object now
        ArrayList<Integer> out = new ArrayList<>();

        for (BleedingOdour item : al) {
            out.add(item.toInteger());
        }

        return out;
    }

    /**
     * The label is resolved in the given context's language. If the label is not found, the result
     * is null.
     */
    public static BleedingOdour getItemByString(Context context, String item) {
        ArrayList<BleedingOdour> al = new ArrayList<>(EnumSet.allOf(BleedingOdour.class));

        for (BleedingOdour i : al) {
            if (i.toString(context).equals(item)) {
                return i;
            }

        }
        return null;
    }
}
