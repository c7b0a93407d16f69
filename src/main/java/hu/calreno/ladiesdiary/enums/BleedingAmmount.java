/*
 * Lists the bleeding amount choices, where four constants carry the numbers 0 to 3 and NONE
 * carries no number. The static helpers return the constants, labels or numbers in declaration
 * order, and getItemByString maps a label back to its constant.
 */
package hu.calreno.ladiesdiary.enums;

import android.content.Context;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum BleedingAmmount {
    NOBLEEDING(R.string.LD112, 0),
    SPOTTING(R.string.LD113, 1),
    BLAND(R.string.LD114, 2),
    STRONG(R.string.LD115, 3),
    /**
     * NONE uses the same LD116 label as the NONE constants of the other choice enums, but here its
     * number is null rather than 0.
     */
    NONE(R.string.LD116, null);

    private int title;
    /**
     * This is an Integer rather than an int so that NONE can hold null. Callers that unbox
     * toInteger() without a check would fail on NONE.
     */
    private Integer id;

    BleedingAmmount(int title, Integer id) {

        //store the title string resource id
        this.title = title;
        this.id = id;
    }

    public String toString(Context context) {

        return context.getResources().getString(title);
    }

    public Integer toInteger() {

        return id;
    }

    public static ArrayList<BleedingAmmount> getArrayList() {

        ArrayList<BleedingAmmount> al = new ArrayList<>(EnumSet.allOf(BleedingAmmount.class));
        //all enum item are in the alllist object now
        return al;
    }

    public static ArrayList<String> getStringArrayList(Context context) {

        ArrayList<BleedingAmmount> al = new ArrayList<>(EnumSet.allOf(BleedingAmmount.class));
        //all enum item are in the alllist object now
        ArrayList<String> out = new ArrayList<>();

        for (BleedingAmmount item : al) {
            out.add(item.toString(context));
        }

        return out;
    }

    /**
     * The result is 0, 1, 2, 3, then null for NONE, so a consumer of this list must accept a null
     * element.
     */
    public static ArrayList<Integer> getIntegerArrayList() {

        ArrayList<BleedingAmmount> al = new ArrayList<>(EnumSet.allOf(BleedingAmmount.class));
        //all enum item are in the alllist object now
        ArrayList<Integer> out = new ArrayList<>();

        for (BleedingAmmount item : al) {
            out.add(item.toInteger());
        }

        return out;
    }

    /**
     * A null or unknown label gives null, which is different from the NONE constant.
     */
    public static BleedingAmmount getItemByString(Context context, String item) {
        ArrayList<BleedingAmmount> al = new ArrayList<>(EnumSet.allOf(BleedingAmmount.class));

        for (BleedingAmmount i : al) {
            if (i.toString(context).equals(item)) {
                return i;
            }

        }
        return null;
    }
}
