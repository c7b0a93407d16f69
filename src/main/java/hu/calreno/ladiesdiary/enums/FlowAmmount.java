/*
 * Lists five flow amount choices, each pairing a string resource for its label with a number,
 * where NONE is 0 and the rest run from 1 for SPOT to 4 for WET. The static helpers return the
 * constants, labels or numbers in declaration order, and getItemByString maps a label back to its
 * constant.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum FlowAmmount {
    NONE(R.string.LD116, 0),
    SPOT(R.string.LD329, 1),
    WEAK(R.string.LD330, 2),
    STRONG(R.string.LD331, 3),
    WET(R.string.LD332, 4);

    private int title;
    /**
     * This number is what toInteger returns. Here the numbers match declaration order, so NONE is
     * 0 and WET is 4.
     */
    private int id;

    FlowAmmount(int title, int id) {

        this.title = title;
        this.id = id;
    }

    public String toString(Context context) {

        return context.getResources().getString(title);
    }

    public Integer toInteger() {

        return id;
    }

    public static ArrayList<FlowAmmount> getArrayList() {

        ArrayList<FlowAmmount> al = new ArrayList<>(EnumSet.allOf(FlowAmmount.class));
        //all enum item are in the alllist object now
        return al;
    }

    /**
     * The labels are built in declaration order, so the label at index i belongs to the constant
     * at index i of getArrayList.
     */
    public static ArrayList<String> getStringArrayList(Context context) {

        ArrayList<FlowAmmount> al = new ArrayList<>(EnumSet.allOf(FlowAmmount.class));
        //all enum item are in the alllist object now
        ArrayList<String> out = new ArrayList<>();

        for (FlowAmmount item : al) {
            out.add(item.toString(context));
        }

        return out;
    }

    public static ArrayList<Integer> getIntegerArrayList() {

        ArrayList<FlowAmmount> al = new ArrayList<>(EnumSet.allOf(FlowAmmount.class));
        //all enum item are in the alllist object now
        ArrayList<Integer> out = new ArrayList<>();

        for (FlowAmmount item : al) {
            out.add(item.toInteger());
        }

        return out;
    }

    /**
     * A label that matches no constant, including a null one, gives null rather than NONE.
     */
    public static FlowAmmount getItemByString(Context context, String item) {
        ArrayList<FlowAmmount> al = new ArrayList<>(EnumSet.allOf(FlowAmmount.class));

        for (FlowAmmount i : al) {
            if (i.toString(context).equals(item)) {
                return i;
            }

        }
        return null;
    }
}
