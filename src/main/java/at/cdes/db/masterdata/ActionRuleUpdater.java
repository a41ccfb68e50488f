/*
 * Seeds the permission data with a fixed catalogue of actions, so that every constant of the
 * nested enum exists in the database together with its rules. startUpdate runs createRules, which
 * first calls checkCDESActions to look up or create one CDESAction per enum constant, holding them
 * in the cdesActions array in enum order. The rule loop then walks the same order and pairs each
 * constant with its stored action by array index. For each action it adds a network-less rule,
 * per-network rules and a default rule only where none exists yet, so a repeated run adds only
 * what is missing. All reads and writes go through three DAOs supplied by setters.
 */
package at.cdes.db.masterdata;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.ActionRuleDefault;
import at.cdes.bo.data.role.CDESAction;
import at.cdes.bo.data.role.Context;
import at.cdes.db.dao.ActionDAO;
import at.cdes.db.dao.ContextDAO;
import at.cdes.db.dao.NetworkDAO;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Instances keep no state between runs except cdesActions, which every createRules call rebuilds.
 * All three DAO setters must have been called before startUpdate, because no default DAO is
 * created anywhere in the class.
 */
public class ActionRuleUpdater implements IActionRuleUpdater {
    /**
     * Info messages report each row created and the totals per run. Debug messages are only built
     * when debug logging is enabled.
     */
    private static final Logger logger = Logger.getLogger(ActionRuleUpdater.class);

    /**
     * Used for every lookup and save of actions, rules and default rules. It is the first DAO
     * touched in a run, through checkCDESActions.
     */
    private ActionDAO          actionDAO;

    /**
     * Source of the networks that receive per-network rules. A null or empty result only means
     * that no per-network rules are created, while network-less and default rules are still
     * handled.
     */
    private NetworkDAO         networkDAO;

    /**
     * Turns the context ids held in the enum, and the fixed id used for network-less rules, into
     * Context objects that are attached to new rules.
     */
    private ContextDAO         contextDAO;

    /**
     * Holds one stored action per ActionList constant, at the same position as that constant in
     * ActionList.values(). createRules reads it by that index, so checkCDESActions must fill it
     * before the rule loop starts. It is replaced on every run.
     */
    private CDESAction[]       cdesActions;

