/*
 * Turns integer document-version status codes from DocumentVersion into display texts through
 * gettext-style I18n, where the German literal is the message key that tr looks up. There are
 * three views of the same codes: a status label, a stamp text and a text-field stamp. They agree
 * for most codes but differ for INREVIEW, RELEASEDPOSITIV, ASBUILT and the invalidated codes.
 * getDocumentStatus resolves a document's latest version first and then uses the label mapping, so
 * a change to a label also changes the document status shown. The class keeps no state, and every
 * method is static.
 */
package at.cdes.bo.document;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;

import org.xnap.commons.i18n.I18n;

public class DocumentTranslator {

	/**
	 * A document with no version yet gets the same label as NOTUPLOADED.
	 */
	public static String getDocumentStatus(I18n i18n, Document document) {
		DocumentVersion dv = document.getLastDocumentVersion();
		if (dv == null) {
			return i18n.tr("Nicht upgeloadet");
		} else {
			return getStatusName(i18n, dv.getStatus());
		}
	}

    /**
     * Every known code has its own label, and any code not listed falls to a generic "no status"
     * text rather than throwing. NOTUPLOADED uses the same key as the no-version branch of
     * getDocumentStatus, so both produce one translated string.
     */
    public static String getStatusName(I18n i18n, int stat) {
		switch (stat) {
		case DocumentVersion.INREVIEW:
			return i18n.tr("In Prüfung");
		case DocumentVersion.ABORTED:
			return i18n.tr("Prüfung abgebrochen");
		case DocumentVersion.RELEASEDPOSITIV:
			return i18n.tr("Freigegeben");
		case DocumentVersion.RELEASEDNEGATIV:
			return i18n.tr("Freigabe abgelehnt");
		case DocumentVersion.INVALIDATEDVERSION:
			// The two invalidated codes differ here only by the status letter X or U, while the
			// stamp methods use longer texts for them.
			return i18n.tr("Ungültig - Status X");
		case DocumentVersion.INVALIDATEDALL:
			return i18n.tr("Ungültig - Status U");
		case DocumentVersion.NOTINREVIEW:
			return i18n.tr("Nicht freigegeben");
		case DocumentVersion.DELETED:
			return i18n.tr("Upload widerrufen");
		case DocumentVersion.PREREVIEWED:
			return i18n.tr("Ohne Prüflauf");
		case DocumentVersion.ACTIVE:
			return i18n.tr("Aktiv");
		case DocumentVersion.ASBUILT:
			return i18n.tr("Bestand");
		case DocumentVersion.NOTUPLOADED:
			return i18n.tr("Nicht upgeloadet");
		case DocumentVersion.REPLACED:
			return i18n.tr("durch Bestandsplan ersetzt");
		default:
			return i18n.tr("Kein Status");
		}
	}

	
	/**
	 * Stamp text for a status, which differs from getStatusName. INREVIEW, RELEASEDPOSITIV and
	 * ASBUILT carry no stamp (empty string). Unlisted codes, including NOTINREVIEW, ACTIVE and
	 * NOTUPLOADED, give "unbekannter Status".
	 */
	public static String getStatusStamp(I18n i18n, int status) {
		// Each case returns at once, so the braces only scope the case bodies and no case falls
		// through into the next.
		switch (status) {
			case DocumentVersion.INREVIEW: {
				return "";
			}
			case DocumentVersion.RELEASEDNEGATIV: {
				return i18n.tr("Freigabe abgelehnt");
			}
			case DocumentVersion.RELEASEDPOSITIV: {
				return "";
			}			
			case DocumentVersion.ASBUILT: {
				return "";
			}
			case DocumentVersion.DELETED: {
				return i18n.tr("Upload widerrufen");
			}
			case DocumentVersion.INVALIDATEDVERSION: {
				return i18n.tr("Ungültig und erneut im Prüflauf - Status X");
			}
			case DocumentVersion.INVALIDATEDALL: {
				return i18n.tr("Entfällt ersatzlos - Status U");
			}
			case DocumentVersion.REPLACED: {
				return i18n.tr("durch Bestandsplan ersetzt");
			}
			case DocumentVersion.PREREVIEWED: {
				return i18n.tr("Ohne Prüflauf");
			}
			case DocumentVersion.ABORTED: {
				return i18n.tr("Prüfung abgebrochen");
			}
			// This default text differs from the one in getStatusName, so an unknown code reads
			// differently as a label and as a stamp.
			default: return i18n.tr("unbekannter Status");
		}
	}


    /**
     * Same mapping as getStatusStamp except for INREVIEW and RELEASEDPOSITIV. Those get fixed texts
     * that are returned as written, without going through i18n.
     */
    public static String getTextFieldStatusStamp(I18n i18n, int status) {
        // Apart from the two literal texts, the cases mirror getStatusStamp, so a new status code
        // needs to be added to both switches to keep them aligned.
        switch (status) {
            case DocumentVersion.INREVIEW:
                return "Vorabzug";
            case DocumentVersion.RELEASEDNEGATIV:
                return i18n.tr("Freigabe abgelehnt");
            case DocumentVersion.RELEASEDPOSITIV:
                return "Zur Bauausführung freigegeben";
            case DocumentVersion.ASBUILT:
                return "";
            case DocumentVersion.DELETED:
                return i18n.tr("Upload widerrufen");
            case DocumentVersion.INVALIDATEDVERSION:
                return i18n.tr("Ungültig und erneut im Prüflauf - Status X");
            case DocumentVersion.INVALIDATEDALL:
                return i18n.tr("Entfällt ersatzlos - Status U");
            case DocumentVersion.REPLACED:
                return i18n.tr("durch Bestandsplan ersetzt");
            case DocumentVersion.PREREVIEWED:
                return i18n.tr("Ohne Prüflauf");
            case DocumentVersion.ABORTED:
                return i18n.tr("Prüfung abgebrochen");
            default:
                return i18n.tr("unbekannter Status");
        }
    }


}
