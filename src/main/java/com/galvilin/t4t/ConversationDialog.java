/*
 * Shows a conversation's tweets in a dialog with a transparent window background and lets the user
 * reply to or retweet one of them. onCreate wraps the list given to the constructor in a
 * ConversationAdapter and wires the item, close, reply and retweet listeners. The item listener
 * stores the tapped row in that adapter and enables both action buttons. The reply and retweet
 * listeners then read the selected position back from the same adapter.
 */
package com.galvilin.t4t;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

public class ConversationDialog extends Dialog {
	
	ConversationAdapter adapter;
	
	final ReaderActivity readerActivity;
    ListView conversationList;
    List conversation;
	Button closeButton;
	ImageButton replyButton;
	ImageButton retweetButton;
	
    public ConversationDialog(ReaderActivity activity, Context context, List conversation) {
        super(context);
        readerActivity = activity;
        this.conversation = conversation;
        // The window exists once the Dialog is constructed, so the background can be set before
        // onCreate runs.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));    
    }
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view=inflater.inflate(R.layout.conversation_dialog, null);
        conversationList=(ListView)view.findViewById(R.id.conversationListView);
		AppNavigator an=new AppNavigator();
		adapter=new ConversationAdapter(an, getContext(), R.layout.userhdr, conversation);
		adapter.setNotifyOnChange(true);
		conversationList.setAdapter(adapter);
		conversationList.setOnItemClickListener(new ConversationItemClickListener(this,adapter));
        
		closeButton=(Button)view.findViewById(R.id.btnConversationClose);
 		closeButton.setOnClickListener(new ConversationCloseListener(this));
		
 		replyButton=(ImageButton)view.findViewById(R.id.btn_conversation_reply);
 		// Reply and retweet start disabled because both act on the adapter's selected position,
 		// which is set by tapping a row.
 		replyButton.setEnabled(false);
 		replyButton.setOnClickListener(new ConversationReplyListener(this,adapter));
 		
 		retweetButton=(ImageButton)view.findViewById(R.id.btn_conversation_retweet);
 		retweetButton.setEnabled(false);
 		retweetButton.setOnClickListener(new ConversationRetweetListener(this,adapter));

		setContentView(view);
	}
    
    /**
     * Before onCreate, both the list and the adapter are still null, so the call does nothing.
     */
    public void scrollToLast() {
    	if(conversationList!=null && adapter!=null) {
    		int size=adapter.getCount();
    		// With 0 or 1 rows there is nothing to scroll. With 5 rows, setSelection(4) brings the
    		// last row into view.
    		if(size>1) {
    			conversationList.setSelection(size-1);// scrolls automatically to bottom
    		}
    	}
    }
   
}
