/*
 * Supplies a one-entry ListResourceBundle that I18nFactory wraps as the fallback I18n for null
 * locales and missing message bundles.
 */
package at.cdes.impl.i18n;

import java.util.ListResourceBundle;

/**
 * A dummy property file content provider.
 */
public class I18nDefaultResourceBundle extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        return contents;
    }
    private Object[][] contents = {  
        { "", "Empty resources for at.cdes.api.i18n" }
    };  
}
