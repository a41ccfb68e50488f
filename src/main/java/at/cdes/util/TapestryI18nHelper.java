package at.cdes.util;

import at.cdes.api.sec.CdesPrincipal;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.impl.i18n.I18nFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.clazzes.util.aop.ThreadLocalManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xnap.commons.i18n.I18n;

public class TapestryI18nHelper {
	
	private static String FROM_TOKEN = "[";
	private static String TO_TOKEN = "]";
	
	private static final Logger log = LoggerFactory.getLogger(TapestryI18nHelper.class);
	
	/**
	 * Returns a map from language to text. Null or non-JSON input, or input that fails to parse,
	 * becomes a single entry under the login locale's language ("de" without a login locale); null
	 * input keeps a null value.
	 */
	private static Map<String, String> parseI18nJsonString(String jsonString) {
		Map<String, String> localeToTranslation = new HashMap<String, String>();
		if (jsonString == null || !jsonString.trim().startsWith("{")) {
			// kein JSON, nehme den String als default locale translation
			
			Locale loginLocale = ThreadLocalManager.getLoginLocale();
			String loginLocaleLanguage = loginLocale != null ? loginLocale.getLanguage() : "de";
			localeToTranslation.put(loginLocaleLanguage, jsonString);
		} else {
			//JSON Parsen:
			try {
				JsonParser jsonParser = new JsonParser();

				Set<Map.Entry<String, JsonElement>> entrySet = jsonParser.parse(jsonString).getAsJsonObject().entrySet();
				for (Map.Entry<String, JsonElement> entry : entrySet) {
					String locale = entry.getKey();
					String translation = entry.getValue().getAsString();
					localeToTranslation.put(locale, translation);
				}
			} catch (JsonParseException e) {
				// JSON Parsing fehlgeschlagen, nehme den String als default locale translation
				
				Locale loginLocale = ThreadLocalManager.getLoginLocale();
				String loginLocaleLanguage = loginLocale != null ? loginLocale.getLanguage() : "de";
				localeToTranslation.put(loginLocaleLanguage, jsonString);
			}
		}
		return localeToTranslation;
	}
	
	/**
	 * Entfernt die Locale-Marker (z.B. "de[" und "]de") aus den Uebersetzungen
	 * des aus der DB uebergebenen Strings.
	 * 
	 * @param databaseString
	 * @return eine Struktur aus Locale-String Paaren als JSON-String
	 */
	public static String convertDatabaseToJs(String databaseString) {
		Map<String, String> localeToTranslation = parseI18nJsonString(databaseString);
		
		for (String locale : localeToTranslation.keySet()) {
			String databaseTranslation = localeToTranslation.get(locale);
			
			String openToken = locale + FROM_TOKEN;
			String closeToken = TO_TOKEN + locale;
			// Example: under key "de", "de[Haus]de" becomes "Haus". Only markers naming the
			// entry's own key are removed.
			String jsTranslation = databaseTranslation != null ? databaseTranslation.replace(openToken, "").replace(closeToken, "") : null;
			
			// Replacing the value of an existing key is not a structural change, so the keySet
			// loop does not throw.
			localeToTranslation.put(locale, jsTranslation);
		}
		
		Gson gson = new Gson();
        String jsString = gson.toJson(localeToTranslation);
		
		return jsString;
	}
	
	/**
	 * Die von den diversen Managern gelieferten String-Blobs aus lokalisierten Strings werden
	 * auf den aktuellen Locale des Benutzers runtergebrochen zurueck an Tapestry gereicht.
	 * 
	 * @param databaseString
	 * @return die Uebersetzung fuer den Locale des Benutzers, sonst eine beliebige vorhandene
	 */
	public static final String getLocalizedString(String databaseString) {
		try {

			if (databaseString == null) {
				return "<not found>";			
			}
	
			// Language priority: tab session locale, then the login principal's locale, then the
			// login locale, and "de" when the chosen locale is null.
			String userLocale;
			TabSession tabSession = ImplContextHelper.getTabSession();
			if (tabSession != null) {
				Locale userLocaleRaw = tabSession.getLocale();
				userLocale = userLocaleRaw != null ? userLocaleRaw.getLanguage() : "de" ;
			} else {
				CdesPrincipal loginPrincipal = (CdesPrincipal) ThreadLocalManager.getLoginPrincipal();
				if (loginPrincipal != null) {
					userLocale = loginPrincipal.getUserLocale();
				} else {
					//noch nicht eingeloggt, oder aber nicht in der session
					Locale userLocaleRaw = ThreadLocalManager.getLoginLocale();
					userLocale = userLocaleRaw != null ? userLocaleRaw.getLanguage() : "de" ;
				}				
			}
			
			// The JSON produced here always starts with "{", so the re-parse takes the JSON branch
			// and sees marker-free texts.
			String clientString = convertDatabaseToJs(databaseString);
			Map<String, String> localeToTranslation = parseI18nJsonString(clientString);
			
			if (localeToTranslation.containsKey(userLocale)) {
				return localeToTranslation.get(userLocale);
			}
			
			// With no match for the user's language, the first entry in HashMap order is returned.
			// That order is unspecified.
			for (String locale : localeToTranslation.keySet()) {
				return localeToTranslation.get(locale);
			}
			
			// Only reached when the JSON object had no entries, e.g. "{}".
			return "";
			
		} catch(Exception e) {
			log.info("Catched Exception e", e);
			// The try body throws no checked exceptions, so this rethrow stays unchecked.
			throw e;
		}
	}
	
	/**
	 * Die von den diversen Managern gelieferten String-Blobs aus lokalisierten Strings werden
	 * auf den uebergebenen Locale runtergebrochen.
	 * 
	 * @param databaseString
	 * @param locale
	 * @return die Uebersetzung fuer den Locale, sonst ein leerer String
	 */
	public static String getLocaleString(String databaseString, String locale) {
		String clientString = convertDatabaseToJs(databaseString);
		Map<String, String> localeToTranslation = parseI18nJsonString(clientString);
		
		// Unlike getLocalizedString, this falls back to an empty string, not to another language.
		if (localeToTranslation.containsKey(locale)) {
			return localeToTranslation.get(locale);
		}
		
		return "";
	
	}

	/**
	 * Uses the same language resolution, but translates the key through the message catalog
	 * instead of a stored JSON blob.
	 */
	public static final String getI18n(String string) {
		try {
			
			if (string == null) {
				return "<not found>";			
			}
			
			String userLocale;
			TabSession tabSession = ImplContextHelper.getTabSession();
			if (tabSession != null) {
				Locale userLocaleRaw = tabSession.getLocale();
				userLocale = userLocaleRaw != null ? userLocaleRaw.getLanguage() : "de" ;
			} else {
				CdesPrincipal loginPrincipal = (CdesPrincipal) ThreadLocalManager.getLoginPrincipal();
				if(loginPrincipal != null) {
					userLocale = loginPrincipal.getUserLocale();
				} else {
					//noch nicht eingeloggt, oder aber nicht in der session
					Locale userLocaleRaw = ThreadLocalManager.getLoginLocale();
					userLocale = userLocaleRaw != null ? userLocaleRaw.getLanguage() : "de" ;
				}		
			}
			
			Locale locale = new Locale(userLocale);
			I18n i18n = I18nFactory.getI18n(locale);
			
			return i18n.tr(string);
			
		} catch(Exception e) {
			log.info("Catched Exception e", e);
			throw e;
		}
	}
}
