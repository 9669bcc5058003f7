/*
 * Sends back taps to onBackPressed and lets either send control start a PushCommentToServer only
 * when the comment box holds text, hiding the keyboard first.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

import com.renmelio.gtravel.R;

class CommentsClickListener implements View.OnClickListener {
    final Activity_Comments activity;

    CommentsClickListener(Activity_Comments activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                activity.onBackPressed();
                break;

            case R.id.push_comment:
            case R.id.send_comments:
                // Empty text is ignored, so no blank comment is posted; text of only spaces still
                // passes.
                if (activity.comments_message.getText().toString() != null && !activity.comments_message.getText().toString().equals("")) {
                    activity.closeBoard();
                    activity.new PushCommentToServer().execute();
                }
                break;
            default:
                break;
        }
    }

}
