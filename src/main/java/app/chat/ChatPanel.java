/*
 * Builds a chat overlay: a scrolling message log above a row of buttons that open one of two
 * mutually exclusive button panels, one of quick phrases and one of emoticons. initialize must run
 * once the panel has its size; it lays every child out in absolute coordinates from that size and
 * creates the content table that all message methods append to. Typed text, phrase clicks and
 * emoticon clicks all go through sendMessage, which reports the raw code to the ChatListener and
 * then echoes it into the log. The mode field decides whether sending is blocked, limited to
 * phrases and emoticons, or fully open.
 */
package app.chat;

import app.platform.PlatformInput;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.account.HelpDialog;
import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.QuickPhrases;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;
import app.ui.LabelFactory;
import app.ui.LayoutUtils;
import app.ui.TextInputDialog;

import java.util.ArrayList;

public class ChatPanel extends Table {
    public static final Color PANEL_COLOR = new Color(0xb0);  // Semi-transparent dark panel background
    public static final Color TEXT_COLOR = Color.WHITE;  // Help label color
    private ChatListener listener;
    private String title;

    // Layout measurements calculated during initialization
    private float padding;
    private float gap;
    private float lineSpacing;
    private float smallGap;
    private float tinyGap;
    /**
     * Scroll pane width, set as panel width minus padding on both sides; each message row is
     * narrower still by lineSpacing plus smallGap.
     */
    private float contentWidth;
    private Table content;
    private ScrollPane scrollPane;
    /**
     * Scroll pane height with both button panels closed; the toggles subtract emojiHeight or
     * colorAreaHeight from it while a panel is open.
     */
    private float panelHeight;
    private float emojiHeight;
    private float colorAreaHeight;

    // State tracking for toggleable UI elements
    private boolean emojiVisible;
    /**
     * Once a toggle has run, this and emojiVisible are never both true, because opening either
     * panel first closes the other.
     */
    private boolean colorVisible;

    // UI element references for visibility toggling
    private ArrayList<TextButton> emojiButtons = new ArrayList<TextButton>();
    private ArrayList<TextButton> colorButtons = new ArrayList<TextButton>();
    private ArrayList<Image> colorImages = new ArrayList<Image>();

    // Chat mode: 0 blocks sending, 2 also allows typed messages
    private int mode = 0;
    /**
     * Stays null unless initialize was called with showHelpLabel true, which is why
     * disableHelpLabel checks it.
     */
    private Label helpLabel = null;

    // Ids currently marked through setTagSelected
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    private AppContext context;
    private ResultCallback assets;
    private Skin skin;

    /**
     * Only stores dependencies; no child actors exist yet, and every message method needs the
     * content table that initialize creates.
     */
    public ChatPanel(AppContext context, ResultCallback assets) {
        super(context.getSkin());
        this.context = context;
        this.assets = assets;
        this.skin = context.getSkin();
    }

    /**
     * Appends a row of a coloured name prefix followed by an icon from the font atlas looked up by
     * iconCode; an empty code, an unknown channel (empty prefix) or a missing atlas or region all
     * change what appears, and the last two add no row at all.
     */
    private void addMessageWithIcon(int channel, String senderName, String iconCode) {
        if (StringUtils.isEmpty(iconCode)) {
            return;
        }

        String prefix = "";
        switch (channel) {
            case 0:
                // System message
                prefix = "[#EE4040]" + "" + "[]";
                break;
            case 1:
                // Local user message
                prefix = "[#80FF80]" + senderName + ": []";
                break;
            case 2:
                // Remote user message
                prefix = "[#A0A0FF]" + senderName + ": []";
                break;
        }

        TextureAtlas atlas = context.getAssets().getFontAtlas();
        if (atlas != null) {
            TextureAtlas.AtlasRegion region = atlas.findRegion(iconCode);
            if (region != null) {
                // The icon is drawn as a square three character widths wide, so it scales with the
                // skin's font.
                float iconSize = context.getAssets().getSkin().charWidth * 3.0f;
                Table row = new Table();

                Label nameLabel = new Label(prefix, skin, "default");
                Image icon = new Image(region);

                row.add(nameLabel);
                row.add(icon).size(iconSize, iconSize);
                row.left();

                // Matches the width used by addTextMessage so icon rows and text rows line up in
                // the log.
                content.add(row).padLeft(smallGap).padRight(smallGap).padBottom(smallGap).width(contentWidth - lineSpacing - smallGap);
                content.row();
            }
        }

        content.row();
    }

