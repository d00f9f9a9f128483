/*
 * Turns the "message" extra of a received broadcast into a notification that reopens the main
 * activity when tapped. If the text has a newline after its first character, the part before it
 * becomes the title and the rest the body; otherwise the app name is the title.
 */
package com.cocos.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.elsavel.R;
import com.elsavel.game.MainActivity;

/**
 * Simple class to show custom notifications on receive.
 */
public class NotificationReceiver extends BroadcastReceiver
{

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    Intent launchIntent = new Intent(context, MainActivity.class);
	    launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent across broadcasts,
	    // updating it rather than creating another.
	    PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    String message = intent.getExtras().getString("message"); // details
	    String title = context.getResources().getString(R.string.app_name);

    	// first line of the message, if any, becomes the title
    	int i = message.indexOf('\n');
    	// Using i > 0 means a message that starts with a newline keeps the app name as title;
    	// "Hi\nBody" gives title "Hi" and text "Body".
    	if (i > 0)
    	{
    		title = message.substring(0, i);
    		message = message.substring(i + 1, message.length());
    	}

	    Notification notification = new NotificationCompat.Builder(context)
	    		.setContentTitle(title)
	    		.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
	    		
	    		.setContentText(message)
	    		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
	    		.setContentIntent(pi)
	    		.setAutoCancel(true).build();

	    // The fixed id 1 makes each new message replace the previous notification instead of
	    // stacking.
	    notificationManager.notify(1, notification);
	}

}
