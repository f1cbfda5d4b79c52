/*
 * Converts quantities between a plain item count and a "packages.items" text form, rounds
 * quantities to order quanta, and formats durations and coordinates. In package form, whole
 * packages come before the point and leftover items after it. So with 12 items per package, 27
 * items reads "2.3", and fromPackagesToItems parses that text back to 27. One shared English
 * NumberFormat with no grouping is reconfigured inside updateFormat before each use, so its digit
 * settings are static state held by the class.
 */
package com.solroren.sw.corelib.utils;

import android.content.Context;
import android.location.Location;

import com.solroren.sw.corelib.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatterUtility {
	/**
	 * Arguments are the sign, the package count and the item count; for example "-2.3", or "2.[3]"
	 * in the bracket variant.
	 */
	private static final String PACKAGES_FORMAT = "%s%s.%s";
	private static final String PACKAGES_FORMAT_BRACKETS = "%s%s.[%s]";
	private static final String DOUBLE_FORMAT = "%.3f";
	private static final String DECIMAL_FORMAT = "%d";
	private static final String EMPTY_STRING = "";
	private static final String MINUS = "-";
	private static final String COORDINATES_FORMAT = "%d" + (char) 0x00BA + " %d' %d''";
	private static final String COORDINATES_FORMAT_STRING = "%s" + (char) 0x00BA + "%s'%s''";
	private static final String EMPTY_COORDINATES = "--" + (char) 0x00BA + " --' --''";


	private static final int DIGIT_ZERO = 0;
	private static final int DIGIT_THREE = 3;
	/**
	 * Upper bound applied by truncateToMaxPossible.
	 */
	private static final double MAX_VALUE_93 = 9.99999999999E08;
	private static final double MIN_VALUE = 0;

	private static final NumberFormat FORMAT;

	static {
		// The English locale keeps '.' as the decimal separator on every device, and with grouping
		// off 1234.5 prints as "1234.5".
		FORMAT = DecimalFormat.getNumberInstance(Locale.ENGLISH);
		FORMAT.setGroupingUsed(false);
	}

	public static String updateFormat(boolean decimalInput, double value, double pack, boolean isItems) {
		return updateFormat(decimalInput, value, pack, isItems, false);
	}

	public static String updateFormat(boolean decimalInput, double value, double pack, boolean isItems, boolean useBracketsForItemsFraction) {
		String out;
		if (isItems) {
			if (decimalInput) {
				FORMAT.setMaximumFractionDigits(DIGIT_THREE);
				// Decimal item counts always show three decimals; for example, 2.5 prints as
				// "2.500".
				FORMAT.setMinimumFractionDigits(DIGIT_THREE);
				out = FORMAT.format(value);
			} else {
				// With at most zero fraction digits, the value prints as a whole number; for
				// example, 2.6 prints as "3".
				FORMAT.setMaximumFractionDigits(DIGIT_ZERO);
				out = FORMAT.format(value);
			}
		} else {
			if (decimalInput) {
				FORMAT.setMaximumFractionDigits(DIGIT_THREE);
				// Shows up to three decimals with trailing zeros dropped. For example, 30 items
				// with a pack of 12 gives 2.5, which prints as "2.5".
				FORMAT.setMinimumFractionDigits(DIGIT_ZERO);
				double decimalPackages = value / pack;
				out = FORMAT.format(decimalPackages);
			} else {
				// The sign is kept apart because the counts below use absolute values. Trace for
				// -27 with a pack of 12: mod is -2.25, so 2 packs; the floor is 24, leaving 3
				// items, which gives "-2.3".
				String sign = (value < 0) ? MINUS : EMPTY_STRING;
				double mod = value / pack;
				int itemPacksCount = (int) Math.abs(mod);
				// Zero packs leave this part empty, so 5 items with a pack of 12 print as ".5".
				// Likewise, zero items make 24 print as "2.".
				String packs = (itemPacksCount == 0 ? EMPTY_STRING : String.format(Locale.ENGLISH, DECIMAL_FORMAT, itemPacksCount));
				double floorValue = itemPacksCount * pack;
				double itemsCountDouble = (Math.abs(value) - floorValue);
				int itemsCount = (int) itemsCountDouble;
				String items = (itemsCount == 0 ? EMPTY_STRING : String.format(Locale.ENGLISH,
						DECIMAL_FORMAT, itemsCount));

				// When both counts are zero the result is "0", and any minus sign is dropped; for
				// example, -0.5 gives "0".
				if (itemPacksCount == 0 && itemsCount == 0) {
					out = Integer.toString(itemsCount);
				} else {
					// Brackets appear only when there are leftover items, so 27 becomes "2.[3]"
					// while 24 stays "2.".
					boolean doUseBracketsForItems = useBracketsForItemsFraction && itemsCount > 0;
					String format = doUseBracketsForItems ? PACKAGES_FORMAT_BRACKETS : PACKAGES_FORMAT;
					out = String.format(Locale.ENGLISH, format, sign, packs, items);
				}
			}
		}

		return out.trim();
	}

	/**
	 * Without decimal input, the integer part is multiplied by packageValue, and the digits after
	 * the point are added as an item count, not as a fraction. So "2.3" with 12 gives 27 and
	 * "-2.3" gives -27. With decimal input, "2.25" gives 27. Text after the point must be digits,
	 * because it is parsed with Long.valueOf.
	 */
	public static double fromPackagesToItems(String value, double packageValue, boolean isDecimalInput) {
		if (value == null) {
			return 0;
		}
		double result;
		if (!isDecimalInput) {
			int rightPart = (int) getDouble(value);
			double itemCounts = rightPart * packageValue;
			int pointPosition = value.indexOf(".");
			// A trailing point such as "2." adds no items, so "2." reads back as 24, matching what
			// updateFormat prints for 24.
			if (pointPosition != -1 && pointPosition < value.length() - 1) {
				String left = value.substring(pointPosition + 1);
				if (value.trim().startsWith(MINUS)) {
					itemCounts = itemCounts - Long.valueOf(left);
				} else {
					itemCounts = itemCounts + Long.valueOf(left);
				}
			}
			result = itemCounts;
		} else {
			double val = getDouble(value);
			result = val * packageValue;
		}

		return result;
	}

	public static String fromItemsToPackages(double value, double packValue) {
		// Inverse of the package form for non-negative values; for example, 27 with a pack of 12
		// gives "2.3".
		return (int) (value / packValue) + "." + (int) (value % packValue);
	}

    /**
     * In decimal presentation, the value is rounded to three places for decimal input or floored
     * otherwise; for example, "12.3456" becomes 12.346. In package presentation, the text is
     * converted through fromPackagesToItems. The result is then clamped to the range 0 to
     * MAX_VALUE_93, and for non-decimal input it is cut to a whole number through long.
     */
    public static double truncateToMaxPossible(String value, boolean isDecimalInput,
                                               double item_count_factor, boolean isDecimalPresentation) {
        double valueInDouble;
        if (isDecimalPresentation) {
            // Both null and a lone point read as 0.
            if (value == null || value.equals("."))
                value = "0";
            double doubleVal = getDouble(value);

            if (isDecimalInput)
                valueInDouble = ((double) Math.round(doubleVal * 1000)) / 1000;
            else
                valueInDouble = Math.floor(doubleVal);
        } else {
            valueInDouble = fromPackagesToItems(value, item_count_factor, isDecimalInput);
        }
        valueInDouble = Math.min(Math.max(valueInDouble, MIN_VALUE), MAX_VALUE_93);

        return isDecimalInput ? valueInDouble : (long) valueInDouble;
    }

	/**
	 * Rounds value to a multiple of quant, rounding up once the remainder reaches maxQuantDiff
	 * percent of quant. Example with quant 10 and maxQuantDiff 30: 22 gives 20, while 23 and 24
	 * give 30. With a quant of 0 the value is returned unchanged.
	 */
	public static double recalculateToQuant(double value, int quant, int maxQuantDiff) {
		if (quant != 0) {
			double mod = ((int) (value / quant)) * quant;
			double remain = value - mod;
			// The equality test applies only when maxQuantDiff is non-zero. With 0, any positive
			// remainder rounds up, but an exact multiple stays where it is instead of gaining a
			// quant.
			if (remain > (quant * maxQuantDiff / 100.0) || (maxQuantDiff != 0 && Double
					.compare(remain, (quant * maxQuantDiff / 100.0)) == 0))
				value = mod + quant;
			else
				value = mod;
		}
		return value;
	}

	/**
	 * The value must parse as a double, because Double.valueOf runs first in both branches. In
	 * package form the text goes to items, is rounded to the quant, and is turned back into
	 * packages; for example, "2.3" with a pack of 12, quant 10 and maxQuantDiff 30 gives 27, then
	 * 30, then "2.6".
	 */
	public static String recalculateToQuant(String value, int quant, int maxQuantDiff,
	                                        double packValueFactor, boolean isInDecimalRepresentation,
	                                        boolean isDecimalInput) {
		String result;
		double val = Double.valueOf(value);
		if (isInDecimalRepresentation) {
			double doubleValue = recalculateToQuant(val, quant, maxQuantDiff);
			result = isDecimalInput ? String.valueOf(doubleValue)
					: String.valueOf((int) doubleValue);
		} else {
			result = fromItemsToPackages(
					recalculateToQuant(fromPackagesToItems(value, packValueFactor,
							isDecimalInput), quant, maxQuantDiff), packValueFactor);
		}
		return result;
	}

	/**
	 * Any parse failure, including null input, yields 0.
	 */
	public static double getDouble(String value) {
		double val;
		try {
			val = Double.valueOf(value);
		} catch (Exception e) {
			val = 0;
		}
		return val;
	}

	/**
	 * Formats as zero-padded HH:mm:ss, with hours wrapping at 24. For example, 90,061,000 ms (25 h
	 * 1 min 1 s) gives "01:01:01".
	 */
	public static String millisToHours(long millis) {
		StringBuilder sb = new StringBuilder();
		int seconds = (int) (millis / 1000) % 60;
		int minutes = (int) ((millis / 60000) % 60);
		int hours = (int) ((millis / 3600000) % 24);

		sb.append(hours < 10 ? "0" : "").append(hours).toString();
		sb.append(":");
		sb.append(minutes < 10 ? "0" : "").append(minutes).toString();
		sb.append(":");
		sb.append(seconds < 10 ? "0" : "").append(seconds).toString();
		return sb.toString();
	}

	/**
	 * Same layout as millisToHours, but taking seconds; the builder is returned so that callers
	 * can keep appending.
	 */
	public static StringBuilder formatSeconds(long seconds) {
		StringBuilder sb = new StringBuilder();
		int secs = (int) seconds % 60;
		int minutes = (int) ((seconds / 60) % 60);
		int hours = (int) ((seconds / 3600) % 24);

		sb.append(hours < 10 ? "0" : "").append(hours).append(":")
				.append(minutes < 10 ? "0" : "").append(minutes).append(":")
				.append(secs < 10 ? "0" : "").append(secs).toString();
		return sb;
	}

	/**
	 * Formatting coordinates to show it in dd°mm' sec'' format
	 *
	 * @param value coordinate in degrees
	 * @return String format
	 */
	public static String initCoordinates(Float value) {
		String result;
		int latData;
		int latMins;
		int latSecs;
		// A null value shows the dashed placeholder.
		if (value == null) {
			result = EMPTY_COORDINATES;
		} else {
			// Degrees are truncated toward zero, and minutes and seconds come from the remaining
			// fraction. For example, 50.5 gives 50, 30 and 0; for -50.5, each non-zero part keeps
			// the minus sign.
			latData = (int) Float.parseFloat(String.valueOf(value));
			latMins = (int) (60 * (Float.parseFloat(String.valueOf(value)) - (float) latData));
			latSecs = (int) ((3600 * (Float.parseFloat(String.valueOf(value)) - (float) latData))
					- (60 * latMins));
			result = String
					.format(Locale.ENGLISH, COORDINATES_FORMAT, latData, latMins, latSecs);
		}
		return result;
	}

	/**
	 * Format coordinates to show in Degrees minutes seconds
	 *
	 * @param context   Context
	 * @param latitude  Latitude
	 * @param longitude Longitude
	 *
	 * @return String format
	 */
	public static String getCoordinatesString(Context context, float latitude, float longitude) {
		StringBuilder sb = new StringBuilder();
		// The absolute value is formatted as degrees:minutes:seconds, and the sign shows up only
		// as the hemisphere label. Splitting the seconds on either separator drops their fraction.
		String latitudeStr = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
		String[] splitLat = latitudeStr.split(":");

		sb.append(String.format(Locale.ENGLISH, COORDINATES_FORMAT_STRING, splitLat[0],
				splitLat[1], splitLat[2].split("[,.]")[0])).append(
				context.getResources().getString(
						latitude < 0.0f ? R.string.coordinates_south_label :
								R.string.coordinates_north_label)).append(" ");
		// This extra space puts two spaces between latitude and longitude, and the whole result
		// ends with a space.
		sb.append(" ");
		String longitudeStr = Location
				.convert(Math.abs(longitude), Location.FORMAT_SECONDS);

		String[] splitLong = longitudeStr.split(":");
		sb.append(String.format(Locale.ENGLISH, COORDINATES_FORMAT_STRING, splitLong[0],
				splitLong[1], splitLong[2].split("[,.]")[0])).append(
				context.getResources().getString(
						longitude < 0.0f ? R.string.coordinates_west_label :
								R.string.coordinates_east_label)).append(" ");

		return sb.toString();
	}

}
