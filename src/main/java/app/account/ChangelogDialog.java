package app.account;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.UiStrings;
import app.ui.BaseDialog;
import app.debug.DebugLog;
import app.platform.Log;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
 * Dialog that shows the changelog read from languages/changelog[_lang].txt.
 *
 * In auto mode only the versions newer than the one saved in the preferences
 * are listed, and the current version is saved when the dialog is closed.
 * In manual mode every entry is listed; tapping the separators
 * DEBUG_UNLOCK_TAP_COUNT times enables the debug log, after which a
 * "SHOW DEBUG INFO" label appends the debug log lines.
 */
public class ChangelogDialog extends BaseDialog
{

    /** Optional hook called when "Show Changelog" is tapped. */
    public interface ReopenCallback { void onReopen(); }

/*
============================================================
CHANGE ENTRY - one version block in the changelog
============================================================
*/

    /**
     * Represents a single version block in the changelog.
     * Parsed from changelog.txt with $ (version), % (header), _ (highlight),
     * ! (plain item), * (bullet item), and plain line types.
     */
    public static class ChangeEntry
    {
        public String version;
        public String header;
        public ArrayList<String> items;

        ChangeEntry(String ver) {
            version = ver;
            header  = "";
            items   = new ArrayList<String>();
        }
    }

/*
============================================================
COMPONENTS
============================================================
*/

    final AppContext context;
    TextureAtlas atlas;

/*
============================================================
STATE AND CONFIGURATION
============================================================
*/

    final boolean               manualOpen;
    ArrayList<ChangeEntry>      entries;
    ReopenCallback              reopenCallback = null;
    Table                       contentTable   = null;
    float                       contentWidth   = 600f;

    float unitPad, halfPad, quarterPad, eighthPad;

    /** Number of taps on the separators needed to enable the debug log. */
    static final int DEBUG_UNLOCK_TAP_COUNT = 13;
    int debugTapCount = 0;


/*
============================================================
CONSTRUCTOR
============================================================
*/

    public ChangelogDialog(AppContext context, String title, boolean manualOpen, ArrayList<ChangeEntry> entries, ReopenCallback reopenCallback)
    {
        super(title, context.getSkin(), "dialog");
        this.context      = context;
        this.atlas        = context.getAssets().getUiAtlas();
        this.manualOpen   = manualOpen;
        this.entries      = entries;
        this.reopenCallback = reopenCallback;
    }


/*
============================================================
HELPERS
============================================================
*/

    /**
     * Converts markup tags in changelog text:
     * <ul>
     *   <li>{@code <b>X</b>}  -> {@code [#FFEC27]X[]}  (yellow)</li>
     *   <li>{@code <i>X</i>}  -> {@code [#EEEEFF]X[]}  (blue-white)</li>
     * </ul>
     */
    public static String convertMarkup(String text)
    {
        if (text.indexOf('<') == -1) return text;
        return text.replaceAll("<b>",  "[#FFEC27]")
                   .replaceAll("</b>", "[]")
                   .replaceAll("<i>",  "[#EEEEFF]")
                   .replaceAll("</i>", "[]");
    }