    /**
     * Appends one wrapped label: channel 0 shows the whole text in red, channel 1 a green sender
     * name, channel 2 a blue one, and any other channel an empty label; the colour tags rely on
     * libGDX font markup, where [] pops the colour.
     */
    private void addTextMessage(int channel, String senderName, String text) {
        String formattedText = context.getAssets().getSkin().translate(text);
        String displayText;

        if (channel == 0) {
            displayText = "[#EE4040]" + formattedText + "[]";
        } else if (channel == 1) {
            displayText = "[#80FF80]" + senderName + ": []" + formattedText;
        } else if (channel == 2) {
            displayText = "[#A0A0FF]" + senderName + ": []" + formattedText;
        } else {
            displayText = "";
        }

        // System lines use the smaller label style so they stand apart from user messages.
        Label label = new Label(displayText, skin, channel == 0 ? "label_small" : "default");
        label.setWrap(true);

        content.add(label).padLeft(smallGap).padRight(smallGap).padBottom(smallGap).width(contentWidth - lineSpacing - smallGap);
        content.row();
    }

    /**
     * Opens or closes the quick-phrase panel; opening it first closes the emoticon panel, and that
     * nested toggleColors call cannot recurse back because colorVisible is still true at its
     * check.
     */
    private void toggleEmojis() {
        if (!emojiVisible && colorVisible) {
            toggleColors();
        }

        emojiVisible = !emojiVisible;

        // The pane shrinks from the bottom while its top edge stays put: with a height of 400 and
        // padding 16, a 300 pane sits at y 84 and a 250 pane at y 134.
        float newHeight = emojiVisible ? panelHeight - emojiHeight : panelHeight;
        scrollPane.setSize(contentWidth, newHeight);
        scrollPane.setPosition(padding, getHeight() - scrollPane.getHeight() - padding);

        for (TextButton button : emojiButtons) {
            button.setVisible(emojiVisible);
        }

        // scrollTo with a zero rectangle at the origin scrolls to the bottom of the content table,
        // where the newest rows are added.
        if (emojiVisible) {
            scrollPane.scrollTo(0, 0, 0, 0);
        }
    }

    /**
     * Mirror of toggleEmojis for the emoticon panel: opening it first closes the quick-phrase
     * panel, and the panel's buttons and icon images are shown or hidden together.
     */
    private void toggleColors() {
        if (!colorVisible && emojiVisible) {
            toggleEmojis();
        }

        colorVisible = !colorVisible;

        float newHeight = colorVisible ? panelHeight - colorAreaHeight : panelHeight;
        scrollPane.setSize(contentWidth, newHeight);
        scrollPane.setPosition(padding, getHeight() - scrollPane.getHeight() - padding);

        for (TextButton button : colorButtons) {
            button.setVisible(colorVisible);
        }

        for (Image image : colorImages) {
            image.setVisible(colorVisible);
        }

        if (colorVisible) {
            scrollPane.scrollTo(0, 0, 0, 0);
        }
    }

    /**
     * Two toggles leave the quick-phrase panel as it was but always run the scrollTo and the
     * resize, so the log jumps to its newest line; if the emoticon panel was open it is closed by
     * the first call and stays closed.
     */
    private void refreshPanels() {
        toggleEmojis();
        toggleEmojis();
    }

    /**
     * Mode 0 and mode 1 only post a system notice (sending disabled or verification required);
     * only mode 2 opens the text prompt.
     */
    private void handleMainAction() {
        if (mode == 0) {
            addTextMessage(0, "", UiStrings.localize(context, UiStrings.chatDisabledMessage));
            refreshPanels();
        } else if (mode == 1) {
            addTextMessage(0, "", UiStrings.localize(context, UiStrings.chatVerifyRequired));
            refreshPanels();
        } else if (mode == 2) {
            // Both panels are closed before the prompt so the log regains its full height while
            // the user types.
            if (emojiVisible) {
                toggleEmojis();
            }
            if (colorVisible) {
                toggleColors();
            }
            showTextInput(new Input.TextInputListener() {
                @Override
                public void input(String text) {
                    // Input goes through StringUtils.trimTo with a limit of 150, and nothing is
                    // sent if the result is empty; cancelling does nothing.
                    String sanitized = StringUtils.trimTo(text, 150);
                    if (!StringUtils.isEmpty(sanitized)) {
                        sendMessage(sanitized);
                    }
                }

                @Override
                public void canceled() {
                }
            });
        }
    }

