package com.galvilin.t4t;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvilin.t4t.linkenabledtextview.LinkClickListener;
import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;

import twitter4j.User;

/** Display user's profile in a modal dialog */
public class ProfileDialog extends Dialog {
	final AppNavigator host;
	
	TextView 					fullName;
	TextView 					screenNameView;
	TextView 					description;
	LinkEnabledTextView 		website;
	TextView 					location;
	TextView 					tweetCount;
	TextView 					followingCount;
	TextView 					followersCount;
	ImageView 					avatar;
	Button 						closeButton;
	
	User	user;
	LinkClickListener linkListener;
	
	/**
	 * user must not be null, since onCreate reads its fields directly.
	 */
	public ProfileDialog(AppNavigator appNavigator, Context context, User user, LinkClickListener linkListener) {
		super(context);
		this.host = appNavigator;
		this.user = user;
		this.linkListener = linkListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which is why setContentView is the last step of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.profile_dialog, null);

		avatar = (ImageView) view.findViewById(R.id.avatarIcon);
		fullName = (TextView) view.findViewById(R.id.fullName);
		screenNameView = (TextView) view.findViewById(R.id.screenName);
		description = (TextView) view.findViewById(R.id.description);
		website = (LinkEnabledTextView) view.findViewById(R.id.website);
		location = (TextView) view.findViewById(R.id.location);
		tweetCount = (TextView) view.findViewById(R.id.numTweets);
		followingCount = (TextView) view.findViewById(R.id.numFollowing);
		followersCount = (TextView) view.findViewById(R.id.numFollowers);
		closeButton = (Button) view.findViewById(R.id.btnProfileClose);
		// The close button only dismisses the dialog.
		closeButton.setOnClickListener(new ProfileDialogCloseListener(this));
		
		// Fill in the text labels
		fullName.setText(user.getName());
		screenNameView.setText(user.getScreenName());
		
		// Hide the description label when no description is available
		String desc = user.getDescription();
		if ( desc != null && desc.length() != 0 )
			description.setText(desc);
		else
			description.setVisibility(View.GONE);
		
		// Hide URL if there is none
		if ( user.getURL() == null || user.getURL().toString() == null ) {
			website.setVisibility(View.GONE);
		}
		else {
			String url = user.getURL().toString();
			website.setText( url );
			// The listener is set before gatherLinks so links found in the URL use it.
			website.setOnTextLinkClickListener(linkListener);
			website.gatherLinks( url );
			
			// Since this control will always have clickable links in it, ensure the movement method is set if the TextView wasn't configured to have clickable link
	        MovementMethod m = website.getMovementMethod();
	        if ((m == null || !(m instanceof LinkMovementMethod)) && website.getLinksClickable()) 
	            website.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		// Hide location when there is none
		String loc = user.getLocation();
		if ( loc != null && loc.length() != 0 )
			location.setText(loc);
		else
			location.setVisibility(View.GONE);
		
		// Counts are shown as plain integers with no grouping, so 1500 shows as "1500".
		String statCount = Integer.toString(user.getStatusesCount());
		this.tweetCount.setText(statCount);
		
		String friendCount = Integer.toString(user.getFriendsCount());
		this.followingCount.setText(friendCount);
		
		String followerCount = Integer.toString(user.getFollowersCount());
		this.followersCount.setText(followerCount);
		
		// Now load the icon into the dialog
		String iconFilename = IconFiles.getIconPath(AvatarSize.BIGGER, user.getScreenName());
		
		// With no icon path or no loadable drawable, the avatar keeps the image from the layout.
		if ( iconFilename != null ) {
			Drawable drawable = IconFiles.loadDrawable(iconFilename);
			if ( drawable != null )
				avatar.setImageDrawable(drawable);
		}
		
		// Now show the view on the screen
		setContentView(view);
	}
	
}
