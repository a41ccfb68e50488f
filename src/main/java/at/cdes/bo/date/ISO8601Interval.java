/*
 * Holds a repeating schedule as a repeat count, a start split into per-unit fields, and an
 * interval amount and unit, read from and written to text such as R2/2020-05-10T08:00/P3D.
 * fromString walks the text with one position index and fills the start through setStartField.
 * toString rebuilds the text from the same fields, so an empty year, month or day is stored as
 * null and written as zeros. Number errors come back as ParseException at the current position.
 */
package at.cdes.bo.date;

import java.io.Serializable;
import java.text.ParseException;
import java.util.EnumMap;

public class ISO8601Interval implements Serializable {
	private static final long serialVersionUID = -7739123520829052766L;

	private TimeUnit intervalUnit;
	private int intervalAmount;
	private EnumMap<TimeUnit, Integer> start = new EnumMap<TimeUnit, Integer>(TimeUnit.class);
	/**
	 * Null is written as R/, a positive n as Rn/, and 0 or less gets no prefix; fromString maps
	 * those forms back the same way.
	 */
	private Integer repeatCount;

	/**
	 * Starts at midnight with a day unit and amount 0; repeatCount stays null, so toString opens
	 * with R/ and writes the date as 0000-00-00.
	 */
	public ISO8601Interval() {
		start.put(TimeUnit.Hour, 0);
		start.put(TimeUnit.Minute, 0);
		start.put(TimeUnit.Second, 0);
		intervalUnit = TimeUnit.Day;
	}

	public ISO8601Interval(String s) throws ParseException {
		fromString(s);
	}

	public void fromString(String s) throws ParseException {
		int pos = 0;

		try {
			// A leading R takes the text up to the next '/' as the count, or null for a bare R/;
			// text without R sets the count to 0.
			if (s.charAt(pos) == 'R') {
				++pos;
				if (s.charAt(pos) != '/') {
					int npos = pos;
					do {
						npos++;
					} while (npos < s.length() && s.charAt(npos) != '/');
					if (npos >= s.length()) {
						throw new ParseException(s, npos);
					}
					repeatCount = Integer.valueOf(s.substring(pos, npos));
					pos = npos;
				} else
					repeatCount = null;
				pos++;
			} else
				repeatCount = 0;
			int y, m = 0, d = 0;
			Integer w = null;
			// The year is always four characters followed by '-'. A W then selects week form, W
			// plus two digits, '-' and one day digit, leaving month 0; otherwise a two-digit month
			// and day follow.
			y = Integer.parseInt(s.substring(pos, pos + 4));
			pos += 4;
			if (s.charAt(pos) != '-') {
				throw new ParseException(s, pos);
			}
			++pos;
			if (s.charAt(pos) == 'W') {
				// skip the 'W' before the two week digits
				w = Integer.valueOf(s.substring(pos + 1, pos + 3));
				pos += 3;
				if (s.charAt(pos) != '-') {
					throw new ParseException(s, pos);
				}
				pos++;
				d = Integer.parseInt(s.substring(pos, pos + 1));
				pos++;
			} else {
				m = Integer.parseInt(s.substring(pos, pos + 2));
				pos += 2;
				if (s.charAt(pos) != '-') {
					throw new ParseException(s, pos);
				}
				pos++;
				d = Integer.parseInt(s.substring(pos, pos + 2));
				pos += 2;
			}

			// Zero year, month or day become null, and week is null in month form, so each parse
			// overwrites all four date fields; 2020-05-10 stores 2020, 5, 10 and no week.
			setStartField(TimeUnit.Year, y == 0 ? null : Integer.valueOf(y));
			setStartField(TimeUnit.Month, m == 0 ? null : Integer.valueOf(m));
			setStartField(TimeUnit.Day, d == 0 ? null : Integer.valueOf(d));
			setStartField(TimeUnit.Week, w);

			int hh = 0;
			int mm = 0;
			int ss = 0;

			// Time is optional and may stop after hours or minutes; absent parts are stored as 0.
			if (pos < s.length() && s.charAt(pos) == 'T') {
				++pos;
				hh = Integer.parseInt(s.substring(pos, pos + 2));
				pos += 2;

				if (pos < s.length() && s.charAt(pos) == ':') {
					++pos;
					mm = Integer.parseInt(s.substring(pos, pos + 2));
					pos += 2;

					if (pos < s.length() && s.charAt(pos) == ':') {
						++pos;
						ss = Integer.parseInt(s.substring(pos, pos + 2));
						pos += 2;
					}
				}

			}
			setStartField(TimeUnit.Hour, hh);
			setStartField(TimeUnit.Minute, mm);
			setStartField(TimeUnit.Second, ss);
			// read interval
			if (pos < s.length() && s.charAt(pos) == '/') {
				++pos;
				if (pos < s.length() && s.charAt(pos) == 'P') {
					boolean timePart = false;
					++pos;
					if (s.charAt(pos) == 'T') {
						timePart = true;
						++pos;
					}
					int npos = pos;
					do {
						npos++;
					} while (npos < s.length() && (s.charAt(npos) >= '0' && s.charAt(npos) <= '9'));
					intervalAmount = Integer.parseInt(s.substring(pos, npos));
					pos = npos;
					if (pos >= s.length()) {
						throw new ParseException(s, pos);
					}
					TimeUnit tu = TimeUnit.fromISO8601Duration(s.charAt(pos), timePart);
					// An unknown unit letter keeps the previous unit; text after the letter is not
					// read.
					if (tu != null)
						intervalUnit = tu;
				} else {
					throw new ParseException(s, pos);
				}
			} else {
				throw new ParseException(s, pos);
			}
		} catch (NumberFormatException e) {
			throw new ParseException(s, pos);
		}
	}


	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (repeatCount == null) {
			sb.append("R/");
		} else if (repeatCount > 0) {
			sb.append('R');
			sb.append(repeatCount.intValue());
			sb.append('/');
		}

