package app.context;

import app.account.PrivacyDialog;
import app.ui2.GameContext;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** Screen-level helpers of the menu: the privacy consent and the promo banner. */
public class ScreenHelper {
    /** 0 = not asked yet, 1 = accepted with relevant ads, 2 = accepted without them */
    private static final String CONSENT_KEY = "privacy_consent";

    public static boolean needsTutorial(GameContext context) {
        return context.getPrefs().getInteger(CONSENT_KEY, 0) == 0;
    }

    /** Shows the privacy dialog: required (accept or leave the app) until the user has accepted once. */
    public static void showPrivacy(final GameContext context, Stage stage) {
        new PrivacyDialog(context, needsTutorial(context), new PrivacyDialog.ChoiceListener() {
            @Override
            public void onChoice(int choice) {
                if (choice == 3) {
                    Gdx.app.exit();
                    return;
                }
                context.getPrefs().putInteger(CONSENT_KEY, choice).flush();
            }
        }).show(stage);
    }

    /** Brings the promo banner, already placed in the menu table, in from the bottom of the stage. */
    public static void attachBanner(GameContext context, Stage stage, Table table, Table banner) {
        float y = banner.getY();
        float time = context.getProgress().moveDuration * 2;
        banner.setY(-banner.getHeight());
        banner.getColor().a = 0f;
        banner.addAction(Actions.parallel(
                Actions.fadeIn(time),
                Actions.moveTo(banner.getX(), y, time, Interpolation.sineOut)));
    }
}
