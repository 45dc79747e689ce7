/*
 * Builds an in-game information dialog that lists the match status, the players with their running
 * totals, and the active rules. `build` computes layout metrics and creates `rowTable`.
 * `addHeader`, `addLine` and `addText` append rows to that table, so they only work after `build`
 * has set those values. The totals helpers cast the match's scoring and rules objects to the type
 * of the current game. Each rule becomes a `RuleRow` whose toggle label adds or removes a detail
 * line. All rows sit in a vertically scrolling pane above a close button.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import ai.GameRules;
import ai.MatchState;
import app.cipher.StringUtils;
import app.context.UiStrings;
import app.raltato.RaltatoRules;
import app.raltato.ScopaPlay;
import app.raltato.ScoreboardDialog;
import app.game.GameRules2;
import app.game.GameType;
import app.game2.ChinchonRules;
import app.game2.ChinchonScoreboard;
import app.game2.RoundState;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;

public class GameInfoDialog extends BaseDialog
{
	/**
	 * Layout metrics are set in `build` and read by every add helper, so none of the helpers may
	 * run before `build`.
	 */
	float contentWidth, spacing, halfSpacing, smallSpacing;
	/**
	 * Every header, line and rule row is appended here in order, and this table is then wrapped by
	 * the scroll pane.
	 */
	Table rowTable;
	GameContext context;
	GameSession match;

	public GameInfoDialog(GameContext context, GameSession match)
	{
		super(context.getString("window_gameinfo_title"), context.getSkin(), "dialog");
		this.context = context;
		this.match = match;
	}

	@Override
	public void build(Stage stage)
	{
		// Landscape stages use 80% of the width and portrait stages 92%, so a 1280x720 stage gives
		// 1024.
		float widthScale = stage.getWidth() > stage.getHeight() ? 0.80f : 0.92f;
		contentWidth = Math.round(stage.getWidth() * widthScale);

		spacing = context.smallUnit;
		halfSpacing = spacing / 2;
		// Each step halves the previous spacing, so a `smallUnit` of 8 gives spacings of 8, 4 and
		// 2.
		smallSpacing = spacing / 4;
		pad(halfSpacing);
		padTop(spacing * 3);

		Skin skin = getSkin();
		Table bodyTable = new Table(skin);
		// The body cell expands to fill the dialog, and `row()` puts the button table on its own
		// row beneath it.
		add(bodyTable).expand().fill();
		row();
		Table buttonTable = new Table(skin);
		add(buttonTable);

		// rule item background
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(new Color(0x20202040));
		pixmap.fill();
		// A 1x1 tinted texture stretched as a `SpriteDrawable` serves as the background behind
		// each rule row.
		SpriteDrawable itemBackground = new SpriteDrawable(new Sprite(new Texture(pixmap)));

		rowTable = new Table(skin);
		// The width is capped at 85% of the stage or 50 units, whichever is smaller, so a
		// 1000-wide stage with `unitSize` 16 gives min(850, 800) = 800.
		contentWidth = Math.round(Math.min(stage.getWidth() * 0.85f, context.unitSize * 50));

		// info
		boolean is2v2 = match.rules.isEnabled();
		addHeader(context.getString("window_gameinfo_match"));
		addText(1, match.getInfoText(context) + (is2v2 ? " (2vs2)" : ""));
		int maxRounds = match.rules.playerCount();
		int roundNumber = match.scoring.getRoundLimit();
		// A negative value on either side suppresses the round line entirely.
		if (maxRounds >= 0 && roundNumber >= 0)
		{
			// add 1 to make it start from 1, instead of 0
			int addAmount = !match.round.isRoundOver() ? 1 : 0;
			// For example, a value of 2 with the round still in progress shows "3 / N", and once
			// the round is over it shows "2 / N".
			addLine(2, context.getString("window_gameinfo_round"), (roundNumber + addAmount) + " / " + maxRounds);
		}
		if (match.scoring.isFinished(match))
		{
			addText(2, context.getString("window_gameinfo_matchfinished"));

			String endInfo;
			ArrayList<String> players = match.scoring.getInfoLines(match);
			// A null or empty list is treated as a tie; otherwise each entry goes on its own line
			// under the victory label.
			if (players != null && players.size() != 0)
			{
				// victory, some player
				endInfo = context.getString("finish_label_victory") + "\n";
				endInfo += "[#4CFF00]";
				for(int i = 0; i < players.size(); i++)
				{
					if (i > 0)
						endInfo += "\n";
					endInfo += players.get(i);
				}
			}
			// it was a tie game
			else endInfo = "[#4CFF00]" + context.getString("finish_label_tie");
			addText(2, endInfo);
		}
		else if (match.round.isRoundOver())
			addText(2, context.getString("window_gameinfo_roundfinished"));
		else addText(2, context.getString("window_gameinfo_playing"));

		// players
		addHeader(context.getString("window_gameinfo_players"));

		int posNumber = 1;
		if (match.rules.isEnabled() && match.match.size() == 4)
		{
			// Seats are visited as 0, 2, 1, 3 so that team 1 (seats 0 and 2) is listed before team
			// 2 (seats 1 and 3). The team header is printed before seat 0 or 1, and the team
			// totals after seat 2 or 3.
			int[] players =
				new int[] {0, 2, 1, 3};

			for(int i = 0; i < players.length; i++)
			{
				int pn = players[i];
				int team = pn == 0 || pn == 2 ? 1 : 2;
				if (pn == 0 || pn == 1)
				{
					String teamName = context.getString("setplayers_team" + team);
					addText(1, "[#80FFFF]" + teamName + ":");
				}

				// one-based, 0 shows no dealer
				int dealerPn = match.scoring.isFinished(match) ? 0 : match.scoring.getScoreLimit();

				// For example, a `dealerPn` of 3 marks seat 2, and a finished match forces 0, so
				// no one is marked.
				String info = dealerPn > 0 && dealerPn - 1 == pn
							  ? "  [#808080]" + context.getString("window_gameinfo_dealer") : "";

				String playerName = match.match.getByIndex(pn).name;
				// In team mode the number shown is the seat plus one, not the listing position, so
				// the order reads 1, 3, 2, 4.
				addText(1, (pn + 1) + ") " + playerName + info);

				if (pn == 2 || pn == 3)
				{
					// Team totals are passed the team index 0 or 1. Chinchon has no branch here,
					// so a four-player team layout shows no totals for it.
					if (context.getGameType() == GameType.BRISCA)
						addBriscaTotals(team - 1);
					else if (context.getGameType() == GameType.RALTATO)
						addRaltatoTotals(team - 1);
				}
			}
		}
		else for(int pn = 0; pn < match.match.size(); pn++)
			{
				// one-based, 0 shows no dealer
				int dealerPn = match.scoring.isFinished(match) ? 0 : match.scoring.getScoreLimit();

				String info = dealerPn > 0 && dealerPn - 1 == pn
							  ? "  [#808080]" + context.getString("window_gameinfo_dealer") : "";

				String playerName = match.match.getByIndex(pn).name;
				addText(1, (posNumber++) + ") " + playerName + info);

				if (context.getGameType() == GameType.BRISCA)
					addBriscaTotals(pn);
				else if (context.getGameType() == GameType.CHINCHON)
					addChinchonTotals(pn);
				else if (context.getGameType() == GameType.RALTATO)
					addRaltatoTotals(pn);
			}

		// The scoreboard button appears only for Chinchon or Raltato, and only once
		// `getRoundLimit()` reaches at least 1.
		if (context.getGameType() == GameType.CHINCHON || context.getGameType() == GameType.RALTATO)
			if (match.scoring.getRoundLimit() >= 1)
			{
				Color greenColor = Color.FOREST;
				TextButton scoreboardBut = new TextButton(context.getString("but_label_but_scoreboard"), skin, "button_grey");
				ButtonStyler.apply(scoreboardBut, ButtonStyler.ButtonStyle.STYLE_CUSTOM, context.getAssets().uiControlsAtlas, greenColor, greenColor, greenColor);
				scoreboardBut.addListener(new ClickListener()
				{
					@Override
					public void clicked(InputEvent event, float x, float y)
					{
						// The game type is checked again when clicked to choose which scoreboard
						// dialog to open over the same stage.
						if (context.getGameType() == GameType.CHINCHON)
							new ChinchonScoreboard(context, match).show(stage);
						else if (context.getGameType() == GameType.RALTATO)
							new ScoreboardDialog(context, match).show(stage);
					}
				});

				// The button is sized to 1.3 times its preferred width and 1.2 times its preferred
				// height, and is left-aligned in its own row.
				rowTable.add(scoreboardBut).size(scoreboardBut.getWidth() * 1.3f, scoreboardBut.getHeight() * 1.2f)
					.padTop(halfSpacing).padLeft(halfSpacing).left().row();
			}

		// rules
		addHeader(context.getString("window_gameinfo_rules"));

		// Each record becomes one background-tinted `RuleRow` that starts collapsed, placed on its
		// own row at the content width.
		for(GameRules2.Record record : match.rules.getTrackA(context))
		{
			String text = record.text, value = record.icon, subInfo = record.extra;
			RuleRow row = new RuleRow(skin);
			row.fillRule(contentWidth, text, value, subInfo, record.label, itemBackground, false);
			rowTable.row();
			rowTable.add(row).width(contentWidth).padLeft(smallSpacing).padRight(smallSpacing).padTop(smallSpacing);
		}

		ScrollPane scrollPane = new ScrollPane(rowTable, skin, "scrollpane_transparent");
		// Horizontal scrolling is disabled so the fixed-width wrapped labels scroll only
		// vertically.
		scrollPane.setScrollingDisabled(true, false);
		bodyTable.add(scrollPane);

		// Buttons
		Actor closeButton = new TextButton(context.getString("but_label_close"), skin, "button_big");
		closeButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				hide();
			}
		});
		buttonTable.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.2f)
			.padTop(halfSpacing);
	}

	void addText(int indent, String text)
	{
		// Passing null for the value means no " : value" suffix is added.
		addLine(indent, text, null);
	}

	void addLine(int indent, String text, String text2)
	{
		Skin skin = getSkin();
		// A null or empty second text is skipped; otherwise it is appended after " : " in light
		// blue.
		if (!StringUtils.isEmpty(text2))
			text += " : [#8080FF]" + text2;
		Label label = new Label(text, skin, "label_small");
		label.setAlignment(Align.left);
		label.setWrap(true);
		// Indent 1 gets the small left and top padding, and any other indent gets the full spacing
		// on the left and no top padding.
		rowTable.add(label).width(contentWidth)
			.padLeft(indent == 1 ? smallSpacing : spacing)
			.padTop(indent == 1 ? smallSpacing : 0);
		rowTable.row();
	}

	void addHeader(String title)
	{
		Skin skin = getSkin();
		Image line = ImageFactory.solidColor(Color.WHITE);
		// The divider is one tenth of `largeUnit` tall but never thinner than 1 pixel.
		rowTable.add(line).size(contentWidth, Math.max(1f, context.largeUnit / 10)).pad(smallSpacing);
		Label headerLabel = new Label(title, skin, "label_outline");
		headerLabel.setFontScale(0.75f);
		headerLabel.setColor(Color.CYAN);
		headerLabel.setAlignment(Align.left);
		headerLabel.setWrap(true);
		rowTable.row();
		rowTable.add(headerLabel).width(contentWidth);
		rowTable.row();
	}

	void addBriscaTotals(int pn)
	{
		// These casts hold only when the scoring and rules objects belong to this game type;
		// otherwise they throw a `ClassCastException`.
		MatchState state = (MatchState)match.scoring;
		GameRules rules = (GameRules)match.rules;

		// `pn` is a player index in the normal listing but a team index (0 or 1) in the team
		// layout.
		MatchState.PlayerScore player = state.playerScores[pn];
		addLine(2, context.getString("window_gameinfo_totalpoints"), player.points + " / " + rules.pointsLimit);
		addLine(2, context.getString("window_gameinfo_totalrounds"), player.cards + " / " + rules.roundsLimit);
	}

	void addChinchonTotals(int pn)
	{
		RoundState state = (RoundState)match.scoring;
		ChinchonRules rules = (ChinchonRules)match.rules;

		RoundState.PlayerScores pe = state.players[pn];
		addLine(2, context.getString("window_gameinfo_totalpoints"), pe.total() + " / " + rules.pointsLimit);
	}

	void addRaltatoTotals(int pn)
	{
		ScopaPlay state = (ScopaPlay)match.scoring;
		RaltatoRules rules = (RaltatoRules)match.rules;

		// The `teams` array is indexed directly by the argument, which is a team index in team
		// mode and a player index otherwise.
		ScopaPlay.Team team = state.teams[pn];
		addLine(2, context.getString("window_gameinfo_totalpoints"), team.totalScore() + " / " + rules.pointsLimit);
	}

	@Override
	public DialogArea getArea(Stage stage)
	{
		// The area spans 99% of the stage in both directions.
		return new DialogArea(160, 160, stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
	}

	/**
	 * Lays out one rule as a wrapped text cell plus a toggle cell. The toggle adds a detail label
	 * on a new row or removes it, and the label's own text holds the expanded or collapsed state.
	 */
	public class RuleRow extends Table
	{
		Skin skin;

		private final String collapseLabel = "[+]", expandLabel = "[-]";

		public RuleRow(Skin skin)
		{
			super(skin);
			this.skin = skin;
		}

		public void fillRule(float layoutWidth, String text, String value, final String extra, final String label,
							 Drawable itemBackground, boolean defaultExpand)
		{
			if (itemBackground != null)
				setBackground(itemBackground);

			String info = text + " : ";
			if (!StringUtils.isEmpty(value))
			{
				// A value equal to the localized "no" text is drawn grey; any other value is drawn
				// green.
				String localOff = UiStrings.localize(context, UiStrings.noButton);
				info += (value.equals(localOff) ? "[#AAAAAA]" : "[#80FF80]") + value;
			}
			final Label textLabel = new Label(info, skin, "label_small");
			textLabel.setColor(Color.WHITE);
			textLabel.setAlignment(Align.left);
			textLabel.setWrap(true);
			// The text and toggle columns together take 98% of the layout width, and the detail
			// label reuses the 84% text width.
			add(textLabel).width(layoutWidth * 0.84f);

			final Label clickLabel = new Label(collapseLabel, skin, "label_outline");
			clickLabel.setFontScale(0.4f);
			clickLabel.setColor(Color.FOREST);
			clickLabel.setAlignment(Align.center);
			add(clickLabel).width(layoutWidth * 0.14f);

			clickLabel.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// The state is read from the clicked label's current text, so repeated clicks
					// alternate between adding and removing.
					final Label clickLabel = (Label)event.getListenerActor();
					if (clickLabel.getText().toString().equals(collapseLabel))
					{
						clickLabel.setText(expandLabel);
						// Starting a new row places the detail text below the rule text instead of
						// beside the toggle.
						row();
						Label subLabel = new Label(extra, skin, "label_tiny");
						subLabel.setColor(Color.LIGHT_GRAY);
						subLabel.setAlignment(Align.left);
						subLabel.setWrap(true);
						// The name is built from the record label so that the collapse branch can
						// locate this exact actor with `findActor`.
						subLabel.setName("text_" + label);
						add(subLabel).width(layoutWidth * 0.84f);
					}
					else
					{
						clickLabel.setText(collapseLabel);
						Actor subLabel = findActor("text_" + label);
						if (subLabel != null)
							removeActor(subLabel);
					}
				}
			});
			// Padding is half of `smallSpacing` on every side of the row.
			pad(smallSpacing / 2);
		}
	}
}
