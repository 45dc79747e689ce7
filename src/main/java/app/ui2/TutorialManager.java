/*
 * Drives an on-screen tutorial. It wraps a game-level step sequence (flow), shows each step as a
 * bubble over the play area, and toggles a transparent overlay laid over that area. start must run
 * first: it creates flow, the overlay, and the padding, margin and gap sizes that every later call
 * and every bubble reads. Bubble buttons call advance, which moves flow on, drops the old bubble
 * and calls showStep for the new one. refresh and scheduleAdvance react to game progress, and
 * canAccept filters player moves against the move the step expects.
 */
package app.ui2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.cipher.StringUtils;
import app.game.AchievementManager;
import app.game.GameType;
import app.game.Move;
import app.game2.TableActor;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;
import app.ui.SolidDrawables;
import app.ui.LayoutUtils2;

public class TutorialManager {

    /**
     * Non-static inner class: its layout reads the outer padding, margin and gap, so it must be
     * built only after start has set them, and its buttons call back into the outer manager.
     */
    public class TutorialBubble extends Table
    {
        public TutorialBubble()
        {
        }

        // Builds the bubble content and returns its total height.
        public float buildContent(GameContext game, float width,
            String title, boolean first, String text, boolean buttons, final boolean isExtra)
        {
            this.setBackground(SolidDrawables.solidDrawable(0xe7e4b9f0));

            Label titleText = new Label(title, game.getSkin());

            // Shrinks the title to fit the inner width, which is width minus padding on both
            // sides, before pack fixes the height added to the total.
            LayoutUtils2.shrinkLabelToWidth(titleText, width - padding*2);
            titleText.pack();

            titleText.setColor(Color.BLACK);
            titleText.setAlignment( Align.center );
            this.add(titleText).padBottom(margin);
            this.row();

            // accum is the height the caller uses as the bubble's size, kept apart from the
            // table's own layout size, so every row added below must also add its height and
            // padding here.
            float accum = 0;
            accum += titleText.getHeight() + margin;

            // Divider thickness is a quarter of gap but at least 2; a gap of 2 gives 0.5, which is
            // raised to 2.
            float dividerHeight = Math.max(2, gap / 4);
            Actor img = ImageFactory.solidColor(Color.WHITE);
            img.setColor(new Color(0x7e7a4bff));
            this.add(img).width(width - padding*2).height(dividerHeight)
                .padBottom(margin).padLeft(padding).padRight(padding);
            this.row();
            accum += margin + dividerHeight;

            Label contentText = new Label("[#101010FF]" + text, game.getSkin());
            contentText.setWrap(true);
            this.add(contentText).width(width - padding*2).padLeft(padding).padBottom(margin);
            this.row();
            // Packed before the wrapped label's height is read, since a wrapping label only gets
            // its real height once the table lays it out at the given width.
            this.pack();
            accum += contentText.getHeight() + margin;

            if (buttons)
            {
                // Only the first step offers a skip button, which leaves the tutorial for the
                // menus.
                if (first)
                {
                    TextButton skip = new TextButton(
                        game.getString("tutorial_but_skip"), game.getSkin(), "button_big");
                    skip.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            TutorialManager.this.finishTutorial();
                        }
                    });

                    ButtonStyler.apply(skip, ButtonStyler.ButtonStyle.STYLE_CUSTOM,
                        game.getAssets().uiControlsAtlas, new Color(0x9783afff));

                    // Buttons are at least 72 high; largeUnit 20 with padding 8 gives 68, so 72 is
                    // used.
                    float buttonHeight = Math.max(72.0f, game.largeUnit * 3.0f + padding);
                    this.add(skip).height(buttonHeight).center().padLeft(padding).padBottom(margin);
                    this.row();
                    accum += buttonHeight + padding + margin;
                }

