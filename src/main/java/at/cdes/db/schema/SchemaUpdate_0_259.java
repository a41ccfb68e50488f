/*
 * Widens text columns, adds a language code to four localisation rows and overwrites name values
 * in the realm and review-cycle tables with one string that holds German, Slovenian and English
 * labels. performUpdate drives all of it on the single ISchemaEngine it receives. It first changes
 * the schema through fetchTableInfo, addColumn and modifyColumn, then writes rows through two
 * static helpers that prepare statements on schemaEngine.getConnection(). The schema steps must
 * run first, because the helpers write into a column that is only added here and store strings
 * much longer than one label. Which rows get the three-language names depends on the configured
 * application URL, tested by two independent if statements. An update that matches no row is only
 * logged, while any SQLException stops all remaining steps.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;
import at.cdes.util.Configuration;
import at.cdes.util.ConfigurationHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SchemaUpdateSnippet through three overrides: a target version, a fixed update comment
 * and the update routine. It keeps no instance state, so all work happens inside performUpdate and
 * the two private static helpers it calls.
 */
public class SchemaUpdate_0_259 implements SchemaUpdateSnippet {

    /**
     * Shared by performUpdate and both helpers. Each helper writes one line per row: info when
     * exactly one row changed, warn otherwise. Scanning for warn lines therefore shows which ids
     * had no matching row in the current database.
     */
    private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_259.class);

    /**
     * Returns the constant "0.259", which the snippet reports as its target version. The value
     * does not depend on which branch of performUpdate runs or on how many rows it changes.
     */
    @Override
    public String getTargetVersion() {
        return "0.259";
    }

    /**
     * Returns a fixed description text. It stays the same whether or not either translation branch
     * in performUpdate matched the configured URL.
     */
    @Override
    public String getUpdateComment() {
        return "Enlarge field lengths to properly store internationalized content.";
    }

    /**
     * Runs four stages in a fixed order. It adds language_code to localisation and sets it on rows
     * 101 to 104, then widens one text column in each of ten tables, then reads the instance
     * configuration, and finally writes three-language names for the id set chosen by the
     * application URL. SQLExceptions from the engine or from a helper are not caught, so a failure
     * midway stops every later step, and nothing here undoes the steps already done.
     */
    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        ////// localisation
        TableInfo searchTableInfo = schemaEngine.fetchTableInfo("localisation", null);

        //add the column language_code
        schemaEngine.addColumn(searchTableInfo, new ColumnInfo(
                "language_code", Types.VARCHAR, 5, null, true, null));

        // language_code is added just above, so these updates must come after it; run before the
        // column exists they would fail with an SQLException. Rows 101, 102 and 103 get "de" and
        // row 104 gets "it". Every other localisation row keeps whatever the add step gave it,
        // because only these four ids are written.
        executeUpdateLocalisation(schemaEngine, "de", 101L);

        // Each call prepares and closes its own statement. If no localisation row has id 102, the
        // helper only logs a warning and the next call still runs.
        executeUpdateLocalisation(schemaEngine, "de", 102L);

        // The three "de" rows are updated one at a time rather than in one statement with a list
        // of ids. That gives each id its own log line showing whether it matched.
        executeUpdateLocalisation(schemaEngine, "de", 103L);

        // Row 104 alone gets "it", a two-character code like "de" and within the length of 5 given
        // to the column. This is the last localisation write before the column changes below.
        executeUpdateLocalisation(schemaEngine, "it", 104L);

        ////// review_cycle
        TableInfo reviewCycleTableInfo = schemaEngine.fetchTableInfo("review_cycle", null);

        // The composite written later carries 43 characters of fixed markup around its three
        // labels, so every name column that receives one is widened to VARCHAR of length 255
        // before any such row is written. modifyColumn is given the TableInfo fetched for this
        // same table just above.
        schemaEngine.modifyColumn(reviewCycleTableInfo, new ColumnInfo("name", Types.VARCHAR, 255, null, false, ""));

        ////// review_cycle_cell
        TableInfo reviewCycleCellTableInfo = schemaEngine.fetchTableInfo("review_cycle_cell", null);

        // review_cycle_cell.name gets the same VARCHAR(255) definition. Each table has its own
        // fetchTableInfo call because modifyColumn works on that table's TableInfo, not on one
        // shared object.
        schemaEngine.modifyColumn(reviewCycleCellTableInfo, new ColumnInfo("name", Types.VARCHAR, 255, null, false, ""));

        ////// review_cycle_node
        TableInfo reviewCycleNodeTableInfo = schemaEngine.fetchTableInfo("review_cycle_node", null);

        // Widened before the node rows are written in either branch. Those rows reuse some labels
        // many times, and every copy is stored at its full composite length.
        schemaEngine.modifyColumn(reviewCycleNodeTableInfo, new ColumnInfo("name", Types.VARCHAR, 255, null, false, ""));

        ////// review_cycle_result_option
        TableInfo reviewCycleResultOptionTableInfo = schemaEngine.fetchTableInfo("review_cycle_result_option", null);

        // Result-option composites reach 164 characters for "Plan kann nicht in den Status P
        // erhoben werden": 43 + 46 + 42 + 33. That is why this column gets length 255 before those
        // rows are written.
        schemaEngine.modifyColumn(reviewCycleResultOptionTableInfo, new ColumnInfo("name", Types.VARCHAR, 255, null, false, ""));

        ////// review_cycle_node_listener
        TableInfo reviewCycleNodeListener = schemaEngine.fetchTableInfo("review_cycle_node_listener", null);

        // Listener names include some of the longest labels. "Plotauftrag Freigabepläne (ohne
        // Bewehrungspläne)" gives 43 + 48 + 61 + 53 = 205 characters, so the column must hold at
        // least that before its rows are updated.
        schemaEngine.modifyColumn(reviewCycleNodeListener, new ColumnInfo("name", Types.VARCHAR, 255, null, false, ""));

        ////// review_cycle_position_type
        TableInfo reviewCyclePositionType = schemaEngine.fetchTableInfo("review_cycle_position_type", null);

        // Position-type row 1102 shows how long these strings get: 43 + 48 + 61 + 64 = 216
        // characters. That fits in 255 only after this modifyColumn has run.
        schemaEngine.modifyColumn(reviewCyclePositionType, new ColumnInfo("name", Types.VARCHAR, 255, null, false, ""));

        ////// realm
        TableInfo realmTableInfo = schemaEngine.fetchTableInfo("realm", null);

        // realm.name is widened before any realm row is written. For example, "Allgemeine
        // Prüfpflicht AN" with its Slovenian and English labels becomes 43 + 25 + 39 + 28 = 135
        // characters.
        schemaEngine.modifyColumn(realmTableInfo, new ColumnInfo("name", Types.VARCHAR, 255, null, false, ""));

        ////// document
        TableInfo documentTableInfo = schemaEngine.fetchTableInfo("document", null);

        // document.content is set to VARCHAR of length 1024. No later step in this snippet writes
        // to document or document_release, so for these tables only the column definition changes.
        schemaEngine.modifyColumn(documentTableInfo, new ColumnInfo("content", Types.VARCHAR, 1024, null, false, ""));

        ////// document_release
        TableInfo documentReleaseTableInfo = schemaEngine.fetchTableInfo("document_release", null);

        // Gets the same 1024 length as document.content, so both content columns share one
        // definition after this update.
        schemaEngine.modifyColumn(documentReleaseTableInfo, new ColumnInfo("content", Types.VARCHAR, 1024, null, false, ""));

        ////// planning_notification_text_meta_information
        TableInfo planningNotificationText = schemaEngine.fetchTableInfo("planning_notification_text_meta_information", null);

        // Only the column definition of value changes. No row of
        // planning_notification_text_meta_information is written afterwards.
        schemaEngine.modifyColumn(planningNotificationText, new ColumnInfo("value", Types.VARCHAR, 255, null, false, ""));

        //// translations for all managed knoten in review_cylce tables
        String instanceName = ConfigurationHelper.getInstanceNameStatic();
        // Builds the Configuration for the instance name read just above. The URL it reports
        // decides which hard-coded id set is written, so the same snippet writes different rows on
        // different instances.
        Configuration config = new Configuration(instanceName);

        // applicationURL must be non-null, because both branch tests call contains on it directly.
        String applicationURL = config.getApplicationURL();

        // Logs the instance name and URL before the branch tests. The log then shows why a run
        // wrote the first id set, the second, both, or none.
        log.info("performUpdate instanceName= "+instanceName);
        log.info("performUpdate applicationURL= "+applicationURL);

        // Logged even when neither branch matches. A start line followed directly by the finish
        // line therefore means no translation row was touched.
        log.info("starting executeUpdateReviewCycle");

        // First branch. It is a substring test, so any URL that contains the tested literal
        // qualifies, whatever follows it. This if and the one after it are independent rather than
        // if/else, so a URL containing both tested literals runs both id sets.
        if (applicationURL.contains("http://localhost:8081")) {
            // Logs the matched URL before the first write, so the warn lines that follow can be
            // tied to this id set.
            log.info("executeUpdateReviewCycle for " + applicationURL);

                        // The (long) casts are required because the id parameter is a Long: an int
                        // literal would box to Integer and fail to compile. The single quotes in
                        // the middle label need no SQL escaping, because executeUpdateReviewCycle
                        // binds the whole value with setString.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)26260, "Abweichung Einreichung / Bescheid", "'Abweichung Einreichung / Bescheid' slowenisch", "'Abweichung Einreichung / Bescheid' englisch");

                        // "Achsen / Vermessung" yields 43 + 19 + 13 + 16 = 91 characters. The same
                        // three labels go to several realm ids (34846, 16161, 49190 and 16178
                        // here, 50097 and 50115 later), each through its own UPDATE, so a missing
                        // id costs only that one row.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34846, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

                        // Row 16161 receives exactly the string written to 34846 just before.
                        // Nothing checks for or merges repeated labels; each id is simply
                        // overwritten.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16161, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49190, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16178, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

                        // The Slovenian label ends in a space, and that space is kept: the stored
                        // slot reads sl[izvajalčeva splošna obveza preverjanja ]sl. The whole
                        // composite is 43 + 25 + 39 + 28 = 135 characters.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34856, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16171, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16188, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

                        // Rows 57166 and 45046 get the same value. Call order does not matter
                        // between different ids, because each UPDATE touches only the row whose id
                        // it binds.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)57166, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)45046, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)45048, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)45049, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

                        // Letters such as ä are passed through setString as ordinary Java
                        // characters. No encoding step happens in this class.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)66458, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)68580, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

                        // "Beurteilung der Planprüfung" with its two translations gives 43 + 27 +
                        // 35 + 25 = 130 characters. The same label goes to 49187 and 34857, and to
                        // more realm ids further down.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49187, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34857, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

                        // The hyphen in the label is plain text in the stored format and in SQL.
                        // Because the value is a bound parameter, no character in it needs
                        // escaping.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)25755, "BK-SCHIG Prüfung", "'BK-SCHIG Prüfung' slowenisch", "BK-SCHIG review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34850, "Brückenbau", "gradnja mostov", "Bridge building");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16165, "Brückenbau", "gradnja mostov", "Bridge building");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16182, "Brückenbau", "gradnja mostov", "Bridge building");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34851, "Erdbau", "zemeljska dela", "Earthworks");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16166, "Erdbau", "zemeljska dela", "Earthworks");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16183, "Erdbau", "zemeljska dela", "Earthworks");

                        // realm row 33230 and review_cycle row 33230, written further down, share
                        // a number but sit in different tables. The table argument keeps the two
                        // updates from touching each other's rows.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33230, "Freigabe", "'Freigabe' slowenisch", "release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34845, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16160, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49189, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16172, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34848, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16163, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49192, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16180, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34847, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16162, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49191, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16179, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33229, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34849, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16164, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16181, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34853, "ACME- Fachbereich", "ACME- strokovno področje", "ACME department");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16168, "ACME- Fachbereich", "ACME- strokovno področje", "ACME department");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16185, "ACME- Fachbereich", "ACME- strokovno področje", "ACME department");

                        // "Planfreigabe" gives 43 + 12 + 21 + 12 = 88 characters. Rows 49188 and
                        // 34859 get this value here, and 50111 and 50121 get it later in the same
                        // branch.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49188, "Planfreigabe", "odobritev načrtovanja", "Plan release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34859, "Planfreigabe", "odobritev načrtovanja", "Plan release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16175, "Planprüfung", "preverjanje načrtovanja", "Plan review");

                        // The apostrophe in the English label is bound as data by setString. It
                        // neither ends the SQL string nor has to be doubled, and it is a plain
                        // character in the stored format.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16177, "Prüfung des Plans und der Prüfanmerkungen", "'Prüfung des Plans und der Prüfanmerkungen' slowenisch", "review of the plan and it's review comments");

                        // Ids 16174, 23432 and 23433 get the same three labels. Each is a separate
                        // statement, so one of them can match while another logs updateCount 0.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16174, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)23432, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)23433, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

                        // "Schnittstelle" gives 43 + 13 + 7 + 9 = 72 characters. Short labels
                        // still grow several-fold, because the markup alone takes 43 characters.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34855, "Schnittstelle", "vmesnik", "interface");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16170, "Schnittstelle", "vmesnik", "interface");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16187, "Schnittstelle", "vmesnik", "interface");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16176, "Technische Gegenkontrolle", "'Technische Gegenkontrolle' slowenisch", "Technical cross-checking");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34852, "Tunnelbau", "'Tunnelbau' slowenisch", "tunneling");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16167, "Tunnelbau", "'Tunnelbau' slowenisch", "tunneling");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16184, "Tunnelbau", "'Tunnelbau' slowenisch", "tunneling");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16173, "Vertragliche Gegenkontrolle", "'Vertragliche Gegenkontrolle' slowenisch", "Contractual cross-checking");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34854, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16169, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)16186, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

                        // "Zustimmung Fachreferat" gives 43 + 22 + 27 + 31 = 123 characters. It is
                        // written to 49193 and 34860 here and to more realm ids later in this
                        // branch.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49193, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34860, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)34858, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)49194, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

                        // The § sign is one character in the Java string. "§15 Planprüfung" gives
                        // a composite of 43 + 15 + 28 + 15 = 101 characters.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)23434, "§15 Planprüfung", "'§15 Planprüfung' slowenisch", "§15 plan review");

                        // A further group of realm ids, mostly between 50096 and 50121, reuses
                        // labels already written above. Earlier rows are not touched again; every
                        // id with a given label just receives the same string.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50097, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50115, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50107, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)66461, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50108, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50118, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50101, "Brückenbau", "gradnja mostov", "Bridge building");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50102, "Erdbau", "zemeljska dela", "Earthworks");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50112, "Freigabe", "'Freigabe' slowenisch", "release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50096, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50114, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50099, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50117, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50098, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50116, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50113, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50100, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50104, "ACME- Fachbereich", "ACME- strokovno področje", "ACME department");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50111, "Planfreigabe", "odobritev načrtovanja", "Plan release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50121, "Planfreigabe", "odobritev načrtovanja", "Plan release");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)66459, "Prüfung Einarbeitung Bestand", "'Prüfung Einarbeitung Bestand' slowenisch", "work in of review As-built");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50106, "Schnittstelle", "vmesnik", "interface");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50103, "Tunnelbau", "'Tunnelbau' slowenisch", "tunneling");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50105, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)66460, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50110, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50120, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50109, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

                        // Last realm write of the first branch. The review_cycle rows that follow
                        // rely on review_cycle.name having been widened at the start of
                        // performUpdate.
                        executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50119, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

                        // review_cycle rows start here. The composite is built exactly as for
                        // realm; only the table argument changes the UPDATE text to target
                        // review_cycle.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)17271, "BEG Prüflauf Ausführung", "'BEG Prüflauf Ausführung' slowenisch", "BEG review cycle");

                        // "Bestandsplanung" gives 43 + 15 + 21 + 17 = 96 characters. The same
                        // triple is written to review_cycle_cell 44238 a few calls later.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)56560, "Bestandsplanung", "projekt izvedenih del", "As-built planning");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)48682, "EPautoF Prüflauf", "EPautoF potek preverjanja", "EPautoF review cycle");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)33431, "EPF Prüflauf ACME", "EPF potek preverjanja ACME", "EPF review cycle ACME");

                        // This is review_cycle row 33230. It is separate from the realm row with
                        // the same number written earlier in this branch.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)33230, "Kommentierung optional", "'Kommentierung optional' slowenisch", "Commenting optional");

                        // review_cycle_cell rows begin here. Their column was widened by the
                        // second modifyColumn call.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)17473, "Abstimmungsphase", "'Abstimmungsphase' slowenisch", "coordination phase");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)44238, "Bestandsplanung", "projekt izvedenih del", "As-built planning");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)17474, "Freigabephase", "'Freigabephase' slowenisch", "Release phase");

                        // "Status A" gives 43 + 8 + 8 + 8 = 67 characters. Only the German slot is
                        // capitalised, and all three keys are still written, because the format
                        // always holds de, sl and en.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)33634, "Status A", "status A", "status A");

                        // Cell 48886 gets the same value as 33634. Each call binds its own id, so
                        // neither depends on the other existing.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)48886, "Status A", "status A", "status A");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)56762, "Status B", "status B", "status B");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)33432, "Status E", "status E", "status E");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)33635, "Status E", "status E", "status E");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)48884, "Status E", "status E", "status E");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)33637, "Status F", "status F", "status F");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)33433, "Status F", "status F", "status F");

                        // "Status F optional" adds a word in each language: 43 + 17 + 17 + 17 = 94
                        // characters.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)65751, "Status F optional", "status F opcijsko", "status F optional");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)33636, "Status P", "status P", "status P");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)48885, "Status P", "status P", "status P");

                        // review_cycle_node rows begin here. The § label is stored as given inside
                        // de[...]de.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17677, "§15 Prüfung", "'§15 Prüfung' slowenisch", "§15 review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17681, "§40 Prüfung", "'§40 Prüfung' slowenisch", "§40 review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)44341, "Bestandsplanfreigabe BEG AM", "'Bestandsplanfreigabe BEG AM' slowenisch", "As-built plan release BEG AM");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)44339, "Bestandsplanprüfung Bau AN", "'Bestandsplanprüfung Bau AN' slowenisch", "As-built plan review BAU AN");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)44340, "Bestandsplanprüfung ÖBA", "'Bestandsplanprüfung ÖBA' slowenisch", "As-built plan review ÖBA");

                        // "Bestätigung AN" gives 43 + 14 + 19 + 15 = 91 characters.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)67469, "Bestätigung AN", "potrditev izvajalca", "Confirmation AN");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)66155, "Bestätigung Fachreferat", "potrditev strokovnega organa", "Confirmation of subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)56863, "Bestätigung ÖBA", "potrditev ÖBA", "Confirmation of ÖBA");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33837, "Beurteilung Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48986, "Beurteilung Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)25856, "BK-SCHIG Prüfung", "'BK-SCHIG Prüfung' slowenisch", "BK-SCHIG review");

                        // "Einarbeitung Planer" is written to many node ids in turn. With its
                        // trailing-space Slovenian label, each composite is 43 + 19 + 27 + 17 =
                        // 106 characters.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17676, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17684, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)56864, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33838, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33841, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)44342, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)65852, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48987, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48991, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48992, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        // Node 33637 shares its number with a review_cycle_cell row updated above.
                        // The table argument keeps the two writes apart.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33637, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33639, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)34947, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33636, "Freigabe", "'Freigabe' slowenisch", "release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33638, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17683, "Kontrolle BEG AM", "'Kontrolle BEG AM' slowenisch", "supervision BEG AM");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17682, "Kontrolle BEG PLM", "'Kontrolle BEG PLM' slowenisch", "supervision BEG PLM");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)34946, "Planfreigabe", "odobritev načrtovanja", "Plan release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48990, "Planfreigabe", "odobritev načrtovanja", "Plan release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33836, "Planprüfung", "preverjanje načrtovanja", "Plan review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48985, "Planprüfung", "preverjanje načrtovanja", "Plan review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17675, "Planprüfung Abstimmungsphase", "'Planprüfung Abstimmungsphase' slowenisch", "Plan review coordination phase");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17679, "Planprüfung BAU AN", "'Planprüfung BAU AN' slowenisch", "Plan review BAU AN");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17678, "Planprüfung Freigabephase", "'Planprüfung Freigabephase' slowenisch", "Plan review release phase");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17680, "Planprüfung ÖBA", "'Planprüfung ÖBA' slowenisch", "Plan review ÖBA");

                        // "Zellende" gives 43 + 8 + 21 + 11 = 83 characters. Even single-word
                        // names take at least the 43-character markup.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33835, "Zellende", "'Zellende' slowenisch", "end of cell");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33840, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48989, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)33839, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)48988, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

                        // review_cycle_result_option rows begin here. Their column was widened by
                        // the fourth modifyColumn call.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)26160, "Abweichung", "'Abweichung' slowenisch", "deviation");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)66358, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48492, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34748, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34752, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48490, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

                        // "Der Plan kann nicht freigegeben werden" gives 43 + 38 + 31 + 27 = 139
                        // characters. It goes to five result-option ids in a row.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)66357, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48493, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34749, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34753, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48491, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

                        // Ids 17171, 56359 and 10909 get one label. Result-option 10909 here has
                        // nothing to do with review_cycle_cell 10909 in the second branch.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17171, "Dokument ungültig", "'Dokument ungültig' slowenisch", "Document invalid");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)56359, "Dokument ungültig", "'Dokument ungültig' slowenisch", "Document invalid");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10909, "Dokument ungültig", "'Dokument ungültig' slowenisch", "Document invalid");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)56361, "Dokumentversion löschen", "'Dokumentversion löschen' slowenisch", "delete document version");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43935, "Dokumentversion löschen", "'Dokumentversion löschen' slowenisch", "delete document version");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17170, "Dokumentversion ungültig", "'Dokumentversion ungültig' slowenisch", "Document version invalid");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)56358, "Dokumentversion ungültig", "'Dokumentversion ungültig' slowenisch", "Document version invalid");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10908, "Dokumentversion ungültig", "'Dokumentversion ungültig' slowenisch", "Document version invalid");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43938, "Freigabe", "'Freigabe' slowenisch", "release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)16362, "Freigabe", "'Freigabe' slowenisch", "release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)12020, "Freigabe", "'Freigabe' slowenisch", "release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)18585, "Freigabe (nicht geprüft)", "'Freigabe (nicht geprüft)' slowenisch", "release (not approved)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43936, "Freigabe Bestandsplan", "'Freigabe Bestandsplan' slowenisch", "release As-built plan");

                        // Ids below four digits, such as 1106, still need the (long) cast. The
                        // type of the literal, not its size, decides what it boxes to.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1106, "Freigabephase", "'Freigabephase' slowenisch", "Release phase");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)23331, "geprüft", "'geprüft' slowenisch", "checked");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)23334, "geprüft", "'geprüft' slowenisch", "checked");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)25654, "geprüft", "'geprüft' slowenisch", "checked");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1108, "geprüft", "'geprüft' slowenisch", "checked");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43939, "geprüft", "'geprüft' slowenisch", "checked");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)11214, "geprüft", "'geprüft' slowenisch", "checked");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)12019, "geprüft", "'geprüft' slowenisch", "checked");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33136, "gesehen", "'gesehen' slowenisch", "seen");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)26159, "keine Abweichung", "'keine Abweichung' slowenisch", "no deviation");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43937, "Keine Freigabe", "'Keine Freigabe' slowenisch", "No release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)11216, "Keine Freigabe", "'Keine Freigabe' slowenisch", "No release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)16363, "Keine Freigabe", "'Keine Freigabe' slowenisch", "No release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)23332, "Keine Zustimmung Freigabe", "'Keine Zustimmung Freigabe' slowenisch", "No approval release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43940, "Keine Zustimmung Freigabe", "'Keine Zustimmung Freigabe' slowenisch", "No approval release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)11217, "Keine Zustimmung Freigabe", "'Keine Zustimmung Freigabe' slowenisch", "No approval release");

                        // "Knoten leer" goes to six ids in turn. Any of them that is absent only
                        // produces its own warn line.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17172, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)56360, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33332, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48482, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33134, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10910, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

                        // "negativ" gives 43 + 7 + 9 + 8 = 67 characters, the same length as the
                        // Status labels, since only the sum of the three labels varies.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)66660, "negativ", "negativno", "negative");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34745, "negativ", "negativno", "negative");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48489, "negativ", "negativno", "negative");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1107, "Neuer Vorabzug", "'Neuer Vorabzug' slowenisch", "new advance deduction");

                        // "Nicht geprüft" here and "nicht geprüft" two calls later differ only in
                        // case and go to different ids. The helper stores each exactly as given.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17173, "Nicht geprüft", "'Nicht geprüft' slowenisch", "not reviewed");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)18584, "nicht geprüft", "'nicht geprüft' slowenisch", "not reviewed");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)56362, "Plan freigegeben", "'Plan freigegeben' slowenisch", "plan released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33138, "Plan freigegeben", "'Plan freigegeben' slowenisch", "plan released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)66054, "Plan für Status F freigegeben", "'Plan für Status F freigegeben' slowenisch", "plan released for status F");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48484, "Plan kann in den Status P erhoben werden", "načrtovanje se lahko dvigne v status P", "Plan can be raised to status P");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34746, "Plan kann in den Status P erhoben werden", "načrtovanje se lahko dvigne v status P", "Plan can be raised to status P");

                        // The longest result-option label in this branch, 164 characters in total,
                        // is written to 48485 and 34747.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48485, "Plan kann nicht in den Status P erhoben werden", "načrtovanja se ne more dvigniti v status P", "Plan cannot be raised to status P");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34747, "Plan kann nicht in den Status P erhoben werden", "načrtovanja se ne more dvigniti v status P", "Plan cannot be raised to status P");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)56363, "Plan nicht freigegeben", "načrtovanje ni odobreno", "Plan not released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48486, "Plan nicht freigegeben", "načrtovanje ni odobreno", "Plan not released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33137, "Plan nicht freigegeben", "načrtovanje ni odobreno", "Plan not released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34750, "Plan nicht freigegeben", "načrtovanje ni odobreno", "Plan not released");

                        // "Plan zur Ausführung freigegeben" gives 43 + 31 + 31 + 27 = 132
                        // characters.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48487, "Plan zur Ausführung freigegeben", "načrtovanje za izvedbo odobreno", "Plan released for execution");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34751, "Plan zur Ausführung freigegeben", "načrtovanje za izvedbo odobreno", "Plan released for execution");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)65347, "positiv", "pozitivno", "positive");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)34744, "positiv", "pozitivno", "positive");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48488, "positiv", "pozitivno", "positive");

                        // The consecutive ids 71710 to 71714 each get the same value through
                        // separate calls, so each has its own log line.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)71710, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)71711, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)71712, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)71713, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)71714, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33331, "Status U", "status U", "status U");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48481, "Status U", "status U", "status U");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33133, "Status U", "status U", "status U");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33330, "Status X", "status X", "status X");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48480, "Status X", "status X", "status X");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33132, "Status X", "status X", "status X");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)28482, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)48483, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)36966, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)33135, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)23333, "Zustimmung Freigabe", "'Zustimmung Freigabe' slowenisch", "Approval release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43941, "Zustimmung Freigabe", "'Zustimmung Freigabe' slowenisch", "Approval release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)11215, "Zustimmung Freigabe", "'Zustimmung Freigabe' slowenisch", "Approval release");

                        // review_cycle_node_listener rows begin here. Their column was widened by
                        // the fifth modifyColumn call.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)22321, "Automatische Benachrichtigung", "'Automatische Benachrichtigung' slowenisch", "Automatic notification");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)35856, "Automatische Plottauftrag Bewehrungspläne", "'Automatische Plottauftrag Bewehrungspläne' slowenisch", "Automatic plot order reinforcement plans");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)35855, "Automatische Plottauftrag Standard", "'Automatische Plottauftrag Standard' slowenisch", "Automatic plot order standard");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)25957, "Automatischer Reproauftrag", "'Automatischer Reproauftrag' slowenisch", "Automatic repro order");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)44542, "Bestandsplan eingestellt", "'Bestandsplan eingestellt' slowenisch", "As-built plan uploaded");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)44543, "Bestandsplan freigegeben", "'Bestandsplan freigegeben' slowenisch", "As-built plan released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)39393, "e-mail Freigabeexemplar", "'e-mail Freigabeexemplar' slowenisch", "e-mail release plan");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)66559, "Freigabeexemplar upgeloadet", "'Freigabeexemplar upgeloadet' slowenisch", "Release plan uploaded");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)49389, "Plan freigegeben", "'Plan freigegeben' slowenisch", "plan released");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)49391, "Plan in den Status A eingestellt", "'Plan in den Status A eingestellt' slowenisch", "Plan uploaded to status A");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)37471, "Plan in den Status E eingestellt", "'Plan in den Status E eingestellt' slowenisch", "Plan uploaded to status E");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)37472, "Plan in den Status P eingestellt", "'Plan in den Status P eingestellt' slowenisch", "Plan uploaded to status P");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)71811, "Plan in Status E", "'Plan in Status E' slowenisch", "Plan in status E");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)44544, "Plotauftrag Bestandspläne", "'Plotauftrag Bestandspläne' slowenisch", "Plot order as-built plans");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)39394, "Plotauftrag Freigabeexemplar", "'Plotauftrag Freigabeexemplar' slowenisch", "Plot order release plan");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)66560, "Plotauftrag Freigabeexemplar", "'Plotauftrag Freigabeexemplar' slowenisch", "Plot order release plan");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)49390, "Plotauftrag Freigabepläne", "'Plotauftrag Freigabepläne' slowenisch", "Plot order release plans");

                        // "Plotauftrag Prüfexemplare Bestandsplanung" gives 43 + 41 + 54 + 40 =
                        // 178 characters.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)44541, "Plotauftrag Prüfexemplare Bestandsplanung", "'Plotauftrag Prüfexemplare Bestandsplanung' slowenisch", "Plot order test copies as-built planning");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)49392, "Plotauftrag Status A", "'Plotauftrag Status A' slowenisch", "Plot order status A");

                        // review_cycle_position_type rows begin here. Their column was widened by
                        // the sixth modifyColumn call.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)44037, "Bestandsplanfreigabe Bau AN", "'Bestandsplanfreigabe Bau AN' slowenisch", "As-built plan release Bau AN");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)44036, "Bestandsplanfreigabe BEG AM", "'Bestandsplanfreigabe BEG AM' slowenisch", "As-built plan release BEG AM");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)44038, "Bestandsplanfreigabe ÖBA", "'Bestandsplanfreigabe ÖBA' slowenisch", "As-built plan release ÖBA");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)49086, "Beurteilung der Planprüfung (EPautoF)", "'Beurteilung der Planprüfung (EPautoF)' slowenisch", "Assessment of plan review (EPautoF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)34644, "Beurteilung der Planprüfung (EPF)", "'Beurteilung der Planprüfung (EPF)' slowenisch", "Assessment of plan review (EPF)");

                        // "BK-SCHIG" is identical in all three slots and still gives 43 + 8 + 8 +
                        // 8 = 67 characters; equal translations are not collapsed.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)25553, "BK-SCHIG", "BK-SCHIG", "BK-SCHIG");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)34641, "Ende Entwurf (EPF)", "'Ende Entwurf (EPF)' slowenisch", "End of draft (EPF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1105, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)34642, "Ende Freigabe (EPF)", "'Ende Freigabe (EPF)' slowenisch", "End of release (EPF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1104, "Ende Vorabzug", "'Ende Vorabzug' slowenisch", "End of advance deduction");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)49087, "Freigabe (EPautoF)", "'Freigabe (EPautoF)' slowenisch", "release (EPautoF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)34646, "Freigabe (EPF)", "'Freigabe (EPF)' slowenisch", "release (EPF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)16261, "Freigabe AM", "'Freigabe AM' slowenisch", "release AM");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)57065, "Freigabe Bestandsplan", "'Freigabe Bestandsplan' slowenisch", "release As-built plan");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)33129, "Freigabe Kommentierung", "'Freigabe Kommentierung' slowenisch", "release Commenting");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)33128, "Kommentierung optional", "'Kommentierung optional' slowenisch", "Commenting optional");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1103, "Kontrolle PLM", "'Kontrolle PLM' slowenisch", "supervision PLM");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1101, "Planprüfung abschliessend", "'Planprüfung abschliessend' slowenisch", "Plan review final");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11212, "Planprüfung allgemein", "'Planprüfung allgemein' slowenisch", "Plan review general");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)34643, "Planprüfung positiv/negativ (EPF)", "'Planprüfung positiv/negativ (EPF)' slowenisch", "Plan review positive / negative (EPF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1100, "Planprüfung Prüfstatiker/Fachplaner", "'Planprüfung Prüfstatiker/Fachplaner' slowenisch", "Plan review structural engineer/ specialist planner");

                        // Row 1102 gets the 216-character composite worked out for the
                        // position-type column, which fits within its 255 length.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1102, "Planprüfung Prüfstatiker/Fachplaner mit Freigabe", "'Planprüfung Prüfstatiker/Fachplaner mit Freigabe' slowenisch", "Plan review structural engineer/ specialist planner with release");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)23230, "Prüfung Bau AN", "'Prüfung Bau AN' slowenisch", "review Bau AN");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)65246, "Prüfung Bestandsplan", "'Prüfung Bestandsplan' slowenisch", "review As-built plan");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)26058, "Stellungnahme Planer", "'Stellungnahme Planer' slowenisch", "statement planner");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11213, "Zustimmung Freigabe allgemein", "'Zustimmung Freigabe allgemein' slowenisch", "Approval release general");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)23231, "Zustimmung Freigabe ÖBA", "'Zustimmung Freigabe ÖBA' slowenisch", "Approval release ÖBA");

                        // "Zustimmung zur Freigabe Fachreferat (Bestand)" gives 43 + 45 + 58 + 52
                        // = 198 characters.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)66256, "Zustimmung zur Freigabe Fachreferat (Bestand)", "'Zustimmung zur Freigabe Fachreferat (Bestand)' slowenisch", "Approval of the subject lecture's release (As-built)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)49089, "Zustimmung zur Freigabe Fachreferat (EPautoF)", "'Zustimmung zur Freigabe Fachreferat (EPautoF)' slowenisch", "Approval of the subject lecture's release (EPautoF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)34647, "Zustimmung zur Freigabe Fachreferat (EPF)", "'Zustimmung zur Freigabe Fachreferat (EPF)' slowenisch", "Approval of the subject lecture's release (EPF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)34645, "Zustimmung zur Freigabe Prüfingenieur (EPF)", "'Zustimmung zur Freigabe Prüfingenieur (EPF)' slowenisch", "Approval of the verification engineer's release (EPF)");

                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)49088, "Planprüfung positiv/negativ (EPautoF)", "preverjanje načrtovanja pozitivno/negativno (EPautoF)", "Plan review positive / negative (EPautoF)");

                        // "Zustimmung zur Freigabe Prüfingenieur (EPautoF)" gives 43 + 47 + 60 +
                        // 57 = 207 characters. The same triple is written again in the second
                        // branch.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)49090, "Zustimmung zur Freigabe Prüfingenieur (EPautoF)", "'Zustimmung zur Freigabe Prüfingenieur (EPautoF)' slowenisch", "Approval of the verification engineer's release (EPautoF)");

                        // Last write of the first branch. Control then reaches the second if
                        // whatever the update counts were, and only an SQLException would skip it.
                        executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)23232, "§15 Prüfung", "'§15 Prüfung' slowenisch", "§15 review");
        }

        // Second branch, taken when the URL contains either of two literals. It is tested even
        // after the first branch has run. If neither branch matches, the schema changes above
        // still stand but no name is rewritten.
        if (applicationURL.contains("https://portal.example") || applicationURL.contains("http://build-server.example:8081")) {
            // Same log text as in the first branch; only the URL in it tells the two id sets apart
            // in the log.
            log.info("executeUpdateReviewCycle for " + applicationURL);

               // Ids here reach eight digits, for example 24253782. They still fit in an int, so
               // the (long) cast is about boxing to Long, not about range.
               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253782, "§40 Planprüfung", "'§40 Planprüfung' slowenisch", "§40 plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253769, "Abstimmung", "'Abstimmung' slowenisch", "coordination");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)36237992, "Abstimmung Bestandsplan", "'Abstimmung Bestandsplan' slowenisch", "coordination of As-built plan");

               // "Achsen / Vermessung" appears again under 10303 and 6982133, and later under
               // 33731915, 33731901, 69207542 and 69207523. Every occurrence writes the same
               // 91-character value.
               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10303, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982133, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982142, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10313, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)17027792, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253780, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253778, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253779, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)17027793, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)17524308, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982130, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10332, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10307, "Brückenbau", "gradnja mostov", "Bridge building");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982137, "Brückenbau", "gradnja mostov", "Bridge building");

               // "Ende Freigabe" is written to 24253781 and 24253776, and under further ids in the
               // later realm blocks.
               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253781, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253776, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253777, "Ende konventionelle Prüfung", "'Ende konventionelle Prüfung' slowenisch", "End of conventional review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253770, "Ende Vorabzugsphase", "'Ende Vorabzugsphase' slowenisch", "End of advance deduction phase");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982138, "Erdbau", "zemeljska dela", "Earthworks");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10308, "Erdbau", "zemeljska dela", "Earthworks");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)1140391, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253771, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253775, "Freigabe BEG", "'Freigabe BEG' slowenisch", "release BEG");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)1106673, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982132, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982135, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10305, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10304, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982134, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)1140392, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)43191842, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10306, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982136, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

               // The ampersand and comma in these labels are plain characters. A bound parameter
               // needs no escaping for them, and neither does the stored format.
               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982139, "ACME- Fachbereich A&H, SFE", "ACME- strokovno področje A&H, SFE", "ACME department A&H, SFE");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10310, "ACME- Fachbereich A&H, SFE", "ACME- strokovno področje A&H, SFE", "ACME department A&H, SFE");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10331, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982131, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24278196, "Prüfung", "'Prüfung' slowenisch", "review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253772, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253773, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982141, "Schnittstelle", "vmesnik", "interface");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10312, "Schnittstelle", "vmesnik", "interface");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253783, "Stichprobenartige Kontrolle", "'Stichprobenartige Kontrolle' slowenisch", "Random control");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)24253774, "Stichprobenartige technische Gegenkontrolle", "'Stichprobenartige technische Gegenkontrolle' slowenisch", "Random technical cross-checking");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10311, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982140, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982143, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10327, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)10326, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)6982144, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               // A second block of realm ids, mostly between 33731879 and 33731929, repeats the
               // labels of the block above. Labels are tied to ids only by these literal pairs,
               // not by any lookup.
               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731882, "§40 Planprüfung", "'§40 Planprüfung' slowenisch", "§40 plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731879, "Abstimmung", "'Abstimmung' slowenisch", "coordination");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50435563, "Abstimmung Bestandsplan", "'Abstimmung Bestandsplan' slowenisch", "coordination of As-built plan");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731915, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731901, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731910, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731924, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731899, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731893, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731891, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731892, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731897, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731898, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731911, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731926, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731919, "Brückenbau", "gradnja mostov", "Bridge building");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731905, "Brückenbau", "gradnja mostov", "Bridge building");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731889, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731894, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731890, "Ende konventionelle Prüfung", "'Ende konventionelle Prüfung' slowenisch", "End of conventional review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731880, "Ende Vorabzugsphase", "'Ende Vorabzugsphase' slowenisch", "End of advance deduction phase");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731906, "Erdbau", "zemeljska dela", "Earthworks");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731920, "Erdbau", "zemeljska dela", "Earthworks");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731884, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731895, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731888, "Freigabe BEG", "'Freigabe BEG' slowenisch", "release BEG");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731900, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731925, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731917, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731903, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731902, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731916, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)50435562, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731896, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731904, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731918, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731921, "ACME- Fachbereich A&H, SFE", "ACME- strokovno področje A&H, SFE", "ACME department A&H, SFE");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731907, "ACME- Fachbereich A&H, SFE", "ACME- strokovno področje A&H, SFE", "ACME department A&H, SFE");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731914, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731929, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731883, "Prüfung", "'Prüfung' slowenisch", "review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731885, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731886, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731909, "Schnittstelle", "vmesnik", "interface");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731923, "Schnittstelle", "vmesnik", "interface");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731881, "Stichprobenartige Kontrolle", "'Stichprobenartige Kontrolle' slowenisch", "Random control");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731887, "Stichprobenartige technische Gegenkontrolle", "'Stichprobenartige technische Gegenkontrolle' slowenisch", "Random technical cross-checking");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731908, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731922, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731913, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731928, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731927, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)33731912, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               // A third block, with ids between 69207523 and 69207575, carries the same realm
               // labels once more. Each call is independent, so their order within the block has
               // no effect.
               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207559, "§40 Planprüfung", "'§40 Planprüfung' slowenisch", "§40 plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207556, "Abstimmung", "'Abstimmung' slowenisch", "coordination");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207567, "Abstimmung Bestandsplan", "'Abstimmung Bestandsplan' slowenisch", "coordination of As-built plan");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207542, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207523, "Achsen / Vermessung", "osi / meritve", "Axes / surveying");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207532, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207551, "Allgemeine Prüfpflicht AN", "izvajalčeva splošna obveza preverjanja ", "General obligation to review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207575, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207570, "Bestandsplanfreigabe", "'Bestandsplanfreigabe' slowenisch", "As-built plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207569, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207568, "Bestandsplanprüfung", "'Bestandsplanprüfung' slowenisch", "As-built plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207574, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207573, "Bestätigung", "'Bestätigung' slowenisch", "confirmation");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207552, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207534, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207527, "Brückenbau", "gradnja mostov", "Bridge building");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207546, "Brückenbau", "gradnja mostov", "Bridge building");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207571, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207566, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207572, "Ende konventionelle Prüfung", "'Ende konventionelle Prüfung' slowenisch", "End of conventional review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207557, "Ende Vorabzugsphase", "'Ende Vorabzugsphase' slowenisch", "End of advance deduction phase");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207547, "Erdbau", "zemeljska dela", "Earthworks");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207528, "Erdbau", "zemeljska dela", "Earthworks");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207539, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207561, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207565, "Freigabe BEG", "'Freigabe BEG' slowenisch", "release BEG");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207541, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207533, "Genehmigtes Projekt", "odobreni projekt", "Approved project");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207525, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207544, "Geotechnik / Hydrologie", "geotehnika / hidrologija", "Geotechnics / hydrology");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207543, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207524, "Gleisprovisorium / Oberbau", "tirni provizorij / zgornji ustroj", "Provisional track / superstructure");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207538, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207540, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207545, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207526, "Lastannahmen / Statik", "privzete obremenitve / statika", "Load assumptions / statics");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207529, "ACME- Fachbereich A&H, SFE", "ACME- strokovno področje A&H, SFE", "ACME department A&H, SFE");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207548, "ACME- Fachbereich A&H, SFE", "ACME- strokovno področje A&H, SFE", "ACME department A&H, SFE");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207555, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207537, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207560, "Prüfung", "'Prüfung' slowenisch", "review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207563, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207562, "Prüfung Einarbeitungen", "'Prüfung Einarbeitungen' slowenisch", "work in of review");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207550, "Schnittstelle", "vmesnik", "interface");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207531, "Schnittstelle", "vmesnik", "interface");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207558, "Stichprobenartige Kontrolle", "'Stichprobenartige Kontrolle' slowenisch", "Random control");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207564, "Stichprobenartige technische Gegenkontrolle", "'Stichprobenartige technische Gegenkontrolle' slowenisch", "Random technical cross-checking");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207549, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207530, "Vollständigkeit / Durchführbarkeit", "popolnost / izvedljivost", "Completeness / feasibility");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207536, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207554, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207553, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               executeUpdateReviewCycle(schemaEngine, "realm", "name", (long)69207535, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               // review_cycle rows of the second branch start here. The same widened name column
               // receives them as in the first branch.
               executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)24250302, "BEG GB-UI Prüflauf Ausführung", "'BEG GB-UI Prüflauf Ausführung' slowenisch", "BEG GB-UI review cycle");

               executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)17027388, "Bestandsplanung", "projekt izvedenih del", "As-built planning");

               executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)6964051, "EPautoF Prüflauf", "EPautoF potek preverjanja", "EPautoF review cycle");

               executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)10706, "EPF Prüflauf", "EPF potek preverjanja", "EPF review cycle");

               executeUpdateReviewCycle(schemaEngine, "review_cycle", "name", (long)1139785, "Prüflauf Studie/Kommentierung", "'Prüflauf Studie/Kommentierung' slowenisch", "Test run study / comment");

               // review_cycle_cell rows of the second branch start here.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)24250505, "Abstimmungsphase", "'Abstimmungsphase' slowenisch", "coordination phase");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)36237487, "Bestandsplanung Abstimmung", "'Bestandsplanung Abstimmung' slowenisch", "As-built planning coordination");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)24250508, "Bestandsplanung Freigabe", "'Bestandsplanung Freigabe' slowenisch", "As-built planning approval");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)24250506, "Freigabephase", "'Freigabephase' slowenisch", "Release phase");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)24250507, "Konventionell geprüft", "'Konventionell geprüft' slowenisch", "Conventionally reviewed");

               // review_cycle_cell 10908 here and review_cycle_result_option 10908 in the first
               // branch are different rows in different tables. Which one is written depends on
               // the branch taken.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)10908, "Status A", "status A", "status A");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)7009905, "Status A", "status A", "status A");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)17027995, "Status B", "status B", "status B");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)6964253, "Status E", "status E", "status E");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)10909, "Status E", "status E", "status E");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)1139987, "Status E", "status E", "status E");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)1139988, "Status F", "status F", "status F");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)10911, "Status F", "status F", "status F");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)17391089, "Status F optional", "status F opcijsko", "status F optional");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)6964254, "Status P", "status P", "status P");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_cell", "name", (long)10910, "Status P", "status P", "status P");

               // "§40 Prüfung" goes to nodes 24250615 and 24250617, each with its own statement
               // and log line.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250615, "§40 Prüfung", "'§40 Prüfung' slowenisch", "§40 review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250617, "§40 Prüfung", "'§40 Prüfung' slowenisch", "§40 review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250620, "Bestandsplanfreigabe BEG AM", "'Bestandsplanfreigabe BEG AM' slowenisch", "As-built plan release BEG AM");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)36237689, "Bestandsplanprüfung Abstimmung", "'Bestandsplanprüfung Abstimmung' slowenisch", "As-built plan review coordination");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250618, "Bestandsplanprüfung Bau AN", "'Bestandsplanprüfung Bau AN' slowenisch", "As-built plan review BAU AN");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250619, "Bestandsplanprüfung ÖBA", "'Bestandsplanprüfung ÖBA' slowenisch", "As-built plan review ÖBA");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17028097, "Bestätigung AN", "potrditev izvajalca", "Confirmation AN");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17524510, "Bestätigung Fachreferat", "potrditev strokovnega organa", "Confirmation of subject lecture");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17028098, "Bestätigung ÖBA", "potrditev ÖBA", "Confirmation of ÖBA");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11212, "Beurteilung Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)6964456, "Beurteilung Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               // Both BK-SCHIG nodes receive identical text in every slot. The helper always
               // writes all three keys.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250616, "BK-SCHIG", "BK-SCHIG", "BK-SCHIG");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250614, "BK-SCHIG", "BK-SCHIG", "BK-SCHIG");

               // This label goes to many node ids from several ranges (24250621, 36237690,
               // 6964457, 1140190 and onward). The calls are independent, so their order is
               // irrelevant.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250621, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)36237690, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)6964457, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)1140190, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)1140191, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)10100, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11216, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11217, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11218, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17028099, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)17391190, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)6964461, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)7010006, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250606, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250608, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250609, "Einarbeitung Planer", "uvedba projektanta v posel ", "Induction planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)1140189, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250613, "Freigabe BEG AM", "'Freigabe BEG AM' slowenisch", "release BEG AM");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)1140192, "Kommentierung", "'Kommentierung' slowenisch", "Commenting");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)43191438, "Kommentierung Prüfung", "'Kommentierung Prüfung' slowenisch", "Commenting plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11215, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)6964460, "Planfreigabe", "odobritev načrtovanja", "Plan release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)6964455, "Planprüfung", "preverjanje načrtovanja", "Plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11211, "Planprüfung", "preverjanje načrtovanja", "Plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250605, "Planprüfung Abstimmungsphase", "'Planprüfung Abstimmungsphase' slowenisch", "Plan review coordination phase");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250610, "Planprüfung BAU AN", "'Planprüfung BAU AN' slowenisch", "Plan review BAU AN");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250607, "Planprüfung Freigabephase", "'Planprüfung Freigabephase' slowenisch", "Plan review release phase");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250611, "Planprüfung ÖBA", "'Planprüfung ÖBA' slowenisch", "Plan review ÖBA");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)24250612, "Stichprobenartige Kontrolle BEG PLM", "'Stichprobenartige Kontrolle BEG PLM' slowenisch", "Random control BEG PLM");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)6964459, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11214, "Zustimmung Fachreferat", "soglasje strokovnega organa", "Approval of the subject lecture");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)6964458, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node", "name", (long)11213, "Zustimmung Prüfingenieur", "soglasje preskusnega inženirja", "Approval test engineer");

               // review_cycle_result_option rows of the second branch start here.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24281814, "Abweichung", "'Abweichung' slowenisch", "deviation");

               // The period and hyphen in "Autom. Generierung F-Status" are stored as plain text
               // inside de[...]de.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982032, "Autom. Generierung F-Status", "'Autom. Generierung F-Status' slowenisch", "automatic generation of status F");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10610, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10612, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982036, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982038, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17522290, "Der Plan kann freigegeben werden", "načrtovanje se lahko potrdi", "The plan can be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17522289, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982037, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982035, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10613, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10611, "Der Plan kann nicht freigegeben werden", "načrtovanja se ne more motrditi", "The plan cannot be released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10619, "Dokument ungültig", "'Dokument ungültig' slowenisch", "Document invalid");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250101, "Dokument ungültig", "'Dokument ungültig' slowenisch", "Document invalid");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250100, "Dokumentversion ungültig", "'Dokumentversion ungültig' slowenisch", "Document version invalid");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10618, "Dokumentversion ungültig", "'Dokumentversion ungültig' slowenisch", "Document version invalid");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250107, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250114, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250115, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250121, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982031, "Freigabe abgelehnt", "'Freigabe abgelehnt' slowenisch", "release rejected");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250120, "Freigabe Bestandsplan", "'Freigabe Bestandsplan' slowenisch", "release As-built plan");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250113, "geprüft", "'geprüft' slowenisch", "checked");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250117, "geprüft", "'geprüft' slowenisch", "checked");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250109, "geprüft", "'geprüft' slowenisch", "checked");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250104, "geprüft", "'geprüft' slowenisch", "checked");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250123, "geprüft", "'geprüft' slowenisch", "checked");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250124, "geprüft", "'geprüft' slowenisch", "checked");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)36237891, "geprüft", "'geprüft' slowenisch", "checked");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1139684, "gesehen", "'gesehen' slowenisch", "seen");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24281815, "keine Abweichung", "'keine Abweichung' slowenisch", "no deviation");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250122, "Keine Freigabe", "'Keine Freigabe' slowenisch", "No release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250108, "Keine Freigabe", "'Keine Freigabe' slowenisch", "No release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250116, "Keine Freigabe", "'Keine Freigabe' slowenisch", "No release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250111, "Keine Zustimmung Freigabe", "'Keine Zustimmung Freigabe' slowenisch", "No approval release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250118, "Keine Zustimmung Freigabe", "'Keine Zustimmung Freigabe' slowenisch", "No approval release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250102, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17027188, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1139689, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6963851, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10620, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10607, "Knoten leer", "'Knoten leer' slowenisch", "Node empty");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10609, "negativ", "negativno", "negative");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982033, "negativ", "negativno", "negative");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17522288, "negativ", "negativno", "negative");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43191742, "negativ", "negativno", "negative");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250112, "nicht geprüft", "'nicht geprüft' slowenisch", "not reviewed");

               // "nicht zuständig" and "Nicht zuständig" on the next call differ only in case.
               // Each id stores its own spelling exactly.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250105, "nicht zuständig", "'nicht zuständig' slowenisch", "not responsible");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250106, "Nicht zuständig", "'Nicht zuständig' slowenisch", "not responsible");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)36237892, "nicht zuständig", "'nicht zuständig' slowenisch", "not responsible");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17027190, "Plan freigegeben", "'Plan freigegeben' slowenisch", "plan released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1139686, "Plan freigegeben", "'Plan freigegeben' slowenisch", "plan released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982030, "Plan kann in den Status P erhoben werden", "načrtovanje se lahko dvigne v status P", "Plan can be raised to status P");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10614, "Plan kann in den Status P erhoben werden", "načrtovanje se lahko dvigne v status P", "Plan can be raised to status P");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10615, "Plan kann nicht in den Status P erhoben werden", "načrtovanja se ne more dvigniti v status P", "Plan cannot be raised to status P");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982029, "Plan kann nicht in den Status P erhoben werden", "načrtovanja se ne more dvigniti v status P", "Plan cannot be raised to status P");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1139685, "Plan nicht freigegeben", "načrtovanje ni odobreno", "Plan not released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10617, "Plan nicht freigegeben", "načrtovanje ni odobreno", "Plan not released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17027191, "Plan nicht freigegeben", "načrtovanje ni odobreno", "Plan not released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10616, "Plan zur Ausführung freigegeben", "načrtovanje za izvedbo odobreno", "Plan released for execution");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10608, "positiv", "pozitivno", "positive");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6982034, "positiv", "pozitivno", "positive");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17027192, "positiv", "pozitivno", "positive");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)43191741, "positiv", "pozitivno", "positive");

               // Ids 39485344 and 39485346 to 39485349 get the same label through separate
               // statements.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)39485344, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)39485346, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)39485347, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)39485348, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)39485349, "Prüfung abbrechen", "'Prüfung abbrechen' slowenisch", "abort review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17027187, "Status U", "status U", "status U");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6963850, "Status U", "status U", "status U");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1139688, "Status U", "status U", "status U");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10606, "Status U", "status U", "status U");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10605, "Status X", "status X", "status X");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6963849, "Status X", "status X", "status X");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1139687, "Status X", "status X", "status X");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17027186, "Status X", "status X", "status X");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17390887, "Upload F-Status durch Planer", "'Upload F-Status durch Planer' slowenisch", "Upload status F by planner");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)17027189, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250103, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)1139690, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)6963852, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)10504, "upload widerrufen", "'upload widerrufen' slowenisch", "revoke upload");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250110, "Zustimmung Freigabe", "'Zustimmung Freigabe' slowenisch", "Approval release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_result_option", "name", (long)24250119, "Zustimmung Freigabe", "'Zustimmung Freigabe' slowenisch", "Approval release");

               // review_cycle_node_listener rows of the second branch start here.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24262523, "Abstimmungsplan eingestellt", "'Abstimmungsplan eingestellt' slowenisch", "coordination plan uploadet");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24279898, "Bestandsplan eingestellt", "'Bestandsplan eingestellt' slowenisch", "As-built plan uploaded");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24279895, "Bestandsplan freigegeben", "'Bestandsplan freigegeben' slowenisch", "As-built plan released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)10302, "Freigabeexemplar upgeloadet", "'Freigabeexemplar upgeloadet' slowenisch", "Release plan uploaded");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)1292801, "Freigabeexemplar upgeloadet", "'Freigabeexemplar upgeloadet' slowenisch", "Release plan uploaded");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)17391796, "Freigabeexemplar upgeloadet", "'Freigabeexemplar upgeloadet' slowenisch", "Release plan uploaded");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24303937, "Freigabeplan eingestellt", "'Freigabeplan eingestellt' slowenisch", "Release plan uploaded");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24303933, "Plan freigegeben", "'Plan freigegeben' slowenisch", "plan released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)7007582, "Plan freigegeben", "'Plan freigegeben' slowenisch", "plan released");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)7011119, "Plan in den Status A eingestellt", "'Plan in den Status A eingestellt' slowenisch", "Plan uploaded to status A");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)3657109, "Plan in den Status A eingestellt", "'Plan in den Status A eingestellt' slowenisch", "Plan uploaded to status A");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)6964556, "Plan in den Status E eingestellt", "'Plan in den Status E eingestellt' slowenisch", "Plan uploaded to status E");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)1203718, "Plan in den Status E eingestellt", "'Plan in den Status E eingestellt' slowenisch", "Plan uploaded to status E");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)1470964, "Plan in den Status P eingestellt", "'Plan in den Status P eingestellt' slowenisch", "Plan uploaded to status P");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)6964558, "Plan in den Status P eingestellt", "'Plan in den Status P eingestellt' slowenisch", "Plan uploaded to status P");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)1292800, "Plan upgeloadet", "'Plan upgeloadet' slowenisch", "Plan uploaded");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)21701466, "Plotauftrag Bestandspläne", "'Plotauftrag Bestandspläne' slowenisch", "Plot order as-built plans");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24279896, "Plotauftrag Bestandspläne", "'Plotauftrag Bestandspläne' slowenisch", "Plot order as-built plans");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)3931223, "Plotauftrag Freigabeexemplar", "'Plotauftrag Freigabeexemplar' slowenisch", "Plot order release plan");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)12375025, "Plotauftrag Freigabeexemplar", "'Plotauftrag Freigabeexemplar' slowenisch", "Plot order release plan");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)17391797, "Plotauftrag Freigabeexemplar", "'Plotauftrag Freigabeexemplar' slowenisch", "Plot order release plan");

               // The "#2" suffix stays in every slot as written. The helper applies no trimming or
               // other normalisation to the labels.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24203642, "Plotauftrag Freigabeexemplar#2", "'Plotauftrag Freigabeexemplar#2' slowenisch", "Plot order release plan#2");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)7007583, "Plotauftrag Freigabepläne", "'Plotauftrag Freigabepläne' slowenisch", "Plot order release plans");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24303935, "Plotauftrag Freigabepläne (Bewehrungspläne)", "'Plotauftrag Freigabepläne (Bewehrungspläne)' slowenisch", "Plot order release plans (Reinforcement plans)");

               // Parentheses inside a label are plain text. Labels are delimited by square
               // brackets with language codes, such as de[ and ]de, so round brackets do not
               // interfere with that marking.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24303934, "Plotauftrag Freigabepläne (ohne Bewehrungspläne)", "'Plotauftrag Freigabepläne (ohne Bewehrungspläne)' slowenisch", "Plot order release plans (except Reinforcement plans)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24203641, "Plotauftrag Freigabepläne#2", "'Plotauftrag Freigabepläne#2' slowenisch", "Plot order release plans#2");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)5466423, "Plotauftrag Planprüfung", "'Plotauftrag Planprüfung' slowenisch", "Plot order plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)6964557, "Plotauftrag Planprüfung", "'Plotauftrag Planprüfung' slowenisch", "Plot order plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24203640, "Plotauftrag Planprüfung#2", "'Plotauftrag Planprüfung#2' slowenisch", "Plot order plan review#2");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24262524, "Plotauftrag Prüfexemplare", "'Plotauftrag Prüfexemplare' slowenisch", "Plot order test copies");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24303936, "Plotauftrag Prüfexemplare", "'Plotauftrag Prüfexemplare' slowenisch", "Plot order test copies");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24279897, "Plotauftrag Prüfexemplare Bestandsplanung", "'Plotauftrag Prüfexemplare Bestandsplanung' slowenisch", "Plot order test copies as-built planning");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)7011117, "Plotauftrag Status A", "'Plotauftrag Status A' slowenisch", "Plot order advance copy");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)7011118, "Plotauftrag Status A", "'Plotauftrag Status A' slowenisch", "Plot order advance copy");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_node_listener", "name", (long)24303938, "Plotauftrag Vorabexemplar", "'Plotauftrag Vorabexemplar' slowenisch", "Plot order status A");

               // review_cycle_position_type rows of the second branch start here. Many of their
               // labels carry a "(GB-UI)" suffix that is stored verbatim.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260407, "§40 Prüfung (GB-UI)", "'§40 Prüfung (GB-UI)' slowenisch", "§40 review (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260415, "Bestandsplanfreigabe AM (GB-UI)", "'Bestandsplanfreigabe AM (GB-UI)' slowenisch", "As-built plan release AM (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)36237790, "Bestandsplanprüfung (GB-UI)", "'Bestandsplanprüfung (GB-UI)' slowenisch", "As-built plan review (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260413, "Bestandsplanprüfung Bau AN (GB-UI)", "'Bestandsplanprüfung Bau AN (GB-UI)' slowenisch", "As-built plan review BAU AN (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260414, "Bestandsplanprüfung ÖBA (GB-UI)", "'Bestandsplanprüfung ÖBA (GB-UI)' slowenisch", "As-built plan review ÖBA (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11113, "Beurteilung der Planprüfung", "vrednotenje preverjanja načrtovanja", "Assessment of plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)6981322, "Beurteilung der Planprüfung (EPautoF)", "'Beurteilung der Planprüfung (EPautoF)' slowenisch", "Assessment of plan review (EPautoF)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260406, "BK-SCHIG (GB-UI)", "'BK-SCHIG (GB-UI)' slowenisch", "BK-SCHIG (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260402, "Ende Abstimmung (GB-UI)", "'Ende Abstimmung (GB-UI)' slowenisch", "End of coordination (GB-UI)");

               // "Ende Bestand" and "Ende Bestand Abstimmung" are separate labels on separate ids.
               // The helper never compares one label with another.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)17027693, "Ende Bestand", "'Ende Bestand' slowenisch", "End of as-built planning");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)36237791, "Ende Bestand Abstimmung", "'Ende Bestand Abstimmung' slowenisch", "End of as-built planning coordination");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260416, "Ende Bestandsplanung (GB-UI)", "'Ende Bestandsplanung (GB-UI)' slowenisch", "End of as-built planning (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11115, "Ende Entwurf", "'Ende Entwurf' slowenisch", "End of draft");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)10403, "Ende Freigabe", "'Ende Freigabe' slowenisch", "End of release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260403, "Ende Freigabe (GB-UI)", "'Ende Freigabe (GB-UI)' slowenisch", "End of release (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260404, "Ende Konventionell (GB-UI)", "'Ende Konventionell (GB-UI)' slowenisch", "End of conventional (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11114, "Freigabe", "'Freigabe' slowenisch", "release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)6981323, "Freigabe (EPautoF)", "'Freigabe (EPautoF)' slowenisch", "release (EPautoF)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260412, "Freigabe AM (GB-UI)", "'Freigabe AM (GB-UI)' slowenisch", "release AM (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)17027691, "Freigabe Bestand", "'Freigabe Bestand' slowenisch", "release As-built plan");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1139584, "Freigabe Kommentierung", "'Freigabe Kommentierung' slowenisch", "release Commenting");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)1139583, "Kommentierung optional", "'Kommentierung optional' slowenisch", "Commenting optional");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)43191640, "Kommentierung Prüfung", "'Kommentierung Prüfung' slowenisch", "Commenting plan review");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260411, "Kontrolle PLM (GB-UI)", "'Kontrolle PLM (GB-UI)' slowenisch", "supervision PLM (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260405, "Planprüfung Abstimmungsphase (GB-UI)", "'Planprüfung Abstimmungsphase (GB-UI)' slowenisch", "Plan review coordination phase (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260409, "Planprüfung BAU AN (GB-UI)", "'Planprüfung BAU AN (GB-UI)' slowenisch", "Plan review BAU AN (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)17027692, "Planprüfung Bestand", "'Planprüfung Bestand' slowenisch", "Plan review As-built plan");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260408, "Planprüfung Freigabephase (GB-UI)", "'Planprüfung Freigabephase (GB-UI)' slowenisch", "Plan review release phase (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24260410, "Planprüfung ÖBA (GB-UI)", "'Planprüfung ÖBA (GB-UI)' slowenisch", "Plan review ÖBA (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11110, "Planprüfung positiv/negativ", "'Planprüfung positiv/negativ' slowenisch", "Plan review positive / negative");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)6981324, "Planprüfung positiv/negativ (EPautoF)", "preverjanje načrtovanja pozitivno/negativno (EPautoF)", "Plan review positive / negative (EPautoF)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)24281713, "Stellungnahme Planer (GB-UI)", "'Stellungnahme Planer (GB-UI)' slowenisch", "statement planner (GB-UI)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11112, "Zustimmung zur Freigabe Fachreferat", "'Zustimmung zur Freigabe Fachreferat' slowenisch", "Approval of the subject lecture's release");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)17524207, "Zustimmung zur Freigabe Fachreferat (Bestand)", "'Zustimmung zur Freigabe Fachreferat (Bestand)' slowenisch", "Approval of the subject lecture's release (As-built)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)6981325, "Zustimmung zur Freigabe Fachreferat (EPautoF)", "'Zustimmung zur Freigabe Fachreferat (EPautoF)' slowenisch", "Approval of the subject lecture's release (EPautoF)");

               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)11111, "Zustimmung zur Freigabe Prüfingenieur", "'Zustimmung zur Freigabe Prüfingenieur' slowenisch", "Approval of the verification engineer's release");

               // Last write of the second branch. After it performUpdate only logs its finish
               // line.
               executeUpdateReviewCycle(schemaEngine, "review_cycle_position_type", "name", (long)6981326, "Zustimmung zur Freigabe Prüfingenieur (EPautoF)", "'Zustimmung zur Freigabe Prüfingenieur (EPautoF)' slowenisch", "Approval of the verification engineer's release (EPautoF)");

        }

        // Reached whether or not either branch ran, because neither if has an early return.
        log.info("finishing executeUpdateReviewCycle");
    }

    /**
     * Writes one composite three-language string into table.field for the row with the given id,
     * then logs whether exactly one row changed. id must be non-null, since setLong unboxes it.
     * table and field become part of the statement text, so callers pass fixed identifiers such as
     * "realm" and "name". A count other than one is logged and the method returns normally; an
     * SQLException from prepare or execute goes to performUpdate.
     */
    private static void executeUpdateReviewCycle(ISchemaEngine schemaEngine, String table, String field, Long id, String germanTranslation, String slovenianTranslation, String englishTranslation) throws SQLException {
        // Identifiers cannot be bound as JDBC parameters, so only the new value and the id are
        // placeholders. For table "realm" and field "name" the text becomes UPDATE realm SET name
        // = ? WHERE id = ? followed by a space, which SQL treats as plain whitespace.
        String sql = "UPDATE "+table+" SET "+field+" = ? WHERE id = ? ";

        // stored format: {"de":"de[germanTranslation]de","sl":"sl[slovenianTranslation]sl","en":"en[englishTranslation]en"}

        int currIndex = 1;
        // Worked example: "Erdbau", "zemeljska dela" and "Earthworks" give
        // {"de":"de[Erdbau]de","sl":"sl[zemeljska dela]sl","en":"en[Earthworks]en"}, 43 + 6 + 14 +
        // 10 = 73 characters. Each label is wrapped in its language code on both sides and keyed
        // by that code. Labels are inserted as given, so a trailing space stays inside the
        // brackets.
        String value = "{\"de\":\"de["+germanTranslation+"]de\",\"sl\":\"sl["+slovenianTranslation+"]sl\",\"en\":\"en["+englishTranslation+"]en\"}";

        // try-with-resources closes the statement after each row, even when execute throws. The
        // connection from getConnection is not closed here and is requested again on the next
        // call.
        try (PreparedStatement statement = schemaEngine.getConnection().prepareStatement(sql)) {
            // currIndex starts at 1 because JDBC parameters are numbered from 1. The
            // post-increment binds the value to the SET placeholder, then moves to 2; binding in
            // the other order would put the string where the id belongs.
            statement.setString(currIndex++,value);
            // The second placeholder is the WHERE id. setLong takes a primitive, so the Long
            // argument is unboxed here.
            statement.setLong(currIndex++,id);
            // execute is used instead of executeUpdate, so its boolean must be checked: true means
            // the first result is a ResultSet, false means an update count is available.
            boolean result = statement.execute();
            // An UPDATE is not expected to return a ResultSet. This case is only logged, and no
            // update count is read in it.
            if(result){
                log.warn("executeUpdateReviewCycle for table ["+table+"."+field+"], id = ["+id+"], englishTranslation = ["+englishTranslation+"], german = ["+germanTranslation+"], slovenian = ["+slovenianTranslation+"] returned no updateCount, but an ResultSet.");
            } else {
                // getUpdateCount gives the number of rows matched by WHERE id = ?. For example, it
                // is 0 when the table has no row with that id, which is how an id from the other
                // id set shows up.
                int updateCount = statement.getUpdateCount();
                // Any count other than 1, whether 0 or more, only produces a warning. The method
                // does not throw, so performUpdate continues with the next id.
                if(updateCount != 1){
                    log.warn("executeUpdateReviewCycle for table ["+table+"."+field+"], id = ["+id+"], englishTranslation = ["+englishTranslation+"], german = ["+germanTranslation+"], slovenian = ["+slovenianTranslation+"] returned updateCount = ["+updateCount+"], which is not [1], and thus strange.");
                } else {
                    // One info line per matched row, so a full run of a branch leaves one line for
                    // every id that exists in the database.
                    log.info("executeUpdateReviewCycle for table ["+table+"."+field+"], id = ["+id+"], englishTranslation = ["+englishTranslation+"], german = ["+germanTranslation+"], slovenian = ["+slovenianTranslation+"] successfully executed.");
                }
            }
        }
    }

    /**
     * Sets localisation.language_code for one row. It uses the same prepare, bind, execute and
     * count-check sequence as executeUpdateReviewCycle, but the table and column are fixed in the
     * SQL text, so nothing is concatenated into it. Zero or several changed rows give a warning,
     * not an exception.
     */
    private static void executeUpdateLocalisation(ISchemaEngine schemaEngine, String code, Long id) throws SQLException {
        // Two placeholders, bound in order: the code first, then the id.
        String sql = "UPDATE localisation SET language_code = ? WHERE id = ?";

        int currIndex = 1;

        // The statement is closed after its single row. The engine's connection stays open for the
        // column changes that performUpdate makes next.
        try (PreparedStatement statement = schemaEngine.getConnection().prepareStatement(sql)) {
            // The code is written exactly as passed, for example "de". Its length is not compared
            // here with the column length of 5 set in performUpdate.
            statement.setString(currIndex++,code);
            // performUpdate passes ids 101 to 104. A null id would throw on unboxing before
            // execute runs.
            statement.setLong(currIndex++,id);
            boolean result = statement.execute();
            if(result){
                log.warn("executeUpdateLocalisation for table [localisation.language_code], id = ["+id+"], code = ["+code+"]" +
                        "returned no updateCount, but an ResultSet.");
            } else {
                // For these four ids the expected count is 1. A count of 0 means that localisation
                // row does not exist, so no code is set for it.
                int updateCount = statement.getUpdateCount();
                if(updateCount != 1){
                    log.warn("executeUpdateLocalisation for table [localisation.language_code], id = ["+id+"], code = ["+code+"]" +
                            "returned updateCount = ["+updateCount+"], which is not [1], and thus strange.");
                } else {
                    log.info("executeUpdateLocalisation for table [localisation.language_code], id = ["+id+"], code = ["+code+"]" +
                            "successfully executed.");
                }
            }
        }
    }
}
