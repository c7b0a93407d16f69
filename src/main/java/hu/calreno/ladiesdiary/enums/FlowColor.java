/*
 * Lists six flow colour choices, each pairing a string resource for its label with a number, where
 * NONE is 0 and BROWN is 5. The static helpers return the constants, labels or numbers in
 * declaration order, and getItemByString maps a displayed label back to its constant.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum FlowColor {
    NONE(R.string.LD116, 0),
    WHITE(R.string.LD335, 1),
    GREEN(R.string.LD336, 2),
    GREEN_YELLOW(R.string.LD337, 3),
    YELLOW(R.string.LD338, 4),
    /**
     * The numbers run in declaration order, so GREEN_YELLOW at 3 sits between GREEN at 2 and
     * YELLOW at 4.
     */
    BROWN(R.string.LD339, 5);

    private int title;
    private int id;

    FlowColor(int title, int id) {

        this.title = title;
        this.id = id;
    }

    public String toString(Context context) {

        return context.getResources().getString(title);
    }

    public Integer toInteger() {

        return id;
    }

    public static ArrayList<FlowColor> getArrayList() {

        ArrayList<FlowColor> al = new ArrayList<>(EnumSet.allOf(FlowColor.class));
        //all enum item are in the alllist object now
        return al;
    }

    public static ArrayList<String> getStringArrayList(Context context) {

        // EnumSet.allOf keeps declaration order, so this label list lines up by index with the
        // constants and the numbers.
        ArrayList<FlowColor> al = new ArrayList<>(EnumSet.allOf(FlowColor.class));
        //all enum item are in the alllist object now
        ArrayList<String> out = new ArrayList<>();

        for (FlowColor item : al) {
            out.add(item.toString(context));
        }

        return out;
    }

    public static ArrayList<Integer> getIntegerArrayList() {

        ArrayList<FlowColor> al = new ArrayList<>(EnumSet.allOf(FlowColor.class));
        //all enum item are in the alllist object now
        ArrayList<Integer> out = new ArrayList<>();

        for (FlowColor item : al) {
            out.add(item.toInteger());
        }

        return out;
    }

    /**
     * The lookup compares labels in the given context's language. A miss returns null, so callers
     * must handle null as well as NONE.
     */
    public static FlowColor getItemByString(Context context, String item) {
        ArrayList<FlowColor> al = new ArrayList<>(EnumSet.allOf(FlowColor.class));

        for (FlowColor i : al) {
            if (i.toString(context).equals(item)) {
                return i;
            }

        }
        return null;
    }
}