    /**
     * Loads the changelog from languages/changelog.txt, or from
     * languages/changelog_LANG.txt when a language is set.
     *
     * Format markers:
     *   $ VERSION   -> start a new entry
     *   % HEADER    -> set the entry header
     *   _ ITEM      -> highlighted item
     *   ! ITEM      -> plain item
     *   * ITEM      -> bulleted item
     *   plain TEXT  -> added as an item to the last entry
     *
     * On iOS, lines that contain "ANDROID" (case-insensitive) are skipped.
     */
    public static ArrayList<ChangeEntry> loadEntries(AppContext context)
    {
        ArrayList<ChangeEntry> result = new ArrayList<ChangeEntry>();

        String lang = context.getLanguage();
        String path = "languages/changelog" + (StringUtils.isEmpty(lang) ? "" : "_" + lang) + ".txt";
        boolean isIOS = (  Gdx.app.getType() == Application.ApplicationType.iOS);

        try {
            FileHandle file   = Gdx.files.internal(path);
            BufferedReader br = new BufferedReader(file.reader("UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.length() <= 1) continue;
                if (isIOS && line.toLowerCase().contains("android")) continue;

                char cmd = line.charAt(0);
                if (cmd == '$' && line.length() >= 3) {
                    result.add(new ChangeEntry(line.substring(2).trim()));
                } else if (cmd == '%' && line.length() >= 3) {
                    ChangeEntry last = result.size() > 0 ? result.get(result.size()-1) : null;
                    if (last != null) last.header = "[#39AFFF]" + line.substring(2).trim().toUpperCase() + "[]";
                } else if (cmd == '_') {
                    ChangeEntry last = result.size() > 0 ? result.get(result.size()-1) : null;
                    if (last != null) last.items.add("[#39AFFF]" + convertMarkup(line.substring(2).trim()) + "[]");
                } else if (cmd == '!') {
                    ChangeEntry last = result.size() > 0 ? result.get(result.size()-1) : null;
                    if (last != null) last.items.add(convertMarkup(line.substring(2).trim()));
                } else if (cmd == '*') {
                    ChangeEntry last = result.size() > 0 ? result.get(result.size()-1) : null;
                    if (last != null) last.items.add("[#39AFFF]*[] " + convertMarkup(line.substring(2).trim()));
                } else {
                    // Plain line
                    ChangeEntry last = result.size() > 0 ? result.get(result.size()-1) : null;
                    if (last != null) last.items.add(convertMarkup(line.trim()));
                }
            }
        } catch (Exception e) {
            Log.print("@@@MAIN", "ERROR:" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Saves the current app version to preferences so the changelog
     * won't auto-open again for this version.
     */
    public static void saveLastVersion(AppContext context)
    {
        String version = context.getString("VERSION");
        context.getPrefs().putString("log_last_version", version).flush();
    }

/*
============================================================
STATIC SHOW METHODS
============================================================
*/

    /**
     * Checks if the changelog should auto-show (version mismatch) or
     * manually show (Settings button).
     *
     * In auto mode nothing is shown on a first start (the version is only
     * saved) or when the saved version equals the current one; otherwise
     * only the entries newer than the saved version are shown.
     *
     * A {@link ReopenCallback} is created so the "Show Changelog" button can
     * re-open this flow in manual mode.
     *
     * @param   autoShow    true = auto-check mode, false = manual (Settings button)
     * @param   stage       the active LibGDX stage
     */
    public static void showIfNew(final boolean autoShow, final AppContext context, final Stage stage)
    {
        boolean manual         = !autoShow;
        final String currVersion  = context.getString("VERSION");
        String lastVersion        = null;

        if (autoShow) {
            lastVersion = context.getPrefs().getString("log_last_version", "");
            if (StringUtils.isEmpty(lastVersion)) { saveLastVersion(context); return; }
            if (lastVersion.equals(currVersion))   return;
        }

        String title = context.getString("NAME") + "    v." + currVersion;
        ArrayList<ChangeEntry> entries = loadEntries(context);
        if (entries == null) return;

        // Filter entries: only show versions newer than lastVersion (auto mode only)
        if (lastVersion != null && !manual) {
            for (int i = entries.size() - 1; i >= 0; i--)
            {
                if (StringUtils.compareVersions(entries.get(i).version, lastVersion) <= 0)
                    entries.remove(i);
            }
        }

        new ChangelogDialog(context, title, manual, entries,
            new ChangelogDialog.ReopenCallback() {
                @Override
                public void onReopen() {
                    // Pass autoShow=false: this is a manual re-open
                    showIfNew(false, context, stage);
                }
            }).show(stage);
    }

/*
============================================================
BUILD
============================================================
*/

    /**
     * Constructs the dialog UI: a scroll pane with the thanks line (auto mode),
     * the changelog entries and the debug label (when enabled), followed by
     * the "Show Changelog" button (auto mode with a callback) and the close button.
     */
    @Override
    public void build(final Stage stage)
    {
        float sw = stage.getWidth();
        float sh = stage.getHeight();

        unitPad    = context.getAssets().getSkin().charWidth;
        halfPad    = unitPad / 2f;
        quarterPad = unitPad / 4f;
        eighthPad  = unitPad / 8f;
        pad(unitPad);
        padTop(unitPad * 3f);

        final Skin skin      = getSkin();
        Table     scrollHolder = new Table(skin);
        add(scrollHolder).expand().fill();
        row();

        Table buttonRow = new Table(skin);
        add(buttonRow);

        // Content column width: 65% of the stage width in landscape, 85% in portrait
        contentWidth = (sw > sh) ? sw * 0.65f : sw * 0.85f;
        contentWidth = Math.round(contentWidth);

        final String msgUpdateThanks = UiStrings.localize(context, UiStrings.updateThanks);
        final String msgShowChanges  = UiStrings.localize(context, UiStrings.showChangeLog);
        final String msgClose        = UiStrings.localize(context, UiStrings.closeButton);

        contentTable = new Table(skin);

        // Thanks line (auto-mode only)
        if (!manualOpen) {
            final Label labelThanks = new Label(msgUpdateThanks, skin, "default");
            labelThanks.setWrap(true);
            labelThanks.setColor(Color.GREEN);
            contentTable.add(labelThanks).pad(quarterPad).width(contentWidth);
            contentTable.row();
        }

        // Changelog entries
        if (entries != null) {
            ClickListener unlockTap = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onTitleTapped();
                }
            };
            for (ChangeEntry e : entries) {
                final Label labelHeader = new Label(e.header, skin, "default");
                labelHeader.setWrap(true);
                contentTable.add(labelHeader).pad(quarterPad).width(contentWidth);
                contentTable.row();

                for (int i = 0; i < e.items.size(); i++) {
                    final String s = e.items.get(i);
                    final Label label = new Label(s, skin, "default");
                    label.setWrap(true);
                    contentTable.add(label)
                        .padLeft(quarterPad).padRight(quarterPad)
                        .padBottom((i == e.items.size()-1) ? halfPad : eighthPad)
                        .width(contentWidth - unitPad - quarterPad);
                    contentTable.row();
                }

                final Label labelSep = new Label("\u00b7   \u00b7   \u00b7    ", skin, "label_small");
                labelSep.setAlignment(Align.center);
                labelSep.setColor(Color.LIGHT_GRAY);
                contentTable.add(labelSep).center().width(contentWidth);
                contentTable.row();

                // Each tap on a separator counts toward enabling the debug log
                if (manualOpen && !DebugLog.isEnabled())
                    labelSep.addListener(unlockTap);
            }
        }

        // Debug label - only shown in manual mode once the debug log is enabled
        if (manualOpen && DebugLog.isEnabled()) {
            final Label labelDebugDevice = new Label("[ SHOW DEBUG INFO ]", skin);
            labelDebugDevice.setAlignment(Align.center);
            labelDebugDevice.setColor(Color.BLUE);
            contentTable.add(labelDebugDevice).center().width(contentWidth).pad(unitPad);
            contentTable.row();

            labelDebugDevice.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    addDebugLines();
                }
            });
        }

