/*
 * Draws, through an SVG markup writer, a timeline of a document version's review cycle: a date
 * axis, the actual cycle built from recorded cell and node results, and, when the released
 * document has an end date, a planned cycle stacked above it. render is the entry point. It emits
 * shared symbol definitions, resets per-render fields, and fixes the axis scale; then the real
 * cycle, the planned cycle and the grey side labels are drawn, each placed higher by lowering
 * yBasic. Dates become x positions from the axis start and spacePerTimeUnit plus
 * SPACE_FOR_XAXIS_LABEL. All intermediate state lives in instance fields, so one instance serves
 * one render at a time.
 */
package at.cdes.svg;

import at.cdes.batik.BatikSvgException;
import at.cdes.batik.BatikSvgRendererOperations;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.svg.SvgDataContainer;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.plot.SimpleBoundingBox;
import at.cdes.bo.service.ReviewCycleNodeInstanceHelper;
import at.cdes.service.ObjectOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.util.DateHelper;
import at.cdes.util.TapestryI18nHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.clazzes.util.lang.Triple;

/**
 * Class to render the SVG review protocol of a document version
 */
public class ReviewProtocollSvgRenderer {

	/**
	 * Canvas size stored by render; every position is derived from it, and getSvgHeaderGWT falls
	 * back to it.
	 */
	private double width;
	private double height;

	private ReviewOperations reviewOp;
	private TaskOperations taskOp;
	private PlanDeliverCatalogueOperations pdcOp;
	private ObjectOperations objectOperations;
	/**
	 * Stroke used for separator lines, status bar ticks and the base box symbol.
	 */
	private static String lineStyle = "stroke:black; stroke-width:1px;";

	private static final Logger log = Logger.getLogger(ReviewProtocollSvgRenderer.class);
	private BatikSvgRendererOperations renderer;

	private HolidayCalculatorFactory holifactory;
	/**
	 * drawAxis compares the graphic width per month against this. For example, a width of 1000
	 * leaves 860 px; over 6 months that is about 143 px per month, so weeks are drawn. Over 8
	 * months it is 107.5 px per month, so days are drawn.
	 */
	private static int MIN_SPACE_DRAW_WEEKS = 120; // minimal space per month needed to draw weeks
	/**
	 * Left margin kept for row titles; every x position computed from a date has this value added.
	 */
	private static int SPACE_FOR_XAXIS_LABEL = 140;
	/**
	 * Height of the status and version strips drawn under the node rows.
	 */
	private static int SIZE_OF_VERSION_LABEL = 20;
	/**
	 * Width of the grey vertical label strip at the left edge; row titles start 5 px right of it.
	 */
	private static int HEIGHT_OUTER_LABEL = 20;
	/**
	 * Height of one node bar; also passed to getVAreaOfNodesToDraw as the height of one row.
	 */
	private static int HEIGHT_OF_NODE = 20;

	/**
	 * render lowers this value by the height of each part it draws, so the real cycle, the planned
	 * axis and the planned cycle stack upward from the bottom edge.
	 */
	private double yBasic = 0; // the height of the diagram - all y positions
								// are calculated in relation to this number

	private Calendar startOfAxis; // start and end dates of the drawn axis
	private Calendar endOfAxis;
	/**
	 * Second axis, used only when calcNewAxis is set; the planned cycle is then positioned against
	 * it instead of startOfAxis.
	 */
	private Calendar startOfAxis2;
	private Calendar endOfAxis2;
	/**
	 * plannedStart is advanced node by node inside drawPlannedReviewCyle. After that call it no
	 * longer holds the planned start, so drawRealReviewCyle must read it first, as render does.
	 */
	private Calendar plannedEnd;
	private Calendar plannedStart;

	/**
	 * Rebuilt at each drawRealReviewCyle call and extended by drawRemainingCells before the
	 * version strip is drawn from it.
	 */
	private ArrayList<TextWithPosition> cellsVersionString; // class with all
															// information
															// needed to draw
															// the texts in the
															// status bar

	Calendar toDay; // today's date
	/**
	 * The end is pushed one month later in setGlobalVariables when the cycle spans fewer than four
	 * weeks.
	 */
	Calendar actualStartOfReviewCycle, // start date of review cycle
			actualEndOfReviewCycle; // end date of review cycle

	/**
	 * drawWeeks is chosen in drawAxis. drawPlannedRCycle is set only by calculateAxis, when the
	 * released document has an end date. calcNewAxis marks use of the second axis.
	 * setGlobalVariables resets the last two at each render.
	 */
	boolean drawWeeks, drawPlannedRCycle, calcNewAxis;

	/**
	 * Also serves as the right end of separator lines and as the fallback x when a node end date
	 * is missing.
	 */
	double maxWidth; // width of the drawn axis

	/**
	 * Taken from each cell's review cycle inside drawRealReviewCyle; node results carrying this
	 * option id are not drawn.
	 */
	int emptyNodeId;

	/**
	 * Obtained per project in setGlobalVariables; all working-day arithmetic and weekend checks go
	 * through it.
	 */
	private HolidayCalculator holicalc;

	private Project project;
	/**
	 * Created in setGlobalVariables with a two-digit year; used for logged and drawn dates.
	 */
	SimpleDateFormat df = null;

	/**
	 * Stores the services only. The text-width renderer must be supplied separately through
	 * setRenderer before render measures any text.
	 */
	public ReviewProtocollSvgRenderer(ReviewOperations reviewOp, TaskOperations taskOp, PlanDeliverCatalogueOperations pdcOp,
			ObjectOperations oop, HolidayCalculatorFactory holiFact) {

		this.reviewOp = reviewOp;
		this.taskOp = taskOp;
		this.pdcOp = pdcOp;
		this.objectOperations = oop;
		this.holifactory = holiFact;

	}

	/**
	 * Resets the fields of a previous render and derives the actual cycle range. Precondition:
	 * cellResults is not empty, because its first element supplies the start date.
	 */
	private void setGlobalVariables(List<ReviewCycleCellResult> cellResults, ReleasedDocument releasedDocument, Project project) {

		// Flags and plannedStart are cleared so that a render without a planned end date does not
		// reuse the previous one's values.
		df = new SimpleDateFormat("dd.MM.yy");
		this.drawPlannedRCycle = false;
		this.calcNewAxis = false;
		this.plannedStart = null;

		// The actual cycle start is the document arrival date of the first cell result in the
		// list.
		this.actualStartOfReviewCycle = DateHelper.getCalendar((cellResults.get(0).getDocumentArrivalDate()));

		this.actualEndOfReviewCycle = SvgReviewHelper.getActualEndDateOfReviewCycle(cellResults);

		// Number of weeks between actual start and end. Under four weeks, the end is moved one
		// month later so the axis does not become too narrow. For example, a 10-day cycle gets an
		// end one month after its real end. The mutation happens in place before endOfAxis is
		// cloned from it.
		int test = SvgReviewHelper.calculateWeeksToDraw(this.actualStartOfReviewCycle, this.actualEndOfReviewCycle);

		if (test < 4)
			this.actualEndOfReviewCycle.add(Calendar.MONTH, 1);

		if (log.isDebugEnabled())
			log.debug("real date start " + SvgReviewHelper.getDateFormat(df, this.actualStartOfReviewCycle) + " real date end "
					+ SvgReviewHelper.getDateFormat(df, this.actualEndOfReviewCycle));

		// Captured once per render; open nodes and delayed segments are measured against this
		// instant.
		this.toDay = Calendar.getInstance();

		// end of axis = end of review cycle

		this.startOfAxis = DateHelper.getCalendar((cellResults.get(0).getDocumentArrivalDate()));
		// Cloned because drawAxis and calculateAxis modify endOfAxis in place, and
		// actualEndOfReviewCycle must keep the cycle's own end.
		this.endOfAxis = (Calendar) this.actualEndOfReviewCycle.clone();
		this.startOfAxis2 = null;
		this.endOfAxis2 = null;

		// Starts one version strip above the bottom edge; render then subtracts the axis height.
		this.yBasic = this.height - SIZE_OF_VERSION_LABEL;

		// The holiday calculator must exist before drawAxis, because calculateAxis adds working
		// days through it.
		this.holicalc = this.holifactory.getInstance(project);
	}

	/**
	 * Writes all elements straight to writer and returns a container with an empty string and the
	 * bounding box of the drawn area. The order matters. Symbol definitions come first so later
	 * use references resolve. setGlobalVariables must run before drawAxis, which reads the actual
	 * dates and holicalc. drawAxis must run before both cycles, which need drawWeeks, maxWidth and
	 * the scale it fixes.
	 */
	public SvgDataContainer render(IMarkupWriter writer, double inheight, double inwidth, DocumentVersion docVersion,
			List<ReviewCycleCellResult> cellResults) {

		this.height = inheight;
		this.width = inwidth;

		if (log.isDebugEnabled())
			log.debug("************ start SvgReviewProtocoll for " + docVersion.getDocument().getName() + " ***************************");

		Document doc = docVersion.getDocument();

		ReleasedDocument releasedDocument = null;

		// releasedDocument stays null when the subproject has no active document list;
		// calculateAxis then sets no planned cycle.
		ReleasedDocumentList activeDocumentList = doc.getObjectPlanner().getObject().getObjectList().getSubProject().getActiveDocumentList();
		if (activeDocumentList != null)
			releasedDocument = this.pdcOp.getReleasedDocumentFromList(doc.getId(), activeDocumentList.getId());

		// The active object list is used without a null check when the cycle instance is read
		// below.
		ReleasedObjectList activeObjectList = doc.getObjectPlanner().getObject().getObjectList().getSubProject().getActiveObjectList();
		this.project = doc.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
		// Project flag passed on to drawRealReviewCyle, which may still switch it off when no
		// later planned start exists.
		final boolean usePDCStartDate = this.project.isUsePDCStartDateForTasks();

		ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) this.objectOperations.getReleasedObjectPlannerFromList(
				doc.getObjectPlanner().getId(), activeObjectList.getId()).getReviewCycleInstance();

		// Defines the box and arrow symbols that labels later reference by id.
		drawBoxDefinition(writer);

		setGlobalVariables(cellResults, releasedDocument, project);

		AxisCalculationResult axisData = drawAxis(writer, releasedDocument, cycleInstanceRel);

		int heightofAxis = axisData.heightofAxis;
		// The axis sits at the bottom; the real cycle is drawn above it.
		this.yBasic -= heightofAxis;

		/* Draw real review cycle */
		int spaceForRealReviewCylce = drawRealReviewCyle(writer, axisData, cellResults, cycleInstanceRel, usePDCStartDate);
		// actual height is needed for the position of the planned review cycle
		int actualheight = heightofAxis;
		// Height used so far: axis plus the real cycle's rows, strips and labels.
		actualheight += spaceForRealReviewCylce;
		// Recomputed from the full height, so the planned cycle starts right above the real one.
		// Example: height 600, axis 30 and real cycle 150 give yBasic 420.
		this.yBasic = this.height - actualheight;

		/* Draw planned review cycle */
		double plannedHeight = 0;
		// Draws the planned cycle only when calculateAxis found a planned end date; its height is
		// added to the total.
		if (this.drawPlannedRCycle && releasedDocument != null) {

			plannedHeight = drawPlannedReviewCyle(writer, axisData, cellResults, cycleInstanceRel, releasedDocument);
			actualheight = (int) (actualheight + plannedHeight);
		}

		String recStyle = "fill:grey; stroke:grey; stroke-size:1px";

		if (this.drawPlannedRCycle) {

			// y of the lower edge of the planned section. Example: height 600, total 280 after
			// adding planned height 100 gives 600 - 280 + 100 = 420, the boundary with the real
			// section.
			double underPlanned = this.height - actualheight + plannedHeight;

			// Baseline offset of the section label inside the bottom strip, halved when the axis
			// strip is 20 px or less so the text still fits.
			int subText = 10;
			if (heightofAxis <= 20)
				subText = 5;

			// grey rectangle for planned review cycle
			double height = underPlanned - (this.height - actualheight + 5);
			// The vertical strip runs from 5 px below the top of the planned section down to its
			// lower edge. The horizontal strip along the planned axis starts one pixel further
			// left and is one pixel wider, so the two strips overlap.
			SvgRenderKit.addRec(writer, 0, this.height - actualheight + 5, HEIGHT_OUTER_LABEL, height, recStyle, null);
			SvgRenderKit.addRec(writer, HEIGHT_OUTER_LABEL - 1, this.height - actualheight + 5 + height - heightofAxis, SPACE_FOR_XAXIS_LABEL
					- HEIGHT_OUTER_LABEL + 1, heightofAxis, recStyle, null);
			// Places the label inside the horizontal strip of the planned section.
			double yText = underPlanned - subText;
			SvgRenderKit.addText(writer, HEIGHT_OUTER_LABEL + 5, yText, "fill:white; font-family:verdana; font-size:12px; font-weight:bold;", "SOLL",
					null);

			// grey rectangle for real review cycle
			height = this.height - (underPlanned + 10);
			// The real section's strip starts 10 px below the planned section, leaving a gap
			// between the two grey shapes.
			SvgRenderKit.addRec(writer, 0, underPlanned + 10, HEIGHT_OUTER_LABEL, height, recStyle, null);
			// The horizontal strip covers the bottom axis band of the whole graphic.
			SvgRenderKit.addRec(writer, HEIGHT_OUTER_LABEL - 1, this.height - heightofAxis, SPACE_FOR_XAXIS_LABEL - HEIGHT_OUTER_LABEL + 1,
					heightofAxis, recStyle, null);
			yText = this.height - subText;

			SvgRenderKit.addText(writer, HEIGHT_OUTER_LABEL + 5, yText, "fill:white; font-family:verdana; font-size:12px; font-weight:bold;", "IST",
					null);

		} else {

			// grey rectangle for real review cycle
			double height = this.height - (this.height - actualheight + 5);
			// Without a planned cycle, one vertical strip covers everything drawn except a 5 px
			// top margin.
			SvgRenderKit.addRec(writer, 0, this.height - actualheight + 5, HEIGHT_OUTER_LABEL, height, recStyle, null);
			SvgRenderKit.addRec(writer, HEIGHT_OUTER_LABEL - 1, this.height - heightofAxis, SPACE_FOR_XAXIS_LABEL - HEIGHT_OUTER_LABEL + 1, heightofAxis,
					recStyle, null);
			SvgRenderKit.addText(writer, HEIGHT_OUTER_LABEL + 5, this.height - (heightofAxis <= 20 ? 5 : 10),
					"fill:white; font-family:verdana; font-size:12px; font-weight:bold;", "IST", null);
		}

