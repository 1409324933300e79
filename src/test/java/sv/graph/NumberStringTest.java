/*
 * Checks NumberString's two formatters on decimal, exponent and NaN strings: fix rounds relative
 * to a step size, and fixDecimal keeps a fixed number of decimals.
 */
package sv.graph;

import static org.junit.Assert.*;

import org.junit.Test;

public class NumberStringTest {

    @Test
    public void fixRoundsToOneDecimalFinerThanTheStep() {
        assertEquals("3.14", NumberString.fix("3.14159", 0.1));
        // With a step of 1000, the value still rounds to a whole number and not to thousands.
        assertEquals("12346", NumberString.fix("12345.67", 1000));
        assertEquals("1.23E-5", NumberString.fix("1.2345678E-5", 1e-6));
        assertEquals("NaN", NumberString.fix("NaN", 1));
    }

    @Test
    public void fixDecimalKeepsThreeDecimals() {
        assertEquals("3.142", NumberString.fixDecimal("3.14159"));
        assertEquals("1.235E7", NumberString.fixDecimal("1.23456E7"));
        assertEquals("2", NumberString.fixDecimal("2.0"));
    }
}
