/*
 * Dialog that edits a PlayerRoster. A top button opens PlayerCountDialog, and up to MAX_PLAYERS
 * seat rows show each seat's avatar, name and team or number. Seats after the first open
 * SeatDialog to choose an AI level. build creates the widgets, onShown attaches icons and labels
 * to them, and refreshSlots fills everything from the roster. Each pick updates the roster, sets
 * changed and calls refreshSlots again. hide reports changed to the CloseListener. The count 104
 * stands for 2vs2, stored as four seats with a pending slot.
 */
package app.ui2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.game.AvatarNames;
import app.game.PlayerRoster;
import app.ui.AvatarCache;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.SolidDrawables;
import app.ui.LabelFactory;

public class SetPlayersDialog extends BaseDialog {

    /**
     * Maps a SeatDialog index to a slot type; index 0 maps to 0, which clears the seat instead of
     * assigning an AI. For example, index 2 stores type 3.
     */
    public final static int[] AI_LEVELS = new int[] {
        0, 2, 3, 4, 5
    };

    public interface CloseListener {
        public void onClosed(boolean changed);
    }

    /**
     * Widgets of one row; icon and label stay null until onShown fills them.
     */
    static class SlotView {
        Table row;
        TextButton button;
        Image icon;
        Label label;

        SlotView(TextButton button) {
            this.row = null;
            this.button = button;
            this.icon = null;
            this.label = null;
        }

        SlotView(Table row, TextButton button) {
            this.row = row;
            this.button = button;
            this.icon = null;
            this.label = null;
        }
    }

    /**
     * Despite its name, humanSlot wraps the player-count button at the top; aiSlots holds one view
     * per seat, index 0 being the own seat.
     */
    SlotView humanSlot;
    SlotView[] aiSlots;

    SpriteDrawable slotBackground;  // background of the slot tables
    SpriteDrawable aiBackground;    // tint for AI slots
    SpriteDrawable humanBackground; // tint for the first (own) slot
    SpriteDrawable emptyBackground; // tint for the other non-AI slots

    GameContext game;
    PlayerRoster setup;
    Table slotTable;
    CloseListener closeListener;
    /**
     * Set by every accepted pick, even one that repeats the current value, and reported on hide.
     */
    boolean changed;
    float slotWidth, unit, padding, spacing;
    Stage stage;

    private AvatarCache iconCache;

    /**
     * Fixes how many seat rows build creates and refreshSlots walks.
     */
    static int MAX_PLAYERS = 4;

    public SetPlayersDialog(GameContext game, PlayerRoster setup, CloseListener closeListener) {
        super(game.getString("setplayers_players"), game.getSkin(), "dialog");
        this.game = game;
        this.setup = setup;
        this.closeListener = closeListener;
        this.changed = false;
        this.iconCache = new AvatarCache(game.getAssets().getGameAtlas());
        slotBackground = SolidDrawables.solidDrawable(0x5694FF50);
        aiBackground   = SolidDrawables.solidDrawable(0x8C2F2F50);
        humanBackground= SolidDrawables.solidDrawable(0x00750050);
        emptyBackground= SolidDrawables.solidDrawable(0x20FF2050);
    }

    @Override
    public DialogArea getArea(Stage stage) {
        // The stage is stored here so the count and seat pickers can be shown on it later.
        this.stage = stage;
        float bounds = 0.99f;
        return new DialogArea(160f, 160f, stage.getWidth()*bounds, stage.getHeight()*bounds);
    }