    /**
     * Each constant carries the name string stored in the database, a description, a read-only
     * code, a global flag and a context id. A context of -1 means the action gets neither
     * per-network rules nor a default rule. Declaration order sets both the processing order and
     * the cdesActions index. Inserting a constant anywhere keeps the pairing intact as long as
     * both loops keep iterating values().
     */
    private enum ActionList {
        /**
         * Three traced cases. requestCreateProjectArchive (read-only code 1, not global, context
         * 3) gets per-network rules and a default rule, both with the context loaded for id 3.
         * createProjectArchive (global, context -1) gets only the network-less rule.
         * administrateCertificate (global, context 1) gets all three kinds.
         */
        requestCreateProjectArchive("requestCreateProjectArchive", "Anfrage an den Administrator, ein Projekt zu archivieren", 1, false, 3), requestRestoreProjectArchive(
                "requestRestoreProjectArchive", "Anfrage an den Administrator, ein archiviertes Projekt wieder zu restaurieren", 1, false, 3), createProjectArchive(
                        "createProjectArchive", "Projekt archivieren", 0, true, -1), deleteProjectArchiveDataFiles("deleteProjectArchiveDataFiles",
                                "Datenfiles von vorher archivierten Projekten aus der Datenbank löschen", 0, true, -1), restoreProjectArchive("restoreProjectArchive",
                                        "Ein archiviertes Projekt restaurieren", 0, true, -1), reactivateProjectFromArchive("reactivateProjectFromArchive",
                                                "Aus dem Archiv restaurierte Projekte reaktivieren", 1, true, -1), changeProjectAccessMode("changeProjectAccessMode",
                                                        "Projektzugriff zwischen 'nicht sichtbar', 'nur lesen' und 'lesen/schreiben' umschalten", 2, false,
                                                        3), archiveDocumentSearch("archiveDocumentSearch", "Komprimiertes Planarchiv", 0, false,
                                                                3), requestManualPlotOwnRecipient("requestManualPlotOwnRecipient",
                                                                        "Manuellen Plotauftrag erstellen, nur der aktive Projektbeteiligte steht als Empfänger zur Auswahl",
                                                                        0, false, 3), requestManualPlotAllRecipients(
                                                                                "requestManualPlotAllRecipients",
                                                                                "Manuellen Plotauftrag erstellen, alle Projektbeteiligten stehen als Empfänger zur Auswahl",
                                                                                0, false, 3), requestManualPlotAllRights("requestManualPlotAllRights",
                                                                                        "Manuellen Plotauftrag erstellen, alle Projektbeteiligten stehen als Empfänger zur Auswahl und properties veränderbar",
                                                                                        0, false, 3), showSupport("showSupport",
                                                                                                "Supportinformationen anzeigen", 1, true,
                                                                                                -1), editSupport("editSupport", "Supportinformationen bearbeiten und hinzufügen", 1, true, -1), deleteTask(
                                                                                                        "deleteTask",
                                                                                                        "Aufgabe löschen und Dokument dem Prüflauf entsprechend verschieben",
                                                                                                        0, true, -1), referenceOrganisation(
                                                                                                                "referenceOrganisation",
                                                                                                                "Organisation aus einem anderen Netzwerk zum Eigenen hinzufügen",
                                                                                                                0, true, 2), deleteDocumentVersion(
                                                                                                                        "deleteDocumentVersion",
                                                                                                                        "uneingeschränktes 'Upload widerrufen'",
                                                                                                                        0, false, 3), reviseDocumentVersion(
                                                                                                                                "reviseDocumentVersion",
                                                                                                                                "Revision zu einem freigegebenen Plan hochladen",
                                                                                                                                0, false, 4), uploadInvalidateDocument(
                                                                                                                                        "uploadInvalidateDocument",
                                                                                                                                        "Plan ungültig erklären und neuen Plan hochladen in einem Schritt",
                                                                                                                                        0, false, 4), requestManualPlotOwnRecipientOPContext(
                                                                                                                                                "requestManualPlotOwnRecipientOPContext",
                                                                                                                                                "Manuellen Plotauftrag erstellen, nur der aktive Projektbeteiligte steht als Empfänger zur Auswahl, mit Objektblatt-Kontext",
                                                                                                                                                0, false,
                                                                                                                                                4), requestManualPlotAllRecipientsOPContext(
                                                                                                                                                        "requestManualPlotAllRecipientsOPContext",
                                                                                                                                                        "Manuellen Plotauftrag erstellen, alle Projektbeteiligten stehen als Empfänger zur Auswahl, mit Objektblatt-Kontext",
                                                                                                                                                        0,
                                                                                                                                                        false,
                                                                                                                                                        4), requestManualPlotAllRightsOPContext(
                                                                                                                                                                "requestManualPlotAllRightsOPContext",
                                                                                                                                                                "Manuellen Plotauftrag erstellen, alle Projektbeteiligten stehen als Empfänger zur Auswahl und properties veränderbar, mit Objektblatt-Kontext",
                                                                                                                                                                0,
                                                                                                                                                                false,
                                                                                                                                                                4), requestOriginalDocumentOPContext(
                                                                                                                                                                        "requestOriginalDocumentOPContext",
                                                                                                                                                                        "   Original-Dokument anfordern, mit Objektblatt-Kontext",
                                                                                                                                                                        0,
                                                                                                                                                                        false,
                                                                                                                                                                        4), reviewProtocollOPContext("reviewProtocollOPContext",
                                                                                                                                                                                "Prüfprotokoll mit Objektblatt-Kontext anzeigen",
                                                                                                                                                                                1,
                                                                                                                                                                                false,
                                                                                                                                                                                4), downloadDocumentVersionOPContext(
                                                                                                                                                                                        "downloadDocumentVersionOPContext",
                                                                                                                                                                                        "Documentversion herunterladen, mit Objektblatt-Kontext",
                                                                                                                                                                                        1,
                                                                                                                                                                                        false,
                                                                                                                                                                                        4), showObjectPlannerOPContext(
                                                                                                                                                                                                "showObjectPlannerOPContext",
                                                                                                                                                                                                "Objektblatt anzeigen, mit Objektblatt-Kontext",
                                                                                                                                                                                                1,
                                                                                                                                                                                                false,
                                                                                                                                                                                                4), invalidateDocumentOPContext(
                                                                                                                                                                                                        "invalidateDocumentOPContext",
                                                                                                                                                                                                        "Dokument ungültig erklähren (Status U), mit Objektblatt-Kontext",
                                                                                                                                                                                                        0,
                                                                                                                                                                                                        false,
                                                                                                                                                                                                        4), overrideLateReviews(
                                                                                                                                                                                                                "overrideLateReviews",
                                                                                                                                                                                                                "Säumige Prüfaufgaben durchwinken",
                                                                                                                                                                                                                0,
                                                                                                                                                                                                                false,
                                                                                                                                                                                                                3), monitorLateReviews(
                                                                                                                                                                                                                        "monitorLateReviews",
                                                                                                                                                                                                                        "Säumige Prüfaufgaben anzeigen und per e-mail benachrichtigt werden",
                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                        3), administrateNetwork(
                                                                                                                                                                                                                                "administrateNetworkProjects",
                                                                                                                                                                                                                                "Konfiguration und Berechtigung zur Einsicht aller Projekte eines Netzwerks",
                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                true,
                                                                                                                                                                                                                                -1), exportReviewCycleStatus(
                                                                                                                                                                                                                                        "exportReviewCycleStatus",
                                                                                                                                                                                                                                        "Excel-Export des Prüfstatus",
                                                                                                                                                                                                                                        1,
                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                        3), editPDCcsvImport(
                                                                                                                                                                                                                                                "editPDCcsvImport",
                                                                                                                                                                                                                                                "Planlieferkatalog Import von CSV- Dateien",
                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                4), changeNetworkReviewCycles(
                                                                                                                                                                                                                                                        "changeNetworkReviewCycles",
                                                                                                                                                                                                                                                        "Prüfläufe zu Netzwerken hinzufügen bzw. entfernen",
                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                        true,
                                                                                                                                                                                                                                                        -1), customLabelAssemblyDownload(
                                                                                                                                                                                                                                                                "customLabelAssemblyDownload",
                                                                                                                                                                                                                                                                "Sammeldownload mit benutzerdefinierten Planschildinhalten",
                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                true,
                                                                                                                                                                                                                                                                -1), editVersionParts(
                                                                                                                                                                                                                                                                        "editVersionParts",
                                                                                                                                                                                                                                                                        "Versionsnummern beim Upload verändern",
                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                        2), copySubProject(
                                                                                                                                                                                                                                                                                "copySubProject",
                                                                                                                                                                                                                                                                                "Projektstatii mit allen Unterelementen kopieren",
                                                                                                                                                                                                                                                                                1,
                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                3), showDocumentsOfDeletedObjectPlanners(
                                                                                                                                                                                                                                                                                        "showDocumentsOfDeletedObjectPlanners",
                                                                                                                                                                                                                                                                                        "Pläne gelöschter Objektblätter anzeigen",
                                                                                                                                                                                                                                                                                        1,
                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                        3), reactivatePreviousDocumentVersion(
                                                                                                                                                                                                                                                                                                "reactivatePreviousDocumentVersion",
                                                                                                                                                                                                                                                                                                "Bei Upload Widerrufen die letzte Dokumentversion reaktivieren, wenn diese vorher Status-X erklärt wurde",
                                                                                                                                                                                                                                                                                                1,
                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                3), administrateAsBuiltSubProject(
                                                                                                                                                                                                                                                                                                        "administrateAsBuiltSubProject",
                                                                                                                                                                                                                                                                                                        "Erstellung und Administration von Bestandsplanphasen",
                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                        3), administrateAsBuiltDocuments(
                                                                                                                                                                                                                                                                                                                "administrateAsBuiltDocuments",
                                                                                                                                                                                                                                                                                                                "Import bzw. Überführen von Bestandsplänen",
                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                3), archiveReviewHistory(
                                                                                                                                                                                                                                                                                                                        "archiveReviewHistory",
                                                                                                                                                                                                                                                                                                                        "Planarchiv mit Prüfhistorie",
                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                        3), superAdminRight(
                                                                                                                                                                                                                                                                                                                                "superAdminRight",
                                                                                                                                                                                                                                                                                                                                "Systemadministratorenrecht zur Durchführung diverser Aufgaben",
                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                true,
                                                                                                                                                                                                                                                                                                                                -1), showProjectPlotOrders(
                                                                                                                                                                                                                                                                                                                                        "showProjectPlotOrders",
                                                                                                                                                                                                                                                                                                                                        "Anzeigen aller Plotaufträge des betreffenden Projektes",
                                                                                                                                                                                                                                                                                                                                        1,
                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                        3), chargePlotOrder(
                                                                                                                                                                                                                                                                                                                                                "chargePlotOrder",
                                                                                                                                                                                                                                                                                                                                                "Abgeschlossene Plotaufträge als verrechnet signieren",
                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                3), showPngPreview(
                                                                                                                                                                                                                                                                                                                                                        "showPngPreview",
                                                                                                                                                                                                                                                                                                                                                        "PNG Planvorschau",
                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                        3), administrateCertificate(
                                                                                                                                                                                                                                                                                                                                                                "administrateCertificate",
                                                                                                                                                                                                                                                                                                                                                                "Zertifkate verwalten (einladen, ausstellen, etc.)",
                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                true,
                                                                                                                                                                                                                                                                                                                                                                1), planningNotificationSectionOverview(
                                                                                                                                                                                                                                                                                                                                                                        "planningNotificationSectionOverview",
                                                                                                                                                                                                                                                                                                                                                                        "Register Auflagenmanagementkatalog",
                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                        true,
                                                                                                                                                                                                                                                                                                                                                                        1), editPlanningNotificationTemplate(
                                                                                                                                                                                                                                                                                                                                                                                "editPlanningNotificationTemplate",
                                                                                                                                                                                                                                                                                                                                                                                "Vorlagen für Bescheide bearbeiten",
                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                true,
                                                                                                                                                                                                                                                                                                                                                                                1), planningNotificationOverview(
                                                                                                                                                                                                                                                                                                                                                                                        "planningNotificationOverview",
                                                                                                                                                                                                                                                                                                                                                                                        "Übersicht Bescheide",
                                                                                                                                                                                                                                                                                                                                                                                        1,
                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                        3), editPlanningNotification(
                                                                                                                                                                                                                                                                                                                                                                                                "editPlanningNotification",
                                                                                                                                                                                                                                                                                                                                                                                                "Bescheide erstellen/bearbeiten",
                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                3), deletePlanningNotification(
                                                                                                                                                                                                                                                                                                                                                                                                        "deletePlanningNotification",
                                                                                                                                                                                                                                                                                                                                                                                                        "Bescheide löschen",
                                                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                        3), downloadPlanningNotification(
                                                                                                                                                                                                                                                                                                                                                                                                                "downloadPlanningNotification",
                                                                                                                                                                                                                                                                                                                                                                                                                "Bescheide herunterladen",
                                                                                                                                                                                                                                                                                                                                                                                                                1,
                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                3), editPlanningNotificationOrder(
                                                                                                                                                                                                                                                                                                                                                                                                                        "editPlanningNotificationOrder",
                                                                                                                                                                                                                                                                                                                                                                                                                        "Vorgaben erstellen/bearbeiten",
                                                                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                                        3), reassignPlanningNotificationToOrder(
                                                                                                                                                                                                                                                                                                                                                                                                                                "reassignPlanningNotificationToOrder",
                                                                                                                                                                                                                                                                                                                                                                                                                                "Einer Vorgabe einen Bescheid neu zuordnen.",
                                                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                                3), deletePlanningNotificationOrder(
                                                                                                                                                                                                                                                                                                                                                                                                                                        "deletePlanningNotificationOrder",
                                                                                                                                                                                                                                                                                                                                                                                                                                        "Vorgabe löschen",
                                                                                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                                                        3), editPlanningNotificationProject(
                                                                                                                                                                                                                                                                                                                                                                                                                                                "editPlanningNotificationProject",
                                                                                                                                                                                                                                                                                                                                                                                                                                                "Projekt Auflagenmanagementkatalog erstellen/bearbeiten",
                                                                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                3), deletePlanningNotificationProject(
                                                                                                                                                                                                                                                                                                                                                                                                                                                        "deletePlanningNotificationProject",
                                                                                                                                                                                                                                                                                                                                                                                                                                                        "Projekt Auflagenmanagementkatalog löschen",
                                                                                                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                        3), insertPlanningNotificationProject(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                "insertPlanningNotificationProject",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                "Projekt Auflagenmanagementkatalog erzeugen",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                2), generatePlanningNotificationReport(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "generatePlanningNotificationReport",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "Auflagenmanagementkatalog Report erstellen",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        3), exportPlanningNotificationReportMSP(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "exportPlanningNotificationReportMSP",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "Auflagenmanagementkatalog Report nach MSP exportieren",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                3), exportPlanningNotificationOrdersMSP(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "exportPlanningNotificationOrdersMSP",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "Auflagenmanagementkatalog Vorgaben mit Rechtspflicht nach MSP exportieren",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        3), exportDocumentsMSP(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "exportDocumentsMSP",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "Pläne/Dokumente (z.B. Bestand) nach MSP exportieren",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                3), monitorOpenReviewsPlanningNotification(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "monitorOpenReviewsPlanningNotification",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "Auflagenmanagementkatalog Offene Aufgaben einsehen",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        3), assignOpenReviewsPlanningNotification(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "assignOpenReviewsPlanningNotification",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "Auflagenmanagementkatalog Offene Aufgaben an anderen Prüfer übertragen",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                3), showOnlyOwnParticipationReviews(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "showOnlyOwnParticipationReviews",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        "Im Prüfprotokoll nur meine bzw. Prüfungen meines Projektteilnehmers anzeigen",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        1,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        3), showProjectMultiLanguageOption(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "showProjectMultiLanguageOption",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                "Die Projektoption 'Projektzweisprachigkeit' ermöglichen",
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                0,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                false,
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                2);