                // Labelled continue on the first step and next afterwards; both advance flow,
                // through the hint path when the step is marked extra.
                TextButton reveal = new TextButton(
                    game.getString( first ? "tutorial_but_continue" : "tutorial_but_next"),
                    game.getSkin(), "button_big");
                reveal.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        TutorialManager.this.advance(isExtra);
                    }
                });

                ButtonStyler.apply(reveal, ButtonStyler.ButtonStyle.STYLE_CUSTOM, game.getAssets().uiControlsAtlas,
                    new Color(0x84b15eff));

                float buttonHeight = Math.max(72.0f, game.largeUnit * 3.0f + padding);
                this.add(reveal).height(buttonHeight).center().padLeft(padding).padBottom(margin);
                this.row();
                accum += buttonHeight + padding + margin;
                // Packed again so reveal has a laid-out position before the back button is placed
                // against it.
                this.pack();

                if (!first)
                {
                    // Added as a free actor rather than a table cell, so it sits over the left
                    // edge of the reveal row instead of taking its own row; clicking it calls
                    // host.maybeStartGame, not a step back in flow.
                    TextButton back = new TextButton("<", game.getSkin(), "button_big");
                    back.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            host.maybeStartGame();
                        }
                    });

                    ButtonStyler.apply(back, ButtonStyler.ButtonStyle.STYLE_CUSTOM, game.getAssets().uiControlsAtlas,
                        new Color(0xfcaf3ea0));

                    // Sized to 85% of reveal's height and raised by margin above reveal's bottom
                    // edge.
                    back.setSize(reveal.getHeight() * 0.85f, reveal.getHeight());
                    back.setPosition(padding, reveal.getY() + margin);
                    this.addActor(back);
                }
            }

            return accum;
        }
    }

    GameContext game;
    Assets screen;
    /**
     * Screen region that the overlay covers and the bubble is placed in, set in start.
     */
    Rectangle area;
    Table container;
    /**
     * Game-level step sequence this UI mirrors; it is created in start, so every other method
     * needs start to have run.
     */
    app.game.TutorialManager flow;

    /**
     * Layout sizes derived in start from game.smallUnit, each half of the one before.
     */
    float padding;
    float margin;
    float gap;

    final GameScreen host;
    /**
     * Transparent rectangle over the play area; hidden on PLAY1 steps, when no step is left, and
     * once a move is accepted.
     */
    Image overlay = null;
    /**
     * Bubble now on screen, or null; callers remove it before showStep sets a new one.
     */
    TutorialBubble bubble = null;

    public TutorialManager(GameScreen host) {
        super();
        this.host = host;
    }

    /**
     * Steps flow forward and replaces the bubble with the new step's, or hides the overlay when no
     * step is left. extra selects advanceHint over advance, as marked on the bubble that was
     * clicked.
     */
    private void advance(boolean extra) {
        GameSession session = host.session;

        if (extra) {
            flow.advanceHint();
        } else {
            flow.advance();
        }

        if (bubble != null) {
            container.removeActor(bubble);
            bubble = null;
        }

        app.game.TutorialManager.TutorialStep step = flow.currentStep(session);
        if (step == null) {
            overlay.setVisible(false);
        } else {
            // A PLAY2 step first starts the scripted move animation with topOffset before its
            // bubble appears.
            if (!StringUtils.isEmpty(step.key) && step.key.equals("PLAY2"))
                host.playMoveAnimation(game.getProgress().topOffset);
            showStep(0.1f);
        }

        // For CHINCHON, steps 21 and 27 also start the sort animation; host.rules is cast to
        // TableActor, so in that mode it must be one.
        if (host.getGame().getGameType() == GameType.CHINCHON && step != null)
            if (step.index == 21 || step.index == 27)
                ((TableActor)host.rules).startSortAnimation();
    }

    /**
     * Does nothing unless force is set or flow has finished. Otherwise it clears the bubble, then
     * either completes the tutorial achievement and shows the current step after stepDelay, or
     * queues advance(false) after stepDelay.
     */
    public void refresh(boolean force) {
        if (force || isFinished()) {
            overlay.setVisible(!isFinished());
            if (bubble != null) {
                container.removeActor(bubble);
                bubble = null;
            }

            boolean roundOver = host.session.round.isRoundOver();
            // CHINCHON ends when flow finishes; other game types end when the current round is
            // over.
            boolean gameOver = (host.getGame().getGameType() == GameType.CHINCHON) ?
                flow.isFinished() : roundOver;
            if (gameOver) {
                AchievementManager.complete(game, "tutorial");
                showStep(game.getProgress().stepDelay);
            } else {
                // Queued as an action on container, so the advance runs on a later frame after
                // stepDelay, not inside this call.
                container.addAction(sequence(delay(game.getProgress().stepDelay),
                    run(new Runnable() { @Override public void run() {
                        TutorialManager.this.advance(false); }})));
            }
        }
    }

    /**
     * Builds and places the bubble for flow's current step, revealed after delay seconds; it does
     * not remove an earlier bubble itself.
     */
    private void showStep(float delay) {
        GameSession session = host.session;
        app.game.TutorialManager.TutorialStep step = flow.currentStep(session);
        if (step == null) {
            overlay.setVisible(false);
            return;
        }

        overlay.setVisible(true);
        boolean hasControls = true;
        // PLAY1 steps leave the board usable: the overlay is hidden and the bubble gets no
        // buttons, so the step moves on only through game actions.
        if (!StringUtils.isEmpty(step.key) && step.key.equals("PLAY1")) {
            overlay.setVisible(false);
            hasControls = false;
        }

        String titleText = game.getString("tutorial_title") + " ( "
            + game.getString("tutorial_step") + " " + step.index + " )";

        TutorialBubble newBubble = new TutorialBubble();
        // The bubble spans the area width less padding and hangs from the area's top-left corner,
        // inset by margin; its height is the total buildContent returned.
        float width = area.width - padding;
        float height = newBubble.buildContent(game, width, titleText, step.index == 1,
            step.text, hasControls, step.isExtra);

        newBubble.setSize(width, height);
        newBubble.setPosition(area.x + margin, area.y + area.height - height - margin);
        // Added hidden, then made visible by an action so it appears delay seconds later.
        newBubble.setVisible(false);
        container.addActor(newBubble);
        newBubble.addAction(sequence(delay(delay), visible(true)));
        bubble = newBubble;
    }

    private void finishTutorial() {
        host.goToMainMenu();
        host.app.changeScreen(CardGame.SCREEN_RANKING, CardGame.SCREEN_MENU);
    }

    public void start(GameContext game, Table container, Rectangle area) {
        this.game = game;
        this.screen = game.getAssets();
        this.area = area;
        this.container = container;
        this.flow = new app.game.TutorialManager(game);

        // Each size halves the previous one; smallUnit 16 gives padding 8, margin 4 and gap 2.
        padding = game.smallUnit / 2;
        margin = padding / 2;
        gap = margin / 2;

        // Added after everything already in container, so it draws above those actors; only its
        // visibility changes later.
        Image disableAllActors = ImageFactory.createRect(Color.CLEAR,
            area.x, area.y, area.width, area.height);
        container.addActor(disableAllActors);
        overlay = disableAllActors;

        showStep(0.1f);
    }

    /**
     * Rewinds flow and, when it can rebuild a session from its steps, replaces the host's session
     * with it; a null result leaves the session unchanged.
     */
    public void syncState() {
        flow.rewind();
        GameSession restored = flow.buildState();
        if (restored != null)
            host.session = restored;
    }

    public boolean isFinished() {
        return flow.isFinished();
    }

    /**
     * Any move is accepted when flow expects none; otherwise only a move equivalent to the
     * expected one passes, and accepting it hides the overlay.
     */
    public boolean canAccept(Move move) {
        Move nextTask = flow.nextTask(host.session);
        if (nextTask == null)
            return true;

        if (move.isEquivalent(nextTask)) {
            overlay.setVisible(false);
            return true;
        }

        return false;
    }

    /**
     * When the session is won and the tutorial is past its last step or on a PLAY2 step, queues
     * the expected next move for host to apply after delay seconds.
     */
    public void scheduleAdvance(float delay) {
        GameSession session = host.session;
        app.game.TutorialManager.TutorialStep step = flow.currentStep(session);

        boolean gameOver = session.hasWon();
        // && binds tighter than ||, so this reads step == null || (key present && key is PLAY2),
        // and the result is ANDed into hasWon.
        gameOver &= (step == null) || !StringUtils.isEmpty(step.key) && step.key.equals("PLAY2");
        if (gameOver) {
            // With no current step, the wait is extended by topOffset.
            if (step == null)
                delay += game.getProgress().topOffset;

            final Move move = flow.nextTask(session);
            // move is read when the action is queued, not when it runs.
            host.overlayTable.addAction(sequence(delay(delay), run(
                new Runnable() {
                    @Override public void run() {
                        host.applyMove(move, 0);
                    }}
            )));
        }
    }
}
