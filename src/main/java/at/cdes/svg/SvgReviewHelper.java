package at.cdes.svg;

import at.cdes.batik.BatikSvgException;
import at.cdes.batik.BatikSvgRendererOperations;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.plot.SimpleBoundingBox;
import at.cdes.service.exception.ActionException;
import at.cdes.util.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.clazzes.util.datetime.CalendarHelper;

public class SvgReviewHelper {

	private static String style = "stroke:black; stroke-width:1px;";

	final static Logger logger = Logger.getLogger(SvgReviewHelper.class);

	/**
	 * @param writer IMarkupWriter
	 * @param projectDurationInWeeks Projektdauer in Wochen
	 * @param start Startdatum des Projektes
	 * @param box Koordinaten
	 */
	public static int drawDateWeeks(IMarkupWriter writer, BatikSvgRendererOperations renderer,
			int projectDurationInWeeks, Calendar start, SimpleBoundingBox box,
			HolidayCalculatorFactory holifactory, Project project) {

		if (logger.isDebugEnabled())
			logger.debug("draw weeks");

		final HolidayCalculator holiCalc;
		if (project != null) {
			holiCalc = holifactory.getInstance(project);
		} else {
			holiCalc = null;
		}

		final SimpleDateFormat df;
		if (project != null) {
			String countryCode = project.getLocalisation().getCountry().getCode2();
			Locale loc = Locale.ENGLISH;
			/* AT oder DE deutsches Datum */
			if (countryCode.equalsIgnoreCase("AT") || countryCode.equalsIgnoreCase("DE"))
				loc = Locale.GERMAN;

			/* Italien als Land bekommt italienisches Datum */
			if (countryCode.equalsIgnoreCase("IT"))
				loc = Locale.ITALIAN;

			df = new SimpleDateFormat("MMMMM yy", loc);
		} else {
			df = new SimpleDateFormat("MMMMM yy");
		}

		double width = box.getUrx().doubleValue() - box.getLlx().doubleValue();

		int placeForAxis = 30;

		// Floored, so every week gets a whole number of units. For example, width 800 over 52
		// weeks gives 15, the axis ends at 780, and 20 stay empty on the right.
		double basic = Math.floor(width / projectDurationInWeeks);

		Calendar startDate = Calendar.getInstance(Locale.GERMAN);
		startDate.setTimeInMillis(start.getTimeInMillis());
		// The start is copied into a German-locale calendar and moved back to that locale's first
		// day of the week, so week columns and holiday offsets all count from the start of a week;
		// the caller's calendar is never changed.
		startDate.set(Calendar.DAY_OF_WEEK, startDate.getFirstDayOfWeek());

		final SimpleDateFormat logDate = new SimpleDateFormat("dd.MM.yy");
		if (logger.isDebugEnabled())
			logger.debug("startDate " + logDate.format(startDate.getTime()));

		// Cloned from the unsnapped start, so the range from startDate to endDate can be up to six
		// days longer than projectDurationInWeeks * 7.
		Calendar endDate = (Calendar) start.clone();
		endDate.add(Calendar.DAY_OF_MONTH, projectDurationInWeeks * 7);

		List<Calendar> holidays = new ArrayList<Calendar>();
		if (holiCalc != null) {
			holidays.addAll(holiCalc.getHolidaysBetween(startDate, endDate));
		}

		for (Calendar cal : holidays) {
			/* don't draw holidays on weekend as they are already marked like that */
			if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
					&& cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				double holi = getXPositionFromStart(true, startDate, cal, basic);
				if (holi < basic * projectDurationInWeeks)
					SvgRenderKit.addRec(writer, box.getLlx().doubleValue() + holi, box.getUry()
							.doubleValue() - 30, basic / 7, 30, "fill:#96bbdf; opacity:.3;", null);
			}
		}

		Calendar toDay = Calendar.getInstance();
		if (endDate.after(toDay)) {
			double toDayPos = getXPositionFromStart(true, startDate, toDay, basic);
			if (toDayPos >= 0 && toDayPos < basic * projectDurationInWeeks) {
				// The white rectangle is drawn first so the translucent red marker for today does
				// not mix with holiday shading already drawn underneath.
				SvgRenderKit.addRec(writer, box.getLlx().doubleValue() + toDayPos, box.getUry().doubleValue() - 30, basic / 7, 30, "fill:#ffffff;", null);
				SvgRenderKit.addRec(writer, box.getLlx().doubleValue() + toDayPos, box.getUry().doubleValue() - 30, basic / 7, 30, "fill:#ff0000; opacity:.3;", null);
			}
		}

