/*
 * Lists three bleeding colour choices, each pairing a string resource for its label with a number,
 * where NONE is 0, RED is 1 and BROWN is 2. The helpers return the constants, labels or numbers in
 * that order, and getItemByString maps a label back to its constant.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum BleedingColor {
    NONE(R.string.LD116, 0),
    RED(R.string.LD117, 1),
    BROWN(R.string.LD118, 2);

    private int title;
    /**
     * These numbers are the values returned by toInteger. Since 0 means NONE here, an unset value
     * and an explicit none share the same number.
     */
    private int id;

    BleedingColor(int title, int id) {

        this.title = title;
        this.id = id;
    }

    public String toString(Context context) {

        return context.getResources().getString(title);
    }

    public Integer toInteger() {

        return id;
    }

    public static ArrayList<BleedingColor> getArrayList() {

        ArrayList<BleedingColor> al = new ArrayList<>(EnumSet.allOf(BleedingColor.class));
        //all enum item are in the alllist object now
        return al;
    }

    /**
     * Labels come from the context's resources, so the list follows the device language and lines
     * up by index with getArrayList.
     */
    public static ArrayList<String> getStringArrayList(Context context) {

        ArrayList<BleedingColor> al = new ArrayList<>(EnumSet.allOf(BleedingColor.class));
        //all enum item are in the alllist object now
        ArrayList<String> out = new ArrayList<>();

        for (BleedingColor item : al) {
            out.add(item.toString(context));
        }

        return out;
    }

    public static ArrayList<Integer> getIntegerArrayList() {

        ArrayList<BleedingColor> al = new ArrayList<>(EnumSet.allOf(BleedingColor.class));
        //all enum item are in the alllist object now
        ArrayList<Integer> out = new ArrayList<>();

        for (BleedingColor item : al) {
            out.add(item.toInteger());
        }

        return out;
    }

    /**
     * Matches the exact label text only. A null item or a label from another language returns
     * null, not NONE.
     */
    public static BleedingColor getItemByString(Context context, String item) {
        ArrayList<BleedingColor> al = new ArrayList<>(EnumSet.allOf(BleedingColor.class));

        for (BleedingColor i : al) {
            if (i.toString(context).equals(item)) {
                return i;
            }

        }
        return null;
    }
}
