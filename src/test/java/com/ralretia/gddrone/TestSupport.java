package com.ralretia.gddrone;

import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.security.Permission;

/** What the phone and its system would do for the app: a fresh app start, a stopped exit. */
public class TestSupport {

    /** Starts a new TachApplication on the same base context, as a new process would. */
    public static TachApplication startNewApplication() throws Exception {
        TachApplication app = new TachApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        return app;
    }

    /** Runs action; true when it called System.exit, which is stopped so the test JVM lives on. */
    @SuppressWarnings("removal")
    public static boolean exitBlocked(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the stopped exit
        } finally {
            System.setSecurityManager(previous);
        }
        return exited[0];
    }
}
