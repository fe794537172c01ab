/*
 * Runs the static calls listed in the lua system property against a live Hzw activity under
 * Robolectric, printing each call, its return value and any activity it started. Before the
 * activity is built, it sets Robolectric's clock to the real time and marks storage as mounted.
 * With the obb property, it also copies that file in as main expansion file version 10. After the
 * calls, a dialog that is still showing gets its OK button clicked, and the activity goes through
 * pause, stop and destroy.
 */
package com.dallatro.gse;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the host's part under Robolectric and runs the calls in -Dlua as the engine's
 * Lua-Java bridge would, e.g.
 * mvn -q test -Dtest=Start -Dlua='com/dallatro/gse/Hzw.getSysLanguage();com/dallatro/gse/Hzw.buyProduct(com.dfhr.mhzg.1m)'
 * With -Dobb=FILE, FILE is delivered as the main expansion file first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The groups are the class (dots, slashes or $ allowed), the method and the raw argument text.
     * Since dots are allowed, a.b.C.m(x) matches as well as a/b/C.m(x).
     */
    private static final Pattern CALL = Pattern.compile("\\s*([\\w/.$]+)\\.(\\w+)\\((.*)\\)\\s*");

    @Test
    public void run() throws Exception {
        // Times computed from the clock then follow the wall clock rather than Robolectric's fixed
        // start time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String obb = System.getProperty("obb", "");
        if (!obb.isEmpty()) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
            dir.mkdirs();
            Files.copy(new File(obb).toPath(), new File(dir, "main.10." + pkg + ".obb").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        ActivityController<Hzw> controller = Robolectric.buildActivity(Hzw.class).setup();

        // Calls are split on ';', so no argument can contain one. Blank pieces, such as one after
        // a trailing ';', are skipped.
        for (String call : System.getProperty("lua", "").split(";")) {
            if (call.isBlank()) continue;
            Matcher m = CALL.matcher(call);
            if (!m.matches()) throw new IllegalArgumentException("not class.method(args): " + call);
            // The limit -1 keeps empty trailing arguments: (a,) gives "a" and "". Empty
            // parentheses give no arguments.
            String[] args = m.group(3).isEmpty() ? new String[0] : m.group(3).split(",", -1);
            Method method = null;
            // Only public methods are searched, and the last one matching both name and argument
            // count wins, so overloads of equal arity are not told apart.
            for (Method candidate : Class.forName(m.group(1).replace('/', '.')).getMethods()) {
                if (candidate.getName().equals(m.group(2)) && candidate.getParameterCount() == args.length) method = candidate;
            }
            if (method == null) throw new NoSuchMethodException(call);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Only int parameters are converted, after trimming. Others get the raw text with
                // its spaces, so (a, b) passes " b", and a parameter of another type makes invoke
                // throw IllegalArgumentException.
                values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i].trim()) : args[i];
            }
            System.out.println("> " + call.trim());
            // The null target means only static methods work; an instance method makes invoke
            // throw NullPointerException.
            Object result = method.invoke(null, values);
            // Posted callbacks print before the return value line.
            shadowOf(Looper.getMainLooper()).idle();
            if (method.getReturnType() != void.class) System.out.println("= " + result);
            // Each call takes one recorded start, so at most one started activity is printed per
            // call.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) System.out.println("started " + started);
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is checked, and it is clicked only if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " [OK]");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
    }
}
