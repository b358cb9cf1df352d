/*
 * Builds the two-level lesson catalog of one course for an expandable list: each group is a
 * chapter held as a string map, and each child is a lesson held as a JSON object. bindData must
 * run before the list asks for counts or views, because it supplies the lists, the course and user
 * ids, the purchase flag, the parent position and the cache. Each lesson row shows the counts and
 * completion state of its video, reading, paper and after-class practice parts. A tap on a row
 * opens a chooser dialog or goes straight to the next unfinished part. Offline video download and
 * delete keep three stores in step: the download database helper, a cached percent string per
 * video and user, and an in-memory progress map keyed by notification id.
 */
package com.soldedor.buzhigk.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easefun.polyvsdk.BitRateEnum;
import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.Video;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.CourseActivity;
import com.soldedor.buzhigk.activity.LessonJYActivity;
import com.soldedor.buzhigk.activity.LessonPaperActivity;
import com.soldedor.buzhigk.activity.LessonVideoActivity;
import com.soldedor.buzhigk.activity.LoginActivity;
import com.soldedor.buzhigk.activity.SubQuestionActivity;
import com.soldedor.buzhigk.dialog.CloseDialog;
import com.soldedor.buzhigk.service.polyv.PolyvDBservice;
import com.soldedor.buzhigk.service.polyv.PolyvDLNotificationService;
import com.soldedor.buzhigk.service.polyv.PolyvDownloadInfo;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds chapters and lessons into rows, and owns the download, resume and delete click handlers
 * for the video of each lesson.
 */
public class CourseCatalogSunAdapter extends BaseExpandableListAdapter {

    /**
     * Prefix for the log lines this adapter writes.
     */
    private String TAG = "CourseCatalogSunAdapter";
    /**
     * The hosting activity, used to inflate rows, build dialogs, start activities and post
     * download progress to the main thread.
     */
    private CourseActivity context;
    /**
     * One map per chapter; the row reads "title" and "free_num", and free_num must hold an integer
     * string.
     */
    private List<Map<String, String>> group;
    /**
     * Lessons per chapter, indexed in step with group, so child must have an entry for every group
     * position.
     */
    private List<List<JSONObject>> child;
    /**
     * A uid of 0 means no user is logged in; a buy_auth of 1 means the course is bought, and any
     * other value counts as not bought.
     */
    private int cid, uid,buy_auth;
    /**
     * Stays null until the bind callback delivers the service, so every use below checks for null
     * first.
     */
    private PolyvDLNotificationService downloadService;
    /**
     * Assigned in bindData and not in the constructor, so no row may be built before bindData
     * runs.
     */
    private ACache aCache;
    private ServiceConnection serconn;
    /**
     * Every new download uses 1x speed, and the speed name is also part of the notification id.
     */
    private Video.HlsSpeedType hlsSpeedType = Video.HlsSpeedType.SPEED_1X;
    /**
     * Download records in the database; isAdd decides whether a chosen video starts fresh or
     * resumes.
     */
    private PolyvDBservice service;
    private LinkedList<PolyvDownloadInfo> data;
    /**
     * Maps notification id to the last known percent (0 to 100), filled by live download ticks and
     * seeded from database records.
     */
    private SparseIntArray id_progress = new SparseIntArray();
    /**
     * Stored next to the tapped chapter position in the resume record written by setPositionCache.
     */
    private int p_groupPosition;
    /**
     * Holds the latest chooser dialog, so the option handlers can dismiss the dialog built on the
     * most recent tap.
     */
    private Dialog dialog;

    /**
     * Starts binding the download notification service; the service arrives later through the
     * callback, so downloadService stays null until then.
     */
    public CourseCatalogSunAdapter(CourseActivity context) {
        this.context = context;
        LogUtil.e(TAG+"-----serconn1----");
        // The returned connection is kept so that the activity can later unbind it through
        // getSerConn.
        serconn = PolyvDLNotificationService.bindDownloadService(context,
                new PolyvDLNotificationService.BindListener() {
                    @Override
                    public void bindSuccess(PolyvDLNotificationService downloadService) {
                        CourseCatalogSunAdapter.this.downloadService = downloadService;
                    }
                });
        service = new PolyvDBservice(context);
    }