        // constructor - parameters for enumeration item
        ActionList(String name, String desc, int readOnly, boolean global, int context) {
            // Arguments are stored exactly as given. Context ids are resolved into Context objects
            // only later, inside the rule loop of createRules, through contextDAO.get.
            this.name = name;
            // The description is written only when checkCDESActions creates a missing action.
            // Changing this text later leaves an action that is already stored untouched, because
            // found actions are never saved again.
            this.desc = desc;
            // Like the description, the read-only code reaches the database only when the action
            // is first created, through CDESAction.setReadOnly.
            this.readOnly = readOnly;
            // When true, createRules also creates one rule with a null network if the lookup for
            // the action with a null network id finds no rule. That rule uses context id 1 and
            // checkMember false.
            this.global = global;
            // Context id used for both the per-network rules and the default rule of this action.
            // -1 skips both.
            this.context = context;
        }

        /**
         * Read directly as actionList.name. This field, not Enum.name(), is the key passed to
         * actionDAO.get and written with setName. The two differ for administrateNetwork, whose
         * stored name is administrateNetworkProjects.
         */
        private String  name;
        private String  desc;
        /**
         * Passed through unchanged without any range check. The constants here use only 0, 1 and
         * 2.
         */
        private int     readOnly;
        /**
         * Decides only whether the network-less rule is checked and created. The per-network and
         * default rules depend on context alone.
         */
        private boolean global;
        /**
         * Compared against -1 in two places in createRules. Any other value is handed to
         * contextDAO.get as an id.
         */
        private int     context;
    }