        ScrollPane pane = new ScrollPane(contentTable, skin);
        pane.setScrollbarsOnTop(true);
        scrollHolder.add(pane);
        pane.setScrollingDisabled(true, false);

        // "Show Changelog" button - only in auto-mode when a reopen callback was provided
        if (!manualOpen && reopenCallback != null)
        {
            TextButton btnShow = new TextButton(msgShowChanges, skin, "button_normal");
            btnShow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (reopenCallback != null) reopenCallback.onReopen();
                    hide();
                }
            });
            buttonRow.add(btnShow).size(contentWidth, btnShow.getHeight() * 1.1f)
                .padTop(quarterPad).expand()
                .padLeft(unitPad/2f).padRight(unitPad/2f);
            buttonRow.row();
        }

        // Close button - always shown
        TextButton btnClose = new TextButton(msgClose, skin, "button_big");
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();  // also saves the version in auto mode
            }
        });
        buttonRow.add(btnClose).size(contentWidth, btnClose.getHeight() * 1.1f)
            .padTop(quarterPad).expand()
            .padLeft(unitPad/2f).padRight(unitPad/2f);
        buttonRow.row();

    }

    void onTitleTapped()
    {
        // Count taps; once the threshold is reached enable the debug log
        if (DebugLog.isEnabled()) return;
        if (++debugTapCount < DEBUG_UNLOCK_TAP_COUNT) return;

        // Threshold reached: enable the debug log and write the first entries
        DebugLog.enable();
        DebugLog.log("START LOG");
        DebugLog.log("Stage size= " + getStage().getWidth() + " x " + getStage().getHeight());
    }

/*
============================================================
HIDE (override to save version in auto mode)
============================================================
*/

    /**
     * Saves the current version to prefs when closing in auto mode,
     * so the dialog won't auto-open again for this version.
     */
    @Override
    public void hide()
    {
        super.hide();
        if (!manualOpen) saveLastVersion(context);
    }

/*
============================================================
DEBUG HELPERS
============================================================
*/

    /**
     * Appends the debug log lines at the bottom of the scroll pane.
     * Called when the user taps the "SHOW DEBUG INFO" label.
     */
    void addDebugLines()
    {
        for (String debugLine : DebugLog.getLines()) {
            Label label = new Label(debugLine, getSkin(), "label_tiny");
            label.setWrap(true);
            contentTable.add(label)
                .padLeft(quarterPad).padRight(quarterPad)
                .padTop(0).padBottom(eighthPad)
                .width(contentWidth - unitPad).row();
        }
    }

}