    /**
     * Replaces the catalog data and settings without calling notifyDataSetChanged, so the caller
     * must refresh the list afterwards.
     */
    public void bindData(List<Map<String, String>> group, List<List<JSONObject>> child, int cid,
                         int uid, int buy_auth, int p_groupPosition) {
        this.group = group;
        this.child = child;
        this.cid = cid;
        this.uid = uid;
        this.buy_auth = buy_auth;
        this.p_groupPosition = p_groupPosition;
        aCache = ACache.get(context);
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if child holds fewer entries than group, which is why the two lists must stay
        // parallel.
        return child.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Reuses a recycled row when the list offers one and inflates a new row only when none is
        // given.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_expandable_course_sun_group, null);
        }

        // The arrow shows up_icom while the chapter is expanded and down_icon while it is
        // collapsed.
        ImageView imageView = view.findViewById(R.id.course_group_imageview1);
        imageView.setImageResource(R.mipmap.up_icom);
        if (!isExpanded) {
            imageView.setImageResource(R.mipmap.down_icon);
        }

        TextView textView1 = view.findViewById(R.id.item_course_sun_group_textview1);
        TextView textView2 = view.findViewById(R.id.item_course_sun_group_textview2);

        Map<String, String> map = group.get(groupPosition);
        LogUtil.e(TAG+"---"+group.get(groupPosition));
        textView1.setText(map.get("title"));

