/*
 * Describes one pill entry with an id, name, type, label count, country and image string. It is
 * built either from explicit values or from a JSONObject whose integer pillType is mapped to a
 * PillType by ordinal. Getters and setters then read or replace each field without validation.
 */
package hu.calreno.ladiesdiary.models;

import android.net.ParseException;
import android.util.Log;

import hu.calreno.ladiesdiary.enums.PillType;

import org.json.JSONObject;

public class Pill {

    protected Integer id;
    protected String name;
    protected PillType pill_type;
    protected Integer num_label;
    protected String country;
    protected String image;

    /*****************************************************************************************************/
    /**************************************** CONSTRUCTORS ***********************************************/
    /*****************************************************************************************************/

    public Pill(Integer id, String name, PillType pill_type, Integer num_label, String country, String image) {
        // Stores the arguments as given, and any of them may be null because no checks are made.
        this.id = id;
        this.name = name;
        this.pill_type = pill_type;
        this.num_label = num_label;
        this.country = country;
        this.image = image;
    }

    /**
     * The JSON keys differ from the field names: pillType fills pill_type and numLabels fills
     * num_label. Fields are read in order, so if one lookup throws, the earlier fields stay set,
     * the later ones stay null, and the exception is only logged. For example, a pillType of 5
     * throws when PillType has fewer than six constants.
     */
    public Pill(JSONObject pilldata) {
        try {

            this.id         = pilldata.getInt("id");
            this.name       = pilldata.getString("name");
            this.pill_type  = PillType.values()[pilldata.getInt("pillType")];
            this.num_label  = pilldata.getInt("numLabels");
            this.country    = pilldata.getString("country");
            this.image      = pilldata.getString("image");

        } catch (ParseException e) {
            Log.d("error", "Pill() called with: pilldata = [" + pilldata + "]");
        } catch (Exception e) {
            Log.d("error", "Pill() called with: pilldata = [" + pilldata + "]");
            Log.d("error", "Message : " + e.getLocalizedMessage());
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PillType getPill_type() {
        return pill_type;
    }

    public void setPill_type(PillType pill_type) {
        this.pill_type = pill_type;
    }

    public Integer getNum_label() {
        return num_label;
    }

    public void setNum_label(Integer num_label) {
        this.num_label = num_label;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
