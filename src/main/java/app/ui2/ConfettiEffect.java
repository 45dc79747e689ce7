/*
 * Showers the stage with falling confetti: each call creates 200 actors at random spots above the
 * top edge, then attaches scene2d actions that move them below the bottom edge, pulse their width
 * or height, spin some, and finally remove them. All randomness comes from the context's Random,
 * so a seeded Random repeats the same pattern.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.ui.RandomColors;

import java.util.Random;

public class ConfettiEffect {

    private static final Color confettiColor = new Color(0xB9DAE8FF);

    public static void spawnConfetti(final GameContext ctx, final Table parent, final Stage stage) {
        // Without a parent there is nowhere to attach pieces, so nothing is spawned.
        if(parent == null) return;
        Random rn = ctx.getRandom();
        float screenWidth = stage.getWidth();
        float screenHeight = stage.getHeight();
        for(int i=0; i<200; i++) {
            int index = rn.nextInt(2);
            // Base size ranges from 0.8 to 1.2 largeUnit; a draw of 0.5 gives 2 * (0.1 + 0.4) =
            // 1.0 largeUnit.
            float sizeStart = ctx.largeUnit * 2.0f * (rn.nextFloat() * 0.20000002f + 0.4f);
            float rotation = 1 + rn.nextFloat() * 1.0f;
            float sizeDuration = 1 + rn.nextFloat() * 1.0f;
            float duration = 5.0f * (0.5f + rn.nextFloat() * 1.0f);
            // Pieces start up to 50 sizes above the top edge, so they arrive staggered rather than
            // as one row.
            float posYStart = sizeStart * 2.0f * 25.0f * rn.nextFloat();
            // Sideways drift over the fall ranges from minus two to plus two piece sizes.
            float speedX = (rn.nextFloat() - 0.5f) * 4.0f * sizeStart;
            int sizeEffect = rn.nextInt(2);
            float posX = screenWidth * rn.nextFloat();
            Actor confetti = new TintedImage(ctx, index,
                    RandomColors.randomColor(rn),
                    sizeStart,
                    posX,
                    screenHeight + posYStart);
            // Centring the origin makes rotation and scaling happen around the middle of the
            // piece.
            confetti.setOrigin(sizeStart / 2.0f, sizeStart / 2.0f);
            // A target y of minus two sizes puts the piece fully below the screen when the move
            // ends.
            confetti.addAction(Actions.moveTo(posX + speedX, -2 * sizeStart, duration));
            if(index == 1) {
                // Only pieces with index 1 spin, starting from a random angle.
                confetti.setRotation(rn.nextInt(360));
                confetti.addAction(Actions.repeat(99, Actions.rotateBy(360f, rotation)));
            }
            if(sizeEffect == 0) {
                confetti.addAction(Actions.repeat(99, Actions.sequence(
                        Actions.scaleTo(0.0f, 1.0f, sizeDuration / 2.0f),
                        Actions.scaleTo(1.0f, 1.0f, sizeDuration / 2.0f)
                )));
            }
            else {
                confetti.addAction(Actions.repeat(99, Actions.sequence(
                        Actions.scaleTo(1.0f, 0.0f, sizeDuration / 2.0f),
                        Actions.scaleTo(1.0f, 1.0f, sizeDuration / 2.0f)
                )));
            }
            // Removal waits 10 percent longer than the fall (5.5 s for a 5 s fall), so the piece
            // is already off screen; it also cuts short the 99-times repeats.
            confetti.addAction(Actions.sequence(
                    Actions.delay(duration * 1.1f),
                    Actions.removeActor()));
            parent.addActor(confetti);
        }
    }
}