        // The layout text of textView2 is the format pattern, with free_num filled into it. It is
        // kept as the tag, so a recycled row formats the pattern, not an earlier group's count.
        if (textView2.getTag() == null) {
            textView2.setTag(textView2.getText().toString().trim());
        }
        String text2 = (String) textView2.getTag();
        // Integer.valueOf throws on a missing or non-numeric value; for example, "3" on an
        // unbought course fills the pattern with 3, while a bought course hides the line.
        int free_num = Integer.valueOf(map.get("free_num"));
        if (free_num > 0 && buy_auth != 1){
            textView2.setText(String.format(text2, free_num));
            textView2.setVisibility(View.VISIBLE);
        }else{
            textView2.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_expandable_course_sun_child, null);
        }
        TextView textView1 = view.findViewById(R.id.item_course_sun_child_textview1);
        View view1 = view.findViewById(R.id.item_course_sun_child_view1);
        View view2 = view.findViewById(R.id.item_course_sun_child_view2);
        View view3 = view.findViewById(R.id.item_course_sun_child_view3);
        View view4 = view.findViewById(R.id.item_course_sun_child_view4);
        View view5 = view.findViewById(R.id.item_course_sun_child_view5);

        final ImageView downloadImg = view.findViewById(R.id.item_course_sun_child_imageview1);
        final TextView downloadText = view.findViewById(R.id.item_course_sun_child_textview7);
        final ImageView deleteImg = view.findViewById(R.id.item_course_sun_child_imageview2);
        TextView textView2 = view.findViewById(R.id.item_course_sun_child_textview2);
        TextView textView3 = view.findViewById(R.id.item_course_sun_child_textview3);
        TextView textView4 = view.findViewById(R.id.item_course_sun_child_textview4);
        TextView textView5 = view.findViewById(R.id.item_course_sun_child_textview5);
        TextView textView6 = view.findViewById(R.id.item_course_sun_child_textview6);
        TextView genxinText = view.findViewById(R.id.item_course_sun_child_text_genxin);
        RelativeLayout relativeLayout = view.findViewById(R.id.item_course_sun_child_relative);
        LinearLayout xuxian = view.findViewById(R.id.xuxian);

        // Hides the dashed divider under the last lesson of a chapter and shows it under every
        // other lesson.
        if (childPosition == child.get(groupPosition).size() - 1){
            xuxian.setVisibility(View.GONE);
        }else{
            xuxian.setVisibility(View.VISIBLE);
        }
        // Any missing JSON key throws here, which skips the remaining binding steps and returns
        // the row as far as it was bound.
        try {
            final JSONObject lesson = child.get(groupPosition).get(childPosition);
            LogUtil.e(TAG+"lesson==="+lesson.toString());
            textView1.setText(lesson.getString("title"));
            final int id = lesson.getInt("id");
            lesson.getInt("course_id");
            final int auth = lesson.getInt("auth");
            boolean complete = lesson.getBoolean("complete");
            // Holds one entry per lesson part, each with "type", "num" and "complete" fields.
            JSONArray complete_data = lesson.getJSONArray("complete_data");

            // A part type missing from complete_data keeps a count of 0 and a status of 0, so its
            // chip is hidden and treated as unfinished.
            String video_length = "";
            int read_num = 0;
            int question_num = 0;
            int sub_question_num = 0;
            int video_status = 0;
            int read_status = 0;
            int paper_status = 0;
            int subq_status = 0;

            // Unknown types are ignored and a repeated type overwrites the earlier entry; the
            // video "num" is read as a string because it can be "null".
            for (int i = 0; i < complete_data.length(); i++) {
                JSONObject com_obj = complete_data.getJSONObject(i);
                String type = com_obj.getString("type");
                switch (type){
                    case "video":
                        video_length = com_obj.getString("num");
                        video_status = com_obj.getInt("complete");
                        break;
                    case "read":
                        read_num = com_obj.getInt("num");
                        read_status = com_obj.getInt("complete");
                        break;
                    case "paper":
                        question_num = com_obj.getInt("num");
                        paper_status = com_obj.getInt("complete");
                        break;
                    case "subquestion":
                        sub_question_num = com_obj.getInt("num");
                        subq_status = com_obj.getInt("complete");
                        break;
                }
            }

            final String polyv_id = lesson.getString("polyv_id");
            final String lesson_title = lesson.getString("title");
            LogUtil.e(TAG+"video_length"+video_length);
            // Shows the duration only when the text is not empty, "null" or "0".
            if (!TextUtils.isEmpty(video_length) && !TextUtils.equals(video_length,"null")
                    && !TextUtils.equals(video_length,"0")){
                view2.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                // Example: a num of "125" gives 125/60 = 2.08, which rounds up to "3分钟".
                int length = Integer.valueOf(video_length);
                // seconds rounded up to whole minutes
                double min = (float) length / 60;
                int mins = (int) Math.ceil(min);
                textView2.setText(mins + "分钟");
            }else{
                view2.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
            }
            if (read_num > 0){
                view3.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
                textView3.setText(read_num + "记忆点");
            }else{
                view3.setVisibility(View.GONE);
                textView3.setVisibility(View.GONE);
            }
            if (question_num > 0){
                view4.setVisibility(View.VISIBLE);
                textView4.setVisibility(View.VISIBLE);
                textView4.setText(question_num + "道试题");
            }else{
                view4.setVisibility(View.GONE);
                textView4.setVisibility(View.GONE);
            }
            if (sub_question_num > 0){
                view5.setVisibility(View.VISIBLE);
                textView5.setVisibility(View.VISIBLE);
                textView5.setText(sub_question_num + "课后练习");
            }else{
                view5.setVisibility(View.GONE);
                textView5.setVisibility(View.GONE);
            }

            // A completed lesson turns every chip red; otherwise a chip turns red only when its
            // own status is exactly 1.
            if (complete){
                view1.setBackgroundResource(R.drawable.state_draw_red);
                view2.setBackgroundResource(R.drawable.view_draw_red);
                view3.setBackgroundResource(R.drawable.view_draw_red);
                view4.setBackgroundResource(R.drawable.view_draw_red);
                view5.setBackgroundResource(R.drawable.view_draw_red);
            }else{
                view1.setBackgroundResource(R.drawable.state_solid_gray);
                if (video_status == 1){
                    view2.setBackgroundResource(R.drawable.view_draw_red);
                }else{
                    view2.setBackgroundResource(R.drawable.view_draw_gray);
                }
                if (read_status == 1){
                    view3.setBackgroundResource(R.drawable.view_draw_red);
                }else{
                    view3.setBackgroundResource(R.drawable.view_draw_gray);
                }
                if (paper_status == 1){
                    view4.setBackgroundResource(R.drawable.view_draw_red);
                }else{
                    view4.setBackgroundResource(R.drawable.view_draw_gray);
                }
                if (subq_status == 1){
                    view5.setBackgroundResource(R.drawable.view_draw_red);
                }else{
                    view5.setBackgroundResource(R.drawable.view_draw_gray);
                }
            }

            // With auth 1 on an unbought course, textView6 shows instead of the download icon; the
            // download icon shows only for a logged-in buyer, and every other case hides both.
            if (auth == 1 && buy_auth != 1){
                textView6.setVisibility(View.VISIBLE);
                downloadImg.setVisibility(View.GONE);
            }else if (uid != 0 && buy_auth == 1){
                textView6.setVisibility(View.GONE);
                downloadImg.setVisibility(View.VISIBLE);
            }else{
                textView6.setVisibility(View.GONE);
                downloadImg.setVisibility(View.GONE);
            }
            // The loop reassigns these locals, so the click handlers below need final copies to
            // capture them.
            final int finalQuestion_num = question_num;
            final int finalVideo_status = video_status;
            final int finalRead_num = read_num;
            final int finalSub_question_num = sub_question_num;
            final String finalVideo_length = video_length;
            final int finalRead_status = read_status;
            final int finalPaper_status = paper_status;
            final int finalSubq_status = subq_status;
            // True only when the video length is not "0" and the video status is 1; for example, a
            // status of 1 with "300" opens the chooser, while a status of 0 routes directly.
            final boolean video_op_status = (TextUtils.equals(finalVideo_length,"0") || finalVideo_status != 1 ? false :true);

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The purchase check runs before the login check, so a user who has not bought
                    // the course sees the toast even when not logged in.
                    if (buy_auth != 1 && auth != 1) {
                        Utils.showToastSafe("未购买，不能访问！");
                        return;
                    }

                    // A tap from a user who is not logged in opens the login screen instead of the
                    // lesson.
                    if (uid == 0){
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }else{
                        // When the video is finished, the user picks a part from a dialog in which
                        // each option appears only if its part has content.
                        if (video_op_status) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            View view = View.inflate(context, R.layout.dialog_lesson_select, null);
                            TextView textView1 = view.findViewById(R.id.dialog_lesson_select_textview1);
                            TextView textView2 = view.findViewById(R.id.dialog_lesson_select_textview2);
                            TextView textView3 = view.findViewById(R.id.dialog_lesson_select_textview3);
                            TextView textView4 = view.findViewById(R.id.dialog_lesson_select_textview4);

                            if (TextUtils.equals(finalVideo_length,"0")){
                                textView1.setVisibility(View.GONE);
                            }else{
                                textView1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog field is assigned below before the dialog is
                                        // shown, so it is already set when an option is tapped.
                                        dialog.dismiss();
                                        toVideo(polyv_id, lesson_title, id, groupPosition);
                                    }
                                });
                            }

                            // A reading count of 0 hides the reading option; otherwise tapping it
                            // closes the dialog and opens the reading screen.
                            if (finalRead_num == 0){
                                textView2.setVisibility(View.GONE);
                            }else{
                                textView2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        toRead(polyv_id,lesson_title,id, groupPosition);
                                    }
                                });
                            }

                            if (finalQuestion_num == 0){
                                textView3.setVisibility(View.GONE);
                            }else{
                                textView3.setVisibility(View.VISIBLE);
                                textView3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        toPaper(polyv_id,lesson_title,id, groupPosition);
                                    }
                                });
                            }

                            if (finalSub_question_num == 0){
                                textView4.setVisibility(View.GONE);
                            }else{
                                textView4.setVisibility(View.VISIBLE);
                                textView4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        toSubQuestion(polyv_id,lesson_title,id, groupPosition);
                                    }
                                });
                            }

                            builder.setView(view);
                            // Overwrites the shared dialog field, so it always refers to the
                            // chooser opened last.
                            dialog = builder.create();
                            dialog.show();
                        } else {
                            // A video status of 0 or -1 opens the video; otherwise the first part
                            // with status 0 opens, checked in the order reading, paper, practice,
                            // and when none is 0 the tap does nothing.
                            if (finalVideo_status == 0 || finalVideo_status == -1) {
                                toVideo(polyv_id,lesson_title, id, groupPosition);
                            } else {
                                if (finalRead_status == 0){
                                    toRead(polyv_id, lesson_title, id, groupPosition);
                                }else if (finalPaper_status == 0){
                                    toPaper(polyv_id, lesson_title, id, groupPosition);
                                }else if (finalSubq_status == 0){
                                    toSubQuestion(polyv_id,lesson_title,id, groupPosition);
                                }
                            }

                        }
                    }
                }
            });

            // A lesson without a video id shows genxinText, and because this check runs after the
            // length check above, it decides the final visibility of the duration chip.
            if (TextUtils.equals(polyv_id, "null") || TextUtils.isEmpty(polyv_id)
                    || TextUtils.equals(polyv_id, "0")) {
                LogUtil.e(TAG+"--polyv_id--2--"+polyv_id);
                genxinText.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
            } else {
                LogUtil.e(TAG+"--polyv_id--1--"+polyv_id);
                genxinText.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
            }

            // The value is a percent string such as "45%" or "100%", or empty after a delete,
            // stored under a key made from the video id and the user id.
            final String progress = aCache.getAsString(String.format("lesson_video_progress_vid_%s_uid_%s",
                    polyv_id, uid));
            // Only the first database record for this video is used.
            List<PolyvDownloadInfo> infos = service.getDownloadFile(polyv_id);
            if (infos != null && infos.size() > 0){
                PolyvDownloadInfo info = infos.get(0);
                info.getDuration();
                info.getFilesize();
                long percent = info.getPercent();
                long total = info.getTotal();
                int service_id = PolyvDLNotificationService.getId(info.getVid(),
                        info.getBitrate(), info.getSpeed());
                int progress_ser = 0;
                if (total != 0) {
                    // Example: a percent of 300 and a total of 1200 give 25; a total of 0 leaves
                    // the progress at 0 and avoids dividing by zero.
                    progress_ser = (int) (percent * 100 / total);
                }
                // Seeds the map only when the id is absent (get returns the default -1), so a live
                // tick from onDownload is never replaced by the stored record.
                if (id_progress.get(service_id, -1) == -1) {
                    id_progress.put(service_id, progress_ser);
                }
                LogUtil.e("---info -progress==" + progress_ser);
            }
            LogUtil.e("---progress==" + progress);
            // A missing or empty cache entry hides the progress text and the delete icon and
            // leaves the download icon as the purchase check set it.
            if (TextUtils.isEmpty(progress)) {
                downloadText.setVisibility(View.GONE);
                deleteImg.setVisibility(View.GONE);
            } else {
                PolyvDownloadInfo info = (infos != null && infos.size() > 0) ? infos.get(0) : null;
                downloadImg.setVisibility(View.GONE);
                // At "100%" the row offers delete through the database record; when that record is
                // absent, the cache entry is cleared instead and a toast is shown.
                if (TextUtils.equals(progress, "100%")) {
                    downloadText.setVisibility(View.GONE);
                    deleteImg.setVisibility(View.VISIBLE);
                    if (info != null) {
                        deleteImg.setOnClickListener(new DeleteListener(info, downloadImg, downloadText, deleteImg));
                    } else {
                        // 3600 * 24 * 30 * 12 gives 31,104,000 seconds, which is 360 days, the
                        // same lifetime used for every progress entry.
                        aCache.put(String.format("lesson_video_progress_vid_%s_uid_%s",
                                polyv_id, uid), "", 3600 * 24 * 30 * 12);
                        Utils.showToastSafe("视频已删除！");
                    }
                } else {
                    // A partial download shows its cached percent and hides the delete icon.
                    downloadText.setVisibility(View.VISIBLE);
                    downloadText.setText(progress);
                    deleteImg.setVisibility(View.GONE);
                    downloadImg.setOnClickListener(new DownloadListener(polyv_id, "下载",
                            downloadImg, downloadText, deleteImg));
                }
            }

            // This assignment replaces any download listener set above, so the purchase flag
            // decides what the download icon does in the end.
            if (buy_auth != 1){
                downloadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showToastSafe("未购买，不能访问！");
                    }
                });
            }else{
                downloadImg.setOnClickListener(new DownloadListener(polyv_id, "下载",
                        downloadImg, downloadText, deleteImg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false because taps are handled by the listener on the row's RelativeLayout
        // rather than by child selection.
        return false;
    }

    /**
     * Lets the activity unbind the download service with the same connection this adapter created.
     */
    public ServiceConnection getSerConn() {
        LogUtil.e(TAG+"-----serconn2----");
        return serconn;
    }

    /**
     * Asks the user for a bitrate, then starts a new download or restarts an existing one, and
     * keeps the row icons, the cache and the notification in step.
     */
    class DownloadListener implements View.OnClickListener {

        private String vid;
        private ImageView downloadImg;
        private TextView downloadText;
        private ImageView deleteImg;
        private String title;

        public DownloadListener(String vid, String title,ImageView downloadImg,
                                TextView downloadText, ImageView deleteImg){
            this.vid = vid;
            this.title = title;
            this.downloadImg = downloadImg;
            this.downloadText = downloadText;
            this.deleteImg = deleteImg;
        }

        @Override
        public void onClick(View v) {
            // Uses the same no-video test as toVideo and the row binding: empty, "null" or "0".
            if (TextUtils.equals(vid, "null") || TextUtils.isEmpty(vid)
                    || TextUtils.equals(vid, "0")) {
                Utils.showToastSafe("没有视频，不能访问！");
            }else {
                // Loading is asynchronous; the chooser opens only when the callback delivers a
                // non-null video.
                Video.loadVideo(vid, new Video.OnVideoLoaded() {
                    @Override
                    public void onloaded(final Video video) {
                        if(video != null) {
                            // One choice is offered per definition that the video reports.
                            final String[] items = BitRateEnum.getBitRateNameArray(video.getDfNum());
                            AlertDialog.Builder selectDialog = new AlertDialog.Builder(context)
                                    .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // List index 0 maps to bitrate 1, so the second choice
                                            // downloads bitrate 2.
                                            int bitrate = which + 1;
                                            final PolyvDownloadInfo downloadInfo = new PolyvDownloadInfo(vid, video.getDuration(), video.getFileSizeMatchVideoType(bitrate), bitrate);
                                            downloadInfo.setTitle(title);
                                            downloadInfo.setSpeed(hlsSpeedType.getName());
                                            LogUtil.i("DownloadListener--1--" + downloadInfo.toString());
                                            // Only a video not yet recorded gets a new record, a
                                            // progress listener and a fresh start.
                                            if (service != null && !service.isAdd(downloadInfo)) {
                                                LogUtil.i("DownloadListener--2--");
                                                service.addDownloadFile(downloadInfo);
                                                // The id is built from the video id, bitrate and
                                                // speed, the same formula used in the row binding
                                                // and the other listeners, so they all address one
                                                // notification entry.
                                                final int id = PolyvDLNotificationService.getId(video.getVid(), bitrate, hlsSpeedType.getName());
                                                PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate, hlsSpeedType);
                                                polyvDownloader.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {
                                                    // Remembers the last reported total so that
                                                    // onDownloadSuccess can record the download as total
                                                    // out of total.
                                                    private long total;

                                                    @Override
                                                    public void onDownloadSuccess() {
                                                        // 修改数据库记录
                                                        service.updatePercent(downloadInfo, total, total);
                                                        if (downloadService != null) {
                                                            downloadService.updateFinishNF(id);
                                                        }
                                                    }

                                                    @Override
                                                    public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
                                                        if (downloadService != null) {
                                                            downloadService.updateErrorNF(id, false);
                                                        }
                                                    }

                                                    @Override
                                                    public void onDownload(long current, long total) {
                                                        this.total = total;
                                                        // Example: a current of 512 and a total of 2048 give
                                                        // 25.
                                                        final int progress = (int) (current * 100 / total);
                                                        id_progress.put(id, progress);
                                                        LogUtil.e("progress=====" + progress);
                                                        // The callback's view changes go through
                                                        // runOnUiThread so that they run on the main thread.
                                                        context.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                downloadImg.setVisibility(View.GONE);
                                                                downloadText.setVisibility(View.VISIBLE);
                                                                downloadText.setText(progress + "%");
                                                                // At 100 the row switches from percent text to the
                                                                // delete icon, bound to this download's record.
                                                                if (progress == 100) {
                                                                    downloadText.setVisibility(View.GONE);
                                                                    deleteImg.setVisibility(View.VISIBLE);
                                                                    deleteImg.setOnClickListener(new DeleteListener(downloadInfo, downloadImg, downloadText, deleteImg));
                                                                }
                                                                // Writes the percent on every tick, so a row bound
                                                                // later still shows the latest progress.
                                                                aCache.put(String.format("lesson_video_progress_vid_%s_uid_%s",
                                                                        vid, uid), progress + "%", 3600 * 24 * 30 * 12);
                                                            }
                                                        });
                                                        if (downloadService != null) {
                                                            downloadService.updateDownloadingNF(id, (int) (100 * current / total), false);
                                                        }
                                                    }
                                                });
                                                // Posts a start notification at 0 percent before the
                                                // downloader starts.
                                                if (downloadService != null) {
                                                    downloadService.updateStartNF(id, vid, bitrate, hlsSpeedType.getName(), title, 0);
                                                }
                                                polyvDownloader.start();
                                                LogUtil.i("DownloadListener--3--");
                                            } else {
                                                // For a video already recorded, the downloader
                                                // restarts, the notification resumes from the mapped
                                                // percent, and the row is set to the downloaded
                                                // state with "100%" written to the cache.
                                                PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate, hlsSpeedType);
                                                int id = PolyvDLNotificationService.getId(downloadInfo.getVid(), downloadInfo.getBitrate(), downloadInfo.getSpeed());
                                                if (downloadService != null) {
                                                    downloadService.updateStartNF(id, downloadInfo.getVid(), downloadInfo.getBitrate(), hlsSpeedType.getName(),
                                                            downloadInfo.getTitle(), id_progress.get(id));
                                                }
                                                if (polyvDownloader != null) {
                                                    polyvDownloader.start();
                                                }
                                                downloadImg.setVisibility(View.GONE);
                                                downloadText.setVisibility(View.GONE);
                                                deleteImg.setVisibility(View.VISIBLE);
                                                deleteImg.setOnClickListener(new DeleteListener(downloadInfo, downloadImg, downloadText, deleteImg));
                                                aCache.put(String.format("lesson_video_progress_vid_%s_uid_%s",
                                                        vid, uid), "100%", 3600 * 24 * 30 * 12);
                                                LogUtil.i("DownloadListener--4--");
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, "下载任务已经增加到队列", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                            // This dialog is the DialogInterface of the bitrate
                                            // chooser, not the shared dialog field.
                                            dialog.dismiss();
                                        }
                                    });
                            // The title is set only when the video's getHls15X list is empty.
                            if (video.getHls15X().size() <= 0) {
                                selectDialog.setTitle("请选择下载码率");
                            }
                            // Shows the chooser and lets a tap outside it close the dialog.
                            selectDialog.show().setCanceledOnTouchOutside(true);
                        }
                    }
                });
            }

        }
    }

    /**
     * Restarts an existing download from its record; the notification resumes from the mapped
     * percent, which SparseIntArray reports as 0 when the id is absent.
     */
    class CDownloadListener implements View.OnClickListener {

        private PolyvDownloadInfo info;
        private ImageView downloadImg;
        private TextView downloadText;
        private ImageView deleteImg;

        public CDownloadListener(PolyvDownloadInfo info, ImageView downloadImg, TextView downloadText, ImageView deleteImg){
            this.info = info;
            this.downloadImg = downloadImg;
            this.downloadText = downloadText;
            this.deleteImg = deleteImg;
        }

        @Override
        public void onClick(View v) {
            LogUtil.e("-------继续下载----");
            PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(info.getVid(),
                    info.getBitrate(), Video.HlsSpeedType.getHlsSpeedType(info.getSpeed()));
            int id = PolyvDLNotificationService.getId(info.getVid(), info.getBitrate(), info.getSpeed());
            if (downloadService != null) {
                downloadService.updateStartNF(id, info.getVid(), info.getBitrate(), hlsSpeedType.getName(),
                        info.getTitle(), id_progress.get(id));
            }
            if (polyvDownloader != null) {
                polyvDownloader.start();
            }

        }
    }

    /**
     * Asks for confirmation, then removes a downloaded video from the downloader, the
     * notification, the database and the cache.
     */
    class DeleteListener implements View.OnClickListener {

        private  PolyvDownloadInfo info;
        private ImageView downloadImg;
        private TextView downloadText;
        private ImageView deleteImg;

        public DeleteListener(PolyvDownloadInfo info, ImageView downloadImg,
                              TextView downloadText, ImageView deleteImg) {
            this.info = info;
            this.downloadImg = downloadImg;
            this.downloadText = downloadText;
            this.deleteImg = deleteImg;
            LogUtil.e("info.getVid()----" + info.getVid() + "--getBitrate--" +
                    info.getBitrate() + "--getSpeed---" + info.getSpeed());
        }

        @Override
        public void onClick(View v) {
            LogUtil.e("---delete--");
            CloseDialog deleteDialog = new CloseDialog.Builder(context)
                    .themeId(R.style.dialog)
                    .negative("取消", new CloseDialog.NegativeListener() {
                        @Override
                        public void negative(CloseDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .positive("确定", new CloseDialog.PositiveListener() {
                        @Override
                        public void positive(CloseDialog dialog) {
                            dialog.dismiss();
                            // The downloader is looked up before clearPolyvDownload runs, and
                            // deleteVideo runs only when the lookup returned one.
                            PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(
                                    info.getVid(), info.getBitrate(), Video.HlsSpeedType.getHlsSpeedType(info.getSpeed()));
                            PolyvDownloaderManager.clearPolyvDownload(info.getVid(), info.getBitrate());
                            if (downloader != null) {
                                downloader.deleteVideo(info.getVid(), info.getBitrate(), Video.HlsSpeedType.getHlsSpeedType(info.getSpeed()));
                            }
                            int id = PolyvDLNotificationService.getId(info.getVid(), info.getBitrate(), info.getSpeed());
                            if (downloadService != null) {
                                downloadService.updateDeleteNF(id);
                            }
                            // Deletes the database record, so the next binding of this row no
                            // longer finds a download record for the video.
                            service.deleteDownloadFile(info);
                            // Clears the cached percent, so the next binding hides the progress
                            // text and the delete icon.
                            aCache.put(String.format("lesson_video_progress_vid_%s_uid_%s",
                                    info.getVid(), uid), "", 3600 * 24 * 30 * 12);
                            LogUtil.e("---delete--");
                            // Returns the row to the download icon right away, without waiting for
                            // a rebind.
                            downloadImg.setVisibility(View.VISIBLE);
                            downloadText.setVisibility(View.GONE);
                            deleteImg.setVisibility(View.GONE);
                        }
                    })
                    .content("确认删除视频缓存？")
                    .build();
            deleteDialog.show();
        }
    }

    /**
     * Only this route checks for a missing video id; it records the resume position and opens the
     * video screen with the course id, lesson id, title and video id.
     */
    public void toVideo(String polyv_id, String lesson_title, int lesson_id, int groupPosition){
        if (TextUtils.equals(polyv_id, "null") || TextUtils.isEmpty(polyv_id)
                || TextUtils.equals(polyv_id, "0")) {
            Utils.showToastSafe("没有视频，不能访问！");
        } else {
            setPositionCache(groupPosition);
            Intent intent = new Intent(context, LessonVideoActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("lesson_id", lesson_id);
            intent.putExtra("lesson_title", lesson_title);
            intent.putExtra("polyv_id", polyv_id);
            context.startActivity(intent);
        }
    }

    /**
     * Records the resume position, then opens the reading screen with the same four extras as the
     * video route.
     */
    private void toRead(String polyv_id, String lesson_title, int lesson_id, int groupPosition){
        setPositionCache(groupPosition);
        Intent intent = new Intent(context, LessonJYActivity.class);
        intent.putExtra("lesson_id", lesson_id);
        intent.putExtra("cid", cid);
        intent.putExtra("lesson_title", lesson_title);
        intent.putExtra("polyv_id", polyv_id);
        context.startActivity(intent);
    }

    /**
     * Records the resume position, then opens the paper screen with the same four extras.
     */
    private void toPaper(String polyv_id, String lesson_title, int lesson_id, int groupPosition){
        setPositionCache(groupPosition);
        Intent intent = new Intent(context, LessonPaperActivity.class);
        intent.putExtra("lesson_id", lesson_id);
        intent.putExtra("cid", cid);
        intent.putExtra("lesson_title", lesson_title);
        intent.putExtra("polyv_id", polyv_id);
        context.startActivity(intent);
    }

    /**
     * Records the resume position, then opens the practice screen with the same four extras.
     */
    private void toSubQuestion(String polyv_id, String lesson_title, int lesson_id, int groupPosition){
        setPositionCache(groupPosition);
        Intent intent = new Intent(context, SubQuestionActivity.class);
        intent.putExtra("lesson_id", lesson_id);
        intent.putExtra("cid", cid);
        intent.putExtra("lesson_title", lesson_title);
        intent.putExtra("polyv_id", polyv_id);
        context.startActivity(intent);
    }

    /**
     * Saves the last opened chapter for this course and user for 7 days (604,800 seconds);
     * example: p_groupPosition 1 and groupPosition 2 store
     * {"p_groupPosition":1,"groupPosition":2}, and on a JSONException it returns "" without
     * caching anything.
     */
    private String setPositionCache(int groupPosition){
        String data_str = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("p_groupPosition", p_groupPosition);
            jsonObject.put("groupPosition", groupPosition);
            data_str = jsonObject.toString();
            aCache.put(String.format("lesson_record_cid_%s_uid_%s", cid, uid), data_str, 3600 * 24 * 7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data_str;
    }
}
