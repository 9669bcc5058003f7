/*
 * Shows the comments of one post and sends new ones, with the post and user ids read from the
 * "bundle" extra of the starting Intent. LoadCommentsTask posts the post id to the list endpoint
 * and, on a reply whose "res" is "1", refills the shared c_list in place before notifying the
 * adapter. PushCommentToServer posts the typed text with both ids and, on success, clears the box
 * and starts a fresh load. Both tasks rely on bundle being set in onCreate before initView starts
 * the first load; CommentsClickListener and CommentsRefreshListener call back into the tasks,
 * closeBoard and onBackPressed.
 */
package com.renmelio.gtravel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.adapter.CommentAdapter;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.AppManager;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the comments of a post and sends new ones.
 */
@SuppressWarnings("deprecation")
public class Activity_Comments extends Activity {

    String travel_title = "";
    String travel_des = "";
    XListView comments;
    Context ctx;
    Bundle bundle;
    Intent intent;
    FinalBitmap fb;
    Button send_comments;
    MyApplication app;
    //the edittext in activity
    public EditText message, comments_message;
    TextView title_back, bar;
    TextView push_comment;
    Handler handler = new Handler();

    /**
     * The same list instance is handed to the adapter in initView, so it must be cleared and
     * refilled rather than replaced, or the adapter would keep showing the old list.
     */
    List<Map<String, String>> c_list;
    Map<String, String> c_map;
    Map<String, String> c_r_map;
    private Map<String, String> map;
    CommentAdapter adapter_Comments;

    /**
     * Built during construction, before onCreate, so the listener only holds this activity and
     * must not touch its views until initView runs.
     */
    public View.OnClickListener onListener = new CommentsClickListener(this);

    String comment_url = ServerConfig.baseUrl + "/api/comments";
    String comments_msg = ServerConfig.baseUrl + "/api/commentlists";
    /**
     * The list load posts "poi_id" here; comments_msg holds the same address.
     */
    String comments_list_url = ServerConfig.baseUrl + "/api/commentlists";

    /**
     * The bar view is hidden below KitKat (API 19) and stays visible from KitKat on.
     */
    void initBar() {
        bar = (TextView) findViewById(R.id.bar);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers with AppManager; onDestroy removes it again through finishActivity.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_coments_layout);
        initBar();
        fb = BitmapHelper.create(this);
        app = (MyApplication) getApplication();
        ctx = this;
        // Must be read before initView, because the first load started there reads "postid" from
        // this bundle on the background thread.
        bundle = getIntent().getBundleExtra("bundle");
        initView();
    }

    public void initView() {
        comments = (XListView) findViewById(R.id.comments);
        // Pull-load is on only until the first load ends, since onLoad turns it off.
        comments.setPullLoadEnable(true);
        comments.setXListViewListener(new CommentsRefreshListener(this));
        title_back = (TextView) findViewById(R.id.title_back);
        title_back.setOnClickListener(onListener);

        push_comment = (TextView) findViewById(R.id.push_comment);
        push_comment.setOnClickListener(onListener);

        send_comments=(Button)findViewById(R.id.send_comments);
        send_comments.setOnClickListener(onListener);

        comments_message = (EditText) findViewById(R.id.comments_message);
        c_list = new ArrayList<Map<String, String>>();
        adapter_Comments = new CommentAdapter(this, c_list, fb);
        comments.setAdapter(adapter_Comments);
        // The refresh indicator shown here is stopped by onLoad when the task finishes, whatever
        // the reply.
        comments.startRefresh();
        new LoadCommentsTask().execute();
    }


    class LoadCommentsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // A new parameter map is made on every run, so each request carries only the current
            // "postid".
            c_r_map = new HashMap<String, String>();
            c_r_map.put("poi_id", bundle.getString("postid"));
            return HttpUtil.post(comments_list_url, c_r_map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a null or empty reply (a failed load) the list is left as it was; the
            // indicators still stop.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Success is the string "1" exactly; any other value leaves the old rows in
                    // place, and a missing "res" key lands in the catch below.
                    if (jObject.getString("res").equals("1")) {
                        // Clearing happens only after a success code, so a failed reply keeps the
                        // previous comments on screen.
                        c_list.clear();
                        JSONArray jArray = jObject.getJSONArray("list");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject j = jArray.getJSONObject(i);
                            // Each comment becomes its own map with five string fields; getString
                            // throws if any key is absent, which stops the loop with the rows
                            // parsed so far kept.
                            c_map = new HashMap<String, String>();
                            c_map.put("user_id", j.getString("user_id"));
                            c_map.put("head_image", j.getString("head_image"));
                            c_map.put("nick_name", j.getString("nick_name"));
                            c_map.put("comment", j.getString("comment"));
                            c_map.put("difftime", j.getString("difftime"));
                            c_list.add(c_map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is notified even when "res" was not "1" or parsing threw.
                adapter_Comments.notifyDataSetChanged();
                onLoad();
            } else {
                onLoad();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        ActivityTransition.exit(this);
    }

    /**
     * handle the key back event
     */
    @Override
    public void onBackPressed() {
        finish();
        ActivityTransition.exit(this);
    }


    /**
     * Posts the text from comments_message with the user and post ids to comment_url and reports
     * the outcome in a toast.
     */
    class PushCommentToServer extends AsyncTask<Void, Void, String> {
        String comment_msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button takes its pressed shape while the request runs; onPostExecute restores it
            // on every path.
            send_comments.setBackground(getResources().getDrawable(R.drawable.shape_send_comment_click));
            // The text is read here on the main thread, since doInBackground must not touch views.
            comment_msg = comments_message.getText().toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            map = new HashMap<String, String>();
            map.put("user_id", bundle.getString("userid"));
            map.put("poi_id", bundle.getString("postid"));
            map.put("comment", comment_msg);
            return HttpUtil.post(comment_url, map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "res" is compared as an integer here, so a value such as "01" also counts as
                    // success.
                    if (Integer.parseInt(jsonObject.getString("res")) == 1) {
                        Toast.makeText(Activity_Comments.this, "评论成功", Toast.LENGTH_SHORT).show();
                        comments_message.setText("");
                        // A new load runs so the comment just sent appears in the list.
                        new LoadCommentsTask().execute();
                    }
                } catch (JSONException e) {
                    Toast.makeText(Activity_Comments.this, "评论异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(Activity_Comments.this, "评论失败", Toast.LENGTH_SHORT).show();
            }
            send_comments.setBackground(getResources().getDrawable(R.drawable.shape_send_comment));
        }
    }

    /*
    stop the refresh and load-more indicators and turn off loading more
     */
    private void onLoad() {
        // Ends both indicators and switches load-more off, so after any finished load only
        // pull-to-refresh stays active.
        comments.stopRefresh();
        comments.stopLoadMore();
        comments.setPullLoadEnable(false);
        comments.setRefreshTime("");
    }

    /* close the board of keyboard */
    public void closeBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window of the view that currently holds focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
