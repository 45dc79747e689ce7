/*
 * Builds the end-of-round and end-of-match results panel. setup lays out everything in one pass: a
 * grid with a header column plus one column per seat, a winners label, a ScoreChart, and action
 * buttons whose clicks go to the Listener callbacks. The seat order chosen in setup is stored in
 * slots, which addCellLabel and setBoard read afterwards. In online mode, rows 3 and 4 are left
 * out, and row 5 stays without labels until setBoard supplies points per client. setup must run
 * before setBoard or setInteractive, because they depend on slots, cardsButton and resources.
 */
package ai;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.context.UiStrings;
import app.online.ServerClient;
import app.game.PanelBase;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;
import app.ui.LayoutUtils2;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.GameSession;

import java.util.ArrayList;

public class FinishScreen extends PanelBase
{
    /**
     * Indexed by player count. Element 0 is the fraction of the table width given to the header
     * column, and element 1 the fraction for each seat column, before the cap in setup. setup
     * reads both elements, so it needs a count of 2, 3 or 4. For 3 players, 0.40 + 3 × 0.20 fills
     * the whole width; for 2 players, 0.50 + 2 × 0.22 fills 0.94 of it.
     */
    private static final float[][] ROW_RATIOS =
            {
                    new float[]{},
                    new float[]{},
                    new float[]{ 0.50f,0.22f,0.22f },
                    new float[]{ 0.40f,0.20f,0.20f,0.20f },
                    new float[]{ 0.40f,0.15f,0.15f,0.15f,0.15f },
            };

    /**
     * Indexed by column position (slot order), not by seat. The chart code below remaps these
     * colors onto seat indexes so the chart lines match the color bars in the header.
     */
    public static final Color[] PLAYER_COLORS = { new Color( 0x0026FFFF ), new Color( 0x7F0000FF ), new Color( 0xFFD800FF ), new Color( 0xB200FFFF ) };
    private static final Color panelColor = new Color( 0x202020D0 );
    private static final Color evenCellColor = new Color( 0xB0B0B0D0 );
    private static final Color oddCellColor = new Color( 0x202020D0 );
    private static final Color tinyLabelColor = new Color( 0x000000FF );
    private static final Color dimColor = new Color( 0xEEEEEEFF );
    private static final Color highlightColor = new Color( 0x4CFF00FF );
    private static final Color buttonColor  = new Color( 0x242F53FF );
    private static final Color nextButtonColor  = new Color( 0x24532FFF );

    /**
     * One grid column. index is the seat passed to match.match.getByIndex and to RoundStats.
     * points is written only by setBoard, for the online row.
     */
    private static class Slot
    {
        final int index;
        int points;

        Slot( int index )
        {
            this.index = index;
        }
    }

    // data

    GameContext resources;
    GameSession match;
    Listener listener;

    GameRules result;
    MatchState ranking;
    Solitaire board;
    RoundStats roundStats;

    /**
     * slots[i] feeds grid column i+1. It stays null until setup runs, and setBoard checks for
     * that.
     */
    Slot[] slots = null;
    TextButton cardsButton = null;
    boolean online = false;


    //
    // SETUP
    //

