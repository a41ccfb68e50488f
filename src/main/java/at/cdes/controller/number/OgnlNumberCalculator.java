package at.cdes.controller.number;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.api.voc.DocumentNumberComponent;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryCondition;
import at.cdes.bo.data.document.BaseDocumentVersion;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;

import java.util.IllegalFormatConversionException;
import java.util.Iterator;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

import org.apache.log4j.Logger;

public class OgnlNumberCalculator implements NumberCalculator {
    static final long serialVersionUID = 1L;

    static Logger logger = Logger.getLogger(OgnlNumberCalculator.class);

    /**
     * Shared evaluation context used by getPart(connection, ...) and by the cell and result-option
     * getNumber methods, each of which clears it first; the other calculation methods build their
     * own local OgnlContext instead.
     */
    private OgnlContext context = new OgnlContext();

    /**
     * Injected by setter; calculateNumber dereferences it to look up the released object planner,
     * so it must be set before that method is used.
     */
    private ObjectPlannerDAO objectPlannerDAO;

    /**
     * Injected by setter; needed by the connection getNumber for the last status change and by the
     * three methods that load a version by id.
     */
    private DocumentVersionDAO documentVersionDAO;

    public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
	this.objectPlannerDAO = objectPlannerDAO;
    }

    public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
	this.documentVersionDAO = documentVersionDAO;
    }

    @Override
    public String getNumber(Document document, Project project, ReviewCycleCell cell)
	    throws NumberCalculatorException {

	// Passing a null version means nothing is written back and both parts come from the cell's
	// entry-condition rules.
	return getNumber(document, project, cell, null);
    }

    @Override
    public String getNumber(ReviewCycleCellConnection connection, ReviewCycleCellResult oldResult, Project project)
	    throws NumberCalculatorException {

	// With a null version, parts A and B always come from the connection rules or from the old
	// version, and nothing is written back.
	return getNumber(connection, oldResult, project, null);
    }

    @Override
    public String getNumber(ReviewCycleCellConnection connection, ReviewCycleCellResult oldResult, Project project,
	    BaseDocumentVersion version) throws NumberCalculatorException {

	// True when the project's number parts contain a version-part field, which decides later
	// whether the whole number is rebuilt with the parts substituted.
	boolean recalculateNumber = isRecalculateNumber(project);

	DocumentVersion oldVersion = oldResult.getDocumentVersion();

	Document document = oldVersion.getDocument();

	String number = null;

	// Passed to the rules as the variable lastStatusChange.
	DocumentVersionStatusChange lastStatusChange = documentVersionDAO.getLastStatusChangeByVersionId(oldVersion
		.getId());
	String versionPartA = null;
	String versionPartB = null;

	String seperator = null;
	// A named document keeps its name as the base, followed by the last separator of the project
	// reached through its own document list, not the project argument. For example, name "ABC-01"
	// with last separator "-" gives "ABC-01-". Without a name, the base is calculated with its
	// trailing separator included.
	if (!"".equals(document.getName()) && document.getName() != null) {
	    number = document.getName();
	    number += getLastSeperator(document, document.getDocumentList().getSubProject().getProject());
	} else {
	    number = calculateNumber(document, project, true, null, null, false);
	}

	// A part already set on the version wins over the connection rule. Under a format containing
	// "d", the stored string is turned into an Integer so %d can take it; for example "%02d" with
	// "3" gives "03". A non-numeric string makes Integer.valueOf throw NumberFormatException.
	if (version != null && version.getVersionPartA() != null) {
	    if (connection.getPartAFormat() != null && connection.getPartAFormat().contains("d")) {
		versionPartA = format(connection.getPartAFormat(), Integer.valueOf(version.getVersionPartA()));
	    } else {
		versionPartA = format(connection.getPartAFormat(), version.getVersionPartA());
	    }
	} else {
	    versionPartA = getPart(connection, oldResult, "A", lastStatusChange);
	}
	// The separator between A and B comes from the source cell's review cycle, not from the
	// connection.
	seperator = connection.getSourceCell().getReviewCycle().getDocumentNumberVersionPart().getSeperator();
	if (version != null && version.getVersionPartB() != null) {
	    if (connection.getPartBFormat() != null && connection.getPartBFormat().contains("d")) {
		versionPartB = format(connection.getPartBFormat(), Integer.valueOf(version.getVersionPartB()));
	    } else {
		versionPartB = format(connection.getPartBFormat(), version.getVersionPartB());
	    }
	} else {
	    versionPartB = getPart(connection, oldResult, "B", lastStatusChange);
	}

	// The computed parts and the separator are stored on the version. When the project has
	// version-part fields, the name-based base is discarded and the number is rebuilt with these
	// parts in place of the version-part fields.
	if (version != null) {
	    version.setVersionPartA(versionPartA);
	    version.setVersionPartB(versionPartB);

	    version.setVersionPartSeperator(seperator);

	    if (recalculateNumber) {
		// add versionPartA and versionPartB to document number
		number = calculateNumber(document, project, false, versionPartA, versionPartB, false);
		return number;
	    }

	}

	// Part A and the separator are added only when A is non-empty. For example, base "ABC-", A
	// "01", separator "." and B "2" give "ABC-01.2"; with an empty A the result is "ABC-2".
	return number
		+ (((versionPartA != null && versionPartA.length() > 0) ? (versionPartA + seperator) : "") + versionPartB);
    }

    /**
     * Computes a single part for a connection. When a rule exists, it is evaluated against the
     * shared context; otherwise the old version's stored part is used. The value is then formatted
     * with the connection's format for that part. Any part name other than "A" or "B" returns "".
     */
    public String getPart(ReviewCycleCellConnection connection, ReviewCycleCellResult oldResult, String part,
	    DocumentVersionStatusChange lastStatusChange) throws NumberCalculatorException {

	String rule = null;
	Object expression = null;

	DocumentVersion oldVersion = oldResult.getDocumentVersion();
	// The shared context is cleared so variables from an earlier call cannot leak into this rule.
	context.clear();
	context.put("sourceCell", connection.getSourceCell());
	context.put("destinationCell", connection.getDestinationCell());

	context.put("oldPartA", oldResult.getDocumentVersion().getVersionPartA());
	context.put("oldPartB", oldResult.getDocumentVersion().getVersionPartB());

	context.put("lastStatusChange", lastStatusChange);

	context.put("calculator", this);

	try {
	    if (part.equals("A")) {
		rule = connection.getPartARule();
	    } else if (part.equals("B")) {
		rule = connection.getPartBRule();
	    }

	    if (rule != null && rule.length() > 0) {
		expression = Ognl.parseExpression(rule);
	    }
	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Parse Exception", e);
	}

	try {
	    Object res = null;
	    if (expression != null) {
		// The context serves both as variable map and as root, so rules can name sourceCell,
		// oldPartA, calculator and the other entries.
		res = Ognl.getValue(expression, context, context);
	    } else {
		// no rule available -> old source version part
		if (part.equals("A")) {
		    res = oldVersion.getVersionPartA();
		} else if (part.equals("B")) {
		    res = oldVersion.getVersionPartB();
		}
	    }
	    // When a rule returns a String and the format contains "d", the String is converted to an
	    // Integer first, so a rule result like "4" under "%03d" gives "004".
	    if (part.equals("A")) {
		if (connection.getPartAFormat() != null && connection.getPartAFormat().contains("d")) {
		    return format(connection.getPartAFormat(), (res instanceof String) ? Integer.valueOf((String) res)
			    : res);
		} else {
		    return format(connection.getPartAFormat(), res);
		}
	    } else if (part.equals("B")) {
		if (connection.getPartBFormat() != null && connection.getPartBFormat().contains("d")) {
		    return format(connection.getPartBFormat(), (res instanceof String) ? Integer.valueOf((String) res)
			    : res);
		} else {
		    return format(connection.getPartBFormat(), res);
		}
	    } else {
		return "";
	    }

	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Calculation Exception", e);
	}
    }

    /**
     * Evaluates an entry-condition rule in a fresh local context, so the shared field is left
     * untouched. Any part name other than "A" selects rule B.
     */
    public String getPart(ReviewCycleEntryCondition condition, ReviewCycleCell cell, String part)
	    throws NumberCalculatorException {

	String rule = null;
	Object expression = null;

	OgnlContext ctxt = new OgnlContext();
	ctxt.put("calculator", this);

	ctxt.put("reviewCycleCell", cell);

	// no as-built reference is available here
	ctxt.put("asBuiltReference", null);

	try {
	    if (part.equals("A")) {
		rule = condition.getPartARule();
	    } else {
		rule = condition.getPartBRule();
	    }

	    if (rule != null && rule.length() > 0) {
		expression = Ognl.parseExpression(rule);
	    }
	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Parse Exception", e);
	}

	try {
	    Object res = null;
	    // Unlike the connection variant, a missing or empty rule has no fallback and raises
	    // NumberCalculatorException. That exception is not an OgnlException, so it passes straight
	    // through the catch below.
	    if (expression != null) {
		res = Ognl.getValue(expression, ctxt, ctxt);
	    } else {
		throw new NumberCalculatorException("Calulation Exception: Not Entry Rule found");
	    }

	    if (part.equals("A")) {
		return format(condition.getPartAFormat(), res);
	    } else {
		return format(condition.getPartBFormat(), res);
	    }

	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Calulation Exception", e);
	}
    }

    @Override
    public boolean isRecalculateNumber(Project project) {
	// Returns true as soon as any part has field type 5 or 6, because component is only ever set
	// and never reset. A null parts map, or one with no such part, gives false.
	Map rules = project.getDocumentNumberPartGroup().getParts();
	if (rules == null)
	    return false;

	DocumentNumberComponent component = null;

	Iterator it = rules.values().iterator();
	while (it.hasNext()) {
	    DocumentNumberPart part = (DocumentNumberPart) it.next();
	    // field types 5 and 6 are version parts A and B
	    if (part.getFieldType() == 5)
		component = DocumentNumberComponent.DOCUMENT_VERSION_PARTA;
	    else if (part.getFieldType() == 6)
		component = DocumentNumberComponent.DOCUMENT_VERSION_PARTB;
	}
	if (component != null)
	    return true;
	else
	    return false;
    }

    /**
     * Builds the number part by part. Each part with a rule is either replaced by the supplied
     * partA or partB, when it is a version-part field and that value is non-null, or evaluated and
     * formatted. In file-name mode, parts not flagged for file names are skipped. A null parts map
     * returns null.
     */
    @Override
    public String calculateNumber(Document document, Project project, boolean includeLastSeperator, String partA,
	    String partB, boolean asPartOfFileName) throws NumberCalculatorException {

	Map rules = project.getDocumentNumberPartGroup().getParts();
	if (rules == null)
	    return null;

	Iterator it = rules.values().iterator();
	String result = new String();
	String lastSeperator = null;

	OgnlContext ctxt = new OgnlContext();
	// The released object planner is looked up from the sub-project's active object list and the
	// document's object planner. Both must be non-null, or this line fails before any part is
	// evaluated.
	ReleasedObjectList releasedOList = document.getDocumentList().getSubProject().getActiveObjectList();
	ReleasedObjectPlanner relObjectPlanner = objectPlannerDAO.getReleasedObjectPlanner(releasedOList.getId(),
		document.getObjectPlanner().getId());
	ctxt.put("document", document);
	ctxt.put("project", project);
	ctxt.put("objectPlanner", document.getObjectPlanner());
	ctxt.put("relObjectPlanner", relObjectPlanner);

	while (it.hasNext()) {
	    DocumentNumberPart part = (DocumentNumberPart) it.next();
	    // Skipped parts neither add text nor change lastSeperator, so the separator of the
	    // previous part still carries over to the next emitted one.
	    if (part.getRule() == null || (asPartOfFileName == true && !part.isPartOfFileName()))
		continue;

	    // A separator is written only before a following part, never right after its own value, so
	    // the end of the number gets one only through includeLastSeperator.
	    if (lastSeperator != null) {
		result += lastSeperator;
	    }

	    Object expression;
	    try {
		// Every rule is parsed, even for parts that will be replaced by partA or partB, so a
		// malformed rule fails in either case.
		expression = Ognl.parseExpression(part.getRule());
	    } catch (OgnlException e) {
		logger.error("parse error ", e);
		throw new NumberCalculatorException("Parse Exception", e);
	    }

	    try {
		Object code = null;
		DocumentNumberComponent component = null;
		// Field types 5 and 6 mark version parts. Any other part is classified by its exact rule
		// text, and a text that does not match is treated as an ordinary rule (component null).
		if (part.getFieldType() == 5)
		    component = DocumentNumberComponent.DOCUMENT_VERSION_PARTA;
		else if (part.getFieldType() == 6)
		    component = DocumentNumberComponent.DOCUMENT_VERSION_PARTB;
		else
		    try {
			component = getDocumentNumberComponentByOgnlPath(part.getRule());
		    } catch (IllegalArgumentException e) {
			component = null;
		    }

		if ((component == DocumentNumberComponent.DOCUMENT_VERSION_PARTA) && partA != null) {
		    result += partA;
		} else if ((component == DocumentNumberComponent.DOCUMENT_VERSION_PARTB) && partB != null) {
		    result += partB;
		} else {
		    code = Ognl.getValue(expression, ctxt, ctxt);

		    String format = part.getFormat();
		    // A null value adds nothing and, further down, clears the separator, so an empty part
		    // does not leave two separators next to each other.
		    if (code == null)
			result += "";
		    else if (format != null && format.length() != 0)
			try {
			    // For a sub-project number with a format of exactly four characters like "%.2d",
			    // the digit sets how many trailing characters go after a dot. For example, 1234
			    // with "%.2d" gives "12.34". The value's string must have at least that many
			    // characters for the split to work.
			    if ((component == DocumentNumberComponent.SUBPROJECT_NUMBER && format.length() == 4
				    && format.charAt(0) == '%' && format.charAt(1) == '.'
				    && format.charAt(3) == 'd')) {
				int prec = Integer.parseInt(String.valueOf(format.charAt(2)));
				String codeStr = code.toString();
				String part1 = codeStr.substring(0, codeStr.length() - prec);
				String part2 = codeStr.substring(codeStr.length() - prec, codeStr.length());
				result += part1 + "." + part2;
			    } else
				result += String.format(format, code);
			} catch (IllegalFormatConversionException e) {
			    throw new IllegalArgumentException("Illegal format: " + format, e);
			}
		    else
			result += String.valueOf(code);
		}
		// The part's separator is remembered only when this part produced a value.
		if (code != null) {
		    lastSeperator = part.getSeperator();
		} else {
		    lastSeperator = null;
		}

	    } catch (OgnlException e) {
		logger.error("calc error ", e);
		throw new NumberCalculatorException("Calculation Exception", e);
	    }

	}

	// The trailing separator is that of the last part that produced a value, provided no later
	// processed part returned null.
	if (includeLastSeperator && (lastSeperator != null))
	    result += lastSeperator;

	return result;
    }

    /**
     * Builds the number in the same way as calculateNumber, but with the released object planner
     * supplied by the caller and with no version-part substitution and no file-name filter. Values
     * go through format(), which falls back to the plain string when a format does not fit.
     */
    @Override
    public String calculateNumberByReleasedObjectPlanner(Document document, Project project,
	    ReleasedObjectPlanner relObjectPlanner, boolean includeLastSeperator) throws NumberCalculatorException {

	Map rules = project.getDocumentNumberPartGroup().getParts();
	if (rules == null)
	    return null;

	Iterator it = rules.values().iterator();
	String result = new String();
	String lastSeperator = null;

	OgnlContext ctxt = new OgnlContext();
	ctxt.put("document", document);
	ctxt.put("project", project);
	ctxt.put("objectPlanner", document.getObjectPlanner());
	ctxt.put("relObjectPlanner", relObjectPlanner);

	while (it.hasNext()) {
	    DocumentNumberPart part = (DocumentNumberPart) it.next();
	    if (part.getRule() == null)
		continue;

	    if (lastSeperator != null) {
		result += lastSeperator;
	    }

	    Object expression;
	    try {
		expression = Ognl.parseExpression(part.getRule());
	    } catch (OgnlException e) {
		logger.error("parse error ", e);
		throw new NumberCalculatorException("Parse Exception", e);
	    }

	    try {
		Object code = Ognl.getValue(expression, ctxt, ctxt);
		if (code != null) {
		    result += format(part.getFormat(), code);
		    lastSeperator = part.getSeperator();
		} else {
		    lastSeperator = null;
		}

	    } catch (OgnlException e) {
		logger.error("calc error ", e);
		throw new NumberCalculatorException("Calulation Exception", e);
	    }

	}

	if (includeLastSeperator && (lastSeperator != null))
	    result += lastSeperator;

	return result;
    }

    public String getDocumentNumberRetroactively(Document document, Project project) throws NumberCalculatorException {

	Map rules = project.getDocumentNumberPartGroup().getParts();
	if (rules == null)
	    return null;

	Iterator it = rules.values().iterator();
	String result = new String();

	OgnlContext ctxt = new OgnlContext();
	ctxt.put("document", document);
	ctxt.put("project", project);
	ctxt.put("objectPlanner", document.getObjectPlanner());

	// Replace relObjectPlanner with objectPlanner
	ctxt.put("relObjectPlanner", document.getObjectPlanner());

	while (it.hasNext()) {
	    DocumentNumberPart part = (DocumentNumberPart) it.next();
	    if (part.getRule() == null)
		continue;

	    Object expression;
	    try {
		expression = Ognl.parseExpression(part.getRule());
	    } catch (OgnlException e) {
		logger.error("parse error ", e);
		throw new NumberCalculatorException("Parse Exception", e);
	    }

	    try {
		// A null value gives "" through format(), but the separator is still written. A separator
		// follows each evaluated part whenever another map entry remains, whether or not that
		// entry has a rule.
		Object res = Ognl.getValue(expression, ctxt, ctxt);
		result += format(part.getFormat(), res);
		if (it.hasNext())
		    result += part.getSeperator();
	    } catch (OgnlException e) {
		logger.error("calc error ", e);
		throw new NumberCalculatorException("Calulation Exception", e);
	    }

	}

	return result;
    }

    @Override
    public String getLastSeperator(Document document, Project project) throws NumberCalculatorException {

	// Returns the separator of the last entry in map iteration order, whether or not that entry
	// has a rule. An empty map gives "", and a null map gives null.
	Map rules = project.getDocumentNumberPartGroup().getParts();
	if (rules == null)
	    return null;

	Iterator it = rules.values().iterator();
	String result = new String();

	while (it.hasNext()) {
	    DocumentNumberPart part = (DocumentNumberPart) it.next();

	    try {
		if (!it.hasNext())
		    result = part.getSeperator();
	    } catch (Exception e) {
		logger.error("getLastSeperator error ", e);
		throw new NumberCalculatorException("getLastSeperator Exception", e);
	    }

	}

	return result;
    }

    @Override
    public Boolean fileNameIncludesAllParts(Long documentVersionId) {

	// The id is narrowed with intValue before the DAO lookup.
	DocumentVersion version = documentVersionDAO.get(documentVersionId.intValue());
	Project project = version.getDocument().getDocumentList().getSubProject().getProject();
	Map rules = project.getDocumentNumberPartGroup().getParts();
	if (rules == null)
	    return null;

	Iterator it = rules.values().iterator();
	// An empty parts map yields true, and the first part not flagged for file names yields false.
	Boolean fileNameIncludesAllParts = true;

	while (it.hasNext()) {
	    DocumentNumberPart part = (DocumentNumberPart) it.next();

	    if (!part.isPartOfFileName()) {
		fileNameIncludesAllParts = false;
		break;
	    }
	}

	return fileNameIncludesAllParts;
    }

    @Override
    public String getVersionPartAEntry(ReviewCycleCell cell) throws NumberCalculatorException {
	// A missing entry condition gives null. A condition without a rule for the part raises
	// NumberCalculatorException in getPart.
	if (cell.getReviewCycleEntryCondition() == null)
	    return null;
	return getPart(cell.getReviewCycleEntryCondition(), cell, "A");
    }

    @Override
    public String getVersionPartBEntry(ReviewCycleCell cell) throws NumberCalculatorException {
	if (cell.getReviewCycleEntryCondition() == null)
	    return null;
	return getPart(cell.getReviewCycleEntryCondition(), cell, "B");
    }

    @Override
    public String getVersionPartA(ReviewCycleCellConnection connection, ReviewCycleCellResult oldResult)
	    throws NumberCalculatorException {
	// Passing null means rules that refer to lastStatusChange see null.
	return getPart(connection, oldResult, "A", null);
    }

    @Override
    public String getVersionPartB(ReviewCycleCellConnection connection, ReviewCycleCellResult oldResult)
	    throws NumberCalculatorException {
	return getPart(connection, oldResult, "B", null);
    }

    /**
     * Null values become "" and an empty format means String.valueOf. Under a format containing
     * "d", a String value is converted to an Integer first, so ("%03d", "7") gives "007". A
     * non-numeric String throws NumberFormatException, which is not caught, while a format/type
     * mismatch is logged and falls back to the plain value.
     */
    public String format(String format, Object value) {

	if (value == null)
	    return "";
	if (format == null || format.length() == 0) {
	    return String.valueOf(value);
	}
	try {
	    if (format.contains("d")) {
		return String.format(format, (value instanceof String) ? Integer.valueOf((String) value) : value);
	    } else {
		return String.format(format, value);
	    }
	} catch (IllegalFormatConversionException e) {
	    logger.error("IllegalFormatConversion error ", e);
	    return String.valueOf(value);
	}
    }

    /**
     * Helper that rules can reach through the calculator variable. add must start with a digit. A
     * numeric value gives an Integer sum, so ("09", "1") gives 10. A single non-digit character is
     * shifted by the increment and returned as a String, so ("A", "1") gives "B". A null value, a
     * longer non-numeric value, or one that fails to parse such as "1a" gives 0.
     */
    public Object add(String value, String add) {

	int res = 0;
	int incr = 0;
	if (add == null || !Character.isDigit(add.charAt(0))) {
	    throw new NumberFormatException("");
	}
	incr = Integer.parseInt(add);
	try {
	    if (value == null || !Character.isDigit(value.charAt(0))) {
		if (value != null && value.length() == 1) {
		    char cValue = value.charAt(0);
		    cValue += incr;
		    return String.valueOf(cValue);
		}
		return 0;
	    }
	    res = Integer.parseInt(value);
	} catch (NumberFormatException e) {
	    return 0;
	}
	return res + incr;
    }

    @Override
    public String getNumber(Document document, Project project, ReviewCycleCell cell, BaseDocumentVersion version)
	    throws NumberCalculatorException {

	// Computed before anything else, as in the connection variant.
	boolean recalculateNumber = isRecalculateNumber(project);

	String number = null;

	// The base number is built before the cell checks below, so calculateNumber still runs when
	// the cell turns out to be null.
	if (!"".equals(document.getName()) && document.getName() != null) {
	    number = document.getName();
	    number += getLastSeperator(document, document.getDocumentList().getSubProject().getProject());
	} else {
	    number = calculateNumber(document, project, true, null, null, false);
	}

	if (cell == null) {
	    throw new NumberCalculatorException("Cell must not be null");
	}

	if (cell.getReviewCycleEntryCondition() == null) {
	    throw new NumberCalculatorException(
		    "Cell.getReviewCycleEntryCondition() must not be null. The cell may not be a valid review cycle entry point");
	}

	String ruleA = null;
	String ruleB = null;
	Object expressionA = null;
	Object expressionB = null;

	context.clear();
	context.put("calculator", this);
	context.put("reviewCycleCell", cell);

	// Entry rules can read the version's as-built reference; without a version, they see null.
	context.put("asBuiltReference", (version != null) ? version.getAsBuiltReference() : null);

	try {
	    ruleA = cell.getReviewCycleEntryCondition().getPartARule();
	    ruleB = cell.getReviewCycleEntryCondition().getPartBRule();

	    expressionA = (ruleA != null && ruleA.length() > 0) ? Ognl.parseExpression(ruleA) : null;

	    expressionB = (ruleB != null && ruleB.length() > 0) ? Ognl.parseExpression(ruleB) : null;
	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Parse Exception", e);
	}

	try {
	    Object resA = null;
	    Object resB = null;
	    String versionPartA = null;
	    String versionPartB = null;

	    String seperator = null;
	    String formatA = cell.getReviewCycleEntryCondition().getPartAFormat();
	    String formatB = cell.getReviewCycleEntryCondition().getPartBFormat();

	    // Parts already set on the version win over the entry rules. Under a "d" format they are
	    // converted to Integer; without a rule or version value, the part stays null and format()
	    // turns it into "".
	    if (version != null && version.getVersionPartA() != null) {
		if (formatA != null && formatA.contains("d")) {
		    resA = Integer.valueOf(version.getVersionPartA());
		} else {
		    resA = version.getVersionPartA();
		}
	    } else {
		resA = (expressionA != null) ? Ognl.getValue(expressionA, context, context) : null;
	    }

	    if (version != null && version.getVersionPartB() != null) {
		if (formatB != null && formatB.contains("d")) {
		    resB = Integer.valueOf(version.getVersionPartB());
		} else {
		    resB = version.getVersionPartB();
		}
	    } else {
		resB = (expressionB != null) ? Ognl.getValue(expressionB, context, context) : null;
	    }

	    // The fallback formats from the review cycle's version-part settings apply only after the
	    // values are chosen, so they are not used for the Integer conversion above.
	    if (formatA == null || formatA.length() == 0)
		formatA = cell.getReviewCycle().getDocumentNumberVersionPart().getPartAFormat();

	    if (formatB == null || formatB.length() == 0)
		formatB = cell.getReviewCycle().getDocumentNumberVersionPart().getPartBFormat();

	    versionPartA = format(formatA, resA);

	    seperator = cell.getReviewCycle().getDocumentNumberVersionPart().getSeperator();
	    // A String result under a format containing "d" is kept as it is rather than formatted.
	    // Part A, by contrast, always goes through format().
	    if ((resB instanceof String) && formatB != null && formatB.contains("d")) {
		versionPartB = (String) resB;
	    } else {
		versionPartB = format(formatB, resB);
	    }

	    // Same write-back and rebuild as in the connection variant: with a version, the parts and
	    // separator are stored, and with version-part fields the number is rebuilt with the parts
	    // substituted.
	    if (version != null) {
		version.setVersionPartA(versionPartA);
		version.setVersionPartB(versionPartB);

		version.setVersionPartSeperator(seperator);

		if (recalculateNumber) {

		    // add versionPartA and versionPartB to document number
		    number = calculateNumber(document, project, false, versionPartA, versionPartB, false);
		    return number;
		}

	    }

	    return number + (((versionPartA != null && versionPartA.length() > 0) ? (versionPartA + seperator) : "")
		    + versionPartB);

	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Calulation Exception", e);
	}
    }

    /**
     * @param option
     *            the review cycle result option holding the rules for parts A
     *            and B
     * 
     * @param version
     *            the document version to update
     * 
     * @return DocumentVersion calculates the documentVersionNumber based on the
     *         previous version and the ruleSet in the ReviewCycleResultOption
     *         and updates the Parts A and B
     */
    public DocumentVersion getNumber(Document document, Project project, ReviewCycleResultOption option,
	    DocumentVersion version, String separator) throws NumberCalculatorException {
	// The base here uses the project argument for the last separator, unlike the other getNumber
	// methods.
	boolean recalculateNumber = isRecalculateNumber(project);

	String number = null;

	if (!"".equals(document.getName()) && document.getName() != null) {
	    number = document.getName();
	    number += getLastSeperator(document, project);
	} else {
	    number = calculateNumber(document, project, true, null, null, false);
	}

	// The option is checked only after the base number has been computed.
	if (option == null) {
	    throw new NumberCalculatorException("Cell must not be null");
	}

	// Result-option rules see only oldPartA, oldPartB and calculator. An option without a rule
	// keeps the version's old part unchanged.
	context.clear();
	context.put("oldPartA", version.getVersionPartA());
	context.put("oldPartB", version.getVersionPartB());

	context.put("calculator", this);

	Object resA = null;
	Object resB = null;
	Object expressionA = null;
	Object expressionB = null;
	String versionPartA = null;
	String versionPartB = null;
	try {
	    if (option.getCellChangePartA() != null && option.getCellChangePartA().length() > 0) {
		expressionA = Ognl.parseExpression(option.getCellChangePartA());
	    }
	    if (option.getCellChangePartB() != null && option.getCellChangePartB().length() > 0) {
		expressionB = Ognl.parseExpression(option.getCellChangePartB());
	    }
	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Parse Exception", e);
	}

	try {
	    if (expressionA != null) {
		resA = Ognl.getValue(expressionA, context, context);
	    } else {
		resA = version.getVersionPartA();
	    }
	    if (expressionB != null) {
		resB = Ognl.getValue(expressionB, context, context);
	    } else {
		resB = version.getVersionPartB();
	    }
	} catch (OgnlException e) {
	    throw new NumberCalculatorException("Ognl Exception", e);
	}
	String formatA = option.getCellChangePartAFormat();
	String formatB = option.getCellChangePartBFormat();
	// String results under a "d" format become Integers before formatting, so "5" with "%02d"
	// gives "05". A non-numeric String throws NumberFormatException.
	if (formatA != null && formatA.contains("d"))
	    versionPartA = format(formatA, (resA instanceof String) ? Integer.valueOf((String) resA) : resA);
	else
	    versionPartA = format(formatA, resA);

	if (formatB != null && formatB.contains("d"))
	    versionPartB = format(formatB, (resB instanceof String) ? Integer.valueOf((String) resB) : resB);
	else
	    versionPartB = format(formatB, resB);

	version.setVersionPartA(versionPartA);
	version.setVersionPartB(versionPartB);
	version.setVersionPartSeperator(separator);

	// The number goes into the version's name rather than being returned separately, and the same
	// version object is returned.
	if (recalculateNumber) {
	    // add calculated versionParts to documentNumber
	    number = calculateNumber(document, project, false, versionPartA, versionPartB, false);
	    version.setName(number);

	} else {
	    // add versionParts to documentNumber directly
	    version.setName(number
		    + (((versionPartA != null && versionPartA.length() > 0) ? (versionPartA + separator) : "") + versionPartB));
	}
	return version;
    }

    @Override
    public String getNumberForFileName(Long documentVersionId) throws NumberCalculatorException {

	DocumentVersion version = documentVersionDAO.get(documentVersionId.intValue());
	Project project = version.getDocument().getDocumentList().getSubProject().getProject();
	// The trailing separator is kept only when the project has no version-part fields. In that
	// case the caller is left to append the version parts itself.
	boolean includeLastSeperator = !isRecalculateNumber(project);

	// File-name mode drops parts not flagged for file names, and the version's stored parts
	// replace the version-part fields.
	return calculateNumber(version.getDocument(), project, includeLastSeperator, version.getVersionPartA(),
		version.getVersionPartB(), true);
    }

    @Override
    public String getNumberByDocumentVersionId(Long documentVersionId) throws NumberCalculatorException {

	DocumentVersion version = documentVersionDAO.get(documentVersionId.intValue());
	Project project = version.getDocument().getDocumentList().getSubProject().getProject();
	boolean includeLastSeperator = !isRecalculateNumber(project);

	// Same as the file-name number, but with every part that has a rule included.
	return calculateNumber(version.getDocument(), project, includeLastSeperator, version.getVersionPartA(),
		version.getVersionPartB(), false);
    }

    /**
     * Maps a rule to a component only by exact string equality, so any other spelling of the same
     * path counts as unsupported. The three customer-id paths all map to the same component, and
     * unknown paths throw IllegalArgumentException, which calculateNumber catches and treats as an
     * ordinary rule.
     */
    private static DocumentNumberComponent getDocumentNumberComponentByOgnlPath(String path) {
	if ("document.documentType.code".equals(path)) {
	    return DocumentNumberComponent.DOCUMENT_TYPE_CODE;
	}
	if ("document.documentType.documentTypeGroup.code".equals(path)) {
	    return DocumentNumberComponent.DOCUMENT_TYPE_GROUP_CODE;
	}
	if ("document.number".equals(path)) {
	    return DocumentNumberComponent.DOCUMENT_NUMBER;
	}
	if ("document.part".equals(path)) {
	    return DocumentNumberComponent.DOCUMENT_PART;
	}
	if ("document.objectPlanner.code".equals(path)) {
	    return DocumentNumberComponent.OBJECTPLANNER_CODE;
	}
	if ("document.objectPlanner.object.code".equals(path)) {
	    return DocumentNumberComponent.OBJECT_CODE_FULL;
	}
	if ("document.objectPlanner.object.codeWithoutType".equals(path)) {
	    return DocumentNumberComponent.OBJECT_CODE;
	}
	if ("document.objectPlanner.object.objectType.code".equals(path)) {
	    return DocumentNumberComponent.OBJECT_TYPE_CODE;
	}
	if ("document.objectPlanner.planner.customerId".equals(path)) {
	    return DocumentNumberComponent.PROJECT_PARTICIPATION_CUSTOMER_ID;
	}
	if ("document.documentList.subProject.code".equals(path)) {
	    return DocumentNumberComponent.SUBPROJECT_CODE;
	}
	if ("document.documentList.subProject.codeWithoutNumber".equals(path)) {
	    return DocumentNumberComponent.SUBPROJECT_CODE_WITHOUTNUMBER;
	}
	if ("document.documentList.subProject.number".equals(path)) {
	    return DocumentNumberComponent.SUBPROJECT_NUMBER;
	}
	if ("document.documentList.subProject.subProjectType.code".equals(path)) {
	    return DocumentNumberComponent.SUBPROJECT_TYPE_CODE;
	}
	if ("document.documentList.subProject.project.code".equals(path)) {
	    return DocumentNumberComponent.PROJECT_CODE;
	}
	if ("relObjectPlanner.code".equals(path)) {
	    return DocumentNumberComponent.OBJECTPLANNER_RELEASE_CODE;
	}
	if ("relObjectPlanner.object.code".equals(path)) {
	    return DocumentNumberComponent.OBJECT_RELEASE_CODE_FULL;
	}
	if ("relObjectPlanner.object.codeWithoutType".equals(path)) {
	    return DocumentNumberComponent.OBJECT_RELEASE_CODE;
	}
	if ("relObjectPlanner.object.objectType.code".equals(path)) {
	    return DocumentNumberComponent.OBJECT_RELEASE_TYPE_CODE;
	}
	if ("relObjectPlanner.planner.customerId".equals(path)) {
	    return DocumentNumberComponent.PROJECT_PARTICIPATION_CUSTOMER_ID;
	}
	if ("relObjectPlanner.objectPlanner.planner.customerId".equals(path)) {
	    return DocumentNumberComponent.PROJECT_PARTICIPATION_CUSTOMER_ID;
	}
	throw new IllegalArgumentException("Unsupported ognl path: " + path);
    }

}
