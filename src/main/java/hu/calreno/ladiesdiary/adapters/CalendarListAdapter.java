/*
 * Shows a list of dated rows, each with a heading built from its 'yyyy-MM-dd' date string and a
 * stack of info lines below it. The constructor keeps the caller's item list and row layout id.
 * getView fills one row per position and reuses a recycled row's ViewHolder from its tag, so the
 * heading and container views are looked up only once per inflated row. getCount reads the same
 * list that the rows are drawn from.
 */
package hu.calreno.ladiesdiary.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.models.CalendarListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for display the dates with their info texts in a list
 */
public class CalendarListAdapter extends ArrayAdapter<CalendarListItem> {

    LayoutInflater inflater;

    Context mContext;
    int resourceId;

    /**
     * The constructor replaces this empty list with the caller's own list object rather than a
     * copy, so changes the caller makes to that list show up on the next redraw.
     */
    ArrayList<CalendarListItem> data = new ArrayList<>();

    /**
     * For faster adapter
     */
    static class ViewHolder {

        TextView date_text;

        LinearLayout list;
    }

    /**
     * resId is the row layout. It must contain an itemcontentlist LinearLayout, because getView
     * clears it with no null check; the date_text heading is only written inside the try.
     */
    public CalendarListAdapter(Context context, int resId, ArrayList<CalendarListItem> items) {
        super(context, resId, items);

        mContext = context;
        resourceId = resId;
        data = items;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A view is inflated only when none is passed back for reuse. Every row, new or recycled,
        // is filled with the item of its position.
        if (convertView == null) {

            // Inflating with the parent and attachToRoot false lets the row take its layout params
            // from the list without being added to it here.
            convertView = inflater.inflate(resourceId, parent, false);

            holder = new ViewHolder();

            holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
            holder.list = (LinearLayout) convertView.findViewById(R.id.itemcontentlist);
        } else {
            // A recycled row carries the holder that an earlier call stored as its tag at the end
            // of getView.
            holder = (ViewHolder) convertView.getTag();
        }

        // The names are read from resources again on every call. Index 0 is January, matching
        // Calendar.MONTH, which counts from zero: a date in March gives MONTH 2 and so the MAR
        // string.
        String monthes[] = {
                mContext.getResources().getString(R.string.JAN),
                mContext.getResources().getString(R.string.FEB),
                mContext.getResources().getString(R.string.MAR),
                mContext.getResources().getString(R.string.APR),
                mContext.getResources().getString(R.string.MAY),
                mContext.getResources().getString(R.string.JUN),
                mContext.getResources().getString(R.string.JUL),
                mContext.getResources().getString(R.string.AUG),
                mContext.getResources().getString(R.string.SEP),
                mContext.getResources().getString(R.string.OCT),
                mContext.getResources().getString(R.string.NOV),
                mContext.getResources().getString(R.string.DEC)
        };

        CalendarListItem item = data.get(position);

        // If parsing fails or the heading view is missing, the exception is swallowed and a
        // recycled row keeps the heading text from its previous item.
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); //parse the date string

            Calendar c = Calendar.getInstance();
            c.setTime(formatter.parse(item.getDate_text()));

            // LD135 receives the year, the lower-cased month name and the day of the month in that
            // order, and a colon is added after the formatted text.
            holder.date_text.setText(String.format(mContext.getResources().getString(R.string.LD135), c.get(Calendar.YEAR), monthes[c.get(Calendar.MONTH)].toLowerCase(), c.get(Calendar.DAY_OF_MONTH)) + ":");
            holder.date_text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "SourceSansPro-Semibold.otf"));
        } catch (Exception e) {
        }

        // A recycled row still holds the info lines of its previous item, so they are cleared
        // first; without this, lines from earlier items would pile up.
        holder.list.removeAllViews();
        // A null info list leaves the row with its heading only.
        if (item.getInfo() != null) {

            for (String infostring : item.getInfo()) {

                //creating the info text
                TextView info = new TextView(mContext); //setup the text
                info.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                info.setText(infostring);
                info.setTextSize(16);
                info.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "SourceSansPro-Light.otf"));
                info.setTextColor(mContext.getResources().getColor(R.color.firstsettingtextcolor));

                //put in to the LinearLayout
                holder.list.addView(info);
            }
        }

        // Storing the holder lets the next reuse of this view skip the findViewById lookups.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