		int kw = startDate.get(Calendar.WEEK_OF_YEAR);
		Calendar weekDate = (Calendar) startDate.clone();
		for (int i = 1; i <= projectDurationInWeeks; i++) {

			// Shades the last two day slots of each week column, which are the weekend since weeks
			// start on the German first day.
			SvgRenderKit.addRec(writer, box.getLlx().doubleValue() + (i * basic) - 2 * (basic / 7),
					box.getUry().doubleValue() - 30, 2 * (basic / 7), 30,
					"fill:#96bbdf; opacity:.3;", null);
			// Inner week separators stop at the week row (ury - 15); only the closing line after
			// the last week runs the full axis height.
			if (i <= projectDurationInWeeks - 1) {
				SvgRenderKit.addLine(writer, box.getLlx() + (i * basic), box.getUry() - 30, box
						.getLlx()
						+ (i * basic), box.getUry() - 15, style);
			} else {
				SvgRenderKit.addLine(writer, box.getLlx() + (i * basic), box.getUry() - 30, box
						.getLlx()
						+ (i * basic), box.getUry(), style);
			}

			double dayBasic = box.getLlx() + (i - 1) * basic;
			for (int j = 1; j < 7; j++) {
				SvgRenderKit.addLine(writer, dayBasic + j * basic / 7, box.getUry() - 30, dayBasic
						+ j * basic / 7, box.getUry() - 27.5, style);
			}

			double shiftToLeft = 0;

			// "KW " is only prefixed when a week is wider than 50. Labels longer than 4
			// characters, such as "KW 12", are moved 2.5 to the left.
			String kwString = basic > 50 ? "KW " + kw : String.valueOf(kw);
			if (kwString.length() > 4)
				shiftToLeft = 2.5;

			SvgRenderKit.addText(writer, box.getLlx() + (basic / 2 - 10) + (i - 1) * basic
					- shiftToLeft, box.getUry() - 17.5,
					"font-family:verdana; font-size:10px;", kwString, null);

			// The week number wraps after the highest week of the year of the current week column.
			// weekDate is moved on by one week per column.
			if (kw == weekDate.getActualMaximum(Calendar.WEEK_OF_YEAR)) {
				kw = 1;
			} else {
				kw++;
			}
			weekDate.add(Calendar.WEEK_OF_YEAR, 1);
		}

		/* Zeichnet die Striche beim netobalken */

		SvgRenderKit.addLine(writer, box.getLlx(), box.getUry() - 30, box.getLlx() + basic
				* projectDurationInWeeks, box.getUry() - 30, style);

		/* erste Strich des Zeitstriches */

		SvgRenderKit.addLine(writer, box.getLlx(), box.getUry() - 30, box.getLlx(), box.getUry(), style);

		/* Monatsstriche */

		SvgRenderKit.addLine(writer, box.getLlx(), box.getUry() - 15, box.getLlx() + basic
				* projectDurationInWeeks, box.getUry() - 15, style);

		/* Tagesstriche */

		SvgRenderKit.addLine(writer, box.getLlx(), box.getUry(), box.getLlx() + basic
				* projectDurationInWeeks, box.getUry(), style);

		/* Für die einzelnen Tage */

		int days = calculateDaysToDraw(startDate, endDate);

		int startDay = 1;
		int countWeeks = 0;
		boolean justStarted = true;

		double xposition = box.getLlx();
		for (int i = 0; i < days; i++) {

			if (((startDay) % 7) == 0) {
				countWeeks++;
			}

			int day = startDate.get(Calendar.DAY_OF_MONTH);

			if (day == 1 || justStarted) {

				int d = 0;

				if (justStarted) {
					// The first label only covers the rest of the starting month. For example, day
					// 28 of a 31-day month gives 3 days. xposition stays at llx.
					d = startDate.getActualMaximum(Calendar.DAY_OF_MONTH) - day;
					justStarted = false;
				} else {
					d = startDate.getActualMaximum(Calendar.DAY_OF_MONTH);
					// Places the first of a month inside the week grid. With startDay 3,
					// countWeeks 2 and basic 70 this gives llx + 140 + 20 = llx + 160. On startDay
					// 7, countWeeks has already been raised, so (0 - 1) steps back one day into
					// the week just finished.
					xposition = (basic / 7) * ((startDay % 7) - 1) + (basic * countWeeks)
							+ box.getLlx();
				}

				double spaceForText = basic / 7 * d;

				// Clips the label area to the end of the axis so a month reaching past the last
				// week is not centred beyond it.
				if (xposition + spaceForText > box.getLlx() + basic * projectDurationInWeeks) {
					spaceForText = box.getLlx() + basic * projectDurationInWeeks - xposition;
				}

				String timeString = df.format(startDate.getTime());
				double size;
				try {
					// The factor 10 matches the font-size:10px the label is drawn with.
					size = renderer.getTextWidth("Verdana", timeString) * 10;
				} catch (BatikSvgException e) {
					throw new ActionException("error calculating text width", e);
				}

				// A month label is only drawn when it fits its space; the month line is drawn
				// anyway.
				if (spaceForText > size) {
					double tmp = (spaceForText / 2 - size / 2);
					SvgRenderKit.addText(writer, xposition + tmp,
							box.getUry() - 2.5, "font-family:verdana; font-size:10px;",
							timeString, null);
				}
				if (xposition < box.getUrx())
					SvgRenderKit.addLine(writer, xposition, box.getUry() - 15, xposition, box
							.getUry(), style);
			}

			if (startDay == 7) {
				startDay = 1;
			} else {
				startDay++;
			}

			// Must stay the last step of the loop: it moves startDate on by one day, and with the
			// default lenient calendar day + 1 past the month's end rolls into the next month.
			// Every earlier use of startDate in this method relies on it still being the snapped
			// start.
			startDate.set(Calendar.DAY_OF_MONTH, day + 1);
		}

