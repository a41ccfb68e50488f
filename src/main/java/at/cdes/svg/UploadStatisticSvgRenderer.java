/*
 * Draws an SVG bar chart of document uploads per calendar month. render stores the chart size and
 * mode in instance fields that drawOnlyOneYear and drawAxes read. It then either charts every
 * upload from the earliest to the latest upload date, or charts the current month and the five
 * before it. In the multi-year case render builds one 12-slot count array per calendar year and
 * draws the bars itself; otherwise drawOnlyOneYear draws them. getStatistic buckets upload dates
 * by month between exclusive bounds, and findMax supplies the value that scales all bars.
 */
package at.cdes.svg;

import at.cdes.bo.data.document.DocumentVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * The fields below belong to whichever render call ran last, so one instance should draw one chart
 * at a time.
 */
public class UploadStatisticSvgRenderer {
	
	static final Logger logger = Logger.getLogger(UploadStatisticSvgRenderer.class);
	
	/**
	 * Set at the start of render and read by the drawing helpers for coordinates; they are unset
	 * until render has run.
	 */
	private boolean showAll;
	private Integer width;
	private Integer height;
	
	/**
	 * uploads must not be null; an empty list produces only a translated message, and
	 * showAllUploads picks the full range over the fixed six-month window.
	 */
	public void render(IMarkupWriter writer, int inHeight, int inWidth,
			boolean showAllUploads, List<DocumentVersion> uploads, I18n i18n) {

		List<DocumentVersion> documentVersions = uploads;
		
		this.height = inHeight;
		this.width = inWidth;
		this.showAll = showAllUploads;
		
		// With no uploads there is nothing to scale against, so only the message is written at
		// y=20 and no axes are drawn.
		if (documentVersions.size() <= 0) {

			SvgRenderKit.addText(writer, 0, 20, "font-family:verdana; font-size:10px", 
					i18n.tr("Es wurden keine Dokumente gefunden."), null);
			return;
		}

		if (showAll) {
			String style = "stroke:black; stroke-width:1px;";
			// Holds the largest monthly count over all years, so every year's bars share one
			// vertical scale.
			int maxUploads = 0; // zur Grafikhoehe
			
			// getBorderMonth reads element 0, which is safe here only because the empty case has
			// already returned.
			Border border = getBorderMonth(documentVersions);
			Calendar latestMonth = border.latestDate;
			Calendar firstMonth = border.earliestDate;

			int firstMonthInt = firstMonth.get(Calendar.MONTH);
			int firstYearInt = firstMonth.get(Calendar.YEAR);
			int latestMonthInt = latestMonth.get(Calendar.MONTH);
			int firstDayInt = firstMonth.get(Calendar.DAY_OF_MONTH);
			
			// In the multi-year branch this value only sets the bar spacing; it is reassigned per
			// year further down.
			int monthToDraw = SvgReviewHelper.calculateMonthToDraw(firstMonth, latestMonth);
			// Number of calendar years spanned, counting both ends: earliest Nov 2009 and latest
			// Feb 2011 give 2011-2009+1 = 3.
			int y = latestMonth.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR) + 1; // jahreszahl
			
			if (y == 1){
				drawOnlyOneYear(writer, latestMonth, firstMonth, firstMonthInt, documentVersions);
			} else {
				ArrayList<int[]> years = new ArrayList<int[]>();
	
				//in die richtige schleife hängen?
				if (firstDayInt == 0){
					firstMonth.set(Calendar.MONTH, firstMonthInt-1);
				}else{
					// getStatistic counts only dates strictly after its lower bound, so moving the
					// bound back one day keeps the earliest upload in the count.
					firstMonth.set(Calendar.DAY_OF_MONTH, firstDayInt-1);
				}
				//in die richtige schleife hängen? ENDE
				
				latestMonth.set(Calendar.MONTH, latestMonthInt+1);
				
				// tmp is the year whose upper bound is built next; each pass uses 1 January of the
				// following year as its exclusive end, and the latest date was already pushed one
				// month forward so the final upload still falls strictly before it.
				int tmp = firstYearInt;
				
				// One pass per calendar year, and each pass's end becomes the next pass's start.
				// For Nov 2009 to Feb 2011 the ends are 1 Jan 2010, 1 Jan 2011, and then the
				// pushed latest date in Mar 2011, because that date comes before 1 Jan 2012.
				for(int i = 0; i < y; i++){
					tmp++;
					Calendar lastDay = Calendar.getInstance();
					// clear() zeroes the time fields, so the bound is exactly midnight at the
					// start of the year.
					lastDay.clear();
					lastDay.set(Calendar.MONTH, 0);
					lastDay.set(Calendar.YEAR, tmp);
					lastDay.set(Calendar.DAY_OF_YEAR, 1);
					
					// The last year must not count beyond the pushed latest date.
					if (latestMonth.before(lastDay)){
						lastDay = (Calendar)latestMonth.clone();
					}
					
					// Each array is indexed by month 0..11 and holds only that year's window, so
					// identical month indexes from different years do not mix.
					int[] counter = getStatistic(documentVersions, firstMonth, lastDay);
					int z = findMax(counter);
	
					if (z > maxUploads){
						maxUploads = z;
					}
					years.add(counter);
					// A copy is needed because the next pass's lower bound must not share its
					// object with this year's stored bound.
					firstMonth = (Calendar)lastDay.clone();
				}
				
				// The x-axis sits 40 px above the bottom, which leaves room for the rotated
				// month.year labels.
				drawAxes(writer, style, maxUploads, 40);
				
				// Tallest possible bar; 52 px are kept free for the axis gap and the labels below
				// it.
				int maxHeight = height - 52;
				// The division is done on ints before it is stored, so the fraction is dropped:
				// width 600 with 16 months gives 555/15 = 37.
				double increment = (width-45)/(monthToDraw-1);
				if (logger.isDebugEnabled())
					logger.debug("getwidth " + width + "Increment " + increment);
				
	
				// A running slot index across all years, so bars continue left to right without
				// restarting at each year.
				int counter = 0;
				for(int j = 0; j < years.size(); j++){
					
					//falls das erste oder letzte Jahr nicht ganz voll ist
					if(j == years.size()-1){
						// The last year runs from January (firstMonthInt was reset to 0) through
						// the latest month: February (1) gives 2 bars.
						monthToDraw = latestMonthInt+1;
					}else{
						// The first year draws from its starting month to December, e.g. November
						// (10) gives 2; middle years start at 0 after the reset below and draw all
						// 12.
						monthToDraw = 12-firstMonthInt;
					}
					
					for(int i=0; i < monthToDraw; i++){
						
						if (logger.isDebugEnabled()){
							logger.debug("month to Draw:" + monthToDraw);
							logger.debug("firstMonth" + firstMonthInt);
						}
						
						// firstMonthInt is the month index inside the current year, advanced after
						// each bar.
						int actualUploads = (years.get(j))[firstMonthInt];
						
						if (logger.isDebugEnabled()){
							logger.debug("uploads" + actualUploads);
						}
						
						// Months with no uploads draw no bar or count label, but they still get a
						// tick and a date label so the axis stays continuous.
						if (actualUploads > 0){
							// Linear scaling against the overall maximum: 5 uploads with a maximum
							// of 10 and maxHeight 148 give a 74 px bar.
							double actualHeight = (double) actualUploads/maxUploads * maxHeight;
							
							// The bar is 10 px wide, with its bottom at height-42, just above the
							// axis at height-40.
							SvgRenderKit.addRec(writer, 30 + (double) counter * increment, height -(42 + actualHeight), 
									10, actualHeight, 
									"fill:green;", null);
							// The count is rotated -90 degrees about its own anchor, so it reads
							// upward just above the bar.
							SvgRenderKit.addText(writer, 40 + (double) counter*increment, 
									height -(44+actualHeight), 
									"font-family:verdana; font-size:10px", 
									String.valueOf(actualUploads), 
									"rotate(-90," + (40+counter*increment) + "," 
									+ (height-(44+actualHeight)) + ")");
						}
						// Linien einzeichnen
						SvgRenderKit.addLine(writer, 35 + (double) counter * increment, 
								height-40, 
								35 + (double) counter * increment, height-35, style);
	
						// The month number is 1-based, hence firstMonthInt+1, and it is paired
						// with the year currently being drawn.
						SvgRenderKit.addText(writer, 40 + (double) counter*increment, 
								height, "font-family:verdana; font-size:10px", 
								SvgRenderKit.getMonth(firstMonthInt+1)+"."+ SvgRenderKit.getYear(firstYearInt), 
								"rotate(-90," + (40+counter*increment) + "," + height + ")");
						firstMonthInt++;
						
						counter++;
					}
					// Every year after the first starts in January, and its label uses the next
					// year.
					firstMonthInt = 0;
					firstYearInt++;
				}
			}
		} else {
			// Fixed window: the current month and the five months before it, without upper bound.
			Calendar actualMonth = Calendar.getInstance();
			// A negative result relies on Calendar's lenient rollover: in March (2), 2-5 = -3
			// becomes October of the previous year.
			int firstMonth = actualMonth.get(Calendar.MONTH) - 5;
			// The day is set to 1 before the month changes, so a day such as the 31st cannot
			// overflow into the following month.
			actualMonth.set(Calendar.DAY_OF_MONTH, 1);
			actualMonth.set(Calendar.MONTH, firstMonth);
			
			// A null latestMonth tells drawOnlyOneYear to use no upper bound, to draw six months
			// and to omit the years from the labels.
			drawOnlyOneYear(writer, null, actualMonth, actualMonth.get(Calendar.MONTH), documentVersions);
		}
	}
	
	/**
	 * Draws consecutive months starting at firstMonthInt; latestMonth null means an open end and
	 * exactly six bars.
	 */
	private void drawOnlyOneYear(IMarkupWriter writer, Calendar latestMonth, 
			Calendar firstMonth, int firstMonthInt, List<DocumentVersion> documentVersions){
		
		//calculate from when to when
		Calendar afterThisMonth = (Calendar)firstMonth.clone();
		// The lower bound is one month earlier because getStatistic is exclusive; uploads from
		// that earlier month are counted too and must be cleared in the open-ended case.
		afterThisMonth.set(Calendar.MONTH, firstMonth.get(Calendar.MONTH) - 1);
		Calendar beforethisMonth = null;

		if (latestMonth != null){
			// The clone keeps the caller's calendar unchanged while the exclusive upper bound
			// moves one month past the latest upload.
			beforethisMonth = (Calendar)latestMonth.clone();
			beforethisMonth.set(Calendar.MONTH, latestMonth.get(Calendar.MONTH)+ 1);
		}
		
		//get the number of uploads per month (index 0..11) from above calculation and find the max value in there
		int[] counter = getStatistic(documentVersions, afterThisMonth, beforethisMonth);
		// The month before firstMonth is not drawn without an upper border.
		if (latestMonth == null) counter[(firstMonthInt + 11) % 12] = 0;
		// Tallest possible bar, with 27 px kept for the axis gap and the labels.
		int maxHeight = height - 27; // hoehe eigentlich
		int maxUploads = findMax(counter);
			
		//draw the axe x+y
		drawAxes(writer, "stroke:black; stroke-width:1px;", maxUploads, 15);
		
		//what are the months we have to draw? 
		int numMonth = (latestMonth == null) ? 5 : 
			latestMonth.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
		
		// numMonth counts the gaps between bars, and the loop draws numMonth+1 bars. When all
		// uploads fall in one month, numMonth is 0 and the spacing stays 0, so the single bar is
		// drawn without dividing by zero.
		int increment = 0;
		if (numMonth > 0){
			increment = (width- 60)/numMonth;
		}
	
		//loop through all months, draw them and draw the highest bars
		for(int i=0; i < numMonth + 1; i++){
			
			// Monatsindex kann ueber den Jahreswechsel laufen
			int actualUploads = counter[firstMonthInt % 12];
			
			if (actualUploads > 0){
				// Scaled the same way as in the multi-year chart; maxUploads is positive whenever
				// a bar is drawn, because this month's count is above zero.
				double actualHeight = (double) actualUploads/maxUploads * maxHeight;
	
				// The bar bottom is at height-17, two pixels above the axis at height-15.
				SvgRenderKit.addRec(writer, 30 + i * increment, 
						height - (17 + actualHeight), 
						10, actualHeight,
						"fill:green;", null);
				
				SvgRenderKit.addText(writer, 40 + i*increment, height - (17 + actualHeight), 
						"font-family:verdana; font-size:10px", String.valueOf(actualUploads), null);
			}
			
			// Linien einzeichnen
			SvgRenderKit.addLine(writer, 35 + i * increment, height-15, 
											35 + i * increment, height-10, "stroke:black; stroke-width:1px;");
			// The modulo maps a window that crosses the year end back to months 1..12.
			String date = SvgRenderKit.getMonth(firstMonthInt % 12 + 1);
			//Jahreszahl nur anzeigen, wenn nötig
			if (latestMonth != null) date = date + "." + SvgRenderKit.getYear(firstMonth.get(Calendar.YEAR));
					
			// Roughly centred under the tick at 35, assuming about 7 px per character: a
			// 5-character label moves 17 px left.
			SvgRenderKit.addText(writer, 35-(date.length()*7)/2 + i * increment, height, 
					"font-family:verdana; font-size:10px", 
					date, null);
	
			// Advances past 11 in windows that cross the year end; the modulo above keeps the
			// array index in range.
			firstMonthInt++;
		}		
	}
	
	/**
	 * basic is the distance from the bottom edge to the x-axis. The y-axis rises to y=5, and a
	 * tick at y=10 carries the maximum count, moved right for single digits.
	 */
	private void drawAxes(IMarkupWriter writer, String style, int maxUploads, int basic){
		// Achsen zeichnen
		SvgRenderKit.addLine(writer, 25, height - basic, width, height - basic, style);
		SvgRenderKit.addLine(writer, 25, height - basic, 25, 5, style);
		SvgRenderKit.addLine(writer, 25, 10, 20, 10, style);
		SvgRenderKit.addText(writer, maxUploads < 10 ? 5 : 0, 15, "font-family:verdana; font-size:10px", 
				String.valueOf(maxUploads), null);		
	}
	
	/*
	 * zaehlt die Uploads je Monat (Index 0-11) nach afterthisMonth und,
	 * falls gesetzt, vor beforethisMonth
	 */
	private int[] getStatistic(List<DocumentVersion> documentVersions, Calendar afterthisMonth, Calendar beforethisMonth){
		
		if (logger.isDebugEnabled()){
			logger.debug("getStatistic");
			logger.debug("after this date : " + afterthisMonth.get(Calendar.DAY_OF_MONTH)+"."+afterthisMonth.get(Calendar.MONTH)+"."+afterthisMonth.get(Calendar.YEAR));
			if (beforethisMonth != null)
				logger.debug("before this date : " + beforethisMonth.get(Calendar.DAY_OF_MONTH)+"."+beforethisMonth.get(Calendar.MONTH)+"."+beforethisMonth.get(Calendar.YEAR));
		}
		
		// One slot per Calendar.MONTH value, so uploads from the same month of different years add
		// into one slot; the caller's bounds decide which year a slot stands for.
		int counter[] = new int[12];
		
		for(DocumentVersion d : documentVersions){
		
			Date date = d.getUploaded();
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			
			if (beforethisMonth == null){
				// Both bounds are exclusive, which is why callers widen them by a month or a day.
				if (cal.after(afterthisMonth)) counter[cal.get(Calendar.MONTH)]++;
			}else{
				if (cal.after(afterthisMonth) && cal.before(beforethisMonth))
					counter[cal.get(Calendar.MONTH)]++;
			}
		}
		return counter;
	}
	
	/**
	 * Expects a non-empty array; it returns 0 when every month is empty, and callers then draw no
	 * bars.
	 */
	private int findMax(int[] counter){
		int max = counter[0];
		
		for(int i = 1; i<counter.length; i++){
			if(counter[i] > max) max = counter[i];
		}
		return max;
	}

	/**
	 * Holds the earliest and latest upload dates as calendars, because callers need their month,
	 * year and day fields.
	 */
	public class Border{
		Calendar latestDate;
		Calendar earliestDate;
	}
	
	/**
	 * Requires a non-empty list, since both extremes start from element 0; a date that raises the
	 * latest is never the earliest, so the else branch is enough.
	 */
	private Border getBorderMonth(List<DocumentVersion> documentVersions){
		
		Date latestDate = documentVersions.get(0).getUploaded(); // hinterstes datum
		Date earliestDate = latestDate; //früheres datum
		
		for(DocumentVersion d : documentVersions){
			if (d.getUploaded().after(latestDate)){
				latestDate = d.getUploaded();
			}else{
				if (d.getUploaded().before(earliestDate))
					earliestDate = d.getUploaded();
			}
		}
		
		// The calendars use the default time zone, so the month boundaries follow the server's
		// local time.
		Calendar latestCal = new GregorianCalendar();
		latestCal.setTime(latestDate);

		Calendar earliestCalendar = new GregorianCalendar();
		earliestCalendar.setTime(earliestDate);

		Border border = new Border();
		border.latestDate = latestCal;
		border.earliestDate = earliestCalendar;
		return border;
	}

}
