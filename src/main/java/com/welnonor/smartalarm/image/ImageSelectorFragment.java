/*
 * Lets the user pick up to maxCount JPEG or PNG images from MediaStore, or take a new photo, and
 * returns the chosen file paths to the requester. onCreate reads the request code and limit,
 * onActivityCreated sets up the toolbar and views, and onResume starts loader 0 for all images.
 * onLoadFinished fills the grid and, on the first load only, groups the images by parent directory
 * for the folder popup. Grid taps toggle entries in the shared selectedPaths list, which drives
 * the preview label and the done counter. The camera cell asks for CAMERA permission, captures
 * into a temp file, then scans that file and reloads.
 */
package com.welnonor.smartalarm.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.image.selector.adapter.FolderAdapter;
import com.welnonor.smartalarm.image.selector.adapter.ImageGridAdapter;
import com.welnonor.smartalarm.image.selector.bean.ImageFolder;
import com.welnonor.smartalarm.image.selector.bean.ImageItem;
import com.welnonor.smartalarm.image.selector.util.ImageFileUtils;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.squareup.picasso.Picasso;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.tb_image_select)
    BaseToolBar mToolbar;
    @BindView(R.id.gv_image_select)
    GridView mGridView;
    @BindView(R.id.btn_category_image_select)
    TextView mCategoryText;
    @BindView(R.id.btn_image_select_preview)
    Button mPreviewBtn;
    @BindView(R.id.footer_image_select)
    View mPopupAnchorView;

    /**
     * Serves both as the request code given to deliverResult and, as a string, as the key of the
     * returned path list.
     */
    private int requestCode;
    private int resultCode;
    private Intent resultIntent;
    /**
     * The selected absolute paths, shared by the grid handler, toolbar counter and result
     * delivery; initViews replaces it with an empty list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    private ArrayList<ImageFolder> folders = new ArrayList<>();
    /**
     * Overwritten in onCreate by IMAGE_COUNT; Bundle.getInt yields 0 when that key is absent.
     */
    private int maxCount = 9;
    private ImageGridAdapter gridAdapter;
    private FolderAdapter folderAdapter;
    private ListPopupWindow folderPopup;
    /**
     * Lets folders be built only during the first finished load; later reloads refresh the grid
     * but leave the folder list as it was.
     */
    private boolean foldersLoaded = false;
    /**
     * When true the grid shows a camera cell at position 0 in the all-images view.
     */
    private boolean showCamera = true;

    public static ImageSelectorFragment newInstance(int requestCode, int imageCount) {
        ImageSelectorFragment fragment = new ImageSelectorFragment();

        Bundle args = new Bundle();
        args.putInt("REQUEST_CODE", requestCode);
        args.putInt("IMAGE_COUNT", imageCount);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * op 1 toggles the item in the selection, and op 0 finishes right away with that image.
     * Selecting when the list already holds maxCount paths (e.g. 9 of 9) only shows the limit
     * toast.
     */
    private void handleImageSelect(ImageItem imageItem, int op) {
        if (imageItem == null) {
            return;
        }
        if (op == 1) {
            if (selectedPaths.contains(imageItem.path)) {
                selectedPaths.remove(imageItem.path);
                if (selectedPaths.size() != 0) {
                    mPreviewBtn.setEnabled(true);
                    // With 3 paths left, the label reads the preview text followed by "(3)".
                    mPreviewBtn.setText(getResources().getString(R.string.image_select_preview) + "(" + selectedPaths.size() + ")");
                } else {
                    mPreviewBtn.setEnabled(false);
                    mPreviewBtn.setText(R.string.image_select_preview);
                }
                // The path is already gone here, so removeSelected only refreshes the done
                // counter.
                removeSelected(imageItem.path);
            } else {
                if (maxCount == selectedPaths.size()) {
                    Toast.makeText(getHostActivity(), R.string.image_select_msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedPaths.add(imageItem.path);
                mPreviewBtn.setEnabled(true);
                mPreviewBtn.setText(getResources().getString(R.string.image_select_preview) + "(" + selectedPaths.size() + ")");
                // The path was just added, so addSelected's contains check skips a second add and
                // only updates the toolbar.
                addSelected(imageItem.path);
            }

            gridAdapter.select(imageItem);
        } else if (op == 0) {
            // Appends this path to the current selection and returns the whole list.
            finishWithImage(imageItem.path);
        }
    }

    private void initGridView() {

        folderAdapter = new FolderAdapter(getHostActivity());
        gridAdapter = new ImageGridAdapter(getHostActivity(), showCamera, 4);
        gridAdapter.showSelectIndicator(true);
        mGridView.setAdapter(gridAdapter);

        // With the camera cell shown, position 0 starts the camera flow and every other position
        // is an image.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gridAdapter.isShowCamera()) {
                    if (position == 0) {
                        requestCameraPermission();
                    } else {
                        ImageItem imageItem = (ImageItem) parent.getAdapter().getItem(position);
                        handleImageSelect(imageItem, 1);
                    }
                } else {
                    ImageItem imageItem = (ImageItem) parent.getAdapter().getItem(position);
                    handleImageSelect(imageItem, 1);
                }
            }
        });

        // Pauses Picasso loads tagged with this fragment's tag during a fling and resumes them
        // once scrolling slows or stops, so a fast fling doesn't start loads for cells that only
        // flash past.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    Picasso.with(view.getContext()).pauseTag("ImageSelectorFragment");
                } else {
                    Picasso.with(view.getContext()).resumeTag("ImageSelectorFragment");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    private void initActionViews() {

        mCategoryText.setText(getString(R.string.image_select_folder_all));
        mCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first use, after folderAdapter and the anchor view exist.
                if (folderPopup == null) {
                    initFolderPopup();
                }

                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();

                    // Scrolls the list so that the row above the selected folder is at the top.
                    // For example, index 3 gives setSelection(2), while index 0 stays 0 because -1
                    // is not a valid row.
                    int index = folderAdapter.getSelectIndex();

                    if (index != 0) {
                        index--;
                    }
                    folderPopup.getListView().setSelection(index);
                }
            }
        });

        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private File tempFile;

    /**
     * Creates a temp file, registers its path in MediaStore and passes the resulting URI as
     * EXTRA_OUTPUT.
     */
    private void openCamera() {
        Intent picture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no app handles image capture, which leads to the
        // no-camera toast.
        if (picture.resolveActivity(getHostActivity().getPackageManager()) != null) {
            // Cleared first so that a failed createImageFile leaves tempFile null and the
            // path-error toast is shown.
            tempFile = null;
            try {
                tempFile = ImageFileUtils.createImageFile(getHostActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (tempFile != null && tempFile.exists()) {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                // The camera app writes into the content URI that this MediaStore insert returns.
                Uri uri = getHostActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                picture.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                // The outcome arrives in onActivityResult under REQUEST_CAMERA.
                startActivityForResult(picture, REQUEST_CAMERA);
            } else {
                showToast(getString(R.string.image_select_camera_path_error));
            }


        } else {
            Toast.makeText(getHostActivity(), R.string.image_select_msg_no_camera, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * For example, 2 selected with a limit of 9 gives the done text followed by "(2/9)".
     */
    private void updateDoneButton() {
        setToolbarRightText(getString(R.string.image_select_action_done) +
                "(" + selectedPaths.size() + "/" + maxCount + ")");
    }

    private PermissionHelper permissionRequester;

    /**
     * The helper is created once and reused, because onRequestPermissionsResult forwards to it.
     * The camera opens only when permission is granted; a denial does nothing.
     */
    private void requestCameraPermission() {

        if (permissionRequester == null) {
            permissionRequester = new PermissionHelper(this);
        }
        permissionRequester.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean allPermissionGranted) {
                if (allPermissionGranted) {
                    openCamera();
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.CAMERA;
            }
        }).request(getHostActivity());
    }

    private void initFolderPopup() {
        // Initialize ListPopupWindow.
        int mScreenWidth = ScreenUtils.getScreenWidth();
        int mScreenHeight = ScreenUtils.getScreenHeight();
        int width = mScreenWidth;
        // The popup is full screen width and 9/16 of screen height; a 1920-pixel-high screen gives
        // 1080.
        int height = (int) (mScreenHeight * (9.0f / 16.0f));
        folderPopup = new ListPopupWindow(getHostActivity());
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(width);
        folderPopup.setWidth(width);
        folderPopup.setHeight(height);

        folderPopup.setAnchorView(mPopupAnchorView);
        folderPopup.setModal(true);
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The folder selection index is set at once, but the dismiss and grid switch wait
                // 100 ms.
                folderAdapter.setSelectIndex(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();
                        if (position == 0) {
                            //所有图片
                            getHostActivity().getSupportLoaderManager().restartLoader(0, null, ImageSelectorFragment.this);
                            mCategoryText.setText(R.string.image_select_folder_all);
                            if (showCamera) {
                                gridAdapter.setShowCamera(true);
                            } else {
                                gridAdapter.setShowCamera(false);
                            }
                        } else {
                            // Other rows use the images already grouped in memory, reapply the
                            // current selection marks, and always hide the camera cell.
                            ImageFolder folder = (ImageFolder) parent.getAdapter().getItem(position);
                            if (null != folder) {
                                gridAdapter.setData(folder.images);
                                mCategoryText.setText(folder.name);
                                if (selectedPaths != null && selectedPaths.size() > 0) {
                                    gridAdapter.setDefaultSelected(selectedPaths);
                                }
                            }
                            gridAdapter.setShowCamera(false);
                        }
                        mGridView.smoothScrollToPosition(0);
                    }
                }, 100);

            }
        });
    }

    /**
     * Drops MediaStore rows whose file is gone; a null or empty path counts as missing.
     */
    private boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        return file.exists();
    }

    /**
     * A linear search by absolute directory path that returns null when no folder matches.
     */
    private ImageFolder findFolder(String path) {
        if (folders == null) {
            return null;
        }

        for (ImageFolder folder : folders) {
            if (TextUtils.equals(folder.path, path)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Initialize Views
     */
    private void initViews() {

        // Because the list is freshly emptied, the preview button starts with its plain label and
        // disabled.
        selectedPaths = new ArrayList<>();

        if (selectedPaths == null || selectedPaths.size() < 1) {
            mPreviewBtn.setText(getString(R.string.image_select_preview));
            mPreviewBtn.setEnabled(false);
        }

        initActionViews();
        initGridView();
    }

    /**
     * restartLoader drops the previous loader and queries again, so a newly scanned photo appears;
     * the grid then scrolls to the top.
     */
    private void reloadImages() {
        getHostActivity().getSupportLoaderManager().restartLoader(0, null, this);
        mGridView.smoothScrollToPosition(0);
    }

    public void scanAndReload(final File path) {
        if (path != null) {
            getHostActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(path)));
        }
        // The 100 ms delay gives the media scanner time before the query; a null path only
        // reloads.
        new Handler().postDelayed(()-> reloadImages(), 100L);
    }

    /**
     * Keeps the list free of duplicates and enables the toolbar done text once at least one path
     * is selected.
     */
    public void addSelected(String sImg) {
        if (!selectedPaths.contains(sImg))
            selectedPaths.add(sImg);

        if (selectedPaths.size() > 0) {
            updateDoneButton();
            if (!mToolbar.getRightTextView().isEnabled()) {
                mToolbar.getRightTextView().setEnabled(true);
            }
        }
    }

    public void removeSelected(String imgPath) {
        if (selectedPaths.contains(imgPath))
            selectedPaths.remove(imgPath);
        updateDoneButton();
        // When the last path is removed, the "(0/max)" text just written is replaced by the plain
        // done label, disabled.
        if (selectedPaths.size() == 0) {
            mToolbar.getRightTextView().setText(R.string.image_select_action_done);
            mToolbar.getRightTextView().setEnabled(false);
        }
    }

    public void finishWithImage(String imgPath) {
        Intent data = new Intent();
        Bundle tmpBundle = new Bundle();

        // Adds without a contains check. The list sent includes earlier picks, under the key
        // String.valueOf(requestCode); for example, request 5 uses the key "5".
        selectedPaths.add(imgPath);

        tmpBundle.putStringArrayList(String.valueOf(requestCode), selectedPaths);
        data.putExtras(tmpBundle);

        deliverResult(requestCode, Activity.RESULT_OK, data);

        goBack();
    }

    /**
     * The request code for the capture intent, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;


    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.image_select_title));
        setToolbarRightText(getString(R.string.image_select_action_done) +
                "(" + "0" + "/" + maxCount + ")");

        // Done returns the current list as it stands, even when it is empty, then leaves the
        // fragment.
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle tmpBundle = new Bundle();

                tmpBundle.putStringArrayList(String.valueOf(requestCode), selectedPaths);
                data.putExtras(tmpBundle);

                deliverResult(requestCode, Activity.RESULT_OK, data);

                goBack();
            }
        });

        // Runs after the toolbar setup because it initializes the bound views and adapters that
        // the loader callbacks use later.
        initViews();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode != Activity.RESULT_OK) {
                // On cancel the temp file is deleted so unused capture files don't pile up;
                // tempFile is cleared only if the delete succeeds.
                if (tempFile != null && tempFile.exists()) {
                    if (tempFile.delete()) {
                        tempFile = null;
                    }
                }
            } else {
                //如果存在临时文件，需要通知缩略图服务
                if (tempFile != null) {
                    scanAndReload(tempFile);
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //如果屏幕切换，取消显示ListPopupWindow
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.requestCode = getArguments().getInt("REQUEST_CODE");
            // newInstance stores only REQUEST_CODE and IMAGE_COUNT, so these two read as 0 and
            // null for fragments built that way.
            this.resultCode = getArguments().getInt("RESULT_CODE");
            this.resultIntent = getArguments().getParcelable("INTENT");
            this.maxCount = getArguments().getInt("IMAGE_COUNT");
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        if (id == LOADER_ALL) {
            // Matches images larger than zero bytes whose MIME type is JPEG or PNG, newest first
            // by date added.
            return new CursorLoader(getHostActivity(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, projection[4] + ">0" + " AND (" + projection[3] + "=? OR "
                    + projection[3] + "=?) ", new String[]{"image/jpeg", "image/png"}, projection[2] + " DESC");

        } else if (id == LOADER_CATEGORY) {
            // The filter uses the "path" value in args, so args must carry it; the row's file path
            // must contain that text.
            return new CursorLoader(getHostActivity(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, projection[4] + ">0" + " AND " + projection[0] + " like ?",
                    new String[]{"%" + args.getString("path") + "%"}, projection[2] + " DESC");
        }
        // Any other loader id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves the grid and folders unchanged.
        if (cursor != null && cursor.getCount() > 0) {
            List<ImageItem> images = new ArrayList<>();

            cursor.moveToFirst();
            do {

                String path = cursor.getString(cursor.getColumnIndexOrThrow((projection[0])));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));

                ImageItem image = null;
                if (isFileExists(path)) {
                    image = new ImageItem(path, name, dateTime);
                    images.add(image);
                }

                // Groups images by parent directory on the first load. Rows arrive newest first,
                // so each folder's cover is its newest existing image.
                if (!foldersLoaded && image != null) {
                    // 获取文件夹名称
                    File imageFile = new File(path);
                    File folderFile = imageFile.getParentFile();
                    if (folderFile != null && folderFile.exists()) {
                        String fp = folderFile.getAbsolutePath();
                        ImageFolder f = findFolder(fp);
                        if (f == null) {
                            ImageFolder folder = new ImageFolder();
                            folder.name = folderFile.getName();
                            folder.path = fp;
                            folder.cover = image;
                            List<ImageItem> imageList = new ArrayList<>();
                            imageList.add(image);
                            folder.images = imageList;
                            folders.add(folder);
                        } else {
                            f.images.add(image);
                        }
                    }
                }

            } while (cursor.moveToNext());

            gridAdapter.setData(images);

            // Selection marks are reapplied after setData so earlier picks stay marked after a
            // reload.
            if (selectedPaths != null && selectedPaths.size() > 0) {
                gridAdapter.setDefaultSelected(selectedPaths);
            }

            if (!foldersLoaded) {
                folderAdapter.setData(folders);
                foldersLoaded = true;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_select, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so the callback set in requestCameraPermission runs.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses loader 0 if it already exists and delivers its last cursor again
        // rather than starting a new query.
        getHostActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture file across recreation while the camera app is in front, so
        // onActivityResult can still delete or scan it.
        outState.putSerializable("key_temp_file", tempFile);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the capture file saved in onSaveInstanceState.
            tempFile = (File) savedInstanceState.getSerializable("key_temp_file");
        }
    }


    //图片的查询语句
    private final String[] projection = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns._ID};

    /**
     * onResume, reloadImages and the folder popup pass a literal 0, which equals this id.
     */
    private final static int LOADER_ALL = 0;         //加载所有图片
    private final static int LOADER_CATEGORY = 1;    //分类加载图片

}