		// The returned box spans the full width and runs from the top of the drawn content to the
		// bottom edge; getSvgHeaderGWT uses it for the viewBox.
		SimpleBoundingBox box = SvgReviewHelper.getSimpleBoundingBox(0, this.height - actualheight, this.width, this.height);

		return new SvgDataContainer("", box);

	}

	/**
	 * Values fixed once by drawAxis and passed to both cycle-drawing methods, so the real and
	 * planned cycles share one scale.
	 */
	private class AxisCalculationResult {
		int projectDurationinMonth;
		int projectDurationInDays;
		int projectDurationinWeeks;
		double spacePerTimeUnit;
		int heightofAxis;
	}

	/*
	 * Calculate and draw axis used for draw review cycle
	 * 
	 * @param writer @param relDoc released Document
	 * 
	 * @param cycleInstanceRel Review Cycle Instance
	 * 
	 * @returns AxisCalculationResult
	 */
	private AxisCalculationResult drawAxis(IMarkupWriter writer, ReleasedDocument relDoc, ReviewCycleInstanceRelease cycleInstanceRel) {

		// Computes the time span and scale, draws the bottom axis and returns its measurements.
		// Side effects: it sets drawWeeks and maxWidth, and may move startOfAxis and endOfAxis.
		double widthOfGraphic = this.width - SPACE_FOR_XAXIS_LABEL;

		// May move the axis range to include the planned dates. It returns the months of a
		// combined range, or -1 when drawAxis should count months itself.
		int newDuration = calculateAxis(relDoc, cycleInstanceRel, widthOfGraphic);

		if (log.isDebugEnabled())
			log.debug("calculateAxis: startOfAxis= " + SvgReviewHelper.getDateFormat(df, this.startOfAxis) + " endOfAxis= "
					+ SvgReviewHelper.getDateFormat(df, this.endOfAxis));

		// Falls back to counting months over the possibly adjusted axis when calculateAxis
		// returned -1.
		int projectDurationinMonth = (newDuration > 0) ? newDuration : SvgReviewHelper.calculateMonthToDraw(this.startOfAxis, this.endOfAxis);
		// Counts days from one day after the axis start to the axis end plus the length of the
		// end's month. Example: start 10 March and end 20 April count from 11 March to 20 May.
		int projectDurationInDays = SvgReviewHelper.calculateDaysToDraw(modifyDate(this.startOfAxis, 1, null),
				modifyDate(this.endOfAxis, this.endOfAxis.getActualMaximum(Calendar.DAY_OF_MONTH), null));
		int projectDurationinWeeks = SvgReviewHelper.calculateWeeksToDraw(this.startOfAxis, this.endOfAxis);

		// With a second axis, the larger week count wins so both axes fit the same scale.
		if (this.calcNewAxis) {
			int weeksNew = SvgReviewHelper.calculateWeeksToDraw(this.startOfAxis2, this.endOfAxis2);
			if (weeksNew > projectDurationinWeeks)
				projectDurationinWeeks = weeksNew;
		}

		double spacePerTimeUnit = 0;
		int heightofAxis = 0;

		// if space to short to draw all weeks days will be drawn
		this.drawWeeks = ((widthOfGraphic / projectDurationinMonth) > MIN_SPACE_DRAW_WEEKS);

		// Bounding box of the bottom axis, from the label column to the right edge over the full
		// height.
		SimpleBoundingBox box = SvgReviewHelper.getSimpleBoundingBox(SPACE_FOR_XAXIS_LABEL, 0, this.width, this.height);

		// calculate space needed for draw weeks / days
		if (this.drawWeeks) {

			// Calendar.add on DAY_OF_WEEK moves by days, so the end moves getFirstDayOfWeek()+6
			// days later. That is 8 days where weeks start on Monday, leaving room for the last
			// week.
			this.endOfAxis = modifyDate(this.endOfAxis, this.endOfAxis.getFirstDayOfWeek() + 6, Calendar.DAY_OF_WEEK);

			// Whole pixels per week. Example: 860 px over 13 weeks gives 66.15, floored to 66, so
			// maxWidth is 858 and slightly narrower than the graphic.
			spacePerTimeUnit = Math.floor(widthOfGraphic / projectDurationinWeeks);

			this.maxWidth = spacePerTimeUnit * projectDurationinWeeks;

			heightofAxis = SvgReviewHelper.drawDateWeeks(writer, this.renderer, projectDurationinWeeks, this.startOfAxis, box, this.holifactory,
					this.project);
		} else {
			// In day mode the scale keeps its fraction, and maxWidth equals the full graphic
			// width.
			heightofAxis = SvgReviewHelper.drawDate(writer, projectDurationInDays, this.startOfAxis, box);

			spacePerTimeUnit = widthOfGraphic / projectDurationInDays;

			this.maxWidth = spacePerTimeUnit * projectDurationInDays;
		}

		AxisCalculationResult result = new AxisCalculationResult();
		result.heightofAxis = heightofAxis;
		result.projectDurationInDays = projectDurationInDays;
		result.projectDurationinMonth = projectDurationinMonth;
		result.projectDurationinWeeks = projectDurationinWeeks;
		result.spacePerTimeUnit = spacePerTimeUnit;
		return result;
	}

	/**
	 * Does nothing and returns -1 unless the released document has an end date. Otherwise it
	 * records the planned dates and sets drawPlannedRCycle. It then widens the single axis to the
	 * combined range, returning that range's month count, or sets up a second axis and returns -1.
	 */
	private int calculateAxis(ReleasedDocument relDoc, ReviewCycleInstanceRelease cycleInstanceRel, double widthOfGraphic) {

		int newDuration = -1;

		if ((relDoc != null) && (relDoc.getEndDate() != null)) {

			this.plannedEnd = DateHelper.getCalendar(relDoc.getEndDate());
			// Without a start date, the planned start is the end moved back by the cycle duration
			// in working days.
			if (relDoc.getStartDate() != null)
				this.plannedStart = DateHelper.getCalendar(relDoc.getStartDate());
			else {
				this.plannedStart = (Calendar) this.plannedEnd.clone();
				this.plannedStart = this.holicalc.addWorkingDays(this.plannedStart, -cycleInstanceRel.getDuration());
			}
			final int preDuration = cycleInstanceRel.getPreDuration();

			if (log.isDebugEnabled()) {
				log.debug("reviewCycleInstance duration : " + cycleInstanceRel.getDuration());
				log.debug(" planned start= " + SvgReviewHelper.getDateFormat(this.df, this.plannedStart) + " planned end= "
						+ SvgReviewHelper.getDateFormat(this.df, this.plannedEnd));
			}

			Calendar startDate;
			Calendar endDate;

			// With a normal planned range, the earlier of actual and planned start opens the axis.
			// If the planned start is not before the planned end, the earlier of planned end and
			// actual start is used.
			if (this.plannedStart.before(this.plannedEnd)) {
				startDate = this.actualStartOfReviewCycle.before(this.plannedStart) ? (Calendar) this.actualStartOfReviewCycle.clone()
						: (Calendar) this.plannedStart.clone();
			} else {
				startDate = this.plannedEnd.before(this.actualStartOfReviewCycle) ? (Calendar) this.plannedEnd.clone()
						: (Calendar) this.actualStartOfReviewCycle.clone();
			}

			// The axis ends at the later of actual end and planned end.
			endDate = this.actualEndOfReviewCycle.after(this.plannedEnd) ? (Calendar) this.actualEndOfReviewCycle.clone() : (Calendar) this.plannedEnd
					.clone();

			this.drawPlannedRCycle = true;

			// check if the gap between planned start and actual start is
			// larger than six months

			int durationBetweenPlannedAndReal = 0;

			// The gap is counted only when the planned start lies before the actual start;
			// otherwise it stays 0 and a single axis is used.
			if (this.plannedStart.before(this.actualStartOfReviewCycle))
				durationBetweenPlannedAndReal = SvgReviewHelper.calculateMonthToDraw(this.plannedStart, this.actualStartOfReviewCycle);

			// A gap over six months gets a second axis for the planned cycle, so one axis is not
			// stretched across the empty months.
			if (durationBetweenPlannedAndReal > 6) {
				// draw new axis
				if (log.isDebugEnabled())
					log.debug("draw new axis");

				this.startOfAxis2 = (Calendar) this.plannedStart.clone();
				this.endOfAxis2 = (Calendar) this.plannedEnd.clone();
				this.calcNewAxis = true;

				// tmp is the second axis span and tmp2 the first, both in milliseconds. The
				// shorter axis is lengthened by the difference so both cover equal time at one
				// scale. Example: a 40-day planned span against a 30-day actual span moves
				// endOfAxis 10 days later.
				long tmp = this.endOfAxis2.getTimeInMillis() - this.startOfAxis2.getTimeInMillis();
				long tmp2 = this.endOfAxis.getTimeInMillis() - this.startOfAxis.getTimeInMillis();

				if (tmp > tmp2) {
					// to make sure both axis are drawn with the same gap
					// calculate new endtime for end axis
					if (log.isDebugEnabled())
						log.debug("calc new time for end of axis");

					long newTime = this.endOfAxis.getTimeInMillis() + (tmp - tmp2);
					this.endOfAxis.setTimeInMillis(newTime);
				} else {
					// calc new time for second axis
					if (log.isDebugEnabled())
						log.debug("calc new time for end of axis2");

					// Lengthening the second axis must not run into the first, so its end is
					// capped by the date computed below.
					long newTime = this.endOfAxis2.getTimeInMillis() + (tmp2 - tmp);

					// latest allowed end of the second axis, derived from the
					// start of the first axis
					Calendar end;
					// When weeks will be drawn, the cap is the start moved back by its own
					// day-of-week number. For example, a Wednesday (value 4) gives the Saturday
					// before. Otherwise the cap is the last day of the previous month.
					if ((widthOfGraphic / SvgReviewHelper.calculateMonthToDraw(this.startOfAxis, this.endOfAxis)) > MIN_SPACE_DRAW_WEEKS)
						end = modifyDate(this.startOfAxis, -this.startOfAxis.get(Calendar.DAY_OF_WEEK), null);
					else {
						end = modifyDate(this.startOfAxis, -1, Calendar.MONTH);
						end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
					}

					// If the lengthened end passes the cap, the end is pinned to it and the start
					// moved back by tmp2. The second axis then still spans the same time as the
					// first.
					if (newTime > end.getTimeInMillis()) {
						this.endOfAxis2 = end;
						// set new start time of second axis
						this.startOfAxis2.setTimeInMillis(this.endOfAxis2.getTimeInMillis() - tmp2);
					} else {
						this.endOfAxis2.setTimeInMillis(newTime);
					}
				}

				// add preduration if exist and if preduration is not reversed
				if (preDuration > 0 && !this.taskOp.isReversePreduration()) {
					// A positive pre-duration that is not reversed is placed before the cycle, so
					// both axis starts move back by that many working days.
					this.startOfAxis = this.holicalc.addWorkingDays(this.startOfAxis, -preDuration);
					this.startOfAxis2 = this.holicalc.addWorkingDays(this.startOfAxis2, -preDuration);
				}

				// An axis end on a weekend or holiday is moved to the next working day.
				if (this.holicalc.isHolidayOrWeekend(this.endOfAxis))
					this.endOfAxis = this.holicalc.addWorkingDays(this.endOfAxis, 1);

				if (this.holicalc.isHolidayOrWeekend(this.endOfAxis2))
					this.endOfAxis2 = this.holicalc.addWorkingDays(this.endOfAxis2, 1);
				// -1 tells drawAxis to count months from the adjusted first axis.
				newDuration = -1;

			} else {

				// Single axis: the month count of the combined planned and actual range is
				// returned, and the axis is set to that range.
				newDuration = SvgReviewHelper.calculateMonthToDraw(startDate, endDate);

				this.startOfAxis = (Calendar) startDate.clone();
				// add preduration if exist and if preduration is not reversed
				if (preDuration > 0 && !this.taskOp.isReversePreduration())
					this.startOfAxis = this.holicalc.addWorkingDays(this.startOfAxis, -preDuration);

				this.endOfAxis = (Calendar) endDate.clone();

				if (this.holicalc.isHolidayOrWeekend(this.endOfAxis))
					this.endOfAxis = this.holicalc.addWorkingDays(this.endOfAxis, 1);
			}
		}

		return newDuration;
	}

	/*
	 * Draw planned review cycle
	 * 
	 * @param writer
	 * 
	 * @param axisData data of calculated axis
	 * 
	 * @param cellResults List of all CellResults of the cycle
	 * 
	 * @param cycleInstanceRel Review Cycle Instance
	 * 
	 * @param releasedDocument Released Document
	 * 
	 * @returns height of drawn planned cycle
	 */

	private double drawPlannedReviewCyle(IMarkupWriter writer, AxisCalculationResult axisData, List<ReviewCycleCellResult> cellResults,
			ReviewCycleInstanceRelease cycleInstanceRel, ReleasedDocument releasedDocument) {

		// Draws the planned axis, then one row of planned node bars with node-name labels, start
		// and end markers, and the status strip. It returns the height used. It advances
		// plannedStart by each node's working days, so x positions follow the plan from the
		// planned start.
		if (log.isDebugEnabled())
			log.debug("--------------draw planned values --------------");

		double plannedHeight = 0f;

		double heightofAxis = axisData.heightofAxis;
		double spacePerTimeUnit = axisData.spacePerTimeUnit;
		// Axis box for the planned section: from the label column to the right edge, above the
		// current yBasic.
		SimpleBoundingBox box = SvgReviewHelper.getSimpleBoundingBox(SPACE_FOR_XAXIS_LABEL, 0, this.width, this.yBasic);

		// draw axis
		if (this.drawWeeks)
			SvgReviewHelper.drawDateWeeks(writer, this.renderer, axisData.projectDurationinWeeks, (this.calcNewAxis) ? this.startOfAxis2
					: this.startOfAxis, box, this.holifactory, this.project);
		else
			SvgReviewHelper.drawDate(writer, axisData.projectDurationInDays, (this.calcNewAxis) ? this.startOfAxis2 : this.startOfAxis, box);

		// The planned node row and strip are placed above this second axis.
		this.yBasic -= heightofAxis;

		ArrayList<TextWithPosition> versionStrings = new ArrayList<TextWithPosition>(); // list
																						// of
																						// texts
																						// drawn
																						// in
																						// VersionsBox
		ArrayList<SeparateBoxLabel> nodeNames = new ArrayList<SeparateBoxLabel>(); // list
																					// of
																					// structs
																					// for
																					// data
																					// to
																					// draw
																					// with
																					// calcSeparateBoxLabels

		double yValue = this.yBasic - SIZE_OF_VERSION_LABEL - 20;

		// xStart-node = start of the axis + space for axis label + offset
		// between planned and real start date
		double theStart = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, (this.calcNewAxis) ? this.startOfAxis2 : this.startOfAxis,
				this.plannedStart, spacePerTimeUnit)
				+ SPACE_FOR_XAXIS_LABEL;
		// theStart is where the planned start lies on the axis; the grey background of the status
		// strip ends there.
		double nodeXStart = theStart;

		final int preDuration = cycleInstanceRel.getPreDuration();

		// draw node of preduration
		if ((preDuration > 0) && !this.taskOp.isReversePreduration()) {

			// A forward pre-duration bar runs from that many working days before the planned start
			// to the first node, drawn half height in yellow with edge type 3.
			final Calendar preDurationStart = this.holicalc.addWorkingDays(this.plannedStart, -preDuration);
			final double preDurationXStart = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, (this.calcNewAxis) ? this.startOfAxis2
					: this.startOfAxis, preDurationStart, spacePerTimeUnit)
					+ SPACE_FOR_XAXIS_LABEL;

			final double preDurationXEnd = nodeXStart;

			drawNode(writer, preDurationXStart, preDurationXEnd, yValue + HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE / 2, "#ffff00", false, preDuration, 3);
		}

		// Only the first drawn node with a positive duration gets an extra working day.
		boolean firstNode = true;

		// Draw custom cells of planed Review cycle
		ArrayList<ReviewCycleCellInstance> cellInstances = (ArrayList<ReviewCycleCellInstance>) cycleInstanceRel.getReviewCycleCellInstancesDefault();

		// Walks the default cell instances in list order; a cell without a position is not drawn.
		for (ReviewCycleCellInstance cellInstRel : cellInstances) {

			if (cellInstRel.getReviewCycleCell().getPosition() == null)
				continue;

			String color = cellInstRel.getReviewCycleCell().getSvgColor();
			TextWithPosition versionString = new TextWithPosition();

			// the text shown in status bar is the cell code if existing,
			// otherwise the cell name
			versionString.text = (cellInstRel.getReviewCycleCell().getCode() != null) ? cellInstRel.getReviewCycleCell().getCode() : TapestryI18nHelper
					.getLocalizedString(cellInstRel.getReviewCycleCell().getName());

			// Each cell becomes one status strip entry spanning its nodes.
			versionString.xStartOfCell = nodeXStart;
			versionString.color = color;

			ArrayList<ReviewCycleNodeInstance> nodes = (ArrayList<ReviewCycleNodeInstance>) cellInstRel.getReviewCycleNodeInstancesSortedByPosition();

			for (ReviewCycleNodeInstance nodeInstRel : nodes) {

				if (log.isDebugEnabled()) {

					log.debug("name " + TapestryI18nHelper.getLocalizedString(nodeInstRel.getReviewCycleNode().getName()) + "duration "
							+ nodeInstRel.getDuration() + "duration Min " + nodeInstRel.getDurationMin());
					log.debug("size of positions " + nodeInstRel.getReviewCyclePositions().size());
					log.debug("empty node " + nodeInstRel.getReviewCycleNode().isEndNode());
					log.debug("is free " + nodeInstRel.getReviewCycleNode().isFree());
				}

				// skip nodes without positions unless they are end nodes of a
				// cell which is not the end cell
				if (nodeInstRel.getReviewCyclePositions().size() <= 0
						&& (cellInstRel.getReviewCycleCell().isEndCell() || !nodeInstRel.getReviewCycleNode().isEndNode())) {

					// Nodes without positions are skipped. For the end-of-cycle node with a
					// reversed pre-duration, a white bar is drawn from the current x to
					// preDuration working days after the already advanced plannedStart.
					if ((preDuration > 0) && (this.taskOp.isReversePreduration()) && (nodeInstRel.getReviewCycleNode().isEndOfReviewCycle())) {
						final Calendar preDurationEnd = this.holicalc.addWorkingDays(this.plannedStart, preDuration);
						final double preDurationXStart = nodeXStart;
						final double preDurationXEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, (this.calcNewAxis) ? this.startOfAxis2
								: this.startOfAxis, preDurationEnd, spacePerTimeUnit)
								+ SPACE_FOR_XAXIS_LABEL;

						drawNode(writer, preDurationXStart, preDurationXEnd, yValue + HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE / 2, "#ffffff", true,
								preDuration, 3);
					}
					continue;
				}

				int addDelta = 0;

				// add one day if first node have a duration
				if (firstNode) {
					// Example: a first node of 5 days advances plannedStart by 6 working days;
					// later nodes add only their duration.
					if (nodeInstRel.getDuration() > 0) {
						addDelta = 1;
						firstNode = false;
					}
				}

				// Mutates the field; the result is the end date of this node and the start of the
				// next.
				this.plannedStart = this.holicalc.addWorkingDays(this.plannedStart, nodeInstRel.getDuration() + addDelta);

				// calculate xPosition at end of node
				double nodeXEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks,
						(this.calcNewAxis) ? this.startOfAxis2 : this.startOfAxis, this.plannedStart, spacePerTimeUnit)
						+ SPACE_FOR_XAXIS_LABEL;

				// The return value is 0 when the node is narrower than 2 px; the duration text is
				// drawn only for nodes wider than 10 px.
				double cellsize = drawNode(writer, nodeXStart, nodeXEnd, yValue, this.yBasic - yValue, color, nodeInstRel.getReviewCycleNode());
				firstNode = false;

				// draw node duration if space in node
				if (cellsize > 10)
					SvgRenderKit.addText(writer, nodeXStart + 5, yValue + 10, "font-family:verdana; font-size:8px",
							String.valueOf(nodeInstRel.getDuration()), null);

				// Node-name label with the arrow symbol at the node start. UrxNode keeps its
				// default 0, so calcSeparateBoxLabels reserves no area for it.
				SeparateBoxLabel boxLabel = new SeparateBoxLabel();
				boxLabel.text = TapestryI18nHelper.getLocalizedString(nodeInstRel.getReviewCycleNode().getName());
				boxLabel.boxName = "#arrow";
				boxLabel.xPositionOfBox = nodeXStart;
				boxLabel.yPositionOfBox = yValue;
				boxLabel.drawCircle = false;

				nodeNames.add(boxLabel);

				// Nodes are drawn back to back: each starts where the previous ended.
				nodeXStart = nodeXEnd;
			}

			versionString.xEndOfCell = nodeXStart;
			versionStrings.add(versionString);
		}

		// calculate xPosition of the planed end date
		int delta = 0;
		// A planned end on a weekend or holiday is moved one working day for the end marker's
		// position only; the drawn date text keeps the original end.
		if (this.holicalc.isHolidayOrWeekend(this.plannedEnd)) delta++;
		if (log.isDebugEnabled())
			log.debug("plannedEnd + delta = " + SvgReviewHelper.getDateFormat(this.df, this.plannedEnd) + " + " + delta + " ,isHolidayOrWeekend="
					+ this.holicalc.isHolidayOrWeekend(this.plannedEnd) + " ,DAY_OF_WEEK=" + Calendar.DAY_OF_WEEK);
		double theEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, (this.calcNewAxis) ? this.startOfAxis2 : this.startOfAxis,
				this.holicalc.addWorkingDays(this.plannedEnd, delta), spacePerTimeUnit)
				+ SPACE_FOR_XAXIS_LABEL;

		// draw end marker
		SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(theEnd, yValue + 21, 0, 0, -spacePerTimeUnit / 7, 9, spacePerTimeUnit / 7,
				18), "fill:#000000; opacity:.5;", false, false);

		// draw end date
		SvgRenderKit.addText(writer, theEnd - 40, yValue + 29, "font-family:verdana; font-size:8px",
				SvgReviewHelper.getDateFormat(this.df, this.plannedEnd), null);

		// The end marker, date and label sit just below the node row.
		SvgRenderKit.addText(writer, theEnd - 23, yValue + 37, "font-family:verdana; font-size:8px", "Ende", null);

		if (releasedDocument != null) {

			// draw start date
			Calendar s = DateHelper.getCalendar(releasedDocument.getStartDate());

			if (s != null) {

				double sx = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, (this.calcNewAxis) ? this.startOfAxis2 : this.startOfAxis, s,
						spacePerTimeUnit)
						+ SPACE_FOR_XAXIS_LABEL;

				// The start marker is drawn only when its x lies more than 5 px from the end
				// marker, so the two do not print over each other.
				if (sx < theEnd - 5 || sx > theEnd + 5) {

					// draw start marker
					SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(sx, yValue + 21, -spacePerTimeUnit / 7, 9, 0, 0,
							spacePerTimeUnit / 7, 18), "fill:#000000; opacity:.5;", false, false);

					// draw start date
					SvgRenderKit.addText(writer, sx - 40, yValue + 29, "font-family:verdana; font-size:8px",
							SvgReviewHelper.getDateFormat(this.df, s), null);
					SvgRenderKit.addText(writer, sx - 23, yValue + 37, "font-family:verdana; font-size:8px", "Start", null);
				}
			}
		}

		// Node-name labels may be placed from 25 px plus the axis height above the node row down
		// to the row itself.
		box = SvgReviewHelper.getSimpleBoundingBox(SPACE_FOR_XAXIS_LABEL, yValue - 25 - heightofAxis, this.maxWidth + SPACE_FOR_XAXIS_LABEL, yValue);
		// draw SeparateBoxLabels (nodenames)
		int labelsize = calcSeparateBoxLabels(writer, nodeNames, box);

		// draw grey background

		SvgRenderKit.addRec(writer, HEIGHT_OUTER_LABEL, this.yBasic - SIZE_OF_VERSION_LABEL, theStart - HEIGHT_OUTER_LABEL, 20,
				"stroke:none; fill:grey; opacity:.1;", null);

		// Separator along the top of the status strip, from the outer label column to the end of
		// the drawn axis.
		SvgRenderKit.addLine(writer, HEIGHT_OUTER_LABEL, this.yBasic - SIZE_OF_VERSION_LABEL, this.maxWidth + SPACE_FOR_XAXIS_LABEL, this.yBasic
				- SIZE_OF_VERSION_LABEL, lineStyle);

		SvgRenderKit.addText(writer, HEIGHT_OUTER_LABEL + 5, this.yBasic - SIZE_OF_VERSION_LABEL + 15,
				"font-family:verdana; font-size:10px", "Status", null);

		// The status strip texts are cell codes, falling back to localized cell names.
		drawStatusBar(writer, versionStrings, this.yBasic - SIZE_OF_VERSION_LABEL);

		// 50 px are reserved for the node row, the status strip and spacing, plus the planned axis
		// and the height the labels needed.
		plannedHeight = 50 + heightofAxis + labelsize;

		return plannedHeight;
	}

	/*
	 * Draw real review cycle
	 * 
	 * @param writer
	 * 
	 * @param axisData data of calculated axis
	 * 
	 * @param cellResults List of all CellResults of the cycle
	 * 
	 * @param cycleInstanceRel Review Cycle Instance
	 * 
	 * @param usePDCStartDate flag whether the PDC start date should be used
	 * 
	 * @returns height of drawn review cycle
	 */

	private int drawRealReviewCyle(IMarkupWriter writer, AxisCalculationResult axisData, List<ReviewCycleCellResult> cellResults,
			ReviewCycleInstanceRelease cycleInstanceRel, boolean usePDCStartDate) {

		// Draws one row per non-free, non-empty node result, starting with the topmost row. Each
		// row holds a bar colored per cell, a red segment when late, a title with working days,
		// and signature labels. Afterwards it may draw remaining planned cells, then the version
		// strip and the placed labels. It returns the height used.
		if (log.isDebugEnabled())
			log.debug("[drawRealReviewCyle] Start");

		// Total height of all node rows; the first row is drawn this far above yBasic.
		int widthOfNodesToDraw = getVAreaOfNodesToDraw(cellResults, HEIGHT_OF_NODE);
		double spacePerTimeUnit = axisData.spacePerTimeUnit;
		int heightofAxis = axisData.heightofAxis;

		// Row y is yBasic minus this value, which drops by 20 per drawn row. Example: with 3 rows
		// they sit at yBasic - 60, - 40 and - 20.
		int yPositionOfCell = widthOfNodesToDraw;
		ArrayList<SeparateBoxLabel> seperateBoxLabels = new ArrayList<SeparateBoxLabel>();
		this.cellsVersionString = new ArrayList<TextWithPosition>();

		// count how many possible node title were drawn
		int nodeLabel = 1;

		// firstNotEmptyNode limits the planned-start substitution to the first drawn node.
		// firstOpenNode gives only the first unfinished node one extra working day.
		boolean firstNotEmptyNode = true;
		boolean firstOpenNode = true;
		// Reset per cell; its value after the last cell decides whether remaining planned cells
		// are drawn.
		boolean endOfReviewCycle = false;
		boolean isEndOfReviewCycleInvalidated = false;
		// When set by a document-invalid node option, the node loop stops and no remaining cells
		// are drawn.
		boolean isNodeResultInvalidatedAll = false;
		boolean lastCellResultIsInvalidated = false;

		// x of the actual cycle start. Row backgrounds and title space are split at this point.
		double xStartCycle = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, this.actualStartOfReviewCycle, spacePerTimeUnit)
				+ SPACE_FOR_XAXIS_LABEL;
		double XnodeStart = xStartCycle;
		double XnodeEnd = -1;
		// nodeEnd and XnodeEnd from the last drawn node are handed to drawRemainingCells.
		Calendar nodeEnd = null;
		ReviewCycleNodeResult lastNodeResult = null;
		Document document = null;

		if (cellResults.size() > 0) {

			ReviewCycleCellResult firstCellResult = cellResults.get(0);
			DocumentVersion fistDocVersion = firstCellResult.getDocumentVersion();
			document = fistDocVersion.getDocument();
		}

		// False when the last cell result belongs to an older document version; the last node then
		// gets an extra bar.
		boolean lastDocumentVersionHasCellResult = false;
		if (cellResults.size() > 0)
			lastDocumentVersionHasCellResult = cellResults.get(cellResults.size() - 1).getDocumentVersion().isLastDocumentVersion();

		// While nodeStart is null, the next drawn node starts at the actual cycle start.
		Calendar nodeStart = null;
		// The planned start is used only when one exists and lies after the actual start;
		// otherwise the flag is turned off for the whole render.
		if (usePDCStartDate && (this.plannedStart == null || !this.plannedStart.after(this.actualStartOfReviewCycle))) usePDCStartDate = false;

		for (ReviewCycleCellResult cellResult : cellResults) {

			// hide not finished cells WITHOUT predecessor OR successor
			if (!cellResult.isFinished() && cellResult.getPreviousReviewCycleCell() == null && cellResult.getNextReviewCycleCell() == null
					&& cellResults.size() > 1) continue;

			// Reset per cell, so only the current cell's end-of-cycle node affects skipping.
			endOfReviewCycle = false;

			ReviewCycleCellInstanceRelease cellInstanceRel = (ReviewCycleCellInstanceRelease) cycleInstanceRel.getReviewCycleCellInstanceByCellId(cellResult.getReviewCycleCell()
					.getId());

			final ReviewCycleResultOption cellResultOption = cellResult.getReviewCycleResultOption();

			String color = cellResult.getReviewCycleCell().getSvgColor();

			// Option ids configured on the review cycle; result options are matched against them
			// to detect invalidation, deletion and empty nodes.
			int documentInvalidId = cellResult.getReviewCycleCell().getReviewCycle().getDocumentInvalidationOption().getId();
			int documentVersionInvalidId = cellResult.getReviewCycleCell().getReviewCycle().getDocumentVersionInvalidationOption().getId();
			this.emptyNodeId = cellResult.getReviewCycleCell().getReviewCycle().getEmptyNodeOption().getId();
			int deletedVersionId = cellResult.getReviewCycleCell().getReviewCycle().getDocumentVersionDeletedOption().getId();

			// add upload and download date to seperateLabels
			ReviewCycleEntryResult entry = this.reviewOp.getReviewCycleEntryResultByDocumentVersion(cellResult.getDocumentVersion().getId());
			// Dates in labels are shown in parentheses after the surname.
			SimpleDateFormat df2 = new SimpleDateFormat("(dd.MM.yy)");

			if (entry != null) {
				SeparateBoxLabel boxLabel = new SeparateBoxLabel();
				boxLabel.drawCircle = true;
				boxLabel.UrxNode = -1;
				boxLabel.LlyNode = this.yBasic - yPositionOfCell;
				String name = entry.getProjectParticipant().getOrganisationPerson().getPerson().getSurName();
				// The label text is empty when the person has no surname.
				boxLabel.text = (name != null) ? name + " " + df2.format(entry.getResultDate()) : "";
				boxLabel.boxName = "#firstUploadBox"; // first draw marker
														// drawn blue (complete
														// first upload)
				boxLabel.xPositionOfBox = XnodeStart;
				boxLabel.yPositionOfBox = this.yBasic - (yPositionOfCell - 10);
				seperateBoxLabels.add(boxLabel);
			} else {
				ReviewCycleCellConnectionResult conn = this.reviewOp.getReviewCycleCellConnectionResultByDocumentVersion(cellResult.getDocumentVersion()
						.getId());
				if (conn != null && conn.getResultDate() != null) {
					SeparateBoxLabel boxLabel = new SeparateBoxLabel();
					boxLabel.UrxNode = -1;
					boxLabel.drawCircle = true;
					boxLabel.LlyNode = this.yBasic - yPositionOfCell + 20;
					String name = conn.getProjectParticipant().getOrganisationPerson().getPerson().getSurName();
					String date = " " + df2.format(conn.getResultDate());
					boxLabel.text = (name != null) ? name + date : "";
					boxLabel.boxName = "#uploadBox";
					boxLabel.xPositionOfBox = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, DateHelper.getCalendar(conn
							.getResultDate()), spacePerTimeUnit)
							+ SPACE_FOR_XAXIS_LABEL;
					boxLabel.yPositionOfBox = this.yBasic - (yPositionOfCell - 10 + 20);
					seperateBoxLabels.add(boxLabel);
				}
			}

			// Each cell result adds one version strip entry labelled with the version part, from
			// the cell's first node x to its last.
			TextWithPosition versionString = new TextWithPosition();
			versionString.text = cellResult.getDocumentVersion().getVersionPart();
			versionString.xStartOfCell = XnodeStart;
			versionString.color = color;

			ArrayList<ReviewCycleNodeResult> nodeResults = (ArrayList<ReviewCycleNodeResult>) cellResult.getReviewCycleNodeResultsSortedByPosition(true);

			for (ReviewCycleNodeResult nodeResult : nodeResults) {
				// Check whether the last node result is end of review cycle
				if (nodeResult.getReviewCycleNode().isEndOfReviewCycle() && nodeResult.getDocumentVersion().isLastDocumentVersion()) {
					endOfReviewCycle = true;
				}
				// The && binds first: nodes after the end of cycle are skipped unless the cell's
				// option finishes the cell. Nodes with the empty-node option are always skipped.
				if (endOfReviewCycle
						&& (cellResultOption == null || (cellResultOption != null && !cellResultOption.isFinishCell()))
						|| (nodeResult.getReviewCycleResultOption() != null && nodeResult.getReviewCycleResultOption().getId().intValue() == this.emptyNodeId)) {
					continue;
				}

				isEndOfReviewCycleInvalidated = false;

				// An end-of-cycle node whose option marks the document or version invalid, or the
				// version deleted, triggers the invalidation line below.
				if (nodeResult.getReviewCycleNode().isEndOfReviewCycle() && nodeResult.getReviewCycleResultOption() != null
						&& (nodeResult.getReviewCycleResultOption().getId().intValue() == documentVersionInvalidId
								|| nodeResult.getReviewCycleResultOption().getId().intValue() == documentInvalidId
								|| nodeResult.getReviewCycleResultOption().getId().intValue() == deletedVersionId)) {

					isEndOfReviewCycleInvalidated = true;
				}

				// Mark session where all nodes of this document were invalidated
				isNodeResultInvalidatedAll = (nodeResult.getReviewCycleResultOption() != null && nodeResult.getReviewCycleResultOption().getId().intValue() == documentInvalidId);

				ArrayList<ReviewCyclePositionResult> positionResults = new ArrayList<ReviewCyclePositionResult>();

				Map m = nodeResult.getReviewCycleNodePositionResults();

				// Position results come from the map's values and are sorted by date before
				// drawing labels.
				positionResults.addAll(m.values());

				positionResults = ReviewCycleNodeInstanceHelper.sortPositionListByDate(positionResults);

				@SuppressWarnings("unused")
				ReviewCycleNodeInstanceRelease nodeInstance = this.reviewOp.getReleasedReviewCycleNodeInstance3(nodeResult.getReviewCycleNode().getId(),
						cycleInstanceRel.getId());

				// don't draw free nodes
				if (nodeResult.getReviewCycleNode().isFree()) {
					// Free nodes get only their signature labels, anchored at the current x. They
					// take no row, matching their exclusion in getVAreaOfNodesToDraw.
					for (ReviewCyclePositionResult positionResult : positionResults) {
						Calendar actualDate = DateHelper.getCalendar(positionResult.getResultDate());
						// xposition = (result date - start of axis) * scaling +
						// space for axis label (same as calc xEndNode)
						double Xposition = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, actualDate, spacePerTimeUnit)
								+ SPACE_FOR_XAXIS_LABEL;

						// Labels are drawn only for positions with both a result option and a
						// signature.
						if (positionResult.getReviewCycleResultOption() != null && positionResult.getSignature() != null) {
							String toDraw = getPostionType(positionResult, documentInvalidId, documentVersionInvalidId, deletedVersionId);
							SeparateBoxLabel boxLabel = new SeparateBoxLabel();
							boxLabel.drawCircle = true;
							boxLabel.UrxNode = XnodeStart;
							boxLabel.LlyNode = this.yBasic - yPositionOfCell;
							boxLabel.text = positionResult.getProjectParticipant().getOrganisationPerson().getPerson().getSurName() + " "
									+ df2.format(positionResult.getResultDate());
							boxLabel.boxName = toDraw;
							boxLabel.xPositionOfBox = Xposition;
							boxLabel.yPositionOfBox = this.yBasic - (yPositionOfCell - 10);
							seperateBoxLabels.add(boxLabel);
						}
					}
					continue;
				}

				// -1 means no invalidation line is drawn for this node.
				double XnodeInvalidatedStart = -1;

				// The first drawn node, or one following a node without departure date, starts at
				// the actual cycle start; others start at their own arrival date.
				if (nodeStart == null) {
					nodeStart = this.actualStartOfReviewCycle;
				} else {
					nodeStart = DateHelper.getCalendar(nodeResult.getDocumentArrivalDate());
				}

				// Each invalidating position moves nodeStart to its result date and sets the line
				// start to the previous nodeStart's x; the last match wins.
				if (isEndOfReviewCycleInvalidated) {
					for (ReviewCyclePositionResult positionResult : positionResults) {
						if (positionResult.getReviewCycleResultOption() != null
								&& (positionResult.getReviewCycleResultOption().getId().intValue() == documentVersionInvalidId
										|| positionResult.getReviewCycleResultOption().getId().intValue() == documentInvalidId
										|| positionResult.getReviewCycleResultOption().getId().intValue() == deletedVersionId)) {

							XnodeInvalidatedStart = (nodeStart != null) ? SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis,
									nodeStart, spacePerTimeUnit)
									+ SPACE_FOR_XAXIS_LABEL : SPACE_FOR_XAXIS_LABEL;

							nodeStart = DateHelper.getCalendar(positionResult.getResultDate());
						}
					}
				} else if (!nodeResult.isFinished() && firstNotEmptyNode && usePDCStartDate) {

					// For the first unfinished node with the planned start in use, a line is drawn
					// from the actual start, and the node starts at the planned start.
					XnodeInvalidatedStart = (nodeStart != null) ? SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, nodeStart,
							spacePerTimeUnit)
							+ SPACE_FOR_XAXIS_LABEL
							: SPACE_FOR_XAXIS_LABEL;

					nodeStart = this.plannedStart;
				}

				// Verify if the node result was finished
				Calendar actualNodeEnd = ReviewCycleNodeInstanceHelper.verifyDocumentDepartureDate(nodeResult);

				int nodesDelay = 0;
				int daysInNode = -1;
				int duration = 0;

				ReleasedObjectList relObjectList = null;

				// The object list at departure is preferred; the cycle's list is the fallback.
				if (nodeResult.getActiveObjectListOfDocumentDeparture() != null) {

					relObjectList = (ReleasedObjectList) nodeResult.getActiveObjectListOfDocumentDeparture();

				} else {

					relObjectList = cycleInstanceRel.getObjectList();
				}

				// Returns the contractual deadline, the delay in working days (negative counts as
				// late below), and the node duration.
				Triple<Calendar, Integer, Integer> nodesData = ReviewCycleNodeInstanceHelper.calcDelayOfActualNode(this.objectOperations, this.taskOp,
						this.reviewOp, this.holicalc, nodeResult, nodeStart, false, relObjectList);

				Calendar contractualDeadline = nodesData.getFirst();
				nodesDelay = nodesData.getSecond();
				duration = nodesData.getThird();

				if (log.isDebugEnabled()) {

					log.debug("Knoten " + TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) + ":");

					log.debug("actualNodeEnd: " + SvgReviewHelper.getDateFormat(this.df, actualNodeEnd));
				}

				// this calculates the different end dates
				if (actualNodeEnd == null) {

					if (log.isDebugEnabled()) {
						log.debug("calcDelayOfActualNode: node delay= " + nodesDelay + " contractualDeadline= "
								+ SvgReviewHelper.getDateFormat(this.df, contractualDeadline));
					}

					// An open node in time runs to today; an open node that is late, or uses the
					// planned start, runs to the deadline. A finished late node runs to the
					// deadline with a red segment added below; a finished node in time runs to its
					// departure.
					if (nodesDelay >= 0 && !usePDCStartDate)
						nodeEnd = this.toDay;
					else
						nodeEnd = contractualDeadline;

				} else {

					if (nodesDelay < 0) {

						nodeEnd = contractualDeadline;

					} else {

						nodeEnd = actualNodeEnd;
					}
				}

				// calculate node working days
				if (actualNodeEnd == null)
					daysInNode = this.holicalc.getWorkingDaysBetween(nodeStart, this.toDay);
				else
					daysInNode = this.holicalc.getWorkingDaysBetween(nodeStart, actualNodeEnd);

				// x position
				XnodeStart = (nodeStart != null) ? SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, nodeStart, spacePerTimeUnit)
						+ SPACE_FOR_XAXIS_LABEL : SPACE_FOR_XAXIS_LABEL;

				// A missing end date puts the bar's end at maxWidth.
				XnodeEnd = (nodeEnd != null) ? SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, nodeEnd, spacePerTimeUnit)
						+ SPACE_FOR_XAXIS_LABEL : this.maxWidth;

				int addDelta = 0;

				// add one additional day if this is the open node
				if (firstOpenNode && actualNodeEnd == null) {
					// The first open node ends one working day later. For example, with today a
					// Friday and no holidays, it ends on the next Monday.
					addDelta = 1;

					nodeEnd = this.holicalc.addWorkingDays(nodeEnd, addDelta);

					XnodeEnd = (nodeEnd != null) ? SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, nodeEnd, spacePerTimeUnit)
							+ SPACE_FOR_XAXIS_LABEL : this.maxWidth;

					firstOpenNode = false;
				}
				firstNotEmptyNode = false;

				if (log.isDebugEnabled()) {

					log.debug("nodeStart: " + SvgReviewHelper.getDateFormat(this.df, nodeStart) + " nodeEnd: "
							+ SvgReviewHelper.getDateFormat(this.df, nodeEnd) + " postition " + nodeResult.getReviewCycleNode().getPosition()
							+ " duration: " + duration + " XnodeStart: " + XnodeStart + " XnodeEnd: " + XnodeEnd);
				}

				// if invalidated draw a line from the start of the
				// invalidation to the start of the node
				if (XnodeInvalidatedStart != -1 && XnodeInvalidatedStart < XnodeStart) {
					// Draws an L-shaped line: a half-height tick at the invalidation start, then a
					// horizontal line to the node start.
					SvgRenderKit.addLine(writer, XnodeInvalidatedStart, this.yBasic - yPositionOfCell, XnodeInvalidatedStart, this.yBasic - yPositionOfCell
							+ HEIGHT_OF_NODE / 2, "stroke:black; stroke-width:1px;");
					SvgRenderKit.addLine(writer, XnodeInvalidatedStart, this.yBasic - yPositionOfCell + HEIGHT_OF_NODE / 2, XnodeStart, this.yBasic
							- yPositionOfCell + HEIGHT_OF_NODE / 2, "stroke:black; stroke-width:1px;");
				}

				// The flag asks for the open-ended edge style for late nodes and for open nodes
				// that are not end nodes.
				int typeOfEdges = SvgReviewHelper.calculateTypeOfEdges(nodeResult.getReviewCycleNode(), "[drawRealReviewCyle] ", nodesDelay < 0
						|| (actualNodeEnd == null && !nodeResult.getReviewCycleNode().isEndNode()));

				// draw node in time
				{
					// Without an end date nothing is drawn, but x still moves to XnodeEnd.
					if (nodeEnd != null)
						XnodeStart = drawNode(writer, XnodeStart, XnodeEnd, this.yBasic - yPositionOfCell + HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE, color, false,
								duration, typeOfEdges);
					XnodeStart = XnodeEnd;
				}

				// draw delayed node
				if (nodesDelay < 0) {
					// The red segment runs from the deadline to the actual departure, or to
					// tomorrow for an open node. Its edge type is the difference of the two edge
					// types.
					if (actualNodeEnd != null) nodeEnd = actualNodeEnd;
					else nodeEnd = this.holicalc.addWorkingDays(this.toDay, 1);

					XnodeEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, nodeEnd, spacePerTimeUnit)
							+ SPACE_FOR_XAXIS_LABEL;

					int typeOfEdges2 = SvgReviewHelper.calculateTypeOfEdges(nodeResult.getReviewCycleNode(), "[drawRealReviewCyle] ", false);

					XnodeStart = drawNode(writer, XnodeStart, XnodeEnd, this.yBasic - yPositionOfCell + HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE,
							"#ff0000; opacity:0.7", false, nodesDelay, typeOfEdges2 - typeOfEdges);
				}

				// lastIndexOf with equals identifies the last node of this cell and the last cell
				// result.
				final boolean isLastNodeResult = (nodeResults.lastIndexOf(nodeResult) == (nodeResults.size() - 1));
				final boolean lastCellResult = (cellResults.lastIndexOf(cellResult) == (cellResults.size() - 1));
				// The last cell counts as invalidated when its node option invalidates or deletes
				// the version, or when its version is not the last document version.
				lastCellResultIsInvalidated = (lastCellResult && (nodeResult.getReviewCycleResultOption() != null && ((nodeResult.getReviewCycleResultOption().getId()
						.equals(documentVersionInvalidId) || nodeResult.getReviewCycleResultOption().getId().equals(deletedVersionId))))
						|| (lastCellResult && !lastDocumentVersionHasCellResult));

				// draw node for last cell result not in time
				if (lastCellResultIsInvalidated && isLastNodeResult) {

					// For the last node of such a cell, an extra bar starts at its end. A deadline
					// of departure plus duration gives the end if already passed; otherwise the
					// bar runs to tomorrow. A passed deadline also gets a red segment to tomorrow.
					nodeStart = nodeEnd;
					contractualDeadline = this.holicalc.addWorkingDays(actualNodeEnd, duration);
					nodesDelay = this.holicalc.getWorkingDaysBetween(this.toDay, contractualDeadline);

					// delayed or in time
					if (nodesDelay < 0)
						nodeEnd = contractualDeadline;
					else
						nodeEnd = this.holicalc.addWorkingDays(this.toDay, 1);

					XnodeEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, nodeEnd, spacePerTimeUnit) + SPACE_FOR_XAXIS_LABEL;

					XnodeStart = drawNode(writer, XnodeStart, XnodeEnd, this.yBasic - yPositionOfCell + HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE, color, false,
							duration, typeOfEdges);

					// drawn delayed node
					if (nodesDelay < 0) {
						nodeEnd = this.holicalc.addWorkingDays(this.toDay, 1);
						XnodeEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, nodeEnd, spacePerTimeUnit)
								+ SPACE_FOR_XAXIS_LABEL;

						int typeOfEdges2 = SvgReviewHelper.calculateTypeOfEdges(nodeResult.getReviewCycleNode(), "[drawRealReviewCyle] ", false);

						XnodeStart = drawNode(writer, XnodeStart, XnodeEnd, this.yBasic - yPositionOfCell + HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE,
								"#ff0000; opacity:0.7", false, nodesDelay, typeOfEdges2 - typeOfEdges);
					}
				}

				// alternate the background of the node rows
				if ((nodeLabel % 2) == 0) {

					// Even rows get a white overlay over the bar area; odd rows get a grey band
					// over the title column, alternating the row backgrounds.
					SvgRenderKit.addRec(writer, xStartCycle, this.yBasic - yPositionOfCell, XnodeStart - xStartCycle, 20,
							"stroke:black; stroke:none; fill:white; opacity:.3;", null);

				} else {
					SvgRenderKit.addRec(writer, HEIGHT_OUTER_LABEL, this.yBasic - yPositionOfCell, xStartCycle - HEIGHT_OUTER_LABEL, 20,
							"stroke:none; fill:grey; opacity:.1;", null);
				}

				// draw Node Title
				// text will be shortened until it fits into the space between
				// left end of axis and start of rect

				String nodeStatusText = TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName());
				// Suffix with working days spent and planned duration; a negative count shows as
				// 0.
				String wt = " (" + (((daysInNode >= 0) ? daysInNode : "0")) + "/" + duration + " WT" + ")";

				double size;
				try {
					// Measured widths are scaled by 10 to pixels, and the title plus suffix must
					// fit between the outer label column and the cycle start.
					size = (this.renderer.getTextWidth("Verdana", nodeStatusText) * 10.0);
					size += (this.renderer.getTextWidth("Verdana", wt) * 10.0);
				} catch (BatikSvgException e) {
					throw new ActionException("error getting text width", e);
				}

				if (size > (xStartCycle - HEIGHT_OUTER_LABEL)) {
					// About 5 px per character are removed. Example: 37.4 px of overflow gives
					// floor 37 / 5 = 7.4, so 7 characters are cut and "... " appended.
					int diff = (int) ((Math.floor(size - (xStartCycle - HEIGHT_OUTER_LABEL)) / 5.0));
					if (log.isDebugEnabled())
						log.debug("Diff = " + diff);

					nodeStatusText = nodeStatusText.substring(0, nodeStatusText.length() - diff);

					nodeStatusText += "... ";
				}

				nodeStatusText += wt;

				SvgRenderKit.addText(writer, HEIGHT_OUTER_LABEL + 5, this.yBasic - yPositionOfCell + 15, "font-family:verdana; font-size:8px", nodeStatusText,
						null);

				nodeLabel++;

				// Signature labels anchor their reserved area at the node's end x.
				for (ReviewCyclePositionResult positionResult : positionResults) {
					Calendar positionResultDate = DateHelper.getCalendar(positionResult.getResultDate());
					// xposition = (result date - start of axis) * scaling + space for axis label (same as calc xEndNode)
					double Xposition = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, positionResultDate, spacePerTimeUnit)
							+ SPACE_FOR_XAXIS_LABEL;

					if (positionResult.getReviewCycleResultOption() != null && positionResult.getSignature() != null) {
						String toDraw = getPostionType(positionResult, documentInvalidId, documentVersionInvalidId, deletedVersionId);
						SeparateBoxLabel boxLabel = new SeparateBoxLabel();
						boxLabel.drawCircle = true;
						boxLabel.UrxNode = XnodeEnd;
						boxLabel.LlyNode = this.yBasic - yPositionOfCell;
						boxLabel.text = positionResult.getProjectParticipant().getOrganisationPerson().getPerson().getSurName() + " "
								+ df2.format(positionResult.getResultDate());
						boxLabel.boxName = toDraw;
						boxLabel.xPositionOfBox = Xposition;
						boxLabel.yPositionOfBox = this.yBasic - (yPositionOfCell - 10);
						seperateBoxLabels.add(boxLabel);
					}
				}
				// A node without positions still gets a label with null text. It is not drawn, but
				// it marks the node's end in the label canvas.
				if (positionResults.size() <= 0) {
					SeparateBoxLabel boxLabel = new SeparateBoxLabel();
					boxLabel.UrxNode = XnodeEnd;
					boxLabel.LlyNode = this.yBasic - yPositionOfCell;
					boxLabel.text = null;
					seperateBoxLabels.add(boxLabel);
				}

				// The next node row is drawn 20 px lower.
				yPositionOfCell -= 20;

				// x advances only when the last segment was at least 2 px wide; narrower ones were
				// drawn as a marker at the start.
				if (XnodeEnd - XnodeStart >= 2) XnodeStart = XnodeEnd;

				// The next node starts the day after this node's departure. add works on a copy of
				// the Calendar returned for actualNodeEnd.
				nodeStart = (actualNodeEnd != null) ? (Calendar) actualNodeEnd.clone() : null;
				// Only whether nodeStart is null is read again: the next node then takes its
				// arrival date or the actual start.
				if (nodeStart != null) nodeStart.add(Calendar.DATE, 1);

				// Handed to drawRemainingCells to locate the cell and node where planning
				// continues.
				lastNodeResult = nodeResult;

				if (isNodeResultInvalidatedAll) break;
			}

			versionString.xEndOfCell = XnodeStart;

			this.cellsVersionString.add(versionString);
		}

		// cycle not finished yet, draw remaining planned cells
		if (!endOfReviewCycle && Calendar.getInstance().before(this.endOfAxis) && !isNodeResultInvalidatedAll) {
			// Remaining planned cells are drawn only while the cycle has not ended, the current
			// time is before the axis end, and the document was not fully invalidated.
			drawRemainingCells(writer, lastNodeResult, document, nodeEnd, XnodeEnd, cycleInstanceRel.getObjectList(), spacePerTimeUnit,
					lastCellResultIsInvalidated, usePDCStartDate);
		}

		// Draw status and version box
		SvgRenderKit.addRec(writer, HEIGHT_OUTER_LABEL, this.yBasic, xStartCycle - HEIGHT_OUTER_LABEL, 20, "stroke:none; fill:grey; fill-opacity:.1;",
				null);

		// Separator on top of the version strip, up to the end of the drawn axis.
		SvgRenderKit.addLine(writer, HEIGHT_OUTER_LABEL, this.yBasic, this.maxWidth + SPACE_FOR_XAXIS_LABEL, this.yBasic, lineStyle);

		SvgRenderKit.addText(writer, HEIGHT_OUTER_LABEL + 5, this.yBasic + 15, "font-family:verdana; font-size:10px", "Version", null);

		drawStatusBar(writer, this.cellsVersionString, this.yBasic);

		/* Draw SeparateBoxLabels */
		int spaceForSeperateLabels = 0;

		// Labels may be placed from above the node rows down to just above the axis.
		if (seperateBoxLabels.size() > 0)
			spaceForSeperateLabels = calcSeparateBoxLabels(writer, seperateBoxLabels, SvgReviewHelper.getSimpleBoundingBox(SPACE_FOR_XAXIS_LABEL, this.height
					- (widthOfNodesToDraw + heightofAxis + 30), this.width, this.height - heightofAxis - 20));

		int actualheight = widthOfNodesToDraw;

		actualheight += spaceForSeperateLabels;

		// 50 px are reserved for the version strip and spacing around the rows.
		actualheight += 50;

		return actualheight;
	}

	/**
	 * Continues the lowest row band, just above the version strip, with planned bars after the
	 * last drawn node. It draws the rest of that node, the rest of its cell, all later cells, and
	 * a reversed pre-duration. Each bar advances a running planned end by working days, which is
	 * returned.
	 */
	private Calendar drawRemainingCells(IMarkupWriter writer, ReviewCycleNodeResult lastNodeResult, Document document, Calendar lastNodeEnd,
			double lastXnodeEnd, ReleasedObjectList objectList, double spacePerTimeUnit, boolean lastCellResultIsInvalidated, boolean usePDCStartDate) {

		if (log.isDebugEnabled()) log.debug("[drawRemainingCells]");

		Calendar plannedNodeEnd = lastNodeEnd;
		double XnodeStart = lastXnodeEnd;
		double yValue = this.yBasic - SIZE_OF_VERSION_LABEL - 20;

		// Reloads the cycle instance for the given object list rather than reusing the one used
		// for the actual rows.
		ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) this.objectOperations.getReleasedObjectPlannerFromList(
				document.getObjectPlanner().getId(), objectList.getId()).getReviewCycleInstance();

		ReviewCycleCellInstanceRelease cellInstanceRelease = null;

		final int preDuration = cycleInstanceRel.getPreDuration();

		String cellColor = null;

		int nodeDelay = 0;
		int typeOfEdges = 0;

		if (lastNodeResult != null) {

			cellInstanceRelease = (ReviewCycleCellInstanceRelease) cycleInstanceRel.getReviewCycleCellInstanceByCellId(lastNodeResult.getReviewCycleNode()
					.getReviewCycleCell().getId());

			cellColor = cellInstanceRelease.getReviewCycleCell().getSvgColor();

			// For an invalidated last cell, the delay is counted from today to departure plus the
			// released node duration; otherwise the helper computes it, unless the planned start
			// is in use.
			if (lastCellResultIsInvalidated) {

				Calendar actualNodeEnd = ReviewCycleNodeInstanceHelper.verifyDocumentDepartureDate(lastNodeResult);
				ReviewCycleNodeInstanceRelease nodeInstanceRel = this.reviewOp.getReleasedReviewCycleNodeInstance3(
						lastNodeResult.getReviewCycleNode().getId(), cycleInstanceRel.getId());

				final int duration = nodeInstanceRel.getDuration();
				final Calendar contractualDeadline = this.holicalc.addWorkingDays(actualNodeEnd, duration);
				nodeDelay = this.holicalc.getWorkingDaysBetween(this.toDay, contractualDeadline);

			} else if (!usePDCStartDate) {

				nodeDelay = ReviewCycleNodeInstanceHelper.calcDelayOfActualNode(this.objectOperations, this.taskOp, this.reviewOp, this.holicalc,
						lastNodeResult, null, false, objectList).getSecond();
			}

			typeOfEdges = (lastNodeResult.getReviewCycleNode().isEndOfCell()) ? 1 : 0;
		}

		// draw rest of current cell
		// calculate planned node end & planned node end x position
		if (lastNodeResult != null && !lastNodeResult.getReviewCycleNode().isFree()) {

			TextWithPosition versionString = new TextWithPosition();
			versionString.text = "";
			versionString.xStartOfCell = XnodeStart;
			versionString.color = cellColor;

			// draw open node
			if (nodeDelay > 0) {

				if (log.isDebugEnabled())
					log.debug("node in time, delay=" + nodeDelay);

				// A positive delay extends the open node by that many working days at 0.7 opacity;
				// zero or negative delay draws nothing here.
				plannedNodeEnd = this.holicalc.addWorkingDays(plannedNodeEnd, nodeDelay);

				final double XnodeEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, plannedNodeEnd, spacePerTimeUnit)
						+ SPACE_FOR_XAXIS_LABEL;

				XnodeStart = drawNode(writer, XnodeStart, XnodeEnd, this.yBasic - HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE, cellColor + "; opacity:0.7", true,
						nodeDelay, typeOfEdges);

			} else {
				if (log.isDebugEnabled())
					log.debug("node delayed, delay=" + nodeDelay);
			}

			versionString.xEndOfCell = XnodeStart;
			this.cellsVersionString.add(versionString);
		}

		ArrayList<ReviewCycleNodeInstanceRelease> nodeInstances = null;

		// draw rest of current cell
		if (lastNodeResult != null && cellInstanceRelease != null) {

			TextWithPosition versionString = new TextWithPosition();
			versionString.text = "";
			versionString.xStartOfCell = XnodeStart;
			versionString.color = cellColor;

			nodeInstances = (ArrayList<ReviewCycleNodeInstanceRelease>) cellInstanceRelease.getReviewCycleNodeInstancesSortedByPosition();

			// Starts at the list index equal to the last node's position; with positions counted
			// from 1, that is the node after it.
			for (int i = lastNodeResult.getReviewCycleNode().getPosition(); i < nodeInstances.size(); i++) {

				ReviewCycleNodeInstanceRelease nodeInstanceRel = nodeInstances.get(i);

				// Same filter as the planned cycle: nodes with positions, or end nodes of cells
				// that are not the end cell.
				if (nodeInstanceRel.getReviewCyclePositions().size() > 0
						|| (!cellInstanceRelease.getReviewCycleCell().isEndCell() && nodeInstanceRel.getReviewCycleNode().isEndNode())) {

					plannedNodeEnd = this.holicalc.addWorkingDays(plannedNodeEnd, nodeInstanceRel.getDuration());

					if (log.isDebugEnabled()) {
						log.debug(" Knoten " + TapestryI18nHelper.getLocalizedString(nodeInstanceRel.getReviewCycleNode().getName()) + " desiredEnd: "
								+ SvgReviewHelper.getDateFormat(this.df, plannedNodeEnd) + " isEndnode " + nodeInstanceRel.getReviewCycleNode().isEndNode());
					}

					typeOfEdges = (nodeInstanceRel.getReviewCycleNode().isEndOfCell()) ? 1 : 0;

					final double XnodeEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, plannedNodeEnd, spacePerTimeUnit)
							+ SPACE_FOR_XAXIS_LABEL;

					// Remaining planned nodes are drawn at 0.3 opacity, fainter than the open
					// node's rest.
					XnodeStart = drawNode(writer, XnodeStart, XnodeEnd, this.yBasic - HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE, cellColor + "; opacity:0.3", true,
							nodeInstanceRel.getDuration(), typeOfEdges);
				}
			}

			versionString.xEndOfCell = XnodeStart;
			this.cellsVersionString.add(versionString);
		}

		// draw rest of cells
		// calculate planned node end & planned node end x position

		// Draw custom cells of planed Review cycle
		ArrayList<ReviewCycleCellInstance> restOfCells = (ArrayList<ReviewCycleCellInstance>) cycleInstanceRel.getReviewCycleCellInstancesDefault();

		// Only cells after the current cell instance are drawn. With no last node result,
		// cellInstanceRelease is null, the flag never turns on and nothing is drawn here.
		boolean start = false;

		for (ReviewCycleCellInstance restCellInst : restOfCells) {

			TextWithPosition versionString = new TextWithPosition();

			if (start) {
				cellColor = restCellInst.getReviewCycleCell().getSvgColor();

				versionString.text = restCellInst.getReviewCycleCell().getCode();
				versionString.xStartOfCell = XnodeStart;
				versionString.color = cellColor;

				nodeInstances = (ArrayList<ReviewCycleNodeInstanceRelease>) restCellInst.getReviewCycleNodeInstancesSortedByPosition();

				for (ReviewCycleNodeInstanceRelease restNodeInstanceRel : nodeInstances) {

					// Free nodes are excluded here as well as the filter used for the current
					// cell.
					if (!restNodeInstanceRel.getReviewCycleNode().isFree()
							&& (restNodeInstanceRel.getReviewCyclePositions().size() > 0 || (!restCellInst.getReviewCycleCell().isEndCell() && restNodeInstanceRel.getReviewCycleNode().isEndNode()))) {

						plannedNodeEnd = this.holicalc.addWorkingDays(plannedNodeEnd, restNodeInstanceRel.getDuration());

						if (log.isDebugEnabled()) {
							log.debug("Knoten " + TapestryI18nHelper.getLocalizedString(restNodeInstanceRel.getReviewCycleNode().getName()) + " desiredEnd: "
									+ SvgReviewHelper.getDateFormat(this.df, plannedNodeEnd));
						}

						typeOfEdges = SvgReviewHelper.calculateTypeOfEdges(restNodeInstanceRel.getReviewCycleNode(), "rest ", false);

						// calculate xPosition at end of node
						final double XnodeEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis, plannedNodeEnd, spacePerTimeUnit)
								+ SPACE_FOR_XAXIS_LABEL;

						XnodeStart = drawNode(writer, XnodeStart, XnodeEnd, this.yBasic - HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE, cellColor
								+ "; opacity:0.3", true, restNodeInstanceRel.getDuration(), typeOfEdges);
					}
				}
				versionString.xEndOfCell = XnodeStart;
				this.cellsVersionString.add(versionString);
			}

			if (restCellInst.equals(cellInstanceRelease)) start = true;
		}

		// draw node of preduration
		if ((preDuration > 0) && (this.taskOp.isReversePreduration())) {

			// A reversed pre-duration is appended after the last planned node as a white
			// half-height bar.
			final Calendar preDurationEnd = this.holicalc.addWorkingDays(plannedNodeEnd, preDuration);
			final double preDurationXStart = XnodeStart;
			final double preDurationXEnd = SvgReviewHelper.getXPositionFromStart(this.drawWeeks, this.startOfAxis,
					preDurationEnd, spacePerTimeUnit)
					+ SPACE_FOR_XAXIS_LABEL;

			XnodeStart = drawNode(writer, preDurationXStart, preDurationXEnd, this.yBasic - HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE / 2, "#ffffff", true,
					preDuration, 3);
		}

		return plannedNodeEnd;
	}

	/* Draws a node of the planned review cycle and returns its width */
	private double drawNode(IMarkupWriter writer, double nodeXStart, double nodeXEnd, double nodeYValue, double hight, String color, ReviewCycleNode node) {

		// Returns 0 for a span under 2 px, which is drawn as a 10 px marker centred on the start.
		// Otherwise returns the width and draws a bar with style 1 for position 1, plus 2 for an
		// end-of-cell node, so 3 means both.
		double width = 0;
		/* if width < 2, space too small for node */
		if ((nodeXEnd - nodeXStart) < 2) {

			// White underlay first, so the translucent node color shows the same over any
			// background.
			SvgRenderKit.addRec(writer, nodeXStart - 5, nodeYValue, 10, 20, "stroke:none; fill:white;", null);

			SvgRenderKit.addRec(writer, nodeXStart - 5, nodeYValue, 10, 20, "stroke:none; fill:" + color + "; opacity:.4;", null);

			SvgRenderKit.addLine(writer, nodeXStart, nodeYValue, nodeXStart, nodeYValue + 20, "stroke:black; stroke-width:1px;");

		} else {
			int styleOfEdges;

			width = nodeXEnd - nodeXStart;
			styleOfEdges = (node.getPosition().intValue() == 1) ? 1 : 0;
			styleOfEdges += (node.isEndOfCell()) ? 2 : 0;
			switchNodeStyle(writer, styleOfEdges, nodeXStart, nodeYValue, width, "fill:" + color + "; stroke:black; stroke-width:0.5px;");
		}
		return width;
	}

	/* decides whether the edges of a node will be rounded */
	private void switchNodeStyle(IMarkupWriter writer, int styleOfEdges, double x, double y, double width, String style) {
		// Chooses the rectangle shape by style code. Corner offsets are a quarter of the node
		// height (5 px) and the vertical midpoint is half of it (10 px). Codes outside 0 to 3 draw
		// nothing.
		switch (styleOfEdges) {
		case 0:
			SvgRenderKit.addRec(writer, x, y, width, HEIGHT_OF_NODE, style, null);
			break;
		case 1:
			SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(x, y, -HEIGHT_OF_NODE / 4, HEIGHT_OF_NODE / 2, 0, 0, width,
					HEIGHT_OF_NODE), style, false, true);
			break;
		case 2:
			SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(x, y, 0, 0, HEIGHT_OF_NODE / 4, HEIGHT_OF_NODE / 2, width,
					HEIGHT_OF_NODE), style, true, false);
			break;
		case 3:
			SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(x, y, -HEIGHT_OF_NODE / 4, HEIGHT_OF_NODE / 2, HEIGHT_OF_NODE / 4,
					HEIGHT_OF_NODE / 2, width, HEIGHT_OF_NODE), style, false, false);
			break;
		}
	}

	/*
	 * Draws a rectangle with rounded or sharp edges depending on the type of edges
	 * 
	 * @param writer @param XstartNode start of x position @param XendNode end of x position
	 * 
	 * @param posCenter y Position of center of node
	 * 
	 * @param height height of the node
	 * 
	 * @param fill Color of the node
	 * 
	 * @param dashed not used
	 * 
	 * @param duration duration of node
	 * 
	 * @param typeEdges type of the node edges
	 * 
	 * @return end of x position of box
	 */
	private double drawNode(IMarkupWriter writer, double XstartNode, double XendNode, double posCenter, double height, String fill, boolean dashed,
			int duration, int typeEdges) {

		// Always returns XendNode and always writes the duration at the left start, even when no
		// bar is drawn. Spans under 2 px become a 10 px marker. Edge codes outside -3 and 0 to 3
		// draw no bar, which can happen with the edge-type differences passed for delayed
		// segments.
		String style;
		// Converts the centre y into the top y of the bar.
		double endYPostion = posCenter - height / 2;

		if ((XendNode - XstartNode) < 2) {

			SvgRenderKit.addRec(writer, XstartNode - 5, endYPostion, 10, 20, "stroke:none; fill:white;", null);

			SvgRenderKit.addRec(writer, XstartNode - 5, endYPostion, 10, 20, "stroke:none; fill:" + fill + "; opacity:.4;", null);

			SvgRenderKit.addLine(writer, XstartNode, endYPostion, XstartNode, endYPostion + 20, "stroke:black; stroke-width:1px;");

		} else {

			style = "fill:" + fill + ";stroke:black;";

			switch (typeEdges) {

			/* draw empty cell */
			case -3:
				SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, endYPostion, -height / 4, height / 2, -height / 4,
						height / 2, XendNode - XstartNode, height), style, false, false);
				break;

			/* draw middle cell */
			case 0:
				SvgRenderKit.addRec(writer, XstartNode, endYPostion, 0, 0, XendNode - XstartNode, height, style, null);
				break;
			/* draw starting cell */
			case 1:
				SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, endYPostion, 0, 0, height / 4, height / 2, XendNode
						- XstartNode, height), style, false, false);
				break;

			/* draw end cell */
			case 2:
				SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, endYPostion, -height / 4, height / 2, 0, 0, XendNode
						- XstartNode, height), style, false, false);
				break;

			/* draw middle + end cell */
			case 3:
				SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, endYPostion, -height / 4, height / 2, height / 4, height
						/ 2, XendNode - XstartNode, height), style, false, false);
				break;
			}
		}

		// draw the duration of the node on the left side of the box
		SvgRenderKit.addText(writer, XstartNode + 5, posCenter, "font-family:verdana; font-size:8px;", Integer.toString(duration), null);

		return XendNode;
	}

	/* @Returns the name of the rectangle corresponding to the positionResult */

	private String getPostionType(ReviewCyclePositionResult p, int documentInvalide, int documentVersionInvalid, int deletedVersionId) {

		// Picks the symbol id for a signed position; callers ensure the result option is not null.
		// Invalidation and deletion ids take precedence. A position type with two or more options
		// shows plus for value 1 or sample control review, else minus; with fewer options it keeps
		// the check mark. Without type or option list, a non-finishing option shows plus, else
		// minus.
		String toDraw = "#okBox";

		if (documentInvalide == p.getReviewCycleResultOption().getId().intValue()) toDraw = "#cancelBox";
		else if (documentVersionInvalid == p.getReviewCycleResultOption().getId().intValue()) toDraw = "#xBox";
		else if (deletedVersionId == p.getReviewCycleResultOption().getId().intValue()) toDraw = "#deletedBox";
		else if (p.getReviewCycleResultOption().getReviewCyclePositionType() != null
				&& p.getReviewCycleResultOption().getReviewCyclePositionType().getReviewCycleResultOptions() != null) {
			if (p.getReviewCycleResultOption().getReviewCyclePositionType().getReviewCycleResultOptions().size() >= 2)
				toDraw = (p.getReviewCycleResultOption().getValue() == 1 || p.getReviewCycleResultOption().isSampleControlReview()) ? "#posBox"
						: "#negBox";
		} else {
			toDraw = (!p.getReviewCycleResultOption().isFinishCell()) ? "#posBox" : "#negBox";
		}

		return toDraw;
	}

	/**
	 * draws all cells and date versions of the statusbar, forks when there is not enough space available
	 * 
	 * @param writer
	 * @param text
	 *            contains information in vector whereby the text is drawn
	 * @param topLine
	 *            heighest y-coordinate in graphic
	 */
	private void drawStatusBar(IMarkupWriter writer, ArrayList<TextWithPosition> text, double topLine) {
		// Draws each entry's text, translucent background and left tick; the last entry also gets
		// a right tick. position records where the previous overflowing text went (1 means 9 px
		// down, 2 means 18 px), so overflowing neighbours alternate heights. A fitting text after
		// an overflow takes the other height, then resets position to 0.
		int position = 0;

		for (TextWithPosition v : text) {

			double textWidth;
			try {
				textWidth = (this.renderer.getTextWidth("Verdana", v.text) * 10.0);
			} catch (BatikSvgException e) {
				throw new ActionException("error getting text width", e);
			}
			// Text fits when it is narrower than the cell width minus the 5 px left inset.
			boolean fitsCellWidth = ((v.xEndOfCell - (v.xStartOfCell + 5)) > textWidth);

			if (fitsCellWidth && position == 0)
				SvgRenderKit.addText(writer, v.xStartOfCell + 5, topLine + 15, "font-family:verdana; font-size:10px", v.text, null);
			else if (fitsCellWidth && position > 0) {
				SvgRenderKit.addText(writer, v.xStartOfCell + 5, topLine + ((position == 1) ? 18 : 9), "font-family:verdana; font-size:10px", v.text, null);
				position = 0;
			} else if (!fitsCellWidth) {
				if (log.isDebugEnabled())
					log.debug("position " + position);
				SvgRenderKit.addText(writer, v.xStartOfCell + 5, topLine + ((position == 1) ? 18 : 9), "font-family:verdana; font-size:10px", v.text,
						null);
				position = (position == 1) ? 2 : 1;
			}

			// Background of the cell at 0.3 opacity, 18 px high inside the 20 px strip.
			SvgRenderKit.addRec(writer, v.xStartOfCell, topLine + 1, v.xEndOfCell - v.xStartOfCell, 18, "stroke:none; fill:" + v.color + "; opacity:.3;",
					null);

			// first mark left border of first cell
			SvgRenderKit.addLine(writer, v.xStartOfCell, topLine, v.xStartOfCell, topLine + 5, lineStyle);

			// only for last set right border of last
			// otherwise right border of cell = left border of the next cell
			if (text.indexOf(v) == (text.size() - 1)) SvgRenderKit.addLine(writer, v.xEndOfCell, topLine, v.xEndOfCell, topLine + 5, lineStyle);

		}
	}

	/**
	 * Text and horizontal span of one status or version strip cell, with its background color.
	 */
	class TextWithPosition {
		String text;
		double xStartOfCell;
		double xEndOfCell;
		double x;
		double y;
		String rotate;
		String color;
	}

	/**
	 * A label to place near the node rows, together with its anchor point and the node area it
	 * blocks.
	 */
	class SeparateBoxLabel {
		/**
		 * Right end x of the node; only positive values reserve canvas area. Entry and connection
		 * labels use -1, so they reserve none.
		 */
		double UrxNode;
		double LlyNode;

		/**
		 * When set, the label takes two grid rows and counts twice in findMaxNeededPlaces.
		 */
		public String additionalText;
		String text;
		/**
		 * Filled during placement and reused when drawing the white background.
		 */
		double lengthOfText;
		String boxName;
		double xPositionOfBox;
		double yPositionOfBox;
		/**
		 * Horizontal offset of the leader line, raised by 3 for consecutive labels at the same x.
		 */
		int addToXBox = 0;
		boolean drawCircle;
		/**
		 * Grid cell chosen by calcSeparateBoxLabels.
		 */
		int row;
		int column;
	}

	/**
	 * the width of the graphic is divided into columns of a width of STEP_WIDTH (150), the function finds out which column contains most labels
	 * 
	 * @param separateBoxLabels
	 * @returns maximum number of labels in one column
	 */
	private int findMaxNeededPlaces(ArrayList<SeparateBoxLabel> separateBoxLabels) {

		// Buckets are STEP_WIDTH apart from 0. Example: width 1000 gives 860 / 150 = 5, so 6
		// places at 0 to 750. A label at x 600 or more counts in the last bucket; others count in
		// bucket i+1 where position[i] < x <= position[i+1]. Reading position[places - 2] needs at
		// least two places, i.e. a graphic at least 150 px wider than the label column.
		int STEP_WIDTH = 150;

		// The label gets attached to one of these places and there can be no
		// other before neighbouring. This is why a lattice of STEP_WIDTH is
		// used.
		int places = ((int) (this.width - SPACE_FOR_XAXIS_LABEL) / STEP_WIDTH) + 1;

		int[] position = new int[places];

		for (int i = 0; i < places; i++) {

			position[i] = STEP_WIDTH * i;

			if (log.isDebugEnabled())
				log.debug("[" + i + "] places " + STEP_WIDTH * i);
		}

		int[] neededPlaces = new int[places];
		int ret;

		for (SeparateBoxLabel label : separateBoxLabels) {
			// Labels with null text only block node area and are not counted.
			if (label.text != null) {

				int add = ((label.additionalText != null)) ? 2 : 1;

				// if labels x-position is in last space
				if (label.xPositionOfBox >= position[places - 2]) {
					if (log.isDebugEnabled())
						log.debug("1. [" + (places - 1) + "[label.xposition = " + label.xPositionOfBox);
					neededPlaces[places - 1] += add;
				} else {
					// split in boxes of 150
					for (int i = 0; i < (places - 2); i++) {
						if (label.xPositionOfBox > position[i] && (label.xPositionOfBox <= position[i + 1])) {
							if (log.isDebugEnabled())
								log.debug("2. [" + (i + 1) + "] label.xposition = " + label.xPositionOfBox);
							neededPlaces[i + 1] += add;
							break;
						}
					}
				}
			}
		}

		// find maximum
		ret = 0;
		for (int i = 0; i < neededPlaces.length; i++) {
			if (neededPlaces[i] > ret) ret = neededPlaces[i];
		}
		return ret;
	}

	/**
	 * Places labels on a grid of 25 px by 13 px cells so they do not overlap node bars or each
	 * other. It returns the extra height the labels need above the topmost node row.
	 */
	private int calcSeparateBoxLabels(IMarkupWriter writer, ArrayList<SeparateBoxLabel> separateBoxLabels, SimpleBoundingBox box) {

		if (log.isDebugEnabled()) {
			// logging all labels
			for (SeparateBoxLabel boxLabel : separateBoxLabels)
				log.debug("SeparateBoxLabel: " + boxLabel.text);
		}

		int STEP_HEIGHT = 13;
		int STEP_WIDTH = 25;

		int maxAmountOfNeededPlaces = findMaxNeededPlaces(separateBoxLabels);

		double width = box.getUrx() - box.getLlx();
		// The canvas extends above the box by 13 px per label in the busiest column. Example: a
		// box 860 by 100 with 3 labels there gives height 139, ceil(860 / 25) = 35 columns and
		// floor(139 / 13) = 10 rows.
		double height = (box.getUry() - box.getLly()) + maxAmountOfNeededPlaces * 13;

		int canvasColumns = (int) Math.ceil(width / STEP_WIDTH);

		int canvasRows = (int) Math.floor(height / STEP_HEIGHT);

		double yStartOfCanvas = box.getUry() - height;
		double xStartOfCanvas = box.getLlx();

		int[][] canvas = new int[canvasRows][canvasColumns];

		/* mark area occupied by label for node */
		int highestNodeRow = canvasRows;

		int lastColumnEnd = 0;

		// First pass: each label with a positive node end blocks its node row and everything below
		// it, from the previous node's end column to its own. Node bars thus form a staircase of
		// occupied cells. A label ending in the same column as the previous one is skipped.
		for (SeparateBoxLabel label : separateBoxLabels) {
			if (log.isTraceEnabled()) log.trace("Processing label [" + label.text + "] with urxnode = [" + label.UrxNode + "]");
			if (label.UrxNode > 0) {
				double endOfNodeX = label.UrxNode - xStartOfCanvas;
				int columnEnd = (int) Math.ceil(endOfNodeX / STEP_WIDTH);
				if (columnEnd == lastColumnEnd) continue;
				double endOfNodeY = label.LlyNode - yStartOfCanvas;
				int rowEnd = (int) Math.floor(endOfNodeY / STEP_HEIGHT);
				if (rowEnd < highestNodeRow) highestNodeRow = rowEnd;
				if (columnEnd > canvasColumns) columnEnd = canvasColumns;
				for (int row = rowEnd; row < canvasRows; row++) {
					for (int column = lastColumnEnd; column < columnEnd; column++) {
						if (log.isTraceEnabled()) log.trace("First loop: Canvas [" + row + "][" + column + "] = 1 for label [" + label.text + "]");
						canvas[row][column] = 1;
					}
				}
				lastColumnEnd = columnEnd;
			}
		}

		/* mark label */
		int highestSeparateLabelRow = canvasRows;
		// Second pass runs in reverse list order. Each label covers the columns from its x to its
		// x plus text width, plus 12 px for a symbol. It starts at its own y row and moves up one
		// row while any covered cell is taken, then marks its cells.
		for (int i = separateBoxLabels.size() - 1; i >= 0; i--) {
			SeparateBoxLabel label = separateBoxLabels.get(i);
			if (label.text != null) {

				/* calculate length of label */
				double lengthOfText;
				try {
					// Label text is 8 px, so the measured width is scaled by 8.
					lengthOfText = (this.renderer.getTextWidth("Verdana", label.text) * 8.0);
				} catch (BatikSvgException e) {
					throw new ActionException("error getting text width", e);
				}
				label.lengthOfText = lengthOfText;

				/* add length of box */
				if (label.boxName != null) lengthOfText += 12;

				int columnEnd = (int) Math.ceil((label.xPositionOfBox + lengthOfText - xStartOfCanvas) / STEP_WIDTH);
				int columnStart;
				// if the label extends over the border, one must start at the
				// end
				if (columnEnd > canvasColumns - 1) {
					columnEnd = canvasColumns - 1;
					columnStart = columnEnd - (int) Math.ceil(lengthOfText / STEP_WIDTH);
				} else {
					columnStart = (int) Math.max(0, Math.ceil((label.xPositionOfBox - xStartOfCanvas) / STEP_WIDTH));
				}
				int rowStart = (int) Math.ceil((label.yPositionOfBox - yStartOfCanvas) / STEP_HEIGHT);
				int rowEnd = rowStart;
				if (label.additionalText == null) {

					// Rows are clamped so a label near the bottom still lies inside the canvas; a
					// two-row label keeps its second row.
					if (rowStart >= canvasRows - 1) rowStart = rowEnd = canvasRows - 1;

				} else {

					rowEnd++;

					if (rowEnd >= canvasRows - 1) rowStart = (rowEnd = canvasRows - 1) - 1;
				}

				// correct values from canvas and check whether the area already
				// occupied
				boolean notFree = true;
				while (notFree) {
					notFree = false;
					if (rowStart >= 0) {
						for (int k = rowStart; k <= rowEnd; k++) {
							for (int j = columnStart; j <= columnEnd; j++) {

								if (canvas[k][j] == 1) {
									notFree = true;
									rowStart--;
									rowEnd--;
									break;
								}
							}
						}
					} else {
						// this should never happen
						if (log.isDebugEnabled()) log.debug("Fix this bug");
						rowStart = 0;
						break;
					}
				}
				// The topmost label row decides the returned height.
				if (highestSeparateLabelRow > rowStart) highestSeparateLabelRow = rowStart;
				label.row = rowStart;
				label.column = columnStart;
				if (log.isDebugEnabled()) log.debug("Will place label [" + label.text + "] to row = [" + label.row + "] and column = [" + label.column + "]");
				for (int k = rowStart; k <= rowEnd; k++) {
					for (int j = columnStart; j <= columnEnd; j++) {
						if (log.isTraceEnabled()) log.trace("Marking canvas [" + k + "][" + j + "] occupied for label = [" + label.text);
						canvas[k][j] = 1;
					}
				}
			}
		}

		/* draw labels */
		double rememberLastXPos = 0;
		double rememberLastYPos = 0;
		int rememberLastAddToBox = 0;
		for (SeparateBoxLabel label : separateBoxLabels) {
			if (label.text != null) {
				// Consecutive labels at the same x but different y spread their leader lines.
				// Example: three such labels get offsets 0, 3 and 6.
				if (label.xPositionOfBox == rememberLastXPos && rememberLastYPos != label.yPositionOfBox) label.addToXBox = rememberLastAddToBox + 3;
				String ls = "stroke:black; stroke-width:0.5px;";
				// Grid cell to pixels; yStart is the baseline at the bottom of the label's row.
				double xStart = (xStartOfCanvas + label.column * STEP_WIDTH);

				// position of Box
				double yStart = (yStartOfCanvas + (label.row + 1) * STEP_HEIGHT);
				// Text starts 2 px right of the cell, or 12 px when a symbol is drawn first.
				int placeForNode = 2;

				if (label.boxName != null) {
					placeForNode = 12;
					// click mark
					SvgRenderKit.addUse(writer, label.boxName, "translate(" + xStart + "," + (yStart - 10) + ") ");
				}

				if (label.drawCircle) {
					// Mark node point
					SvgRenderKit.addCircle(writer, label.xPositionOfBox, label.yPositionOfBox, 2, null);
				}

				// place white rect under text
				SvgRenderKit.addRec(writer, xStart + placeForNode, yStart - 10, label.lengthOfText, 10, "stroke:none; fill:white; opacity:0.6", null);
				// draw text
				SvgRenderKit.addText(writer, xStart + placeForNode, yStart, "font-family:verdana; font-size:8px", label.text, null);

				if (label.additionalText != null)
					SvgRenderKit.addText(writer, xStart, yStart + STEP_HEIGHT - 3, "font-family:verdana; font-size:8px", label.additionalText, null);

				// Line from node to box
				if ((label.xPositionOfBox > xStart) && (label.xPositionOfBox < xStart + placeForNode + label.lengthOfText)) {
					// the x-position of the node is in the x area of the box
					SvgRenderKit.addLine(writer, label.xPositionOfBox + label.addToXBox, label.yPositionOfBox, label.xPositionOfBox + label.addToXBox,
							yStart, ls);
				} else {
					// the x position of the node is not in the x area of the
					// box
					// therefore draw a horizontal line

					// draw horizontal on xposition of node
					SvgRenderKit.addLine(writer, label.xPositionOfBox + label.addToXBox, yStart - 5, ((xStart + placeForNode + label.lengthOfText) < label.xPositionOfBox) ? (xStart
							+ placeForNode + label.lengthOfText)
							: xStart, yStart - 5, ls);

					// draw vertical of node to x-axis
					SvgRenderKit.addLine(writer, label.xPositionOfBox + label.addToXBox, label.yPositionOfBox, label.xPositionOfBox + label.addToXBox,
							yStart - 5, ls);
				}

				// A short horizontal link joins the anchor point to the offset leader line.
				if (label.addToXBox > 0) SvgRenderKit.addLine(writer, label.xPositionOfBox, label.yPositionOfBox, label.xPositionOfBox + label.addToXBox,
						label.yPositionOfBox, ls);

				rememberLastXPos = label.xPositionOfBox;
				rememberLastYPos = label.yPositionOfBox;
				rememberLastAddToBox = label.addToXBox;
			}
		}

		// The extra height counts the rows from the topmost label row to the topmost node row,
		// inclusive. Example: node row 8 and label row 5 give 4 * 13 = 52; with no label above the
		// nodes it is 0.
		return ((highestSeparateLabelRow < highestNodeRow)) ? (((highestNodeRow - highestSeparateLabelRow) + 1) * STEP_HEIGHT) : 0;

	}

	/*
	 * Counts the number of nodes which will be drawn.
	 * 
	 * @param cellResults List of ReviewcycleCellResult
	 * 
	 * @param iHeight distance between two nodes
	 * 
	 * @return height of area needed for drawing all nodes
	 */
	private int getVAreaOfNodesToDraw(List<ReviewCycleCellResult> cellResults, int iHeight) {

		// Counts node results that are neither free nor carry their cycle's empty-node option, and
		// multiplies by iHeight.
		int ret = 0;

		for (ReviewCycleCellResult cellResult : cellResults) {

			ArrayList<ReviewCycleNodeResult> nodeResults = (ArrayList<ReviewCycleNodeResult>) cellResult.getReviewCycleNodeResultsSortedByPosition(true);

			int emptyNodeId2 = cellResult.getReviewCycleCell().getReviewCycle().getEmptyNodeOption().getId();

			int amount = 0;

			for (ReviewCycleNodeResult nodeResult : nodeResults) {
				if ((nodeResult.getReviewCycleResultOption() != null && nodeResult.getReviewCycleResultOption().getId().intValue() == emptyNodeId2)
						|| nodeResult.getReviewCycleNode().isFree())
					continue;

				amount++;

			}

			ret += amount;

		}

		return (ret * iHeight);

	}

	/**
	 * Writes a defs block: a 10 by 10 base box and the symbols that labels reference as "#id". It
	 * is emitted at the start of each render, before any reference.
	 */
	private void drawBoxDefinition(IMarkupWriter writer) {

		writer.begin("defs");
		// The base box gets id "box"; every box symbol below reuses it.
		SvgRenderKit.addRec(writer, 0, 0, 10, 10, lineStyle + " fill:white;", "box");

		writer.begin("symbol");
		writer.attribute("id", "posBox");
		SvgRenderKit.addUse(writer, "#box", null);
		// posBox is a green plus, negBox a red minus, okBox a green check mark; cancelBox and xBox
		// are crosses in red and blue.
		SvgRenderKit.addLine(writer, 2.5, 5, 7.5, 5, "stroke:green; stroke-width:1px;");
		SvgRenderKit.addLine(writer, 5, 2.5, 5, 7.5, "stroke:green; stroke-width:1px;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "negBox");
		SvgRenderKit.addUse(writer, "#box", null);
		SvgRenderKit.addLine(writer, 2.5, 5, 7.5, 5, "stroke:red; stroke-width:1px;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "okBox");
		SvgRenderKit.addUse(writer, "#box", null);
		SvgRenderKit.addLine(writer, 7.5, 2.5, 3.8, 7.5, "stroke:green; stroke-width:1px;");
		SvgRenderKit.addLine(writer, 3.8, 7.5, 2.5, 5, "stroke:green; stroke-width:1px;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "cancelBox");
		SvgRenderKit.addUse(writer, "#box", null);
		SvgRenderKit.addLine(writer, 2.5, 2.5, 7.5, 7.5, "stroke:red; stroke-width:1px;");
		SvgRenderKit.addLine(writer, 2.5, 7.5, 7.5, 2.5, "stroke:red; stroke-width:1px;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "xBox");
		SvgRenderKit.addUse(writer, "#box", null);
		SvgRenderKit.addLine(writer, 2.5, 2.5, 7.5, 7.5, "stroke:blue; stroke-width:1px;");
		SvgRenderKit.addLine(writer, 2.5, 7.5, 7.5, 2.5, "stroke:blue; stroke-width:1px;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "uploadBox");
		SvgRenderKit.addUse(writer, "#box", null);
		// uploadBox and deletedBox share one shape, differing only in blue or red.
		SvgRenderKit.addCircle(writer, 5, 5, 2.5, "fill:none; stroke:blue; stroke-width:2px;");
		SvgRenderKit.addRec(writer, 3.75, 0.5, 1.2, 4.3349, "fill:white;", null);
		double[] point = { 4.85, 1.3359, 8.15, 1.3349, 4.85, 4.3349, 4.85, 1.3359 };
		SvgRenderKit.addPolygon(writer, point, "fill:blue;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "deletedBox");
		SvgRenderKit.addUse(writer, "#box", null);
		SvgRenderKit.addCircle(writer, 5, 5, 2.5, "fill:none; stroke:red; stroke-width:2px;");
		SvgRenderKit.addRec(writer, 3.75, 0.5, 1.2, 4.3349, "fill:white;", null);
		double[] point2 = { 4.85, 1.3359, 8.15, 1.3349, 4.85, 4.3349, 4.85, 1.3359 };
		SvgRenderKit.addPolygon(writer, point2, "fill:red;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "firstUploadBox");
		SvgRenderKit.addUse(writer, "#box", null);
		SvgRenderKit.addRec(writer, 4, 5, 2, 3, "fill:blue;", null);
		point = new double[] { 5, 2, 8, 5, 2, 5, 5, 2 };
		SvgRenderKit.addPolygon(writer, point, "fill:blue;");
		writer.end("symbol");

		writer.begin("symbol");
		writer.attribute("id", "arrow");
		double[] p = { 0, 2.5, 0, 7.5, 7.5, 5, 0, 2.5 };
		SvgRenderKit.addPolygon(writer, p, "fill:black;");
		writer.end("symbol");

		writer.begin("symbol");
		// stopArrow is the arrow with a vertical bar drawn right after its tip.
		writer.attribute("id", "stopArrow");
		SvgRenderKit.addUse(writer, "#arrow", null);
		SvgRenderKit.addLine(writer, 8.5, 0, 8.5, 10, "stroke:black; stroke-width:2px;");
		writer.end("symbol");
		writer.end("defs");
	}

	/**
	 * Returns a changed copy and leaves the argument as it was; a null field means days. Callers
	 * rely on this to derive dates from the axis fields without moving them.
	 */
	private Calendar modifyDate(Calendar clone, int value, Integer field) {
		Calendar cal = (Calendar) clone.clone();
		if (field == null) cal.add(Calendar.DATE, value);
		else cal.add(field.intValue(), value);
		return cal;
	}

	/**
	 * Must be called before render, because text widths for titles, strip texts and labels are
	 * measured through this renderer.
	 */
	public void setRenderer(BatikSvgRendererOperations renderer) {
		this.renderer = renderer;
	}

	/**
	 * Uses the width and height of the container's box, stores them in the container, and builds
	 * the SVG root element. The viewBox starts at the box corner and is 10 larger in each
	 * direction. Example: a box from (0, 320) to (1000, 600) gives width 1000.0, height 280.0 and
	 * viewBox "0.0 320.0 1010.0 290.0".
	 */
	public String getSvgHeaderGWT(SvgDataContainer svgData) {

		double svgWidth = this.width;
		double svgHeight = this.height;

		if (svgData.getBox() != null) {
			svgWidth = (svgData.getBox().getUrx() - svgData.getBox().getLlx());
			svgHeight = (svgData.getBox().getUry() - svgData.getBox().getLly());
		}

		svgData.setWidth(svgWidth);
		svgData.setHeight(svgHeight);

		// the boxes which have contours on 0 or max would be cut off,
		// therefore the viewBox is enlarged by 10
		String ret = "<?xml version='1.0' encoding='utf-8'?>" + "<svg width='" + svgWidth + "' height= '" + svgHeight + "' "
				+ "xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink' " + "viewBox='" + svgData.getBox().getLlx() + " "
				+ svgData.getBox().getLly() + " " + (svgWidth + 10) + " " + (svgHeight + 10) + "'" + ">";

		return ret;
	}

}
