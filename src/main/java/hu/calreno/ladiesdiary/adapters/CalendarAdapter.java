package hu.calreno.ladiesdiary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.utils.DayDataTask;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for display the current month days in the primary calendar
 */
public class CalendarAdapter extends ArrayAdapter<String> {

    LayoutInflater inflater; //layout xml inflater

    WeakReference<Integer> m; //current month
    WeakReference<Integer> y; //current year
    Integer year; //keeps the boxed year of y alive, since a year is never a cached Integer
    WeakReference<Integer> pl; //the days periods length
    WeakReference<String> firstday; //the first period's date from the data
    WeakReference<String> last; //the last period's date from the data
    WeakReference<HashMap<String, CalendarEntryModel>> all_datas_model;
    //all data passed to the background tasks of the days
    List<String> objs; //A list from 'yyyy-MM-dd' strings of the displayed days

    /**
     * m is a Calendar.MONTH value, so it counts from 0 (0 is January). y is the full year.
     */
    public CalendarAdapter(Context context, List<String> objs, int y, int m) {

        super(context, R.layout.dayview, objs);
        this.objs = objs;
        // Year and month go into the crash log so a crash report shows which month the grid was
        // built for.
        FirebaseCrashlytics.getInstance().log("Calendar year: " + String.valueOf(y));
        FirebaseCrashlytics.getInstance().log("Calendar month: " + String.valueOf(m));
        this.m = new WeakReference<>(m);
        this.year = y;
        this.y = new WeakReference<>(this.year);

        //get the layout xml inflater
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPl(Integer per) {
        pl = new WeakReference<>(per);
    }

    public void setLast(String last) {
        this.last = new WeakReference<>(last);
    }

    public void setFirstday(String first) {
        this.firstday = new WeakReference<>(first);
    }

    public void setAll_datas_model(HashMap<String, CalendarEntryModel> all_datas_model) {
        this.all_datas_model = new WeakReference<>(all_datas_model);
    }

    /**
     * A new DayDataTask starts on every call, also for recycled views, so one day can be loaded
     * again while the grid scrolls. setAll_datas_model, setLast, setFirstday and setPl must all
     * have been called before the first call, because their references are read here without a
     * check.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        if (view == null) {

            view = inflater.inflate(R.layout.dayview, null);

            holder = new ViewHolder();
            //intialise the layout's objects from xml for faster. Add ne task to every day's view
            if (objs.size() > position) {
                holder.key = getItem(position);
                holder.day = (TextView) view.findViewById(R.id.day);
                holder.daybg = (LinearLayout) view.findViewById(R.id.daybg);

                holder.dayData = new DayDataTask(getContext(), y.get(), m.get(), holder.key, holder.daybg, holder.day);
                holder.dayData.setAll_datas_model(all_datas_model.get());
                holder.dayData.setLast(last.get());
                holder.dayData.setFirstday(firstday.get());
                holder.dayData.setPl(pl.get());
                holder.dayData.execute(); //starting the asynctask
            }
        } else if (view.getTag() != null) {

            if (view.getTag() instanceof ViewHolder) {

                holder = (ViewHolder) view.getTag();

                if (objs.size() > position) {
                    holder.key = getItem(position);

                    // The recycled holder keeps its day and daybg views. Only the key and the task
                    // are replaced.
                    holder.dayData = new DayDataTask(getContext(), y.get(), m.get(), holder.key, holder.daybg, holder.day);
                    holder.dayData.setAll_datas_model(all_datas_model.get());
                    holder.dayData.setLast(last.get());
                    holder.dayData.setFirstday(firstday.get());
                    holder.dayData.setPl(pl.get());
                    holder.dayData.execute(); //starting the asynctask
                }
            }
        }

        // The tag is set on every pass so a recycled view brings its holder back. A view whose tag
        // was null gets null again.
        view.setTag(holder);

        return view;
    }

    /**
     * Cells are the days of the month, plus 7 for one full row, plus blank cells before day 1 so
     * each week starts on Monday. Example: a 31-day month that starts on a Wednesday gives 31 + 7
     * + 2 = 40.
     */
    @Override
    public int getCount() {
        int cellcount = 0;

        if (y.get() != null && m.get() != null) {

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, y.get());
            c.set(Calendar.MONTH, m.get());

            //get the days of the month + 1 default line 7 days -> how many cells in GridView
            cellcount = c.getActualMaximum(Calendar.DAY_OF_MONTH) + 7;

            //add empty cells on the first line, when the month is starting after monday
            c.set(Calendar.DAY_OF_MONTH, 1);
            // Day 1 must be set first. Otherwise this would read the weekday of today's day number
            // in that month.
            int firstday = c.get(Calendar.DAY_OF_WEEK);
            switch (firstday) {
                case Calendar.MONDAY:
                    break;
                case Calendar.TUESDAY:
                    cellcount += 1;
                    break;
                case Calendar.WEDNESDAY:
                    cellcount += 2;
                    break;
                case Calendar.THURSDAY:
                    cellcount += 3;
                    break;
                case Calendar.FRIDAY:
                    cellcount += 4;
                    break;
                case Calendar.SATURDAY:
                    cellcount += 5;
                    break;
                case Calendar.SUNDAY:
                    cellcount += 6;
                    break;
                // DAY_OF_WEEK is always SUNDAY to SATURDAY, so the cases above match every value.
                default:
                    cellcount += firstday;
                    break;
            }
        }
        return cellcount;
    }

    /**
     * For faster adapter
     */
    static class ViewHolder {
        String key;
        TextView day;
        LinearLayout daybg;
        DayDataTask dayData;
    }
}
