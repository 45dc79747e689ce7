package app.promo;

import app.cipher.AppPicker;
import app.context.HandCounter;
import com.badlogic.gdx.Preferences;

/** Decides when the menu's promo banner offers the premium version (no ads) instead of another app. */
public class PremiumChecker {
    /**
     * Every second start offers the premium version while it is not owned (the same however often the menu is
     * rebuilt); the banner's texts are then set to it.
     */
    public static boolean isPremiumPromo(AppPicker.PromoInfo promo, Preferences prefs, String language, boolean premiumOwned) {
        if (promo == null || premiumOwned || HandCounter.countHands(prefs) % 2 != 0)
            return false;

        if ("es".equalsIgnoreCase(language)) {
            promo.title = "Versión Premium";
            promo.subtitle = "Juega sin anuncios. Pulsa aquí para conseguirla.";
        } else if ("pt".equalsIgnoreCase(language)) {
            promo.title = "Versão Premium";
            promo.subtitle = "Jogue sem anúncios. Toque aqui para obtê-la.";
        } else {
            promo.title = "Premium version";
            promo.subtitle = "Play without ads. Tap here to get it.";
        }
        return true;
    }
}
