/*
 * Shows the details of one inspection task application and lets the user save its pictures.
 * onCreate reads the arguments that newInstance set, and onActivityCreated builds the picture and
 * process adapters. Every onResume then starts three requests in a chain: the detail text, then
 * the picture list, then the process log, each started from the previous request's onFinish. The
 * last request hides the loading indicator. pictureUrls is shared by the horizontal picture strip,
 * the full-screen PictureDialog and the background ImageDownloadTask, which stores a tapped
 * picture as a JPEG and adds it to the media store.
 */
package com.welnonor.smartalarm.inspect;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.inspect.InspectApplyDetail;
import com.welnonor.smartalarm.entity.inspect.InspectProcess;
import com.welnonor.smartalarm.entity.inspect.PictureBody;
import com.welnonor.smartalarm.entity.inspect.UpPSId;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.ImageLoader;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasatia.frame.adapter.recycler.CommonAdapter;
import com.drasatia.frame.adapter.recycler.MultiAdapter;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.drasatia.frame.widget.picture.PictureDialog;
import com.drasatia.frame.widget.scroll.ScrollListView;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 巡检 - 任务申请详情
 */
public class InspectApplyDetailFragment extends BaseFragment
{
    /**
     * These view fields are assigned by InspectApplyDetailFragment_ViewBinding from the inflated
     * layout and set back to null by its unbind.
     */
    @BindView(R.id.tb_inspect_apply_detail)
    BaseToolBar mToolbar;
    @BindView(R.id.sv_inspect_apply_detail)
    ScrollView mScrollView;
    @BindView(R.id.tv_inspect_apply_detail_id)
    TextView mTaskIdTV;
    @BindView(R.id.tv_inspect_apply_detail_status)
    TextView mStatusTV;
    @BindView(R.id.tv_inspect_apply_detail_content)
    TextView mContentTV;
    @BindView(R.id.tv_inspect_apply_detail_request_title)
    TextView mRequestTitleTV;
    @BindView(R.id.tv_inspect_apply_detail_request_content)
    TextView mRequestContentTV;
    @BindView(R.id.rv_inspect_apply_detail_picture)
    RecyclerView mPictureRecyclerView;
    @BindView(R.id.lv_inspect_apply_detail_process)
    ScrollListView mProcessListView;