    @Override
    public void build(Stage stage) {

        Assets assets = game.getAssets();
        unit = game.smallUnit;
        padding = unit/2;
        spacing = unit/4;

        pad(padding);
        padTop(unit*3);

        Skin skin = getSkin();

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table buttons = new Table(skin);
        add(buttons);

        slotTable = new Table(skin);
        // slot width is capped at 50 unit sizes
        slotWidth = Math.round(Math.min(stage.getWidth() * 0.85f, game.unitSize * 50));

        // For example, a stage 1000 wide with unitSize 10 gives slotWidth = min(850, 500) = 500.
        // The count button is 3.5 and each seat row 4.2 large units tall.
        float buttonHeight = game.largeUnit * 3.5f;
        float aiHeight     = game.largeUnit * 4.2f;

        // player count button
        Table buttonTable = new Table();
        buttonTable.setBackground(slotBackground);
        TextButton addAiButton = new TextButton("", skin, "button_normal");
        addAiButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openCountPicker();
            }
        });
        ButtonStyler.apply(addAiButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        buttonTable.add(addAiButton).size(slotWidth, buttonHeight).pad(0);
        buttonTable.row();

        slotTable.row();
        slotTable.add(buttonTable).size(slotWidth, buttonHeight).padLeft(spacing).padRight(spacing).padTop(padding).padBottom(spacing);
        // Its row stays null because refreshSlots never hides the count button.
        humanSlot = new SlotView(addAiButton);

        // player slots; the first one (own slot) is not clickable
        aiSlots = new SlotView[MAX_PLAYERS];
        for(int i = 0; i < MAX_PLAYERS; i++) {
            Table aiTable = new Table();
            aiTable.setBackground(slotBackground);
            TextButton aiButton = new TextButton("", skin, "button_normal");

            // Seat 0 gets no listener, so the own seat cannot be changed here.
            if(i > 0) {
                final int index = i;
                aiButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        openTeamPicker(index);
                    }
                });
            }
            ButtonStyler.apply(aiButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
            aiTable.add(aiButton).size(slotWidth, aiHeight).pad(0);
            aiTable.row();

            slotTable.row();
            slotTable.add(aiTable).size(slotWidth, aiHeight).padLeft(spacing).padRight(spacing).padTop(spacing);
            aiSlots[i] = new SlotView(aiTable, aiButton);
        }

        ScrollPane scrollPane = new ScrollPane(slotTable, skin, "scrollpane_transparent");
        scrollPane.setScrollingDisabled(true, false);
        table.add(scrollPane);

        TextButton closeButton = new TextButton(game.getString("but_label_close"), skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The close button is made 1.5 times as wide and 1.2 times as tall as its preferred size.
        buttons.add(closeButton).size(closeButton.getWidth()*1.5f, closeButton.getHeight()*1.2f).padTop(padding);
    }

    @Override
    public void onShown(Stage stage) {
        // numpla2 is only a starting image; refreshSlots replaces the count icon with the one for
        // the real count and the seat icons with avatars.
        AtlasRegion menuIcon = game.getAssets().uiControlsAtlas.findRegion("numpla2");
        humanSlot.icon = LabelFactory.setIcon(humanSlot.button, menuIcon, 0.70f, 0.1f, 0.5f);
        // label string is set by refreshSlots()
        for(SlotView slot : aiSlots) {
            slot.icon = LabelFactory.setIcon(slot.button, menuIcon, 0.55f, 0.1f, 0.5f);
            slot.label = LabelFactory.addLabel(slot.button, "title", getSkin(), "label_tiny", 0.01f, 0.85f, Align.left);
        }
        refreshSlots();
    }

    void openCountPicker() {
        // The picker opens on the current count, or on 104 when the roster has a pending slot, so
        // a 2vs2 roster shows 2vs2 selected.
        int currentCount = setup.size();
        // 104 stands for the 2vs2 mode
        int initial = setup.hasPendingSlot() ? 104 : currentCount;
        new PlayerCountDialog(game, new PlayerCountDialog.OnCountSelected() {
            @Override
            public void select(int count) {
                boolean pendingSlot = false;
                // 104 is decoded before resizing: four seats plus the pending-slot flag.
                if(count == 104) {
                    count = 4;
                    pendingSlot = true;
                }
                setup.resizeKeeping(count, pendingSlot);
                changed = true;
                refreshSlots();
            }
        }, initial).show(stage);
    }

    @Override
    public void hide() {
        // The dialog is hidden first, then the listener, if any, learns whether anything changed.
        super.hide();
        if(closeListener != null) {
            closeListener.onClosed(changed);
        }
    }

    void openTeamPicker(final int index) {
        PlayerRoster.PlayerSlot currentSlot = setup.getByIndex(index);
        int currentLevel = -1;
        // Finds the index of the seat's type in AI_LEVELS; it stays −1 when the type is not
        // listed.
        for(int i = 0; i < AI_LEVELS.length; i++) {
            if(AI_LEVELS[i] == currentSlot.type) currentLevel = i;
        }
        new SeatDialog(game, true, currentLevel, new SeatDialog.SelectionListener() {
            @Override
            public void onSelected(int which) {
                // An index outside AI_LEVELS is ignored without setting changed or refreshing.
                if(which < 0 || which >= AI_LEVELS.length) return;
                int level = AI_LEVELS[which];
                // Level 0 empties the seat's two strings through setSlotName, while any other
                // level stores the type with its avatar name and AI display name.
                if(level == 0) {
                    changed = true;
                    setup.setSlotName(index, "", "");
                } else {
                    changed = true;
                    setup.setSlot(index, level, AvatarNames.avatarName(level), AvatarNames.loadAiName(game, level));
                }
                refreshSlots();
            }
        }).show(stage);
    }

    void refreshSlots() {
        int playerCount = setup.size();
        // dispcount picks the icon region "numpla"+n and playerlabel the text. For example, 3
        // seats give numpla3 and "3", and a pending slot gives numpla104 and "2vs2".
        int dispcount = playerCount;
        String playerlabel = "" + playerCount;
        if(setup.hasPendingSlot()) {
            dispcount = 104;
            playerlabel = "2vs2";
        }
        AtlasRegion menuIcon = game.getAssets().uiControlsAtlas.findRegion("numpla"+dispcount);
        humanSlot.button.setText(game.getString("setplayers_players") + " : [#80FF80]" + playerlabel);
        humanSlot.icon.setDrawable(new TextureRegionDrawable(menuIcon));

        for(int i = 0; i < MAX_PLAYERS; i++) {
            PlayerRoster.PlayerSlot slot = setup.getByIndex(i);
            // Rows at or beyond the roster size are hidden, made untouchable and skipped. For
            // example, with 3 seats row 3 is hidden.
            boolean enabled = i < setup.size();
            aiSlots[i].row.setVisible(enabled);
            aiSlots[i].row.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);

            if(!enabled) continue;

            // slot background: own slot, AI slots, other slots
            SpriteDrawable slotBg = emptyBackground;
            // Seat 0 always uses the own tint, even when its type is positive; other seats use the
            // AI tint for positive types, else the empty tint.
            if(i == 0)              slotBg = humanBackground;
            else if(slot.type > 0)  slotBg = aiBackground;
            aiSlots[i].row.setBackground(slotBg);

            // seat label: in 2vs2 seats 0,2 are team 1 and seats 1,3 team 2; otherwise the player number
            String seatLabel;
            if(setup.hasPendingSlot()) {
                boolean teamA = (i == 0 || i == 2);
                String teamColor = (teamA ? "[#EF2929]" : "[#007CFF]");
                String teamName  = game.getString(teamA ? "setplayers_team1" : "setplayers_team2");
                seatLabel = teamColor + teamName + "[]";
            } else {
                seatLabel = game.getString("setplayers_player").toUpperCase() + " " + (i+1);
            }
            aiSlots[i].label.setText(seatLabel);

            // avatar: human shows their chosen avatar, AI shows its assigned avatar
            String avatarName = slot.key;
            // An AI seat shows the avatar for its level rather than its key; a human seat with an
            // empty key falls back to avatar "0".
            if(slot.type > 0) {
                avatarName = AvatarNames.avatarName(slot.type);
            } else if(StringUtils.isEmpty(avatarName)) {
                avatarName = "0";
            }
            TextureRegion avatar = iconCache.getRegion(avatarName);
            aiSlots[i].icon.setDrawable(new TextureRegionDrawable(avatar));

            // display name: AI shows its level name, empty shows placeholder, own slot appends (You)
            String name = slot.name;
            // An AI seat's stored name is replaced by the localised "ai" plus its level name; seat
            // 0 always gets the "(You)" suffix, and other empty names get a placeholder.
            if(slot.type > 0) {
                name = game.getString("ai") + " " + AvatarNames.loadAiName(game, slot.type);
            }
            if(i == 0) {
                name += "  [#EDD400](" + game.getString("setplayers_you") + ")";
            } else if(StringUtils.isEmpty(name)) {
                name = "[ " + game.getString("setplayers_human_player") + " ]";
            }
            aiSlots[i].button.setText(name);
        }
    }

}
