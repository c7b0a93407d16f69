/*
 * Drives the weight, BMI and height screens from the main screen with AppDriver, through the app's
 * own dialogs. Helpers pick a date on the date picker, turn the float wheel picker, and read back
 * the stored weight. They also reach the chart's data by reflection and name the picture in the
 * latest info dialog. Each test starts from pastFirstUse, and openWeight assigns the driver d,
 * which every helper uses. tearDown closes the database connection after each test.
 */
package hu.calreno.ladiesdiary;

import static hu.calreno.ladiesdiary.AppDriver.context;
import static hu.calreno.ladiesdiary.AppDriver.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.LineData;

import hu.calreno.ladiesdiary.helpers.WheelPickerFloatDialog;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/** Weight, BMI and height jobs, driven from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WeightJobsTest {

    private AppDriver d;

    @Before
    public void setUp() {
        AppDriver.pastFirstUse();
    }

    @After
    public void tearDown() {
        DbHelper.closeConnection(context());
    }

    private void openWeight() {
        // Every test using the helpers below must call this first, because they all go through d.
        d = AppDriver.start();
        d.tap(R.id.weightmenu);
        assertEquals(AppDriver.id(R.integer.WEIGHTSCREEN), d.screen());
    }

    private static String s(int res, Object... args) {
        // Formats the raw resource string with String.format, so the arguments follow the format
        // specifiers in LD024, LD026 and the rest.
        return String.format(context().getString(res), args);
    }

    /** Taps the date label and sets the given day on the date picker. */
    private void pickDay(Calendar c) {
        // The date is set on the picker and its OK button is pressed, then idle runs the resulting
        // screen update.
        d.tap(R.id.changedate);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** Taps the weight label, turns the wheels (null keeps the preselection) and taps Done. */
    private void enterWeight(Integer whole, Integer tenth) {
        d.tap(R.id.changeweight);
        // The latest dialog must be the wheel picker. A null argument leaves that wheel at the
        // value the app preselected.
        WheelPickerFloatDialog p = (WheelPickerFloatDialog) ShadowDialog.getLatestDialog();
        if (whole != null) p.setWpicker1(whole);
        if (tenth != null) p.setWpicker2(tenth);
        p.findViewById(R.id.done).performClick();
        AppDriver.idle();
    }

    private static double weightOn(Calendar c) {
        // Returns the stored value for that day, in kilograms even when the screen shows pounds.
        return CalendarEntryModel.getWeight(context(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** The data the shown chart was given (the chart keeps it in its data field). */
    private LineData chartData() {
        try {
            // Reads the chart library's private data field. If that field is renamed, the lookup
            // fails and is reported as an AssertionError.
            Field f = BarLineChartBase.class.getDeclaredField("data");
            f.setAccessible(true);
            return (LineData) f.get(d.find(R.id.weightchart));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String infoPicture() {
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog's content view holds the picture as its first child, and the drawable's
        // resource id is turned into its entry name.
        ImageView image = (ImageView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        return context().getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordWeightForAnotherDay() {
        openWeight();
        Calendar day = Calendar.getInstance();
        assertEquals(s(R.string.LD024, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)), d.text(R.id.changedate));

        // a future day is refused
        d.tap(R.id.changedate);
        // Two days ahead is passed straight to the picker's date-set listener, and the app answers
        // with LD194.
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 2);
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback()
                .onDateSet(null, future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH));
        AppDriver.idle();
        assertEquals(context().getString(R.string.LD194), dialogMessage());

        // Three days back is accepted, and that day has no weight yet, so 0.0 is shown.
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDay(day);
        String dayLabel = s(R.string.LD024, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(dayLabel, d.text(R.id.changedate));
        assertEquals(s(R.string.LD026, 0.0), d.text(R.id.changeweight));

        // Wheels 72 and 5 make 72.5 kg, which is stored for the picked day, not for today.
        enterWeight(72, 5);
        assertEquals(72.5, weightOn(day), 1e-9);
        assertEquals(s(R.string.LD026, 72.5), d.text(R.id.changeweight));
        assertEquals(s(R.string.LD091, 72.5f), d.text(R.id.trueweight));
        // the chart's white lines and labels are drawn on the graph screens' dark colour
        assertEquals(context().getColor(R.color.firstsettingtextcolor),
                ((ColorDrawable) d.find(R.id.weightchart).getBackground()).getColor());
        LineData chart = chartData();
        // Data sets 1 and 2 both start at 72.5, the single entry recorded so far.
        assertEquals(1, chart.getDataSetByIndex(1).getEntryCount());
        assertEquals(72.5f, chart.getDataSetByIndex(1).getEntryForIndex(0).getY(), 1e-4);
        assertEquals(72.5f, chart.getDataSetByIndex(2).getEntryForIndex(0).getY(), 1e-4);

        // Leaving and reopening the screen, then picking the same day, reloads the stored 72.5.
        d.back();
        assertEquals(AppDriver.id(R.integer.MAINSCREEN), d.screen());
        d.tap(R.id.weightmenu);
        pickDay(day);
        assertEquals(s(R.string.LD026, 72.5), d.text(R.id.changeweight));
    }

    @Test
    public void imperialWeightIsPreselectedAndStoredInKilograms() {
        Settings.setUnit(context(), 1);
        openWeight();
        // With unit 1 the label uses LD169, and the untouched wheels preselect 132.3.
        assertEquals(s(R.string.LD169, 0.0), d.text(R.id.changeweight));
        enterWeight(null, null);
        assertEquals(s(R.string.LD169, 132.3), d.text(R.id.changeweight));
        // 132.3 lb is stored as 132.3 / 2.20462 ≈ 60.01 kg.
        assertEquals(132.3 / 2.20462262185, weightOn(Calendar.getInstance()), 1e-9);
        assertEquals(s(R.string.LD170, 132.3f), d.text(R.id.trueweight));
    }

    @Test
    public void bmiNeedsHeightAndWeight() {
        openWeight();
        // Without a height, BMI is refused with LD253, and its negative button stays on the weight
        // screen.
        d.menu(R.id.action_bmi);
        assertEquals(context().getString(R.string.LD253), dialogMessage());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AppDriver.id(R.integer.WEIGHTSCREEN), d.screen());

        Settings.setHeight(context(), 170f);
        d.menu(R.id.action_bmi);
        // With a height but no weight, BMI is refused with LD192.
        assertEquals(context().getString(R.string.LD192), dialogMessage());

        enterWeight(70, 0);
        d.menu(R.id.action_bmi);
        assertEquals(AppDriver.id(R.integer.BMISCREEN), d.screen());
        // 70 / (1.7 × 1.7) ≈ 24.22.
        assertEquals(s(R.string.LD139, 70 / (1.7 * 1.7)), d.text(R.id.actbmi));
        LineData chart = chartData();
        // Ten data sets are drawn: set 4 starts at the 24.99 bound, and set 8 holds the user's own
        // BMI.
        assertEquals(10, chart.getDataSets().size());
        assertEquals(24.99f, chart.getDataSetByIndex(4).getEntryForIndex(0).getY(), 1e-4);
        assertEquals(70 / (1.7f * 1.7f), chart.getDataSetByIndex(8).getEntryForIndex(0).getY(), 1e-3);

        d.menu(R.id.action_info);
        // A BMI of 24.22 shows the picture for band 4.
        assertEquals("true_weight_bmi_4_info", infoPicture());

        d.menu(android.R.id.home);
        assertEquals(AppDriver.id(R.integer.WEIGHTSCREEN), d.screen());
    }

    @Test
    public void bmiInfoPictureFollowsTheBands() {
        // height 200 cm: BMI = weight / 4; each bound belongs to the band above it
        Settings.setHeight(context(), 200f);
        // At 200 cm, these give BMIs of 15.75, 16, 17, 18.5, 25, 30, 35 and 40, one per band 1 to
        // 8. For example 64 kg gives exactly 16, which falls in band 2.
        int[] weights = {63, 64, 68, 74, 100, 120, 140, 160};
        openWeight();
        for (int i = 0; i < weights.length; i++) {
            enterWeight(weights[i], 0);
            d.menu(R.id.action_bmi);
            d.menu(R.id.action_info);
            assertEquals("true_weight_bmi_" + (i + 1) + "_info", infoPicture());
            // Home returns to the weight screen, so the next weight is entered there.
            d.menu(android.R.id.home);
        }
    }

    @Test
    public void heightFromBmiPromptIsStoredInCentimetres() {
        openWeight();
        d.menu(R.id.action_bmi);
        // The positive button of the LD253 prompt opens the height screen SETTINGS031SCREEN.
        AppDriver.pressPositive();
        assertEquals(AppDriver.id(R.integer.SETTINGS031SCREEN), d.screen());

        SeekBar bar = d.find(R.id.heightlevel);
        // Progress 40 shows 130 + 40 = 170 cm. The taps up, up and down then leave 171.
        bar.setProgress(40);
        assertEquals(s(R.string.LD090, 170), d.text(R.id.height2));
        d.tap(R.id.moreheight2).tap(R.id.moreheight2).tap(R.id.lessheight2);
        assertEquals(s(R.string.LD090, 171), d.text(R.id.height2));
        d.back();
        assertEquals(171f, Settings.getHeight(context()), 1e-4);
        assertEquals(AppDriver.id(R.integer.WEIGHTSCREEN), d.screen());
    }

    @Test
    public void imperialHeightIsStoredInCentimetres() {
        Settings.setUnit(context(), 1);
        openWeight();
        d.menu(R.id.action_bmi);
        AppDriver.pressPositive();
        ((SeekBar) d.find(R.id.heightlevel)).setProgress(15);
        // Progress 15 shows as LD089 with 5 and 6, i.e. 66 inches. Leaving stores 66 / 0.39 ≈
        // 169.23 cm.
        assertEquals(s(R.string.LD089, 5, 6), d.text(R.id.height2));
        d.menu(android.R.id.home);
        assertEquals(66 / 0.39, Settings.getHeight(context()), 1e-3);
    }
}
