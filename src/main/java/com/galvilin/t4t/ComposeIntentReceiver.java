/*
 * Sets up the compose form from a broadcast. It clears the form, then for a reply shows the quoted
 * tweet and records the status and user to reply to; for a mention it records only the user. In
 * both cases it shortens the length limit.
 */
package com.galvilin.t4t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ComposeIntentReceiver extends BroadcastReceiver {
    final ComposeActivity composeActivity;

    ComposeIntentReceiver(ComposeActivity composeActivity) {
        this.composeActivity = composeActivity;
    }
    
	public void onReceive(Context context, Intent intent) {
		// Reset first so fields from an earlier reply do not carry over to a plain compose.
		this.composeActivity.resetForm();

		String action = intent.getAction();
        if (action != null) {
    		if (action.equals("com.galvilin.t4t.REPLY")) {
                this.composeActivity.relatedTweetsText.setVisibility(View.VISIBLE);
                this.composeActivity.instructionsText.setText(R.string.reply_instructions);
                String msg = intent.getStringExtra("replyToTweetMsg");
                this.composeActivity.relatedTweetsText.setText(msg);
                this.composeActivity.replyToStatusId = intent.getLongExtra("replyToStatusId", 0);
                this.composeActivity.replyToUserName = intent.getStringExtra("replyToUserName");
                // Leaves room for the "@" and the space that postReply puts before the text. For a
                // 5-character name the limit becomes 140 - 7 = 133.
                this.composeActivity.maxTweetLength = 140 - (this.composeActivity.replyToUserName.length() + 1 + 1);
            }
    		else if (action.equals("com.galvilin.t4t.COMPOSE_WITH_MENTION")) {
                this.composeActivity.replyToUserName = intent.getStringExtra("replyToUserName");
                this.composeActivity.maxTweetLength = 140 - (this.composeActivity.replyToUserName.length() + 1 + 1);
            }
        }
		// redraws the counter with the form's limit
		this.composeActivity.afterTextChanged(null);
	}
}
