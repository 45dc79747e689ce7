/*
 * Shows a dialog with a title and a row of dots whose bright spot sweeps back and forth. build
 * lays out the title and dot labels and attaches a repeating action that calls advanceAnim every
 * 0.05 seconds. advanceAnim moves the shared animIndex/animStep state and redraws the row through
 * buildAnimFrame. When the dialog appears, onShown passes it to the optional ShowListener.
 */
package app.account;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.context.AppContext;
import app.ui.BaseDialog;

public class AnimatedTextDialog extends BaseDialog
{

/*
============================================================
CONSTANTS
============================================================
*/

    public interface ShowListener
    {
        void onShow( AnimatedTextDialog animTextDialog);
    }

    /**
     * Number of dot cells; animIndex must stay within 0..cellCount-1 because it indexes the
     * per-cell array in buildAnimFrame.
     */
    private final int     cellCount  = 17;

/*
============================================================
STATE
============================================================
*/

    final String          title;
    /**
     * Starts at the middle of the 17 cells.
     */
    private int    	animIndex  = 8;
    /**
     * +1 sweeps right and -1 sweeps left; advanceAnim flips it at either end.
     */
    private int    	animStep   = 1;
    /**
     * Colour-markup dot glyphs ordered from darkest to brightest; buildAnimFrame picks one per
     * cell by brightness level.
     */
    private final String[] frames = new String[] {"[#000000].[]","[#404040].[]","[#808080].[]","[#A0A0A0].[]","[#FFFFFF].[]"};
    private Label  animLabel;

    final AppContext context;
    final ShowListener listener;

/*
============================================================
CONSTRUCTOR
============================================================
*/

    /**
     * @param   context     global application facade
     * @param   title       dialog title text
     * @param   listener    notified when the dialog is shown (may be null)
     */
    public AnimatedTextDialog(AppContext context, String title, ShowListener listener)
    {
        // The base title is left empty because build draws the title with its own label.
        super("", context.getSkin(), "dialog");
        this.context    = context;
        this.title      = title;
        this.listener   = listener;
    }

/*
============================================================
LIFECYCLE
============================================================
*/

    @Override
    public void build(Stage _stage)
    {
        Stage stage = _stage;
        float  sw      =  stage.getWidth();
        float sh      =  stage.getHeight();

        float objW    = Math.round(sw * ((sw > sh) ? 0.65f : 0.85f));
        // Padding unit taken from the skin's character width, truncated to a whole number; it also
        // sets the title's side padding.
        float objH_50 = (int)context.getAssets().getSkin().charWidth;
        this.pad (objH_50);
        this.padTop (objH_50);

        Skin skin = getSkin();
        Table table = new Table(skin);
        add(table).expand().fill();

        Label title = new Label(this.title, skin, "label_outline");
        title.setFontScale(0.75f);
        title.pack();
        table.add(title).align(Align.center).padLeft(objH_50 * 2f).padRight(objH_50*2f);
        table.row();

        // NOTE: Animation label (pulsing dots)
        animLabel = new Label(buildAnimFrame(), skin, "label_outline");
        table.add(animLabel).align(Align.center);

        // Calls advanceAnim about twenty times a second for 99999 repeats, driven by animLabel's
        // actions.
        animLabel.addAction(Actions.repeat(99999, Actions.sequence( Actions.delay(0.05f), Actions.run(new Runnable() {
            @Override public void run() {
                advanceAnim();
            }
        }))));
    }

    public String buildAnimFrame()
    {
        int n = cellCount;

        // Frame index per cell
        int[] cellVal = new int[n];

        // Active cell gets the brightest frame
        cellVal[animIndex] = frames.length-1;

        // Fading trail: cells to the left of active
        for (int k = 1; k < frames.length-1; k++) {
            // Trail levels are 3 - k: with animIndex 8, cells 7 and 9 get level 2, cells 6 and 10
            // get level 1, and cells 5 and 11 get level 0. Every other cell keeps the default 0,
            // so level 3 is never used. The left check excludes cell 0, which stays at level 0.
            if (animIndex - k > 0) cellVal[animIndex - k] = frames.length-1 - k-1;
        }
        // Fading trail: cells to the right of active
        for (int k = 1; k < frames.length-1; k++) {
            if (animIndex + k < n) cellVal[animIndex + k] = frames.length-1 - k-1;
        }

        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(frames[cellVal[i]]);
        }
        return sb.toString()
                ;
    }

    @Override
    public void hide()
    {
        super.hide();
    }

    public void advanceAnim()
    {
        animIndex += animStep;
        // Bounces at both ends: from 16 the next step reaches 17, which is reset to 15 heading
        // left. From 0 it reaches -1, which is reset to 1 heading right.
        if      (animIndex >= cellCount) { animIndex = cellCount-2;  animStep = -1; }
        else    if (animIndex < 0)       { animIndex = 1;            animStep = 1;  }

        // Requires build to have run first, because build creates animLabel.
        animLabel.setText(buildAnimFrame());
    }

    @Override
    public DialogArea getArea(Stage stage)
    {
        // The last two values are 99% of the stage's width and height.
        return new DialogArea(160.0f, 160.0f,
                stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
    }

    @Override
    public void onShown(Stage stage)
    {
        // The listener is optional; when it is null, nothing is notified.
        if (listener != null) listener.onShow(this);
    }
}
