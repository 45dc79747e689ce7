package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import cards.Card;

/**
 * A card on the table, drawn from the deck atlas (or the chosen back when the card is hidden).
 *
 * Input goes to the owner panel: while the card is dragged, {@code touchDown(card, x, y, 2)};
 * when it is dropped, {@code touchDown(card, x, y, 3)}; when it is tapped, {@code touchUp(card, x, y, 3)}.
 */
public class CardActor extends Actor {

    private static final float FLIP_TIME = 0.2f;
    private static final float MAX_TILT = 20f;

    final PanelBase owner;
    public final Card card;
    public float homeX, homeY;
    public int layer, depth;
    public int flag, moveState, pendingState;

    private PileLayout pile;
    private boolean draggable = true, selectable = true, locked;
    private boolean faceUp, raised, stacked;
    private boolean dragging, dragEnded, returning;
    private Color tint, outline;
    private float dimAmount;
    private int tiltSide;
    private float tiltWidth;
    // flip in progress: delay left, then progress 0..1; the card turns at the middle
    private boolean flipping, flipHidden;
    private float flipDelay, flipProgress;

    public CardActor(PanelBase owner, Card card, float x, float y, float width, float height) {
        this.owner = owner;
        this.card = card;
        setBounds(x, y, width, height);
        setOrigin(width / 2f, height / 2f);
        homeX = x;
        homeY = y;
        addListener(new InputListener() {
            float lastX, lastY, travel;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (locked || pointer != 0) return false;
                lastX = event.getStageX();
                lastY = event.getStageY();
                travel = 0;
                dragEnded = false;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (locked || !draggable || dragEnded) return;
                float dx = event.getStageX() - lastX, dy = event.getStageY() - lastY;
                lastX = event.getStageX();
                lastY = event.getStageY();
                if (!dragging) {
                    // a small slip of the finger is still a tap
                    travel += Math.abs(dx) + Math.abs(dy);
                    if (travel < getWidth() * 0.1f) return;
                    dragging = true;
                    clearActions();
                    toFront();
                }
                moveBy(dx, dy);
                owner.touchDown(CardActor.this, lastX, lastY, 2);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (locked || dragEnded) return;
                if (dragging) {
                    dragging = false;
                    owner.touchDown(CardActor.this, event.getStageX(), event.getStageY(), 3);
                    if (returning && !hasActions() && pile == null) animateToHome(FLIP_TIME, Interpolation.sine);
                    returning = false;
                } else {
                    owner.touchUp(CardActor.this, event.getStageX(), event.getStageY(), 3);
                }
            }
        });
    }

    public PileLayout getPile() {
        return pile;
    }

    /** Joins the card to a hand pile, or takes it out of its pile (null). */
    public void setLayout(PileLayout pile) {
        this.pile = pile;
        if (pile == null && tiltSide != 0) {
            tiltSide = 0;
            setRotation(0);
        }
    }

    public void setHome(float x, float y) {
        homeX = x;
        homeY = y;
    }

    public void snapToHome() {
        clearActions();
        setPosition(homeX, homeY);
    }

    public void animateToHome(float duration, Interpolation interpolation) {
        addAction(Actions.moveTo(homeX, homeY, duration, interpolation));
    }

    /** After the delay, turns the card over so that it ends hidden or shown. */
    public void flip(boolean hidden, float delay) {
        flipping = true;
        flipHidden = hidden;
        flipDelay = delay;
        flipProgress = 0;
    }

    /** Shows the card's face at once (or hides it). */
    public void reveal(boolean show) {
        card.hidden = !show;
    }

    public void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }

    public void setFaceUp(final boolean faceUp, float delay) {
        addAction(Actions.delay(delay, Actions.run(new Runnable() {
            @Override
            public void run() {
                setFaceUp(faceUp);
            }
        })));
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Whether a tap may play the card. */
    public boolean isPlayable() {
        return selectable;
    }

    /** A locked card ignores input. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) endDrag();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Whether the user is dragging the card. */
    public boolean isMoving() {
        return dragging;
    }

    public void setHeld(boolean raised) {
        this.raised = raised;
    }

    public boolean isRaised() {
        return raised;
    }

    /** A stacked card casts a shadow on the table. */
    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /** Raises the card above the others, as when it is picked up to be played. */
    public void lift() {
        raised = true;
        toFront();
    }

    /** Ends the drag in progress: the rest of the gesture is ignored. */
    public void endDrag() {
        dragging = false;
        dragEnded = true;
    }

    /** When the card is dropped and nothing takes it, it goes back to its home. */
    public void markReturning() {
        returning = true;
    }

    /**
     * Tilts the card while it belongs to a hand pile, following its distance from the middle of the stage:
     * side 1 is the hand at the bottom, side 2 a hand at the top.
     */
    public void moveAside(float stageWidth, int side) {
        tiltWidth = stageWidth;
        tiltSide = side;
    }

    public void setTint(Color tint) {
        this.tint = tint;
    }

    public void setOutline(Color outline) {
        this.outline = outline;
    }

    /** Darkens the card by the given amount (0 = normal, 1 = black). */
    public void dim(float amount) {
        dimAmount = amount;
    }

    public void pulse(float duration, Interpolation interpolation) {
        addAction(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, duration, interpolation),
                Actions.scaleTo(1f, 1f, duration, interpolation)));
    }

    /** Whether the card is marked in the same group as the card at its left in the pile. */
    public boolean isLinkedLeft() {
        return isLinkedTo(-1);
    }

    public boolean isLinkedRight() {
        return isLinkedTo(1);
    }

    private boolean isLinkedTo(int step) {
        if (pile == null || outline == null) return false;
        CardActor next = pile.neighbourOf(this, step);
        return next != null && next.outline != null && next.tint != null && next.tint.equals(tint);
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /** Clears the marks and the raised, dimmed and dragged states. */
    public void resetState() {
        tint = null;
        outline = null;
        dimAmount = 0;
        raised = false;
        dragging = false;
        returning = false;
        setScale(1f);
    }

    public Rectangle getBounds() {
        return new Rectangle(getX(), getY(), getWidth(), getHeight());
    }

    public boolean contains(Vector2 point) {
        return getBounds().contains(point);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (flipping) {
            if (flipDelay > 0) {
                flipDelay -= delta;
            } else {
                float before = flipProgress;
                flipProgress += delta / FLIP_TIME;
                if (before < 0.5f && flipProgress >= 0.5f) card.hidden = flipHidden;
                if (flipProgress >= 1f) flipping = false;
            }
        }
        if (tiltSide != 0 && pile != null) {
            float offset = (getX() + getWidth() / 2f - tiltWidth / 2f) / tiltWidth;
            setRotation((tiltSide == 1 ? -1 : 1) * offset * MAX_TILT);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        GameContext context = owner.getScreen();
        Assets assets = context.getAssets();
        Color old = batch.getColor().cpy();
        Color color = getColor();
        float alpha = color.a * parentAlpha;
        float width = getWidth(), height = getHeight();
        float x = getX(), y = raised ? getY() + height * 0.05f : getY();
        float scaleX = getScaleX();
        if (flipping && flipDelay <= 0) scaleX *= Math.abs(MathUtils.cos(flipProgress * MathUtils.PI));

        if (stacked || raised || dragging) {
            batch.setColor(1f, 1f, 1f, alpha);
            draw(batch, assets.shadowRegion, x + width * 0.04f, y - height * 0.04f, scaleX);
        }
        float shade = 1f - dimAmount;
        batch.setColor(color.r * shade, color.g * shade, color.b * shade, alpha);
        draw(batch, card.isHidden() ? context.getBackRegion() : context.cardRegion(card), x, y, scaleX);
        if (tint != null) {
            batch.setColor(tint.r, tint.g, tint.b, tint.a * alpha);
            draw(batch, assets.colorOverlayRegion, x, y, scaleX);
        }
        if (outline != null) {
            batch.setColor(outline.r, outline.g, outline.b, outline.a * alpha);
            draw(batch, assets.colorBorderRegion, x, y, scaleX);
        }
        batch.setColor(old);
    }

    private void draw(Batch batch, TextureRegion region, float x, float y, float scaleX) {
        batch.draw(region, x, y, getOriginX(), getOriginY(), getWidth(), getHeight(), scaleX, getScaleY(), getRotation());
    }
}