    /**
     * Shared by phrase and emoticon buttons; any mode other than 0, including mode 1, lets these
     * codes be sent, and the open panel is closed after sending.
     */
    private void handleEmojiSelected(int phraseId) {
        if (mode == 0) {
            addTextMessage(0, "", UiStrings.localize(context, UiStrings.chatDisabledMessage));
            refreshPanels();
        } else {
            sendMessage(QuickPhrases.toCode(phraseId));
            if (emojiVisible) {
                toggleEmojis();
            }
            if (colorVisible) {
                toggleColors();
            }
        }
    }

    /**
     * The listener receives the raw code before anything is echoed, so it still hears about
     * messages whose code matches neither a phrase nor an emoticon.
     */
    private void sendMessage(String message) {
        if (listener != null) {
            listener.onMessageSent(message);
        }

        // A code that expands to phrase text is shown as text; otherwise it is tried as an
        // emoticon code, and when both lookups are empty nothing is added to the log.
        String expanded = QuickPhrases.expandCode(context, message);
        if (StringUtils.isEmpty(expanded)) {
            String iconCode = QuickPhrases.lookupEmoticon(message);
            if (!StringUtils.isEmpty(iconCode)) {
                addMessageWithIcon(1, title, iconCode);
            }
        } else {
            addTextMessage(1, title, expanded);
        }
        refreshPanels();
    }

    /**
     * Replays earlier messages with the same expand-then-emoticon rule as sendMessage, taking the
     * channel from each entry's local flag and not notifying the listener.
     */
    public void addHistory(ArrayList<ChatEntry> entries) {
        if (entries != null && entries.size() > 0) {
            for (ChatEntry entry : entries) {
                String expanded = QuickPhrases.expandCode(context, entry.key);
                if (StringUtils.isEmpty(expanded)) {
                    String iconCode = QuickPhrases.lookupEmoticon(entry.key);
                    if (!StringUtils.isEmpty(iconCode)) {
                        addMessageWithIcon(entry.local ? 1 : 2, entry.sender, iconCode);
                    }
                } else {
                    addTextMessage(entry.local ? 1 : 2, entry.sender, expanded);
                }
            }
        }

        // Runs even for a null or empty list, so the log is still scrolled to its end.
        refreshPanels();
    }

