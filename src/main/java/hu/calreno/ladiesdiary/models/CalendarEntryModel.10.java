package hu.calreno.ladiesdiary.models;
import android.content.Context;
import android.text.TextUtils;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.BleedingAmmount;
import hu.calreno.ladiesdiary.enums.BleedingColor;
import hu.calreno.ladiesdiary.enums.BleedingOdour;
import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import hu.calreno.ladiesdiary.enums.VaginalPain;
import java.util.ArrayList;

public class CalendarEntryModel {

    private ArrayList<Assets> assets;
    private ArrayList<Moods> moods;

    // return a reading text with day infos
    public static ArrayList<String> getNiceDescription(Context context, CalendarEntryModel entry){
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> tmp = new ArrayList<>();

        if (entry.getFirstday() == 1){
            tmp.add(context.getString(R.string.LD101) + ".");
        }
        if (entry.getBleed() != null){
            // Only null means no bleeding entry. The value is used directly as an index, so 0
            // prints the first BleedingAmmount constant rather than being skipped.
            tmp.add(context.getString(R.string.LD102) + ": " + BleedingAmmount.values()[entry.getBleed()].toString(context));
        }
        if (entry.getClot() == 1){
            tmp.add(context.getString(R.string.LD103));
        }
        if (entry.getColor() != 0){
            // Here 0 means unset, so the first BleedingColor constant is never printed.
            tmp.add(context.getString(R.string.LD104) + ": " + BleedingColor.values()[entry.getColor()].toString(context));
        }
        if (entry.getSmell() != 0){
            tmp.add(context.getString(R.string.LD312) + ": " + BleedingOdour.values()[entry.getSmell()].toString(context));
        }
        // All selected assets become one item, joined with commas, not semicolons.
        if (!entry.getAssets().isEmpty()){
            String inside = context.getString(R.string.LD283) + ": ";
            ArrayList<String> i = new ArrayList<>();
            for (Assets assets: entry.getAssets()){
                i.add(assets.toString(context));
            }
            tmp.add(inside + TextUtils.join(", ", i));
        }
        if (entry.getPain() > 0){
            tmp.add(context.getString(R.string.LD105) + " " + entry.getPain());
        }
        // A heading is added only when at least one item was collected.
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD214) + ": " +  TextUtils.join("; ", tmp));
        }

        // The buffer is shared across sections and must be cleared so items do not carry into the
        // next heading.
        tmp.clear();

        // other symptoms
        if (!entry.getOtherSymptoms().isEmpty()){
            for (Pains pains: entry.getOtherSymptoms()){
                tmp.add(pains.toString(context));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD309) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // vaginal symptoms
        if (entry.getVaginalSymptoms().getVpain() != VaginalPain.NONE){
            tmp.add(context.getString(R.string.LD315) + ": " +  entry.getVaginalSymptoms().getVpain().toString(context));
        }
        if (entry.getVaginalSymptoms().getInfection() != 0){
            tmp.add(context.getString(R.string.LD316));
        }
        if (entry.getFlowSymptoms().getAmount() != FlowAmmount.NONE ||
                entry.getFlowSymptoms().getConsistency() != FlowConsistency.NONE ||
                entry.getFlowSymptoms().getFcolor() != FlowColor.NONE ||
                entry.getFlowSymptoms().getFsmell() != FlowOdour.NONE){
            String inside = context.getString(R.string.LD317) + ": ";
            ArrayList<String> i = new ArrayList<>();
            if (entry.getFlowSymptoms().getAmount() != FlowAmmount.NONE){
                i.add(context.getString(R.string.LD320) + ": " + entry.getFlowSymptoms().getAmount().toString(context));
            }
            if (entry.getFlowSymptoms().getConsistency() != FlowConsistency.NONE){
                i.add(context.getString(R.string.LD321) + ": " + entry.getFlowSymptoms().getConsistency().toString(context));
            }
            if (entry.getFlowSymptoms().getFcolor() != FlowColor.NONE){
                i.add(context.getString(R.string.LD322) + ": " + entry.getFlowSymptoms().getFcolor().toString(context));
            }
            if (entry.getFlowSymptoms().getFsmell() != FlowOdour.NONE){
                i.add(context.getString(R.string.LD323) + ": " + entry.getFlowSymptoms().getFsmell().toString(context));
            }
            tmp.add(inside + TextUtils.join("; ", i));
        }
        if (entry.getVaginalSymptoms().getDryness() != 0){
            tmp.add(context.getString(R.string.LD318));
        }
        if (entry.getVaginalSymptoms().getItching() != 0){
            tmp.add(context.getString(R.string.LD319));
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD324) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // skin problems
        if (!entry.getSkinProblems().isEmpty()){
            for (SkinProblems skinProblems: entry.getSkinProblems()){
                tmp.add(skinProblems.toString(context));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD311) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // moods
        if (!entry.getMoods().isEmpty()){
            for (Moods moods: entry.getMoods()){
                tmp.add(moods.toString(context));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD310) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // pills
        if (entry.getPill() != 0){
            // The pill value is 1-based and 0 means no pill, so a stored 1 selects the first Pills
            // constant. A value above the number of constants throws
            // ArrayIndexOutOfBoundsException.
            tmp.add(Pills.values()[entry.getPill() - 1].toString(context));
        }
        // A null value means no other pill. An empty string still prints the label, just without a
        // name.
        if (entry.getOther_pill() != null){
            if (!entry.getOther_pill().isEmpty()){
                tmp.add(context.getString(R.string.LD352) + ": " + entry.getOther_pill());
            }else{
                tmp.add(context.getString(R.string.LD352));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD095) + ": " + TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // Weight
        if (entry.getWeight() != 0){
            if (Settings.getUnit(context) == 0){
                result.add(context.getString(R.string.LD093) + ": " + String.format(context.getString(R.string.LD026), entry.getWeight()));
            }else{
                // The stored weight is taken as kilograms and converted for the other unit, e.g.
                // 60 kg * 2.20462262185 = 132.28 lb.
                result.add(context.getString(R.string.LD093) + ": " + String.format(context.getString(R.string.LD169), (entry.getWeight() * 2.20462262185)));
            }
        }
        tmp.clear();

        // additional infos
        if (entry.getIntercourse() != 0){
            tmp.add(context.getString(R.string.LD342));
        }
        if (entry.getOvulation() != 0){
            tmp.add(context.getString(R.string.LD343));
        }
        if (entry.getTemperature() != 0){
            if (Settings.getUnit(context) == 0){
                tmp.add(context.getString(R.string.LD344)+ ": " + String.format(context.getString(R.string.LD346), entry.getTemperature()));
            }else{
                // Celsius to Fahrenheit for the non-metric unit, e.g. 37 * 1.8 + 32 = 98.6.
                tmp.add(context.getString(R.string.LD344)+ ": " + String.format(context.getString(R.string.LD558), (entry.getTemperature() * 1.8f) + 32.0f));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD345) + ": " + TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // comment
        if (!entry.getCmt().isEmpty()){
            result.add(context.getString(R.string.LD162) + ": " + entry.getCmt());
        }

        return result;
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