		Integer y = start.get(TimeUnit.Year);
		Integer m = start.get(TimeUnit.Month);
		Integer w = start.get(TimeUnit.Week);
		Integer d = start.get(TimeUnit.Day);

		if (w != null) {
			sb.append(String.format("%04d-W%02d-%d", y == null ? 0 : y, w, d == null ? 0 : d));
		} else {
			sb.append(String.format("%04d-%02d-%02d", y == null ? 0 : y, m == null ? 0 : m, d == null ? 0 : d));
		}

		Integer hh = start.get(TimeUnit.Hour);
		Integer mm = start.get(TimeUnit.Minute);
		Integer ss = start.get(TimeUnit.Second);

		int hh_v = hh == null ? 0 : hh;
		int mm_v = mm == null ? 0 : mm;
		int ss_v = ss == null ? 0 : ss;
		// Time is written only when some part is non-zero, so a midnight start omits the T part,
		// which parses back to zeros.
		if (hh_v > 0 || mm_v > 0 || ss_v > 0) {
			sb.append(String.format("T%02d:%02d:%02d", hh_v, mm_v, ss_v));
		}
		if (intervalUnit != null) {
			// Time units write /PT and others /P, mirroring the timePart flag that fromString
			// reads.
			if (intervalUnit.isTimePart()) {
				sb.append("/PT");
			} else
				sb.append("/P");
			sb.append(intervalAmount);
			sb.append(intervalUnit.toISO8601Duration());
		}

		return sb.toString();
	}

	public TimeUnit getIntervalUnit() {
		return intervalUnit;
	}

	public void setIntervalUnit(TimeUnit intervalUnit) {
		this.intervalUnit = intervalUnit;
	}

	public int getIntervalAmount() {
		return intervalAmount;
	}

	public void setIntervalAmount(int intervalAmount) {
		this.intervalAmount = intervalAmount;
	}

	public Integer getStartField(TimeUnit tu) {
		return start.get(tu);
	}

	public void setStartField(TimeUnit tu, Integer value) {
		start.put(tu, value);
	}

	public Integer getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(Integer repeatCount) {
		this.repeatCount = repeatCount;
	}
}
