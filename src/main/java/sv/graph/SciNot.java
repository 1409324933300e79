package sv.graph;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A number in scientific notation: value = mantissa * 10^exponent with
 * 1 &lt;= |mantissa| &lt; 10, the mantissa rounded to the given number of
 * significant digits. 0 gives (0, 0).
 */
public class SciNot {

    public double mantissa;
    public int exponent;

    public SciNot(double value, int digits) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            mantissa = value;
            exponent = 0;
            return;
        }
        BigDecimal b = new BigDecimal(value).round(new MathContext(digits));
        exponent = b.precision() - b.scale() - 1;
        mantissa = b.movePointLeft(exponent).doubleValue();
    }
}
