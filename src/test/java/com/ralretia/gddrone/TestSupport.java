package com.ralretia.gddrone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import cn.evnenex.cameraboardlib.callback.CameraBoardCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import standin.CameraBoardStandIn;

/** What the phone, its system and the drone would do for the app in these tests. */
public class TestSupport {
    /**
     * One instance serves every test in the JVM. It is started once and never stopped.
     */
    private static CameraBoardStandIn board;

    /** The camera-board stand-in on this machine, one for the whole run, as the one board. */
    public static synchronized CameraBoardStandIn board() throws Exception {
        // Synchronized so two callers cannot start two instances.
        if (board == null) {
            board = new CameraBoardStandIn(5200);
            board.start();
        }
        return board;
    }

    /** Wi-Fi up, with this machine's loopback address as the phone's. */
    public static void wifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The app reads the phone's address from WifiInfo, so loopback keeps its traffic on this
        // machine.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Both WifiManager and ConnectivityManager report Wi-Fi, so a check through either one
        // sees a connection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** A mounted, writable, non-removable storage volume with room, as DevMountInfo looks for. */
    public static File storage() throws Exception {
        File root = Files.createTempDirectory("volume").toFile();
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // Clears the default volumes so the one created here is the only one listed.
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("volume", root, "volume",
                UserHandle.getUserHandleForUid(0), "mounted").setIsRemovable(false).build());
        // Counts are in blocks: 1 << 20 = 1048576 in total, 1 << 19 = 524288 free and available,
        // which is half the volume.
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        return root;
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is wall-clock time because work on other threads advances in real time, not
        // in looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The 20 ms pause between rounds gives other threads time to post their results.
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts a new TachApplication on the same base context, as a new process would. */
    public static TachApplication startNewApplication() throws Exception {
        TachApplication app = new TachApplication();
        // attachBaseContext is protected, so reflection calls it as the framework does before
        // onCreate.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        // This reuses the running application's base context, so preferences written earlier are
        // visible to the new instance.
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        return app;
    }

    /** Runs action; true when it called System.exit, which is stopped so the test JVM lives on. */
    @SuppressWarnings("removal")
    public static boolean exitBlocked(Runnable action) {
        // The previous manager is restored in finally, even if the action throws something else.
        SecurityManager previous = System.getSecurityManager();
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Throwing is what stops the exit. The flag records that an exit was attempted.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // Any SecurityException from the action is swallowed here. The result depends only on
            // the flag.
            action.run();
        } catch (SecurityException e) {
            // the stopped exit
        } finally {
            System.setSecurityManager(previous);
        }
        return exited[0];
    }

    /** A CameraBoardCallback that keeps what the library hands it. */
    public static class Recorder implements CameraBoardCallback {
        /**
         * Fields are volatile so values written from another thread are seen by the test thread.
         */
        public volatile int connects, disconnects, frames;
        public volatile byte[] nv21, status;
        public volatile boolean is720p;
        public volatile String channel, size;

        public void videoData(Bitmap bitmap) {
        }

        public void yuvVideoData(byte[] y, byte[] uv) {
        }

        public void nv21VideoData(byte[] data, boolean key, boolean hd) {
            // Only the latest frame is kept.
            nv21 = data;
            is720p = hd;
            frames++;
        }

        public void disconnect() {
            disconnects++;
        }

        public void tcpConnectSuccess() {
            connects++;
        }

        public void videoSizeChanged(String s) {
            size = s;
        }

        public void wifiChannelChanged(String ch) {
            channel = ch;
        }

        public void flightStatus(byte[] data) {
            status = data;
        }
    }
}
