/*
 * Shows one feedback suggestion and its reply thread, and lets the user post replies, close an
 * open suggestion and then rate it. The suggestion arrives in the fragment arguments, is read in
 * onCreate and is drawn once the activity exists. The reply, close and evaluate requests each
 * receive a Suggest back; when that result is non-null it replaces the suggest field and
 * bindSuggest runs again, which makes bindSuggest the only place that pushes suggestion data into
 * the views. Closing needs a confirmation dialog, and a successful close opens the rating dialog,
 * whose score and text are submitted next. Every request shows a loading indicator on start and
 * hides it on finish.
 */
package com.welnonor.smartalarm.suggest;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.suggest.Post;
import com.welnonor.smartalarm.entity.suggest.Suggest;
import com.welnonor.smartalarm.entity.suggest.SuggestProvider;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.EvaluateDialog;
import com.welnonor.smartalarm.util.TimeUtils;
import com.drasatia.frame.widget.scroll.ScrollListView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * @ describe 反馈建议
 */

public class SuggestDetailFragment extends BaseFragment {

    /**
     * These views are filled in by SuggestDetailFragment_ViewBinding, and they are null again
     * after that binding is unbound.
     */
    @BindView(R.id.tb_suggest_detail)
    BaseToolBar mToolbar;
    @BindView(R.id.tv_suggest_detail_nickname)
    TextView mNicknameTV;
    @BindView(R.id.tv_item_suggest_detail_time)
    TextView mTimeTV;
    @BindView(R.id.tv_item_suggest_detail_type)
    TextView mTypeTV;
    @BindView(R.id.tv_suggest_detail_status)
    TextView mStatusTV;
    @BindView(R.id.tv_item_suggest_detail_title)
    TextView mTitleTV;
    @BindView(R.id.tv_item_suggest_detail_content)
    TextView mContentTV;
    @BindView(R.id.et_suggest_detail_reply)
    EditText mReplyEt;
    @BindView(R.id.tv_suggest_detail_ask)
    TextView mAskTV;
    @BindView(R.id.tv_suggest_detail_reply)
    TextView mReplyTV;
    @BindView(R.id.lv_suggest_detail)
    ScrollListView mListView;
    @BindView(R.id.rb_suggest_detail_score)
    RatingBar mRatingBar;
    @BindView(R.id.tv_suggest_detail_evaluate)
    TextView mEvaluateTV;

    /**
     * Created with an empty list in initPostList; bindSuggest clears it and refills it, so it must
     * exist before the first bind.
     */
    private BaseListAdapter<Post> postAdapter;
    /**
     * Stays null when the fragment has no arguments, and is replaced by each non-null server
     * response.
     */
    private Suggest suggest;

    /**
     * The "SUGGEST" key must match the one read in onCreate; putSerializable requires Suggest to
     * be Serializable.
     */
    public static SuggestDetailFragment newInstance(Suggest suggest) {
        SuggestDetailFragment fragment = new SuggestDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("SUGGEST", suggest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            suggest = (Suggest) getArguments().getSerializable("SUGGEST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_suggest_detail, container, false);
    }

    /**
     * initViews runs here, after the layout has been inflated, because every step in it touches
     * the view fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.suggest_detail_title));
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * initPostList must come before bindSuggest, because bindSuggest calls clear and addAll on
     * postAdapter.
     */
    private void initViews() {
        mNicknameTV.setText(getNickname());

        mStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClose();
            }
        });

        mAskTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReplyFromInput();
            }
        });

        initPostList();

        bindSuggest();
    }

    /**
     * A closed suggestion gets no dialog at all. The cancel button has no listener, so it only
     * dismisses the dialog; only the confirm button sends the close request.
     */
    private void confirmClose() {
        if (suggest.isClosed())
            return;
        new AlertDialog.Builder(getHostContext())
                .setTitle(getString(R.string.suggest_detail_status_dialog_title))
                .setMessage(getString(R.string.suggest_detail_status_dialog_message))
                .setNegativeButton(getString(R.string.suggest_detail_status_dialog_cancel), null)
                .setPositiveButton(getString(R.string.suggest_detail_status_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeSuggest();
                    }
                })
                .create().show();
    }

    private void initPostList() {
        // Each row is drawn from item_suggest_detail_post by convert, which sets the time, the
        // content, the nickname and an avatar chosen by author.
        postAdapter = new BaseListAdapter<Post>(getHostContext(), new ArrayList<Post>(), R.layout.item_suggest_detail_post) {

            @Override
            protected void convert(ViewHolder2 viewHolder2, Post item, int position) {
                // The raw time string is parsed and then reformatted, the same way as the
                // suggestion's own time in bindSuggest.
                viewHolder2.setText(R.id.tv_item_suggest_detail_post_time, TimeUtils.formatTime(TimeUtils.parseTime(item.getTime())));
                viewHolder2.setText(R.id.tv_item_suggest_detail_post_content, item.getContent());
                TextView nicknameTV = (TextView) viewHolder2.getView(R.id.tv_item_suggest_detail_post_nickname);
                nicknameTV.setText(item.getUser());
                ImageView avatarIV = (ImageView) viewHolder2.getView(R.id.iv_item_suggest_detail_post_avatar);
                // posts by the suggestion's author are highlighted
                if (item.getUserid().equals(suggest.getUserid())) {
                    // The comparison uses the suggest field as it is at render time, so rows
                    // redrawn after a response use the updated suggestion's userid.
                    nicknameTV.setTextColor(SuggestDetailFragment.this.getResources().getColor(R.color.theme_color));
                    avatarIV.setImageDrawable(SuggestDetailFragment.this.getResources().getDrawable(R.drawable.ic_login_jy_avatar));
                } else {
                    nicknameTV.setTextColor(SuggestDetailFragment.this.getResources().getColor(R.color.sample_orange));
                    avatarIV.setImageDrawable(SuggestDetailFragment.this.getResources().getDrawable(R.drawable.ic_suggest_detail_avatar_other));
                }
            }
        };
        mListView.setAdapter(postAdapter);
    }

    private void sendReplyFromInput() {
        // Input is trimmed first, so whitespace-only text such as "   " becomes empty and nothing
        // is sent.
        String content = mReplyEt.getText().toString().trim();
        if (TextUtils.isEmpty(content))
            return;

        sendReply(suggest.getId(), content);
    }

    private void sendReply(String suggestId, String content) {
        String token = getToken();
        // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
        // characters; content He said "hi" becomes {"content":"He said \"hi\""}.
        String json = "{\"content\":" + JSONObject.quote(content) + "}";
        logger.debug(json);
        // The token and the suggestion id travel in the query string, and the reply text travels
        // as the JSON body sent by post.
        ApiRequest<Suggest> apiRequest = new ApiRequest<Suggest>("https://api.example:8443/suggest/reply?token=" + token + "&id=" + suggestId, json) {
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                showToast(getString(R.string.suggest_detail_reply_failed));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            // The input is cleared and the toast is shown even when result is null; the screen is
            // redrawn only when a suggestion comes back.
            @Override
            public void onSuccess(Suggest result) {
                super.onSuccess(result);
                mReplyEt.setText(null);
                showToast(getString(R.string.suggest_detail_reply_succeed));
                if (result != null) {
                    suggest = result;
                    bindSuggest();
                }
            }
        };
        apiRequest.post();
    }

    /**
     * Unlike the reply and evaluate calls, this request has no JSON body and is sent with execute
     * instead of post.
     */
    private void closeSuggest() {
        String url = "https://api.example:8443/suggest/close?token=" + getToken() + "&id=" + suggest.getId();
        ApiRequest<Suggest> apiRequest = new ApiRequest<Suggest>(url) {

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Suggest result) {
                super.onSuccess(result);
                if (result != null) {
                    suggest = result;
                    bindSuggest();
                }
                // The rating dialog opens after any successful close, including one whose result
                // is null.
                showEvaluateDialog();
            }
        };
        apiRequest.execute();
    }

    /**
     * The dialog is dismissed before submitEvaluate runs, so the loading indicator from the
     * request is not covered by it.
     */
    private void showEvaluateDialog() {
        new EvaluateDialog(getHostContext()).setOnEvaluateListener(new EvaluateDialog.OnEvaluateListener() {
            @Override
            public void onEvaluate(EvaluateDialog dialog, int score, String content) {
                dialog.dismiss();
                submitEvaluate(score, content);
            }
        }).show();
    }

    private void submitEvaluate(int score, String content) {
        // The score is written as a raw number and the text is escaped; score 4 with text ok gives
        // {"score":4, "content":"ok"}.
        String json = "{\"score\":" + score + ", \"content\":" + JSONObject.quote(content) + "}";
        logger.debug(json);
        String url = "https://api.example:8443/suggest/evaluate?token=" + getToken() + "&id=" + suggest.getId();
        // This request adds no failure toast of its own; on failure it only hides the loading
        // indicator through onFinish.
        ApiRequest<Suggest> apiRequest = new ApiRequest<Suggest>(url, json) {

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Suggest result) {
                super.onSuccess(result);
                if (result != null) {
                    suggest = result;
                    bindSuggest();
                }
            }
        };
        apiRequest.post();
    }

    /**
     * Returns without touching any view when no suggestion has been set.
     */
    private void bindSuggest() {
        if (suggest == null)
            return;
        mTimeTV.setText(TimeUtils.formatTime(TimeUtils.parseTime(suggest.getTime())));
        mTypeTV.setText(SuggestProvider.getTypeName(getHostContext(), suggest.getType()));
        mTitleTV.setText(suggest.getTitle());
        mContentTV.setText(suggest.getContent());
        // The tip text is followed by the number of posts; a suggestion with three posts shows the
        // tip and then " 3".
        String replyFormat = getString(R.string.suggest_detail_reply_tip) + " " + suggest.getPost().size();
        mReplyTV.setText(replyFormat);
        // Clearing before adding replaces the whole list, so binding again after a response does
        // not duplicate posts.
        postAdapter.clear();
        postAdapter.addAll(suggest.getPost());
        // A closed suggestion hides the reply input and send button and shows its rating and
        // evaluation. The open branch only changes the status text and colour, so the other views
        // keep whatever visibility they already had.
        if (suggest.isClosed()) {
            mReplyEt.setVisibility(View.GONE);
            mAskTV.setVisibility(View.GONE);
            mStatusTV.setText(getString(R.string.suggest_detail_status_close));
            mStatusTV.setTextColor(getResources().getColor(R.color.gray_a8));
            mRatingBar.setVisibility(View.VISIBLE);
            mEvaluateTV.setVisibility(View.VISIBLE);
            mRatingBar.setRating(suggest.getScore());
            // TextUtils.isEmpty is true for both null and "", so either value shows the
            // not-yet-evaluated tip.
            if (TextUtils.isEmpty(suggest.getEvaluate())) {
                mEvaluateTV.setText(getString(R.string.suggest_detail_not_evaluate_tip));
            } else {
                mEvaluateTV.setText(suggest.getEvaluate());
            }
        } else {
            mStatusTV.setText(getString(R.string.suggest_detail_status_open));
            mStatusTV.setTextColor(getResources().getColor(R.color.deep_green));
        }
    }
}
