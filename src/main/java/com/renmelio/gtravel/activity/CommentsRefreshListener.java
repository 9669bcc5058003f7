/*
 * Pull-to-refresh starts a new LoadCommentsTask, which replaces the shown comments in place.
 */
package com.renmelio.gtravel.activity;

import com.renmelio.gtravel.view.XListView;

class CommentsRefreshListener implements XListView.IXListViewListener {
    final Activity_Comments activity;

    CommentsRefreshListener(Activity_Comments activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.new LoadCommentsTask().execute();
    }

    @Override
    public void onLoadMore() {
    }
}
