package app.context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The countries a player can show in the online profile, named in the app's language; the code is the flag's region name. */
public class CountryList {

    public static class OptionItem {
        public String name;
        public String code;

        public OptionItem(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    public List<OptionItem> items = new ArrayList<OptionItem>();
    private String unspecified = "";

    /** Fills the list (ISO 3166 codes in lower case), sorted by name; withUnspecified puts the "unspecified" entry first. */
    public void load(AppContext context, boolean withUnspecified) {
        Locale language = new Locale(context.getLanguage());
        unspecified = UiStrings.localize(context, UiStrings.unspecifiedLabel);

        items.clear();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(language);
            items.add(new OptionItem(name, code.toLowerCase(Locale.ROOT)));
        }
        final Collator collator = Collator.getInstance(language);
        Collections.sort(items, new Comparator<OptionItem>() {
            @Override
            public int compare(OptionItem a, OptionItem b) {
                return collator.compare(a.name, b.name);
            }
        });
        if (withUnspecified)
            items.add(0, new OptionItem(unspecified, ""));
    }

    /** The name of the country with this code, or the "unspecified" label. */
    public String getCountryName(String code) {
        for (OptionItem item : items) {
            if (item.code.equals(code))
                return item.name;
        }
        return unspecified;
    }
}