    /**
     * Backs the process log list; its rows are replaced only when log-query returns a non-empty
     * list.
     */
    private BaseListAdapter<InspectProcess> processAdapter;
    private CommonAdapter<String> pictureAdapter;
    /**
     * Single list instance shared by pictureAdapter, PictureDialog and the download task; it is
     * cleared and refilled in place so all three keep seeing the same object.
     */
    private List<String> pictureUrls;
    /**
     * Task id, flow type and process name come from the arguments and go into the request URLs;
     * without arguments they stay null, 0 and null.
     */
    private String loadId;
    private int flowType;
    private String processName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspect_apply_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads everything each time the fragment becomes visible, so coming back refreshes
        // details, pictures and log; this relies on the adapters already built in
        // onActivityCreated, which runs earlier in the lifecycle.
        loadApplyData();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.task_apply_detail_title));
        // Adapters are built here, before onResume issues the requests whose callbacks fill them.
        setupAdapters();
        // Each flowType from 0 to 5 reports its own tracking code and any other value reports
        // nothing; with no arguments flowType is 0, which reports 1304.
        if(flowType == 2) {
            EventTracker.getInstance().track(1104);
        }else if(flowType == 5) {
            EventTracker.getInstance().track(1204);
        }else if(flowType == 0) {
            EventTracker.getInstance().track(1304);
        }else if(flowType == 1) {
            EventTracker.getInstance().track(1404);
        }else if(flowType == 3) {
            EventTracker.getInstance().track(1504);
        }else if(flowType == 4) {
            EventTracker.getInstance().track(1604);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match the ones newInstance writes.
        if (getArguments() != null) {
            loadId = getArguments().getString("id");
            flowType = getArguments().getInt("fType");
            processName = getArguments().getString("processName");
        }
    }

    private void setupAdapters() {
        // The adapter keeps this exact list, so later code mutates it rather than reassigning the
        // field.
        pictureUrls = new ArrayList<>();
        pictureAdapter = new CommonAdapter<String>(getHostContext(), pictureUrls,
                R.layout.item_inspect_detail_picture) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.sv_item_inspect_detail_picture);
                // Each thumbnail is requested at a third of the screen width in both directions: a
                // 1080 px wide screen gives 360 x 360.
                int displayWidth = ScreenUtils.getScreenWidth() / 3;
                int displayHeight = displayWidth;
                ImageLoader.load(getHostContext(), draweeView, item, displayWidth, displayHeight);
            }
        };
        mPictureRecyclerView.setAdapter(pictureAdapter);
        // 4 dp, converted to pixels by the decoration's constructor.
        mPictureRecyclerView.addItemDecoration(new PictureSpacingDecoration(4));
        // One span with horizontal orientation lays the pictures out as a single row that scrolls
        // sideways.
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        mPictureRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mPictureRecyclerView.setItemAnimator(new DefaultItemAnimator());
        pictureAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(ViewHolder viewHolder, String s, int position) {
                // Opens the dialog over the whole URL list, starting at the tapped index; the
                // dialog's callback downloads the picture at the index it reports.
                PictureDialog dialog = new PictureDialog<>(getHostContext(), R.style.PictureDialog,
                        new PictureDialog.PictureClickListener() {
                    // onPositionClick receives the dialog's position, which shadows the tapped one; the URL
                    // is taken from pictureUrls at that index.
                    @Override
                    public void onPositionClick(int position) {
                        //保存图片
                        new ImageDownloadTask().execute(pictureUrls.get(position));
                    }
                });
                dialog.setSource(pictureUrls, PictureDialog.defaultSourceType)
                        .setCurrentPosition(position)
                        .show();
            }
        });
        // Each log row shows the time and a line formatted as [operator]name.
        processAdapter = new BaseListAdapter<InspectProcess>(getHostContext(), new ArrayList<InspectProcess>(), R.layout.item_inspect_detail_process) {
            @Override
            protected void convert(ViewHolder2 holder, InspectProcess item, int position) {
                holder.setText(R.id.tv_item_inspect_detail_process_time, item.getTime());
                holder.setText(R.id.tv_item_inspect_detail_process_content, "[" + item.getOperator() + "]" + item.getName());
            }
        };
        mProcessListView.setAdapter(processAdapter);
    }

    @SuppressWarnings("CharsetObjectCanBeUsed")
    private void loadApplyData() {
        // If encoding throws, the exception is only logged and the empty default is sent as type.
        String encodeType = "";
        try {
            encodeType = URLEncoder.encode(processName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The process name is URL-encoded so that spaces and non-ASCII characters survive in the
        // query; loadId is appended as is.
        String cmd = "/acm/req-list-detail?loadId=" + loadId + "&type=" + encodeType;
        logger.debug("loadApplyData cmd: " + cmd);
        new ApiRequest<InspectApplyDetail>(cmd) {
            @Override
            public void onFinish() {
                super.onFinish();
                // The picture request is chained from onFinish rather than onSuccess, so it does
                // not wait on a non-null detail.
                loadApplyPicture();
            }

            @Override
            public void onSuccess(InspectApplyDetail detail) {
                super.onSuccess(detail);
                // A null detail leaves every text view unchanged.
                if (detail != null) {
                    mStatusTV.setText(detail.getStatus());
                    mTaskIdTV.setText(loadId);
                    // String concatenation writes any absent field as the text null, and the
                    // replaceAll that follows strips it so that label ends up empty.
                    String content = getString(R.string.task_apply_detail_req_name) + detail.getReqPeople() + "\n" +
                            getString(R.string.task_apply_detail_req_time) + detail.getReqTime() + "\n" +
                            getString(R.string.task_apply_detail_reviewer) + detail.getReviewer() + "\n" +
                            getString(R.string.task_apply_detail_reviewer_time) + detail.getReviewTime();
                    //过滤null
                    content = content.replaceAll("null", "");
                    String applyContent = detail.getContent();
                    logger.debug(applyContent);
                    // ASCII and full-width semicolons are both removed before the content is
                    // appended on its own line; empty or null content adds nothing.
                    if(!TextUtils.isEmpty(applyContent)) {//申请内容
                        applyContent = applyContent.replaceAll(";", "");
                        applyContent = applyContent.replaceAll("；", "");
                        content += "\n" + applyContent;
                    }
                    mContentTV.setText(content);
                    mRequestTitleTV.setText(detail.getTitle());
                    // content is reused for the second block, which goes to mRequestContentTV
                    // while the title gets its own view.
                    content = getString(R.string.task_apply_detail_name) + detail.getName() + "\n" +
                            getString(R.string.task_apply_detail_user_id) + detail.getClientId() + "\n" +
                            getString(R.string.task_apply_detail_address) + detail.getAddress() + "\n" +
                            getString(R.string.task_apply_detail_duty) + detail.getOnDuty() + "\n" +
                            getString(R.string.task_apply_detail_duty_tel) + detail.getOnDutyTel() + "\n" +
                            getString(R.string.task_apply_detail_remake) + detail.getReqNote() + "\n" +
                            getString(R.string.task_apply_detail_note) + detail.getReviewNotes();
                    //过滤null
                    content = content.replaceAll("null", "");
                    mRequestContentTV.setText(content);
                }
            }
        }.execute();
    }

    @SuppressWarnings("CharsetObjectCanBeUsed")
    private void loadApplyPicture() {//加载任务图片
        String processType = "";
        String bl = "";
        try {
            // Both query values are URL-encoded; processName is sent as a fixed literal, and the
            // fragment's processName goes in as businessName.
            processType = URLEncoder.encode("申请", "UTF-8");
            bl = URLEncoder.encode(processName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String cmd = "/acm/image-query?loadId=" + loadId + "&processName=" + processType + "&businessName=" + bl;
        logger.debug("loadApplyPicture cmd: " + cmd);
        new ApiRequest<PictureBody>(cmd) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Starts the process log request, the third and final step of the chain.
                loadApplyProcess();
            }

            @Override
            public void onSuccess(PictureBody device) {
                super.onSuccess(device);
                if (device != null) {
                    // images holds JSON array text, and the PSId of each element becomes one file
                    // URL.
                    String url = device.getImages();
                    if(!TextUtils.isEmpty(url)) {
                        Gson gson = new Gson();
                        List<UpPSId> idList = gson.fromJson(url, new TypeToken<List<UpPSId>>(){}.getType());
                        if(idList != null && idList.size() > 0) {
                            // The stream host and port are used when the stream_protocol setting
                            // is true; otherwise the server host and port replace them. Host h,
                            // port 8080 and PSId p7 give scheme http, authority h:8080 and path
                            // /file/p7.
                            String host = getAppConfig().getStreamHost();
                            int port = getAppConfig().getStreamPort();
                            boolean udp = SettingsStore.getBoolean("stream_protocol");
                            if (!udp) {
                                host = getAppConfig().getServerHost();
                                port = getAppConfig().getServerPort();
                            }
                            String baseUrl = "http://" + host + ":" + port + "/file/";
                            // Old URLs are dropped only after a non-empty id list arrives, so an
                            // empty or missing images value keeps the previous pictures.
                            pictureUrls.clear();
                            for (UpPSId id : idList) {
                                pictureUrls.add(baseUrl + id.getPSId());
                            }
                            pictureAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }.execute();
    }

    private void loadApplyProcess() {
        // flowType is sent as a plain number here, while the other two requests send the encoded
        // process name.
        String cmd = "/acm/log-query?loadId=" + loadId + "&type=" + flowType;
        logger.debug("loadApplyProcess cmd: " + cmd);
        new ApiRequest<List<InspectProcess>>(cmd) {
            @Override
            public void onFinish() {
                super.onFinish();
                // This is the last request in the chain, so the loading indicator is hidden here.
                hideLoading();
            }

            @Override
            public void onSuccess(List<InspectProcess> detail) {
                super.onSuccess(detail);
                // A null or empty log leaves the existing rows in place instead of clearing them.
                if (detail != null && detail.size() > 0) {
                    processAdapter.clear();
                    processAdapter.addAll(detail);
                }
            }
        }.execute();
    }

    /**
     * Stores the id, flow type and process name under the keys onCreate reads back; fragment
     * arguments survive re-creation by the system, unlike constructor parameters.
     */
    public static InspectApplyDetailFragment newInstance(String param1, int param2, String param3) {
        InspectApplyDetailFragment fragment = new InspectApplyDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", param1);
        args.putInt("fType", param2);
        args.putString("processName", param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 图片存储任务
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Downloads one picture over HTTP, re-encodes it as a JPEG and returns the saved path; any
         * non-200 response or exception returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set; reading uses the connection's default timeout.
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("GET");
                int code = connection.getResponseCode();
                if (code == 200) {
                    inputStream = connection.getInputStream();
                    // If decoding yields no bitmap, the compress call below throws, the catch logs
                    // it, and null is returned, which leads to the failure toast.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // Pictures go to a download folder named after the package under external
                    // storage; the folder is created on first use.
                    String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getHostContext().getPackageName() + "/download/";
                    File dir = new File(absolutePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The name is the current time in milliseconds plus .jpg; a file that already
                    // has that name is deleted and recreated empty before writing.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    final String savePath = absolutePath + fileName;
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    } else {
                        file.delete();
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    // Quality 100 is the top JPEG setting, so re-encoding loses as little as
                    // possible.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    inputStream.close();
                    connection.disconnect();
                    return savePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including after an exception, and releases the file stream,
                // the input stream and the connection.
                closeQuietly(fos);
                closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Skips null and only logs a failing close, so cleanup in finally never throws.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // A null result, meaning failure, and an empty path both count as a failed save.
            if (TextUtils.isEmpty(imagePath)) {
                showToast(getString(R.string.ez_play_image_save_failed));
            } else {
                showToast(getString(R.string.hm_play_image_save));
                try {
                    // The saved file is also registered in the media store, titled with the
                    // current milliseconds; a missing file is only logged, after the success toast
                    // has already shown.
                    MediaStore.Images.Media.insertImage(getHostContext().getContentResolver(), imagePath, String.valueOf(System.currentTimeMillis()), "description");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pads each picture by a fixed pixel offset on the left, top and bottom, and on the right for
     * every item except the last, so the row ends flush. With three pictures, positions 0 and 1
     * get the right offset and position 2 gets 0.
     */
    private class PictureSpacingDecoration extends RecyclerView.ItemDecoration {
        int offset;

        public PictureSpacingDecoration(int dp) {
            offset = ScreenUtils.dp2px(dp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Compared with the view's adapter position to detect the last item.
            int i = pictureAdapter.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            outRect.left = offset;
            outRect.top = offset;
            outRect.bottom = offset;
            if (position != i - 1) {
                outRect.right = offset;
            } else {
                outRect.right = 0;
            }
        }
    }
}
