/*
 * Renders a small Gantt-style SVG timeline of one document's review cycle and writes matching
 * status text to a second popup writer. The timeline covers 30 days before to 30 days after today.
 * render drives the whole run. setGlobalVariables fixes the axis and scale, then drawBackground
 * colours the window and stores plannedEnd, plannedStart and urgency. Next, either drawDoneCells
 * followed by drawRemainingCells or drawEntryNode draws the bars, passing the last node's end date
 * and right x on through fields. drawNode turns a start x and an end date into one bar, and the
 * evalPopup methods write popup text either as markup or, in oOOMode, as plain raw text.
 */
package at.cdes.svg;

import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentsReviewCycleData;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.service.ReviewCycleNodeInstanceHelper;
import at.cdes.db.dao.PersonDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ObjectOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.DateHelper;
import at.cdes.util.TapestryI18nHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.clazzes.util.lang.Triple;
import org.xnap.commons.i18n.I18n;

/**
 * small SVG renderer for a review cycle
 */
public class SmallReviewCycleSvgRenderer
{
  static final Logger logger = Logger.getLogger(SmallReviewCycleSvgRenderer.class);

  /**
   * Supplies the project-specific holiday calculator; setGlobalVariables asks it for holiCalc on
   * every render.
   */
  private HolidayCalculatorFactory holifactory = null;
  /**
   * Working-day calculator for the current project. Every deadline, delay and projected end in
   * this class is stepped through it, so setGlobalVariables must set it before any drawing method
   * runs.
   */
  private HolidayCalculator holiCalc = null;
  /**
   * Day.month.two-digit-year pattern used for the axis labels and debug output; the popup methods
   * build their own formatter with the same pattern.
   */
  private SimpleDateFormat df = null;
  private Calendar startAxis; // 30 days before today
  private Calendar endAxis; // 30 days after today
  /**
   * Set by drawBackground from the released document's end date; render computes and labels the
   * overall cycle delay only when it is non-null.
   */
  private Calendar plannedEnd; // review cycle's planned end
  /**
   * Set by drawBackground, either from the released start date or derived from the planned end;
   * drawDoneCells uses it as the start of the first open node while usePDCStartDate holds.
   */
  private Calendar plannedStart; // review cycle's planned start
  /**
   * Written by drawDoneCells as the end date of the last drawn node and passed by render to
   * drawRemainingCells, which projects the following nodes from it; reset to null by
   * setGlobalVariables.
   */
  private Calendar lastnodeEnd; // used to continue after a cell

  /**
   * Day count returned by SvgReviewHelper.calculateDaysToDraw; width is divided by it to get
   * placePerUnit.
   */
  private int toDraw = 0; // number of days between startAxis and endAxis
  /**
   * Overwritten with HEIGHT in setGlobalVariables, so the height passed to render does not reach
   * the drawing.
   */
  private double height; // height in px
  private double xStart; // drawing start point
  private double xEnd; // drawing end point
  private double yStart; // drawing start point;
  /**
   * Bottom edge of the plot, yStart + height; every bar is positioned upward from it.
   */
  private double bottom;
  /**
   * Taken from the caller, then recomputed in setGlobalVariables as placePerUnit * toDraw so the
   * right edge maps to endAxis.
   */
  private double width; // width in px
  /**
   * Full height of a node bar. Bars are centred height_bar / 2 above bottom, so with the defaults
   * a bar spans y 40 to 60.
   */
  private double height_bar = 20; // height of a node bar
  /**
   * Horizontal scale. Example: a 300 px width over a 60-day axis gives 5 px per day.
   */
  private double placePerUnit; // Number of pixels per day
  /**
   * Right x of the last bar drawn by drawDoneCells; render hands it to drawRemainingCells so
   * projected bars continue where the done bars end.
   */
  private double currentXnodeEnd; // remember end of last drawn node
  private Calendar toDay; // today
  /**
   * x of today on the axis. The today line and the node delay labels are placed here, and bars of
   * open nodes stop here when no end date is known.
   */
  private double xtoDay;
  /**
   * When set, finished nodes and projected follow-up nodes are not drawn, leaving the open node
   * and its delay; drawEntryNode then draws only the first planned node.
   */
  private boolean showOnlyCurrentNode;
  private boolean withCycleDelayLabel; // show the delay calculated from the
  // overall duration
  private boolean withNodeDurationLabel; // show the durations of single nodes
  /**
   * Switches the node delay label from a signed number to a wording for days ago, days ahead or
   * today.
   */
  private boolean withNodeDelayLabelExtended;
  /**
   * Set by drawBackground and read by evalPopupActions, which writes nothing for 0. It is 1 when
   * the yellow buffer zone applies. It is 3 when the planned end has passed, or when that end
   * falls before the axis end and no buffer exists.
   */
  private int urgency = 0;
  /**
   * True when render got no task id; drawEntryNode then reports upload timing with the
   * pre-duration note instead of task timing.
   */
  private boolean showDocumentStatus;
  /**
   * Stays false within this class, so evalPopupDocumentVersionStatus writes the current cell and
   * node name.
   */
  private boolean currentPositionShown = false;
  /**
   * When set, popup text is written with printRaw as plain text separated by newline characters,
   * instead of br, small, span and hr elements.
   */
  private boolean oOOMode = false;

  /**
   * Arrival date of the first cell result, set in drawDoneCells; it is compared with plannedStart
   * to decide whether the planned start may replace the actual arrival.
   */
  Calendar actualStartOfReviewCycle;

  /**
   * Thin black stroke shared by the timeline and the today line.
   */
  String linestyle = "stroke:black; stroke-width:0.5px;";

  /**
   * Loads the document, its versions, cell results, released node instances, review positions and
   * node results.
   */
  private ReviewOperations reviewOperations = null;
  private ReviewCycleOperations reviewCycleOperations;
  private PlanDeliverCatalogueOperations planDeliverCatalogueOperations;
  /**
   * Supplies the version tasks, the entry task and isReversePreduration, which decides whether the
   * pre-duration is added to the projected end or drawn before the cycle start.
   */
  private TaskOperations taskOperations;
  private ProjectOperations projectOperations;
  private ObjectOperations objectOperations;
  private PersonDAO personDAO;

  /**
   * If this flag is set, then the start of the current node is taken from the
   * planned start of the PDC instead of the actual arrival date.
   */
  boolean usePDCStartDate = false;

  /**
   * Fixed plot height in px; setGlobalVariables assigns it to height, so bottom becomes 60.
   */
  static final double HEIGHT = 60;

  /**
   * Keeps the services for later calls; plannedEnd, plannedStart and lastnodeEnd start as null and
   * are filled during render.
   */
  public SmallReviewCycleSvgRenderer(ReviewOperations reviewOp, ReviewCycleOperations reviewCycleOp,
      TaskOperations taskOp, PlanDeliverCatalogueOperations planDelCatOp, ObjectOperations objectOperations,
      HolidayCalculatorFactory holiFactory, ProjectOperations projectOperations, PersonDAO personDAO)
  {
    this.df = new SimpleDateFormat("dd.MM.yy");
    this.plannedEnd = null;
    this.plannedStart = null;
    this.lastnodeEnd = null;

    this.reviewOperations = reviewOp;
    this.reviewCycleOperations = reviewCycleOp;
    this.taskOperations = taskOp;
    this.planDeliverCatalogueOperations = planDelCatOp;
    this.holifactory = holiFactory;
    this.projectOperations = projectOperations;
    this.objectOperations = objectOperations;
    this.personDAO = personDAO;
  }

  /**
   * @param taskId
   *          may be <code>null</code>; if null, the document status is shown in the popup
   */
  public void render(XMLWriter writer, XMLWriter popupWriter, int inheight, int inwidth, Integer documentId,
      boolean withNodeDuration, boolean withNodeDelayExtended, boolean withCycleDelay, boolean onlyCurrentNode,
      Integer taskId, boolean oooMode, Integer personId)
  {
    // First loads the document, its last version and the released document, and resolves the
    // review cycle instance. It then draws the timeline, the today line, the background and the
    // bars, and finally writes the popup sections. Both writers are appended to in call order, so
    // the popup text follows the order of the steps below. All drawing state lives in instance
    // fields, so concurrent render calls on one instance would overwrite each other's values.
    if (logger.isDebugEnabled())
      logger.debug("SmallReviewCycleSvgRenderer.render: Width [" + inwidth + "], height [" + inheight + "]");

    // A null task id means a document view: it picks the upload wording in drawEntryNode and
    // enables the version-based popup sections further down.
    showDocumentStatus = (taskId == null);

    oOOMode = oooMode;
    this.height = inheight;
    this.width = inwidth;
    this.showOnlyCurrentNode = onlyCurrentNode;
    this.withNodeDurationLabel = withNodeDuration;
    this.withNodeDelayLabelExtended = withNodeDelayExtended;
    this.withCycleDelayLabel = withCycleDelay;

    DocumentImpl doc = reviewOperations.getDocument(documentId);
    DocumentVersion docVersion = doc.getLastDocumentVersion();
    // Null when the subproject has no active released document list; later branches treat null as
    // "no planned dates".
    ReleasedDocument reldoc = this.getReleasedDocument(doc);
    DocumentsReviewCycleData docCycle = new DocumentsReviewCycleData(doc);

    // get the review cycle instance
    ReleasedObjectList activeObjectList = doc.getDocumentList().getSubProject().getActiveObjectList();

    ReleasedObjectPlanner opRel = objectOperations.getReleasedObjectPlannerFromList(doc.getObjectPlanner().getId(),
        activeObjectList.getId());
    if (opRel == null)
      opRel = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(doc.getObjectPlanner()
          .getId(), doc.getDocumentList().getSubProject().getId());
    ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) opRel.getReviewCycleInstance();

    // take preDuration into account
    int preDuration = cycleInstanceRel.getPreDuration();

    // The popup language follows the requesting person's locale setting, not the project's.
    Person person = personDAO.get(personId);
    Locale locale = new Locale(person.getPersonVariables(false).getUserLocale());
    I18n i18n = I18nFactory.getI18n(locale);

    // A released or fully invalidated version has finished its cycle, so the method stops below
    // without drawing.
    boolean isReleasedOrInvalidatedAll = false;
    if ((docVersion != null) && (docVersion.isReleased() || docVersion.isInvalidatedAll()))
      isReleasedOrInvalidatedAll = true;

    // An invalidated or deleted version still gets bars, but it hides the cycle delay label and
    // reduces the cycle popup to the planned dates.
    boolean isInvalidatedOrDeleted = false;
    if ((docVersion != null) && (docVersion.isDeleted() || docVersion.isInvalidated()))
      isInvalidatedOrDeleted = true;

    // Cell results decide the branch below: a non-empty list leads to done and remaining cells, an
    // empty one to drawEntryNode.
    docCycle.setCellResults(reviewOperations.getReviewCycleCellResults(doc));

    ReviewCycleNodeResult actualNodeResult = null;
    Calendar earliestEndDate = null;
    Project project = doc.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
    // Must run after width is set above and before any coordinate is used, because it fixes the
    // axis, the scale and today's x and picks the holiday calculator.
    setGlobalVariables(project);

    // Project switch that drawDoneCells may still clear when the planned start does not lie after
    // the actual start.
    usePDCStartDate = project.isUsePDCStartDateForTasks();

    // Stops before anything is drawn in two cases: there is neither a version nor a released start
    // date, or the version is released or fully invalidated. Both writers then receive nothing
    // from this call.
    if ((!doc.isVersionSet() && ((reldoc == null) || (reldoc != null && reldoc.getStartDate() == null))) //
        || isReleasedOrInvalidatedAll)
    { // nothing to do here!
      if (logger.isDebugEnabled())
      {
        logger.debug("----------------  " + doc.getName() + " rendering of svg grafic was canceled  -------------------");
        logger.debug("doc.id: " + doc.getId() + " doc.isVersionSet: " + doc.isVersionSet() //
            + " reldoc==null: " + (reldoc == null) //
            + " reldoc.getStartDate: " + (reldoc != null && reldoc.getStartDate() == null) //
            + " isReleasedOrInvalidatedAll: " + isReleasedOrInvalidatedAll);
      }
      return;
    }

    if (logger.isDebugEnabled())
      logger.debug("----------------  " + doc.getName() + " start  -------------------");

    if (logger.isDebugEnabled())
    {
      logger.debug("Drawing timeline: xStart [" + xStart + "], yStart [" + yStart + "], width [" + width + "], lineStyle ["
          + linestyle + "]");
      logger.debug("... startAxis [" + startAxis.getTimeInMillis() + "] --> formatted to ["
          + SvgReviewHelper.getDateFormat(df, startAxis) + "]");
      logger.debug("... endAxis [" + endAxis.getTimeInMillis() + "] --> formatted to ["
          + SvgReviewHelper.getDateFormat(df, endAxis) + "]");
    }
    // add the timeline
    SvgRenderKit.addLine(writer, xStart, yStart + 12, xStart + width, yStart + 12, linestyle);
    SvgRenderKit.addText(writer, 0, yStart + 10, "font-family:verdana; font-size:8px;", SvgReviewHelper.getDateFormat(df,
        startAxis), null);
    SvgRenderKit.addText(writer, xStart + width - 30, yStart + 10, "font-family:verdana; font-size:8px;",
        SvgReviewHelper.getDateFormat(df, endAxis), null);

