package at.cdes.impl.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

import org.xnap.commons.i18n.I18n;

/**
 * Creates I18n instances using the at.cdes.impl.i18n.Messages bundles.
 */
public class I18nFactory {
    /** Cache for I18n instances, keyed by Locale. */
    private static HashMap<Locale, I18n> cache = new HashMap<Locale, I18n>();
    /** Default instance. */
    private static I18n empty_i18n = new I18n(new I18nDefaultResourceBundle());

    /** Returns an I18n instance for the specified locale. */
    public static synchronized I18n getI18n(Locale locale) {
        // A null locale gets the shared fallback, and nothing is cached for it.
        if (locale == null)
            return empty_i18n;
        
        I18n i18n;
        i18n = cache.get(locale);
        if (i18n == null) {
            try {
                // If the bundle is missing, the fallback is cached for this locale too, so the
                // lookup is not retried later.
                i18n = new I18n("at.cdes.impl.i18n.Messages", locale, I18nFactory.class.getClassLoader());
            } catch (MissingResourceException e) {
                i18n = empty_i18n;
            }
            cache.put(locale, i18n);
        }
        return i18n;
    }
}