    /**
     * The constructor does nothing beyond an optional debug message. The DAOs arrive later through
     * the setters, so a fresh instance cannot run startUpdate until they are set.
     */
    public ActionRuleUpdater() {
        super();
        // The guard keeps the debug call out of the normal path when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("ActionRuleUpdater created.");
        }
    }

    /**
     * Entry point declared by IActionRuleUpdater. The whole pass, including every DAO call, runs
     * directly in the caller's thread before this method returns.
     */
    @Override
    public void startUpdate() {
        logger.info("ActionRuleUpdater started.");
        // All the work happens in createRules, which also logs the end of the run. Any exception
        // thrown by a DAO propagates out of startUpdate and stops processing of the remaining
        // constants.
        createRules();
    }

    /**
     * Rebuilds cdesActions first, then handles each constant in enum order, checking and adding up
     * to three kinds of rows: a network-less rule, one rule per network and a default rule. It is
     * protected, so a subclass in the same design can call it or replace it. The logged totals
     * count only rows created by this call, so a second run on the same data reports zero.
     */
    protected void createRules() {
        // This call must come before the loop. It fills cdesActions, which the loop reads by
        // position, and it creates any missing action so that every position holds an action that
        // the rule lookups can use by id.
        checkCDESActions();

        // Logged after the actions are settled, so an exception in checkCDESActions ends the run
        // before any rule is touched.
        logger.info("Creating rules ...");
        // Counts every rule created in this call, both network-less and per-network. Default rules
        // are counted separately in createDefaultCount.
        int createCount = 0;
        int createDefaultCount = 0;

        // The networks are read once and reused for every action. A network created while this
        // pass runs therefore gets its rules only on a later run.
        List<Network> networks = networkDAO.getAll();
        // This branch only logs. A null list is skipped by the guard inside the loop, and an empty
        // list makes the inner loop do nothing.
        if (networks == null || networks.size() == 0) {
            logger.info("No networks found to create rules.");
        } else {
            logger.info("[" + networks.size() + "] networks found to create rules.");
        }

        // Position counter kept in step with the enum loop. It indexes cdesActions, which
        // checkCDESActions filled in the same values() order, and it advances exactly once at the
        // end of each iteration.
        int i = 0;
        // Worked example with two networks and an empty database. requestCreateProjectArchive adds
        // two network rules and one default, so createCount rises by 2 and createDefaultCount by
        // 1. administrateCertificate adds one network-less rule, two network rules and one default
        // (+3 and +1). createProjectArchive adds only the network-less rule (+1 and +0).
        for (ActionList actionList : ActionList.values()) {
            // create first global rule, not referenced to any network
            if (actionList.global) {
                // The lookup passes null as the network id, matching the null network that the
                // rule below is saved with.
                List<ActionRule> rules = actionDAO.getActionRules(cdesActions[i].getId(), null);
                // A rule is created only when the lookup returns null or an empty list. A rerun
                // that finds the earlier rule therefore adds no duplicate.
                if (rules == null || rules.size() == 0) {
                    // Network-less rules take the context loaded for id 1, whatever the constant's
                    // own context value is, and are saved with checkMember false.
                    Context context = contextDAO.get(1);
                    addActionRule(cdesActions[i], null, context, false);
                    // Network-less rules add to the same counter as per-network rules.
                    createCount++;
                }
            }

            // create rules for all networks
            Context context = null;
            // A context of -1 skips the network loop. Otherwise the context is loaded once per
            // action, before the loop, and shared by every network rule and by the default rule of
            // this action.
            if (actionList.context != -1) {
                context = contextDAO.get(actionList.context);
                // Matches the null case logged above. Without this guard a null list from
                // networkDAO.getAll would throw here, after earlier actions had already received
                // their rules.
                if (networks != null) {
                    for (Network network : networks) {
                        // Null entries in the DAO result are skipped instead of failing on getId.
                        if (network == null) {
                            continue;
                        }
                        // The lookup uses both the action id and the network id. A network that
                        // already has any rule for the action is left as it is, and a network
                        // without one gets exactly one new rule from this pass.
                        List<ActionRule> rules = actionDAO.getActionRules(cdesActions[i].getId(), network.getId());
                        if (rules == null || rules.size() == 0) {
                            // Every per-network rule is saved with checkMember true, unlike the
                            // network-less rule.
                            addActionRule(cdesActions[i], network, context, true);
                            createCount++;
                        }
                    }
                }
            } else {
                // is a global action, because no context given
                context = contextDAO.get(20);
            }

            // The default rule is looked up by action id alone, with no network. An action
            // therefore gets at most one default from this code, however many networks exist.
            ActionRuleDefault ruleDefault = actionDAO.getActionRuleDefaultByAction(cdesActions[i].getId());
            // Actions whose context is -1 never get a default rule here, even when none exists.
            // For all other actions the default carries the same context object as their
            // per-network rules, with checkMember true.
            if (ruleDefault == null && actionList.context != -1) {
                addActionRuleDefault(cdesActions[i], context, true);
                createDefaultCount++;
                // Logged once per created default, in addition to the message that
                // addActionRuleDefault writes with the new id.
                logger.info("ActionRuleDefault created for action with name=[" + cdesActions[i].getName() + "]");
            }

            // This is the only place the counter advances. A continue added to the outer loop that
            // skipped this line would pair every later constant with the wrong stored action.
            i++;
        }

        // The totals cover only this call. Rows that were found already present are not counted.
        logger.info("All ActionRules checked, [" + createCount + "] created");
        logger.info("All default ActionRules checked, [" + createDefaultCount + "] created");
        logger.info("ActionRuleUpdater ended.");
    }

    /**
     * Builds and saves one rule for an action, with no roles and not selected. A null network
     * produces the network-less rule. Only the object returned by actionDAO.save is used
     * afterwards, both for the logged id and as the return value.
     */
    private ActionRule addActionRule(CDESAction action, Network network, Context context, boolean checkMember) {
        ActionRule actionRule = new ActionRule();
        actionRule.setAction(action);
        actionRule.setCheckMember(checkMember);
        actionRule.setDestinationContext(context);
        actionRule.setNetwork(network);
        actionRule.setRoles(null);
        actionRule.setSelected(false);
        // The local variable is reassigned to the object returned by save, so the logged id and
        // the returned rule come from that instance.
        actionRule = actionDAO.save(actionRule);
        // The conditional avoids calling getId on the null network of a network-less rule and
        // prints null instead.
        logger.info("New ActionRule [" + action.getName() + "] for network.id=[" + (network == null ? "null" : network.getId()) + "] added, id=["
                        + actionRule.getId() + "]");
        return actionRule;
    }

    /**
     * Builds and saves a default rule the same way, but it sets no network and starts with null
     * default roles. The only caller in this class passes checkMember true.
     */
    private ActionRuleDefault addActionRuleDefault(CDESAction action, Context context, boolean checkMember) {
        ActionRuleDefault ruleDefault = new ActionRuleDefault();
        ruleDefault.setAction(action);
        ruleDefault.setCheckMember(checkMember);
        ruleDefault.setDestinationContext(context);
        ruleDefault.setDefaultRoles(null);
        // The result of save replaces the local object, so the logged id comes from the instance
        // that save returned.
        ruleDefault = actionDAO.save(ruleDefault);
        logger.info("New ActionRuleDefault [" + action.getName() + "] added, id=[" + ruleDefault.getId() + "]");
        return ruleDefault;
    }

    /**
     * Looks up each constant by its name string and creates an action only when the lookup returns
     * null. A new action gets its description, name and read-only code. Existing actions keep
     * whatever values they have stored, even if the enum text has changed since.
     */
    private void checkCDESActions() {
        logger.info("Creating actions ...");
        // Counts only actions created in this call. Actions that are found add nothing.
        int createCount = 0;

        int i = 0;
        // A new array is allocated on every call, sized to the constant count. A constant removed
        // from the enum simply drops out of the array, while its stored action and rules stay in
        // the database, since nothing here deletes rows.
        cdesActions = new CDESAction[ActionList.values().length];
        for (ActionList actionList : ActionList.values()) {
            // The key is the name field. A null result is the only signal that makes this code
            // create the action.
            CDESAction action = actionDAO.get(actionList.name);
            if (action == null) { // create CDESAction if not found in DB
                action = new CDESAction();
                action.setDescription(actionList.desc);
                action.setName(actionList.name);
                action.setReadOnly(actionList.readOnly);
                // The saved instance replaces the local one, so the array entry and the logged id
                // come from what save returned.
                action = actionDAO.save(action);
                createCount++;
                logger.info("new CDESAction [" + actionList.name + "] saved, id=[" + action.getId() + "].");
            } else if (logger.isDebugEnabled()) {
                logger.debug("CDESAction [" + actionList.name + "] already found in DB, id=[" + action.getId() + "].");
            }
            // Found and newly created actions alike are stored at the position of their constant
            // in values(). createRules relies on this pairing when it reads cdesActions[i].
            cdesActions[i++] = action;
        }

        // Reached only when every constant has an action in the array. A failing lookup or save
        // throws before this line.
        logger.info("All CDESActions available, [" + createCount + "] created.");
    }

    /**
     * Must be called before startUpdate. actionDAO is the first dependency used, at the very start
     * of checkCDESActions.
     */
    public void setActionDAO(ActionDAO actionDAO) {
        this.actionDAO = actionDAO;
    }

    /**
     * Also required before startUpdate. networkDAO.getAll runs only after checkCDESActions, so
     * without it the run fails after missing actions have already been saved.
     */
    public void setNetworkDAO(NetworkDAO networkDAO) {
        this.networkDAO = networkDAO;
    }

    /**
     * Also required before startUpdate. contextDAO is first used inside the rule loop, after the
     * actions and the network list are loaded, so without it the run fails partway through.
     */
    public void setContextDAO(ContextDAO contextDAO) {
        this.contextDAO = contextDAO;
    }
}
