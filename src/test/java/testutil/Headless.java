package testutil;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.ui2.BaseScreen;
import app.ui2.CardGame;

/**
 * libGDX's headless backend with a do-nothing GL, so that the program's own classes (textures, skin, stage, screens)
 * run in tests without a window. Work runs on the libGDX thread through {@link #run}; preferences live in a fresh
 * temporary home folder for each JVM. Tests run with assets/ as their working folder.
 */
public final class Headless {

    /**
     * Null until start(). start() is synchronized and returns early once this is set, so there is
     * one backend per JVM.
     */
    private static HeadlessApplication app;

    /** What Gdx.graphics.getDeltaTime() answers: 1/30 s while {@link #until} renders its frames, else 0. */
    private static float frameDelta;

    /** The colour of the last glClearColor call: the background a screen's render drew. */
    public static final com.badlogic.gdx.graphics.Color clearColor = new com.badlogic.gdx.graphics.Color();

    private Headless() {
    }

    /** Starts the backend once per JVM. */
    public static synchronized void start() {
        if (app != null) return;
        try {
            // Set before the backend is made, so its preferences land in the temporary folder that
            // home() reports.
            System.setProperty("user.home", Files.createTempDirectory("cardgames-home").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The loop runs posted work about every 10 ms, which keeps the waits in run() short.
        config.updatesPerSecond = 100;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
        // Every GL call does nothing. Calls whose last argument is an IntBuffer get an answer
        // written into it. Int results are 1 for glCreate* and glGen* (a non-zero object name, as
        // 0 means none) and 0 otherwise.
        GL30 gl = (GL30) Proxy.newProxyInstance(Headless.class.getClassLoader(), new Class<?>[] {GL30.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glClearColor")) clearColor.set((Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]);
                    // args is null for calls without arguments.
                    if (args != null && args.length > 0 && args[args.length - 1] instanceof IntBuffer) {
                        IntBuffer out = (IntBuffer) args[args.length - 1];
                        int pname = args.length > 1 && args[1] instanceof Integer ? (Integer) args[1] : 0;
                        // Compile and link status read 1, so shaders built through this GL count
                        // as built.
                        boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                        int value = status ? 1 : pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0;
                        if (name.startsWith("glGen")) value = 1;
                        // The absolute put leaves the caller's position unchanged; a buffer with
                        // no room left gets nothing.
                        if (out.remaining() > 0) out.put(out.position(), value);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                    // false, "" and 0f answer the other query types; void and object calls get
                    // null.
                    if (type == boolean.class) return false;
                    if (type == String.class) return "";
                    if (type == float.class) return 0f;
                    return null;
                });
        // One proxy serves all three, since GL30 extends GL20.
        Gdx.gl = Gdx.gl20 = Gdx.gl30 = gl;
        // A fixed 1280 x 720 screen and back buffer; getDeltaTime() answers frameDelta.
        Gdx.graphics = new MockGraphics() {
            @Override
            public float getDeltaTime() {
                return frameDelta;
            }

            @Override
            public int getWidth() {
                return 1280;
            }

            @Override
            public int getHeight() {
                return 720;
            }

            @Override
            public int getBackBufferWidth() {
                return 1280;
            }

            @Override
            public int getBackBufferHeight() {
                return 720;
            }

            @Override
            public GL20 getGL20() {
                return gl;
            }

            @Override
            public GL30 getGL30() {
                return gl;
            }
        };
    }

    /** Runs the work on the libGDX thread and waits for it; its exception fails the caller. */
    public static void run(Runnable work) {
        // start() comes first, so run() works before anything else has started the backend.
        start();
        CompletableFuture<Void> done = new CompletableFuture<>();
        // Throwables are caught, so the future always completes once the work has run. Calling
        // run() from work already on the libGDX thread would wait on itself until the 60 s
        // timeout.
        Gdx.app.postRunnable(() -> {
            try {
                work.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            done.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Unwrapped so the test sees the work's own exception, assertion failures included.
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            // Also covers the 60 s timeout and an interrupted wait.
            throw new RuntimeException(e);
        }
    }

    /** Lets the libGDX thread run one more frame (what was posted during the last work runs first). */
    public static void frame() {
        run(() -> {});
    }

    /** The program as the desktop start makes it: CardGame with a platform, created, its first screen shown. */
    public static CardGame startGame(String key, app.platform.PlatformInput platform) {
        // A one-slot array carries the game out of the lambda.
        CardGame[] game = new CardGame[1];
        run(() -> {
            game[0] = new CardGame(key, platform);
            game[0].create();
        });
        return game[0];
    }

    /** Advances the current screen by the given seconds in frames of 1/30 s (actions, tickers, timers). */
    public static void advance(CardGame game, float seconds) {
        run(() -> {
            // t steps by 1/30 in float, so the frame count can differ by one from seconds x 30.
            // Gdx.graphics.getDeltaTime() stays 0 here, unlike in until().
            for (float t = 0; t < seconds; t += 1 / 30f) {
                game.getScreen().render(1 / 30f);
            }
        });
    }

    /**
     * Renders frames of 1/30 s, keeping pace with the clock (the boards also schedule work by the clock), until the
     * condition holds on the libGDX thread; false when it still does not hold after the given seconds.
     */
    public static boolean until(CardGame game, java.util.function.BooleanSupplier condition, float seconds) {
        // The limit is wall-clock time, not a frame count. At least one frame always renders, even
        // for 0 seconds.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        boolean[] done = new boolean[1];
        while (true) {
            run(() -> {
                frameDelta = 1 / 30f;
                game.getScreen().render(1 / 30f);
                // Back to 0 so other work on the thread sees no elapsed time.
                frameDelta = 0;
                done[0] = condition.getAsBoolean();
            });
            if (done[0]) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // About one frame of wall time between frames, so work the boards schedule by the
                // clock falls due at the pace of the frames.
                Thread.sleep(33);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The stage of the current screen. */
    public static Stage stage(CardGame game) {
        return ((BaseScreen) game.getScreen()).getStage();
    }

    /** The first actor of the stage with this name, or null. */
    public static Actor find(Stage stage, String name) {
        return stage.getRoot().findActor(name);
    }

    /** The first image or image button under the group that shows the atlas region of this name, or null. */
    public static Actor findIcon(Group group, String region) {
        // Depth first: each child is checked before its descendants. Only region drawables backed
        // by a named atlas region can match, and an ImageButton is checked by its imageUp only.
        for (Actor a : group.getChildren()) {
            Drawable d = a instanceof Image ? ((Image) a).getDrawable()
                    : a instanceof ImageButton ? ((ImageButton) a).getStyle().imageUp : null;
            if (d instanceof TextureRegionDrawable && ((TextureRegionDrawable) d).getRegion() instanceof AtlasRegion
                    && ((AtlasRegion) ((TextureRegionDrawable) d).getRegion()).name.equals(region)) return a;
            Actor found = a instanceof Group ? findIcon((Group) a, region) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A tap on the actor as a person makes it: touch down then up over its centre. */
    public static void click(Actor actor) {
        // The events are fired straight at the actor, so the stage's hit test is skipped and an
        // actor covered by another still gets them. Button 0 is the one a ClickListener answers by
        // default.
        float x = actor.getWidth() / 2, y = actor.getHeight() / 2;
        InputEvent down = new InputEvent();
        down.setType(InputEvent.Type.touchDown);
        down.setStage(actor.getStage());
        com.badlogic.gdx.math.Vector2 at = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(x, y));
        down.setStageX(at.x);
        down.setStageY(at.y);
        down.setPointer(0);
        down.setButton(0);
        actor.fire(down);
        InputEvent up = new InputEvent();
        up.setType(InputEvent.Type.touchUp);
        up.setStage(actor.getStage());
        up.setStageX(at.x);
        up.setStageY(at.y);
        up.setPointer(0);
        up.setButton(0);
        up.setRelatedActor(actor);
        actor.fire(up);
    }

    /** A drag as a person makes it: touch down over the actor's centre, moves in steps to the stage point, touch up. */
    public static void drag(Actor actor, float toX, float toY) {
        com.badlogic.gdx.math.Vector2 at = actor.localToStageCoordinates(
                new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Stage stage = actor.getStage();
        // At i = 0 the touch goes down at the centre; i = 1 to 4 drag 1/4 to 4/4 of the way; i = 5
        // lifts at the target. From x 100 to 300 that gives 100, 150, 200, 250, 300, 300.
        for (int i = 0; i <= 5; i++) {
            float f = Math.min(i, 4) / 4f;
            InputEvent event = new InputEvent();
            event.setType(i == 0 ? InputEvent.Type.touchDown : i == 5 ? InputEvent.Type.touchUp
                    : InputEvent.Type.touchDragged);
            event.setStage(stage);
            event.setStageX(at.x + (toX - at.x) * f);
            event.setStageY(at.y + (toY - at.y) * f);
            event.setPointer(0);
            event.setButton(0);
            actor.fire(event);
        }
    }

    /** Counts the actors under the group (a dialog shown adds actors). */
    public static int count(Group group) {
        // Counts every descendant, but not the group itself.
        int n = 0;
        for (Actor a : group.getChildren()) {
            n++;
            if (a instanceof Group) n += count((Group) a);
        }
        return n;
    }

    /** Forgets the preferences read so far: the next start reads them from disk, as a restarted program does. */
    public static void forgetPreferences() {
        start();
        try {
            // HeadlessApplication keeps loaded Preferences in this private map by name, and
            // clearing it makes the next getPreferences read the file again. If the field is
            // renamed, this fails with a RuntimeException.
            java.lang.reflect.Field loaded = HeadlessApplication.class.getDeclaredField("preferences");
            loaded.setAccessible(true);
            ((com.badlogic.gdx.utils.ObjectMap<?, ?>) loaded.get(app)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The folder of the game's preferences in this JVM. */
    public static File home() {
        return new File(System.getProperty("user.home"));
    }
}
