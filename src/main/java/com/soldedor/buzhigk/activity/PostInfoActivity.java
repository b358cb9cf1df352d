/*
 * Shows one forum thread with its paged replies and the reply, like and share actions. Each
 * onResume calls loadingPage, which requests the current page and installs a scroll listener that
 * asks for the next page once scrolling stops on the last row. Pages reach the views only through
 * ACache: request stores the thread info and page 1 under keys built from id and the page number,
 * getMoreData stores later pages, and fillView4SP reads both keys for pageNum, appends the replies
 * to data and then advances pageNum. Images in the post body are downloaded on threadPool,
 * collected in drawables, and applied by handler, which renders the body again.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.PostCommentAdapter;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.bean.Tip;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.ShareUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;
import com.soldedor.buzhigk.view.ScrollListView;
import com.umeng.socialize.UMShareAPI;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_post_info)
@SuppressWarnings("all")
public class PostInfoActivity extends BaseActivity {
	@ViewInject(R.id.header_left)
	private LinearLayout header_left;
	@ViewInject(R.id.header_imageview2)
	private ImageView imageView_right;
	/**
	 * Becomes true once the list header has been added, so later pages and reloads do not add it a
	 * second time.
	 */
	private boolean is_header_show = false;// 标志  header 显示判断
	@ViewInject(R.id.meta_title)
	private TextView meta_title;

	@ViewInject(R.id.post_info_button_totop)//回第一页
	private Button button_totop;
	@ViewInject(R.id.post_info_button_post)//跟帖或者回复
	private Button button_post;
	@ViewInject(R.id.post_info_linear_msg)//消息
	private LinearLayout layout_msg;
	@ViewInject(R.id.post_info_text_msg)
	private TextView msg_text;//消息文字，显示帖子数量
	@ViewInject(R.id.post_info_linear_zan)//点赞
	private LinearLayout layout_zan;
	@ViewInject(R.id.post_info_text_zan)
	private TextView zan_text;//点赞数量文字
	/**
	 * Assigned only when the list header is inflated; the no-reply layout writes its hit count to
	 * its own view instead.
	 */
	private TextView hit_text;//点击数 (the list header's)
	@ViewInject(R.id.post_info_linear_fx)
	private LinearLayout layout_fx;
	@ViewInject(R.id.post_info_include)
	private LinearLayout empty_linear;
	/**
	 * Shown only when page 1 has no replies; the thread body then goes into this layout's own
	 * views instead of a list header.
	 */
	@ViewInject(R.id.include_post_info)
	private LinearLayout include_post_info; // 针对帖子没有评论，不复用adapter方案
	@ViewInject(R.id.post_info_linear_post)
	private LinearLayout linear_post;

	private String post_title; // 保存帖子标题，用于分享
	private String nickname; // 昵称
	private int id;// 帖子ID
	/**
	 * Sent with a like; it stays 0 until fillView4SP has read the thread info.
	 */
	private int toid; // 主题帖作者的ID
	private boolean is_intop;//判断是否在第一页
	private boolean is_divpage; //判断是否滚到了分页，true滚到页面底部分页时候为true
	/**
	 * The next page to fetch and read, starting at 1. It advances only after a page with at least
	 * one reply is appended, so an empty page is requested again on the next bottom scroll.
	 */
	private int pageNum;

	@ViewInject(R.id.post_info_listview1)
	private ScrollListView listView;
	private int bodyWidth; // listview 加载适配器宽度
	private PostCommentAdapter adapter;
	/**
	 * Accumulates the replies of every page loaded so far; the adapter is bound to this list.
	 */
	private List<JSONObject> data;
	private ACache aCache;
	private int uid;//用戶ID

	public static final int POST_RESULT = 10012; // 发帖返回结果码
	private static final int GET_IMAGE_SUCCESS = 2;// 异步获取图片完毕
	private ScheduledExecutorService threadPool;
	/** True while a later page is being fetched, so a second scroll does not ask for it again. */
	private boolean loading;
	private ImageView head_image;

	private String TAG = "PostInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMShareAPI.get(this);//初始友盟
		LogUtil.e(TAG + "------------onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.e(TAG + "------------onResume");
		// This runs on every onResume, which comes after onActivityResult, so coming back to this
		// screen requests the current page again (page 1 after a reply). A login made meanwhile
		// takes effect here too.
		uid = Utils.getUserId(aCache);
		// setOnScrollListener replaces the listener set on a previous resume, so only one listener
		// is active at a time.
		loadingPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts downloads still running, and the DiscardPolicy drops any that are
		// submitted afterwards.
		threadPool.shutdownNow();
	}

	@Override
	protected void init() {
		// 设置点击监听
		button_totop.setOnClickListener(this);
		button_post.setOnClickListener(this);
		layout_msg.setOnClickListener(this);
		layout_zan.setOnClickListener(this);
		layout_fx.setOnClickListener(this);
		//初始化留盟总要的参数数据
		ShareUtil.initUShare(this);
		initHeader();
		adapter = new PostCommentAdapter(this);
		// 开5个线程; after onDestroy shuts the pool down, a late reply's downloads are dropped
		threadPool = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardPolicy());

		data = new ArrayList<>();
		pageNum = 1;
		aCache = ACache.get(this);
		uid = Utils.getUserId(aCache);
		id = getIntent().getIntExtra("id", 0);

	}

	private void loadingPage() {
		// 请求数据
		requestData();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Uses is_intop from the most recent onScroll, so the button's visibility changes
				// only when the scroll state changes.
				if (is_intop) {
					button_totop.setVisibility(View.GONE);
				} else {
					button_totop.setVisibility(View.VISIBLE);
				}
				// is_divpage is set in onScroll when the last row is visible. The next page loads
				// only after scrolling stops at the bottom.
				if (is_divpage && scrollState == SCROLL_STATE_IDLE && !loading) {
					requestData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LogUtil.e(TAG + "firstVisibleItem==" + firstVisibleItem + "visibleItemCount==" + visibleItemCount + "totalItemCount==" + totalItemCount);
				// For example, with the first visible row at 5, 6 rows visible and 11 in total, 5
				// + 6 == 11 marks the bottom; the total includes the header row.
				is_divpage = ((firstVisibleItem + visibleItemCount) == totalItemCount);
				is_intop = firstVisibleItem == 0;
			}
		});

	}

	private void initHeader() {
		header_left.setVisibility(View.VISIBLE);
		imageView_right.setVisibility(View.GONE);
		header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		meta_title.setText("帖子详情");
	}

	private void requestData() {
		// Read only to decide whether the offline fallback has anything to show for the current
		// page.
		String reply_list_str = aCache.getAsString(String.format("post_info_content_reply_pid_%s_page_%s", id, pageNum));
		if (Utils.checkNetAndToast()) {
			empty_linear.setVisibility(View.GONE);
			// Page 1 comes from "thread/{id}", which also returns the thread info; later pages
			// come from "thread/get_more_reply".
			if (pageNum == 1) {
				request();//请求请求第一页和分页的
			} else {
				getMoreData();
			}
		} else if (!TextUtils.isEmpty(reply_list_str)) {
			//缓存中包含该url，则从该缓存中读取数据
			fillView4SP();
		} else {
			setNo_network_linear();
		}
	}

	private void setNo_network_linear() {
		empty_linear.setVisibility(View.VISIBLE);
		// The retry button runs the whole requestData decision again, including the network check.
		Button refreshButton = empty_linear.findViewById(R.id.notice_no_network_button);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	// 请求，就是第一页数据, 请求下来的是原始数据,需要保存到缓存中
	private void request() {
		if (Utils.checkNetAndToast()) {
			RequestDataUtil requestDataUtil = new RequestDataUtil(this);
			// For id 42 this gives "thread/42".
			String url = "thread/" + id;
			requestDataUtil.request(url, null, new RequestDataUtil.RequestCallback() {
				@Override
				public void requestData(String result) {
					if (result == null || result == "") {
						return;
					}
					try {
						JSONObject json_root = new JSONObject(result);
						JSONObject data = json_root.getJSONObject("data");
						String status = json_root.get("status").toString(); // 状态码
						if (status.equals("200")) {
							// 200成功，每个模块包装成一个json字符串，存入缓存
							String tinfo_post = data.getJSONObject("tinfo").toString();
							String tinfo_reply = data.getJSONObject("replylist").getJSONArray("data").toString();
							// 主题帖，缓存12小时
							aCache.put(String.format("post_info_content_pid_%s", id), tinfo_post, 43200);
							// 回复区
							aCache.put(String.format("post_info_content_reply_pid_%s_page_%s", id, 1), tinfo_reply, 43200);
							// 填充控件从缓存中取数据，必须保证第一次进来，能够保证从缓存中取出数据，
							fillView4SP();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void fillView4SP() {
		// The thread info comes only from the page-1 request and is reused for every page.
		String tinfo = aCache.getAsString(String.format("post_info_content_pid_%s", id));
		String replylist = aCache.getAsString(String.format("post_info_content_reply_pid_%s_page_%s", id, pageNum));
		LogUtil.e(TAG + "----" + replylist);
		try {
			JSONObject json_root = new JSONObject(tinfo);
			JSONArray plist = new JSONArray(replylist);
			// Hidden on every fill and shown again only in the empty-page-1 case below.
			include_post_info.setVisibility(View.GONE);
			// 主题帖主人用户ID
			toid = json_root.getInt("user_id");
			msg_text.setText(json_root.getInt("post_num") + ""); // 帖子回复条数
			zan_text.setText(json_root.getInt("zan_num") + ""); // 点赞人数
			// Page 1 with no replies renders the thread into the include layout, and the list is
			// never given an adapter.
			if ((plist == null || plist.length() < 1) && pageNum == 1) {
				//主题帖回复为0时，好蛋疼，您就是沙发
				include_post_info.setVisibility(View.VISIBLE);
				TextView textView1 = findViewById(R.id.header_post_info_textview1);
				TextView textView2 = findViewById(R.id.header_post_info_textview2);
				TextView textView4 = findViewById(R.id.header_post_info_textview4);
				TextView textView5 = findViewById(R.id.header_post_info_textview5);
				TextView textName = findViewById(R.id.header_post_info_text_name);

				head_image = findViewById(R.id.header_post_info_image);
				head_image.setVisibility(View.GONE);

				post_title = json_root.getString("title");
				nickname = json_root.getString("nickname");
				textName.setText(nickname); // 昵称

				textView1.setText(post_title); // 主题标题
				// 转换时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// created_time is in seconds; the 1000L makes the product a long in milliseconds,
				// so 1 becomes 1000 ms.
				String createdTime = sdf.format(new Date(json_root.getLong("created_time") * 1000L));
				textView2.setText(createdTime); // 创建时间
				textView4.setText(json_root.getInt("hit_num") + ""); // 点击数
				final String contentStr = json_root.getString("content");

				final List<String> urlList = new ArrayList<>(); // 保存取出图片的地址
				// This first parse only collects each img source URL; returning null draws no
				// image for now.
				textView5.setText(Html.fromHtml(contentStr, new Html.ImageGetter() {
					@Override // source :图片地址
					public Drawable getDrawable(String source) {
						urlList.add(source);
						return null;
					}
				}, null));

				// One download task per image URL; each finished download renders the whole body
				// again with every image fetched so far.
				for (String url : urlList) {
					GetImageThread getImageThread = new GetImageThread(textView5, contentStr, url);
					threadPool.execute(getImageThread);
				}
			} else {
				// 剩下逻辑不知道怎么写，总之就是比较丑陋，存在判断每次都要去判断加~一些步骤，切换不好分页，先这样吧
				if (!is_header_show) {
					View view = LayoutInflater.from(this).inflate(R.layout.header_post_info, null, false);
					TextView textView1 = view.findViewById(R.id.header_post_info_textview1);
					TextView textView2 = view.findViewById(R.id.header_post_info_textview2);
					hit_text = view.findViewById(R.id.header_post_info_textview4);
					TextView textView5 = view.findViewById(R.id.header_post_info_textview5);
					TextView textName = view.findViewById(R.id.header_post_info_text_name);
					head_image = view.findViewById(R.id.header_post_info_image);
					post_title = json_root.getString("title");
					nickname = json_root.getString("nickname");
					textName.setText(nickname); // 昵称

					textView1.setText(post_title); // 主题标题
					// 转换时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String createdTime = sdf.format(new Date(json_root.getLong("created_time") * 1000L));
					textView2.setText(createdTime); // 创建时间
					final String contentStr = json_root.getString("content");
					final List<String> urlList = new ArrayList<>(); // 保存取出图片的地址
					textView5.setText(Html.fromHtml(contentStr, new Html.ImageGetter() {
						@Override // source :图片地址
						public Drawable getDrawable(String source) {
							urlList.add(source);
							return null;
						}
					}, null));

					for (String url : urlList) {
						GetImageThread getImageThread = new GetImageThread(textView5, contentStr, url);
						threadPool.execute(getImageThread);
					}

					// On page 1 the header is added before setAdapter, so list position 0 is the
					// thread body and position 1 the first reply.
					listView.addHeaderView(view);
					is_header_show = true;
				}
				// The header is built only once, so the hit count is refreshed here on every fill.
				hit_text.setText(json_root.getInt("hit_num") + ""); // 点击数
				if (plist.length() >= 1) {
					for (int i = 0; i < plist.length(); i++) {
						JSONObject jsonObject = plist.getJSONObject(i);
						data.add(jsonObject);
					}
					adapter.bindData(data);
					// The adapter is attached only for page 1, including after a reset from
					// onActivityResult; later pages only notify the existing adapter.
					if (pageNum == 1) {
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					// After page 1 is filled pageNum is 2, so the next bottom scroll calls
					// getMoreData for page 2.
					pageNum++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getMoreData() {
		if (Utils.checkNetAndToast()) {
			RequestDataUtil requestDataUtil = new RequestDataUtil(this);
			Map<String, Object> params = new HashMap<>();
			params.put("tid", id);
			params.put("page", pageNum);
			// Set before the request and cleared first thing in the callback whatever the result,
			// so an empty or failed reply still lets a later scroll try again.
			loading = true;
			requestDataUtil.request("thread/get_more_reply", params, new RequestDataUtil.RequestCallback() {
				@Override
				public void requestData(String result) {
					loading = false;
					if (result == null || result == "") {
						return;
					}

					try {
						JSONObject json_root = new JSONObject(result);
						String status = json_root.getString("status"); // 状态码
						if (status.equals("200")) {
							JSONObject data = json_root.getJSONObject("data");
							JSONArray replylist = data.getJSONObject("replylist").getJSONArray("data");
							// Cached under the same pageNum that fillView4SP reads back right
							// after.
							aCache.put(String.format("post_info_content_reply_pid_%s_page_%s", id, pageNum), replylist.toString(), 43200);
							fillView4SP();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.post_info_button_totop: // 滚动到第一页
				// Position 0 is the list header when one has been added.
				listView.setSelection(0);
				button_totop.setVisibility(View.GONE);
				linear_post.setVisibility(View.VISIBLE);
				break;
			case R.id.post_info_button_post: //跟帖或者回复，需要登录登录
				if (uid == 0) {
					Intent intent = new Intent(PostInfoActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent postReplyIntent = new Intent(PostInfoActivity.this, PostCommentReplayActivity.class);
					postReplyIntent.putExtra("thread_id", id);
					// pid 0 makes the reply go to the thread itself; the result comes back with
					// POST_RESULT.
					postReplyIntent.putExtra("pid", 0);
					startActivityForResult(postReplyIntent, POST_RESULT);
				}
				break;
			case R.id.post_info_linear_msg:  //消息 跳转到评论消息列表  ，暂定，先滚出到listview第一条
				// Position 1 is the first reply, below the header at position 0.
				listView.setSelection(1);
				break;
			case R.id.post_info_linear_zan: //点赞
				// 逻辑：点赞请求，登录->请求->是否成功，->成功->更新页面的点赞数量+1
				dianZan(uid, id, zan_text);
				break;
			case R.id.post_info_linear_fx: {// 分享
				if (Utils.checkNetAndToast()) {
					// %s is replaced with the thread id.
					String post_url = "http://m.forum.example/club/show?id=%s";
					ShareUtil.share(this, post_title, "示例应用", String.format(post_url, id), "http://g.forum.example/Public/common/images/icon.png");
				}
				break;
			}
			default:
				break;
		}
	}

	// 点赞，提交主题帖ID，提交用户ID，
	private void dianZan(int uid, int thread_id, final TextView textView) {
		if (uid == 0) {
			Utils.toLogin(this, LoginActivity.class);
		} else {
			if (Utils.checkNetAndToast()) {
				RequestDataUtil requestDataUtil = new RequestDataUtil(this);
				Map<String, Object> params = new HashMap<>();
				params.put("uid", String.valueOf(uid));
				params.put("thid", String.valueOf(thread_id));
				// toid is the thread author's ID read by fillView4SP.
				params.put("toid", String.valueOf(toid));
				requestDataUtil.request("/thread/praise", params, new RequestDataUtil.RequestCallback() {
					@Override
					public void requestData(String result) {
						int status = GsonUtil.getStatus(result);
						String msg = GsonUtil.getMsg(result);
						if (TextUtils.equals(String.valueOf(status), "200")) {
							Utils.showToastSafe(msg);
							//成功则在页面中文字+1
							String s = textView.getText().toString().trim();
							// The shown count is incremented locally, for example "7" becomes "8",
							// without fetching the thread again.
							textView.setText(String.valueOf(Integer.valueOf(s) + 1));
						} else {
							Utils.showToastSafe(msg);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// After a successful reply, onResume runs next with pageNum back at 1, so page 1 is
		// fetched into a fresh list and set on the adapter again; is_header_show stays true, so
		// the header is not added twice.
		if (requestCode == POST_RESULT && resultCode == RESULT_OK) {
			pageNum = 1;
			this.data = new ArrayList<>();
		}
	}

	/**
	 * Downloads one body image on a pool thread and passes it to handler together with the view
	 * and body text to render again.
	 */
	private class GetImageThread implements Runnable {
		private final String urlStr;
		private TextView textView;
		private String bodystr;

		public GetImageThread(TextView textView, String bodystr, String urlStr) {
			this.urlStr = urlStr;
			this.textView = textView;
			this.bodystr = bodystr;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(urlStr);
				// 是 drawable 图片，从某个地方返回的，不是控件创建的
				// openStream()创建并返回一个输入流，从该输入流可以读取到图片
				Drawable drawable = Drawable.createFromStream(url.openStream(), "");
				if (drawable != null) {
					Map<String, Object> map = new HashMap<>();
					map.put("urlStr", urlStr);
					map.put("textView", textView);
					map.put("drawable", drawable);
					map.put("bodystr", bodystr);

					Message msg = Message.obtain();
					msg.what = GET_IMAGE_SUCCESS;
					msg.obj = map;

					// Added before the message is sent, so the ImageGetter in handler finds this
					// URL when it parses the body again.
					drawables.add(new Tip(drawable, urlStr));

					// handler was created during activity construction without an explicit Looper,
					// so it is bound to the main thread and the view update runs there.
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A copy-on-write list, because pool threads add to it while the main thread iterates over it.
	 */
	private final List<Tip> drawables = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case GET_IMAGE_SUCCESS:
					// 从 msg.obj 取出要刷新的控件和正文
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					final TextView textView = (TextView) map.get("textView");
					final String bodystr = (String) map.get("bodystr");
					// The width available for text inside the view's padding; it is 0 if the view
					// has not yet been measured.
					bodyWidth = textView.getMeasuredWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
					// 图片下载完成后重新解析正文，用已下载的图片替换，并按正文宽度放大
					textView.setText(Html.fromHtml(bodystr, new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							Drawable myDrawable = null; // source 图片地址判重
							// Each source is matched against every downloaded image; sources not
							// downloaded yet get null, and if a URL appears twice the last match
							// wins.
							for (int i = 0; i < drawables.size(); i++) {
								String url = drawables.get(i).getUrl();
								if (TextUtils.equals(source, url)) {
									myDrawable = drawables.get(i).getDrawable();
									int intrinsicWidth = myDrawable.getIntrinsicWidth();
									int intrinsicHeight = myDrawable.getIntrinsicHeight();
									// Narrower images are scaled up to the body width with their
									// aspect ratio kept: 300x200 with bodyWidth 600 becomes 600 by
									// 600*200/300 = 400. Wider images keep their own size.
									if (intrinsicWidth < bodyWidth) {
										intrinsicHeight = bodyWidth * intrinsicHeight / intrinsicWidth;
										intrinsicWidth = bodyWidth;
									}
									myDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
								}
							}
							return myDrawable;
						}
					}, null));
					break;
			}
			return false;
		}
	});
}
