/*
 * Chooses an app to promote by a weighted random draw over a fixed table, then turns the chosen
 * entry into a PromoInfo with a localized title and description. getPromo goes through promoFor,
 * which calls pickApp to choose an entry and buildPromo to fill the result. The draw is kept in
 * static fields and is only redone when a new 15-minute slot begins, so calls within one slot get
 * the same app. If the caller's own app is drawn, it is swapped for the generic first entry.
 */
package app.cipher;

import java.util.Random;

public class AppPicker {

    /**
     * One promotable app: weight sets its share of the draw, and storeId stays empty unless the
     * four-argument constructor is used.
     */
    private static class AppEntry {
        GameStoreText.GameId app;
        int weight;
        String packageName;
        String iconName;//nombre icono
        String storeId;

        AppEntry(GameStoreText.GameId app, int weight, String packageName){
            this.app=app;
            this.weight=weight;
            this.packageName=packageName;
            // An empty package name (only the first entry) falls back to a fixed icon name.
            this.iconName=StringUtils.isEmpty(packageName)? "quarzoicon":this.packageName;
            this.storeId="";
        }
        AppEntry(GameStoreText.GameId app, int weight, String packageName, String appStoreId){
            this.app=app;
            this.weight=weight;
            this.packageName=packageName;
            this.iconName=StringUtils.isEmpty(packageName)? "quarzoicon":this.packageName;
            this.storeId=appStoreId;
        }
    }

    /**
     * With every entry eligible, the weights sum to 100+20+13×80 = 1160; with only entries that
     * have a storeId, there are ten entries of 80, so 800.
     */
    private static final AppEntry [] apps= {
            new AppEntry(GameStoreText.GameId.quarzoapps, 100, ""),
            new AppEntry(GameStoreText.GameId.wordsearch, 80, "com.jdpapps.wordsearch"),
            new AppEntry(GameStoreText.GameId.anagramwords, 20, "com.quarzo.anagramwords"),
            new AppEntry(GameStoreText.GameId.crosswords, 80, "com.quarzo.crosswords", "1450975436"),
            new AppEntry(GameStoreText.GameId.fourinarow, 80, "com.quarzo.fourinarow", "1441517950"),
            new AppEntry(GameStoreText.GameId.hangmanwords, 80, "com.quarzo.hangmanwords", "1453292738"),
            new AppEntry(GameStoreText.GameId.solitairepack, 80, "com.quarzo.solitairepack"),
            new AppEntry(GameStoreText.GameId.solitarios, 80, "com.quarzo.solitarios", "1442198518"),
            new AppEntry(GameStoreText.GameId.sudoku, 80, "com.quarzo.sudoku", "1444730067"),
            new AppEntry(GameStoreText.GameId.wordscreator, 80, "com.quarzo.wordscreator", "1457322120"),
            new AppEntry(GameStoreText.GameId.wordsfind, 80, "com.quarzo.wordsfind"),
            new AppEntry(GameStoreText.GameId.cardsbrisca, 80, "com.quarzo.brisca", "1564308080"),
            new AppEntry(GameStoreText.GameId.cardschinchon, 80, "com.quarzo.chinchon", "1624268816"),
            new AppEntry(GameStoreText.GameId.paintmandalas2, 80, "com.quarzo.paintmandalas", "6444002676"),
            new AppEntry(GameStoreText.GameId.cardsescoba, 80, "com.quarzo.raltato", "6446198209"),
    };

    static public class PromoInfo{
        public String url; //url a la tienda
        public String packageName;
        public String title;
        public String subtitle;

        public PromoInfo() {
            url="";//url a la tienda
            packageName="";
            title="";
            subtitle="";
        }
    }

    //Para evitar mostrar un juego y su promo
    private static GameStoreText.GameId currentApp=null;
    /**
     * Starts at 0, so the first call always draws, since the current slot number is non-zero.
     */
    private static long lastRotationSlot=0;

    private static PromoInfo buildPromo(AppEntry appEntry, String language, boolean showURIasStoreId){
        if (appEntry==null) return null;

        GameStoreText.StoreListing listing = GameStoreText.forLanguage(appEntry.app, language);
        String appTitle = listing.title;
        String appDesc = listing.description;
        if (language!=null && language.equalsIgnoreCase("es")){

        } else if (language!=null && language.equalsIgnoreCase("pt")){

        }

        PromoInfo info = new PromoInfo();

        // The url holds either the store id or the package name; for the generic entry both are
        // empty.
        info.url= showURIasStoreId?appEntry.storeId:appEntry.packageName;
        info.packageName = appEntry.iconName;

        info. title= appTitle;
        info.subtitle= appDesc;
        return info;

    }

    private static PromoInfo promoFor(GameStoreText.GameId currentApp, String language, boolean allowGenericPromo, boolean showURIasStoreId){

        try {

            // Any Throwable from picking or building is swallowed, and null is returned.
            AppEntry app = pickApp(currentApp,allowGenericPromo, showURIasStoreId);
            return buildPromo(app, language, showURIasStoreId);

        }catch(Throwable t) {
        }

        return null;
    }

    private static AppEntry pickApp(GameStoreText.GameId currentApp, boolean allowGenericPromo, boolean showURIasStoreId) {

        Random rand=new Random();

        //Genera un numero y saca una app (si han pasado 15 minutos)
        long rotationSlot = System.currentTimeMillis() / (60 * 15 * 1000);//15 minutos
        // Redraws only once per 15-minute slot; otherwise the stored pick is reused.
        if (lastRotationSlot != rotationSlot) {
            lastRotationSlot = rotationSlot;

            int totalWeight = 0;
            for (int i = 0; i < apps.length; i++) {
                if (showURIasStoreId && StringUtils.isEmpty(apps[i].storeId)) continue;
                totalWeight += apps[i].weight;
            }
            // Zero only when no entry is eligible.
            if (totalWeight == 0) return apps[0];

            // Draws 0..totalWeight inclusive; a value on a boundary goes to the earlier entry
            // because the loop breaks at the first match. For example, 150 with all entries: the
            // first range is 0..100, then 100..180 gives wordsearch.
            int nRandom = rand.nextInt(totalWeight + 1);

            // Stays generic if no range matches.
            AppPicker.currentApp = GameStoreText.GameId.quarzoapps;
            int wLast = 0;
            for (int i = 0; i < apps.length; i++) {
                if (showURIasStoreId && StringUtils.isEmpty(apps[i].storeId)) continue;
                int wNow = wLast + apps[i].weight;
                if (nRandom >= wLast && nRandom <= wNow) {
                    AppPicker.currentApp = apps[i].app;
                    break;
                }
                wLast = wNow;
            }
        }


        // This overwrites the stored pick for the rest of the slot.
        if (currentApp == AppPicker.currentApp) AppPicker.currentApp = GameStoreText.GameId.quarzoapps; //No mostrar un promo del mismo juego

        // getPromo always passes true, so this branch is reached only by other callers.
        if (allowGenericPromo == false && AppPicker.currentApp == GameStoreText.GameId.quarzoapps) {
            return pickApp(currentApp, false, showURIasStoreId);//Vuelve a empezar
        } else {
            //Devuelve la app que toca
            AppEntry next = apps[0];
            // Maps the stored id back to its entry, defaulting to the first.
            for (int i = 0; i < apps.length; i++) {
                if (AppPicker.currentApp == apps[i].app) {
                    next = apps[i];
                    break;
                }
            }
            return next;
        }

    }



    public static PromoInfo getPromo(GameStoreText.GameId currentApp, String language, boolean showURIasStoreId){
        return promoFor(currentApp, language, true, showURIasStoreId);
    }


}
