/*
 * Lists three flow consistency choices, each pairing a string resource for its label with a
 * number, where NONE is 0, LUMPY is 1 and HOMOGENOUSE is 2. The static helpers return the
 * constants, labels or numbers in declaration order, and getItemByString maps a displayed label
 * back to its constant.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum FlowConsistency {
    NONE(R.string.LD116, 0),
    LUMPY(R.string.LD333, 1),
    HOMOGENOUSE(R.string.LD334, 2);

    /**
     * This is a string resource id. It becomes text only when toString(Context) is called with a
     * context.
     */
    private int title;
    private int id;

    FlowConsistency(int title, int id) {

        this.title = title;
        this.id = id;
    }

    public String toString(Context context) {

        return context.getResources().getString(title);
    }

    public Integer toInteger() {

        return id;
    }

    public static ArrayList<FlowConsistency> getArrayList() {

        ArrayList<FlowConsistency> al = new ArrayList<>(EnumSet.allOf(FlowConsistency.class));
        //all enum item are in the alllist object now
        return al;
    }

    public static ArrayList<String> getStringArrayList(Context context) {

        ArrayList<FlowConsistency> al = new ArrayList<>(EnumSet.allOf(FlowConsistency.class));
        //all enum item are in the alllist object now
        ArrayList<String> out = new ArrayList<>();

        for (FlowConsistency item : al) {
            out.add(item.toString(context));
        }

        return out;
    }

    /**
     * Returns 0, 1, 2 in declaration order, which matches the index of each constant in
     * getArrayList.
     */
    public static ArrayList<Integer> getIntegerArrayList() {

        ArrayList<FlowConsistency> al = new ArrayList<>(EnumSet.allOf(FlowConsistency.class));
        //all enum item are in the alllist object now
        ArrayList<Integer> out = new ArrayList<>();

        for (FlowConsistency item : al) {
            out.add(item.toInteger());
        }

        return out;
    }

    /**
     * The lookup runs over every constant and returns the first whose localized label equals item
     * exactly. It returns null when none matches.
     */
    public static FlowConsistency getItemByString(Context context, String item) {
        ArrayList<FlowConsistency> al = new ArrayList<>(EnumSet.allOf(FlowConsistency.class));

        for (FlowConsistency i : al) {
            if (i.toString(context).equals(item)) {
                return i;
            }

        }
        return null;
    }
}
