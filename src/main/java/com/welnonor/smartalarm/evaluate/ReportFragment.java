/*
 * Shows a paged list of evaluated reports for the configured owner, filtered by a row of eight
 * tabs. Selecting a tab maps its index to a subtype string, resets paging state, clears the
 * adapter and calls loadReports, which builds the /evaluate/list query from the current subtype
 * and endTime and appends the results to the adapter. Load-more takes the evaluate time of the
 * last row as the next endTime, and a page shorter than ten rows marks the end. Each request
 * captures tabGeneration so that a response arriving after a tab switch is dropped. Tapping a row
 * opens a police or inspect detail screen, chosen by subtype and owner role.
 */
package com.welnonor.smartalarm.evaluate;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.inspect.InspectDetailFragment;
import com.welnonor.smartalarm.police.PoliceDetailFragment;
import com.drasatia.frame.refresh.FooterLayout;
import com.drasatia.frame.refresh.FooterPresenter;
import com.drasatia.frame.refresh.RefreshLayout;
import com.drasatia.frame.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ReportFragment extends BaseFragment implements FooterPresenter {

  @BindView(R.id.tb_report) BaseToolBar mToolbar;
  @BindView(R.id.tab_report) TabIndicatorView<String> mTabIndicatorView;
  @BindView(R.id.lv_report) ListView mListView;
  @BindView(R.id.rl_report) RefreshLayout mRefreshLayout;
  @BindView(R.id.refresh_footer_layout) FooterLayout mFooterLayout;
  @BindView(R.id.refresh_footer_arrows) ImageView mLoadMoreIV;
  @BindView(R.id.refresh_footer_progress_bar) ProgressBar mLoadMoreProgressBar;
  @BindView(R.id.refresh_footer_text) TextView mLoadMoreTV;

  /**
   * Built in setupList during onActivityCreated; onResume reads it, so the adapter has to exist
   * before the fragment resumes.
   */
  private BaseListAdapter<Police> adapter;

  /**
   * Paging cursor sent as endTime; null asks for the newest page and is reset on each tab change.
   */
  private String endTime;
  /**
   * Subtype filter for the current tab; null on tab 0 leaves the subtype parameter out, so every
   * subtype is listed.
   */
  private String subtype;
  /**
   * Index of the selected tab; starts at 0, which matches a null subtype.
   */
  private int currentTab;
  /**
   * Set once a page returns fewer than ten rows; load-more then only shows a toast until a tab
   * change clears it.
   */
  private boolean reachedEnd;
  /**
   * Bumped on every tab change so that responses for an earlier tab are ignored.
   */
  private int tabGeneration;

  @Override
  public TextView getLoadMoreTextView() {
    return mLoadMoreTV;
  }

  @Override
  public ProgressBar getLoadMoreProgressBar() {
    return mLoadMoreProgressBar;
  }

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }

  /**
   * Maps a subtype to its display label, ignoring case; null or an unknown value gives an empty
   * label, so the type column stays blank.
   */
  private String getSubtypeName(String subtype) {
    if (subtype == null) return "";
    if (subtype.equalsIgnoreCase("alarm")) return getString(R.string.police);
    if (subtype.equalsIgnoreCase("trouble")) return getString(R.string.trouble);
    if (subtype.equalsIgnoreCase("inspect")) return getString(R.string.inspect);
    if (subtype.equalsIgnoreCase("install")) return getString(R.string.inspect_install_title);
    if (subtype.equalsIgnoreCase("shifting")) return getString(R.string.inspect_shift_title);
    if (subtype.equalsIgnoreCase("stop")) return getString(R.string.inspect_stop_title);
    if (subtype.equalsIgnoreCase("run")) return getString(R.string.inspect_run_title);
    return "";
  }

  /**
   * Tab order has to match the index-to-subtype switch in setupListeners: 0 all, 1 alarm, 2
   * trouble, 3 inspect, 4 install, 5 shifting, 6 stop, 7 run.
   */
  private void initTabs() {
    List<String> tabs =
        Arrays.asList(
            getString(R.string.report_list_tab_all),
            getString(R.string.report_list_tab_police),
            getString(R.string.report_list_tab_trouble),
            getString(R.string.report_list_tab_inspect),
            getString(R.string.inspect_install_title),
            getString(R.string.inspect_shift_title),
            getString(R.string.inspect_stop_title),
            getString(R.string.inspect_run_title));
    mTabIndicatorView.setTabs(tabs);
    // Listeners are registered before setupList creates the adapter; they only touch it once a tab
    // is tapped.
    setupListeners();
    setupList();
  }

  /**
   * A null item is ignored. Alarm rows, and every row when the user is an owner, open the police
   * detail; other rows open the inspect detail with a checkpoint type taken from the subtype.
   */
  private void openReportDetail(AdapterView<?> parent, View view, int position, long id) {
    Police item = adapter.getItem(position);
    if (item != null) {
      String subtype = item.getSubtype();
      // Copies subtype into type before the item is handed to a detail fragment.
      item.setType(subtype);
      if ("alarm".equalsIgnoreCase(subtype)) {
        getHostActivity().switchFragment(PoliceDetailFragment.newInstance(item), true);
      } else if (getAppConfig().isOwner()) {
        getHostActivity().switchFragment(PoliceDetailFragment.newInstance(item), true);
      } else {
        String subTypeName = "";
        // Defaults are used for any subtype not matched below: checkpoint type 2 with an empty
        // name, e.g. a null subtype.
        int checkPointType = 2;
        if ("trouble".equalsIgnoreCase(subtype)) {
          subTypeName = "报修";
          checkPointType = 5;
        } else if ("inspect".equalsIgnoreCase(subtype)) {
          checkPointType = 2;
          subTypeName = "巡检";
        } else if ("install".equalsIgnoreCase(subtype)) {
          checkPointType = 0;
          subTypeName = "装机";
        } else if ("shifting".equalsIgnoreCase(subtype)) {
          checkPointType = 1;
          subTypeName = "移机";
        } else if ("stop".equalsIgnoreCase(subtype)) {
          checkPointType = 3;
          subTypeName = "停机";
        } else if ("run".equalsIgnoreCase(subtype)) {
          checkPointType = 4;
          subTypeName = "复机";
        }
        getHostActivity()
            .switchFragment(
                InspectDetailFragment.newInstance(item, subtype, checkPointType, subTypeName), true);
      }
    }
  }

  private void loadReports() {
    // Page size is fixed at 10, the same number onSuccess compares against to detect the last
    // page.
    String url = "/evaluate/list" + "?limit=" + 10 + "&of=" + getAppConfig().getOwnerId();

    if (subtype != null) {
      url += "&subtype=" + subtype;
    }
    if (endTime != null) url += "&endTime=" + endTime;
    logger.debug(url);
    // Snapshot of the generation when this request starts; onSuccess compares it with the live
    // field.
    final int requestGeneration = tabGeneration;
    new ApiRequest<List<Police>>(url) {
      @Override
      public void onFinish() {
        // finishLoadMore runs here for success and failure alike, so the footer spinner always
        // stops.
        super.onFinish();
        hideLoading();
        mRefreshLayout.finishLoadMore();
      }

      @Override
      public void onFailure(int errorcode, String result, String service) {
        super.onFailure(errorcode, result, service);
        logger.debug(result);
      }

      @Override
      public void onFailure(int errorcode, String service) {
        super.onFailure(errorcode, service);
      }

      @Override
      public void onStart() {
        super.onStart();
        showLoading();
      }

      @Override
      public void onSuccess(List<Police> polices) {
        // A stale response (generation changed since the request began) or a null list adds
        // nothing and leaves reachedEnd untouched.
        if (polices != null && requestGeneration == tabGeneration) {
          adapter.addAll(polices);
          // fewer than a full page means no more data
          if (polices.size() < 10) {
            reachedEnd = true;
          }
        }
      }
    }.execute();
  }

  /**
   * Each row shows an id, type label, title, score, assignee with time, and content.
   */
  private void setupList() {
    adapter =
        new BaseListAdapter<Police>(getHostActivity(), new ArrayList<>(), R.layout.item_report_list) {
          @Override
          protected void convert(ViewHolder2 holder, Police police, int pos) {
            // Owners see the case id for both alarm and trouble rows, while other users see it
            // only for alarm rows; every other row shows the task id.
            if (getAppConfig().isOwner()) {
              if ("alarm".equalsIgnoreCase(police.getSubtype())
                  || "trouble".equalsIgnoreCase(police.getSubtype())) {
                holder.setText(R.id.tv_report_list_id, police.getCase_id());
              } else {
                holder.setText(R.id.tv_report_list_id, police.getTask_id());
              }
            } else {
              // 默认显示
              if ("alarm".equalsIgnoreCase(police.getSubtype())) {
                holder.setText(R.id.tv_report_list_id, police.getCase_id());
              } else {
                holder.setText(R.id.tv_report_list_id, police.getTask_id());
              }
            }

            String typeDesc = getSubtypeName(police.getSubtype());
            holder.setText(R.id.tv_report_list_type, typeDesc);
            holder.setText(R.id.tv_report_list_title, police.getTitle());

            // Sum of the three ratings divided by 30; e.g. ratings 30, 30 and 30 give 90 / 30 =
            // 3.0, formatted to one decimal as "3.0" followed by the score suffix string.
            float score =
                (police.getEvaluateAttitude()
                        + police.getEvaluateQuality()
                        + police.getEvaluateSpeed())
                    / 30f;
            String evaluateScoreText =
                String.format(
                    Locale.CHINA,
                    "%.1f%s",
                    score,
                    getString(R.string.police_detail_result_evaluate_score));
            holder.setText(R.id.tv_report_list_score, evaluateScoreText);

            // 人+时间
            String time = police.getAssign_time();
            String username = police.getIncharge_name();

            // Falls back to the accept name when the in-charge name is null or empty.
            if (TextUtils.isEmpty(username))
              username = police.getAcceptName();

            if (time != null) {
              // Turns an ISO-style timestamp into display form: every "T" becomes a space and
              // every "Z" is removed.
              time = time.replaceAll("T", " ").replaceAll("Z", "");
            }

            String usernameAndTime;

            // With no username the row shows only the time.
            if (username != null) {
              usernameAndTime = username + "  " + time;
            } else {
              usernameAndTime = time;
            }

            holder.setText(R.id.tv_report_list_time, usernameAndTime);

            holder.setText(R.id.tv_report_list_content, police.getContent());
          }
        };
    mListView.setAdapter(adapter);
    // The click position goes straight to adapter.getItem, so it assumes the list has no header
    // rows.
    mListView.setOnItemClickListener((parent, view, position, id) -> openReportDetail(parent, view, position, id));
  }

  private void setupListeners() {
    mTabIndicatorView.setOnItemClickListener(
        new TabIndicatorView.OnTabSelectListener<String>() {
          @Override
          public void onTabSelected(int tabIndex, String tabValue) {
            // Tapping the already selected tab does nothing, so its loaded pages are kept.
            if (currentTab == tabIndex) {
              return;
            }
            currentTab = tabIndex;
            // Indices outside 0–7 leave the previous subtype unchanged.
            switch (currentTab) {
              case 0:
                subtype = null;
                break;
              case 1:
                subtype = "alarm";
                break;
              case 2:
                subtype = "trouble";
                break;
              case 3:
                subtype = "inspect";
                break;
              case 4:
                subtype = "install";
                break;
              case 5:
                subtype = "shifting";
                break;
              case 6:
                subtype = "stop";
                break;
              case 7:
                subtype = "run";
                break;
            }
            // Resets paging before clearing the list, so the reload starts from the newest page of
            // the new subtype.
            reachedEnd = false;
            endTime = null;
            // Makes responses still in flight for the previous tab fail the generation check in
            // onSuccess.
            tabGeneration++;
            adapter.clear();
            loadReports();
          }

          @Override
          public String toLabel(String s) {
            return s;
          }
        });

    // The footer reads its arrow, progress bar and text from this fragment through the
    // FooterPresenter getters.
    mFooterLayout.setPresenter(this);
    mRefreshLayout.setOnRefreshListener(
        new RefreshLayout.OnRefreshListener() {
          @Override
          public void onLoadMore() {
            // With an empty adapter endTime keeps its value, which is null after a tab change, so
            // the first page is fetched again.
            if (!reachedEnd) {
              // page by the evaluate time of the last loaded item
              int count = adapter.getCount();
              if (count > 0) {
                Police police = adapter.getItem(count - 1);
                if (police != null) {
                  endTime = police.getEvaluate_time();
                }
              }
              loadReports();
            } else {
              // Stops the load-more animation straight away, because no request will be made to
              // finish it in onFinish.
              mRefreshLayout.finishLoadMore();
              showToast(getString(R.string.refresh_load_not_more_tip));
            }
          }

          @Override
          public void onRefresh() {}
        });
  }

  @Override
  public void onVisible() {
    super.onVisible();
    // Re-applies the stored tab each time the fragment becomes visible so the indicator matches
    // the loaded list.
    mTabIndicatorView.setChecked(currentTab);
  }

  @Override
  public void onInvisible() {
    super.onInvisible();
  }

  @Override
  public ImageView getArrowView() {
    return mLoadMoreIV;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setToolbarTitle(getString(R.string.report_lis_title));
    initTabs();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_report, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only fetches when nothing is loaded yet, so returning from a detail screen keeps the current
    // list and paging position.
    if (adapter.isEmpty()) {
      loadReports();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Restores the tab highlight on start as well as in onVisible.
    mTabIndicatorView.setChecked(currentTab);
  }
}
