/*
 * Wraps a Double as a script value. A null input becomes NaN, and truthiness is false only for NaN
 * and zero. The string form uses plain digits for moderate exponents and signed lower-case
 * e-notation otherwise. Only toString can be invoked as a method; any other name throws.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public final class DoubleValue implements ScriptValue {

    private final Double value;

    public DoubleValue(Double value) {
        if (value == null) {
            this.value = Double.NaN;
        } else {
            this.value = value;
        }
    }

    @Override
    public final ScriptValue copy() {
        return new DoubleValue(this.value);
    }

    @Override
    public final Double getValue() {
        return this.value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DoubleValue)) {
            return false;
        }
        // Uses Double.equals, so NaN equals NaN while 0.0 and -0.0 differ. This matches hashCode.
        return this.value.equals(((DoubleValue) o).value);
    }

    @Override
    public final String asString() {
        if (Double.isNaN(this.value))
            return "NaN";
        if (Double.isInfinite(this.value)) {
            if (this.value > 0.0)
                return "Infinity";
            else
                return "-Infinity";
        }
        // Trailing zeros are stripped so precision counts only significant digits. For example,
        // 123.0 becomes 1.23E+2 with precision 3, formats as "1.23E2", has exponent 2 and is
        // printed plain as "123".
        BigDecimal toStrip = BigDecimal.valueOf(this.value).stripTrailingZeros();
        DecimalFormat decimalFormat = new DecimalFormat("0E0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        int n, indexOf;
        // All significant digits are kept, e.g. 1.5 gives "1.5E0" and 1.23e21 gives "1.23E21".
        n = toStrip.precision();
        decimalFormat.setMinimumFractionDigits(n - 1);
        String format = decimalFormat.format(toStrip);
        // Plain notation for exponents in (-7, 21), otherwise lower-case exponent with sign
        if ((indexOf = format.indexOf("E")) > 0) {
            n = Integer.parseInt(format.substring(indexOf + 1));
            if ((n < 0 && n > -7) || (n >= 0 && n < 21)) {
                format = toStrip.toPlainString();
            } else {
                // Example: 0.0000001 strips to precision 1 and formats as "1E-7". The exponent -7
                // falls outside the plain range, so the result is "1e-7".
                format = format.replace("E-", "e-").replace("E", "e+");
            }
        }
        return format;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final Boolean toBoolean() {
        // Comparing against 0.0 after unboxing treats -0.0 as zero, so both signed zeros are
        // false. Infinities are true.
        return !Double.isNaN(this.value) && this.value != 0.0D;
    }

    @Override
    public final Iterator getIterator() {
        // Numbers are not iterable, so callers get null rather than an iterator.
        return null;
    }

    @Override
    public final ScriptValue invokeMethod(String str, ExecutionScope scope, List list) {
        if ("toString".equals(str)) {
            return new StringValue(this.asString());
        }
        // The message uses the script string form of the number. For example, calling foo on 2.0
        // reports "2.foo is not a function.".
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", this.asString(), str));
    }

    @Override
    public final String toString() {
        return this.asString();
    }
}
