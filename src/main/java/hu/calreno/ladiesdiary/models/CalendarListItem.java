/*
 * Holds one calendar list row: a date label string and the list of info strings shown with it,
 * both set by the constructor.
 */
package hu.calreno.ladiesdiary.models;

import java.util.ArrayList;

public class CalendarListItem {

    public String date_text = "";
    public ArrayList<String> info;

    public CalendarListItem(String date_text, ArrayList<String> info) {
        this.date_text = date_text;
        this.info = info;
    }

    public String getDate_text() {
        return date_text;
    }

    public ArrayList<String> getInfo() {
        return info;
    }
}