    if (logger.isDebugEnabled())
    {
      logger.debug("Drawing line to indicate today: xtoDay [" + xtoDay + "], bottom [" + bottom + "]");
      logger.debug("... toDay [" + toDay.getTimeInMillis() + "] --> formatted to ["
          + SvgReviewHelper.getDateFormat(df, toDay) + "]");
    }
    // add today line
    SvgRenderKit.addLine(writer, xtoDay, yStart + 12, xtoDay, bottom, linestyle);
    SvgRenderKit.addText(writer, width / 2 - 10, yStart + 10, "font-family:verdana; font-size:8px;", SvgReviewHelper
        .getDateFormat(df, toDay), null);
    // add background, shows time available

    drawBackground(writer, docCycle, reldoc, activeObjectList);

    // get the actual cell and all done nodes in order to draw what it has been done
    if (!isReleasedOrInvalidatedAll && docCycle.getCellResults() != null && (docCycle.getCellResults().size() > 0))
    {
      // Done bars come first; their last node, end date and right x are then handed to
      // drawRemainingCells, which returns the projected end of the whole cycle.
      actualNodeResult = drawDoneCells(writer, docCycle.getCellResults(), activeObjectList, cycleInstanceRel, popupWriter,
          i18n);
      earliestEndDate = drawRemainingCells(writer, actualNodeResult, doc, lastnodeEnd, currentXnodeEnd, activeObjectList,
          docCycle.getCellResults());
    }
    else
    {
      // Without cell results the cycle has not started; the entry-node path needs the released
      // document for its planned start.
      if (reldoc != null)
        drawEntryNode(writer, reldoc, activeObjectList, popupWriter, i18n);
    }

    Task task = null;
    if (taskId != null)
      task = taskOperations.getTask(taskId);

