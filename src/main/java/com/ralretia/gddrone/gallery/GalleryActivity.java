/*
 * Shows the picture or video files found in the app's storage folders as a grid, and lets the user
 * open, select, delete or share them. Each resume starts a FileTask that scans the folders off the
 * UI thread, sorts the .jpg and .mp4 paths into separate lists, copies one of them into the grid
 * list according to tachApp.isPic, and sorts all three newest first. Its onPostExecute then swaps
 * those lists into the activity's fields and loads the grid list into ListAdapter. A long press
 * toggles select mode, in which taps flip selection and the trash and export buttons act on the
 * selected items. Outside select mode a tap opens ImagePagerActivity over jpgList or
 * PlayMp4Activity for one path, and onPause hands videoList to the application object.
 */
package com.ralretia.gddrone.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.TachApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class GalleryActivity extends Activity implements View.OnClickListener {
    public final static String TAG = "GalleryActivity";
    private LinearLayout backLayout, trashLayout, cancelLayout,exportLayout;
    private TextView nothingTv;
    private ListAdapter listAdapter;
    private LinearLayout searchLayout;
    private GridView gridView;
    private TachApplication tachApp;
    /**
     * True while select mode is on; only longClickVisible flips it, and it sets the adapter's flag
     * to match at the same time.
     */
    private boolean isLongClick;
    /**
     * FileTask.onPostExecute replaces these three lists on every scan; jpgList and videoList hold
     * every match found, while arrayList holds only the kind the grid shows.
     */
    private List<String> videoList;
    private ArrayList<String> jpgList;
    private List<String> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        // Empty lists are created up front so that an onPause before the first scan finishes
        // passes an empty list rather than null.
        arrayList = new ArrayList<String>();
        jpgList = new ArrayList<String>();
        videoList = new ArrayList<String>();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        // A fresh scan on each resume picks up files that were added or deleted while another
        // screen was in front; the fields only change when the task finishes.
        new FileTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
        // If the scan started in onResume has not finished, this is still the list from the
        // previous scan.
        tachApp.setVideoPath(videoList);
    }

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        trashLayout = (LinearLayout) findViewById(R.id.trash_layout);
        trashLayout.setOnClickListener(this);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        cancelLayout.setOnClickListener(this);
        exportLayout = (LinearLayout) findViewById(R.id.export_layout);
        exportLayout.setOnClickListener(this);

        nothingTv = (TextView) findViewById(R.id.nothing_tv);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        gridView = (GridView) findViewById(R.id.gridview);
        listAdapter = new ListAdapter(getApplicationContext());
        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In select mode a tap only toggles the item's selection and never opens it.
                if (isLongClick) {
                    GalleryInfo info = listAdapter.getItem(position);
                    info.setSelect();

                    // The boolean overload adds one when the item has just become selected and
                    // subtracts one when it was cleared, e.g. select two items and clear one and
                    // the count is 1.
                    listAdapter.setSelectCount(listAdapter.getItem(position).isSelect());
                    // Only the tapped cell's check image is changed here, so the whole grid is not
                    // redrawn.
                    ImageView photoSelect = (ImageView) view.findViewById(R.id.selet_img);
                    photoSelect.setImageResource(
                            info.isSelect() ? R.drawable.gallery_select_true : R.drawable.gallery_select_false);
                } else {
                    // Any path containing ".jpg" is opened as a picture; every other path goes to
                    // the video player.
                    if (listAdapter.getItem(position).getPath().contains(".jpg")) {
                        Log.d(TAG, "position:" + listAdapter.getItem(position).getPath() +
                                " indexOf" + jpgList.indexOf(listAdapter.getItem(position).getPath()));
                        // The pager gets the whole jpgList, sorted newest first like the grid,
                        // together with the tapped path's index in it, so it opens on the tapped
                        // picture.
                        imageBrower(jpgList.indexOf(listAdapter.getItem(position).getPath()), jpgList);
                    } else {
                        Intent intent = new Intent(GalleryActivity.this, PlayMp4Activity.class);
                        intent.putExtra("path", listAdapter.getItem(position).getPath());
                        startActivity(intent);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemLongClick:");
                // Returning true consumes the long press, so no item click fires for the same
                // touch.
                longClickVisible();
                return true;
            }
        });
    }

    protected void imageBrower(int position, ArrayList<String> imageUrls) {
        Log.d(TAG, "position:" + position);
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, imageUrls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        startActivity(intent);
    }

    /**
     * Both entering and leaving select mode clear every selection and reset the count to 0, so a
     * new selection always starts empty; INVISIBLE keeps the buttons' space in the layout.
     */
    public void longClickVisible() {
        isLongClick = !isLongClick;
        trashLayout.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
        cancelLayout.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
        exportLayout.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);

        listAdapter.setSelectAll(false);
        listAdapter.setLongClick(isLongClick);
        listAdapter.setSelectCount(0);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.trash_layout:
                // With nothing selected the trash button does nothing.
                if (listAdapter.getSelectCount() > 0) {
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        if (listAdapter.getItem(i).isSelect()) {
                            File file = new File(listAdapter.getItem(i).getPath());
                            // A selected item whose file no longer exists is not removed and stays
                            // in the grid.
                            if (file.exists()) {
                                file.delete();
                                // Sends the media scanner the deleted path so that the system
                                // media index drops it.
                                mediaScanner(file);
                                // The lists are cleared by value, so the picture pager and the
                                // video list passed on in onPause no longer contain the deleted
                                // path.
                                jpgList.remove(listAdapter.getItem(i).getPath());
                                videoList.remove(listAdapter.getItem(i).getPath());
                                listAdapter.remove(i);
                                // Removing an item shifts the later items down by one, so i steps
                                // back to check the item now at slot i; e.g. with items 2 and 3
                                // selected, 2 is deleted, i goes back to 1, and the loop's
                                // increment lands on the old item 3.
                                i = i - 1;
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    // Leaving select mode here also clears the flags on any selected items that
                    // were not deleted.
                    longClickVisible();
                    if (listAdapter.getCount() < 1) {
                        nothingTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.cancel_layout:
                longClickVisible();
                break;
            case R.id.export_layout:
                if (listAdapter.getSelectCount() > 0) {
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        if (listAdapter.getItem(i).isSelect()) {
                            File file = new File(listAdapter.getItem(i).getPath());
                            if (file.exists()) {
                                // Each selected file that exists opens its own share chooser, with
                                // empty text.
                                shareMsg("share", "", file.getPath());
                            }
                        }
                    }
                    longClickVisible();
                    if (listAdapter.getCount() < 1) {
                        nothingTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /*
     * 文件删除系统索引同步
     */
    private void mediaScanner(File file) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to rescan that one
        // path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /*
     * 获取视频时长
     */
    public static long getFileDuration(String filePath) {
        // Returns the duration in milliseconds, or 0 whenever the file cannot be opened or read;
        // the retriever is released in every case.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        long time = 0;
        try (FileInputStream in = new FileInputStream(filePath)) {
            mmr.setDataSource(in.getFD());
            // extractMetadata returns null when there is no duration key, and Long.parseLong(null)
            // throws NumberFormatException, which the RuntimeException branch catches, so time
            // stays 0.
            time = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    public long lastModified(String path) {
        // File.lastModified gives 0 for a file that does not exist, so the comparators below sort
        // such paths as the oldest.
        return new File(path).lastModified();
    }

    // android调用其他应用，分享功能接口
    public void shareMsg(String activityTitle, String msgText, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no file path, only plain text is shared.
        if (filePath == null || filePath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(filePath);
            Log.i(TAG, filePath);
            Log.i(TAG, "low:" + filePath.toLowerCase());
            // The type is the segment after the first dot of the lowercased path, e.g.
            // "/sdcard/a/b.JPG" becomes "jpg", which isPic and the mp4 test compare against.
            String type = filePath.toLowerCase().split("\\.")[1];
            String[] fileStr = filePath.split("/");
            Log.d(TAG, "fileName:" + fileStr[fileStr.length - 1]);
            Log.i(TAG, "suffix:" + type);
            if (f.exists() && f.isFile() && isPic(type)) {
                intent.setType("image/jpg");
                Uri uri;
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(f);
                } else {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);    //添加这一句表示对目标应用临时授权该Uri所代表的文件

                    // The authority string must match the FileProvider that the app declares in
                    // its manifest, or getUriForFile throws.
                    uri = FileProvider.getUriForFile(this, "com.ralretia.gddrone.gd75.fileProvider", f);
                    Log.d(TAG, "uri:" + uri.toString());
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else if (f.exists() && f.isFile() && type.equals("mp4")) {
                intent.setType("video/*");
                Uri uri;
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(f);
                } else {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    uri = FileProvider.getUriForFile(this, "com.ralretia.gddrone.gd75.fileProvider", f);
                    Log.d(TAG, "uri:" + uri.toString());
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, msgText); // 分享的内容
        startActivity(Intent.createChooser(intent, activityTitle)); // 目标应用选择对话框的标题
    }

    private boolean isPic(String type) {
        // The comparison is case sensitive, which works because shareMsg lowercases the path
        // before taking the type.
        return type.equals("jpg") || type.equals("jpeg") || type.equals("png");
    }

    /**
     * Wraps each path in a GalleryInfo that carries its selection flag, and keeps the select count
     * and the select-mode flag that getView passes to every cell.
     */
    class ListAdapter extends BaseAdapter {
        private List<GalleryInfo> arrayList = new ArrayList<GalleryInfo>();
        /**
         * Callers keep this count up to date; neither setSelectAll nor remove changes it.
         */
        private int selectCount = 0;
        private Context context;
        private boolean mIsLongCLick;

        public ListAdapter(Context context) {
            this.context = context;
        }

        public void setLongClick(boolean isLongClick) {
            this.mIsLongCLick = isLongClick;
        }

        public void setArrayList(List<GalleryInfo> arrayList) {
            this.arrayList = arrayList;
        }

        /**
         * 全选/取消全选
         *
         * @param isCheck 是否选中
         */
        public void setSelectAll(boolean isCheck) {
            // Sets the flag on every item but leaves selectCount as it is, which is why
            // longClickVisible resets the count right after.
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setSelect(isCheck);
            }
        }

        /**
         * 文件数据特殊方法
         *
         * @param pathList 文件数据
         */
        public void setPathList(List<String> pathList) {
            // Rebuilding the list from paths replaces every GalleryInfo, so any selection from
            // before the rescan is lost.
            arrayList.clear();
            for (int i = 0; i < pathList.size(); i++) {
                GalleryInfo info = new GalleryInfo();
                info.setPath(pathList.get(i));
                arrayList.add(info);
            }
        }

        public int getSelectCount() {
            return selectCount;
        }

        public void setSelectCount(int count) {
            this.selectCount = count;
        }

        public void setSelectCount(boolean isCheck) {
            this.selectCount = isCheck ? this.selectCount + 1 : this.selectCount - 1;
        }

        public List<GalleryInfo> getArrayList() {
            return arrayList;
        }

        /**
         * Callers must call notifyDataSetChanged afterwards for the grid to redraw.
         */
        public void remove(int position) {
            arrayList.remove(position);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public GalleryInfo getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_list_item, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                // Returns the holder stored as the view's tag, or builds a new one that looks up
                // the child views again.
                holder = ViewHolder.getFromView(convertView);
            }

            GalleryInfo photoInfo = getItem(position);
            // context is the application context that initView passes in; render uses it for the
            // Glide load.
            holder.render(context, photoInfo, mIsLongCLick);

            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView photoView, seletImg;
        RelativeLayout bottomLayout;
        private SimpleDateFormat sdf;
        TextView timeTv;

        public ViewHolder(View view) {
            bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
            photoView = (ImageView) view.findViewById(R.id.title_img);
            seletImg = (ImageView) view.findViewById(R.id.selet_img);
            // "mm:ss" shows minutes and seconds of a millisecond value, e.g. 75000 ms prints
            // "01:15", and the 0 from an unreadable file prints "00:00".
            sdf = new SimpleDateFormat("mm:ss");
            // durations are formatted as offsets from the epoch, so the zone must not shift them
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public static ViewHolder getFromView(View view) {
            Object holder = view.getTag();
            if (holder instanceof ViewHolder) {
                return (ViewHolder) holder;
            }
            return new ViewHolder(view);
        }

        public void render(Context context, GalleryInfo photoInfo, boolean isLongClick) {
            // The placeholder stays in the cell until Glide has loaded the file.
            Glide.with(context)
                    .load(Uri.fromFile(new File(photoInfo.getPath())))
                    .placeholder(R.drawable.gallery_load_wait)
                    .into(photoView);

            // Pictures hide the bar at the bottom of the cell; for videos the duration is read on
            // the UI thread each time the cell is bound.
            if (photoInfo.getPath().endsWith("jpg")) {
                bottomLayout.setVisibility(View.INVISIBLE);
            } else if (photoInfo.getPath().endsWith("mp4")) {
                Log.d(TAG, "photoInfo.getPath()):" + photoInfo.getPath());

                timeTv.setText(sdf.format(getFileDuration(photoInfo.getPath())));
                bottomLayout.setVisibility(View.VISIBLE);
            }

            seletImg.setImageResource(
                    photoInfo.isSelect() ? R.drawable.gallery_select_true : R.drawable.gallery_select_false);
            // The check image shows only in select mode, but its drawable is always set to the
            // current selection state.
            seletImg.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class FileTask extends AsyncTask<Void, Integer, Integer> {
        // The scan fills lists of its own, and onPostExecute hands them to the screen on the UI
        // thread, so the lists that the screen and the application read never change off it.
        private final List<String> arrayList = new ArrayList<String>();
        private final ArrayList<String> jpgList = new ArrayList<String>();
        private final List<String> videoList = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the scan starts: it hides the empty message and shows
            // the searching layout.
            nothingTv.setVisibility(View.INVISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.d(TAG,"doInBackground");
            DevMountInfo info = DevMountInfo.getInstance(GalleryActivity.this);

            // Each available root, internal and external, is scanned in two subfolders,
            // getDirFile(true) and getDirFile(false), each under getMainDirFile.
            if (DevMountInfo.internalAvailable() || DevMountInfo.externalAvailable()) {
                if (DevMountInfo.internalAvailable()) {
                    File defaultFile = new File(info.getInternalPath()
                            + File.separator + info.getMainDirFile()
                            + File.separator + info.getDirFile(true));
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // so the check keeps the loop from running on null.
                    if (defaultFile.exists() && defaultFile.listFiles() != null) {
                        File[] photo_files = defaultFile.listFiles();
                        for (int i = 0; i < photo_files.length; i++) {
                            Log.d(TAG, "internalAvailable:" + photo_files[i].getAbsolutePath());
                            // Files are sorted by substring, not by extension; ".jpg" is tested
                            // first, so a path containing both goes to jpgList, and any other file
                            // is skipped.
                            if (photo_files[i].getAbsolutePath().contains(".jpg")) {
                                jpgList.add(photo_files[i].getAbsolutePath());
                            } else if (photo_files[i].getAbsolutePath().contains(".mp4")) {
                                videoList.add(photo_files[i].getAbsolutePath());
                            }
                        }
                    }

                    File defaultFile2 = new File(info.getInternalPath()
                            + File.separator + info.getMainDirFile()
                            + File.separator + info.getDirFile(false));
                    if (defaultFile2.exists() && defaultFile2.listFiles() != null) {
                        File[] photo_files = defaultFile2.listFiles();
                        for (int i = 0; i < photo_files.length; i++) {
                            Log.d(TAG, "internalAvailable:" + photo_files[i].getAbsolutePath());
                            if (photo_files[i].getAbsolutePath().contains(".jpg")) {
                                jpgList.add(photo_files[i].getAbsolutePath());
                            } else if (photo_files[i].getAbsolutePath().contains(".mp4")) {
                                videoList.add(photo_files[i].getAbsolutePath());
                            }
                        }
                    }
                }

                if (DevMountInfo.externalAvailable()) {
                    File defaultFile = new File(info.getExternalPath() + File.separator + info.getMainDirFile() + File.separator + info.getDirFile(true));
                    if (defaultFile.exists() && defaultFile.listFiles() != null) {
                        File[] photo_files = defaultFile.listFiles();
                        Log.e(TAG, "externalAvailable:" + photo_files.length);
                        for (int i = 0; i < photo_files.length; i++) {
                            if (photo_files[i].getAbsolutePath().contains(".jpg"))
                                jpgList.add(photo_files[i].getAbsolutePath());
                            else if (photo_files[i].getAbsolutePath().contains(".mp4"))
                                videoList.add(photo_files[i].getAbsolutePath());
                        }
                    }

                    File defaultFile2 = new File(info.getExternalPath()
                            + File.separator + info.getMainDirFile()
                            + File.separator + info.getDirFile(false));
                    if (defaultFile2.exists() && defaultFile2.listFiles() != null) {
                        File[] photo_files = defaultFile2.listFiles();
                        Log.e(TAG, "externalAvailable:" + photo_files.length);
                        for (int i = 0; i < photo_files.length; i++) {
                            if (photo_files[i].getAbsolutePath().contains(".jpg"))
                                jpgList.add(photo_files[i].getAbsolutePath());
                            else if (photo_files[i].getAbsolutePath().contains(".mp4"))
                                videoList.add(photo_files[i].getAbsolutePath());
                        }
                    }

                }
            }
            // Only the kind chosen by isPic fills the grid, but both lists stay filled, so the
            // picture pager and onPause still get every match.
            if (tachApp.isPic) {
                for (int i = 0; i < jpgList.size(); i++) {
                    arrayList.add(jpgList.get(i));
                }
            } else {
                for (int i = 0; i < videoList.size(); i++) {
                    arrayList.add(videoList.get(i));
                }
            }
            Log.e(TAG, "===> files:" + arrayList);
            // Each compare reads both files' timestamps from disk again; newer files come first.
            Collections.sort(jpgList, new Comparator<String>() {
                @Override
                public int compare(String file, String newFile) {
                    // Equal timestamps compare as 0, as the comparator contract asks.
                    return Long.compare(lastModified(newFile), lastModified(file));  //降序排列
                }
            });
            Collections.sort(videoList, new Comparator<String>() {
                @Override
                public int compare(String file, String newFile) {
                    return Long.compare(lastModified(newFile), lastModified(file));  //降序排列
                }
            });
            Collections.sort(arrayList, new Comparator<String>() {
                @Override
                public int compare(String file, String newFile) {
                    return Long.compare(lastModified(newFile), lastModified(file));  //降序排列
                }
            });
            // The grid size tells onPostExecute whether to show the grid or the empty message.
            return arrayList.size();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The swap happens on the UI thread, after the background work has finished with these
            // lists.
            GalleryActivity.this.arrayList = arrayList;
            GalleryActivity.this.jpgList = jpgList;
            GalleryActivity.this.videoList = videoList;
            if (integer > 0) {
                Log.e(TAG, "listAdapter");
                listAdapter.setPathList(arrayList);
                listAdapter.notifyDataSetChanged();
                nothingTv.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            } else {
                Log.e(TAG, "nothingTv setVisibility");
                // An empty scan still loads the adapter, so items from an earlier scan are cleared
                // from the grid.
                listAdapter.setPathList(arrayList);
                listAdapter.notifyDataSetChanged();
                nothingTv.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
