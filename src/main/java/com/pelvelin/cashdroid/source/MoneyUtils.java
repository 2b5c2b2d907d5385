/*
 * Money, rate, date and text helpers. Amounts are BigDecimal values at scale 2 and are held as
 * whole cents in a long; exchange rates use scale 4, and rounding is HALF_UP throughout. A
 * negative rate means dividing by its magnitude. Dates use the fixed yyyy-MM-dd pattern in one
 * shared formatter, and several parse helpers fall back to a default instead of throwing.
 */
package com.pelvelin.cashdroid.source;

import android.graphics.Color;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MoneyUtils {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final BigDecimal unitRate;
	private static final BigDecimal zeroAmount;

	static {
		zeroAmount = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
		unitRate = BigDecimal.ONE.setScale(4, RoundingMode.HALF_UP);
	}

	public static int signColor(BigDecimal amount) {
		int color;
		switch (amount.signum()) {
			case -1:
				color = Color.RED;
				break;
			case 1:
				// Opaque dark green for positive amounts, red for negative, black for zero.
				color = 0xFF006000;
				break;
			default:
				color = Color.BLACK;
				break;
		}
		return color;
	}

	public static String formatQuotient(BigDecimal a, BigDecimal b, NumberFormat format) {
		// Divides to the format's maximum fraction digits before formatting; a zero divisor throws
		// ArithmeticException.
		return format.format(a.divide(b, format.getMaximumFractionDigits(), RoundingMode.HALF_UP));
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	public static String join(Iterator it, String separator) {
		if (it.hasNext()) {
			StringBuilder builder = new StringBuilder();
			while (true) {
				builder.append(it.next());
				if (!it.hasNext()) {
					break;
				}
				builder.append(separator);
			}
			return builder.toString();
		} else {
			// An empty iterator yields null, not an empty string.
			return null;
		}
	}

	public static BigDecimal getZeroAmount() {
		return zeroAmount;
	}

	public static BigDecimal fromDouble(double value) {
		try {
			// NaN and infinite values make the BigDecimal constructor throw, and they fall back to
			// the unit rate 1.0000.
			return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP);
		} catch (NumberFormatException exc) {
			return unitRate;
		}
	}

	public static BigDecimal fromCents(long value) {
		// valueOf(1234, 2) gives 12.34.
		return BigDecimal.valueOf(value, 2).setScale(2, RoundingMode.HALF_UP);
	}

	public static BigDecimal parseInput(EditText textbox, NumberFormat format) {
		try {
			String matchedAmount = textbox.getText().toString().trim();
			if (matchedAmount.length() == 0) {
				return zeroAmount;
			}
			// While the box has focus, the text is parsed as a plain decimal such as 1234.5 and
			// rounded to the format's fraction digits. Otherwise the displayed text goes through
			// format.parse, whose result must be a BigDecimal. Any failure, including a result of
			// the wrong type, yields zero.
			return textbox.isFocused() ? parseFormatted(matchedAmount, format) : (BigDecimal) format.parse(matchedAmount);
		} catch (Exception exc) {
			return zeroAmount;
		}
	}

	public static BigDecimal parseDecimal(String text) {
		return new BigDecimal(text).setScale(4, RoundingMode.HALF_UP);
	}

	public static BigDecimal parseFormatted(String text, NumberFormat format) {
		return new BigDecimal(text).setScale(format.getMaximumFractionDigits(), RoundingMode.HALF_UP);
	}

	public static BigDecimal applyRate(BigDecimal sourceAmount, BigDecimal rate) {
		if (rate.signum() < 0) {
			// A negative rate acts as a divisor: 100.00 at -2.0000 gives 50.00, while 100.00 at
			// 1.5000 gives 150.00.
			return sourceAmount.divide(rate.negate(), 2, RoundingMode.HALF_UP);
		}
		return sourceAmount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
	}

	public static BigDecimal roundToFormat(BigDecimal amount, NumberFormat format) {
		return amount.setScale(format.getMaximumFractionDigits(), RoundingMode.HALF_UP);
	}

	public static long toCents(BigDecimal amount) {
		// longValue truncates digits beyond cents, so 12.345 becomes 1234.
		return amount.scaleByPowerOfTen(2).longValue();
	}

	public static String replaceNonAscii(String text) {
		String result = text;
		int i = 0;
		while (i < text.length()) {
			if (text.codePointAt(i) > 127) {
				// replace swaps every occurrence of that character at once, so later matches of it
				// are already underscores.
				result = result.replace(result.charAt(i), '_');
			}
			++i;
		}
		return result;
	}

	public static String formatProduct(BigDecimal a, BigDecimal b, NumberFormat format) {
		return format.format(a.multiply(b).setScale(format.getMaximumFractionDigits(), RoundingMode.HALF_UP));
	}

	public static String formatAmount(BigDecimal balance, NumberFormat numberFormat) {
		return numberFormat.format(roundToFormat(balance, numberFormat));
	}

	public static BigDecimal getUnitRate() {
		return unitRate;
	}

	public static BigDecimal ratio(BigDecimal a, BigDecimal b) {
		// Four decimal places with the sign dropped: 1 / -3 gives 0.3333.
		return a.divide(b, 4, RoundingMode.HALF_UP).abs();
	}

	public static String formatPlain(BigDecimal amount, NumberFormat format) {
		if (amount.signum() != 0) {
			// Trailing zeros are stripped, then whole numbers get one decimal: 12.50 becomes 12.5,
			// and 100.00 becomes 1E+2, then 100.0.
			amount = roundToFormat(amount, format).stripTrailingZeros();
			if (amount.scale() <= 0) {
				amount = amount.setScale(1);
			}
			return amount.toPlainString();
		}
		return "0.0";
	}

	public static BigDecimal inverseRate(BigDecimal rate) {
		// Inverse at scale 4, so a rate of 3 gives 0.3333; a zero rate throws ArithmeticException.
		return unitRate.divide(rate, 4, RoundingMode.HALF_UP);
	}

	public static Date parseDate(String dateString) {
		try {
			return dateFormat.parse(dateString);
		} catch (ParseException exc) {
			assert false : dateString;
			exc.printStackTrace();
			// An unparsable date falls back to the current time.
			return Calendar.getInstance().getTime();
		}
	}

	public static Date parseTime(String timeString) {
		Calendar calendar = CashUtils.getToday();
		// Accepts any number of hour digits and exactly two minute digits, such as 9:05 or 21:30;
		// anything else gives 08:00 today.
		if (timeString.matches("[0-9]+:[0-9][0-9]")) {
			String [] parts = timeString.split(":");
			calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[0]));
			calendar.set(Calendar.MINUTE, Integer.valueOf(parts[1]));
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
		}
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static List parseIdList(String ids) {
		List result = new ArrayList();
		if (ids != null && ids.length() > 0) {
			// Commas and spaces both separate ids, and the result is sorted ascending; null or
			// empty input gives an empty list.
			StringTokenizer st = new StringTokenizer(ids, ", ");
			while (st.hasMoreTokens()) {
				try {
					result.add(Integer.parseInt(st.nextToken()));
				} catch (NumberFormatException exc) {
					assert false : st.nextToken();
				}
			}
			Collections.sort(result);
		}
		return result;
	}

	public static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	public static int parseIntOrOne(String value) {
		// Unparsable or null input leaves the default of 1.
		int result = 1;
		try {
			result = Integer.valueOf(value);
		} catch (NumberFormatException exc) {
			// Do nothing.
		}
		return result;
	}

	public static String toCsvField(String value) {
		if (value != null && value.length() != 0) {
			// Fields with a comma, quote or line break are wrapped in quotes with inner quotes
			// doubled, so a"b becomes "a""b"; null or empty gives an empty string.
			if (value.indexOf(",") >= 0 || value.indexOf("\"") >= 0 || value.indexOf("\n") >= 0 || value.indexOf("\r") >= 0) {
				value = "\"" + value.replaceAll("\"", "\"\"") + "\"";
			}
			return value;
		} else {
			return "";
		}
	}
}
