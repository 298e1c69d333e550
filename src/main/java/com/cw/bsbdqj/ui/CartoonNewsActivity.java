/*
 * Shows a pull-to-refresh, load-more list of cartoon news items mixed with ad entries, and keeps
 * the items in a local cache under the "cartoon" key. At startup, loadCachedOrRefresh uses a
 * preference flag, the cache and application-wide flags to choose between showing cached items and
 * requesting fresh ones. loadNews picks a paging anchor from the newest or oldest item and calls
 * ApiClient. Its callback posts a message to the handler, which merges the page into newsList,
 * caches it and pushes it to the adapter. The shared loading flag blocks overlapping requests, and
 * RefreshManager callbacks bring item updates, head-refresh requests, night-mode switches and ad
 * changes.
 */
package com.cw.bsbdqj.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.adapter.NewsAdapter;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.RefreshManager.RefreshListener;
import com.cw.bsbdqj.manager.RefreshManager.RefreshType;
import com.cw.bsbdqj.manager.TableWeiboManager;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.WeiBo;
import com.cw.app.model.WeiboListResponse;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.app.util.AppConfig;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.view.XListView;
import com.cw.bsbdqj.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CartoonNewsActivity extends BaseActivity implements RefreshListener {

    /**
     * Codes the handler's switch dispatches on; the handler is also passed to every NewsAdapter
     * created here.
     */
    private static final int MSG_LOAD_MORE = 512;
   /** 消息：刷新头部数据 */
    public static final int MSG_REFRESH_HEAD = 513;
    /** 消息：显示错误信息 */
    public static final int MSG_SHOW_ERROR = 514;
    /** 消息：刷新ListView数据 */
    public static final int MSG_NOTIFY_DATA = 518;
    /** 消息：更新单个项目 */
    public static final int MSG_UPDATE_ITEM = 519;
    private static final String TAG = CartoonNewsActivity.class
            .getSimpleName();

    private XListView listView;
    private NewsAdapter adapter;
    private Preferences prefs = null;// 偏好设置类
    /**
     * Set at the start of loadNews and cleared by the handler or the request error callback; the
     * scroll listener and onResume read it.
     */
    private volatile boolean loading;// 标记正在进行加载操作，防止重复加载
    private ProgressBar progressBar;// 加载框
    /**
     * The same list instance is handed to the adapter and then mutated in place, so it must exist
     * (initViews) before any message is handled.
     */
    private ArrayList<WeiBo> newsList;
    private TableWeiboManager newsCache;
    /**
     * Seeded from BSBDQJApplication.listeners in onCreate and replaced wholesale by ADS_LISTENER
     * updates.
     */
    private ArrayList<GameInfo> adItems = new ArrayList<GameInfo>();

    /**
     * Created with no looper argument while the activity is being built, so messages are handled
     * on that thread, where the list and views are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_LOAD_MORE:
                // 获取旧数据
            	WeiboListResponse tempNews = (WeiboListResponse) msg.obj;
                if (tempNews != null) {
                    newsList.addAll(tempNews.getWeiBos());
                    // Only non-empty pages are appended to the "cartoon" cache table.
                    if(tempNews.getWeiBos().size() > 0){
                    	Logger.i("ClassifyListActivity", "==>ClassifyListActivity preLoaderImage");
                        
                        newsCache.saveWeiboList(tempNews.getWeiBos(), "cartoon");
                    }
                    if (adapter == null) {
                    	adapter = new NewsAdapter(getParent(), handler, newsList, adItems, true);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.updateWeibosAndAds(newsList, adItems);
                    }
                }
                // Runs for null responses too, so the footer stops spinning and another load-more
                // can start.
                progressBar.setVisibility(View.GONE);
                // 加载完成,停止加载数据
                listView.stopLoadMore();
                loading = false;
                // Re-enables the side rocket refresh that loadNews disabled before the request.
                RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
                break;
            case MSG_REFRESH_HEAD:
                progressBar.setVisibility(View.GONE);
                WeiboListResponse headNews = (WeiboListResponse) msg.obj;
                if (headNews != null && headNews.getWeiBos().size() > 0) {
					// Ten or more items are treated as a full first page and replace the list,
					// e.g. 10 items leave exactly those 10; fewer are newer items put in front,
					// e.g. 3 items go to indices 0–2 ahead of the old ones.
					if (headNews.getWeiBos().size() >= 10) { // 首次加载十条数据
						newsList.clear();
						newsList.addAll(headNews.getWeiBos());
					} else { // 加载最新数据
						newsList.addAll(0, headNews.getWeiBos());
					}
                    if(headNews.getWeiBos().size() > 0){
                        // cacheNews applies the same ten-item threshold to decide between clearing
                        // the table and appending.
                        cacheNews(headNews.getWeiBos());
                    }
                    if (adapter == null) {
                    	adapter = new NewsAdapter(getParent(), handler, newsList, adItems, true);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.updateWeibosAndAds(newsList, adItems);
                    }
                }
                onRefreshComplete();
                loading = false;
                // Undoes the head-refresh pause that loadNews sets for head refreshes.
                listView.setHeadPauseRefresh(true);
                RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
                break;
            // 显示错误信息
            case MSG_SHOW_ERROR:
                showToast((String) msg.obj);
                break;

            case MSG_NOTIFY_DATA:
                adapter.notifyDataSetChanged();
                break;

            case MSG_UPDATE_ITEM:
                if(adapter != null && msg.obj != null) {
                	WeiBo weibo = (WeiBo) msg.obj;
                    Logger.i(TAG, "更新=" + weibo.toString());
                    // Matching depends on WeiBo.equals; when no match is found (-1) the list is
                    // left as is and only redrawn.
                    int index = newsList.indexOf(weibo);
                    if(index >= 0) {
                    	newsList.set(index, weibo);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_list);
        prefs = Preferences.getInstance(currentActivity);
        newsCache = TableWeiboManager.getInstance(currentActivity);
        // Ads are copied before initViews because the adapter built there receives adItems.
        adItems.addAll(BSBDQJApplication.listeners);
        initViews();
        // Needs the views, adapter and list from initViews, so this order must stay.
        loadCachedOrRefresh();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.news_xlv);
        progressBar = (ProgressBar) findViewById(R.id.news_pb);
        // 将列表项选中时的颜色设成透明
        listView.setSelector(R.drawable.transparent);
        listView.setXListViewListener(scrollListener);
        listView.setPullLoadEnable(true);
        listView.setRefreshTime("下拉刷新");
        newsList = new ArrayList<WeiBo>();
        adapter = new NewsAdapter(getParent(), handler, newsList, adItems, true);
        listView.setAdapter(adapter);
        adapter.updateWeibosAndNightMode(newsList, BSBDQJApplication.nightMode);
        setScrollListener();
        // Each of these four registrations is undone in onDestroy.
        RefreshManager.addBroadcastListener(this);// 增加对RefreshManager的监听
        RefreshManager.addPhotoListener(this);
        RefreshManager.addFavoriteListener(this);
        RefreshManager.addWeiboListener(this);
    }

    /**
     * 停止刷新和加载
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Replaces the initial "下拉刷新" label with the time of this completion, formatted by the
        // default locale and time zone.
        listView.setRefreshTime(sdf.format(date).toString());
    }

	private IXListViewListener scrollListener = new IXListViewListener() {
		@Override
		public void onRefresh() {
			// Ignored while a request is in flight, so a pull and a load-more never run together.
			if (!loading) {
				loadNews(true);
			}
		}

		@Override
		public void onLoadMore() {
			if (!loading) {
				loadNews(false);
			}
		}
	};

	private synchronized void loadNews(final boolean addHead) {
		loading = true;
		// Anchor rules: on an empty list updateflag stays 1 and publishid 0; a head refresh sends
		// updateflag 0 with the first item's publishId; a load-more keeps 1 with the last item's.
		// E.g. ids [50..41] give (0, 50) for refresh and (1, 41) for more.
		int updateflag = 1;
		long publishid = 0;
		// Disabled here, re-enabled by the handler once the result or error message is processed.
		RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
		if (newsList != null && !newsList.isEmpty()) {
			if (addHead) {
				listView.setHeadPauseRefresh(false);
				updateflag = 0;
				publishid = newsList.get(0).getPublishId();
			} else {
				publishid = newsList.get(newsList.size() - 1).getPublishId();
			}
		}
		ApiClient.fetchPublishPage(this,
				updateflag,
				publishid, 0, 2, new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						if (response instanceof WeiboListResponse){
							WeiboListResponse news = (WeiboListResponse) response;
							// The same response type is routed to either case by addHead, which
							// the handler uses to prepend/replace or append.
							android.os.Message msg = handler.obtainMessage();
							if (addHead) {
								msg.what = MSG_REFRESH_HEAD;
							} else {
								msg.what = MSG_LOAD_MORE;
							}
							msg.obj = news;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError(final int errorCode, String msg) {
						Logger.i(TAG, ErrorCodes.getErrorMessage(errorCode));
						// Clears the flag and sends an empty message so the handler stops the
						// refresh or load-more UI with a null obj; the toast is posted to the UI
						// thread.
						loading = false;
						if (addHead) {
							handler.sendEmptyMessage(MSG_REFRESH_HEAD);
							listView.setHeadPauseRefresh(true);
						}else{
							handler.sendEmptyMessage(MSG_LOAD_MORE);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(ErrorCodes.getErrorMessage(errorCode));
							}
						});
					}
				});
	}

    /**
     * 初始化时加载数据方式，如果有缓存则显示缓存
     */
    public void loadCachedOrRefresh() {
        try {
            // 判断当前是否是第一次更新
            if (prefs.getInt("cartoonnews")==0) {
                prefs.putInt("cartoonnews", 111);
                listView.triggerHeaderRefresh();
                loadNews(true);
            } else {
                ArrayList<WeiBo> tmpWeibos = newsCache.loadAll("cartoon");
                // When this application flag is set the cache is skipped and a network head
                // refresh is forced.
                if(BSBDQJApplication.updateChecked){//如果有头部刷新
                    listView.triggerHeaderRefresh();
                    loadNews(true);
                }else{
                    if(tmpWeibos != null && tmpWeibos.size()>0){
                        newsList.clear();
                        newsList.addAll(tmpWeibos);
                        // 判断是不是启动程序第一次进入，是则刷新并且跳转到头部
                        if (StartActivity.hasStarted) {
                            listView.triggerHeaderRefresh();
                            loadNews(true);
                        }
                        adapter.updateWeibosAndAds(newsList, adItems);
                        applyBackground(BSBDQJApplication.nightMode);

                        // 判断是够进行了断点保存,否则跳转到首页
                        if (!StartActivity.hasStarted
                                && BSBDQJApplication.saveProgress == 10975) {
                            listView.setSelection(prefs.getInt("Cartoonposition"));
                            // Toast提示您上次浏览到xxx
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(currentActivity, "您上次看到这里了", Toast.LENGTH_SHORT).show();
                                }
                            }, 1000);
                        } else{
                            listView.setSelection(0);
                            StartActivity.hasStarted = false;
                        }
                    }else{
                        listView.triggerHeaderRefresh();
                        loadNews(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 设置滚动监听 */
    public void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle state, so the first visible position is saved each time
                // scrolling stops, for loadCachedOrRefresh to restore.
                if (scrollState == 0 && prefs != null) {
                    prefs.putInt("Cartoonposition", listView.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }
    public void cacheNews(final ArrayList<WeiBo> listWeibo) {
        // Runs on a new thread. Sizes 1–9 are appended to the table; exactly 10 clears it first,
        // so it then holds only that page; 0 or more than 10 writes nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(listWeibo.size() > 0 && listWeibo.size() < 10){
                    newsCache.saveWeiboList(listWeibo, "cartoon");
                }else if(listWeibo.size() == 10){
                    newsCache.clearTable("cartoon");
                    newsCache.saveWeiboList(listWeibo, "cartoon");
                }
            }
        }).start();
    }
    public void applyBackground(int isNight){
        //切换夜间模式的适配
        if(isNight == 8737){//当前是夜间模式，UI要相应更改
            listView.setBackgroundColor(Color.parseColor("#000000"));//更改父窗口背景
        }else{
            listView.setBackgroundColor(getResources().getColor(R.color.listview_background_color));//更改父窗口背景
        }
    }

    @Override
    public void onRefresh(RefreshType refreshType, final Object obj) {
        WeiBo weibo = null;
        switch (refreshType) {
        // Item changes are forwarded to the handler so the list is changed on the handler's
        // thread.
        case WEIBO_REFRESH: // 产生用户互动状态更新
            if (obj instanceof WeiBo) {
                weibo = (WeiBo) obj;
                Message msg = handler.obtainMessage();
                msg.obj = weibo;
                msg.what = MSG_UPDATE_ITEM;
                handler.sendMessage(msg);
            }
            break;
        case HEAD_REFRESH:
            // Acts only when AppConfig.requestMode equals 3333 and obj is the string
            // "tag_cartoon_news".
            if(AppConfig.requestMode == 3333){//仅在当前模块为漫画页时刷新
                Log.i("currentpage", "Cartoon");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("tag_cartoon_news".equals((String)obj)){
                            listView.triggerHeaderRefresh();
                            loadNews(true);
                            if(newsList != null && !newsList.isEmpty()){
                                listView.setSelection(0);
                            }
                        }
                    }
                });
            }
            break;
        // 白天夜间模式切换
        case MODE_CHANGE_LISTENER:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // obj must be an Integer here. The list is emptied and drawn under the new
                    // mode first, then a copy is restored 500 ms later, so the adapter redraws
                    // every row again in that mode.
                    final int isNight = (Integer) obj;
                    if (adapter != null) {
                        final ArrayList<WeiBo> list = new ArrayList<WeiBo>();
                        list.addAll(newsList);
                        newsList.clear();
                        adapter.updateWeibosAndNightMode(newsList, isNight);
                        //切换夜间模式的UI适配
                        applyBackground(isNight);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                newsList.addAll(list);
                                adapter.updateWeibosAndNightMode(newsList, isNight);
                            }
                        }, 500);
                    }
                }
            });
            break;
        //广告更新
        case ADS_LISTENER:
            // obj must be an ArrayList of b, or this cast fails. adItems is replaced and the
            // adapter is refreshed on the UI thread.
            final ArrayList<GameInfo> advertiseitem = (ArrayList<GameInfo>) obj;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adItems.clear();
                    adItems.addAll(advertiseitem);
                    adapter.updateWeibosAndAds(newsList, adItems);
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the rocket refresh state in line with any request still running when the screen
        // returns.
        if (loading) {
            RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, false);
        } else {
            RefreshManager.notifySide(RefreshType.ROCKET_REFRESH, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from all four listener sets registered in initViews, so
        // RefreshManager stops calling it after destruction.
        RefreshManager.removeBroadcastListener(this);// 将本类对象从广播队列中删除
        RefreshManager.removePhotoListener(this);
        RefreshManager.removeFavoriteListener(this);
        RefreshManager.removeWeiboListener(this);
    }

}
