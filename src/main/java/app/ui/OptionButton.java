/*
 * Builds one option as a Table over the given background: init puts a fitted icon cell on the left
 * and, beside it, a column with a title above a smaller, wrapped explanation. setIcon later swaps
 * the icon's image, so init must run before it, since init creates the icon. init also makes the
 * table touchable so it can receive touches.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * One of a group of options: a selection icon, a title and an explanation below it.
 */
public class OptionButton extends Table {

	Skin skin;
	Image icon;

	public OptionButton(Skin skin) {
		super(skin);
		this.skin = skin;
	}

	public void init(float width, float height, TextureAtlas.AtlasRegion iconRegion, String title, String subTitle, SpriteDrawable background, float spacing) {
		setBackground(background);

		icon = new Image(iconRegion);
		icon.setScaling(Scaling.fit);
		// The icon is spacing / 2 wide with spacing / 4 padding on each side, so its column takes
		// exactly spacing. With width 400 and spacing 80, that leaves 320 for the texts.
		add(icon).size(spacing / 2).pad(spacing / 4);

		float textWidth = width - spacing;
		Table texts = new Table(skin);

		Label titleLabel = new Label(title, skin, "default");
		texts.add(titleLabel).width(textWidth).left();
		texts.row();

		Label subTitleLabel = new Label(subTitle, skin, "label_tiny");
		subTitleLabel.setAlignment(Align.left);
		subTitleLabel.setWrap(true);
		texts.add(subTitleLabel).width(textWidth).left();

		add(texts).minHeight(height).left();

		setTouchable(Touchable.enabled);
	}

	public void setIcon(TextureAtlas.AtlasRegion iconRegion) {
		icon.setDrawable(new TextureRegionDrawable(iconRegion));
	}
}