		// The axis height is always 30, whatever was drawn.
		return placeForAxis;
	}

	/**
	 * Zeichnet eine Zeitachse für das Sabu-Netobalken-Diagramm Die Anzahl der Tage wird übergeben.
	 * <p>
	 * Gibt die Höhe der Zeitachse zurück.
	 */
	public static int drawDate(IMarkupWriter writer, int projectDurationInDays, Calendar start,
			SimpleBoundingBox box) {

		Calendar cal = (Calendar) start.clone();
		Calendar stop = (Calendar) cal.clone();
		stop.add(Calendar.DAY_OF_MONTH, projectDurationInDays);
		double width = box.getUrx() - box.getLlx();
		double basic = width / projectDurationInDays;
		double bottom = box.getUry();

		// Labels are rotated when a 31-day month would be narrower than 40 units, and the axis
		// then needs 40 instead of 20.
		boolean vertical = (basic * 31 < 40);
		int placeForAxis = vertical ? 40 : 20;

		// Oberste Linie
		SvgRenderKit.addLine(writer, box.getLlx(), bottom - placeForAxis, box.getUrx(), bottom
				- placeForAxis, style);

		// Unterste Linie
		SvgRenderKit.addLine(writer, box.getLlx(), bottom, box.getUrx(), bottom, style);

		// Erste Linie
		SvgRenderKit.addLine(writer, box.getLlx(), bottom - placeForAxis, box.getLlx(), bottom,
				style);

		double stepBasis = box.getLlx();
		// Monate
		while (cal.before(stop)) {
			double spaceThisMonth = basic * cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			double x = stepBasis + spaceThisMonth;

			// The last month is cut at the right edge of the box, and its label space shrinks with
			// it.
			if (x > box.getUrx()) {
				x = box.getUrx();
				spaceThisMonth = x - stepBasis;
			}
			SvgRenderKit.addLine(writer, x, bottom - placeForAxis, x, bottom, style);

			if ((vertical && spaceThisMonth > 10) || (spaceThisMonth > 30)) {
				double xText = stepBasis;
				if (spaceThisMonth < 40 && vertical) {
					xText += (spaceThisMonth / 2);
				} else if (spaceThisMonth > 40) {
					xText += ((spaceThisMonth / 2) - 10);
				} else {
					xText += 2;
				}
				String text = SvgRenderKit.getMonth(cal.get(Calendar.MONTH) + 1)
						+ "/" + SvgRenderKit.getYear(cal.get(Calendar.YEAR));
				SvgRenderKit.addText(writer, xText, bottom - 5,
						"font-family:verdana; font-size:10px;", text,
						(vertical ? "rotate(-90," + xText + "," + (bottom - 2) + ")"
								: null));
			}

			stepBasis = x;
			cal.add(Calendar.MONTH, 1);
		}

		return placeForAxis;
	}

	/**
	 * Berechnet die X-Koordinate
	 * 
	 * @param startDate Projektstartdatum
	 * @param actualDate Kalenderobjekt dessen Position gefunden werden soll
	 * @param spacePerDay Freier verfügbarer Platz für einen Tag
	 * @return x-Koordinate
	 */
	public static double getXPositionFromDate(Calendar startDate, Calendar actualDate,
			double spacePerDay) {
		if (actualDate.before(startDate))
			return -1;

		int days = 0;
		days = calculateDaysToDraw(startDate, actualDate);

		return days * spacePerDay;
	}

	/**
	 * Berechnet die X-Koordinate relativ zum Projektstart, in Wochen- oder Monatsdarstellung.
	 * 
	 * @param drawWeeks Woche/Monat
	 * @param startDate Projektstartdatum
	 * @param actualDate Kalenderobjekt der übergebenen Woche/Monat
	 * @param spacePerTimeUnit Platz für ein kalendarische Wochen-/Monatseinheit
	 * @return x-Koordinate, -1 wenn actualDate vor startDate liegt
	 */
	public static double getXPositionFromStart(boolean drawWeeks, Calendar startDate,
			Calendar actualDate, double spacePerTimeUnit) {
		if (actualDate.before(startDate))
			return -1;

		if (drawWeeks) {
			// Minus one so the week containing startDate is column 0.
			int weeks = calculateWeeksToDraw(startDate, actualDate) - 1;

			int dayOfWeek = actualDate.get(Calendar.DAY_OF_WEEK)
					- actualDate.getFirstDayOfWeek();

			// Adding 7 before the modulo keeps the day offset within 0..6. With Monday as the
			// first day, a Sunday gives (1 - 2 + 7) % 7 = 6.
			return weeks * spacePerTimeUnit + (spacePerTimeUnit / 7) * ((dayOfWeek + 7) % 7);
		} else {
			// Monate
			int days = 0;

			Calendar start = (Calendar) startDate.clone();

			int startMonth = startDate.get(Calendar.MONTH);
			int startYear = startDate.get(Calendar.YEAR);

			int actMonth = actualDate.get(Calendar.MONTH);
			int actYear = actualDate.get(Calendar.YEAR);

			// Adds the days of every whole month from the start month up to the month before
			// actualDate, crossing year ends. It works on a clone, so startDate is not moved.
			for (; startYear < actYear; startYear++) {
				while (startMonth <= 11) {
					days += start.getActualMaximum(Calendar.DAY_OF_MONTH);
					startMonth++;
					start.add(Calendar.MONTH, 1);
				}
				startMonth = 0;
			}

			while (startMonth < actMonth) {
				days += start.getActualMaximum(Calendar.DAY_OF_MONTH);
				startMonth++;
				start.add(Calendar.MONTH, 1);
			}

			// Counts the day of month itself, so the first of the start month gives one unit, not
			// zero.
			days += actualDate.get(Calendar.DAY_OF_MONTH);

			return days * spacePerTimeUnit;
		}
	}

	/**
	 * Liefert das Enddatum eines Bearbeitungsschrittes wenn mit mehreren Bearbeitungszeilen getrackt
	 * wird
	 */
	public static Calendar getActualEndDateOfReviewCycle(List<ReviewCycleCellResult> cellResults)
	{
		Date date;
		// Only the last cell result is used; an empty list fails here.
		date = cellResults.get(cellResults.size() - 1).getDocumentDepartureDate();

		final ReviewCycleResultOption cellResultOption = cellResults
				.get(cellResults.size() - 1).getReviewCycleResultOption();

		// With no departure date on the cell, the end is taken from its nodes. A later node
		// departure moves it forward. An open node that is not the end of the cycle, or a cell
		// already set to finish, stretches it to now.
		if (date == null) {
			date = cellResults.get(cellResults.size() - 1).getDocumentArrivalDate();

			List<ReviewCycleNodeResult> nodes = new ArrayList<ReviewCycleNodeResult>();
			nodes.addAll(cellResults.get(cellResults.size() - 1).getReviewCycleNodeResultsSortedByPosition(true));

			for (ReviewCycleNodeResult node : nodes) {
				if (node.getDocumentDepartureDate() != null	&& date.before(node.getDocumentDepartureDate())) {
					date = node.getDocumentDepartureDate();
				} else if (node.getDocumentDepartureDate() == null && (!node.getReviewCycleNode().isEndOfReviewCycle() || (cellResultOption != null && cellResultOption.isFinishCell()))) { 
					// Es wird auch geprüft, ob bereits eine Ergebnisoption auf Finish gesetzt ist.
					/* Das Enddatum wird so gesetzt, das es bis Heute (..jetzt) geht */
					date = Calendar.getInstance().getTime();
				}
			}
		}

		Calendar endDate = DateHelper.getCalendar(date);

		return endDate;
	}

	/**
	 * Methode ist sehr Fehleranfällig bitte aufpassen. Durch die Abfrage wird bei einem Wert von NULL
	 * ein String mit der Bedeutung NULL zurückgegebn.
	 */
	public static String getDateFormat(SimpleDateFormat df, Calendar cal) {
		// Returns the text "null" rather than null when either argument is missing.
		String ret = "null";
		if (cal != null && df != null)
			ret = df.format(cal.getTime());
		return ret;
	}

	public static SimpleBoundingBox getSimpleBoundingBox(double llx, double lly, double urx,
			double ury) {
		SimpleBoundingBox box = new SimpleBoundingBox();
		box.setLlx(llx);
		box.setLly(lly);
		box.setUrx(urx);
		box.setUry(ury);
		return box;
	}

	/**
	 * Berechnet wie viele Tage gezeichnet werden müssen. Berücksichtigt umgedrehte
	 * Projektstartozw-endatum.
	 * 
	 * @param startDate Startdatum
	 * @param endDate Endatum
	 * @return Anzahl an Tagen
	 */
	public static int calculateDaysToDraw(Calendar startDate, Calendar endDate) {
		// The order of the arguments does not matter. The +1 makes the count inclusive of both
		// ends.
		if (CalendarHelper.DATE_ONLY_COMPARATOR.compare(startDate, endDate) < 0) {
			return CalendarHelper.daysBetween(startDate, endDate) + 1;
		}
		return CalendarHelper.daysBetween(endDate, startDate) + 1;
	}

	/**
	 * Berechnet wie viele Monate gezeichnet werden müssen. Berücksichtigt umgedrehte
	 * Projektstartozw-endatum.
	 * 
	 * @param startDate Startdatum
	 * @param endDate Endatum
	 * @return Anzahl an Monaten
	 */
	public static int calculateMonthToDraw(Calendar startDate, Calendar endDate) {
		if (CalendarHelper.DATE_ONLY_COMPARATOR.compare(startDate, endDate) < 0) {
			return CalendarHelper.monthsBetween(startDate, endDate) + 1;
		}
		return CalendarHelper.monthsBetween(endDate, startDate) + 1;
	}

	/**
	 * Berechnet wie viele Wochen gezeichnet werden müssen. Berücksichtigt umgedrehte
	 * Projektstartozw-endatum.
	 * 
	 * @param startDate Startdatum
	 * @param endDate Endatum
	 * @return Anzahl an Wochen
	 */
	public static int calculateWeeksToDraw(Calendar startDate, Calendar endDate) {
		if (CalendarHelper.DATE_ONLY_COMPARATOR.compare(startDate, endDate) < 0) {
			return CalendarHelper.weeksBetween(startDate, endDate, startDate
					.getFirstDayOfWeek()) + 1;
		}
		return CalendarHelper.weeksBetween(endDate, startDate, startDate
				.getFirstDayOfWeek()) + 1;
	}

	/**
	 * Liefert einen Container, welcher die Positionen fuer den linken Strich einer Bearbeitungszeile
	 * enthaelt
	 * 
	 * @param x x-Koord.
	 * @param y y-Koord.
	 * @param lrx x-Koord.
	 * @param lry y-Koord.
	 * @param rrx x-Koord.
	 * @param rry y-Koord.
	 * @param width Breite
	 * @param height Höhe
	 * @return RectangleDefinitionsContainer
	 */
	public static RectangleDefinitionContainer createRectangleDefinitions(double x, double y,
			double lrx, double lry, double rrx, double rry, double width, double height) {
		RectangleDefinitionContainer rectDefs = new RectangleDefinitionContainer();
		rectDefs.setX(x);
		rectDefs.setY(y);
		rectDefs.setLrx(lrx);
		rectDefs.setLry(lry);
		rectDefs.setRrx(rrx);
		rectDefs.setRry(rry);
		rectDefs.setWidth(width);
		rectDefs.setHeight(height);
		return rectDefs;
	}

	/**
	 * Liefert einen Int-Wert für die Kanten des SVGRec. Dabei wird 2^1 dem Knoten an Position 1
	 * (Startnode) zugewiesen und 2^0 dem Endknoten der Zelle, sofern nicht verspätet.
	 * 
	 * @param node
	 * @param logMethode
	 * @return int
	 */
	public static int calculateTypeOfEdges(ReviewCycleNode node, String logMethode, boolean delayed) {
		final int nodePosition = node.getPosition();
		// NodePosition 1==p1 2==p2 3==p3
		int typeOfEdges = (nodePosition == 1) ? 2 : 0;
		typeOfEdges += (node.isEndOfCell() && !delayed) ? 1 : 0;
		if (logger.isDebugEnabled())
			logger.debug(logMethode + "node= " + node.getName()
					+ "position= " + nodePosition + " is Endnode= " + node.isEndOfCell() + " typeOfEdges= "
					+ typeOfEdges);
		return typeOfEdges;
	}
}
