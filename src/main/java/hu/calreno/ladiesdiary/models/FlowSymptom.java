/*
 * Records one day's flow observation as four enum values keyed by a date string. There are four
 * ways to build one: from a date alone, which gives each enum its first constant; from stored
 * ordinals, mapped back through each enum's values() array; from ready enum values; or from a
 * JSONObject read by key. Getters and setters then read or replace each field without checks.
 */
package hu.calreno.ladiesdiary.models;

import android.net.ParseException;
import android.util.Log;

import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;

import org.json.JSONObject;

public class FlowSymptom {

    protected String symptom_date;
    protected FlowAmmount amount;
    protected FlowConsistency consistency;
    protected FlowColor fcolor;
    protected FlowOdour fsmell;

    public FlowSymptom(String symptom_date) {
        this.symptom_date = symptom_date;
        // Index 0 is each enum's first declared constant, so a new record starts from that
        // default.
        this.amount = FlowAmmount.values()[0];
        this.consistency = FlowConsistency.values()[0];
        this.fcolor = FlowColor.values()[0];
        this.fsmell = FlowOdour.values()[0];
    }

    /**
     * Each Integer is used as an ordinal, so 2 selects the third declared constant. An index at or
     * past the enum's size throws ArrayIndexOutOfBoundsException, and a null throws
     * NullPointerException on unboxing.
     */
    public FlowSymptom(String symptom_date, Integer amount, Integer consistency, Integer fcolor, Integer fsmell) {
        this.symptom_date = symptom_date;
        this.amount = FlowAmmount.values()[amount];
        this.consistency = FlowConsistency.values()[consistency];
        this.fcolor = FlowColor.values()[fcolor];
        this.fsmell = FlowOdour.values()[fsmell];
    }

    public FlowSymptom(String symptom_date, FlowAmmount amount, FlowConsistency consistency, FlowColor fcolor, FlowOdour fsmell) {
        this.symptom_date = symptom_date;
        this.amount = amount;
        this.consistency = consistency;
        this.fcolor = fcolor;
        this.fsmell = fsmell;
    }

    /**
     * Reads the keys symptom_date, amount, consistency, fcolor and fsmell in that order, and maps
     * each integer back to a constant by ordinal. Any exception, such as a missing key or an
     * out-of-range ordinal, is only logged. Fields set before the failure keep their values, the
     * rest stay null, and the object is still returned with no sign of the failure.
     */
    public FlowSymptom(JSONObject flowdata) {
        try {

            this.symptom_date   = flowdata.getString("symptom_date");
            this.amount         = FlowAmmount.values()[flowdata.getInt("amount")];
            this.consistency    = FlowConsistency.values()[flowdata.getInt("consistency")];
            this.fcolor         = FlowColor.values()[flowdata.getInt("fcolor")];
            this.fsmell         = FlowOdour.values()[flowdata.getInt("fsmell")];

        } catch (ParseException e) {
            Log.d("error", "FlowSymptom() called with: flowdata = [" + flowdata + "]");
        } catch (Exception e) {
            Log.d("error", "FlowSymptom() called with: flowdata = [" + flowdata + "]");
            Log.d("error", "Message : " + e.getLocalizedMessage());
        }
    }

    public String getSymptom_date() {
        return symptom_date;
    }

    public void setSymptom_date(String symptom_date) {
        this.symptom_date = symptom_date;
    }

    public FlowAmmount getAmount() {
        return amount;
    }

    public void setAmount(FlowAmmount amount) {
        this.amount = amount;
    }

    public FlowConsistency getConsistency() {
        return consistency;
    }

    public void setConsistency(FlowConsistency consistency) {
        this.consistency = consistency;
    }

    public FlowColor getFcolor() {
        return fcolor;
    }

    public void setFcolor(FlowColor fcolor) {
        this.fcolor = fcolor;
    }

    public FlowOdour getFsmell() {
        return fsmell;
    }

    public void setFsmell(FlowOdour fsmell) {
        this.fsmell = fsmell;
    }
}
