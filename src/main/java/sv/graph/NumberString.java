package sv.graph;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shortens numeric text (as given by Float.toString, also in "E" notation)
 * for readouts and legends.
 */
public class NumberString {

    /**
     * Rounds the number to one decimal finer than the granularity (an axis
     * step). In "E" notation the mantissa is rounded to the same place.
     */
    public static String fix(String number, double granularity) {
        if (!(granularity > 0) || Double.isInfinite(granularity)) {
            return number;
        }
        int decimals = 1 - (int) Math.floor(Math.log10(granularity));
        int e = number.indexOf('E');
        try {
            if (e < 0) {
                return round(number, decimals);
            }
            int exp = Integer.parseInt(number.substring(e + 1));
            return round(number.substring(0, e), decimals + exp) + number.substring(e);
        } catch (NumberFormatException ex) {
            return number;          // NaN, Infinity
        }
    }

    /**
     * Keeps at most three decimals (of the mantissa in "E" notation) and drops
     * trailing zeros.
     */
    public static String fixDecimal(String number) {
        int e = number.indexOf('E');
        String m = (e < 0) ? number : number.substring(0, e);
        try {
            BigDecimal b = new BigDecimal(m);
            if (b.scale() > 3) {
                b = b.setScale(3, RoundingMode.HALF_UP);
            }
            m = b.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException ex) {
            return number;
        }
        return (e < 0) ? m : m + number.substring(e);
    }

    private static String round(String number, int decimals) {
        return new BigDecimal(number).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }
}
