package cz.zalvinia.j2me.getris;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GetrisMIDlet in MicroEmulator's headless host and drives it as a player would.
 * The game's classes come from the host's MIDlet class loader, so their members are reached by reflection.
 */
public final class Host {

    /**
     * Raw key codes, as the host's display passes them to keyPressed.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Starts the MIDlet in a new host, on a new record store in memory. */
    public static void start() {
        // the last test's MIDlet ends as its Exit item ends it, so that the new host's destroyApp
        // call does not save that game into the new record store
        if (MIDletBridge.getCurrentMIDlet() != null) {
            MIDletBridge.notifyDestroyed();
        }
        Headless.main(new String[] {"--rms", "memory", GetrisMIDlet.class.getName()});
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Object midlet() {
        return MIDletBridge.getMIDletAccess().midlet;
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to ten seconds for a screen of the named class, and returns it. */
    public static Displayable await(final String simpleName) {
        // until does not fail, so the screen is checked again after it returns.
        until(() -> current() != null && current().getClass().getSimpleName().equals(simpleName));
        Displayable d = current();
        if (d == null || !d.getClass().getSimpleName().equals(simpleName)) {
            throw new AssertionError("no " + simpleName + " screen, showing " + d);
        }
        return d;
    }

    /** Polls the condition until it holds, for ten seconds at most; the caller asserts what it needs. */
    public static void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(20);
        }
    }

    /** Presses a key, and waits until the game has handled it. */
    public static void key(int code) {
        display().keyPressed(code);
        sync();
    }

    /** Waits until the host's event queue has handled what came before. */
    public static void sync() {
        final java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opening means earlier
        // keys and commands have been handled.
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        try {
            // After ten seconds this returns without failing; the caller's asserts show what was
            // missed.
            handled.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Invokes the command of the current screen that has the given label. */
    public static void command(String label) {
        Displayable d = current();
        Command c = findCommand(d, label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + d);
        }
        display().commandAction(c, d);
        sync();
    }

    /** The screen's command with the given label, or null. */
    public static Command findCommand(Displayable d, String label) {
        Vector commands = (Vector) invoke(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Restarts the MIDlet in the same host, on the same record store: the host calls destroyApp first. */
    public static void restart() {
        // initMIDlet(true) reuses the host and its record store; a new host would start on empty
        // records.
        invoke(get(org.microemu.app.Common.class, "instance"), "initMIDlet", true);
    }

    /** What the host's screen shows, as a picture. */
    public static java.awt.image.BufferedImage screen() {
        return (java.awt.image.BufferedImage) invoke(
            org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage(), "getImage");
    }

    public static Object get(Object target, String name) {
        try {
            // A Class target means a static field, which is read with a null instance.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method by name, without overloading: the first with as many parameters. */
    public static Object invoke(Object target, String name, Object... args) {
        // getDeclaredMethods has no set order, so two methods with one name and equal parameter
        // counts may be picked either way.
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        // Reflection unboxes the arguments, so an Integer fits an int parameter.
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        // Unwraps InvocationTargetException, so the game's own exception shows in
                        // the failure.
                        throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** A class of the game, as the host's loader has it. */
    public static Class<?> gameClass(String name) {
        try {
            // The game's classes must come from the MIDlet's loader; the test's own loader would
            // give a second, separate copy.
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Class<?> type(Object target) {
        return target instanceof Class ? (Class<?>) target : target.getClass();
    }

    private static Field field(Object target, String name) {
        // The nearest class wins, so a field hides a superclass field of the same name.
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
