/*
 * Records one day's vaginal symptoms keyed by a date string: a pain level held as a VaginalPain
 * constant, plus integer fields for infection, dryness and itching. It can be built from a date
 * alone, from an ordinal for the pain level, from a ready enum or from a JSONObject. Getters and
 * setters then expose each field without checks.
 */
package hu.calreno.ladiesdiary.models;

import android.net.ParseException;
import android.util.Log;

import hu.calreno.ladiesdiary.enums.VaginalPain;

import org.json.JSONObject;

public class VaginalSymptom {

    protected String symptom_date;
    protected VaginalPain vpain;
    protected Integer infection;
    protected Integer dryness;
    protected Integer itching;

    /**
     * Sets the pain level to the first declared VaginalPain constant and the three integer fields
     * to 0.
     */
    public VaginalSymptom(String symptom_date) {
        this.symptom_date = symptom_date;
        this.vpain = VaginalPain.values()[0];
        this.infection = 0;
        this.dryness = 0;
        this.itching = 0;
    }

    /**
     * Only vpain is converted, as an index into VaginalPain.values(). The other integers are
     * stored as given, so no range is enforced on them.
     */
    public VaginalSymptom(String symptom_date, Integer vpain, Integer infection, Integer dryness, Integer itching) {
        this.symptom_date = symptom_date;
        this.vpain = VaginalPain.values()[vpain];
        this.infection = infection;
        this.dryness = dryness;
        this.itching = itching;
    }

    public VaginalSymptom(String symptom_date, VaginalPain vpain, Integer infection, Integer dryness, Integer itching) {
        this.symptom_date = symptom_date;
        this.vpain = vpain;
        this.infection = infection;
        this.dryness = dryness;
        this.itching = itching;
    }

    /**
     * Reads symptom_date, vpain, infection, dryness and itching in that order. A missing key, or a
     * vpain outside the enum's range, is caught and logged. The object then keeps the fields read
     * so far and null for the rest.
     */
    public VaginalSymptom(JSONObject vdata) {
        try {

            this.symptom_date   = vdata.getString("symptom_date");
            this.vpain          = VaginalPain.values()[vdata.getInt("vpain")];
            this.infection      = vdata.getInt("infection");
            this.dryness        = vdata.getInt("dryness");
            this.itching        = vdata.getInt("itching");

        } catch (ParseException e) {
            Log.d("error", "VaginalSymptom() called with: vdata = [" + vdata + "]");
        } catch (Exception e) {
            Log.d("error", "VaginalSymptom() called with: vdata = [" + vdata + "]");
            Log.d("error", "Message : " + e.getLocalizedMessage());
        }
    }

    public String getSymptom_date() {
        return symptom_date;
    }

    public void setSymptom_date(String symptom_date) {
        this.symptom_date = symptom_date;
    }

    public VaginalPain getVpain() {
        return vpain;
    }

    public void setVpain(VaginalPain vpain) {
        this.vpain = vpain;
    }

    public Integer getInfection() {
        return infection;
    }

    public void setInfection(Integer infection) {
        this.infection = infection;
    }

    public Integer getDryness() {
        return dryness;
    }

    public void setDryness(Integer dryness) {
        this.dryness = dryness;
    }

    public Integer getItching() {
        return itching;
    }

    public void setItching(Integer itching) {
        this.itching = itching;
    }
}
