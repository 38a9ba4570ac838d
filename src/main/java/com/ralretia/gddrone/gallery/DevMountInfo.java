/*
 * Finds writable storage volumes through reflective calls on StorageManager and the volume objects
 * it returns, and keeps one internal and one external directory path in static fields. getInstance
 * creates the single instance and, while no external path has been found, reruns init on every
 * call. init lists mounted, writable volumes, sorts them into removable and non-removable, and
 * confirms each candidate by creating and deleting a test file. The static space queries read
 * those paths with StatFs, so they return ERROR or false until a matching path has been set.
 * getMemoryAvailable combines both checks to pick a directory with enough room.
 */
package com.ralretia.gddrone.gallery;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DevMountInfo
{
    private static final String TAG = "DevMountInfo";

    /**
     * Returned by the size queries when the matching path is unset; bigDecimal turns it into 0, so
     * it never passes the space checks.
     */
    private static final int ERROR = -1;

    /**
     * Static so the static space checks can read it; set only by init, where each later matching
     * volume overwrites the one found before.
     */
    private static String externalPath;

    private static String internalPath;

    private static DevMountInfo INSTANCE = null;

    /*********************************
     * 内部类，在内存总存储卡的信息
     *********************************/
    public class StorageInfo
    {
        /**
         * Set by listAvaliableStorage only for volumes it finds mounted.
         */
        public boolean isRemoveable;

        public String path;

        public String state;

        public StorageInfo(String path)
        {
            this.path = path;
        }

        // 是否已挂载
        public boolean isMounted()
        {
            // Compares against a literal state string, so a null state, left when the state lookup
            // fails, counts as not mounted.
            return "mounted".equals(state);
        }

    }

    /**
     * 通过反射StorageManager的getVolumePaths方法获取所有存储路径
     */
    public class StorageList
    {
        /**
         * Looked up once by reflection in the constructor and reused by each getVolumePaths call.
         */
        private Method mMethodGetPaths;

        private StorageManager mStorageManager;

        private Context mContext;

        public StorageList(Context context)
        {
            this.mContext = context;
            if (this.mContext != null)
            {
                mStorageManager = (StorageManager) this.mContext.getSystemService(Context.STORAGE_SERVICE);
                try
                {
                    mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }

            }

        }

        public String[] getVolumePaths()
        {
            try
            {
                // Invoked on the StorageManager fetched in the constructor; any of the three
                // caught failures yields null instead of an array.
                return (String[]) mMethodGetPaths.invoke(mStorageManager);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * --------单例模式------------
     * @param context
     * @return
     */
    public static DevMountInfo getInstance(Context context)
    {
        // The class lock makes creation and the init retry atomic across threads. On a device with
        // no matching removable volume, externalPath stays null, so every call rescans the volumes
        // and rewrites the internal path.
        synchronized (DevMountInfo.class)
        {
            if (INSTANCE == null)
            {
                INSTANCE = new DevMountInfo(context);
            }
            if (externalPath == null)
            {
                INSTANCE.init(context);
            }
            return INSTANCE;
        }
    }

    private ArrayList<StorageInfo> storageArrayList = new ArrayList<>();

    private StorageList list;

    private Context context;

    private DevMountInfo(Context context)
    {

    }

    /**
     * 获得当前联机的StorageInfo数组
     * 通过反射StorageManager的getVolumeList获得StorageVolume对象的数组
     * 利用循环和反射，将所有StorageVolume对象封装成StorageInfo对象，并放入一个ArrayList中
     * @param context
     * @return
     */
    public List listAvaliableStorage(Context context)
    {
        // Reflection failures are caught at the end, so the caller gets whatever volumes were
        // collected before the failure, possibly none.
        ArrayList list = new ArrayList();

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try
        {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            // A null result skips the loop and leaves the list empty.
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
            if (volumes != null)
            {
                for (int i = 0; i < volumes.length; i++)
                {
                    Object result = volumes[i];

                    Method getPath = result.getClass().getMethod("getPath");
                    String path = (String) getPath.invoke(result);
                    StorageInfo info = new StorageInfo(path);
                    Log.e(TAG, "info.path = " + info.path);
                    File file = new File(info.path);
                    Log.e(TAG, "file.exists() = " + file.exists());
                    Log.e(TAG, "file.isDirectory() = " + file.isDirectory());
                    Log.e(TAG, "file.canWrite() = " + file.canWrite());
                    // Only existing, writable directories go on to the state check; the rest are
                    // dropped without reading isRemovable.
                    if (file.exists() && file.isDirectory() && file.canWrite())
                    {
                        Method isRemovable = result.getClass().getMethod("isRemovable");
                        try
                        {
                            // A failure here is caught locally, so one volume's state lookup
                            // cannot abort the whole scan. The state then stays null, and
                            // isMounted makes the loop skip that volume.
                            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
                            info.state = (String) getVolumeState.invoke(storageManager, info.path);
                            Log.e(TAG, "info.path11 = " + info.path);
                            Log.e(TAG, "info.state = " + info.state);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (info.isMounted())
                        {
                            info.isRemoveable = (Boolean) isRemovable.invoke(result);
                            Log.e(TAG, "info.path222 = " + info.path);
                            Log.e(TAG, "info.state = " + info.state);
                            Log.e(TAG, "info.isRemoveable = " + info.isRemoveable);
                            list.add(info);
                        }
                    }
                }
            }
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        list.trimToSize();
        return list;
    }

    public boolean init(Context context)
    {
        // listAvaliableStorage adds only StorageInfo objects, which this cast relies on.
        this.storageArrayList = (ArrayList<StorageInfo>) listAvaliableStorage(context);

        for (int i = 0; i < this.storageArrayList.size(); i++)
        {
            Log.e(TAG, "init" + this.storageArrayList.get(i).isRemoveable);
            if (this.storageArrayList.get(i).isRemoveable)
            {
                String path = this.storageArrayList.get(i).path;
                // Removable volumes count as external only when their path contains "sd"; any
                // other removable volume is ignored.
                if (path.contains("sd"))
                {
                    externalPath = isWrite(path);
                }
            }
            else
            {
                // isWrite returns null when the write test throws, so a later unwritable internal
                // volume can clear a path found earlier.
                internalPath = isWrite(this.storageArrayList.get(i).path);
            }
        }
        Log.e(TAG, "internalPath = " + internalPath);
        Log.e(TAG, "externalPath = " + externalPath);
        // Returns true even when neither path was found.
        return true;
    }

    /**
     * 测试路径是否能创建文件
     * @param path
     * @return
     */
    public String isWrite(String path)
    {
        Log.e(TAG, "isWrite");
        if (path == null)
            return null;
        // The test file sits directly in the volume root. A file that already exists is taken as
        // proof of writability, and no new write is attempted.
        String filePath = path + File.separator + "isFVPWrite_test.text";
        File file = new File(filePath);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (Exception e)
            {
                Log.e(TAG, "createNewFile e:" + e.toString());
                return null;
            }
            finally
            {
                // The finally block removes the test file whether creation succeeded or threw, so
                // nothing is left on the volume.
                if (file.exists())
                    file.delete();
            }
        }
        // Returns the path unchanged on success, so callers can assign the result directly, as
        // init does.
        return path;
    }

    public String getInternalPath()
    {
        return internalPath;
    }

    public String getExternalPath()
    {
        return externalPath;
    }

    /**
     * External storage takes priority over internal; null means neither has enough free space for
     * the chosen mode.
     */
    public String getMemoryAvailable(boolean lowMode)
    {
        if (externalAvailable(lowMode))
            return externalPath;
        if (internalAvailable(lowMode))
            return internalPath;
        return null;
    }

    public static boolean externalAvailable(boolean lowMode)
    {
        if (!TextUtils.isEmpty(externalPath))
        {
            if (lowMode)
            {
                // Thresholds are in whole megabytes: at least 1 MB in low mode, otherwise at least
                // 150 MB.
                return bigDecimal(getAvailableExternalMemorySize()) >= 1;
            }

            return bigDecimal(getAvailableExternalMemorySize()) >= 150;
        }

        return false;
    }

    public static boolean externalAvailable()
    {
        if (!TextUtils.isEmpty(externalPath))
        {
            return true;
        }

        return false;
    }

    public static boolean internalAvailable()
    {
        if (!TextUtils.isEmpty(internalPath))
        {
            return true;
        }

        return false;
    }

    public static boolean internalAvailable(boolean lowMode)
    {
        if (!TextUtils.isEmpty(internalPath))
        {
            if (lowMode)
            {
                return bigDecimal(getAvailableInternalMemorySize()) >= 1;
            }

            return bigDecimal(getAvailableInternalMemorySize()) >= 150;
        }

        return false;
    }

    private static float bigDecimal(long l)
    {
        // Integer division drops the remainder before BigDecimal sees it, so the two-decimal scale
        // always ends in .00. For example, 1,572,864 bytes gives 1 MB and 1.0, and ERROR (-1)
        // gives 0 and 0.0.
        long mb = l / 1024 / 1024;
        Log.d(TAG, "bigDecimal:" + l + " setScale:" + new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static long getAvailableInternalMemorySize()
    {
        // 获取内存存储空间的可用容量
        long size = ERROR;
        if (!TextUtils.isEmpty(internalPath))
        {
            StatFs stat = new StatFs(internalPath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free space is available blocks times block size; for example, 1,000 blocks of 4,096
            // bytes give 4,096,000 bytes. Both factors are held as long, so the product is
            // computed in 64 bits.
            size = availableBlocks * blockSize;
        }
        return size;
    }

    public static long getTotalInternalMemorySize()
    {
        // 获取内存存储空间的总容量
        long size = ERROR;
        if (!TextUtils.isEmpty(internalPath))
        {
            StatFs stat = new StatFs(internalPath);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Same computation as the available size, but over every block of the file system
            // rather than only the free ones.
            size = totalBlocks * blockSize;
        }
        return size;
    }

    public static long getAvailableExternalMemorySize()
    {
        // 获取sdcard可用容量
        long size = ERROR;
        if (!TextUtils.isEmpty(externalPath))
        {
            StatFs stat = new StatFs(externalPath);
            long blockSize = stat.getBlockSize();

            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        }

        return size;
    }

    public static long getTotalExternalMemorySize()
    {
        // 获取sdcard总容量
        long size = ERROR;
        if (!TextUtils.isEmpty(externalPath))
        {
            StatFs stat = new StatFs(externalPath);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        }
        return size;
    }

    /****************文件夹或者文件名***************/
    public String getDirFile(boolean isImage)
    {
        // Returns one of two fixed folder names, chosen by isImage.
        if (isImage)
        {
            return "Image";
        }
        return "Video";
    }

    public String getMainDirFile()
    {
        return "GDDrone";
    }

}
