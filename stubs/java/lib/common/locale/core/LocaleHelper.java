// Stand-in for the maker's locale library (lib.common.locale.core.LocaleHelper): the called members, on the JVM's
// default locale.
package lib.common.locale.core;

import java.util.Locale;

public class LocaleHelper {
    public static Locale current() {
        return Locale.getDefault();
    }

    public static void update(Locale locale) {
        if (locale != null) {
            Locale.setDefault(locale);
        }
    }
}
