/*
 * Runs a button for claiming a renuncio. The table calls updateButton, which shows the button
 * after a delay when the rule is on, the game can advance and the board allows a claim from the
 * table, creating it on first use. hide and markUsed change it afterwards. A click asks the board
 * for the cards to claim, tints each card's actor and hands a CLAIM_RENUNCIO move with those cards
 * to the table.
 */
package app.raltato;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import cards.Card;
import cards.CardList;
import app.ui.ButtonStyler;
import app.ui2.Assets;
import app.ui2.CardActor;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class RenuncioButton {
	final RaltatoTable screen;
	TextButton button = null;
	final GameContext game;

	RenuncioButton(RaltatoTable table) {
		this.screen = table;
		game = screen.app;
	}

	private void onClick() {
		GameSession state = screen.match;
		RaltatoGame r = screen.board;
		// Rechecked on click because the state may have changed since the button was shown.
		if (screen.rules.renuncio <= 0 || !state.canAdvance()) {
			return;
		}
		screen.clearSelection();
		// A null hint means there is nothing to claim, and the click does nothing.
		CardList toClaim = r.findHint();
		if (toClaim != null) {
			for (Card card : toClaim) {
				CardActor cardActor = screen.findCardView(card);
				// A card with no actor reports an error and abandons the claim. Cards tinted
				// before it keep their tint.
				if (cardActor == null) {
					screen.app.reportError();
					return;
				}
				cardActor.setTint(highlightColor);
			}
			Move m = new Move(Move.MoveType.CLAIM_RENUNCIO, null, toClaim);
			screen.claimRenuncio(m, 0f);
		}
	}

	private void createButton() {
		Assets assets =game.getAssets();

		button = new TextButton(game.getString("game_label_renuncio"),
				screen.app.getSkin(), "button_big");
		ButtonStyler.setScale(button, 0.65f);
		ButtonStyler.apply(button, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.getUiAtlas());
		button.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				RenuncioButton.this.onClick();
			}
		});
		// Placed at the left edge, above a band of six units plus two large units, with a gap of
		// two small units.
		float top = game.unitSize * 6f + game.largeUnit*2;
		button.setSize(assets.getSkin().charWidth * 10, assets.getSkin().lineHeight * 2.25f);
		button.setPosition(game.smallUnit, top + game.smallUnit + game.smallUnit);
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
		// With the rule off the method returns without hiding the button or changing its state.
		if (screen.rules.renuncio <= 0){
			return;
		}
		if (!state.canAdvance() || !r.canClaimFromTable()) {
			if (button != null) {
				button.setVisible(false);
			}
			return;
		}
		if (button == null) {
			createButton();
		}
		// The reveal whitens and re-enables the button, undoing markUsed.
		button.addAction(Actions.sequence(
				Actions.delay(afterTableActorAdded), Actions.run(new Runnable() {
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

	/**
	 * hide only changes visibility. A reveal already scheduled by updateButton still runs when its
	 * delay ends and shows the button again.
	 */
	public void hide() {
		if (button != null) {
			button.setVisible(false);
		}
	}
}
