package at.cdes.bo.document;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;

import org.xnap.commons.i18n.I18n;

public class DocumentTranslator {

	/**
	 * A document with no version yet gets the same label as status 11.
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
     * Maps a version status code to its translated display name. Codes outside 1 to 13 fall back
     * to "Kein Status".
     */
    public static String getStatusName(I18n i18n, int stat) {
		switch (stat) {
		case 1:
			return i18n.tr("In Prüfung");
		case 13:
			return i18n.tr("Prüfung abgebrochen");
		case 2:
			return i18n.tr("Freigegeben");
		case 3:
			return i18n.tr("Freigabe abgelehnt");
		case 4:
			return i18n.tr("Ungültig - Status X");
		case 5:
			return i18n.tr("Ungültig - Status U");
		case 6:
			return i18n.tr("Nicht freigegeben");
		case 7:
			return i18n.tr("Upload widerrufen");
		case 8:
			return i18n.tr("Ohne Prüflauf");
		case 9:
			return i18n.tr("Aktiv");
		case 10:
			return i18n.tr("Bestand");
		case 11:
			return i18n.tr("Nicht upgeloadet");
		case 12:
			return i18n.tr("durch Bestandsplan ersetzt");
		default:
			return i18n.tr("Kein Status");
		}
	}

	
	/**
	 * Stamp text for a status, which differs from getStatusName. Codes 1, 2 and 10 carry no stamp
	 * (empty string). Unlisted codes, including 6, 9 and 11, give "unbekannter Status".
	 */
	public static String getStatusStamp(I18n i18n, int status) {
		switch (status) {
			case 1: {
				return "";
			}
			case 3: {
				return i18n.tr("Freigabe abgelehnt");
			}
			case 2: {
				return "";
			}			
			case 10: {
				return "";
			}
			case 7: {
				return i18n.tr("Upload widerrufen");
			}
			case 4: {
				return i18n.tr("Ungültig und erneut im Prüflauf - Status X");
			}
			case 5: {
				return i18n.tr("Entfällt ersatzlos - Status U");
			}
			case 12: {
				return i18n.tr("durch Bestandsplan ersetzt");
			}
			case 8: {
				return i18n.tr("Ohne Prüflauf");
			}
			case 13: {
				return i18n.tr("Prüfung abgebrochen");
			}
			default: return i18n.tr("unbekannter Status");
		}
	}


    /**
     * Same mapping as getStatusStamp except for codes 1 and 2. Those get fixed texts that are
     * returned as written, without going through i18n.
     */
    public static String getTextFieldStatusStamp(I18n i18n, int status) {
        switch (status) {
            case 1:
                return "Vorabzug";
            case 3:
                return i18n.tr("Freigabe abgelehnt");
            case 2:
                return "Zur Bauausführung freigegeben";
            case 10:
                return "";
            case 7:
                return i18n.tr("Upload widerrufen");
            case 4:
                return i18n.tr("Ungültig und erneut im Prüflauf - Status X");
            case 5:
                return i18n.tr("Entfällt ersatzlos - Status U");
            case 12:
                return i18n.tr("durch Bestandsplan ersetzt");
            case 8:
                return i18n.tr("Ohne Prüflauf");
            case 13:
                return i18n.tr("Prüfung abgebrochen");
            default:
                return i18n.tr("unbekannter Status");
        }
    }


}
