/*
 * Shows a course's introduction page in a WebView, loading a URL built from the "cid" argument
 * with JavaScript enabled. After each page load it checks the URL for a "#" fragment and opens
 * PostInfoActivity with that number as the post id, so links inside the page can jump to a post
 * screen.
 */
package com.soldedor.buzhigk.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.PostInfoActivity;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.ViewUtil;

public class CourseJianJieFragment extends BaseFragment {

    @ViewInject(R.id.fragment_course_jianjie_webview)
    private WebView webView;
    @ViewInject(R.id.fragment_question_include)
    private LinearLayout empty_linear;
    private String TAG = "CourseJianJieFragment";

    /**
     * The single %s is filled with the course id when the page is loaded in onCreateView.
     */
    private String url = "http://m.app.example/appCourse/info?cid=%s";
    private int cid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_jianjie, container, false);
        ViewUtil.inject(view, this);
        // The fragment's arguments must hold "cid"; if the key is absent, Bundle.getInt gives 0
        // and the page for cid 0 is requested.
        cid = getArguments().getInt("cid");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.e(TAG + "url======" + url);
                // A fragment "#<id>" in the loaded page opens that post
                if(url.contains("#")){
                    // Splitting on "#" puts the text after the first hash at index 1; for example
                    // "…/info?cid=5#123" gives ["…/info?cid=5", "123"].
                    String[] arr = url.split("\\#");
                    // At most nine digits keeps the value below 1,000,000,000, so Integer.valueOf
                    // cannot overflow an int.
                    if(arr.length > 1 && arr[1].matches("\\d{1,9}")){
                        // Only a plain integer after the first "#" opens a post.
                        int post_id = Integer.valueOf(arr[1]);
                        Intent intent = new Intent(activity, PostInfoActivity.class);
                        intent.putExtra("id", post_id);
                        activity.startActivity(intent);
                    }
                    // Logs the piece count and the fragment text, or an empty string when nothing
                    // follows the "#".
                    LogUtil.e(TAG + "-----" + arr.length + "===" + (arr.length > 1 ? arr[1] : ""));
                }
            }
        });
        webView.loadUrl(String.format(url, cid));
        return view;
    }
}
