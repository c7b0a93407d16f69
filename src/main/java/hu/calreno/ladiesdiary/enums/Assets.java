/*
 * Holds four fixed choices, each pairing a string resource for its label with a number from 1 to
 * 4. The static helpers turn the whole set into lists of constants, labels or numbers, always in
 * declaration order. getItemByString maps a displayed label back to its constant.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum Assets {
    PANTYLINER(R.string.LD284, 1),
    SANITARY_PAD(R.string.LD285, 2),
    TAMPON(R.string.LD286, 3),
    CONE(R.string.LD287, 4);

    /**
     * A string resource id that is resolved only inside toString(Context), so the label follows
     * the language of the context passed in.
     */
    private int title;
    private int id;

    Assets(int title, int id) {

        this.title = title;
        this.id = id;
    }

    public String toString(Context context) {

        return context.getResources().getString(title);
    }

    public Integer toInteger() {

        return id;
    }

    public static ArrayList<Assets> getArrayList() {

        // EnumSet.allOf iterates in declaration order, so every helper lists PANTYLINER,
        // SANITARY_PAD, TAMPON, CONE, and the same index means the same item across the three
        // lists.
        ArrayList<Assets> al = new ArrayList<>(EnumSet.allOf(Assets.class));
        //all enum item are in the alllist object now
        return al;
    }

    public static ArrayList<String> getStringArrayList(Context context) {

        ArrayList<Assets> al = new ArrayList<>(EnumSet.allOf(Assets.class));
        //all enum item are in the alllist object now
        ArrayList<String> out = new ArrayList<>();

        for (Assets item : al) {
            out.add(item.toString(context));
        }

        return out;
    }

    public static ArrayList<Integer> getIntegerArrayList() {

        ArrayList<Assets> al = new ArrayList<>(EnumSet.allOf(Assets.class));
        //all enum item are in the alllist object now
        ArrayList<Integer> out = new ArrayList<>();

        for (Assets item : al) {
            out.add(item.toInteger());
        }

        return out;
    }

    /**
     * Compares against labels in the given context's language. A label stored in another language,
     * or a null item, matches nothing and gives null.
     */
    public static Assets getItemByString(Context context, String item) {
        ArrayList<Assets> al = new ArrayList<>(EnumSet.allOf(Assets.class));

        for (Assets i : al) {
            if (i.toString(context).equals(item)) {
                return i;
            }

        }
        return null;
    }
}