    /**
     * Must run after the panel's size is set, because every position below comes from getWidth and
     * getHeight, and before any message is added.
     */
    public void initialize(String title, int mode, boolean alignRight, boolean showHelpLabel, ChatListener listener) {
        this.title = title;
        this.mode = mode;
        this.listener = listener;

        float unit = context.getAssets().getSkin().charWidth;
        lineSpacing = context.getAssets().getSkin().lineHeight;
        // All spacing derives from the skin's line height: with a line height of 32, padding and
        // gap are 16, smallGap 8 and tinyGap 4.
        gap = lineSpacing / 2.0F;
        smallGap = lineSpacing / 4.0F;
        tinyGap = lineSpacing / 8.0F;
        padding = gap;

        float selfWidth = getWidth();
        float selfHeight = getHeight();
        boolean isLargeScreen = LayoutUtils.isLargeScreen();

        // Add semi-transparent background
        addActor(ImageFactory.createRect(PANEL_COLOR, 0, 0, selfWidth, selfHeight));

        // Calculate button dimensions
        float buttonWidth = context.getAssets().getSkin().charWidth * 8;
        // Buttons are taller on large screens; with a character width of 10 they are 30 high there
        // and 25 elsewhere.
        float buttonHeight = unit * (isLargeScreen ? 3 : 2.5f);
        TextureAtlas uiAtlas = context.getAssets().getUiAtlas();
        ButtonStyler.ButtonStyle buttonStyle = ButtonStyler.ButtonStyle.STYLE_TRANSPARENT;

        // Create main action button
        TextButton mainButton = new TextButton(UiStrings.localize(context, UiStrings.sendButton), skin, "button_normal");
        mainButton.getLabel().setFontScale(0.85f);
        ButtonStyler.apply(mainButton, buttonStyle, uiAtlas);
        mainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handleMainAction();
            }
        });
        mainButton.setSize(buttonWidth, buttonHeight);
        mainButton.setPosition(padding, padding);
        addActor(mainButton);

        // Create toggle button for the quick phrase buttons
        TextButton emojiToggleButton = new TextButton("", skin, "button_normal");
        ButtonStyler.apply(emojiToggleButton, buttonStyle, uiAtlas);
        emojiToggleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggleEmojis();
            }
        });
        // The two panel toggles are slightly wider than tall and sit to the right of the main
        // button, one padding apart.
        float emojiButtonWidth = 1.05f * buttonHeight;
        emojiToggleButton.setSize(emojiButtonWidth, buttonHeight);
        float emojiToggleX = mainButton.getX() + mainButton.getWidth() + padding;
        emojiToggleButton.setPosition(emojiToggleX, padding);
        addActor(emojiToggleButton);

        float iconSize = Math.min(emojiToggleButton.getWidth(), emojiToggleButton.getHeight());
        LabelFactory.setIcon(emojiToggleButton, uiAtlas.findRegion("butchat"), 1.0f, 0.5f, 0.5f);

        // Create toggle button for the emoticon buttons
        TextButton colorToggleButton = new TextButton("", skin, "button_normal");
        ButtonStyler.apply(colorToggleButton, buttonStyle, uiAtlas);
        colorToggleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggleColors();
            }
        });
        colorToggleButton.setSize(emojiButtonWidth, buttonHeight);
        float colorToggleX = emojiToggleButton.getX() + emojiToggleButton.getWidth() + padding;
        colorToggleButton.setPosition(colorToggleX, padding);
        addActor(colorToggleButton);

        LabelFactory.setIcon(colorToggleButton, uiAtlas.findRegion("butemoji"), 1.0f, 0.5f, 0.5f);

        // Create close button
        TextButton closeButton = new TextButton("X", skin, "button_normal");
        ButtonStyler.apply(closeButton, buttonStyle, uiAtlas);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyClose();
            }
        });
        // Square button, as tall as the other buttons.
        closeButton.setSize(buttonHeight, buttonHeight);

        // Position close button based on alignment
        if (alignRight) {
            // Right-aligned panels put the close button in the top-right corner over the log area;
            // otherwise it ends the bottom button row.
            closeButton.setPosition(selfWidth - closeButton.getWidth() - padding, selfHeight - closeButton.getHeight() - padding);
        } else {
            float closeX = selfWidth - closeButton.getWidth();
            closeButton.setPosition(closeX - padding, padding);
        }
        addActor(closeButton);

        // Create optional help/options label
        if (showHelpLabel) {
            helpLabel = new Label(UiStrings.localize(context, UiStrings.optionsButton), skin, "label_tiny");
            helpLabel.setColor(TEXT_COLOR);
            helpLabel.setAlignment(Align.center);
            helpLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showHelp();
                }
            });
            // The label is widened by one padding and made a little shorter than the buttons so it
            // fits the bottom row.
            helpLabel.setSize(helpLabel.getWidth() + padding, buttonHeight * 0.9f);

            if (alignRight) {
                float helpX = selfWidth - helpLabel.getWidth();
                helpLabel.setPosition(helpX - padding, padding);
            } else {
                // Without right alignment the label sits left of the close button, separated by
                // three paddings.
                helpLabel.setPosition(selfWidth - closeButton.getWidth() - padding * 3 - helpLabel.getWidth(), padding);
            }
            addActor(helpLabel);
        }

        // Create quick phrase buttons
        emojiHeight = 0;
        // Two phrase columns on large screens, four otherwise; rowCount is a float, so it is
        // fractional when the phrase count does not divide evenly.
        float columnCount = isLargeScreen ? 2.0f : 4.0f;
        float rowCount = QuickPhrases.phraseCount () / columnCount;
        // Each column gets an equal share after padding on both edges and between columns: width
        // 400, padding 16 and four columns give buttons 80 wide.
        float emojiButtonGap = (selfWidth - (columnCount + 1) * padding) / columnCount;
        float emojiButtonHeight = unit * 1.6F;
        float emojiX = padding;
        // The grid starts at its top row, one padding above the bottom buttons plus rowCount minus
        // one button heights, then moves down each row.
        float emojiY = mainButton.getY() + mainButton.getHeight() + padding + (rowCount - 1) * emojiButtonHeight;

        for (int index = 0; index < QuickPhrases.phraseCount(); ) {
            final int phraseId = QuickPhrases.phraseIdAt(index);
            TextButton phraseButton = new TextButton(QuickPhrases.phraseText(context, phraseId), skin, "button_normal");
            ButtonStyler.setFont(phraseButton, "fonttiny");
            ButtonStyler.apply(phraseButton, buttonStyle, uiAtlas);
            phraseButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    handleEmojiSelected(phraseId);
                }
            });
            phraseButton.setSize(emojiButtonGap, emojiButtonHeight);
            phraseButton.setPosition(emojiX, emojiY);
            addActor(phraseButton);
            emojiButtons.add(phraseButton);

            emojiX += emojiButtonGap + padding;
            index++;
            // After every columnCount buttons the next one wraps to the left edge one row lower;
            // with four columns that happens after indices 3, 7 and so on.
            if ((index % columnCount) == 0) {
                emojiY -= emojiButtonHeight;
                emojiX = padding;
            }
        }

        // Height the log gives up while the phrase panel is open: every row plus one padding.
        emojiHeight = emojiButtonHeight * rowCount + padding;

        // Create emoticon buttons
        float colorGap = padding / 2.0f;
        colorAreaHeight = 0;
        // Emoticon buttons are laid out eight per row, but each is capped at three character
        // widths on large screens and four elsewhere.
        float colorButtonWidth = Math.min((selfWidth - padding - colorGap * 8) / 8, (isLargeScreen ? 3 : 4) * unit);
        float colorButtonHeight = 2.5f * unit;
        float colorX = padding;
        // The first emoticon row sits one padding above the bottom buttons; later rows step down
        // from there.
        float colorY = mainButton.getY() + mainButton.getHeight() + padding + colorButtonHeight * 0.0F;

        for (int index = 0; index < QuickPhrases.emoticons.length; ) {
            final int emoticonId = QuickPhrases.emoticons[index].id;
            TextButton emoticonButton = new TextButton("", skin, "button_normal");
            ButtonStyler.apply(emoticonButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, uiAtlas);
            emoticonButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    handleEmojiSelected(emoticonId);
                }
            });
            emoticonButton.setSize(colorButtonWidth, colorButtonHeight);
            emoticonButton.setPosition(colorX, colorY);
            addActor(emoticonButton);

            Image image = LabelFactory.setIcon(emoticonButton, context.getAssets().getFontAtlas().findRegion(QuickPhrases.emoticons[index].text), 0.95f, 0.5f, 0.5f);
            colorButtons.add(emoticonButton);
            colorImages.add(image);

            colorX += colorButtonWidth + colorGap;
            index++;
            // Wraps after every eighth emoticon.
            if ((index % 8.0F) == 0) {
                colorX = padding;
                colorY -= colorButtonHeight;
            }
        }

        // The log gives up room for a single emoticon row plus padding while this panel is open.
        colorAreaHeight = colorButtonHeight + padding;

        // Create content display area with scroll pane
        contentWidth = selfWidth - padding * 2.0F;
        content = new Table(skin);
        // The log takes the height left above the button row, minus three paddings: the top
        // margin, the gap above the buttons and the bottom margin.
        panelHeight = selfHeight - mainButton.getHeight() - padding * 3.0F;
        scrollPane = new ScrollPane(content, skin, "scrollpane_transparent");
        // Only vertical scrolling is allowed; labels wrap to the fixed row width instead.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(contentWidth, panelHeight - emojiHeight);
        scrollPane.setPosition(padding, selfHeight - scrollPane.getHeight() - padding);
        addActor(scrollPane);

        // Add spacer to content for proper layout
        Table spacer = new Table();
        // A blank first row almost as tall as the visible pane, so the first real messages appear
        // below it, near the bottom of the view.
        content.add(spacer).size(10, scrollPane.getHeight() - unit * 2);
        content.row();

        if (alignRight) {
            // In that layout the close button overlaps the scroll pane, which was added later;
            // raising it keeps it drawn on top and reachable by touch.
            closeButton.setZIndex(9999);
        }

        // Start with both button panels hidden
        this.emojiVisible = true;
        // Each flag is set to true so the following toggle turns it off, hiding that panel's
        // buttons and sizing the log to the full panelHeight.
        toggleEmojis();

        this.colorVisible = true;
        toggleColors();

        // A panel that starts in mode 0 also gets its help label greyed out and made untouchable.
        if (mode == 0) {
            disableHelpLabel();
        }
    }

    /**
     * Sets mode to 0 as well, so after this call every send path only posts the disabled notice.
     */
    public void disableHelpLabel() {
        mode = 0;
        if (helpLabel != null) {
            helpLabel.setTouchable(Touchable.disabled);
            helpLabel.setColor(Color.DARK_GRAY);
        }
    }

    public void showTextInput(Input.TextInputListener inputListener) {
        String promptLabel = UiStrings.localize(context, UiStrings.messageToSendLabel);

        PlatformInput platformInput = context.getPlatform();
        // Mobile and other non-desktop builds use the platform's own text prompt when one is
        // available; otherwise an in-stage dialog is shown on the panel's current stage.
        if (platformInput != null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            platformInput.promptText(inputListener, promptLabel, "", "");
        } else {
            TextInputDialog.show(inputListener, context, getStage(), promptLabel, "", "");
        }
    }

    /**
     * Tracks which user ids are marked and posts a system line when one changes; returns true only
     * when the mark actually changed, and false for id 0, a null name or a repeated request.
     */
    public boolean setTagSelected(int userId, String tagName, boolean isSelected) {
        if (userId != 0 && tagName != null) {
            int existingIndex = -1;
            for (int index = 0; index < selectedIds.size(); index++) {
                int id = selectedIds.get(index);
                if (id == userId) {
                    existingIndex = index;
                    break;
                }
            }

            // Marking an already marked id or unmarking an unknown one returns false without
            // posting anything, so selectedIds never holds duplicates.
            if (isSelected) {
                if (existingIndex != -1) {
                    return false;
                }

                addTextMessage(0, "", "( " + tagName + " " + UiStrings.localize(context, UiStrings.quitGameMessage) + " )");
                refreshPanels();

                selectedIds.add(userId);
            } else {
                if (existingIndex < 0) {
                    return false;
                }

                addTextMessage(0, "", "( " + tagName + " " + UiStrings.localize(context, UiStrings.returnedGameMessage) + " )");
                refreshPanels();

                selectedIds.remove(existingIndex);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Close is only reported; the panel does not remove itself.
     */
    private void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Callbacks to the panel's owner: the help methods relay the HelpDialog callbacks, onClose
     * reports the close button, and onMessageSent receives every raw message code.
     */
    public interface ChatListener {
        void onHelpStart();

        boolean canShowHelp();

        void onHelpEnd();

        void onHelpToggled(boolean showingHelp);

        void onClose();

        void onMessageSent(String message);
    }

    /**
     * One history item for addHistory: local chooses the green or blue name colour, sender the
     * displayed name, and key the phrase or emoticon code.
     */
    public static class ChatEntry {
        public boolean local;
        public String sender = "";
        public String key = "";
    }

    /**
     * Opens the help dialog and relays each callback to the listener; with no listener,
     * canShowHelp answers false and the other callbacks do nothing.
     */
    private void showHelp() {
        HelpDialog.show(context, getStage(), new HelpDialog.HelpListener() {
            @Override
            public void onHelpStart() {
                if (listener != null) {
                    listener.onHelpStart();
                }
            }

            @Override
            public boolean canShowHelp() {
                if (listener != null) {
                    return listener.canShowHelp();
                }
                return false;
            }

            @Override
            public void onHelpEnd() {
                if (listener != null) {
                    listener.onHelpEnd();
                }
            }

            @Override
            public void onHelpToggled(boolean state) {
                if (listener != null) {
                    listener.onHelpToggled(state);
                }
            }
        });
    }
}
