/*
 * Shows the user's messages in a list loaded from the server 10 at a time. The first load and
 * pull-to-refresh request page 1 and replace the adapter. When scrolling stops on the last row,
 * the next page is requested and appended. The page field is shared by these paths: it is advanced
 * before a load-more request and moved back if that request fails. The adapter is given a list of
 * lists of MessageBean exactly as the server returns it.
 */
package com.lanronor.safewomen.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.adapter.MessageAdapter;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.model.bean.MessageBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.ToastUtils;
import com.lanronor.safewomen.views.SpaceItemDecoration;

import java.util.List;

public class MessageActivity extends BaseActivity {
     private RecyclerView recycler_message;
    private LinearLayoutManager manager;
    private MessageAdapter messageAdapter;
    /**
     * The page number sent to the server starts at 1. It is advanced before each load-more
     * request, and put back when that request fails.
     */
    private int page = 1;
    /**
     * Position of the last visible row, refreshed on every scroll and read when scrolling stops.
     */
    private int lastVisibleItem;
    private ImageView message_left_back;
    private SwipeRefreshLayout swipe_message;

    @Override
    protected void initViews() {
        // 信息列表用户页面浏览行为
        DataUtil.appDate("UserCenter_Notify");
        recycler_message = (RecyclerView) findViewById(R.id.recycler_message);
        manager = new LinearLayoutManager(this);
        TextView tv_message_double = (TextView) findViewById(R.id.tv_message_double);
        SettingUi.setTextTransparency(tv_message_double);
        swipe_message = (SwipeRefreshLayout) findViewById(R.id.swipe_message);
        recycler_message.setLayoutManager(manager);
        // The same pixel gap from resources is applied between rows by SpaceItemDecoration.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.gap_60px);
        recycler_message.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        message_left_back = (ImageView) findViewById(R.id.message_left_back);
        // messageAdapter is first assigned when this response arrives; until then the scroll
        // listener has no adapter to count.
        getMessageList(true);
    }

    @Override
    protected void initListener() {
        super.initListener();
        message_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下拉刷新
        swipe_message.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from the first page, whatever page load-more had
                // reached.
                page = 1;
                getMessageList(true);
                // The spinner is hidden right after the request starts, not when the response
                // arrives.
                swipe_message.setRefreshing(false);
            }
        });
        //上拉加载
        recycler_message.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling comes to rest on the final row: with 10 rows
                // (positions 0 to 9), lastVisibleItem 9 + 1 equals the count of 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == messageAdapter.getItemCount()) {
                    // The page is advanced before the request so that the request asks for the
                    // next page; onError below undoes it.
                    page++;
                    getMessageList(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });
    }

    private void getMessageList(boolean b) {
        map.clear();
        // The server is asked for one page of 10 rows, with page counting from 1.
        map.put("page", String.valueOf(page));
        map.put("page_size", "10");
        SubscriberOnNextListener getMessage = new SubscriberOnNextListener<List<List<MessageBean>>>() {
            @Override
            public void onNext(List<List<MessageBean>> subjects) {
                // b is true for the first load and refresh, which build a new adapter, and false
                // for load-more, which appends.
                if (b) {
                    messageAdapter = new MessageAdapter(subjects, MessageActivity.this);
                    recycler_message.setAdapter(messageAdapter);
                } else {
                    // An empty load-more page leaves the list as it is and shows a toast; page is
                    // not moved back here, so the next load-more asks for the page after it.
                    if (subjects.size() > 0) {
                        messageAdapter.addMore(subjects);
                    } else {
                        ToastUtils.show(MessageActivity.this);
                    }
                }
            }
        };
        RetrofitManager.getmInstance().getMessageList(new ProgressSubscriber(getMessage, MessageActivity.this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only a failed load-more moves page back, e.g. a failed request for page 3 leaves
                // page at 2; a failed refresh keeps page at 1.
                if (!b) {
                    page--;
                }
            }
        }, map);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }
}
