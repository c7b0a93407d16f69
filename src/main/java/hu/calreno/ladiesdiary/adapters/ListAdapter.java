/*
 * Draws the rows of a symptom choice list, each with a localized name and a checked or unchecked
 * circle image. Each item is a constant of one of four enum types: Pains, Moods, SkinProblems or
 * Assets. Its toString(Context) gives the label, and its toInteger number is looked up in the
 * selected list to pick the image. Both lists are the caller's own objects, so a row changes once
 * its number is added to or removed from selected and the list is redrawn.
 */
package hu.calreno.ladiesdiary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.SkinProblems;

import java.util.ArrayList;

/**
 * Adapter for symptomhandling checkbox listviews
 */
public class ListAdapter extends ArrayAdapter<String> {

    Context mContext;
    int resourceId;

    ArrayList data = new ArrayList();
    /**
     * Holds the numbers of the chosen items. contains uses equals, so the Integer from toInteger
     * matches an Integer of the same value but never a Long or a String.
     */
    ArrayList selected = new ArrayList();

    static class ViewHolder {

        TextView item_name;
        ImageView checkbox;
    }

    /**
     * items should hold constants of the four handled enum types. Any other object shows an empty
     * name and takes the number 0.
     */
    public ListAdapter(Context context, int layoutResourceId, ArrayList items, ArrayList selected_items) {
        super(context, layoutResourceId, items);

        mContext = context;
        resourceId = layoutResourceId;
        data = items;
        selected = selected_items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
        }

        // The holder is rebuilt on every call, new or recycled, and is never stored as a tag, so
        // the views are looked up again each time.
        ViewHolder holder = new ViewHolder();

        holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
        holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);

        String item_name = "";
        // These defaults stay when the item is none of the four types. In that case the number 0
        // still checks the row if selected contains 0.
        Integer item_number = 0;

        // The four checks are separate ifs, but an item can match only one of them because the
        // types are distinct enums.
        if (data.get(position) instanceof Pains) {

            item_name = ((Pains) data.get(position)).toString(mContext);
            item_number = ((Pains) data.get(position)).toInteger();
        }

        if (data.get(position) instanceof Moods) {

            item_name = ((Moods) data.get(position)).toString(mContext);
            item_number = ((Moods) data.get(position)).toInteger();
        }

        if (data.get(position) instanceof SkinProblems) {

            item_name = ((SkinProblems) data.get(position)).toString(mContext);
            item_number = ((SkinProblems) data.get(position)).toInteger();
        }

        if (data.get(position) instanceof Assets) {

            item_name = ((Assets) data.get(position)).toString(mContext);
            item_number = ((Assets) data.get(position)).toInteger();
        }

        //set to real data
        // A row layout without item_name or checkbox is returned unfilled.
        if (holder.item_name != null && holder.checkbox != null) {

            holder.item_name.setText(item_name);
            if (selected.contains(item_number)) {
                holder.checkbox.setImageResource(R.drawable.checked_circle);
            } else {
                holder.checkbox.setImageResource(R.drawable.unchecked_circle);
            }
        }
        return convertView;
    }
}
