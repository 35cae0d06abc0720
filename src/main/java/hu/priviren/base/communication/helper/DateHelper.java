/*
 * Turns a JSON date string such as "/Date(1300000000000+0100)/" into a Long. getJSONDate extracts
 * the digits and passes them to the one-argument getTicks. The four-argument getTicks shifts ticks
 * by a signed hours-and-minutes offset.
 */
package hu.priviren.base.communication.helper;

import java.util.regex.Pattern;

public class DateHelper {
    public static Long getJSONDate(String jsonDate){
	Long ticks = null;
	Pattern pattern = Pattern.compile("^\\/Date\\((-?\\d++)(?:([+-])(\\d{2})(\\d{2}))?\\)\\/$");

	// On a full match the whole string is replaced by group 1 alone, e.g. "1300000000000", so the
	// +hhmm part is not in the result; a string that does not match stays unchanged, and
	// Long.valueOf then throws NumberFormatException.
	String ticksStr = pattern.matcher( jsonDate ).replaceAll("$1");

         ticks = getTicks(ticksStr);
        return ticks;
    }
    public static Long getTicks(String ticksStr){
        Long ticks = Long.valueOf(ticksStr);
        return ticks;
    }
    public static Long getTicks(String ticksStr, String sign, String diffHourStr, String diffMinuteStr){
        Long ticks = Long.valueOf(ticksStr);
        try{
            if (sign != null) {
                int diffHour = Integer.valueOf(diffHourStr), diffMinute = Integer
                        .valueOf(diffMinuteStr);

                if (sign.equals("+")) {
                    // With "+", "01" and "30" this adds 3,600,000 plus 1,800,000 ms; an unparsable
                    // offset part is caught and leaves ticks as parsed.
                    ticks = (ticks + (diffHour * 60 * 60 * 1000)
                            + (diffMinute * 60 * 1000));
                } else {
                    ticks = (ticks - (diffHour * 60 * 60 * 1000)
                            - (diffMinute * 60 * 1000));
                }

            }
        }catch(Exception e){

        }
        return ticks;
    }
}
