/*
 * Drives three screens hosted in a shared CustomViewFlipper: daily weight entry with a line chart,
 * a BMI chart, and a height slider that BMI depends on. loadFirstScreen, loadBmiScreen and
 * loadHeight each switch the flipper to their child by a resource integer, then rebuild the action
 * bar, wire listeners and configure the chart. onOptionsItemSelected and goBack route between the
 * screens by checking which child is displayed. The unit field and hght are shared state refreshed
 * by the loaders. Entered pounds are divided by 2.20462262185 before CalendarEntryModel.addWeight
 * receives them. The tab bar hands control to sibling modules held by weak references, so their
 * setters must run before a tab is tapped.
 */
package hu.calreno.ladiesdiary.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.Banner;
import hu.calreno.ladiesdiary.helpers.CustomHeightSeekBar;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.helpers.WheelPickerFloatDialog;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements Module so MainActivity can send menu and back events to whichever module is current.
 * The tab bar changes that current module through MainActivity.setCurrentModule.
 */
public class WeightModule implements Module{


    private Context context;
    private ActionBar actionBar;
    private CustomViewFlipper flipper;
    /**
     * Bounds of the whole-number wheel in loadWeightPicker; 0 to 400 gives 401 entries. Because
     * the list starts at 0, an item's position equals its number, and the done handler relies on
     * this when it reads wheel positions as values.
     */
    int minweight = 0;
    int maxweight= 400;
    /**
     * Passed to CalendarEntryModel.getBMIs in loadBmiScreen and read back for the BMI label and
     * the info menu. At 0, which it holds until a BMI is loaded, the info item shows the generic
     * drawable instead of a band.
     */
    private BMI currenBmi = new BMI();
    /**
     * Height on the height screen, in centimetres or inches depending on the unit. goBack saves
     * it in centimetres.
     */
    float hght;
    /**
     * Unit setting cached by loadFirstScreen and loadBmiScreen. 1 selects pounds in setWeight and
     * the weight wheel, and inches when goBack saves the height; loadHeight reads its own local
     * copy instead.
     */
    private int unit;
    /**
     * Sibling modules reached from the tab bar. They are held weakly, so each setter must be
     * called and each module kept alive elsewhere, or get() returns null when a tab is tapped.
     */
    private WeakReference<Module> settingsModule;
    private WeakReference<Module> mainModule;
    private WeakReference<Module> drModule;
    private WeakReference<Module> moreModule;

    public void setDrModule(Module drModule) {
        this.drModule = new WeakReference<>(drModule);
    }

    public void setMoreModule(Module moreModule) {
        this.moreModule = new WeakReference<>(moreModule);
    }

    public void setSettingsModule(Module settingsModule) {
        this.settingsModule = new WeakReference<>(settingsModule);
    }

    public void setMainModule(Module mainModule) {
        this.mainModule = new WeakReference<>(mainModule);
    }

    /**
     * Mutable box so a BMI value can be passed into CalendarEntryModel.getBMIs and read again
     * afterwards by loadBmiScreen and the info menu.
     */
    public class BMI{
        public Double bmi = 0.0;
    }