    @Override
    public void setup( GameContext resources, GameScreen screen, GameSession match, ServerClient client, Listener listener )
    {
        this.resources = resources;
        this.match = match;
        this.listener = listener;
        // Online mode changes the row set, the button labels and whether a rematch is offered.
        this.online = match.mode == GameSession.GameMode.MODE_ONLINE;

        // These casts require the session to hold these concrete rule, scoring and round types;
        // otherwise setup throws ClassCastException.
        result = (GameRules) match.rules;
        ranking = (MatchState) match.scoring;
        board = (Solitaire) match.round;
        roundStats = new RoundStats( match );

        // player seats
        int maxPlayers = match.match.size();
        slots = new Slot[maxPlayers];
        // Columns start at the seat returned by getScore() and wrap around. For example, with 4
        // players and a start of 2, the slot indexes are 2, 3, 0, 1.
        int playerIndex = match.getScore();
        for ( int i = 0; i < maxPlayers; i++ )
        {
            // save
            Slot slot = new Slot( playerIndex );
            slots[i] = slot;

            // next player
            playerIndex++;
            if ( playerIndex >= maxPlayers )
                playerIndex = 0;
        }

        // position
        float unit = resources.smallUnit;
        float unit2 = unit / 2;
        float unit4 = unit / 4;

        // background
        Image background = ImageFactory.createRect( panelColor, 0,0, getWidth(),getHeight() );
        // The background first covers the whole panel; near the end of setup it is cut down to the
        // used area.
        addActor( background );

        // title
        float y = getHeight() - resources.largeUnit;
        String finish_title;
        // The tutorial check comes first, then the match-finished check; anything else is treated
        // as the end of a round.
        if ( match.mode == GameSession.GameMode.MODE_TUTORIAL )
            finish_title = resources.getString( "finish_label_endtutorial" );
        else if ( match.scoring.isFinished(match) )
            finish_title = resources.getString( "finish_label_endmatch" );
        else
            finish_title = resources.getString( "finish_label_endround" );
        Label title = new Label( finish_title, resources.getSkin(), "default" );
        title.pack();
        // This x is provisional. Once the table geometry is known, the title is moved over the
        // header column.
        title.setPosition( getWidth()/2, y, Align.left );
        addActor( title );

        // ROWS
        y -= title.getHeight() * 0.75f;

        // expand table
        boolean landscape = getWidth() > getHeight();
        float w = getWidth();
        // In landscape the table takes 55% of the width, and the chart and buttons go into the
        // remaining area on the right.
        if ( landscape )
        {
            w = getWidth() * 0.55f;
        }

        // const
        float cellHeight = resources.largeUnit * 2;
        // The seat column width is capped at seven unitSize. The first row is taller than the
        // others so it can hold an avatar and a name under it. x centers the whole table inside w.
        // For example, with w = 1000, 3 players and no cap, the columns are 400 + 3 × 200, so x is
        // 0.
        float cellWidth = Math.min( resources.unitSize*7, w * ROW_RATIOS[maxPlayers][1] );
        float firstCellHeight = cellWidth + resources.largeUnit*0.8f;
        float firstCellWidth = w * ROW_RATIOS[maxPlayers][0];
        float margin = Math.max(1f,unit4/3);
        float x = (w - (firstCellWidth + cellWidth*maxPlayers)) / 2;

        // compact list in certain game modes
        boolean compactList = result.specialDeck && maxPlayers == 4;

        // Row 0 holds avatars, row 1 round points, row 2 position (or team points), row 3 match
        // rounds, row 4 match points, and row 5 online points. Row 5 exists only online.
        int rowCount = online ? 6 : 5;
        for ( int row = 0; row < rowCount; row++ )
        {
            // row height
            float rowHeight = row == 0 ? firstCellHeight : cellHeight;

            // skip row
            if ( online && ( row == 3 || row == 4 ) )
                continue;

            // row area
            float rowX = x;
            // y is the top edge of the current row. Because the online skip above continues before
            // y is lowered, rows 3 and 4 take no vertical space.
            float rowY = y - rowHeight;

            // Column 0 is the header column; columns 1 to maxPlayers map to slots[col-1].
            for ( int col = 0; col < maxPlayers+1; col++ )
            {
                // cell width
                float cellWidthFull = col == 0 ? firstCellWidth : cellWidth;

                // cell area
                float cellX = rowX;
                float cellY = rowY;
                // rowX advances before the skip, so the empty top-left cell still takes up its
                // width.
                rowX += cellWidthFull;

                // skip first cell
                if ( row == 0 && col == 0 )
                    continue;

                // cell background
                Color cellColor = col == 0 ? evenCellColor : oddCellColor;
                // Each background is inset by margin on every side, which leaves a gap between
                // neighbouring cells.
                Image cell = ImageFactory.createRect( cellColor, cellX+margin,cellY+margin, cellWidthFull-margin*2,rowHeight-margin*2 );
                addActor( cell );

                // team mode manipulation
                int actualCol = col;
                // In compact mode the visual columns 1 to 4 show slots 0, 2, 1, 3, so seats two
                // apart (the pairs RoundStats sums as teams) sit side by side. From row 2 down,
                // the first cell of each pair is doubled in width and the second is hidden, and
                // addCellLabel skips hidden cells.
                if ( compactList )
                {
                    // switch second and third position
                    if ( col == 2 )
                        actualCol = 3;
                    else if ( col == 3 )
                        actualCol = 2;

                    // cells covering two cells for teams
                    if ( row >= 2 )
                    {
                        if ( col == 2 || col == 4 )
                            cell.setVisible( false );
                        else if ( col == 1 || col == 3 )
                            cell.setWidth( cellWidthFull*2-margin*2 );
                    }
                }

                // set name
                cell.setName( "Field_"+row+"_"+actualCol );

                // online points are filled in later
                boolean dummyLabel = online && row == 5;
                // Online row 5 cells, including the header cell, get no label here; setBoard adds
                // them once points arrive.
                if ( !dummyLabel )
                {
                    addCellLabel( cell, row, actualCol );
                }
            }

            // next row
            y -= rowHeight + margin;
        }

        // winner label

        if ( title.getWidth() > firstCellWidth )
            title.setX( x + 0 );
        else
            title.setX( x + firstCellWidth/2, Align.center );

        // get winners of the last or current round
        ArrayList<String> winners = roundStats.getVictoryLabels();

        // construct label
        String text;
        // A null or empty winner list is shown as a tie. The bracketed hex tags change the text
        // color partway through the label.
        if ( winners == null || winners.size() == 0 )
        {
            text = "[#4CFF00]" + resources.getString("finish_label_tie");
        }
        else
        {
            text = resources.getString("finish_label_victory");
            text += "\n[#4CFF00]";

            for ( int i = 0; i < winners.size(); i++ )
            {
                if (i > 0) text += "\n";
                text += winners.get(i);
            }

            // The round phase picks at most one suffix: phase 3, 2 and 4 each append their own
            // bracketed resource label. Other phases append nothing.
            if ( roundStats.state.phase == 3 )
            {
                text += "\n[#FF4C20]("+resources.getString("finish_label_winKill3")+")";
            }
            if ( roundStats.state.phase == 2 )
            {
                text += "\n[#FF4C20]("+resources.getString("finish_label_winBrisca")+")";
            }
            if ( roundStats.state.phase == 4 )
            {
                text += "\n[#FF4C20]("+resources.getString("finish_label_winResignedOpp")+")";
            }
        }

        // label setup
        Label label = new Label( text, resources.getSkin(), "label_outline" );
        label.setFontScale( 0.70f );
        label.pack();
        // The label is shrunk to fit the header column minus a margin, then centered in the blank
        // top-left cell just below the title.
        LayoutUtils2.shrinkLabelToWidth( label, firstCellWidth - unit4 );
        label.setPosition( x + firstCellWidth/2, title.getY() - firstCellHeight/2, Align.center );
        label.setColor( dimColor );
        addActor(label);

        // y0 marks a point below the table plus a gap. In landscape it sets the button positions
        // and the bottom of the panel.
        float y0 = y - unit2 * 2;
        float w0 = firstCellWidth + cellWidth*maxPlayers;
        float x0 = x;


        // change position
        if ( landscape )
        {
            // switch view
            y = getHeight() - resources.largeUnit - title.getHeight() * 0.75f;
            // In landscape the chart starts level with the table top, to its right. w0 is the
            // width left after the 55% table area, less x, so the side margin matches.
            w0 = getWidth() - (getWidth() * 0.55f + x);
            x0 = getWidth() * 0.55f;
        }

        // chart
        Color[] chartColors = new Color[ maxPlayers ];
        // chartColors is indexed by seat, while PLAYER_COLORS is indexed by column. With slot
        // indexes 2, 3, 0, 1, chartColors[2] gets PLAYER_COLORS[0].
        for ( int i = 0; i < slots.length; i++ )
        {
            chartColors[ slots[i].index ] = PLAYER_COLORS[i];
        }
        float chartHeight = resources.largeUnit * 9;
        ScoreChart chart = new ScoreChart();
        chart.setSize( w0,chartHeight );
        chart.setPosition( x0,y-chartHeight - unit2 );
        chart.buildChart( resources, roundStats, chartColors );
        addActor( chart );
        y -= chartHeight + unit2;


        // next button
        float buttonWidth = resources.unitSize * 26;
        float buttonHeight = resources.largeUnit * 3;
        // streak is true once the match is finished. It selects the labels and the button color,
        // and it is passed to onToggle.
        boolean streak = match.scoring.isFinished( match );
        String title1 = resources.getString(streak ? "finish_button_nextgame" : "finish_button_nextround");
        // Online, a finished match offers closing the game instead of a next game; offline, the
        // label is the same as title1.
        String title3 = online ?  resources.getString(streak ? "finish_button_closegame" : "finish_button_nextround") : title1;
        TextButton button = new TextButton( title3, resources.getSkin(), "button_big" );
        button.addListener( new ClickListener()
        {
            @Override
            public void clicked( InputEvent event, float x, float y )
            {
                // listener is checked when the click happens, because setup may have received
                // null.
                if ( listener!=null )
                    listener.onToggle( streak );
            };
        } );

        // button layout
        ButtonStyler.ButtonStyle buttonStyle = ButtonStyler.ButtonStyle.STYLE_CUSTOM;
        ButtonStyler.apply( button, buttonStyle, resources.getAssets().uiControlsAtlas, streak ? nextButtonColor : buttonColor );

        // button collocation
        if ( landscape )
        {
            buttonWidth = w0 - unit2*2;
            // The button height never drops below 72, however small largeUnit is.
            button.setSize( buttonWidth,Math.max(72,buttonHeight) );
            // In landscape the button is centered in the right-hand area and placed relative to y0
            // (below the table), not below the chart.
            button.setPosition( x0 + w0/2,y0 + buttonHeight-unit2/2, Align.center );
        }
        else
        {
            button.setSize( buttonWidth,Math.max(72,buttonHeight) );
            button.setPosition( getWidth()/2,y-buttonHeight/2-unit2/2, Align.center );
        }
        addActor( button );
        y -= buttonHeight + unit2*2;

        // rematch button
        if ( online && streak && board.phase != 4 && client != null && client.getSettings().loaded )
        {
            // A rematch is offered only online, for a finished match whose round phase is not 4,
            // with a client whose settings are loaded.
            TextButton rematchButton = new TextButton( resources.getString("finish_button_rematch"), resources.getSkin(), "button_big" );
            rematchButton.addListener( new ClickListener()
            {
                @Override
                public void clicked( InputEvent event, float x, float y )
                {
                    if ( listener != null )
                        listener.onStart();
                    // The button is disabled right after onStart is called, so a repeated request
                    // does not look available.
                    rematchButton.setDisabled( true );
                };
            } );

            // button layout
            ButtonStyler.apply( rematchButton, buttonStyle, resources.getAssets().uiControlsAtlas, streak ? nextButtonColor : buttonColor );

            // button collocation
            if ( landscape )
            {
                rematchButton.setSize( w0 - unit2*2,Math.max(72,buttonHeight) );
                rematchButton.setPosition( x0 + w0/2,y0 - unit2/2, Align.center );
            }
            else
            {
                rematchButton.setSize( buttonWidth,Math.max(72,buttonHeight) );
                rematchButton.setPosition( getWidth()/2,y-unit2*2, Align.center );
            }
            addActor( rematchButton );

            y -= buttonHeight;
        }

        // In landscape the chart and buttons sit beside the table, so the panel's bottom is taken
        // from y0.
        if ( landscape )
        {
            // in landscape the panel ends below the table
            y = y0;
        }

        // adjust panel
        background.setHeight( background.getHeight() - y );
        // The background was created spanning the panel from 0. Cutting its height by y and
        // raising it to y leaves it covering only the area from y to the top.
        background.setY( y );


        // cards button
        buttonWidth = resources.unitSize * 16;
        buttonHeight = resources.largeUnit * 2;
        TextButton cardsButton = new TextButton(
                resources.getString("finish_button_showcards"), resources.getSkin(), "button_normal" );
        cardsButton.getLabel().setFontScale( 0.85f );
        cardsButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( InputEvent event, float x, float y )
            {
                if ( listener!=null )
                    listener.onEnd();
            }
        } );
        ButtonStyler.ButtonStyle noColor = ButtonStyler.ButtonStyle.STYLE_TRANSPARENT;
        ButtonStyler.apply( cardsButton, noColor, resources.getAssets().uiControlsAtlas );
        cardsButton.setSize( buttonWidth,buttonHeight );
        // The cards button sits at the bottom-left, which may lie below the trimmed background.
        // The info button is stacked above it.
        cardsButton.setPosition( 0,unit2 );
        addActor( cardsButton );
        // Kept in a field so that setInteractive can change its label later.
        this.cardsButton = cardsButton;

        // game info button
        TextButton logButton = new TextButton( resources.getString("finish_button_gameinfo"), resources.getSkin(), "button_normal" );
        logButton.getLabel().setFontScale( 0.85f );
        logButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( InputEvent event, float x, float y )
            {
                // onFinish is tied to the game-info button, and onEnd to the cards button.
                if ( listener!=null )
                    listener.onFinish();
            }
        } );
        ButtonStyler.apply( logButton, noColor, resources.getAssets().uiControlsAtlas );
        logButton.setSize( buttonWidth,buttonHeight );
        logButton.setPosition( cardsButton.getX(),cardsButton.getY() + buttonHeight + unit4 );
        addActor( logButton );
    }

    //
    // INTERACTION
    //

    @Override
    public void setInteractive( boolean interact )
    {
        // Does nothing before setup. true shows the hide-cards label, false the show-cards label.
        if ( cardsButton != null )
            cardsButton.setText( resources.getString( interact ? "finish_button_hidecards" : "finish_button_showcards" ) );
    }

    @Override
    public void setSelection( int index )
    {

    }

    /**
     * Each info row is {clientId, points}. The whole update is ignored unless there is exactly one
     * row per slot. The online header cell gets its label first.
     */
    @Override
    public void setBoard( int[][] info )
    {
        if ( info == null ) return;
        if ( slots == null ) return;
        if ( info.length != slots.length ) return;

        // get header field
        Actor actor = findActor( "Field_5_0" );
        if ( actor != null )
        {
            addCellLabel( (Image)actor, 5, 0 );
        }

        // update each player
        for ( int i = 0; i < info.length; i++ )
        {
            int clientId = info[i][0];
            // positionOfId is treated as 1-based. A result below 1 gives a negative seat, and that
            // entry is ignored.
            int seat = match.match.positionOfId( clientId ) - 1;
            if ( seat >= 0 )
            {
                // Every slot with a matching seat receives the points, so the order of info rows
                // does not matter.
                for ( Slot slot : slots )
                {
                    if ( slot.index == seat )
                    {
                        slot.points = info[i][1];
                    }
                }
            }
        }

        // update the labels
        for ( int i = 1; i < info.length+1; i++ )
        {
            // The loop index is the column (actualCol) in the cell name, so each label reads
            // slots[i-1].points.
            actor = findActor( "Field_5_"+i );
            if ( actor != null )
                addCellLabel( (Image)actor, 5, i );
        }
    }


    //
    // CELL LABELS
    //

    private void addCellLabel( Image cell, int row, int col )
    {
        // hidden cell
        if ( !cell.isVisible() )
            return;

        // compact mode
        boolean compactList = false;
        // Uses the same condition as setup, so the team text and the highlighting agree with the
        // layout.
        if ( result.specialDeck && slots.length == 4 )
        {
            compactList = true;
        }

        // cell bounds
        float x = cell.getX();
        float y = cell.getY();
        float w = cell.getWidth();
        float h = cell.getHeight();

        // constants
        float margin = resources.smallUnit / 8;

        // first row
        if ( row == 0 )
        {
            // get player icon
            Slot slot = slots[col-1];
            // key selects the avatar region and name is the display text, both taken from the seat
            // in this column.
            String icon = match.match.getByIndex( slot.index ).key;
            String name = match.match.getByIndex( slot.index ).name;

            // add color bar
            float height = resources.largeUnit * 0.75f;
            // A strip in the column's color is drawn at the bottom of the header cell.
            Image flagImage = ImageFactory.createRect( PLAYER_COLORS[col-1], x,y - height + margin, w,height );
            addActor( flagImage );

            // add avatar
            float size = w * 0.75f;
            Image avatar = new Image( resources.getAssets().getAvatarRegion(icon) );
            avatar.setSize( size, size );
            // The avatar is centered horizontally, with its top edge level with the cell top.
            avatar.setPosition( x+w/2, y+h-size/2, Align.center );
            addActor( avatar );

            // add name
            Label label = new Label( name, resources.getSkin(), "label_outline" );
            label.setFontScale( 0.85f );
            label.pack();
            LayoutUtils2.shrinkLabelToWidth( label,w - margin*2 );
            label.setPosition( x+w/2, y+h*0.20f, Align.center );
            addActor( label );
        }
        else
        {
            String text = "";
            if ( col == 0 )
            {
                if ( row == 1 )
                    text = resources.getString( "finish_label_roundpoints" );
                else if ( row == 2 )
                    text = resources.getString( "finish_label_roundposition" );
                else if ( row == 3 )
                    text = resources.getString( "finish_label_matchrounds" ) + " ["+result.roundsLimit+"]";
                else if ( row == 4 )
                    text = resources.getString( "finish_label_matchpoints" ) + " ["+result.pointsLimit+"]";
                else if ( row == 5 )
                    text = resources.getString( "finish_label_onlinepoints" );

                // team text
                if ( compactList && row == 2 ) text = resources.getString( "finish_label_teampoints" );

                // Header labels use a small, dark style on the light header-column background and
                // are shrunk to fit the cell.
                Label label = new Label( text, resources.getSkin(), "label_tiny" );
                label.pack();
                LayoutUtils2.shrinkLabelToWidth( label,w - margin*2 );
                label.setPosition( x+w/2, y+h/2, Align.center );
                label.setColor(tinyLabelColor);
                addActor( label );
            }
            else
            {
                boolean isBest;
                Slot slot = slots[col-1];
                Color color = dimColor;
                String labelStyle = "default";

                if ( row == 1 )
                {
                    // Row 1 shows the seat's own base score. The best-score highlight is turned
                    // off in compact mode, because isBestScore compares team sums there.
                    int scoreStart = roundStats.getBaseScore( slot.index );
                    isBest = roundStats.isBestScore(slot.index);
                    if ( compactList )
                        isBest = false;

                    String scoreText = StringUtils.intToString( scoreStart );
                    Label label = new Label( scoreText, resources.getSkin(), labelStyle );
                    label.pack();
                    label.setPosition( x+w/2, y+h/2, Align.center );
                    label.setColor( isBest ? highlightColor : color );
                    addActor( label );
                }
                else if ( row == 2 )
                {
                    isBest = roundStats.isBestScore(slot.index);
                    // In compact mode, row 2 shows the team sum from getScore. Otherwise it shows
                    // a position label chosen by rank, with keys ending in 1, 2 and so on.
                    String rankText = compactList ? StringUtils.intToString( roundStats.getScore( slot.index ) ) : resources.getString( "finish_label_position" + roundStats.getRank(slot.index) );
                    Label label = new Label( rankText, resources.getSkin(), compactList ? labelStyle : "label_small" );
                    label.pack();
                    label.setPosition( x+w/2, y+h/2, Align.center );
                    label.setColor( isBest ? highlightColor : color );
                    addActor( label );
                }
                else if ( row == 3 )
                {
                    // Rows 3 and 4 read the cards and points fields of the seat's match score.
                    // Both highlight the seats that isWinningIndex reports.
                    int points = ranking.playerScores[slot.index].cards;
                    isBest = ranking.isWinningIndex(match, slot.index);
                    String rankText = StringUtils.intToString( points );
                    Label label = new Label( rankText, resources.getSkin(), "label_small" );
                    label.pack();
                    label.setPosition( x+w/2, y+h/2, Align.center );
                    label.setColor( isBest ? highlightColor : color );
                    addActor( label );
                }
                else if ( row == 4 )
                {
                    int points = ranking.playerScores[slot.index].points;
                    isBest = ranking.isWinningIndex(match, slot.index);
                    String rankText = StringUtils.intToString( points );
                    Label label = new Label( rankText, resources.getSkin(), "label_small" );
                    label.pack();
                    label.setPosition( x+w/2, y+h/2, Align.center );
                    label.setColor( isBest ? highlightColor : color );
                    addActor( label );
                }
                else if ( row == 5 )
                {
                    int points = slot.points;
                    // Zero points are drawn smaller and in gray as "+0" with an inactive note; any
                    // other value is drawn in the highlight color with a plus sign.
                    String rankText = points == 0 ? ( "+0 ("+ UiStrings.localize( resources, UiStrings.inactiveLabel )+")" ) : ( "+" + points );
                    Label label = new Label( rankText, resources.getSkin(), "label_outline" );
                    label.setColor( points == 0 ? Color.LIGHT_GRAY : highlightColor );
                    label.setFontScale( points == 0 ? 0.45f : 0.75f );
                    label.pack();
                    label.setPosition( x+w/2, y+h/2, Align.center );
                    addActor( label );
                }
            }
        }
    }


}