    // The overall delay needs both a planned end from drawBackground and a projected end from
    // drawRemainingCells.
    if ((plannedEnd != null) && (earliestEndDate != null) && (docCycle.getCellResults() != null)
        && (docCycle.getCellResults().size() > 0))
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("project localisation "
            + doc.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getLocalisation()
                .getCountry().getCode2());
        logger.debug("review cycle's planned end " + SvgReviewHelper.getDateFormat(df, plannedEnd));
        logger.debug("review cycle's earliest end  " + SvgReviewHelper.getDateFormat(df, earliestEndDate));
      }

      // take preDuration into account
      if (preDuration > 0 && taskOperations.isReversePreduration())
      {
        // Moves the projected end preDuration working days later before the comparison, so the
        // reversed pre-duration counts as part of the cycle.
        earliestEndDate = holiCalc.addWorkingDays(earliestEndDate, preDuration);
      }
      // Working days between projected and planned end; the popup wording treats a negative value
      // as late, and the label turns red for it.
      int reviewCycleDelay = holiCalc.getWorkingDaysBetween(earliestEndDate, plannedEnd);

      if (logger.isDebugEnabled())
        logger.debug("review cycle's delay " + reviewCycleDelay);

      // show delay of the whole review cycle
      if (withCycleDelayLabel && !isInvalidatedOrDeleted)
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("Drawing text, case withCycleDelayLabel and not isInvalidatedOrDeleted");
          logger.debug("... xEnd [" + xEnd + "], bottom [" + bottom + "], height_bar [" + height_bar + "], reviewCycleDelay ["
              + reviewCycleDelay + "]");
        }
        // Overall delay number 10 px left of the right end, 8 px above the bar row.
        SvgRenderKit.addText(writer, xEnd - 10, bottom - height_bar - 8, "font-family:verdana; font-size:10px;"
            + (reviewCycleDelay < 0 ? "stroke:red;" : "stroke:blue;"), Integer.toString(reviewCycleDelay), null);
      }
      // isInvalidatedOrDeleted limits the cycle popup to the planned dates, and a missing task id
      // selects the current-position flag.
      evalPopupCycleProgress(popupWriter, reldoc.getStartDate(), reldoc.getEndDate(), reviewCycleDelay,
          TapestryI18nHelper.getLocalizedString(docVersion.getActualReviewCycleNode().getReviewCycleCell().getName())
          , TapestryI18nHelper.getLocalizedString(docVersion.getActualReviewCycleNode().getName())
          , taskId == null, isInvalidatedOrDeleted, i18n);
    }

    // Document view: the first task of the last version supplies the optimal and contractual
    // deadlines, and the action wording depends on urgency from drawBackground.
    if (task == null && docVersion != null)
    {
      String nodeName = TapestryI18nHelper.getLocalizedString(docVersion.getActualReviewCycleNode().getName());

      List<DocumentVersionTask> tasks = taskOperations.getTasksOfDocumentVersion(docVersion.getId());
      if (tasks != null && !tasks.isEmpty())
      {
        DocumentVersionTask dTask = tasks.get(0);
        evalPopupActions(popupWriter, dTask.getOptimalDeadline(), dTask.getContractualDeadline(), urgency, nodeName, i18n);
      }
    }

    // Document view with a version: writes the current node, its open reviews and the participants
    // who still owe them.
    if (task == null && docVersion != null)
      evalPopupDocumentVersionStatus(popupWriter, docVersion, i18n);

    // Start of the cycle, no document version available yet.
    // The planner is taken from the review cycle entry task.
    if (task == null && docVersion == null)
    {
      ReviewCycleEntryTask rtask = taskOperations.getReviewCycleEntryTask(doc.getId());
      if (reldoc == null)
      {
        if (oOOMode)
          popupWriter.printRaw(i18n.tr("\nDer Planlieferkatalog zu diesem Dokument ist nicht freigegeben!"));
        else
        {
          popupWriter.beginEmpty("br");
          popupWriter.print(i18n.tr("Der Planlieferkatalog zu diesem Dokument ist nicht freigegeben!"));
        }
      }
      if (rtask != null)
        evalPlanner(popupWriter, rtask, doc.getObjectPlanner(), i18n);
    }

    // Task view: only a document version task carries the deadlines needed for the action hints;
    // no node name is passed, so the hint speaks of the task.
    if (taskId != null && (task instanceof DocumentVersionTask))
      evalPopupActions(popupWriter, ((DocumentVersionTask) task).getOptimalDeadline(), ((DocumentVersionTask) task)
          .getContractualDeadline(), urgency, null, i18n);
  }

  /**
   * Sets up the drawing window for one render. The axis runs from 30 days before to 30 days after
   * now, the scale comes from the current width, and the drawing cursors are reset. Example: if
   * calculateDaysToDraw returns 60 for a 300 px width, each day takes 5 px and today lands near x
   * 150.
   */
  private void setGlobalVariables(Project project)
  {
    endAxis = Calendar.getInstance();
    endAxis.add(Calendar.DAY_OF_MONTH, 30);
    // startAxis is cloned from endAxis so both carry the same time of day.
    startAxis = (Calendar) endAxis.clone();
    startAxis.add(Calendar.DAY_OF_MONTH, -60);
    toDraw = SvgReviewHelper.calculateDaysToDraw(startAxis, endAxis); // define draw areal

    height = HEIGHT;
    xStart = 0;
    yStart = 0;
    bottom = yStart + height;
    placePerUnit = width / toDraw;
    // Rebuilds width from the per-day scale so that whole days fill the plot and the right edge
    // maps to endAxis.
    width = placePerUnit * toDraw;
    xEnd = xStart + width;
    // The cursors are reset here because the instance keeps them between calls; drawDoneCells and
    // drawRemainingCells continue from these values.
    currentXnodeEnd = 0;
    lastnodeEnd = null;
    toDay = Calendar.getInstance();
    xtoDay = SvgReviewHelper.getXPositionFromDate(startAxis, toDay, placePerUnit) + xStart;

    // Holiday calculator chosen for the project, used for every working-day step in this render.
    holiCalc = holifactory.getInstance(project);
  }

  private ReleasedDocument getReleasedDocument(DocumentImpl document)
  {
    // Looks the document up in the subproject's active released document list; returns null when
    // there is no such list.
    ReleasedDocumentList rdl = document.getDocumentList().getSubProject().getActiveDocumentList();
    if (rdl != null)
      return planDeliverCatalogueOperations.getReleasedDocumentFromList(document.getId(), rdl.getId());
    return null;
  }

  /**
   * Draws the done and the current nodes of all cell results and writes the
   * progress of the last node to the popup.
   * 
   * @return the last drawn node result
   */
  private ReviewCycleNodeResult drawDoneCells(IMarkupWriter writer, List<ReviewCycleCellResult> cellResults,
      ReleasedObjectList objectList, ReviewCycleInstanceRelease cycleInstanceRel, XMLWriter popupWriter, I18n i18n)
  {
    // Walks the cell results in order. For each node result inside the visible window it draws the
    // actual span and any late part in red. For the open node it draws a bar up to today or to the
    // contractual deadline and adds a delay label at the today line. It leaves lastnodeEnd and
    // currentXnodeEnd set for drawRemainingCells and writes the last drawn node's deadline and
    // delay to the popup.
    if (logger.isDebugEnabled())
    {
      logger.debug("================================================");
      logger.debug("drawDoneCells");
      logger.debug("================================================");
    }
    ReviewCycleNodeResult lastNodeResult = null;
    Calendar lastContractualDeadline = null;
    int lastNodeDelay = 0;
    boolean firstNotEmptyNode = true;
    boolean lastDocumentVersionHasCellResult = false;

    if (cellResults.size() > 0)
    {
      // check if the last document version has cell results; we need this
      // information to check whether the last node result is invalidated
      DocumentVersion possibleLastVersion = reviewOperations.getDocumentVersion(cellResults.get(cellResults.size() - 1)
          .getDocumentVersion().getId());
      lastDocumentVersionHasCellResult = possibleLastVersion.isLastDocumentVersion();

      actualStartOfReviewCycle = DateHelper.getCalendar(cellResults.get(0).getDocumentArrivalDate());
    }

    // the planned start is only used if it lies after the actual start
    if (usePDCStartDate && (plannedStart == null || !plannedStart.after(actualStartOfReviewCycle)))
    {
      usePDCStartDate = false;
    }

    for (ReviewCycleCellResult cellResult : cellResults)
    {
      if (logger.isDebugEnabled())
        logger.debug("... Processing cellResultId [" + cellResult.getId() + "]");

      // Skips an unfinished cell result linked to neither a previous nor a next cell, but only
      // when other cell results exist.
      if ((!cellResult.isFinished()
          && ((cellResult.getPreviousReviewCycleCell() == null) && (cellResult.getNextReviewCycleCell() == null)) //
          && ((cellResults.size() > 1))) //
          || cellResult == null)
        continue;

      // lastIndexOf compares with equals, so this is true for the result at the end of the list.
      boolean lastCellResult = (cellResults.lastIndexOf(cellResult) == cellResults.size() - 1);

      String cellColor = cellResult.getReviewCycleCell().getSvgColor();
      // Option ids of the cycle that mark a node as empty, as invalidated by a new version, or as
      // deleted; each node's result option is compared with them below.
      int emptyNodeOptionId = cellResult.getReviewCycleCell().getReviewCycle().getEmptyNodeOption().getId();
      int invalidateNodeOptionId = cellResult.getReviewCycleCell().getReviewCycle().getDocumentVersionInvalidationOption()
          .getId();
      int deletedNodeOptionId = cellResult.getReviewCycleCell().getReviewCycle().getDocumentVersionDeletedOption().getId();

      // A cell that left before the axis start lies off the chart and is skipped with all its
      // nodes; an open cell with no departure date is always processed.
      if ((cellResult.getDocumentDepartureDate() == null)
          || (DateHelper.getCalendar(cellResult.getDocumentDepartureDate()).after(startAxis)))
      {
        ArrayList<ReviewCycleNodeResult> nodeResults = (ArrayList<ReviewCycleNodeResult>) cellResult
            .getReviewCycleNodeResultsSortedByPosition(true);
        for (ReviewCycleNodeResult nodeResult : nodeResults)
        {
          if (logger.isDebugEnabled())
            logger.debug("...... Processing nodeResult [" + nodeResult.getId() + "]");

          boolean isLastNodeResult = nodeResults.lastIndexOf(nodeResult) == nodeResults.size() - 1;

          // Free nodes are never drawn here.
          if (nodeResult.getReviewCycleNode().isFree())
            continue;

          // True for nodes of the last cell result whose option is the invalidation or deletion
          // option, and for every node of that cell when it belongs to an older version. Such
          // nodes are drawn as if still running.
          boolean lastCellResultIsInvalidated = (lastCellResult && (nodeResult.getReviewCycleResultOption() != null) && (nodeResult
              .getReviewCycleResultOption().getId().equals(invalidateNodeOptionId)
              || nodeResult.getReviewCycleResultOption().getId().equals(deletedNodeOptionId)))
              || (lastCellResult && !lastDocumentVersionHasCellResult);

          // A node is drawn when its result is not the empty option and it left inside the window
          // or has not left yet; an invalidated end in the last cell is drawn regardless. The &&
          // binds before the final ||.
          if (((nodeResult.getReviewCycleResultOption() == null) || !nodeResult.getReviewCycleResultOption().getId().equals(
              emptyNodeOptionId))
              && ((nodeResult.getDocumentDepartureDate() == null) || DateHelper.getCalendar(
                  nodeResult.getDocumentDepartureDate()).after(startAxis)) || lastCellResultIsInvalidated)
          {
            int nodesDelay = 0;
            Calendar nodeStart = DateHelper.getCalendar(nodeResult.getDocumentArrivalDate());
            // Only the first non-empty node, and only while unfinished, starts at the planned
            // start instead of its arrival date.
            if (!nodeResult.isFinished() && firstNotEmptyNode && usePDCStartDate)
            {
              nodeStart = plannedStart;
            }
            firstNotEmptyNode = false;

            double XnodeStart;
            double XnodeEnd;
            int duration;
            // Departure date as checked by the helper; null is treated throughout this loop as a
            // node still in progress.
            Calendar actualNodeEnd = ReviewCycleNodeInstanceHelper.verifyDocumentDepartureDate(nodeResult);

            Calendar contractualDeadline, nodeEnd = null;

            // Deadlines are computed against the object list that was active when the node was
            // left, with the current one as fallback.
            ReleasedObjectList relObjectListValidOnNodeDeparture = nodeResult.getActiveObjectListOfDocumentDeparture() != null ? //
                (ReleasedObjectList) nodeResult.getActiveObjectListOfDocumentDeparture() //
                : objectList;
            // Returns the contractual deadline, the delay in working days (negative when late, as
            // the red drawing below shows) and the planned duration.
            Triple<Calendar, Integer, Integer> nodesData = ReviewCycleNodeInstanceHelper.calcDelayOfActualNode(objectOperations,
                taskOperations, reviewOperations, holiCalc, nodeResult, nodeStart, false,
                relObjectListValidOnNodeDeparture);
            contractualDeadline = nodesData.getFirst();
            nodesDelay = nodesData.getSecond();
            duration = nodesData.getThird();

            // Invalidated end node: its finished span and late part are drawn first. It is then
            // restarted at its end with a new deadline of actual end plus duration, so the common
            // code below draws a follow-on bar with a delay measured from today. Example: if
            // actual end plus 5 working days lies 2 working days ahead of today, the delay becomes
            // 2.
            if (lastCellResultIsInvalidated && isLastNodeResult)
            {
              if (nodesDelay < 0)
                nodeEnd = contractualDeadline;
              else
                nodeEnd = actualNodeEnd;

              XnodeStart = (nodeStart != null && nodeStart.after(startAxis)) ? SvgReviewHelper.getXPositionFromDate(startAxis,
                  nodeStart, placePerUnit)
                  + xStart : xStart;
              XnodeEnd = (nodeEnd != null) ? SvgReviewHelper.getXPositionFromDate(startAxis, nodeEnd, placePerUnit) + xStart
                  : xtoDay;
              currentXnodeEnd = XnodeEnd;

              if (logger.isDebugEnabled())
                logger.debug("......... axisStart [" + startAxis + "], placePerUnit [" + placePerUnit + "], xStart [" + xStart
                    + "], xToday [" + xtoDay + "], XnodeStart [" + XnodeStart + "] ==> Setting XnodeEnd [" + XnodeEnd + "]");

              int typeOfEdges = SvgReviewHelper.calculateTypeOfEdges(nodeResult.getReviewCycleNode(),
                  "[DrawDoneCells] ", (nodesDelay < 0) || (actualNodeEnd == null));

              // The finished span is drawn when it does not start on today's x and only the
              // current node is not requested; a node without departure is drawn regardless of
              // that flag.
              if (XnodeStart != xtoDay && actualNodeEnd != null && !showOnlyCurrentNode)
              {
                if (logger.isDebugEnabled())
                {
                  logger.debug("Clause 'draw done nodes checking the showOnlyCurrentNode flag', if-clause");
                  logger.debug("... XnodeStart [" + XnodeStart + "], nodeEnd ["
                      + ((nodeEnd != null) ? nodeEnd.getTimeInMillis() : "null") + "], toDay [" + toDay + "], height_bar ["
                      + height_bar + "], cellColor [" + cellColor + "], duration [" + duration + "], typeOfEdges ["
                      + typeOfEdges + "]");
                }
                double heigth = height_bar / 2;
                double endY = height_bar;
                drawNode(writer, XnodeStart, (nodeEnd != null) ? nodeEnd : toDay, heigth, endY, cellColor, false, duration,
                    typeOfEdges);
              }
              else if (XnodeStart != xtoDay && actualNodeEnd == null)
              {
                // In diesem Fall werden auf keinen Fall Lücken gezeichnet, wenn nodeEnd == null
                if (logger.isDebugEnabled())
                {
                  logger.debug("Clause 'draw done nodes checking the showOnlyCurrentNode flag', else-clause");
                  logger.debug("... XnodeStart [" + XnodeStart + "], nodeEnd ["
                      + ((nodeEnd != null) ? nodeEnd.getTimeInMillis() : "null") + "], toDay [" + toDay + "], height_bar ["
                      + height_bar + "], cellColor [" + cellColor + "], duration [" + duration + "], typeOfEdges ["
                      + typeOfEdges + "]");
                }
                double heigth = height_bar / 2;
                double endY = height_bar;
                drawNode(writer, XnodeStart, (nodeEnd != null) ? nodeEnd : toDay, heigth, endY, cellColor, false, duration,
                    typeOfEdges);
              }

              XnodeStart = XnodeEnd;

              // Red half-transparent segment from the contractual deadline to the actual end,
              // showing how late the node left; its edge type is the difference of the two
              // computed edge types.
              if (actualNodeEnd != null && nodesDelay < 0)
              {
                nodeEnd = actualNodeEnd;
                int typeOfEdges2 = SvgReviewHelper.calculateTypeOfEdges(nodeResult.getReviewCycleNode(), "[DrawDoneCells] ",
                    false);

                if (!showOnlyCurrentNode)
                {
                  if (logger.isDebugEnabled())
                  {
                    logger.debug("draw the delayed not section of done nodes");
                    logger.debug("... XnodeStart [" + XnodeStart + "], nodeEnd ["
                        + ((nodeEnd != null) ? nodeEnd.getTimeInMillis() : "null") + "], toDay [" + toDay + "], height_bar ["
                        + height_bar + "]");
                  }
                  double heigth = height_bar / 2;
                  double endY = height_bar;
                  drawNode(writer, XnodeStart, (nodeEnd != null) ? nodeEnd : toDay, heigth, endY, "#ff0000; opacity:0.5",
                      false, nodesDelay, typeOfEdges2 - typeOfEdges);
                }
              }
              nodeStart = nodeEnd;
              // New deadline for the restarted bar: actual end plus the planned duration in
              // working days.
              contractualDeadline = holiCalc.addWorkingDays(actualNodeEnd, duration);
              nodesDelay = holiCalc.getWorkingDaysBetween(toDay, contractualDeadline);
            }

            lastContractualDeadline = contractualDeadline;
            lastNodeDelay = nodesDelay;

            // Open node or invalidated end: the bar ends today when the node is in time and
            // usePDCStartDate is off, otherwise at the contractual deadline. drawRemainingCells
            // then adds the remaining days or the red stretch up to today.
            if (actualNodeEnd == null || (lastCellResultIsInvalidated && isLastNodeResult))
            {
              if (logger.isDebugEnabled())
                logger.debug("node delay=" + nodesDelay + " contractualDeadline: "
                    + SvgReviewHelper.getDateFormat(df, contractualDeadline));
              if(nodesDelay >= 0 && !usePDCStartDate)
                nodeEnd = toDay;
              else
                nodeEnd = contractualDeadline;
              
              if (withNodeDelayLabelExtended)
              {
                // draw the delay word wise
                String nodesDelayStr = "";
                // Example: -3 gives the "3 days ago" wording and 3 the "in 3 days" wording, while
                // -1, 1 and 0 use their own singular and today texts.
                if ((nodesDelay < -1) || (nodesDelay > 1))
                {
                  nodesDelayStr += (nodesDelay < -1) ? String.format(i18n.tr("vor %s Tagen"), String.valueOf(Math
                      .abs(nodesDelay))) : String.format(i18n.tr("in %s Tagen"), String.valueOf(Math.abs(nodesDelay)));
                }
                else
                  nodesDelayStr += (nodesDelay == -1) ? i18n.tr("vor 1 Tag") : nodesDelay == 1 ? i18n.tr("in 1 Tag") : i18n
                      .tr("heute");

                if (logger.isDebugEnabled())
                {
                  logger.debug("Drawing text, case withNodeDelayLabelExtended");
                  logger.debug("... xtoDay [" + xtoDay + "], withNodeDelayLabelExtended [" + withNodeDelayLabelExtended
                      + "], bottom [" + bottom + "], height_bar [" + height_bar + "], nodesDelay [" + nodesDelay
                      + "], nodesDelayStr [" + nodesDelayStr + "]");
                }
                // Label 40 px left of the today line, 8 px above the bar row, red when late.
                SvgRenderKit.addText(writer, xtoDay - (withNodeDelayLabelExtended ? 40 : 20), bottom - height_bar - 8,
                    "font-family:verdana; font-size:12px;" + (nodesDelay < 0 ? "stroke:red;" : "stroke:black;"), nodesDelayStr,
                    null);
              }
              else
              {
                if (logger.isDebugEnabled())
                {
                  logger.debug("Drawing text, case NOT withNodeDelayLabelExtended");
                  logger.debug("... xtoDay [" + xtoDay + "], bottom [" + bottom + "], height_bar [" + height_bar
                      + "], nodesDelayStr [" + Integer.toString(nodesDelay) + "]");
                }
                // Plain variant: the signed day count 20 px left of the today line, red when
                // negative and black otherwise.
                SvgRenderKit.addText(writer, xtoDay - 20, bottom - height_bar - 8, "font-family:verdana; font-size:12px;"
                    + (nodesDelay < 0 ? "stroke:red;" : "stroke:black;"), Integer.toString(nodesDelay), null);
              }
            }
            else // draw finished nodes
            {
              // Finished node: a late node's bar stops at its deadline and the late part is added
              // below; a timely node ends at its actual departure.
              if (nodesDelay < 0)
                nodeEnd = contractualDeadline;
              else
                nodeEnd = actualNodeEnd;
            }
            // Starts before the axis are clipped to xStart; a missing end falls back to today's x.
            XnodeStart = (nodeStart != null && nodeStart.after(startAxis)) ? SvgReviewHelper.getXPositionFromDate(startAxis,
                nodeStart, placePerUnit)
                + xStart : xStart;
            XnodeEnd = (nodeEnd != null) ? SvgReviewHelper.getXPositionFromDate(startAxis, nodeEnd, placePerUnit) + xStart
                : xtoDay;
            currentXnodeEnd = XnodeEnd;

            if (logger.isDebugEnabled())
              logger.debug(i18n.tr("Knoten") + " "
                  + TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) + " "
                  + i18n.tr("Start:") + " " + SvgReviewHelper.getDateFormat(df, nodeStart) + " " + i18n.tr("End:") + " "
                  + SvgReviewHelper.getDateFormat(df, nodeEnd) + i18n.tr("postition") + " "
                  + nodeResult.getReviewCycleNode().getPosition());

            // The edge flag is raised for late or open nodes and for an invalidated end that is
            // not late.
            int typeOfEdges = SvgReviewHelper.calculateTypeOfEdges(nodeResult.getReviewCycleNode(), "[DrawDoneCells] ",
                (nodesDelay < 0) || (actualNodeEnd == null)
                    || (lastCellResultIsInvalidated && isLastNodeResult && nodesDelay >= 0));

            if (logger.isDebugEnabled())
            {
              logger.debug("draw done nodes checking the showOnlyCurrentNode flag");
              logger.debug("XnodeStart [" + XnodeStart + "], nodeEnd [" + ((nodeEnd != null) ? nodeEnd.getTimeInMillis() : "null")
                  + "], toDay [" + toDay.getTimeInMillis() + "], height_bar [" + height_bar + "], duration [" + duration
                  + "], typeOfEdges [" + typeOfEdges + "]");
            }
            // Finished nodes are drawn unless they start on today's x or only the current node is
            // wanted; the open node and the invalidated end are drawn in every case.
            if (XnodeStart != xtoDay && actualNodeEnd != null && !showOnlyCurrentNode)
            {
              double heigth = height_bar / 2;
              double endY = height_bar;
              drawNode(writer, XnodeStart, (nodeEnd != null) ? nodeEnd : toDay, heigth, endY, cellColor, false, duration,
                  typeOfEdges);
            }
            // draw actual cell Node evenmore, since this is the last node result in case of invalidation
            else if ((actualNodeEnd == null) || (lastCellResultIsInvalidated && isLastNodeResult))
            {
              double heigth = height_bar / 2;
              double endY = height_bar;
              drawNode(writer, XnodeStart, (nodeEnd != null) ? nodeEnd : toDay, heigth, endY, cellColor, false, duration,
                  typeOfEdges);
            }

            // start of a new node
            XnodeStart = XnodeEnd;

            // Late part of a finished node, drawn in red from its deadline to the actual end, or
            // to today for an invalidated end.
            if (actualNodeEnd != null && nodesDelay < 0 && !showOnlyCurrentNode)
            {
              if (lastCellResultIsInvalidated && isLastNodeResult)
              {
                nodeEnd = toDay;
              }
              else
              {
                nodeEnd = actualNodeEnd;
              }

              int typeOfEdges2 = SvgReviewHelper.calculateTypeOfEdges(nodeResult.getReviewCycleNode(), "[DrawDoneCells] ",
                  false);

              if (logger.isDebugEnabled())
              {
                logger.debug("draw the delayed node section of done nodes");
                logger.debug("XnodeStart [" + XnodeStart + "], nodeEnd ["
                    + ((nodeEnd != null) ? nodeEnd.getTimeInMillis() : "null") + "], toDay [" + toDay.getTimeInMillis()
                    + "], height_bar [" + height_bar + "], duration [" + duration + "], typeOfEdges [" + typeOfEdges + "]");
              }

              double heigth = height_bar / 2;
              double endY = height_bar;

              drawNode(writer, XnodeStart, (nodeEnd != null) ? nodeEnd : toDay, heigth, endY, "#ff0000; opacity:0.5", false,
                  nodesDelay, typeOfEdges2 - typeOfEdges);
            }

            // Kept as the hand-over to drawRemainingCells via render; only drawn nodes update
            // them.
            lastNodeResult = nodeResult;
            lastnodeEnd = nodeEnd;

          }

          // A non-empty result also ends the planned-start case, even when the node lay outside
          // the window and was not drawn.
          if ((nodeResult.getReviewCycleResultOption() != null)
              && !nodeResult.getReviewCycleResultOption().getId().equals(emptyNodeOptionId))
          {
            firstNotEmptyNode = false;
          }
        }
      }
      // Once the first processed cell is done, the planned start can no longer apply to later
      // cells.
      firstNotEmptyNode = false;

    } // foreach cell

    // The popup gets the deadline and delay of the last drawn node; nothing is written when no
    // node was drawn.
    if (lastContractualDeadline != null)
      evalPopupTaskNodeProgress(popupWriter, lastContractualDeadline, lastNodeDelay, i18n);

    return lastNodeResult;
  }

  /**
   * Draws the rest of the current node, the remaining nodes of the current cell
   * and the following cells on the default path.
   * 
   * @return the expected end of the review cycle
   */
  private Calendar drawRemainingCells(IMarkupWriter writer, ReviewCycleNodeResult lastNodeResult, DocumentImpl document,
      Calendar lastNodeEnd, double lastXnodeEnd, ReleasedObjectList objectList, List<ReviewCycleCellResult> cellResults)
  {
    // Projects the rest of the cycle from drawDoneCells' hand-over. It finishes the current node
    // and draws the planned durations of the later nodes in the current cell. It then continues
    // into following cells as long as each is reached over a default connection. Each bar starts
    // at the previous bar's returned x, and each projected end is the previous one plus the node's
    // duration in working days. The returned date is the projected end that render compares with
    // the planned end.
    if (logger.isDebugEnabled())
    {
      logger.debug("================================================");
      logger.debug("drawRemainingCells");
      logger.debug("================================================");
    }

    Calendar desiredNodeEnd = lastNodeEnd;
    String cellColor;
    double XnodeStart = lastXnodeEnd;
    int typeOfEdges;
    int nodeDelay = 0;

    if (logger.isDebugEnabled())
      logger.debug("... lastNodeEnd [" + ((lastNodeEnd != null) ? lastNodeEnd.getTimeInMillis() : "null")
          + "], lastXnodeEnd [" + lastXnodeEnd + "]");
    // Same cycle-instance lookup as in render, repeated here against the given object list.
    ReleasedObjectPlanner opRel = objectOperations.getReleasedObjectPlannerFromList(document.getObjectPlanner().getId(),
        objectList.getId());
    if (opRel == null)
      opRel = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(document.getObjectPlanner()
          .getId(), document.getDocumentList().getSubProject().getId());
    ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) opRel.getReviewCycleInstance();

    ReviewCycleCellInstanceRelease cellInstanceRelease = null;
    cellColor = null;
    typeOfEdges = 0;

    // Without a last node, nothing of the current cell is drawn. The later cell loop also never
    // starts, because no current cell instance is known, so lastNodeEnd is returned unchanged.
    if (lastNodeResult != null)
    {
      boolean lastCellResult = cellResults.lastIndexOf(lastNodeResult.getReviewCycleCellResult()) == cellResults.size() - 1;
      int emptyNodeOptionId = cycleInstanceRel.getReviewCycle().getEmptyNodeOption().getId();
      int invalidateNodeOptionId = cycleInstanceRel.getReviewCycle().getDocumentVersionInvalidationOption().getId();
      int deletedNodeOptionId = cycleInstanceRel.getReviewCycle().getDocumentVersionDeletedOption().getId();
      // Only the invalidation or deletion option of the last node counts here.
      boolean lastCellResultIsInvalidated = (lastCellResult && (lastNodeResult.getReviewCycleResultOption() != null) && (lastNodeResult
          .getReviewCycleResultOption().getId() == invalidateNodeOptionId || lastNodeResult.getReviewCycleResultOption()
          .getId() == deletedNodeOptionId));

      // The current node's cell in the released cycle instance supplies the colour and its
      // position-sorted node instances.
      cellInstanceRelease = (ReviewCycleCellInstanceRelease) cycleInstanceRel.getReviewCycleCellInstanceByCellId(lastNodeResult
          .getReviewCycleNode().getReviewCycleCell().getId());

      cellColor = cellInstanceRelease.getReviewCycleCell().getSvgColor();

      boolean allPreviousNodesAreNotEmpty = true;
      // der letzte Knoten im Verbund steht auf "Leer",
      // aber wenn ein voherhiegender Knoten nicht "Leer" steht,
      // bekommt er zwar überall auf der Gantalinie eine Beschriftung
      // darf aber nicht am Ende weiter Strichlieren
      ReviewCycleResultOption emptyNodeOption = lastNodeResult.getReviewCycleCellResult().getReviewCycleCell()
          .getReviewCycle().getEmptyNodeOption();
      ArrayList<ReviewCycleNodeResult> reviewCycleNodeResults = (ArrayList<ReviewCycleNodeResult>) lastNodeResult
          .getReviewCycleCellResult().getReviewCycleNodeResultsSortedByPosition(true);

      for (ReviewCycleNodeResult reviewCycleNodeResult : reviewCycleNodeResults)
      {
        if (reviewCycleNodeResult.isFinished() && !reviewCycleNodeResult.getReviewCycleNode().isEndNode())
        {
          allPreviousNodesAreNotEmpty &= (reviewCycleNodeResult.getReviewCycleResultOption().getValue() != emptyNodeOption
              .getValue());
        }
      }

      if (lastCellResultIsInvalidated)
      {
        // Invalidated end: the remaining days run from today to actual end plus planned duration,
        // the same restart drawDoneCells applied.
        Calendar actualNodeEnd = ReviewCycleNodeInstanceHelper.verifyDocumentDepartureDate(lastNodeResult);
        ReviewCycleNodeInstanceRelease nodeInstanceRel = reviewOperations.getReleasedReviewCycleNodeInstance3(lastNodeResult
            .getReviewCycleNode().getId(), cycleInstanceRel.getId());
        int duration = nodeInstanceRel.getDuration();
        Calendar contractualDeadline = holiCalc.addWorkingDays(actualNodeEnd, duration);
        nodeDelay = holiCalc.getWorkingDaysBetween(toDay, contractualDeadline);
      }

      else
      {
        // Otherwise the helper's delay for the open node, computed without a replacement start
        // date.
        nodeDelay = ReviewCycleNodeInstanceHelper.calcDelayOfActualNode(objectOperations, taskOperations,
            reviewOperations, holiCalc, lastNodeResult, null, false, objectList).getSecond();
      }
      // Right edge rounded when the node closes its cell.
      typeOfEdges = lastNodeResult.getReviewCycleNode().isEndOfCell() ? 1 : 0;
    }

    if (lastNodeResult != null && !lastNodeResult.getReviewCycleNode().isFree())
    {
      // If node in time draw the remaining days
      if (nodeDelay >= 0)
      {
        if (logger.isDebugEnabled())
          logger.debug("node in time, delay=" + nodeDelay);

        // With the planned start in use, the open bar already ends at its deadline; nothing is
        // added, and the projection continues from there.
        if (!usePDCStartDate)
        {
          desiredNodeEnd = holiCalc.addWorkingDays(desiredNodeEnd, nodeDelay);

          if (logger.isDebugEnabled())
          {
            logger.debug("Finish actual node, if-clause");
            logger.debug("XnodeStart [" + XnodeStart + "], desiredNodeEnd [" + desiredNodeEnd.getTimeInMillis()
                + "], height_bar [" + height_bar + "], cellColor [" + cellColor + "], nodeDelay [" + nodeDelay
                + "], typeOfEdges [" + typeOfEdges + "]");
          }
          double heigth = height_bar / 2;
          double endY = height_bar;
          XnodeStart = drawNode(writer, XnodeStart, desiredNodeEnd, heigth, endY, cellColor + "; opacity:0.7", true,
              nodeDelay, typeOfEdges);
        }
      }
      else
      {
        // If node delayed draw to today
        if (logger.isDebugEnabled())
          logger.debug("node delayed, delay=" + nodeDelay);

        // Late: a red stretch runs from the deadline to today, and the following nodes are
        // projected from today.
        desiredNodeEnd = toDay;

        if (logger.isDebugEnabled())
        {
          logger.debug("Finish actual node, else-clause");
          logger.debug("XnodeStart [" + XnodeStart + "], desiredNodeEnd [" + desiredNodeEnd.getTimeInMillis()
              + "], height_bar [" + height_bar + "], cellColor [" + cellColor + "], nodeDelay [" + nodeDelay
              + "], typeOfEdges [" + typeOfEdges + "]");
        }
        double heigth = height_bar / 2;
        double endY = height_bar;

        XnodeStart = drawNode(writer, XnodeStart, desiredNodeEnd, heigth, endY, "#ff0000; opacity:0.5", false, nodeDelay,
            typeOfEdges);
      }
    }

    if (logger.isDebugEnabled())
      logger.debug("About to enter section 'finish actual cell'");
    ArrayList<ReviewCycleNodeInstanceRelease> nodeInstances = null;
    if (lastNodeResult != null && cellInstanceRelease != null)
    {
      nodeInstances = (ArrayList<ReviewCycleNodeInstanceRelease>) cellInstanceRelease
          .getReviewCycleNodeInstancesSortedByPosition();

      if (logger.isDebugEnabled())
        logger.debug("... Having lastNodeResult and cellInstanceRelease; found [" + nodeInstances.size() + "] nodeInstances.");

      // finish actual cell
      for (int i = lastNodeResult.getReviewCycleNode().getPosition(); i < nodeInstances.size(); i++)
      {
        ReviewCycleNodeInstanceRelease nodeInstanceRel = nodeInstances.get(i);

        if (logger.isDebugEnabled())
        {
          logger.debug("...... Processing nodeInstanceRel [" + nodeInstanceRel.getId() + "], position ["
              + nodeInstanceRel.getReviewCycleNode().getPosition() + "], lastNodeResult.node.position ["
              + lastNodeResult.getReviewCycleNode().getPosition() + "], count [" + nodeInstances.size() + "]");
          logger.debug("......... Position count [" + nodeInstanceRel.getReviewCyclePositions().size() + "], isEndCell ["
              + cellInstanceRelease.getReviewCycleCell().isEndCell() + "], duration [" + nodeInstanceRel.getDuration()
              + "], nodeId [" + nodeInstanceRel.getReviewCycleNode().getId() + "], isEndNode ["
              + nodeInstanceRel.getReviewCycleNode().isEndNode() + "]");
        }

        // isFree-Knoten nicht zeichnen, muss hier nicht abgefragt werden, da position
        // 0 ist
        if ((nodeInstanceRel.getReviewCyclePositions().size() > 0)
            || (!cellInstanceRelease.getReviewCycleCell().isEndCell() && nodeInstanceRel.getReviewCycleNode().isEndNode()))
        {
          // The duration is added even when drawing is suppressed, so the projected end stays
          // complete with showOnlyCurrentNode.
          desiredNodeEnd = holiCalc.addWorkingDays(desiredNodeEnd, nodeInstanceRel.getDuration());

          if (logger.isDebugEnabled())
            logger.debug("......... desiredNodeEnd ["
                + ((desiredNodeEnd != null) ? desiredNodeEnd.getTimeInMillis() : "null") + "], showOnlyCurrentNode ["
                + showOnlyCurrentNode + "]");

          if (!showOnlyCurrentNode)
          {
            typeOfEdges = nodeInstanceRel.getReviewCycleNode().isEndOfCell() ? 1 : 0;

            if (logger.isDebugEnabled())
            {
              logger.debug("......... FinishActualCell");
              logger.debug("......... XnodeStart [" + XnodeStart + "], desiredNodeEnd ["
                  + desiredNodeEnd.getTimeInMillis() + "], height_bar [" + height_bar + "], cellColor [" + cellColor
                  + "], nodeDelay [" + nodeDelay + "], typeOfEdges [" + typeOfEdges + "]");
            }
            double heigth = height_bar / 2;
            double endY = height_bar;
            XnodeStart = drawNode(writer, XnodeStart, desiredNodeEnd, heigth, endY, cellColor + "; opacity:0.3", true,
                nodeInstanceRel.getDuration(), typeOfEdges);
          }
        }
      }
    }

    /*
     * analyse remaining cells
     */
    // for all cells after actual
    ArrayList<ReviewCycleCellInstanceRelease> restOfCells = (ArrayList<ReviewCycleCellInstanceRelease>) cycleInstanceRel
        .getReviewCycleCellInstancesSortedByPosition();
    // start turns true once the current cell has been passed, so cells up to and including it are
    // not projected again.
    boolean start = false;
    ReviewCycleCell prevCell = null;

    for (ReviewCycleCellInstanceRelease restCellInstRel : restOfCells)
    {
      if (logger.isDebugEnabled())
        logger.debug("Processing restCellInstRel [" + restCellInstRel.getId() + "], start [" + start + "]");

      if (start)
      {
        cellColor = restCellInstRel.getReviewCycleCell().getSvgColor();
        nodeInstances = (ArrayList<ReviewCycleNodeInstanceRelease>) restCellInstRel.getReviewCycleNodeInstancesSortedByPosition();

        boolean defaultWay = false;

        Collection<ReviewCycleCellConnection> connections = restCellInstRel.getReviewCycleCell()
            .getIncommingConnections().values();
        for (ReviewCycleCellConnection connection : connections)
        {
          if (logger.isDebugEnabled())
            logger.debug("... evaluating ReviewCycleCellConnection [" + connection.getId() + "]");
          // A cell lies on the default path only if one of its incoming connections comes from the
          // previously handled cell and is marked default.
          if (connection.getSourceCell().getId().equals(prevCell.getId()) && connection.isDefaultConnection())
          {
            if (logger.isDebugEnabled())
              logger.debug("...... defaultWay = true since sourceCell = [" + prevCell.getId() + "] and defaultConnection");
            defaultWay = true;
            break;
          }
        }
        prevCell = restCellInstRel.getReviewCycleCell();
        if (!defaultWay)
        {
          // we are not the default path, we are done;
          // in this case we cannot draw the remaining cells
          if (logger.isDebugEnabled())
            logger.debug("... returning desiredNodeEnd [" + desiredNodeEnd.getTimeInMillis() + "] because of !defaultWay");
          // At the first cell off the default path the next cell cannot be predicted, so the
          // projection stops and returns the end summed so far.
          return desiredNodeEnd;
        }

        for (ReviewCycleNodeInstanceRelease restNodeInstanceRel : nodeInstances)
        {
          if (logger.isDebugEnabled())
            logger.debug("... Processing restNodeInstanceRel [" + restNodeInstanceRel.getId() + "] with isFree = ["
                + restNodeInstanceRel.getReviewCycleNode().isFree() + "]");
          // Nachfolgende IsFree-Knoten nicht anzeigen
          if (restNodeInstanceRel.getReviewCycleNode().isFree())
            continue;

          if (logger.isDebugEnabled())
            logger.debug("...... #positions [" + restNodeInstanceRel.getReviewCyclePositions().size() //
                + "]; cellIsEndCell [" + restCellInstRel.getReviewCycleCell().isEndCell() //
                + "]; nodeIsEndNode [" + restNodeInstanceRel.getReviewCycleNode().isEndNode() + "]");
          if ((restNodeInstanceRel.getReviewCyclePositions().size() > 0)
              || (!restCellInstRel.getReviewCycleCell().isEndCell() && restNodeInstanceRel.getReviewCycleNode().isEndNode()))
          {

            // Each qualifying node pushes the projected end by its duration in working days,
            // chaining the bars one after another.
            desiredNodeEnd = holiCalc.addWorkingDays(desiredNodeEnd, restNodeInstanceRel.getDuration());
            if (logger.isDebugEnabled())
              logger.debug("Knoten "
                  + TapestryI18nHelper.getLocalizedString(restNodeInstanceRel.getReviewCycleNode().getName())
                  + " desiredEnd: " + SvgReviewHelper.getDateFormat(df, desiredNodeEnd));

            if (logger.isDebugEnabled())
              logger.debug("......... duration [" + restNodeInstanceRel.getDuration() //
                  + "], desiredNodeEnd [" + desiredNodeEnd + "], showOnlyCurrentNode [" + showOnlyCurrentNode + "]");

            if (!showOnlyCurrentNode)
            {
              typeOfEdges = SvgReviewHelper.calculateTypeOfEdges(restNodeInstanceRel.getReviewCycleNode(), "rest ", false);
              if (logger.isDebugEnabled())
              {
                logger.debug("analyse remaining cells and nodes");
                logger.debug("XnodeStart [" + XnodeStart + "], desiredNodeEnd [" + desiredNodeEnd.getTimeInMillis()
                    + "], height_bar [" + height_bar + "], cellColor [" + cellColor + "], nodeDelay [" + nodeDelay
                    + "], typeOfEdges [" + typeOfEdges + "]");
              }

              double heigth = height_bar / 2;
              double endY = height_bar;

              XnodeStart = drawNode(writer, XnodeStart, desiredNodeEnd, heigth, endY, cellColor + "; opacity:0.3", true,
                  restNodeInstanceRel.getDuration(), typeOfEdges);
            }
          }
        }
      }
      // This check follows the drawing block, so the current cell is only marked here and the next
      // iteration is the first one projected.
      if (restCellInstRel.equals(cellInstanceRelease))
      {
        start = true;
        prevCell = cellInstanceRelease.getReviewCycleCell();
      }
    }
    // Projected end of the last reachable default-path node.
    return desiredNodeEnd;
  }

  /**
   * @param typeEdges
   *          1: node is inside a cell such that its right edge is rounded<br>
   *          2: node is inside a cell such that its left edge is rounded<br>
   *          3: node is the only node inside a cell such that both edges are rounded<br>
   *          0: node is in the middle of a cell<br>
   *          -3: special bar, used for the pre-duration
   * @return the x position of the end of the node
   */
  private double drawNode(IMarkupWriter writer, double XstartNode, Calendar endNode, double posCenter, double bHight,
      String fill, boolean dashed, int duration, int typeEdges)
  {
    // Converts the end date to x, clips it to the right edge, and draws a bar from XstartNode when
    // any part lies inside the plot. The bar is centred posCenter above bottom with height bHight;
    // with bottom 60, posCenter 10 and bHight 20 it spans y 40 to 60. The returned, possibly
    // clipped end x is used by callers as the next bar's start, also when nothing was drawn.
    double XendNode = SvgReviewHelper.getXPositionFromDate(startAxis, endNode, placePerUnit) + xStart;
    String style;

    if (logger.isDebugEnabled())
    {
      logger.debug("............ drawNode, XendNode now ["
          + XendNode
          + "], input startAxis ["
          + ((startAxis != null) ? startAxis.getTimeInMillis() : "null")
          + "], endNode ["
          + ((endNode != null) ? endNode.getTimeInMillis() : "null")
          + "], placePerUnit [" + placePerUnit + "]"
      );
    }

    if (XendNode > xStart + width) // Draw on plot
      XendNode = xStart + width;
    // Bars ending at or left of xStart, or starting at or past the right edge, are left out
    // together with their label.
    if (XendNode > xStart && XstartNode < xStart + width) // left and right edge within plot
    {
      // Equal start and end x are shown as a small dot of radius 2 at the bar centre instead of a
      // zero-width rectangle.
      if (XstartNode != XendNode)// end and start are within same day in this case do not draw a rectangle
      {
        style = "fill:" + fill + ";stroke:black;";
        // Dashed outline marks projected bars; solid thin outline marks actual ones.
        if (dashed)
          style += "stroke-width:1px;stroke-dasharray:3,2;";
        else
          style += "stroke-width:0.5px;";

        // Rounded ends use a horizontal radius of bHight / 4 and a vertical one of bHight / 2.
        // Type -3 passes negative radii on both sides for the pre-duration shape. Any type not
        // listed draws no shape but still gets the label.
        switch (typeEdges)
        {
          case 1: // right edge rounded
            SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, bottom - posCenter - bHight
                / 2, 0, 0, bHight / 4, bHight / 2, XendNode - XstartNode, bHight), style, true, false);
            break;
          case 2: // left edge rounded
            SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, bottom - posCenter - bHight
                / 2, -bHight / 4, bHight / 2, 0, 0, XendNode - XstartNode, bHight), style, false, true);
            break;
          case 3: // node is the only node inside the cell
            SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, bottom - posCenter - bHight
                / 2, -bHight / 4, bHight / 2, bHight / 4, bHight / 2, XendNode - XstartNode, bHight), style, false, false);
            break;
          case 0: // node is within the cell
            SvgRenderKit.addRec(writer, XstartNode, bottom - posCenter - bHight / 2, 0, 0, XendNode - XstartNode, bHight,
                style, null);
            break;
          case -3: // pre-duration bar
            SvgRenderKit.addRec(writer, SvgReviewHelper.createRectangleDefinitions(XstartNode, bottom - posCenter - bHight
                / 2, -bHight / 4, bHight / 2, -bHight / 4, bHight / 2, XendNode - XstartNode, bHight), style, false, false);
            break;
          default:
            break;
        }
      }// end of clause for same day start and end
      else
      {
        // draw a little dot to indicate the node is very very fast
        SvgRenderKit.addCircle(writer, XstartNode, bottom - posCenter, 2, "fill:black;");
      }
      // The duration label sits at the bar's top-left corner.
      if (withNodeDurationLabel)
      {
        SvgRenderKit.addText(writer, XstartNode, bottom - posCenter - bHight / 2, "font-family:verdana; font-size:8px;",
            Integer.toString(duration), null);
      }
    }
    return XendNode;
  }

  /**
   * Draws a document whose cycle has not started. It adds a pre-duration bar before the planned
   * start when one exists, or a red stretch when the start has already passed. It then chains the
   * planned durations of all cells from the start, adds the delay label and writes the upload or
   * task popup. It returns early without drawing when the released document has no start date.
   */
  private void drawEntryNode(IMarkupWriter writer, ReleasedDocument reldoc, ReleasedObjectList objectList,
      XMLWriter popupWriter, I18n i18n)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("====================================");
      logger.debug("Called drawEntryNode");
      logger.debug("====================================");
    }

    int nodesDelay = 0;
    double XnodeStart;
    Calendar now = Calendar.getInstance();
    Calendar nodeStart = DateHelper.getCalendar(reldoc.getStartDate());
    Calendar popupDeadline;

    if (nodeStart == null)
      return;

    ReleasedObjectList activeObjectList = reldoc.getDocumentList().getSubProject().getActiveObjectList();

    ReleasedObjectPlanner opRel = objectOperations.getReleasedObjectPlannerFromList(reldoc.getObjectPlanner().getId(),
        activeObjectList.getId());
    if (opRel == null)
      opRel = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(reldoc.getObjectPlanner().getId(),
          reldoc.getDocumentList().getSubProject().getId());

    ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) opRel.getReviewCycleInstance();
    // take preDuration into account
    int preDuration = cycleInstanceRel.getPreDuration();

    // Pre-duration drawn in front of the start when not reversed; delay and popup deadline then
    // refer to the pre-duration start. Example: a pre-duration of 3 starts the yellow bar three
    // working days before the planned start.
    if (preDuration != 0 && !taskOperations.isReversePreduration())
    {
      Calendar nodePreStart = holiCalc.addWorkingDays(nodeStart, -preDuration);
      XnodeStart = nodePreStart.after(startAxis) ? SvgReviewHelper.getXPositionFromDate(startAxis, nodePreStart, placePerUnit)
          + xStart : xStart;
      if (logger.isDebugEnabled())
      {
        logger.debug("Sonderbalken Vorlaufdauer am Anfang des Prüflaufs");
        logger.debug("XnodeStart [" + XnodeStart + "], nodeStart [" + ((nodeStart != null) ? nodeStart.getTimeInMillis() : "null")
            + "], height_bar [" + height_bar + "], preDuration [" + preDuration + "]");
      }

      double heigth = height_bar / 2;
      // The pre-duration bar is half height, 10 px, centred 10 px above bottom, so it spans y 45
      // to 55.
      double endY = height_bar / 2;

      drawNode(writer, XnodeStart, nodeStart, heigth, endY, "#ffff00; opacity:0.8;", false, preDuration, -3);
      // Working days from now to the pre-duration start; negative once that start has passed.
      nodesDelay = holiCalc.getWorkingDaysBetween(now, nodePreStart);
      popupDeadline = nodePreStart;
    }
    else
    {
      nodesDelay = holiCalc.getWorkingDaysBetween(now, nodeStart);
      popupDeadline = nodeStart;
    }
    // Planned nodes start at the planned start, clipped to xStart when it lies before the window.
    XnodeStart = nodeStart.after(startAxis) ? SvgReviewHelper.getXPositionFromDate(startAxis, nodeStart, placePerUnit) + xStart
        : xStart;
    
    // A milestone marks the planned start when a pre-duration exists and the start lies inside the
    // window.
    if (preDuration != 0 && !taskOperations.isReversePreduration() && nodeStart.after(startAxis))
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("addMilestone, XnodeStart [" + XnodeStart + "], bottom [" + bottom + "], height [" + height
            + "], height_bar [" + height_bar + "]");
      }
      SvgRenderKit.addMilestone(writer, XnodeStart, bottom - height / 2 + height_bar, height_bar * 6 / 8, height_bar / 2 * 6 / 8,
          "fill:#000077;stroke:black;stroke-width:0.5px;");
    }

    // Start already passed with no pre-duration: a red dashed bar runs from the start to now, and
    // the planned nodes begin now. Its height is 6/8 of a bar, 15 px. A visible start is shifted
    // right by 3.75 px and gets both edges rounded; a clipped start gets type 1.
    if (nodesDelay < 0 && preDuration == 0)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("entryNode is delayed");
        logger.debug("XnodeStart [" + XnodeStart + "], now [" + now.getTimeInMillis() + "], height_bar [" + height_bar
            + "], nodesDelay [" + nodesDelay + "], xStart [" + xStart + "]");
      }
      double heigth = height_bar / 2;
      double endY = height_bar * 6 / 8;

      XnodeStart = drawNode(writer, XnodeStart + (XnodeStart > xStart ? height_bar / 4 * 6 / 8 : 0), now, heigth, endY,
          "#ff0000; opacity:0.5", true, nodesDelay, (XnodeStart > xStart ? 3 : 1));
      nodeStart = now;
    }

    ArrayList<ReviewCycleCellInstance> cellInstances = (ArrayList<ReviewCycleCellInstance>) cycleInstanceRel
        .getReviewCycleCellInstancesSortedByPosition();
    // Every cell in position order is chained without checking default connections, and nodes
    // qualify by the same position or end-node rule as in drawRemainingCells.
    for (ReviewCycleCellInstance cellInst : cellInstances)
    {
      String color = cellInst.getReviewCycleCell().getSvgColor();
      ArrayList<ReviewCycleNodeInstance> nodeInstances = (ArrayList<ReviewCycleNodeInstance>) cellInst
          .getReviewCycleNodeInstancesSortedByPosition();

      for (ReviewCycleNodeInstance nodeInstanceRel : nodeInstances)
      {
        // isFree-Knoten nicht zeichnen, muss hier nicht abgefragt werden
        if ((nodeInstanceRel != null)
            && (nodeInstanceRel.getReviewCyclePositions().size() > 0 || (!cellInst.getReviewCycleCell().isEndCell() && nodeInstanceRel
                .getReviewCycleNode().isEndNode())))
        {
          // Each planned node ends its duration in working days after the previous one.
          Calendar nodeEnd = holiCalc.addWorkingDays(nodeStart, nodeInstanceRel.getDuration());
          int typeOfEdges;

          // With showOnlyCurrentNode only the first qualifying node is drawn, rounded on both
          // ends, and both loops stop after it.
          if (!showOnlyCurrentNode)
          {
            typeOfEdges = SvgReviewHelper.calculateTypeOfEdges(nodeInstanceRel.getReviewCycleNode(), "", false);
          }
          else
            typeOfEdges = 3;

          if (logger.isDebugEnabled())
          {
            logger.debug("analyse remaining cells and nodes");
            logger.debug("XnodeStart [" + XnodeStart + "], nodeEnd [" + ((nodeEnd != null) ? nodeEnd.getTimeInMillis() : "null")
                + "], height_bar [" + height_bar + "], duration [" + nodeInstanceRel.getDuration() + "], typeOfEdges ["
                + typeOfEdges + "]");
          }

          double heigth = height_bar / 2;
          double endY = height_bar;
          // analyse remaining cells and nodes
          XnodeStart = drawNode(writer, XnodeStart, nodeEnd, heigth, endY, color + "; opacity:0.3", true, nodeInstanceRel
              .getDuration(), typeOfEdges);
          nodeStart = nodeEnd;
          if (showOnlyCurrentNode)
            break;
        }
      }
      if (showOnlyCurrentNode)
        break;
    }

    // Same word-wise delay label as for the open node in drawDoneCells, measured here to the
    // planned or pre-duration start.
    if (withNodeDelayLabelExtended)
    {
      // draw the delay word wise
      String nodesDelayStr = "";
      if ((nodesDelay < -1) || (nodesDelay > 1))
      {
        nodesDelayStr += (nodesDelay < -1) ? String.format(i18n.tr("vor %s Tagen"), Math.abs(nodesDelay))
            : String.format(i18n.tr("in %s Tagen"), Math.abs(nodesDelay));
      }
      else
        nodesDelayStr += (nodesDelay == -1) ? i18n.tr("vor 1 Tag") : nodesDelay == 1 ? i18n.tr("in 1 Tag") : i18n.tr("heute");

      if (logger.isDebugEnabled())
        logger.debug("Case withNodeDelayLabelExtended, xtoDay [" + xtoDay + "], bottom [" + bottom + "], height_bar ["
            + height_bar + "], nodesDelay [" + nodesDelay + "], nodesDelayStr [" + nodesDelayStr + "]");

      // Extended label 40 px left of the today line; blue when not late, where the plain label
      // uses black.
      SvgRenderKit.addText(writer, xtoDay - (withNodeDelayLabelExtended ? 40 : 20), bottom - height_bar - 8,
          "font-family:verdana; font-size:12px;" + (nodesDelay < 0 ? "stroke:red;" : "stroke:blue;"), nodesDelayStr, null);
    }
    else
    {
      if (logger.isDebugEnabled())
        logger.debug("Case NOT withNodeDelayLabelExtended, xtoDay [" + xtoDay + "], bottom [" + bottom + "], height_bar ["
            + height_bar + "], nodesDelay [" + nodesDelay + "], nodesDelayString [" + Integer.toString(nodesDelay) + "]");

      SvgRenderKit.addText(writer, xtoDay - 20, bottom - height_bar - 8, "font-family:verdana; font-size:12px;"
          + (nodesDelay < 0 ? "stroke:red;" : "stroke:black;"), Integer.toString(nodesDelay), null);
    }

    // Document view reports upload timing with the pre-duration note; task view reports task
    // timing.
    if (showDocumentStatus)
      evalPopupDocumentNodeProgress(popupWriter, popupDeadline, nodesDelay, preDuration, i18n);
    else
      evalPopupTaskNodeProgress(popupWriter, popupDeadline, nodesDelay, i18n);
  }

  /**
   * draws the background in green, yellow and red according to the planned end
   * and the buffer of the review cycle and sets the urgency accordingly
   */
  private void drawBackground(IMarkupWriter writer, DocumentsReviewCycleData docCycle, ReleasedDocument reldoc,
      ReleasedObjectList objectList)
  {
    // Colours the plot by comparing the buffer start and the planned end with the axis: green
    // before the buffer, yellow inside it, red after the planned end, each at 0.1 opacity. It also
    // stores plannedEnd and plannedStart and sets urgency for the action hints. Without a released
    // document or any date, it draws a nearly transparent white rectangle and leaves those fields
    // unchanged.
    if (logger.isDebugEnabled())
    {
      logger.debug("====================================");
      logger.debug("Called drawBackground");
      logger.debug("====================================");
    }

    if (docCycle != null && reldoc != null && (reldoc.getStartDate() != null || reldoc.getEndDate() != null))
    {
      ReleasedObjectList activeObjectList = reldoc.getDocumentList().getSubProject().getActiveObjectList();

      ReleasedObjectPlanner opRel = objectOperations.getReleasedObjectPlannerFromList(reldoc.getObjectPlanner().getId(),
          activeObjectList.getId());
      if (opRel == null)
        opRel = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(reldoc.getObjectPlanner().getId(),
            reldoc.getDocumentList().getSubProject().getId());
      ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) opRel.getReviewCycleInstance();

      // No planned end means no bands and no urgency change; plannedEnd stays null, so render
      // skips the cycle delay.
      plannedEnd = DateHelper.getCalendar(reldoc.getEndDate());
      if (plannedEnd == null)
        return;

      if (reldoc != null && reldoc.getStartDate() != null)
      {
        plannedStart = DateHelper.getCalendar(reldoc.getStartDate());
      }
      else
      {
        // Without a start date the start is derived as the planned end minus the cycle duration in
        // working days.
        plannedStart = (Calendar) plannedEnd.clone();
        plannedStart = holiCalc.addWorkingDays(plannedStart, -cycleInstanceRel.getDuration());
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("[drawBackground");
      }

      Calendar extraTime = null;
      // Buffer is the gap between regular and minimum duration. Example: duration 20 and minimum
      // 15 give 5, so the yellow zone begins 5 working days before the planned end; 0 or less
      // means no yellow zone.
      int addBuffer = (cycleInstanceRel.getDuration()) - (cycleInstanceRel.getDurationMin());

      if (addBuffer > 0)
      {
        if (logger.isDebugEnabled())
          logger.debug("addBuffer " + addBuffer);
        extraTime = holiCalc.addWorkingDays(plannedEnd, -addBuffer);
      }

      if (logger.isDebugEnabled())
      {
        logger.debug("planned End" + SvgReviewHelper.getDateFormat(df, plannedEnd));
        logger.debug("planned End (min duration) " + SvgReviewHelper.getDateFormat(df, extraTime));
      }

      // x of the planned end and of the buffer start; -1 stands for no buffer and is only read in
      // branches that have one.
      double XplannedEnd = SvgReviewHelper.getXPositionFromDate(startAxis, plannedEnd, placePerUnit) + xStart;
      double XextraTimeStart = -1;
      if (extraTime != null)
        XextraTimeStart = SvgReviewHelper.getXPositionFromDate(startAxis, extraTime, placePerUnit) + xStart;

      if (logger.isDebugEnabled())
        logger.debug("Xplanned End" + XplannedEnd);

      String red = "fill:#ff0000; opacity:0.1;";
      String yellow = "fill:#ffff00; opacity:0.1;";
      String green = "fill:#00ff00; opacity:0.1;";

      // Planned end before the window: the whole plot is red and urgency is 3.
      if (plannedEnd.before(startAxis))
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("red rectangle, plannedEnd before beginn of time axis");
          logger.debug("... xStart [" + xStart + "], yStart [" + yStart + "], width [" + width + "], height [" + height
              + "], red [" + red + "]");
        }
        SvgRenderKit.addRec(writer, xStart, yStart, width, height, red, null);
        urgency = 3;
      }
      else if (extraTime == null)
      {
        // No buffer and the planned end before the axis end: green up to the planned end, red
        // after it, urgency 3; otherwise all green with urgency 0.
        if (plannedEnd.before(endAxis))
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("green + red, planned End within axis, extraTime not defined");
            logger.debug("... xStart [" + xStart + "], yStart [" + yStart + "], width [" + width + "], height [" + height
                + "], green [" + green + "]");
            logger.debug("... XplannedEnd [" + XplannedEnd + "]");
          }
          SvgRenderKit.addRec(writer, xStart, yStart, XplannedEnd - xStart, height, green, null);
          SvgRenderKit.addRec(writer, XplannedEnd, yStart, width - (XplannedEnd - xStart), height, red, null);
          urgency = 3;
        }
        else
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("green");
            logger.debug("... xStart [" + xStart + "], yStart [" + yStart + "], width [" + width + "], height [" + height
                + "], green [" + green + "]");
          }
          SvgRenderKit.addRec(writer, xStart, yStart, width, height, green, null);
          urgency = 0;
        }
      }
      else if (plannedEnd.after(endAxis) && extraTime.before(endAxis) && extraTime.after(startAxis))
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("green + yellow, extraTime within timeaxis, planned end not");
          logger.debug("... xStart [" + xStart + "], yStart [" + yStart + ", XextraTimeStart [" + XextraTimeStart + "], width ["
              + width + "], height [" + height + "], green [" + green + "], yellow [" + yellow + "]");
        }
        SvgRenderKit.addRec(writer, xStart, yStart, XextraTimeStart - xStart, height, green, null);
        SvgRenderKit.addRec(writer, XextraTimeStart, yStart, width - (XextraTimeStart - xStart), height, yellow, null);
        if (extraTime.before(Calendar.getInstance()))
          urgency = 1;
        else
          urgency = 0;
      }
      else if (extraTime.before(endAxis)) // if extraTime is before the end of the time axis
      {
        if (logger.isDebugEnabled())
          logger.debug("extraTime before ending of time axis");
        if (plannedEnd.before(endAxis))
        {
          // Both dates inside the window: three bands; urgency 3 when both dates are past, 1 when
          // only the buffer start is past, else 0.
          if (extraTime.after(startAxis)) // and after the begin of the time axis
          {
            // green + yellow + red
            if (logger.isDebugEnabled())
            {
              logger
                  .debug("green+yellow+red, xStart [" + xStart + "], yStart [" + yStart + "], XextraTimeStart [" + XextraTimeStart
                      + "], XplannedEnd [" + XplannedEnd + "], width [" + width + "], height [" + height + "]");
              logger.debug("green [" + green + "], yellow [" + yellow + "], red [" + red + "]");
            }

            SvgRenderKit.addRec(writer, xStart, yStart, XextraTimeStart - xStart, height, green, null);
            SvgRenderKit.addRec(writer, XextraTimeStart, yStart, XplannedEnd - XextraTimeStart, height, yellow, null);
            SvgRenderKit.addRec(writer, XplannedEnd, yStart, width - (XplannedEnd - xStart), height, red, null);
            if (extraTime.before(Calendar.getInstance()) && plannedEnd.before(Calendar.getInstance()))
              urgency = 3;
            else
              if (extraTime.before(Calendar.getInstance()) && plannedEnd.after(Calendar.getInstance()))
                urgency = 1;
              else
                urgency = 0;
          }
          else
          {
            // yellow + red
            if (logger.isDebugEnabled())
            {
              // Buffer start before the window and planned end inside it: yellow then red; urgency
              // 1 while the planned end is ahead, else 3.
              logger.debug("yellow+red, xStart [" + xStart + "], yStart [" + yStart + "], XplannedEnd [" + XplannedEnd
                  + "], width [" + width + "], height [" + height + "]");
              logger.debug("yellow [" + yellow + "], red [" + red + "]");
            }

            SvgRenderKit.addRec(writer, xStart, yStart, XplannedEnd - xStart, height, yellow, null);
            SvgRenderKit.addRec(writer, XplannedEnd, yStart, width - (XplannedEnd - xStart), height, red, null);
            if (plannedEnd.after(Calendar.getInstance()))
              urgency = 1;
            else
              urgency = 3;

          }
        }
        else
        // plannedEnd.after(endAxis)
        {
          // Planned end beyond the window: green then yellow when the buffer start is visible,
          // otherwise all yellow with urgency 1.
          if (extraTime.after(startAxis))
          {
            // green + yellow
            if (logger.isDebugEnabled())
            {
              logger.debug("green+yellow: xStart [" + xStart + "], yStart [" + yStart + "], XextraTimeStart [" + XextraTimeStart
                  + "], width [" + width + "], height [" + height + "]");
              logger.debug("green [" + green + "], yellow [" + yellow + "], red [" + red + "]");
            }

            SvgRenderKit.addRec(writer, xStart, yStart, XextraTimeStart - xStart, height, green, null);
            SvgRenderKit.addRec(writer, XextraTimeStart, yStart, width - (XextraTimeStart - xStart), height, yellow, null);
            if (extraTime.before(Calendar.getInstance()))
              urgency = 1;
            else
              urgency = 0;
          }
          else
          {
            if (logger.isDebugEnabled())
            {
              // yellow
              logger.debug("yellow: xStart [" + xStart + "], yStart [" + yStart + "], width [" + width + "], height [" + height
                  + "], yellow [" + yellow + "]");
            }
            SvgRenderKit.addRec(writer, xStart, yStart, width, height, yellow, null);
            urgency = 1;
          }
        }
      }
      else if (extraTime.after(endAxis))
      {
        // Buffer start after the window: all green, urgency 0.
        if (logger.isDebugEnabled())
        {
          logger.debug("green, extraTime after time axis");
          logger.debug("... xStart [" + xStart + "], yStart [" + yStart + "], width [" + width + "], height [" + height
              + "], green [" + green + "]");
        }
        SvgRenderKit.addRec(writer, xStart, yStart, width, height, green, null);
        urgency = 0;
      }
      else // both are within timeaxis
      {
        // Reached when the buffer start is neither before nor after endAxis, that is, equal to it;
        // three bands are drawn with the same urgency rule as above.
        if (logger.isDebugEnabled())
          logger.debug("extraTime and planned end within timeaxis");

        // green + yellow + red
        if (logger.isDebugEnabled())
        {
          logger.debug("... green+yellow+red, xStart [" + xStart + "], yStart [" + yStart + "], XextraTimeStart ["
              + XextraTimeStart + "], XplannedEnd [" + XplannedEnd + "], width [" + width + "], height [" + height + "]");
          logger.debug("... green [" + green + "], yellow [" + yellow + "], red [" + red + "]");
        }
        SvgRenderKit.addRec(writer, xStart, yStart, XextraTimeStart - xStart, height, green, null);
        SvgRenderKit.addRec(writer, XextraTimeStart, yStart, XplannedEnd - XextraTimeStart, height, yellow, null);
        SvgRenderKit.addRec(writer, XplannedEnd, yStart, width - (XplannedEnd - xStart), height, red, null);
        if (extraTime.before(Calendar.getInstance()) && plannedEnd.before(Calendar.getInstance()))
          urgency = 3;
        else
          if (extraTime.before(Calendar.getInstance()) && plannedEnd.after(Calendar.getInstance()))
            urgency = 1;
          else
            urgency = 0;
      }
    }
    else
    {
      if (logger.isDebugEnabled())
      {
        if (docCycle == null)
          logger.debug("reldoc == null");
        else
          logger.debug("no start and end date");
        logger.debug("... xStart [" + xStart + "], yStart [" + yStart + "], width [" + width + "], height [" + height + "]");
      }
      // Fallback when no planned dates are known: a near-transparent white rectangle over the
      // whole plot.
      SvgRenderKit.addRec(writer, xStart, yStart, width, height, "fill:#ffffff; opacity:0.1; ", null);
    }
  }

  /**
   * @param deadline
   *          deadline for the maintask
   * @param remainingTime
   *          remaining working days, negative if the task is delayed
   */
  private void evalPopupTaskNodeProgress(XMLWriter writer, Calendar deadline, int remainingTime, I18n i18n)
  {
    // Writes the deadline and the remaining working days of a task. Late is shown in red, due
    // today in bold, and otherwise the days left in bold; one day uses singular texts. Example: -2
    // gives the text for 2 days late, and 0 gives the due-today text.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
    if (oOOMode)
    {
      writer.printRaw(i18n.tr("Termin:") + " " + dateFormat.format(deadline.getTime()));
      if (remainingTime < 0)
      {
        if (Math.abs(remainingTime) == 1)
          writer.printRaw(i18n.tr("\nDie Aufgabe ist 1 Tag verspätet"));
        else
          writer.printRaw(String.format(i18n.tr("\nDie Aufgabe ist %s Tage verspätet"), Math.abs(remainingTime)));
      }
      else if (remainingTime == 0)
      {
        writer.printRaw(i18n.tr("\nDie Aufgabe ist heute zu erledigen"));
      }
      else
      {
        if (remainingTime == 1)
          writer.printRaw(i18n.tr("\nDie Aufgabe ist in 1 Tag zu erledigen"));
        else
          writer.printRaw(String.format(i18n.tr("\nDie Aufgabe ist in %s Tagen zu erledigen"), remainingTime));
      }
      return;
    }
    writer.begin("small");
    writer.print(i18n.tr("Termin:") + " ");
    writer.end();
    writer.print("" + dateFormat.format(deadline.getTime()));
    writer.beginEmpty("br");
    if (remainingTime < 0)
    {
      writer.begin("span");
      writer.attribute("style", "color:red;");
      if (Math.abs(remainingTime) == 1)
        writer.print(i18n.tr("Die Aufgabe ist 1 Tag verspätet"));
      else
        writer.print(String.format(i18n.tr("Die Aufgabe ist %s Tage verspätet"), Math.abs(remainingTime)));
      writer.end();
    }
    else if (remainingTime == 0)
    {
      writer.begin("span");
      writer.attribute("style", "font-weight:bold;");
      writer.print(i18n.tr("Die Aufgabe ist heute zu erledigen"));
      writer.end();
    }
    else// > 0
    {
      writer.begin("span");
      writer.attribute("style", "font-weight:bold");
      if (remainingTime == 1)
        writer.print(i18n.tr("Die Aufgabe ist in 1 Tag zu erledigen"));
      else
        writer.print(String.format(i18n.tr("Die Aufgabe ist in %s Tagen zu erledigen"), remainingTime));
      writer.end();
    }
  }

  /**
   * Writes the upload deadline, then how far the upload is ahead of or behind it, then the
   * pre-duration as lead time or, when reversed, as buffer time. In markup mode values below 0 up
   * to 3 are highlighted, red when late and bold otherwise, while larger values are printed
   * plainly. In oOOMode a value of 0 adds no text after the date.
   */
  private void evalPopupDocumentNodeProgress(XMLWriter writer, Calendar deadline, int remainingTime, int preDuration, I18n i18n)
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
    if (oOOMode)
    {
      writer.printRaw(i18n.tr("Termin:") + " " + dateFormat.format(deadline.getTime()));
      if (remainingTime == 1)
        writer.printRaw(i18n.tr("Der Uploadzeitpunkt ist 1 Tag vor dem SOLL"));
      else
        if (remainingTime == -1)
          writer.printRaw(i18n.tr("Der Uploadzeitpunkt ist 1 Tag verspätet"));
        else
          if (remainingTime < -1)
            writer.printRaw(String.format(i18n.tr("Der Uploadzeitpunkt ist %s Tage verspätet"), Math.abs(remainingTime)));
          else
            if (remainingTime > 1)
              writer.printRaw(String.format(i18n.tr("Der Uploadzeitpunkt ist %s Tage vor dem SOLL"), Math.abs(remainingTime)));
      if (preDuration!=0)
      {
        if(!taskOperations.isReversePreduration())
          writer.printRaw(String.format((preDuration==1)?i18n.tr("Vorlaufdauer %s Tag"):i18n.tr("Vorlaufdauer %s Tage"),Math.abs(preDuration)));
        else
          writer.printRaw(String.format((preDuration==1)?i18n.tr("Pufferzeit %s Tag"):i18n.tr("Pufferzeit %s Tage"),Math.abs(preDuration)));
      }

      return;
    }
    writer.begin("small");
    writer.print(i18n.tr("Termin:") + " ");
    writer.end();
    writer.print("" + dateFormat.format(deadline.getTime()));

    writer.beginEmpty("br");
    if (remainingTime < 0 || (remainingTime >= 0 && remainingTime <= 3))
    {
      writer.begin("span");

      if (remainingTime < 0)
        writer.attribute("style", "color:red;");
      else
        writer.attribute("style", "font-weight:bold;");
      if (remainingTime == 1)
        writer.print(i18n.tr("Der Uploadzeitpunkt ist 1 Tag vor dem SOLL"));
      else
        if (remainingTime == -1)
          writer.print(i18n.tr("Der Uploadzeitpunkt ist 1 Tag verspätet"));
        else
          if (remainingTime < 1)
            writer.print(String.format(i18n.tr("Der Uploadzeitpunkt ist %s Tage verspätet"), Math.abs(remainingTime)));
          else
            writer.print(String.format(i18n.tr("Der Uploadzeitpunkt ist %s Tage vor dem SOLL"), remainingTime));

      writer.end();
    } else {
      writer.print(String.format(i18n.tr("Der Uploadzeitpunkt ist %s Tage vor dem SOLL"), Math.abs(remainingTime)));
    }
    if (preDuration!=0)
    {
      writer.beginEmpty("br");
      if(!taskOperations.isReversePreduration())
      writer.printRaw(
        String.format((preDuration == 1) ? i18n.tr("Vorlaufdauer %s Tag") : i18n.tr("Vorlaufdauer %s Tage"), Math
            .abs(preDuration)));
      else
        writer.printRaw(
            String.format((preDuration == 1) ? i18n.tr("Pufferzeit %s Tag") : i18n.tr("Pufferzeit %s Tage"), Math
                .abs(preDuration)));
    }
  }

  /**
   * Writes the planned date range of the released document, using the undefined text for a missing
   * start or end, and then the overall delay. When showOnlyPDCSchedule is set, which render does
   * for invalidated or deleted versions, only the range is written. Example: overallDelay -4 gives
   * the text for 4 days late, and 0 the on-schedule text.
   */
  private void evalPopupCycleProgress(XMLWriter writer, Date docStartDate, Date docEndDate, int overallDelay,
      String actualReviewCycleCellName, String actualReviewCycleNodeName, boolean showCurrentPosition, boolean showOnlyPDCSchedule,
      I18n i18n)
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
    String targetDeadline = i18n.tr("nicht definiert");

    if(docStartDate!=null)
      targetDeadline = dateFormat.format(docStartDate);
    
    // A missing end replaces the delay line with a note that no end date was agreed.
    if (docEndDate != null)
    {
      targetDeadline += " " + i18n.tr("bis") + " " + dateFormat.format(docEndDate);
    }
    else
    {
      targetDeadline += " " + i18n.tr("bis nicht definiert");
    }
    

    if (oOOMode)
    {
      writer.printRaw(String.format(i18n.tr("\nSOLL Termine Planlieferkatalog\n%s"), targetDeadline));

      if (showOnlyPDCSchedule)
        return;

      if (docEndDate != null)
      {
        if (overallDelay == 0)
          writer.printRaw(i18n.tr("\nDer Prüflauf ist im SOLL."));
        else
          if (overallDelay == -1)
            writer.printRaw(i18n.tr("\nDer Prüflauf ist 1 Tag verspätet"));
          else
            if (overallDelay == 1)
              writer.printRaw(i18n.tr("\nDer Prüflauf ist 1 Tag vor dem SOLL"));
            else
              if (overallDelay < -1)
                writer.printRaw(String.format(i18n.tr("\nDer Prüflauf ist %s Tage verspätet"), Math.abs(overallDelay)));
              else
                writer.printRaw(String.format(i18n.tr("\nDer Prüflauf ist %s Tage vor dem SOLL"), overallDelay));
      }
      else
      {
        writer.printRaw(i18n.tr("\nkein Endtermin vereinbart"));
      }
      return;
    }

    writer.beginEmpty("br");
    writer.print(i18n.tr("SOLL Termine Planlieferkatalog"));
    writer.beginEmpty("br");
    writer.print("" + targetDeadline);

    if (showOnlyPDCSchedule)
      return;

    if (docEndDate != null)
    {
      writer.beginEmpty("br");
      if (overallDelay == 0)
        writer.printRaw(i18n.tr("\nDer Prüflauf ist im SOLL."));
      else
        if (overallDelay == -1)
          writer.printRaw(i18n.tr("\nDer Prüflauf ist 1 Tag verspätet"));
        else
          if (overallDelay == 1)
            writer.printRaw(i18n.tr("\nDer Prüflauf ist 1 Tag vor dem SOLL"));
          else
            if (overallDelay < -1)
              writer.printRaw(String.format(i18n.tr("\nDer Prüflauf ist %s Tage verspätet"), Math.abs(overallDelay)));
            else
              writer.printRaw(String.format(i18n.tr("\nDer Prüflauf ist %s Tage vor dem SOLL"), overallDelay));
    }
    else
    {
      writer.beginEmpty("br");
      writer.print(i18n.tr("\nkein Endtermin vereinbart"));
    }
  }

  /**
   * @param optimalDeadline
   *          date of the optimal deadline of the task
   * @param deadline
   *          date of the contractual deadline of the task
   * @param urgency
   *          0: everything OK <br>
   *          1, 2: deadline still reachable by a shortened review<br>
   *          3: deadline not reachable any more<br>
   * @param nodeName the actual node name of the document version, or null
   */
  private void evalPopupActions(XMLWriter writer, Calendar optimalDeadline, Calendar deadline, int urgency, String nodeName, I18n i18n)
  {
    // Urgency 0 writes nothing. Urgency 1 or 2 suggests a shortened review and names the optimal
    // deadline, for the task or for the given node. Urgency 3 states that the deadline can no
    // longer be met, and other values write only the heading.
    if (urgency == 0)
      return;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
    if (oOOMode)
    {
      writer.printRaw(i18n.tr("\nMaßnahmen:"));
      if (nodeName == null)
      {
        if (urgency == 1 || urgency == 2)
          writer.printRaw(String.format(i18n.tr("Termin durch verkürzte Prüfung einzuhalten.\nDie Aufgabe sollte bis zum %s erledigt werden"),
              dateFormat.format(optimalDeadline.getTime())));
        else
          if (urgency == 3)
            writer.printRaw(i18n.tr("Termin nicht mehr einzuhalten"));
      }
      else
      {
        if (urgency == 1 || urgency == 2)
          writer.print(String.format(i18n.tr("Termin durch verkürzte Prüfung einzuhalten.\n%s sollte bis zum %s erledigt werden"), nodeName, dateFormat.format(optimalDeadline.getTime())));
        else
          if (urgency == 3)
            writer.printRaw(i18n.tr("Termin nicht mehr einzuhalten"));
      }
      return;
    }
    writer.beginEmpty("br");
    writer.print(i18n.tr("Maßnahmen:"));
    if (nodeName == null)
    {
      if (urgency == 1 || urgency == 2)
      {
        writer.print(i18n.tr("Termin durch verkürzte Prüfung einzuhalten."));
        writer.beginEmpty("br");
        writer.print(String.format(i18n.tr("Die Aufgabe sollte bis zum %s erledigt werden"), dateFormat.format(optimalDeadline
            .getTime())));

      }
      else if (urgency == 3)
      {
        writer.print(i18n.tr("Termin nicht mehr einzuhalten"));
      }
    }
    else
    {
      if (urgency == 1 || urgency == 2)
      {
        writer.print(i18n.tr("Termin durch verkürzte Prüfung einzuhalten."));
        writer.beginEmpty("br");
        writer.begin("i");
        writer.print(nodeName);
        writer.end();
        writer.print(String.format(i18n.tr(" sollte bis zum %s erledigt werden"), dateFormat.format(optimalDeadline
            .getTime())));

      }
      else if (urgency == 3)
      {
        writer.print(i18n.tr("Termin nicht mehr einzuhalten"));
      }
    }
  }

  /**
   * Counts the review positions of the version's current node that are still open. It writes that
   * count with the current cell and node name, then lists the participants who still owe a review.
   */
  private void evalPopupDocumentVersionStatus(XMLWriter writer, DocumentVersion docVersion, I18n i18n)
  {
  	ReviewCycleNodeInstanceImpl nodeInstance = null;
  	ReviewCycleNodeInstanceRelease rel = null;
  	
    // get the still open positions and write info to popup
    Collection<ReviewCyclePosition> allPositions = null;
    Collection<ReviewCyclePositionResult> allPositionResults = new ArrayList<ReviewCyclePositionResult>();

    List<ReviewCyclePositionResult> signedPositionResults = null;
    List<ReviewCyclePosition> openPositions = null;
    
    // Failures in these lookups are logged with the ids reached so far and then passed on, so they
    // end render.
    try
    {
    	nodeInstance = docVersion.getActualReviewCycleNodeInstance();
    	rel = reviewOperations.getReviewCycleNodeInstanceRelease(nodeInstance.getReviewCycleNode(), docVersion.getDocument());

    	allPositions = reviewOperations.getReviewRelevantPositions(rel, docVersion);
    	ReviewCycleNodeResult nodeResult = reviewOperations.getReviewCycleNodeResult(nodeInstance.getReviewCycleNode(), docVersion);
    	if (nodeResult != null && nodeResult.getReviewCycleNodePositionResults() != null)
    		allPositionResults = nodeResult.getReviewCycleNodePositionResults().values();

    	signedPositionResults = new ArrayList<ReviewCyclePositionResult>();
    	openPositions = new ArrayList<ReviewCyclePosition>();
    }
    catch(Exception e)
    {
    	logger.error("Caught exception: " //
    			+ "nodeInstance = [" + (nodeInstance == null ? "null" : nodeInstance.getId()) + "]; " //
    			+ "rel = [" + (rel == null ? "null" : rel.getId()) + "]; " //
    			+ "docVersion = [" + (docVersion == null ? "null" : docVersion.getId()) + "]", e);
    	throw e;
    }

    // first filter only valid signed results: signature is set, result is positive
    for (ReviewCyclePositionResult res : allPositionResults)
    {
      // Only results with a signature and an option value above -9 count as signed and can close a
      // position below.
      if (res.getSignature() != null && res.getReviewCycleResultOption() != null
          && res.getReviewCycleResultOption().getValue() > -9)
        signedPositionResults.add(res);
    }

    // second check if there is a valid position for a signed result
    for (ReviewCyclePosition pos : allPositions)
    {
      // A position is open when no signed result shares both its realm and its project
      // participation. Example: three positions with one matching signed result leave two open.
      boolean isOpen = true;
      for (ReviewCyclePositionResult res : signedPositionResults)
      {
        if (res.getRealm().getId().equals(pos.getRealm().getId())
            && res.getProjectParticipant().getParticipation().getId().equals(pos.getProjectParticipation().getId()))
        {
          isOpen = false;
          break;
        }
      }
      if (isOpen)
        openPositions.add(pos);
    }

    // The total is signed results plus open positions, so a signed result without a matching
    // position still raises it.
    Integer totalPositions = signedPositionResults.size() + openPositions.size();    
    
    if (oOOMode)
    {
      if(!currentPositionShown)
        writer.printRaw(String.format(i18n.tr("\nderzeitiger Aufenthalt: %s - %s"), TapestryI18nHelper
            .getLocalizedString(docVersion.getActualReviewCycleNode().getReviewCycleCell().getName()), TapestryI18nHelper.getLocalizedString(docVersion.getActualReviewCycleNode().getName())));
      // End nodes get no count line.
      if (!nodeInstance.getReviewCycleNode().isEndNode())
      {
        // "(-)" when nothing is known; a single-open or all-open text when nothing is signed;
        // otherwise open out of total, such as 2 of 3.
        if (openPositions.size() == 0 && signedPositionResults.size() == 0)
          writer.print("\n (-)");
        else
        {
          if (openPositions.size() == totalPositions)
          {
            if (totalPositions == 1)
              writer.printRaw(i18n.tr("1 Prüfung offen"));
            else
              writer.printRaw(String.format(i18n.tr("Alle (%s) Prüfungen offen"), openPositions.size()));
          }
          else
            writer.printRaw(String.format(i18n.tr("%s von %s Prüfungen offen"), openPositions.size(), totalPositions));
        }
      }

      if (openPositions.size() != 0)
        evalReviewers(writer, openPositions, i18n);
      return;
    }

    writer.beginEmpty("hr");
    
    if(!currentPositionShown)
    {
      writer.begin("small");
      writer.print(i18n.tr("derzeitiger Aufenthalt:"));
      writer.end();
      writer.beginEmpty("br");
      writer.print(TapestryI18nHelper.getLocalizedString(TapestryI18nHelper.getLocalizedString(docVersion.getActualReviewCycleNode().getReviewCycleCell().getName())) + " - " + TapestryI18nHelper.getLocalizedString(docVersion
          .getActualReviewCycleNode().getName()));
    }
    if (!nodeInstance.getReviewCycleNode().isEndNode())
    {
      if (openPositions.size() == 0 && signedPositionResults.size() == 0)
        writer.print(" (-)");
      else
      {
        writer.beginEmpty("br");
        if (openPositions.size() == totalPositions)
        {
          if (totalPositions == 1)
            writer.printRaw(i18n.tr("1 Prüfung offen"));
          else
            writer.printRaw(String.format(i18n.tr("Alle (%s) Prüfungen offen"), openPositions.size()));
        }
        else
          writer.printRaw(String.format(i18n.tr("%s von %s Prüfungen offen"), openPositions.size(), totalPositions));
      }
    }

    if (openPositions.size() != 0)
      evalReviewers(writer, openPositions, i18n);
  }

  /**
   * print the list of project participants with open reviews at the actual node
   */
  private void evalReviewers(XMLWriter writer, List<ReviewCyclePosition> openPositions, I18n i18n)
  {
    // Lists each organisation with its main participant's common name, once per participation id.
    // The HashMap removes duplicates, and its key order decides the listing order.
    if (!oOOMode)
    {
      writer.beginEmpty("br");
      writer.begin("small");
    }
    writer.print(i18n.tr("Projektteilnehmer mit offenen Prüfungen:"));
    if (!oOOMode)
      writer.end();
    HashMap<Integer, ProjectParticipation> participations = new HashMap<Integer, ProjectParticipation>();
    for (ReviewCyclePosition pos : openPositions)
      participations.put(pos.getProjectParticipation().getId(), pos.getProjectParticipation());

    for (Integer i : participations.keySet())
    {
      if (!oOOMode)
        writer.beginEmpty("br");
      else
        writer.printRaw("\n");

      writer.print("- " + participations.get(i).getOrganisation().getName() + " ("
          + participations.get(i).getMainParticipant().getOrganisationPerson().getPerson().getCommonName() + ")");
    }
  }

  /**
   * Names the planner: the task's project participation when a task is given, else the object
   * planner's own planner, else the undefined text.
   */
  private void evalPlanner(XMLWriter writer, DocumentTask task, ObjectPlanner op, I18n i18n)
  {
    if(oOOMode)
      writer.printRaw(i18n.tr("\nPlaner: "));
    else
    {
      writer.beginEmpty("br");
      writer.begin("small");
      writer.print(i18n.tr("Planer: "));
      writer.end();
    }
    if (task != null)
    {

      ProjectParticipation taskPp = null;
      // use process owner data as planner
      taskPp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
      writer.print(taskPp.getOrganisation().getName() + " ("
          + taskPp.getMainParticipant().getOrganisationPerson().getPerson().getCommonName() + ")");
    }
    else
    {
      ProjectParticipation docPp = op.getPlanner();
      if (docPp != null)
        writer.print(docPp.getOrganisation().getName() + " ("
            + docPp.getMainParticipant().getOrganisationPerson().getPerson().getCommonName() + ")");
      else
        writer.print(i18n.tr("nicht definiert"));
    }
  }
}
