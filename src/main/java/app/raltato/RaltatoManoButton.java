/*
 * Runs a button for the escoba-en-mano rule that either claims it or passes the turn. The table
 * calls updateButton after each change. updateButton hides the button when no action applies,
 * creates it on first need, sets the label and schedules a delayed reveal. A click re-checks the
 * same conditions and hands a claim or pass move to the table. markUsed tints the button lime and
 * disables it.
 */
package app.raltato;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.ui.ButtonStyler;
import app.ui2.Assets;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class RaltatoManoButton {
	final RaltatoTable screen;
	/**
	 * Null until the first updateButton call that needs it, so markUsed and updateButton check it
	 * before use.
	 */
	TextButton button = null;
	final GameContext game;

	RaltatoManoButton(RaltatoTable table) {
		this.screen = table;
		game = screen.app;
	}

	private void onClick() {
		GameSession state = screen.match;
		RaltatoGame r = screen.board;
		// Conditions are checked again on click because the state can change between the reveal
		// and the press. A claim takes precedence when both actions are possible.
		if (screen.rules.raltatoEnMano <= 0 || !state.canAdvance()) {
			return;
		}
		screen.clearSelection();

		if (r.canClaimEscobamano()){
			Move m = new Move(Move.MoveType.CLAIM_ESCOBAMANO);
			screen.claimRaltatoMano(m, 0f);
		} else if (r.isRenuncioPossible()){
			Move m = new Move(Move.MoveType.PASS_TURN);
			screen.passTurnMove(m, 0f);
		}
	}

	private void createButton() {
		Assets assets =game.getAssets();

		button = new TextButton(game.getString("game_button_raltatoEnMano"),
				screen.app.getSkin(), "button_big");
		ButtonStyler.setScale(button, 0.5f);
		ButtonStyler.apply(button, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.getUiAtlas());
		button.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				RaltatoManoButton.this.onClick();
			}
		});
		// Sized from the skin's character width and line height so it follows the font. It is
		// centred at 55% of the stage width.
		button.setSize(assets.getSkin().charWidth * 16f, assets.getSkin().lineHeight * 2.25f);
		button.setPosition(screen.stage.getWidth() * 0.55f, game.smallUnit + assets.getSkin().lineHeight*2f, Align.center);
		button.setVisible(false);
		screen.overlay.addActor(button);
	}

	public void markUsed() {
		if (button != null) {
			button.setColor(Color.LIME);
		}
		if (button != null) {
			button.setDisabled(true);
		}
	}

	private static final Color highlightColor = new Color(0x20cc20ff);

	public void updateButton(float afterTableActorAdded) {
		GameSession state = screen.match;
		RaltatoGame r = screen.board;
		// With the rule off the method returns without touching the button, so its visibility
		// stays as it was.
		if (screen.rules.raltatoEnMano <= 0){
			return;
		}
		if (!state.canAdvance() || (!r.canClaimEscobamano() && !r.isRenuncioPossible())) {
			if (button != null) {
				button.setVisible(false);
			}
			return;
		}
		if (button == null) {
			createButton();
		}
		boolean isClaimRaltatoEnMano = r.canClaimEscobamano();
		// A claim waits an extra half move duration: with moveDuration 0.4 and
		// afterTableActorAdded 0.2, the reveal comes at 0.4 seconds.
		float delay =  (isClaimRaltatoEnMano)? (afterTableActorAdded + screen.app.getProgress().moveDuration*0.5f) : afterTableActorAdded;
		button.setText(game.getString(isClaimRaltatoEnMano?"game_button_raltatoEnMano":"game_button_passTurn"));
		// The reveal whitens and re-enables the button, undoing markUsed's lime tint and disabled
		// state.
		button.addAction(Actions.sequence(
				Actions.delay(delay), Actions.run(new Runnable() {
					@Override
					public void run() {
						button.toFront();
						button.setColor(Color.WHITE);
						button.setDisabled(false);
						button.setVisible(true);
						game.playSound("ok1.wav");
					}
				})));
	}

}
