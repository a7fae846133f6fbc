/*
 * Shows the results of a client search by name and address as a list of text entries, and opens a
 * detail screen for the entry a user taps. onCreate reads the name and address from the arguments
 * that newInstance builds. onActivityCreated creates the adapter, and every onResume sends the
 * search again and replaces the list contents with the reply. Each reply row, a map of field names
 * to values, becomes one multi-line entry. A tap pulls an eight-digit hexadecimal user number out
 * of that entry's text to build the detail fragment.
 */
package com.welnonor.smartalarm.query;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.query.QuerySearch;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查询列表界面
 */

public class QueryListFragment extends BaseFragment {

    @BindView(R.id.tb_query_list)
    BaseToolBar mToolBar;
    @BindView(R.id.lv_query_list)
    ListView mListView;
    private String queryName;
    private String queryAddress;
    /**
     * Holds the display strings for the current reply. It is created in setupAdapter during
     * onActivityCreated, which comes before onResume, so it exists by the time a request can
     * deliver results.
     */
    private BaseListAdapter<String> resultAdapter;

    private void setupAdapter() {
        // Starts empty. Each item is the full text of one result row, shown in a single text view
        // of the row layout.
        resultAdapter = new BaseListAdapter<String>(getHostActivity(), new ArrayList<String>(), R.layout.item_query_list) {
            @Override
            protected void convert(ViewHolder2 holder, String item, int position) {
                holder.setText(R.id.tv_query_list_content, item);
            }
        };
        mListView.setAdapter(resultAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = resultAdapter.getItem(position);
                if (!TextUtils.isEmpty(s)) {
                    // The pattern wants the label 用户编号, one separator character and exactly eight
                    // hex digits. The class lists a colon, a vertical bar and a full-width colon.
                    // Example: the entry "用户编号：0A1B2C3D\n地址：X" yields the match "用户编号：0A1B2C3D".
                    Pattern pattern = Pattern.compile("用户编号[:|：][0-9A-Fa-f]{8}");
                    Matcher matcher = pattern.matcher(s);
                    if (matcher.find()) {
                        // The label plus separator is five characters, so substring(5) leaves just
                        // the eight digits, for example 0A1B2C3D. Entries with no match do nothing
                        // on tap.
                        String foundStr = matcher.group().substring(5);
                        QueryDetailFragment f = QueryDetailFragment.newInstance(foundStr);
                        getHostActivity().switchFragment(f, true);
                    }
                }
            }
        });
    }

    /**
     * 请求查询结果
     */
    private void requestQueryResults() {
        // Name and address are percent-encoded, then joined into the query. A null argument becomes the
        // literal text "null".
        new ApiRequest<QuerySearch>("/acw/query" + "?type=searchclient&name=" + Uri.encode(queryName) + "&addr=" + Uri.encode(queryAddress)) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Pairs with showLoading in onStart so the indicator goes away once the request
                // ends.
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(QuerySearch querySearch) {
                super.onSuccess(querySearch);
                // A null reply or a null result list leaves the current entries in place instead
                // of clearing them.
                if (querySearch != null && querySearch.getResult() != null) {
                    List<Map<String, String>> mapList = querySearch.getResult();
                    List<String> stringList = new ArrayList<>();
                    for (Map<String, String> map : mapList) {
                        StringBuilder sb = new StringBuilder();
                        Iterator<String> iterator = map.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Each key becomes one line "key：value" joined with the full-width
                            // colon, in the map's own iteration order. This is the form the tap
                            // pattern later searches for.
                            sb.append(key).append("：").append(map.get(key));
                            sb.append("\n");
                        }
                        // trim drops the newline after the last line. An empty map gives an empty
                        // string, which the tap handler ignores.
                        stringList.add(sb.toString().trim());
                    }
                    // Clearing before adding replaces the previous reply, so repeated onResume
                    // calls do not stack duplicate entries.
                    resultAdapter.clear();
                    resultAdapter.addAll(stringList);
                }
            }
        }.execute();
    }

    /**
     * Stores both values under the keys that onCreate reads back. Either value may be null.
     */
    public static QueryListFragment newInstance(String name, String address) {
        QueryListFragment f = new QueryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("address", address);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.query_list_title));
        // The adapter must exist before onResume starts the first request, because onSuccess
        // writes into it.
        setupAdapter();
        EventTracker.getInstance().track(702);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            queryName = getArguments().getString("name");
            queryAddress = getArguments().getString("address");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_query_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, such as coming back from the detail fragment.
        requestQueryResults();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }
}
