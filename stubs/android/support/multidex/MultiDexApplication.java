package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the multidex support library's MultiDexApplication, which no registry here serves.
 * On the JVM every class is on one class path, so there is nothing to split or install.
 */
public class MultiDexApplication extends Application {
}
