/*
 * Builds a scrollable achievements screen from the achievement list that the current game type's
 * controller returns. Each entry becomes a title, statistic or achievement row; rows are added in
 * list order to one table inside a vertical-only scroll pane. Achievement rows for leveled entries
 * look up their sibling levels in the same list, so that list must be loaded before any row is
 * built. A two-step confirmation can clear all achievements, after which the dialog is replaced by
 * a freshly built one.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.game.AchievementManager;
import app.ui.BaseDialog;
import app.ui.ConfirmDialog;
import app.ui.SolidDrawables;
import app.ui.LayoutUtils2;
import app.context.UiStrings;

import java.util.ArrayList;

public class AchievementsDialog extends BaseDialog
{
	/**
	 * Layout sizes derived in build from the context's units; every row reads them while building,
	 * so rows must be built after they are set.
	 */
	float contentWidth, spacing, halfSpacing, quarterSpacing;
	Table rowTable;
	ArrayList<AchievementManager.Achievement> achievements;
	GameContext context;

	SpriteDrawable normalBackground, levelBackground, doneBackground;
	Color noteColor, statColor, percColor;
	Color pendingColor, doneColor, hintColor, hintDoneColor;
	Color completedColor;
	TextureRegion finishedIcon;

	public AchievementsDialog(GameContext context)
	{
		super(context.getString("window_achievements_title"), context.getSkin(), "dialog");
		this.context = context;

		normalBackground = SolidDrawables.solidDrawable(0x00000060);
		levelBackground = SolidDrawables.solidDrawable(0x0C462860);
		doneBackground = SolidDrawables.solidDrawable(0x1C6638B0);

		noteColor = new Color(0x4AFE00FF);
		statColor = new Color(0xFFE400FF);
		percColor = new Color(0xB28804FF);

		pendingColor = new Color(0xB0B0A0FF);
		doneColor = new Color(0xFFFFFFFF);
		hintColor = new Color(0x746D3AFF);
		hintDoneColor = new Color(0xF4D366FF);

		completedColor = new Color(0x49FF8FFF);
		finishedIcon = context.getAssets().uiControlsAtlas.findRegion("finished");

		// Opening this dialog marks the "watchstats" id as complete through the achievement
		// manager.
		AchievementManager.complete(context, "watchstats");
	}

	@Override
	public void build(Stage stage)
	{
		spacing = context.smallUnit;
		halfSpacing = spacing / 2;
		quarterSpacing = spacing / 4;
		pad(halfSpacing);
		padTop(spacing * 3);

		Skin skin = getSkin();
		Table bodyTable = new Table(skin);
		add(bodyTable).expand().fill();
		row();
		Table buttonTable = new Table(skin);
		add(buttonTable);
		rowTable = new Table(skin);

		// Row width is the smaller of 91% of the stage width and 50 units, rounded; for example, a
		// 1000-wide stage with unitSize 30 gives min(910, 1500) = 910.
		contentWidth = Math.round(Math.min(stage.getWidth() * 0.91f, context.unitSize * 50));
		achievements = context.getGameType().createController(context).getAchievements();
		if (achievements != null)
			for(AchievementManager.Achievement entry : achievements)
			{
				// Entry types not matched below leave row null, so such entries are skipped rather
				// than shown.
				BaseRow row = null;

				if (entry.type == AchievementManager.AchievementType.TITLE)
					row = new TitleRow(skin, entry);
				else if (entry.type == AchievementManager.AchievementType.STATS
					|| entry.type == AchievementManager.AchievementType.STATS_WITH_PERC)
					row = new StatRow(skin, entry);
				else if (entry.type == AchievementManager.AchievementType.ACHIEVEMENT
					|| entry.type == AchievementManager.AchievementType.ACHIEVEMENT_LVL)
					row = new AchievementRow(skin, entry);

				// Achievement rows get a quarter-spacing gap above them so their backgrounds stay
				// apart, while title and stat rows sit 1 pixel apart.
				float top = 1;
				if (entry.type == AchievementManager.AchievementType.ACHIEVEMENT
					|| entry.type == AchievementManager.AchievementType.ACHIEVEMENT_LVL)
					top = quarterSpacing;

				if (row != null)
				{
					row.buildRow();
					// Stores the entry on the row so the row can later be mapped back to its
					// achievement.
					row.setUserObject(entry);
					rowTable.row();
					rowTable.add(row).width(contentWidth).padLeft(quarterSpacing).padRight(quarterSpacing)
						.padTop(top);
				}
			}

		// note
		Label noteLabel = new Label(context.getString("window_achievements_note1"), skin, "label_tiny");
		noteLabel.setColor(noteColor);
		noteLabel.setWrap(true);

		rowTable.row();
		rowTable.add(noteLabel).width(contentWidth - spacing).pad(halfSpacing);

		// Remove all achievements button
		BaseRow removeRow = new RemoveRow(skin);
		removeRow.buildRow();

		rowTable.row();
		rowTable.add(removeRow).width(contentWidth).padLeft(quarterSpacing).padRight(quarterSpacing)
			.padTop(halfSpacing).padBottom(halfSpacing);

		ScrollPane scrollPane = new ScrollPane(rowTable, skin, "scrollpane_transparent");
		// Only vertical scrolling is allowed, since each row already has the fixed contentWidth.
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
		// The close button cell is 1.5 times the button's width and 1.2 times its height.
		buttonTable.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.2f)
			.padTop(halfSpacing);
	}

	/**
	 * Clears all achievements, then closes this dialog and shows a new instance so every row is
	 * rebuilt from the cleared data.
	 */
	void reopen()
	{
		AchievementManager.clearAll(context);
		hide();

		AchievementsDialog dialog = new AchievementsDialog(context);
		dialog.show(getStage());
	}

	/**
	 * Asks twice before clearing: confirming pass 1 opens pass 2 with a different message, and
	 * only confirming pass 2 calls reopen; declining either pass does nothing further.
	 */
	void removeConfirm(int pass)
	{
		String title = context.getString("window_achievements_remove");
		String msg = context.getString(pass == 1 ? "window_achievements_remove_msg1" : "window_achievements_remove_msg2");

		ConfirmDialog dialog = new ConfirmDialog(getSkin(), title, msg,
			UiStrings.localize(context, UiStrings.yesButton),
			UiStrings.localize(context, UiStrings.noButton),
			new ConfirmDialog.ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					if (pass == 1)
						removeConfirm(2);
					else reopen();
				}
			});
		dialog.show(getStage());
	}

	/**
	 * Counts only ACHIEVEMENT and ACHIEVEMENT_LVL entries and how many of them are completed, then
	 * formats that ratio as a percentage text. It reads the achievements field, so it must run
	 * after build has loaded it.
	 */
	String achievementSummary()
	{
		int count = 0, doneCount = 0;
		for(AchievementManager.Achievement entry : achievements)
			if (entry.type == AchievementManager.AchievementType.ACHIEVEMENT
				|| entry.type == AchievementManager.AchievementType.ACHIEVEMENT_LVL)
			{
				count++;

				if (entry.isCompleted())
					doneCount++;
			}
		return StringUtils.percentText(count, doneCount, 0, true);
	}

	/** Returns true for a leveled entry that is level 1 with some progress, or whose previous level is completed */
	boolean isPreviousLevelDone(AchievementManager.Achievement entry)
	{
		if (entry.type == AchievementManager.AchievementType.ACHIEVEMENT_LVL)
		{
			String id = entry.id;

			int pos = id.lastIndexOf('_');
			if (pos > 0)
			{
				int level = StringUtils.parseIntSafe(id.substring(pos + 1));
				if (level == 1)
					return entry.value > 0;
				else if (level >= 2)
				{
					// search previous
					id = id.substring(0, pos + 1) + (level - 1);
					for(AchievementManager.Achievement e : achievements)
						if (e.id.equals(id))
							return e.isCompleted();
				}
			}
		}
		return false;
	}

	@Override
	public DialogArea getArea(Stage stage)
	{
		// The dialog covers 99% of the stage in both dimensions.
		return new DialogArea(160, 160, stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
	}

	/**
	 * Common base for rows, so build can construct any row kind and call buildRow afterwards, once
	 * the layout sizes are known.
	 */
	private abstract class BaseRow extends Table
	{
		public BaseRow(Skin skin)
		{
			super(skin);
		}

		abstract void buildRow();
	}

	private class AchievementRow extends BaseRow
	{
		final Skin skin;
		final AchievementManager.Achievement entry;

		public AchievementRow(Skin skin, AchievementManager.Achievement entry)
		{
			super(skin);
			this.skin = skin;
			this.entry = entry;
		}

		@Override
		public void buildRow()
		{
			boolean done = entry.isCompleted();
			// Completed rows get the done background; a pending leveled row may have this replaced
			// by the level background further down.
			setBackground(done ? doneBackground : normalBackground);

			String title = entry.loadDisplayText(context), hint = "";
			// Display text may hold "title|hint"; only the first '|' splits, and a '|' at index 0
			// leaves the whole text as the title with an empty hint.
			int pos = title.indexOf('|');
			if (pos > 0)
			{
				hint = title.substring(pos + 1);
				title = title.substring(0, pos);
			}

			float colWidth = contentWidth - spacing;
			Label titleLabel = new Label(title, skin);
			LayoutUtils2.shrinkLabelToWidth(titleLabel, colWidth);
			titleLabel.setColor(done ? doneColor : pendingColor);
			add(titleLabel).width(colWidth).padLeft(quarterSpacing);
			row();

			Label hintLabel = new Label(hint, skin);
			hintLabel.setColor(done ? hintDoneColor : hintColor);
			hintLabel.setWrap(true);
			add(hintLabel).width(colWidth).padLeft(halfSpacing);
			padTop(quarterSpacing);
			padBottom(quarterSpacing);
			// Packing here fixes the row's width and height, which the overlay labels below need
			// to place themselves in the top-right corner.
			pack();

			if (done)
			{
				// The completed marker is added as a free actor over the row, not as a table cell,
				// so it does not change the row's layout; it is shrunk to fit 18% of the column
				// width.
				Label completedLabel = new Label(context.getString("window_achievements_completed"), skin, "label_big");
				LayoutUtils2.shrinkLabelToWidth(completedLabel, colWidth * 0.18f);
				completedLabel.setColor(completedColor);
				completedLabel.setAlignment(Align.left);
				completedLabel.setPosition(getWidth() - completedLabel.getWidth(), getHeight() - quarterSpacing - completedLabel.getHeight() * 0.95f);
				addActor(completedLabel);

				float iconSize = completedLabel.getHeight() * 0.85f;
				Actor iconImage = new Image(finishedIcon);
				iconImage.setSize(iconSize, iconSize);
				// The icon sits just left of the completed label and is then centered vertically
				// on it.
				iconImage.setPosition(completedLabel.getX() - quarterSpacing - iconSize, getHeight() - quarterSpacing - iconSize);
				addActor(iconImage);
				LayoutUtils2.centerVertically(iconImage, completedLabel);
			}
			// a leveled one whose previous level is done, so show the progress towards the target
			else if (entry.type == AchievementManager.AchievementType.ACHIEVEMENT_LVL
					 && isPreviousLevelDone(entry))
			{
				// highlight row
				setBackground(levelBackground);
				// Shows progress toward the target, built from entry.target and entry.value, as a
				// bracketed percentage in the row's top-right corner.
				String text = "( " + StringUtils.percentTextLong(entry.target,
						entry.value, 0, true) + " )";

				Label completedLabel = new Label(text, skin, "label_small");
				completedLabel.setColor(pendingColor);
				completedLabel.setPosition(getWidth() - completedLabel.getWidth(), getHeight() - quarterSpacing - completedLabel.getHeight());
				addActor(completedLabel);
			}
		}
	}

	private class StatRow extends BaseRow
	{
		final Skin skin;
		final AchievementManager.Achievement entry;
		/**
		 * Column widths as fractions of contentWidth; 0.02 + 0.60 + 0.23 + 0.15 add up to the full
		 * row width.
		 */
		float indexFraction = 0.020f, nameFraction = 0.60f, valueFraction = 0.23f, percFraction = 0.15f;

		public StatRow(Skin skin, AchievementManager.Achievement entry)
		{
			super(skin);
			this.skin = skin;
			this.entry = entry;
		}

		@Override
		public void buildRow()
		{
			String rowText = entry.loadDisplayText(context);

			// An empty label fills the narrow leading column so the name column starts indented.
			add(new Label("", skin)).width(contentWidth * indexFraction);
			Label nameLabel = new Label(rowText + ":", skin);
			// Each label is shrunk to 99% of its cell width so text does not overflow into the
			// next column.
			LayoutUtils2.shrinkLabelToWidth(nameLabel, contentWidth * nameFraction * 0.99f);
			nameLabel.setColor(Color.WHITE);
			nameLabel.setAlignment(Align.left);
			nameLabel.setWrap(true);
			add(nameLabel).width(contentWidth * nameFraction);
			Label valueLabel = new Label(StringUtils.shortCount(entry.value), skin);
			LayoutUtils2.shrinkLabelToWidth(valueLabel, contentWidth * valueFraction * 0.99f);
			valueLabel.setColor(statColor);
			valueLabel.setAlignment(Align.right);
			add(valueLabel).width(contentWidth * valueFraction);

			if (entry.type == AchievementManager.AchievementType.STATS_WITH_PERC)
			{
				// STATS_WITH_PERC rows add a percentage built from entry.extra and entry.value in
				// the last column.
				rowText = "(" + StringUtils.percentTextLong(entry.extra, entry.value, 0, true) + ")";
				Label percLabel = new Label(rowText, skin, "label_tiny");
				LayoutUtils2.shrinkLabelToWidth(percLabel, contentWidth * percFraction * 0.99f);
				percLabel.setColor(percColor);
				percLabel.setAlignment(Align.right);
				add(percLabel).width(contentWidth * percFraction);
			}
			else
				add(new Label("", skin)).width(contentWidth * percFraction);
		}
	}

	private class TitleRow extends BaseRow
	{
		final Skin skin;
		final AchievementManager.Achievement entry;

		public TitleRow(Skin skin, AchievementManager.Achievement entry)
		{
			super(skin);
			this.skin = skin;
			this.entry = entry;
		}

		@Override
		public void buildRow()
		{
			String rowText = entry.loadDisplayText(context);
			// Only the title entry with id "achievements" gets the completed-count summary
			// appended.
			if (entry.id.equals("achievements"))
				rowText += " ( " + achievementSummary() + " )";

			Label titleLabel = new Label(rowText, skin, "label_outline");
			titleLabel.setColor(noteColor);
			titleLabel.setAlignment(Align.left);
			add(titleLabel).width(contentWidth);
			pad(quarterSpacing);
		}
	}

	private class RemoveRow extends BaseRow
	{
		final Skin skin;

		public RemoveRow(Skin skin)
		{
			super(skin);
			this.skin = skin;
		}

		@Override
		public void buildRow()
		{
			final Label titleLabel = new Label("[ " + context.getString("window_achievements_remove") + " ]", skin, "label_small");
			titleLabel.setColor(Color.LIGHT_GRAY);
			titleLabel.setAlignment(Align.center);
			titleLabel.setWrap(true);
			// The label itself is the click target that starts the first confirmation pass.
			titleLabel.setTouchable(Touchable.enabled);

			add(titleLabel).width(contentWidth);
			pad(halfSpacing);

			titleLabel.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					removeConfirm(1);
				}
			});
		}
	}
}
