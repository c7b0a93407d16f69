/*
 * Works out, on a background thread, how one calendar day cell should look, then posts every view
 * change to the main looper. doInBackground takes the day's stored entry from the map given to
 * setAll_datas_model and derives predicted bleeding, fertile and ovulation flags from the period
 * start in last, the cycle length pl and values from Settings. From those flags it builds a
 * drawable name and picks a circle for the cell background. The context and both views are held
 * weakly, and each posted Runnable looks them up again when it runs. setAll_datas_model and
 * setLast must be called before execute, because both values are dereferenced directly.
 */
package hu.calreno.ladiesdiary.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.VaginalPain;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DayDataTask extends AsyncTask {

    /**
     * Weak references let the task finish without keeping the context or the cell views alive; a
     * Runnable simply does nothing when the day view is gone.
     */
    WeakReference<Context> context;
    /**
     * y is the full year and m the zero-based month, as Calendar uses them; the map key adds one
     * to m.
     */
    Integer y, m;
    /**
     * key is the day-of-month text shown in the cell; if it does not parse as an integer the day
     * becomes 0, which skips cycle prediction.
     */
    String key;
    WeakReference<LinearLayout> daybg;
    WeakReference<TextView> day;
    /**
     * Latest period start, split on '-' into year, one-based month and day; an empty string means
     * there is no recorded period and no prediction is made.
     */
    String last;
    /**
     * Entries keyed by the day formatted as four-digit year, two-digit one-based month and
     * two-digit day.
     */
    HashMap<String, CalendarEntryModel> all_datas_model;
    /**
     * Cycle length in days, used as the modulus that repeats predictions; zero would throw in the
     * modulus, and the catch below would log it.
     */
    int pl;
    public DayDataTask(Context context, Integer y, Integer m, String key, LinearLayout daybg , TextView day) {
        this.context = new WeakReference<>(context);
        this.y = y;
        this.m = m;
        this.key = key;
        this.daybg = new WeakReference<>(daybg);
        this.day = new WeakReference<>(day);
    }

    public void setAll_datas_model(HashMap<String, CalendarEntryModel> all_datas_model) {
        this.all_datas_model = all_datas_model;
    }

    public void setLast(String last) {
        this.last = last;
    }
    String firstday, periodfirstday;
    public void setFirstday(String firstday) {
        this.firstday = firstday;
    }

    public void setPl(int pl) {
        this.pl = pl;
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        try{
            DbHelper dbw = new DbHelper(context.get());
            CalendarEntryModel cemd = null;
            Calendar todayCal = Calendar.getInstance();
            // Every view change goes through this main-looper handler, so the changes run on the
            // UI thread in the order they were posted.
            Handler uiHandler = new Handler(context.get().getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(day.get() != null) {
                        day.get().setText(key);
                        day.get().setTag(key);
                    }
                }
            });
            // 0: none, 1: fertile day around ovulation, 2: predicted ovulation day
            int p_ovulation = 0;

            // A key that fails to parse leaves di null, so intkey falls back to 0.
            Integer di = null;
            try {
                di = Integer.valueOf(key);
            }catch (Exception e){

            }
            final int intkey = di != null ? di : 0;
            // For m = 2 and key "5" the lookup uses month 03 and day 05; a missing entry becomes
            // an empty model so the getters below always have an object.
            if(!all_datas_model.isEmpty() && all_datas_model.get(String.format("%1$04d-%2$02d-%3$02d",y,(m+1),intkey)) != null)
                cemd = all_datas_model.get(String.format("%1$04d-%2$02d-%3$02d",y,(m+1),intkey));
            else
                cemd = new CalendarEntryModel();

            // The reset is posted before any background is set, so a reused cell drops its
            // previous look before the new one is applied.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(day.get() != null) {
                        day.get().setBackground(null);
                        daybg.get().setBackground(null);
                    }
                }
            });
            // Captured now for the today overlay at the end, which draws its own first-day circle.
            final boolean is_firstday = cemd.getFirstday() == 1;
            // number % pl < DROPS marks the first DROPS days of each predicted cycle as bleeding,
            // and pl - luteal is the cycle offset of the predicted ovulation.
            int DROPS = Settings.getDrops(context.get());
            int luteal = Settings.getLuteal(context.get());

            Calendar lastfirstday = Calendar.getInstance();
            final Calendar day_in_cal = Calendar.getInstance();

            boolean period = false;
            boolean ovulatedaynow = false;
            boolean ovulationday = false;
            boolean latemenstruation = false;


            // lastfirstday keeps the current time of day and only has its date replaced, as
            // day_in_cal does below, so day differences between them truncate to whole days.
            if(!last.isEmpty()){

                String s[] = last.split("-");

                int year = Integer.valueOf(s[0]);
                int month = Integer.valueOf(s[1])-1;
                int day = Integer.valueOf(s[2]);

                lastfirstday.set(Calendar.YEAR, year);
                lastfirstday.set(Calendar.MONTH, month);
                lastfirstday.set(Calendar.DAY_OF_MONTH, day);
                periodfirstday = last;
            }
            day_in_cal.set(Calendar.YEAR, y);
            day_in_cal.set(Calendar.MONTH, m);
            day_in_cal.set(Calendar.DAY_OF_MONTH, intkey);


            // Prediction runs only when a period has been recorded, the key parsed to a day, and
            // this day is not itself a recorded first day.
            if(!last.isEmpty() && intkey != 0 && cemd.getFirstday() != 1){
                // The resource format receives the year, the one-based month and the day of this
                // cell.
                String dayfrom = String.format(context.get().getResources().getString(R.string.LD437), day_in_cal.get(Calendar.YEAR), (day_in_cal.get(Calendar.MONTH)+1), day_in_cal.get(Calendar.DAY_OF_MONTH));

                long number = 0;
                // The previous first day, the recorded end of that period and any ovulation stored
                // between them are all looked up relative to this day.
                String firstday_from = CalendarEntryModel.getPrevFirstDayFrom(context.get(), dayfrom);
                String lastday_from = CalendarEntryModel.getPeriodLastDayFrom(context.get(), dayfrom);
                String ovulation = DbHelper.getOvulationForThisPeriod(context.get(), "", firstday_from, lastday_from);
                Calendar daycal = CalendarEntryModel.getDayCalendar(firstday_from);
                Calendar lastfirst = null;
                // lastfirst is the start plus the configured period length minus one; with a
                // length of 5 it is the start plus 4 days.
                if(ovulation != null){
                    lastfirst = Calendar.getInstance();
                    lastfirst.setTimeInMillis(daycal.getTimeInMillis());
                    lastfirst.add(Calendar.DAY_OF_YEAR, (Settings.getPeriodlength(context.get()) -1));
                }
                // Repeating modulus prediction is used when no ovulation is stored and no period
                // end is recorded, or when an ovulation is stored, no end is recorded and this day
                // falls after lastfirst. Otherwise the stored dates decide.
                if((ovulation == null && lastday_from.isEmpty()) || (lastfirst!= null && lastday_from.isEmpty() && lastfirst.getTimeInMillis() < day_in_cal.getTimeInMillis())) {
                    // Whole days since the previous first day; with pl 28 and DROPS 5, day 30
                    // gives 30 % 28 = 2, which is below 5 and so predicted bleeding.
                    number = (day_in_cal.getTimeInMillis()-daycal.getTimeInMillis())/(24*60*60*1000);
                    // todayCal was created before day_in_cal and the count is rounded down, so
                    // today gives 0, later days are positive and past days are negative.
                    long number_today = (long) Math.floor((day_in_cal.getTimeInMillis()-todayCal.getTimeInMillis())/(24*60*60*1000.0));
                    if(number > 0) {
                        // Predicted bleeding is shown only for today and later days; a past day at
                        // a cycle boundary (remainder 0) is flagged as a late period instead.
                        period = number % pl < DROPS && number_today >= 0;
                        latemenstruation = number % pl == 0 && number_today < 0;
                        // With pl 28 and luteal 14 these four checks hit remainders 12, 13, 14 and
                        // 15: 12, 13 and 15 are fertile (1) and 14 is ovulation (2).
                        if(number % pl == pl-luteal-2){
                            ovulatedaynow = true;
                            p_ovulation = 1;
                        }
                        if(number % pl == pl-luteal-1){
                            ovulatedaynow = true;
                            p_ovulation = 1;
                        }
                        if(number % pl == pl-luteal){
                            ovulationday = true;
                            p_ovulation = 2;
                        }
                        if(number % pl == pl-luteal+1){
                            ovulatedaynow = true;
                            p_ovulation = 1;
                        }

                    }
                }else{
                    // Here the count runs from lastfirstday, parsed from last, rather than from
                    // the looked-up previous first day, and only the late-period flag is derived
                    // from it.
                    number = (day_in_cal.getTimeInMillis() - lastfirstday.getTimeInMillis())/(24*60*60*1000);
                    long number_today = (long) Math.floor((day_in_cal.getTimeInMillis()-todayCal.getTimeInMillis())/(24*60*60*1000.0));
                    if (number > 0 && number % pl == 0 && number_today < 0) {
                        latemenstruation = true;
                    }
                    Calendar actday = Calendar.getInstance();
                    actday.setTime(day_in_cal.getTime());

                    // Truncating to midnight means only the date part of actday takes part in the
                    // equality checks below.
                    actday.set(Calendar.HOUR_OF_DAY, 0);
                    actday.set(Calendar.MINUTE, 0);
                    actday.set(Calendar.SECOND, 0);
                    actday.set(Calendar.MILLISECOND, 0);
                    if(ovulation != null){
                        Calendar o_day = Calendar.getInstance();

                        o_day.setTime(CalendarEntryModel.getDayCalendar(ovulation).getTime());
                        Date ov_date = new Date(o_day.getTimeInMillis());
                        Date actdate = new Date(actday.getTimeInMillis());
                        // 1000*60*60*24*2 is 172,800,000 ms and still fits in an int; the days two
                        // before, one before and one after the ovulation date count as fertile.
                        Date ovdate_minus_two = new Date(o_day.getTimeInMillis() - 1000*60*60*24*2);
                        Date ovdate_minus_one = new Date(o_day.getTimeInMillis() - 1000*60*60*24);
                        Date ovdate_plus_one = new Date(o_day.getTimeInMillis() + 1000*60*60*24);

                        if ((actdate.equals(ovdate_minus_two) ||
                                actdate.equals(ovdate_minus_one) ||
                                actdate.equals(ovdate_plus_one)) &&
                                !ov_date.equals(actdate)){
                            ovulatedaynow = true;
                            p_ovulation = 1;
                        }else if(ov_date.equals(actdate)){
                            // This sets only ovulationday, which feeds the drawable name.
                            // p_ovulation stays 0 on this path.
                            ovulationday = true;
                        }
                    }

                }
            }

            // A recorded bleeding is encoded by its amount; the flag only marks predicted bleeding
            final boolean is_bleeding = (cemd.getBleed() == null || cemd.getBleed() == 0) && period;


            // Each flag becomes one character of the drawable name built below.
            final String bleeding = is_bleeding ? "1" : "0";
            final String ovulation_day = ovulationday ? "1" : "0";

            final String pain = cemd.getPain() == 0 ? "0" : "1";
            // The recorded bleeding amount goes into the name as its number, or 0 when none is
            // stored.
            final String bleed = String.valueOf(cemd.getBleed() != null ? cemd.getBleed() : 0);
            // Each contraceptive flag is "1" only when getPill equals that Pills value.
            String pill = cemd.getPill()== Pills.PILL.toInteger()?"1":"0";
            String patch = cemd.getPill()== Pills.PATCH.toInteger()?"1":"0";
            String injection = cemd.getPill()==Pills.INJECTION.toInteger()?"1":"0";
            String ring = cemd.getPill()== Pills.RING.toInteger()?"1":"0";
            String fibroid = cemd.getPill()== Pills.FIBROID.toInteger()?"1":"0";

            // The name's characters are: bleed amount, predicted bleeding, ovulation day, a fixed
            // 0, pain, pill, fibroid, patch, ring, injection. For example, bleed 2 with pain and
            // nothing else gives "c2000100000".
            final String resourseName = "c"+bleed+bleeding+ovulation_day+"0"+pain+pill+fibroid+patch+ring+injection;
            // getIdentifier returns 0 when no drawable has that name, and then no day background
            // is posted.
            int id = context.get().getResources().getIdentifier(resourseName, "drawable", context.get().getPackageName());

            // On a predicted ovulation day the same drawable is posted inside the p_ovulation == 2
            // branch below.
            if(p_ovulation != 2 && id != 0){
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(day.get() != null)
                            day.get().setBackgroundResource(id);
                    }
                });
            }
            // The cases take priority in this order: a recorded first day, then predicted
            // ovulation, then the fertile window, then plain or late days. Each case sets the
            // circle behind the number and the text color.
            if ((cemd.getFirstday() == 1)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(day.get() != null) {
                            daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcirclefd);

                            day.get().setTextColor(Color.parseColor("#4f446a"));
                        }
                    }
                });
            } else if (p_ovulation == 2) {
                if (id != 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(day.get() != null)
                                day.get().setBackgroundResource(id);
                        }
                    });
                }

                // Whether the entry holds any data picks a filled circle or no circle on the
                // ovulation day.
                if (dataAvailable(cemd)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(daybg.get() != null)
                                daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcircle);
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(daybg.get() != null)
                                daybg.get().setBackground(null);
                        }
                    });
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(day.get() != null)
                            day.get().setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                    }
                });

            } else if (p_ovulation == 1) {
                // Fertile days use one of two circle variants, depending on whether the entry
                // holds data.
                if (dataAvailable(cemd)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(daybg.get() != null)
                                daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcirclelut2);
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(daybg.get() != null)
                                daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcirclelut);
                        }
                    });
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(day.get() != null)
                            day.get().setTextColor(android.graphics.Color.parseColor("#4f446a"));
                    }
                });
            } else {
                // With no prediction and no data, only a late day is drawn; any other day keeps
                // the backgrounds cleared by the earlier reset.
                if (dataAvailable(cemd)) {
                    if(latemenstruation) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(day.get() != null) {
                                    daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcirclelate2);

                                    day.get().setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                                }
                            }
                        });
                    }else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(day.get() != null) {
                                    daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcircle);

                                    day.get().setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                                }
                            }
                        });
                    }
                }else{
                    if(latemenstruation) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(day.get() != null) {
                                    daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcirclelate);

                                    day.get().setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                                }
                            }
                        });
                    }
                }
            }
            // Posted after the branches above, so today's circle replaces whatever those branches
            // set on daybg.
            if(todayCal.get(Calendar.YEAR) == y && todayCal.get(Calendar.MONTH) == m && todayCal.get(Calendar.DAY_OF_MONTH) == intkey){
                if (is_firstday) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(day.get() != null) {
                                daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcircleactfd);

                                day.get().setTextColor(android.graphics.Color.parseColor("#4f446a"));
                            }
                        }
                    });
                }else{
                    // ovulatedaynow is set only for fertile neighbours, never on the ovulation day
                    // itself, so today on an ovulation day gets the ordinary today circle.
                    if (!ovulatedaynow){
                        if(latemenstruation) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(day.get() != null) {
                                        daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcirclelate3);

                                        day.get().setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                                    }
                                }
                            });
                        }else{
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(day.get() != null) {
                                        daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcircleact);

                                        day.get().setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                                    }
                                }
                            });
                        }
                    }else{
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(day.get() != null) {
                                    daybg.get().setBackgroundResource(hu.calreno.ladiesdiary.R.drawable.calendarcirclelutact);

                                    day.get().setTextColor(android.graphics.Color.parseColor("#4f446a"));
                                }
                            }
                        });
                    }

                }
            }

            dbw.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The result is unused; all output reaches the views through the posted Runnables.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    /**
     * True when any recorded field differs from its empty value. Weight is rounded first, so 0.4
     * counts as no data while 0.5 counts; a non-null getOther_pill counts even when it is empty.
     */
    private boolean dataAvailable(CalendarEntryModel cemd){
        return cemd != null && ((cemd.getBleed() != null) || (cemd.getCmt() != null && !cemd.getCmt().isEmpty()) || (cemd.getClot()!= 0) || (cemd.getFirstday() != 0) || (cemd.getPain() != 0) || (cemd.getPill()!= 0) || Math.round(cemd.getWeight()) != 0 || (cemd.getColor() != 0) || (cemd.getSmell() != 0) || (cemd.getAssets() != null &&!cemd.getAssets().isEmpty()) || (cemd.getOtherSymptoms()!=null&&!cemd.getOtherSymptoms().isEmpty()) || (cemd.getVaginalSymptoms() != null&&((cemd.getVaginalSymptoms().getVpain()!= VaginalPain.NONE)||(cemd.getVaginalSymptoms().getInfection()!=0)||(cemd.getVaginalSymptoms().getDryness()!=0)||(cemd.getVaginalSymptoms().getItching()!=0))) || (cemd.getFlowSymptoms()!=null&&((cemd.getFlowSymptoms().getAmount()!=FlowAmmount.NONE)|| (cemd.getFlowSymptoms().getConsistency()!= FlowConsistency.NONE)|| (cemd.getFlowSymptoms().getFcolor()!=FlowColor.NONE)|| (cemd.getFlowSymptoms().getFsmell()!=FlowOdour.NONE))) || (cemd.getSkinProblems()!=null && !cemd.getSkinProblems().isEmpty()) || (cemd.getMoods()!=null && !cemd.getMoods().isEmpty()) || cemd.getOther_pill()!=null || (cemd.getIntercourse()!=0) || (cemd.getOvulation()!=0) ||(cemd.getTemperature()!=0));
    }


}