    /**
     * Only stores the collaborators. Sibling modules are supplied later through the setters, and
     * no screen is shown until loadFirstScreen is called.
     */
    public WeightModule(Context context, CustomViewFlipper flipper, ActionBar ab)
    {
        this.context = context;
        this.flipper = flipper;
        actionBar = ab;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the home button, the BMI item and the info item, and picks the behaviour from
        // the flipper child on display. The home button is checked first, and the BMI and info
        // checks follow as separate ifs.
        int id = item.getItemId();


        // On the height screen the home button acts as back, so goBack persists hght before the
        // view is popped. The animations are set first so that pop slides the screen out to the
        // right.
        if (id == android.R.id.home && flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.SETTINGS031SCREEN))
        {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            goBack();
        }else
        if (id == android.R.id.home)
        {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            // On the BMI screen, home pops back to the weight screen and rebuilds it. On the
            // weight screen, where loadFirstScreen set the indicator to the info icon, home opens
            // that screen's info drawable instead.
            if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.BMISCREEN))
            {
                flipper.popView();
                loadFirstScreen();
            }
            else
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD237).toLowerCase()+"_info","drawable", context.getPackageName()));
        }
        // BMI needs both a saved height and at least one weight. If either is missing, a dialog is
        // shown and the method returns before loadBmiScreen runs.
        if (id == R.id.action_bmi)
        {

            flipper.setInAnimation(context, R.anim.in_from_right);
            flipper.setOutAnimation(context, R.anim.out_to_left);

            Settings.trackerSendEvent("true_weight_bmi", "click", "", 1);
            Settings.flurryLogEvent("true_weight_bmi_click", "true_weight_bmi", "click", "", 1);
            // A height of 0 means none is saved. The positive button opens loadHeight so a height
            // can be set first, and the negative button only closes the dialog.
            if (Settings.getHeight(context) == 0D) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.LD253)
                        .setPositiveButton(R.string.LD072, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadHeight();
                            }
                        });
                builder.setMessage(R.string.LD253)
                        .setNegativeButton(R.string.LD028, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            // getWeights takes a TextView, so a throwaway one is passed here. Only the entry count
            // of the data set at index 1 matters; zero or fewer entries shows the message dialog
            // instead of the BMI screen.
            TextView weight = new TextView(context);
            if (CalendarEntryModel.getWeights(context, weight).getDataSets().get(1).getEntryCount() <= 0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.LD192)
                        .setNegativeButton(R.string.LD072, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            loadBmiScreen();
        }
        // Shows the info drawable for the band containing currenBmi.bmi. 0 gives the plain
        // resource, and limits of 16, 17, 18.5, 25, 30, 35 and 40 choose suffixes _1 to _8. Each
        // test is a strict less-than, so 22.4 gives _4, exactly 25 gives _5, and 40 or more gives
        // _8.
        if (id == R.id.action_info)
        {
            if (currenBmi.bmi == 0D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_info","drawable", context.getPackageName()));
            }
            else
            if (currenBmi.bmi < 16D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_1_info","drawable", context.getPackageName()));
            }else
            if (currenBmi.bmi < 17D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_2_info","drawable", context.getPackageName()));
            }else
            if (currenBmi.bmi < 18.5D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_3_info","drawable", context.getPackageName()));
            }else
            if (currenBmi.bmi < 25D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_4_info","drawable", context.getPackageName()));
            }else
            if (currenBmi.bmi < 30D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_5_info","drawable", context.getPackageName()));
            }else
            if (currenBmi.bmi < 35D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_6_info","drawable", context.getPackageName()));
            }else
            if (currenBmi.bmi < 40D)
            {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_7_info","drawable", context.getPackageName()));
            }else
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD236).toLowerCase()+"_8_info","drawable", context.getPackageName()));
        }
        // Reports every item as handled, including items none of the branches above matched.
        return true;
    }


    /**
     * Inflates menu_bmi or menu_weight to match the child on display; any other child, such as the
     * height screen, gets no items. Each loader calls invalidateOptionsMenu after switching so
     * that this runs again for the new child.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu, MenuInflater menuInflater) {
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.BMISCREEN)) {
            menuInflater.inflate(R.menu.menu_bmi, menu);
        }else
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.WEIGHTSCREEN)) {
            menuInflater.inflate(R.menu.menu_weight, menu);
        }
        return true;
    }


    /**
     * Wires the four tab buttons found in the current flipper view, so it must run after the
     * flipper has switched children. Each button clears the settings module's goback target, makes
     * its module current, pops the flipper to its root without animation, and loads that module's
     * first screen.
     */
    public void setTabbar(CustomViewFlipper flipper)
    {
        ImageView mainbtn = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab01);
        ImageView settingsbtn = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab02);
        ImageView moreBtn = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab03);
        ImageView drBtn = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab04);
        mainbtn.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsModule)settingsModule.get()).setGobackto(null);
                MainActivity.setCurrentModule(mainModule.get());
                // Animations are cleared so that the pop and the new first screen appear at once
                // instead of sliding.
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.popTillRoot();
                mainModule.get().loadFirstScreen();
            }
        });
        // Only the main tab icon is switched to its active image here.
        mainbtn.setImageResource(R.drawable.menu_active);
        settingsbtn.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsModule)settingsModule.get()).setGobackto(null);
                MainActivity.setCurrentModule(settingsModule.get());
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.popTillRoot();
                settingsModule.get().loadFirstScreen();
            }
        });
        moreBtn.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsModule)settingsModule.get()).setGobackto(null);
                MainActivity.setCurrentModule(moreModule.get());
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.popTillRoot();
                moreModule.get().loadFirstScreen();
            }
        });
        drBtn.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingsModule)settingsModule.get()).setGobackto(null);
                MainActivity.setCurrentModule(drModule.get());
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.popTillRoot();
                drModule.get().loadFirstScreen();
            }
        });
    }

    /**
     * Loads weightpicker
     */
    protected void loadWeightPicker(final TextView changeweight, final LineChart weightchart, final int year, final int month, final int day){

        // Parses the current label back into a number by stripping the unit suffix and turning a
        // decimal comma into a point. For example, "63,4 kg" gives 63.4. setWeight and this
        // parsing must therefore stay in step, or valueOf throws NumberFormatException.
        double defWW = Double.valueOf(changeweight.getText().toString().replace(" kg","").replace(" lb","").replace(",","."));
        int iDef = (int) defWW;
        // preselected integer part: the stored weight, or a default when none is set
        int iSelected = iDef;
        if (iDef == 0)
        {
            // Defaults are 60, or 132 when unit is 1. Together with the decimal default of 3 set
            // below for unit 1, an empty weight opens the wheel at 132.3.
            iSelected = 60;
            if (unit==1)
                iSelected = 132;
        }

        // One string per whole number from minweight to maxweight inclusive. A stored weight above
        // maxweight has no matching position.
        ArrayList<String> wvalues = new ArrayList<String>();
        for (Integer i=minweight;i<=maxweight;++i)
        {
            wvalues.add(i.toString());
        }

        // The decimal wheel gets the first fractional digit, rounded. Math.round matters: 63.4 -
        // 63 is slightly below 0.4 as a double, so 3.99... rounds to 4, where a cast would give 3.
        int iDécDef = (int) Math.round((defWW - iDef) * 10);
        if (unit==1 && defWW == 0)
            iDécDef = 3;

        ArrayList<String> wDecvalues = new ArrayList<String>();
        for (Integer i=0;i<=9;++i)
        {
            wDecvalues.add(i.toString());
        }


        // Two wheels, whole part and tenths, are preselected from the values computed above before
        // the dialog is shown.
        final WheelPickerFloatDialog pDialog = new WheelPickerFloatDialog(context, context.getString(R.string.LD542), wvalues, wDecvalues, context.getString(R.string.LD393));
        pDialog.setWpicker1(iSelected);
        pDialog.setWpicker2(iDécDef);

        pDialog.setDone(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Rebuilds the value from the two wheel positions as text; positions 63 and 4 give
                // "63.4". The label keeps the entered unit, and pounds are divided by
                // 2.20462262185 before saving, so 132.3 lb is stored as about 60.01.
                String wholePart = String.valueOf(pDialog.getWpicker1().getCurrentItemPosition());
                String decimalPart = String.valueOf(pDialog.getWpicker2().getCurrentItemPosition());

                double w = Double.parseDouble(wholePart+"."+decimalPart);

                if (unit==0)
                    changeweight.setText(String.format(context.getString(R.string.LD026),w));
                else
                {
                    changeweight.setText(String.format(context.getString(R.string.LD169),w));
                    if (w>0)
                        w = w/2.20462262185;
                }

                // Saves under the year, month and day captured when the wheel was opened, not
                // under a date read when Done is pressed.
                CalendarEntryModel.addWeight(context, year, month, day, w);
                Settings.trackerSendEvent("true_weight_weight_added", "save", "", 1);
                Settings.flurryLogEvent("true_weight_weight_added_save", "true_weight_weight_added", "save", "", 1);

                // The chart is rebuilt before its labels are searched, so the new day's label
                // exists.
                refreshWeightChart(weightchart);

                // Finds the x index whose label equals the day as dd.MM; month is 0-based, so 7
                // March gives "07.03". Later matches overwrite earlier ones, so the last index
                // wins. With no match, pos stays -1 and is passed as is.
                float pos = -1f;
                String sDate = String.format("%02d", day).concat(".").concat(String.format("%02d", month+1));
                for(int i=0; i<weightchart.getXAxis().getLabelCount(); i++)
                {
                    if (weightchart.getXAxis().getFormattedLabel(i).equals(sDate))
                        pos = i;
                }
                weightchart.moveViewToX(pos);

                pDialog.dismiss();
            }
        });
        pDialog.show();
    }

    /**
     * Changes date
     * @param changedate
     * @param changeweight
     * @param weightchart
     * @param calendar
     */
    protected void changeDate(final TextView changedate, final TextView changeweight, final LineChart weightchart, final Calendar calendar)
    {
        // Shows a date picker seeded from the shared calendar and capped at the current time. An
        // accepted date updates that calendar in place, so a weight wheel opened later saves to
        // the picked day.
        DatePickerDialog dialog = new DatePickerDialog(
                this.context,
                new DatePickerDialog.OnDateSetListener() {

                    // The listener belongs to this one dialog, and the flag makes only its first
                    // onDateSet call take effect.
                    private boolean first = true;
                    public void onDateSet(DatePicker view, int cyear, int cmonth, int cday) {
                        if (first) {
                            first = false;
                            // The picked day, with hour and minute set to 0, must not be later
                            // than now to be accepted; a later day shows the LD194 alert instead.
                            Calendar td = Calendar.getInstance();
                            Calendar cd = Calendar.getInstance();
                            cd.set(Calendar.YEAR, cyear);
                            cd.set(Calendar.MONTH, cmonth);
                            cd.set(Calendar.DAY_OF_MONTH, cday);
                            cd.set(Calendar.HOUR_OF_DAY, 0);
                            cd.set(Calendar.MINUTE, 0);
                            if (td.getTimeInMillis() >= cd.getTimeInMillis()) {
                                // Changes the calendar shared with loadFirstScreen's listeners,
                                // then reloads the weight label and the chart for that day.
                                calendar.set(cyear,cmonth,cday);
                                changedate.setText(String.format(context.getString(R.string.LD024), cyear, (cmonth + 1), cday));
                                setWeight(changeweight, cyear, cmonth, cday);
                                refreshWeightChart(weightchart);
                            } else
                                Settings.alertDialog(context, R.string.LD194, new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // setMaxDate also stops days after today from being picked in the dialog itself.
        Calendar c = Calendar.getInstance();
        DatePicker dp = dialog.getDatePicker();
        dp.setMaxDate(c.getTimeInMillis());
        dialog.show();
    }

    /**
     * Refreshes weight chart
     * @param weightchart
     */
    protected void refreshWeightChart(final LineChart weightchart)
    {
        // Rebuilds chart data and axis settings the same way loadFirstScreen does, but inside a
        // try block. Any exception, such as a label index outside keys, is printed and goes no
        // further, so the caller carries on.
        try {
            // Looks the trueweight view up in the current flipper view, so this expects the weight
            // screen to be displayed.
            TextView weight = (TextView) flipper.getCurrentView().findViewById(R.id.trueweight);
            LineData wd = CalendarEntryModel.getWeights(context, weight);

            wd.setValueFormatter(new MyValueFormatter());

            // The formatter truncates the x value to an index into keys; x = 3.0 returns keys[3].
            // It writes Crashlytics log lines first, so a failing lookup still leaves the value
            // behind.
            final String[] keys = CalendarEntryModel.getWeightsXLabels(context);
            IAxisValueFormatter formatter = new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    //Firebase
                    FirebaseCrashlytics.getInstance().log("WeightModule refresh exception X labels value:"+String.valueOf(value));
                    FirebaseCrashlytics.getInstance().log("WeightModule refresh exception X labels:"+keys.toString());
                    return keys[(int) value];
                }
            };

            weightchart.getAxisRight().disableGridDashedLine();
            weightchart.getAxisRight().setDrawLabels(true);
            weightchart.getAxisRight().setTextColor(Color.WHITE);
            weightchart.getAxisRight().setGridColor(0);
            weightchart.getAxisRight().setAxisLineColor(Color.WHITE);
            // Axis limits from the previous data are reset so the axes fit the new data, unless
            // the block below sets fixed bounds.
            weightchart.getAxisRight().resetAxisMaximum();
            weightchart.getAxisRight().setStartAtZero(false);

            weightchart.getAxisLeft().disableGridDashedLine();
            weightchart.getAxisLeft().setDrawLabels(false);
            weightchart.getAxisLeft().setGridColor(0);
            weightchart.getAxisLeft().setAxisLineColor(0);
            weightchart.getAxisLeft().setStartAtZero(false);
            weightchart.getAxisLeft().resetAxisMinimum();
            weightchart.getAxisLeft().resetAxisMaximum();

            weightchart.getXAxis().setTextColor(Color.WHITE);
            weightchart.getXAxis().setAxisLineColor(Color.WHITE);
            weightchart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            weightchart.getXAxis().setDrawAxisLine(true);
            weightchart.getXAxis().setSpaceMax(0);
            weightchart.getXAxis().disableGridDashedLine();
            weightchart.getXAxis().setDrawGridLines(false);
            // Granularity 1 keeps x labels on whole indices, which matches the integer cast in the
            // formatter.
            weightchart.getXAxis().setGranularity(1f);
            weightchart.getXAxis().setValueFormatter(formatter);

            weightchart.setDragEnabled(true);

            Description description = new Description();
            description.setText("");
            weightchart.setDescription(description);
            weightchart.setScaleEnabled(false);
            weightchart.getLegend().setEnabled(false);
            weightchart.setDrawBorders(false);
            weightchart.setDrawGridBackground(false);
            weightchart.setNoDataText(context.getString(R.string.LD256));

            wd.setValueFormatter(new MyValueFormatter());

            // Data is attached only when the data set at index 1 has entries; otherwise the chart
            // keeps showing the LD256 no-data text.
            if (wd.getDataSetByIndex(1).getEntryCount() > 0)
                weightchart.setData(wd);

            // With two or more entries, the right axis runs from 0.2 below the minimum to 2 above
            // the maximum; values from 58.0 to 61.5 give an axis of 57.8 to 63.5.
            if (wd.getDataSetByIndex(1).getEntryCount() > 1)
            {
                weightchart.getAxisRight().setAxisMaximum(wd.getDataSetByIndex(1).getYMax() + 2f);
                weightchart.getAxisRight().setAxisMinimum(wd.getDataSetByIndex(1).getYMin() - 0.2f);
            }

            weightchart.invalidate();

            weightchart.setHighlightPerTapEnabled(false);
            weightchart.setHighlightPerDragEnabled(false);
            // A fixed window of 7 x units, with scaling disabled, is set after setData because
            // MPAndroidChart works these limits out from the current data. The view then scrolls
            // to the last x so the newest points show.
            weightchart.setVisibleXRangeMaximum((float) 7);
            weightchart.setVisibleXRangeMinimum((float) 7);
            weightchart.moveViewToX(weightchart.getXChartMax());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Sets the current weight label
     *
     * @param cachweight
     * @param year
     * @param month
     * @param day
     */
    protected void setWeight(final TextView cachweight, int year ,int month, int day)
    {
        // Shows the day's value from CalendarEntryModel.getWeight in pounds when unit is 1,
        // multiplied by 2.20462262185 (60 becomes about 132.28), or else unchanged.
        // loadWeightPicker later parses this label back, so the two formats must match.
        double weight = CalendarEntryModel.getWeight(context, year , month, day);
        if (unit == 1)
            cachweight.setText(String.format(context.getString(R.string.LD169), (weight * 2.20462262185)));
        else
            cachweight.setText(String.format(context.getString(R.string.LD026), weight));
    }


    /**
     * default back
     * @return
     */
    @Override
    public boolean goBack()
    {
        // On the weight screen, back hands control to the main module. On the height screen, back
        // saves the height first. On any other child, it pops and rebuilds the weight screen.
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.WEIGHTSCREEN))
        {
            // The main module becomes current before the pop, so later menu and back events go to
            // it.
            MainActivity.setCurrentModule(mainModule.get());
            flipper.popView();
            mainModule.get().loadFirstScreen();
        }
        else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.SETTINGS031SCREEN))
        {
            // Persists hght as last set by loadHeight or by the slider before leaving the height
            // screen, converted back to centimetres when it is held in inches.
            Settings.setHeight(context, unit == 1 ? (float) (this.hght / 0.39) : this.hght);
            // With unit 1, a slider value of 66 inches is saved as 66 / 0.39, about 169.2 cm. The
            // pop is followed by loadFirstScreen, which rebuilds the weight screen.
            flipper.popView();
            loadFirstScreen();
        }
        else {
            flipper.popView();
            loadFirstScreen();
        }
        return true;
    }


    /**
     * opens true weight screen
     */
    @Override
    public void loadFirstScreen()
    {
        // Unit is read first because setWeight and the weight wheel below depend on it.
        unit = Settings.getUnit(context);
        // The flipper must show the weight child before any lookup through getCurrentView, or the
        // views below are not found.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.WEIGHTSCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView abtitle = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) abtitle.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        abtitle.setLayoutParams(params);
        abtitle.setText(context.getString(R.string.LD137));
        // The home indicator is the info icon here; onOptionsItemSelected treats home on this
        // child as a request for info.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_info);

        final LineChart weightchart = (LineChart) flipper.getCurrentView().findViewById(R.id.weightchart);
        final TextView changedate = (TextView) flipper.getCurrentView().findViewById(R.id.changedate);
        final TextView changeweight = (TextView) flipper.getCurrentView().findViewById(R.id.changeweight);

        // One Calendar, starting at now, is shared by the date and weight listeners. changeDate
        // moves it, and the weight wheel reads its fields when tapped.
        final Calendar calendar = Calendar.getInstance();

        final TextView weight = (TextView) flipper.getCurrentView().findViewById(R.id.trueweight);
        // Cleared before it is handed to getWeights below.
        weight.setText("");

        changeweight.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year, month and day are read when tapped, not captured now, so a date picked
                // through changeDate applies.
                loadWeightPicker(changeweight, weightchart, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        });
        // Fills the weight label for today before any listener fires, so the wheel has a value to
        // parse.
        setWeight(changeweight, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        changedate.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(changedate, changeweight, weightchart, calendar);
            }
        });
        changedate.setText(String.format(context.getString(R.string.LD024),
                calendar.get(Calendar.YEAR),
                (calendar.get(Calendar.MONTH) + 1),
                calendar.get(Calendar.DAY_OF_MONTH)));

        // The chart setup below repeats refreshWeightChart, but without its try block, so a
        // failure here reaches the caller.
        LineData wd = CalendarEntryModel.getWeights(context, weight);
        final String[] wkeys = CalendarEntryModel.getWeightsXLabels(context);
        IAxisValueFormatter wformatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                //Firebase
                FirebaseCrashlytics.getInstance().log("WeightModule firstscreen exception X labels value:"+String.valueOf(value));
                FirebaseCrashlytics.getInstance().log("WeightModule firstscreen exception X labels:"+wkeys.toString());
                return wkeys[(int) value];
            }
        };

        weightchart.getAxisRight().disableGridDashedLine();
        weightchart.getAxisRight().setDrawLabels(true);
        weightchart.getAxisRight().setTextColor(Color.WHITE);
        weightchart.getAxisRight().setGridColor(0);
        weightchart.getAxisRight().setAxisLineColor(Color.WHITE);
        weightchart.getAxisRight().resetAxisMaximum();
        weightchart.getAxisRight().setStartAtZero(false);

        weightchart.getAxisLeft().disableGridDashedLine();
        weightchart.getAxisLeft().setDrawLabels(false);
        weightchart.getAxisLeft().setGridColor(0);
        weightchart.getAxisLeft().setAxisLineColor(0);
        weightchart.getAxisLeft().setStartAtZero(false);
        weightchart.getAxisLeft().resetAxisMinimum();
        weightchart.getAxisLeft().resetAxisMaximum();

        weightchart.getXAxis().setTextColor(Color.WHITE);
        weightchart.getXAxis().setAxisLineColor(Color.WHITE);
        weightchart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        weightchart.getXAxis().setDrawAxisLine(true);
        weightchart.getXAxis().setSpaceMax(0);
        weightchart.getXAxis().disableGridDashedLine();
        weightchart.getXAxis().setDrawGridLines(false);
        weightchart.getXAxis().setGranularity(1f);
        weightchart.getXAxis().setValueFormatter(wformatter);

        weightchart.setDragEnabled(true);

        Description description = new Description();
        description.setText("");
        weightchart.setDescription(description);
        weightchart.setScaleEnabled(false);
        weightchart.getLegend().setEnabled(false);
        weightchart.setDrawBorders(false);
        weightchart.setDrawGridBackground(false);
        weightchart.setNoDataText(context.getString(R.string.LD256));

        wd.setValueFormatter(new MyValueFormatter());

        // As in refreshWeightChart, data is attached only if the data set at index 1 has entries,
        // and the right axis is padded 0.2 below and 2 above when there are two or more.
        if (wd.getDataSetByIndex(1).getEntryCount() > 0)
            weightchart.setData(wd);

        if (wd.getDataSetByIndex(1).getEntryCount() > 1)
        {
            weightchart.getAxisRight().setAxisMaximum(wd.getDataSetByIndex(1).getYMax()+2f);
            weightchart.getAxisRight().setAxisMinimum(wd.getDataSetByIndex(1).getYMin()-0.2f);
        }

        weightchart.invalidate();

        weightchart.setHighlightPerTapEnabled(false);
        weightchart.setHighlightPerDragEnabled(false);
        // Seven x units stay visible and the view starts scrolled to the newest end.
        weightchart.setVisibleXRangeMaximum((float) 7);
        weightchart.setVisibleXRangeMinimum((float) 7);
        weightchart.moveViewToX(weightchart.getXChartMax());

        // Tab bar, action bar and menu come last, once the flipper shows this child;
        // invalidateOptionsMenu makes onCreateOptionsMenu inflate menu_weight.
        setTabbar(flipper);
        actionBar.show();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ((Activity)context).invalidateOptionsMenu();

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD237));
        Settings.flurryScreenView(context.getString(R.string.LD237));

        // The banner goes into this screen's bannerplace view under the weight-screen ad string.
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_TRUE_WEIGHT_MAIN));
    }

    public void loadBmiScreen()
    {
        // Unit is refreshed here too, since this screen can be entered without passing through
        // loadFirstScreen again.
        unit = Settings.getUnit(context);

        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.BMISCREEN));

        final LineChart weightchart = (LineChart) flipper.getCurrentView().findViewById(R.id.weightchart);
        final TextView actbmi = (TextView) flipper.getCurrentView().findViewById(R.id.actbmi);
        // Cleared before the new value is computed, so a failure below leaves it blank rather than
        // stale.
        actbmi.setText("");

        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView abtitle = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) abtitle.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        abtitle.setLayoutParams(params);
        abtitle.setText(context.getString(R.string.LD138));
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);

        // currenBmi is passed into getBMIs and read afterwards for the label and the info menu.
        LineData wd = CalendarEntryModel.getBMIs(context, currenBmi);

        final String[] keys = CalendarEntryModel.getBMIsXLabels(context);
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                //Firebase
                FirebaseCrashlytics.getInstance().log("WeightModule bmi exception X labels value:"+String.valueOf(value));
                FirebaseCrashlytics.getInstance().log("WeightModule bmi exception X labels:"+keys.toString());
                return keys[(int) value];
            }
        };


        actbmi.setText(String.format(context.getString(R.string.LD139), currenBmi.bmi));
        weightchart.getAxisRight().disableGridDashedLine();
        weightchart.getAxisRight().setDrawLabels(true);
        weightchart.getAxisRight().setTextColor(Color.WHITE);
        weightchart.getAxisRight().setGridColor(0);
        weightchart.getAxisRight().setAxisLineColor(Color.WHITE);

        weightchart.getAxisLeft().disableGridDashedLine();
        weightchart.getAxisLeft().setDrawLabels(false);
        weightchart.getAxisLeft().setGridColor(0);
        weightchart.getAxisLeft().setAxisLineColor(0);

        // Right-axis ticks are kept at least 10 apart.
        weightchart.getAxisRight().setGranularity(10f);
        weightchart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        weightchart.getXAxis().setTextColor(Color.WHITE);
        weightchart.getXAxis().setDrawAxisLine(true);
        weightchart.getXAxis().disableGridDashedLine();
        weightchart.getXAxis().setDrawGridLines(false);
        weightchart.getXAxis().setSpaceMax(0);
        weightchart.getXAxis().setValueFormatter(formatter);


        weightchart.setDragEnabled(true);

        Description description = new Description();
        description.setText("");
        weightchart.setDescription(description);
        weightchart.setScaleEnabled(false);
        weightchart.getLegend().setEnabled(false);
        weightchart.setDrawBorders(false);
        weightchart.setDrawGridBackground(false);

        weightchart.setHighlightPerTapEnabled(false);
        weightchart.setHighlightPerDragEnabled(false);

        // Unlike the weight screen, data is attached even when it has no entries.
        weightchart.setData(wd);

        // With more than one entry in the data set at index 8, the right axis runs from 3 below
        // its minimum to 1 above its maximum; 21.0 to 23.0 gives 18.0 to 24.0.
        if (wd.getDataSetByIndex(8).getEntryCount() > 1)
        {
            weightchart.getAxisRight().setAxisMaximum(wd.getDataSetByIndex(8).getYMax()+1f);
            weightchart.getAxisRight().setAxisMinimum(wd.getDataSetByIndex(8).getYMin()-3f);
        }

        weightchart.invalidate();

        // As on the weight screen, a 7-unit window is scrolled to the newest end after setData.
        weightchart.setVisibleXRangeMaximum((float) 7);
        weightchart.setVisibleXRangeMinimum((float) 7);
        weightchart.moveViewToX(weightchart.getXChartMax());

        setTabbar(flipper);
        actionBar.show();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ((Activity)context).invalidateOptionsMenu();

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD236));
        Settings.flurryScreenView(context.getString(R.string.LD236));

        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_TRUE_WEIGHT_BMI));

    }

    protected void loadHeight()
    {
        // Switches to the height child first, because every view lookup below goes through
        // getCurrentView.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS031SCREEN));
        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView abtitle = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) abtitle.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        abtitle.setLayoutParams(params);
        abtitle.setText(context.getString(R.string.LD147));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        ((Activity)context).invalidateOptionsMenu();

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD223));
        Settings.flurryScreenView(context.getString(R.string.LD223));

        // A local unit shadows the field, and the slider listener captures this local. The slider
        // therefore follows the setting read now, while goBack converts using the field.
        int unit = Settings.getUnit(context);

        final TextView heightview = (TextView) flipper.getCurrentView().findViewById(R.id.height2);

        final CustomHeightSeekBar seekBar = (CustomHeightSeekBar) flipper.getCurrentView().findViewById(R.id.heightlevel);

        // hght is loaded in centimetres and turned into inches with 0.39 when unit is 1, so 170 cm
        // becomes 66.3.
        hght = Settings.getHeight(context);

        if (unit==1)
        {
            hght = hght*0.39f;
        }

        setTabbar(flipper);

        ImageView infobtnx = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);

        infobtnx.setOnClickListener(new ImageView.OnClickListener() {


            @Override
            public void onClick(View v) {
                Settings.showInfo(context, context.getResources().getIdentifier(context.getString(R.string.LD223).toLowerCase()+"_info","drawable", context.getPackageName()));
            }
        });



        ImageView lessbtn = (ImageView) flipper.getCurrentView().findViewById(R.id.lessheight2);
        ImageView morebtn = (ImageView) flipper.getCurrentView().findViewById(R.id.moreheight2);



        // Keeps hght equal to the slider. In inches it is 51 plus progress, shown as feet and
        // inches: progress 15 gives 66, which is 5 ft 6 in. In centimetres it is 130 plus
        // progress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (unit == 1)
                {
                    hght = 51+progress;
                    int ft =  (int) Math.floor(hght / 12);
                    int inch = Math.round(hght % 12);
                    heightview.setText(String.format(context.getString(R.string.LD089), ft, inch));
                }
                else
                {
                    hght = 130+progress;
                    heightview.setText(String.format(context.getString(R.string.LD090), Math.round(hght)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress is the rounded height minus the start of the range: 0 to 35 covers 51 to 86
        // inches, and 0 to 90 covers 130 to 220 cm. The SeekBar clamps values outside the range,
        // such as an unsaved height of 0, to the nearest end.
        if (unit == 1)
        {
            float hgh = hght;
            seekBar.setMax(35);
            seekBar.setProgress(Math.round(hgh)-51);
        }
        else
        {
            float hgh = hght;
            seekBar.setMax(90);
            seekBar.setProgress(Math.round(hgh)-130);
        }

        lessbtn.setOnClickListener(new ImageView.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Steps by one. The SeekBar clamps at both ends, and the listener updates hght and
                // the label whenever the progress changes.
                seekBar.setProgress(seekBar.getProgress()-1);
            }
        });

        morebtn.setOnClickListener(new ImageView.OnClickListener() {


            @Override
            public void onClick(View v) {
                seekBar.setProgress(seekBar.getProgress()+1);
            }
        });





    }

    /**
     * Formats chart point values with one decimal place, using the default locale's separator, so
     * 60 shows as "60.0".
     */
    class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("########0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }

    /**
     * Implements OnValueChangeListener with an empty body, so a picker given this listener reacts
     * to nothing.
     */
    class MyPicker implements NumberPicker.OnValueChangeListener
    {

        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

        }
    }

}
