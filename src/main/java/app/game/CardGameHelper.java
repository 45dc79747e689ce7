/*
 * Supplies the DialogProvider hooks that GameType hands out for every game it maps to this class,
 * each hook casting the AppContext to GameContext and building a fresh GameRules2 model from the
 * current GameType. formatText and createPanel turn a model's records into colour-tagged "title :
 * value" lines, getTitle encodes a new online session that carries player 0's identity, and
 * getHint and dismiss randomize the model in an online mode first. show and dismiss open dialogs
 * and pass their close result to the caller's callback when one is given.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.Stage;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.UiStrings;
import app.online.DialogProvider;
import app.online.OnlinePanel;
import app.online.Placeholder;
import app.online.ServerClient;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.RulesDialog;
import app.ui2.SetPlayersDialog;

public class CardGameHelper extends DialogProvider {
    @Override
    public String formatText(AppContext ac, String count) {
        GameContext gt = (GameContext) ac;
        GameRules2 state = gt.getGameType().createModel();
        // The count text is fed to the new model before getTrackB is read, so the listed records
        // reflect it.
        state.parseCount(count);
        StringBuilder builder = new StringBuilder();
        for (GameRules2.Record rec : state.getTrackB(gt)) {
            String title = rec.hint;
            String value = rec.icon;
            // Newlines go only between entries, so the text has no leading break.
            if (builder.length() > 0) {
                builder.append("\n");
            }
            if (!StringUtils.isEmpty(value)) {
                builder.append(title).append(" : ");
                // A value equal to the localized noButton string is tagged grey and any other
                // value green, with the trailing [] closing the libGDX colour markup; for example,
                // title "T" and value "v" give "T : [#80FF80]v[]".
                builder.append((value.equals(UiStrings.localize(gt, UiStrings.noButton)) ? "[#AAAAAA]" : "[#80FF80]"));
                builder.append(value).append("[]");
            }
        }
        return builder.toString();
    }

    @Override
    public String getTitle(AppContext ac) {
        GameContext gt = (GameContext) ac;
        GameSession session = new GameSession();
        session.startOnline(gt, true);
        ServerClient auth = ServerClient.getInstance();
        // Slot 0 is filled after startOnline and before encodeStateLocal, so the encoded text
        // carries the signed-in user's id together with the saved player-0 name and avatar.
        PlayerRoster.PlayerSlot pair = session.match.getByIndex(0);
        pair.id = auth.getUserId();
        pair.name = gt.getSettings().player0Name;
        pair.key = gt.getSettings().player0Avatar;
        return StringUtils.encodeText(session.encodeStateLocal());
    }

    @Override
    public String getHint(AppContext ac) {
        GameContext gt = (GameContext) ac;
        GameRules2 runner = gt.getGameType().createModel();
        // The shared Random and settings drive the setup in MODE_ONLINE, and only the resulting
        // name is returned.
        runner.randomizeSetup(gt.getRandom(), gt.getSettings(), GameSession.GameMode.MODE_ONLINE);
        return runner.getName();
    }

    @Override
    public void show(AppContext ac, Stage stage, boolean canceled, Placeholder panel, final Callback done) {
        GameContext gt = (GameContext) ac;
        // The Placeholder is cast to PlayerRoster, so callers must pass a roster here or the cast
        // throws; done may be null.
        SetPlayersDialog dlg = new SetPlayersDialog(gt, (PlayerRoster) panel, new SetPlayersDialog.CloseListener() {
            @Override
            public void onClosed(boolean result) {
                if (done != null) {
                    done.onResult(result);
                }
            }
        });
        dlg.show(stage);
    }

    @Override
    public void dismiss(AppContext ac, Stage stageWrap, boolean rankingChallenge, final Callback callback) {
        GameContext gt = (GameContext) ac;
        GameRules2 builder = gt.getGameType().createModel();
        // rankingChallenge selects MODE_ONLINE_CUS, and RulesDialog receives the same flag
        // inverted.
        builder.randomizeSetup(gt.getRandom(), gt.getSettings(), rankingChallenge ? GameSession.GameMode.MODE_ONLINE_CUS : GameSession.GameMode.MODE_ONLINE);
        RulesDialog rp = new RulesDialog(gt, builder, !rankingChallenge, new RulesDialog.CloseListener() {
            @Override
            public void onClose(boolean result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
        rp.show(stageWrap);
    }

    @Override
    public OnlinePanel createPanel(AppContext ac, float width, boolean canceled) {
        GameContext gt = (GameContext) ac;
        // canceled becomes ScoreLabel's exitMessage flag, which picks the mode and record track,
        // and the height that buildLabels measures is applied here because the panel is sized from
        // it.
        ScoreLabel panel = new ScoreLabel(canceled);
        float height = panel.buildLabels(gt, width);
        panel.setHeight(height);
        return panel;
    }
}
