/*
 * Lists the card games and acts as a factory that maps each constant to its rules model, AI move
 * choice, player evaluator, achievement tracker, board, panel and text helpers. Every method
 * branches on the constant through the same if-chain, and CINQUILLO, which has no branch, gets
 * null, an empty string, false or the title unchanged. createPlayer and createRules cast their
 * GameRules2 argument to the game-specific rules class, so they need a model that createModel
 * built for the same constant.
 */
package app.game;

import java.util.Random;

import ai.BriscaTableView;
import ai.FinishScreen;
import ai.GameAchievements;
import ai.MatchState;
import ai.SearchPlayer;
import ai.Solitaire;
import app.raltato.RuleHelper;
import app.game2.ChinchonAchievements;
import app.game2.FinishPanel;
import app.game2.Match;
import app.game2.RoundState;
import app.game2.TableActor;
import app.game2.RuleUtils;
import app.online.DialogProvider;
import app.ui2.GameContext;
import app.ui2.GameSession;

public enum GameType {
    BRISCA,
    RALTATO,
    CINQUILLO,
    CHINCHON;

    /**
     * Two sessions match when their remote encodings are equal strings; the constant itself is
     * never consulted.
     */
    public boolean sameGroup(GameSession a, GameSession b) {
        return a.encodeStateRemote().equals(b.encodeStateRemote());
    }

    /**
     * gameGroupId must be non-null because equals is called on it; "cardsescoba" maps to RALTATO
     * and no key yields CINQUILLO.
     */
    public static GameType fromKey(String gameGroupId) {
        if (gameGroupId.equals("cardsbrisca")) {
            return BRISCA;
        } else if (gameGroupId.equals("cardschinchon")) {
            return CHINCHON;
        } else if (gameGroupId.equals("cardsescoba")) {
            return RALTATO;
        } else {
            // unknown keys fall back to Brisca
            return BRISCA;
        }
    }


    /**
     * Returns a Move picked by each game's AI helper from the session and the given Random.
     */
    public Move dealHand(Random r, GameSession state) {
        if (this == BRISCA) {
            return SearchPlayer.createPlayer(state, r);
        } else if (this == CHINCHON) {
            return app.game2.MoveChooser.chooseMove(state, r);
        } else if (this == RALTATO) {
            return app.raltato.MoveAi.decideMove(state, r);
        } else {
            return null;
        }
    }

    public AchievementManager createController(GameContext gt) {
        if (this == BRISCA) {
            return new GameAchievements(gt);
        } else if (this == CHINCHON) {
            return new ChinchonAchievements(gt);
        } else if (this == RALTATO) {
            return new app.raltato.AchievementTracker(gt);
        } else {
            return null;
        }
    }

    /**
     * True only for CHINCHON and RALTATO.
     */
    public boolean hasDoublePoints() {
        if (this == BRISCA) {
            return false;
        } else if (this == CHINCHON) {
            return true;
        } else if (this == RALTATO) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * RALTATO's code is "esc", which lines up with the "cardsescoba" key in fromKey.
     */
    public String getCode() {
        if (this == BRISCA) {
            return "bri";
        } else if (this == CHINCHON) {
            return "chi";
        } else if (this == RALTATO) {
            return "esc";
        } else {
            return "";
        }
    }

    /**
     * Each game delegates to a different helper that derives a Move from the session.
     */
    public Move evaluateScore(GameSession state) {
        if (this == BRISCA) {
            return ai.RuleUtils.findHint(state);
        } else if (this == CHINCHON) {
            return RuleUtils.createScriptedMove(state);
        } else if (this == RALTATO) {
            return RuleHelper.buildTutorialStep(state);
        } else {
            return null;
        }
    }

    /**
     * Builds a game-specific state string from the context.
     */
    public String getHelpText(GameContext gt) {
        if (this == BRISCA) {
            return ai.RuleUtils.getStateString(gt);
        } else if (this == CHINCHON) {
            return RuleUtils.exportStateString(gt);
        } else if (this == RALTATO) {
            return RuleHelper.serializeState(gt);
        } else {
            return "";
        }
    }

    /**
     * The two factories return different PanelBase types: createBoard gives app.ui2.PanelBase and
     * createPanel gives app.game.PanelBase.
     */
    public app.ui2.PanelBase createBoard() {
        if (this == BRISCA) {
            return new BriscaTableView();
        } else if (this == CHINCHON) {
            return new TableActor();
        } else if (this == RALTATO) {
            return new app.raltato.RaltatoTable();
        } else {
            return null;
        }
    }

    public app.game.PanelBase createPanel() {
        if (this == BRISCA) {
            return new FinishScreen();
        } else if (this == CHINCHON) {
            return new FinishPanel();
        } else if (this == RALTATO) {
            return new app.raltato.RoundEndPanel();
        } else {
            return null;
        }
    }

    /**
     * solver must come from createModel for this same constant, because a GameRules2 of another
     * game fails the cast with ClassCastException.
     */
    public AiPlayer createPlayer(GameRules2 solver) {
        if (this == BRISCA) {
            return new MatchState((ai.GameRules) solver);
        } else if (this == CHINCHON) {
            return new RoundState((app.game2.ChinchonRules) solver);
        } else if (this == RALTATO) {
            return new app.raltato.ScopaPlay((app.raltato.RaltatoRules) solver);
        } else {
            return null;
        }
    }

    /**
     * Uses the same cast rule as createPlayer, wrapping the game's own rules class.
     */
    public GameRules createRules(GameRules2 solver) {
        if (this == BRISCA) {
            return new Solitaire((ai.GameRules) solver);
        } else if (this == CHINCHON) {
            return new Match((app.game2.ChinchonRules) solver);
        } else if (this == RALTATO) {
            return new app.raltato.RaltatoGame((app.raltato.RaltatoRules) solver);
        } else {
            return null;
        }
    }

    /**
     * Each call returns a new, unconfigured model, and callers such as CardGameHelper and
     * ScoreLabel randomize or parse it before reading records.
     */
    public GameRules2 createModel() {
        if (this == BRISCA) {
            return new ai.GameRules();
        } else if (this == CHINCHON) {
            return new app.game2.ChinchonRules();
        } else if (this == RALTATO) {
            return new app.raltato.RaltatoRules();
        } else {
            return null;
        }
    }

    /**
     * All three mapped games share CardGameHelper.
     */
    public DialogProvider createDialogHelper() {
        if (this == BRISCA) {
            return new CardGameHelper();
        } else if (this == CHINCHON) {
            return new CardGameHelper();
        } else if (this == RALTATO) {
            return new CardGameHelper();
        } else {
            return null;
        }
    }

    /**
     * Expands placeholders in title through the game's helper.
     */
    public String formatTitle(String title, GameContext gt, GameSession state) {
        if (this == BRISCA) {
            return ai.RuleUtils.replaceCardPlaceholders(title, gt, state);
        } else if (this == CHINCHON) {
            return RuleUtils.expandPlaceholders(title, gt, state);
        } else if (this == RALTATO) {
             return RuleHelper.expandPlaceholders(title, gt, state);
        } else {
            return title;
        }
    }
}
