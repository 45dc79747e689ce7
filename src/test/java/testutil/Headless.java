package testutil;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;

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

    private static HeadlessApplication app;

    private Headless() {
    }

    /** Starts the backend once per JVM. */
    public static synchronized void start() {
        if (app != null) return;
        try {
            System.setProperty("user.home", Files.createTempDirectory("cardgames-home").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 100;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
        GL30 gl = (GL30) Proxy.newProxyInstance(Headless.class.getClassLoader(), new Class<?>[] {GL30.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (args != null && args.length > 0 && args[args.length - 1] instanceof IntBuffer) {
                        IntBuffer out = (IntBuffer) args[args.length - 1];
                        int pname = args.length > 1 && args[1] instanceof Integer ? (Integer) args[1] : 0;
                        boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                        int value = status ? 1 : pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0;
                        if (name.startsWith("glGen")) value = 1;
                        if (out.remaining() > 0) out.put(out.position(), value);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                    if (type == boolean.class) return false;
                    if (type == String.class) return "";
                    if (type == float.class) return 0f;
                    return null;
                });
        Gdx.gl = Gdx.gl20 = Gdx.gl30 = gl;
        Gdx.graphics = new MockGraphics() {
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
        start();
        CompletableFuture<Void> done = new CompletableFuture<>();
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
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the libGDX thread run one more frame (what was posted during the last work runs first). */
    public static void frame() {
        run(() -> {});
    }

    /** The program as the desktop start makes it: CardGame with a platform, created, its first screen shown. */
    public static CardGame startGame(String key, app.platform.PlatformInput platform) {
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
            for (float t = 0; t < seconds; t += 1 / 30f) {
                game.getScreen().render(1 / 30f);
            }
        });
    }

    /** The stage of the current screen. */
    public static Stage stage(CardGame game) {
        return ((BaseScreen) game.getScreen()).getStage();
    }

    /** The first actor of the stage with this name, or null. */
    public static Actor find(Stage stage, String name) {
        return stage.getRoot().findActor(name);
    }

    /** A tap on the actor as a person makes it: touch down then up over its centre. */
    public static void click(Actor actor) {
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

    /** Counts the actors under the group (a dialog shown adds actors). */
    public static int count(Group group) {
        int n = 0;
        for (Actor a : group.getChildren()) {
            n++;
            if (a instanceof Group) n += count((Group) a);
        }
        return n;
    }

    /** The folder of the game's preferences in this JVM. */
    public static File home() {
        return new File(System.getProperty("user.home"));
    }
}
