package inform.adt;

import java.math.BigDecimal;

public class NumberConverter {
	/** Whole numbers print without a fraction, e.g. 42.0 as "42". */
	public static String doubleToString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		// Going through Double.toString keeps 0.1 as "0.1" rather than its exact binary expansion.
		return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
	}
}
