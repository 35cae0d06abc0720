/*
 * Persists equalizer settings in a private SharedPreferences file and reads them back as an
 * EqualizerSettingModel. The enabled flag gates everything: getEqualizerSetting reads the preset
 * and bands only when the flag is set, and setEqEnabled(false) removes the flag, the preset and
 * the band keys. Bands are stored as a count key plus one int key per index, so reads find only as
 * many bands as setEqBands last counted.
 */
package hu.priviren.gaan.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class EqualizerHelper {
    private static final String SHAREDPREFERNCEDATA = "EQData";

    private static final String KEY_EQ_ENABLED = "eq_enabled";
    private static final String KEY_EQ_PRESET = "eq_preset";

    private static final String KEY_EQ_BAND_NUMBER = "eq_band_number";
    private static final String KEY_EQ_BAND_PREFIX = "eq_band_";

    public static EqualizerSettingModel getEqualizerSetting(final Context context){
        EqualizerSettingModel result=new EqualizerSettingModel();
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
        boolean enabled=mySharedPreferences.getBoolean(KEY_EQ_ENABLED,false);
        if(enabled) {
            result.setEnabled(true);
            // A missing preset key reads as NONE_PRESET, the same default the model starts with.
            int preset = mySharedPreferences.getInt(KEY_EQ_PRESET, EqualizerSettingModel.NONE_PRESET);
            result.setPreset((short) preset);

            int count = mySharedPreferences.getInt(KEY_EQ_BAND_NUMBER, 0);
            List<Short> list = new ArrayList<>(count);
            for (int ind = 0; ind < count; ind++) {
                // The stored int is narrowed to short, so out-of-range values wrap: 40000 reads
                // back as -25536. A missing band key reads as 0.
                short band = (short) mySharedPreferences.getInt(KEY_EQ_BAND_PREFIX + Integer.toString(ind), 0);
                list.add(band);
            }

            // With a count of 0 this gives an empty array; when the equalizer is disabled, bands
            // stays null instead.
            Short[] shortArray = list.toArray(new Short[0]);
            result.setBands(shortArray);
        }
        return result;
    }

    public static void setEqPreset(final Context context,int preset){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putInt(KEY_EQ_PRESET,preset);
        editor.commit();
    }

    public static void setEqBands(final Context context,List<Integer> bands){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        // Writing fewer bands than before leaves the higher-index keys in place, but reads stop at
        // this count, so those keys are ignored.
        editor.putInt(KEY_EQ_BAND_NUMBER,bands.size());
        for(int ind=0;ind<bands.size();ind++){
            int band=bands.get(ind);
            editor.putInt(KEY_EQ_BAND_PREFIX+Integer.toString(ind),band);
        }
        editor.commit();
    }

    public static void setEqEnabled(final Context context,boolean enabled){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SHAREDPREFERNCEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        if(enabled){
            editor.putBoolean(KEY_EQ_ENABLED,true);
        }else{
            editor.remove(KEY_EQ_ENABLED);
            editor.remove(KEY_EQ_PRESET);
            // The count key itself is not removed, so re-enabling without calling setEqBands
            // yields that many bands, each read as 0.
            int count = mySharedPreferences.getInt(KEY_EQ_BAND_NUMBER, 0);
            for (int ind = 0; ind < count; ind++) {
                editor.remove(KEY_EQ_BAND_PREFIX + Integer.toString(ind));
            }
        }
        editor.commit();
    }

    public static class EqualizerSettingModel{

        public static final short USER_PRESET = (short) -2;
        public static final short NONE_PRESET = (short) -1;

        private boolean enabled;
        /**
         * Starts at NONE_PRESET, so a disabled setting reports no preset.
         */
        private short preset=NONE_PRESET;
        /**
         * Null unless set; getEqualizerSetting sets it only when the equalizer is enabled.
         */
        private Short[] bands;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public short getPreset() {
            return preset;
        }

        public void setPreset(short preset) {
            this.preset = preset;
        }

        public Short[] getBands() {
            return bands;
        }

        public void setBands(Short[] bands) {
            this.bands = bands;
        }
    }
}
