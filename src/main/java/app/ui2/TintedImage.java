/*
 * Draws the particle region at the given index as a square of the given size at x, y, tinted
 * through the actor color.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class TintedImage extends Image {

    final GameContext owner;

    TintedImage(GameContext owner, int index, Color tint, float size, float x, float y) {
        super(owner.getAssets().getParticleRegion(index));
        this.owner=owner;
        setPosition(x, y);
        setSize(size, size);
        setColor(tint);
    }
}
