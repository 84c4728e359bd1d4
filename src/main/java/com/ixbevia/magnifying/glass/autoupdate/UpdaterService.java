/*
 * Polls the same manifest that Checker reads in the background, turning server rows into stored
 * preference strings and system notifications. onStartCommand restarts a Timer that calls
 * startCheck at once and then every 30 seconds, and onDestroy stops it. Each pass parses the
 * version header, then saves #key=value rows and turns notif= rows into notifications. Per-id
 * counters in the default SharedPreferences throttle those notifications. getBitmapFromUrl
 * supplies the optional large icon.
 */
package com.ixbevia.magnifying.glass.autoupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixbevia.magnifying.glass.Magnifier;
import com.ixbevia.magnifying.glass.util.ToolBox;
import com.kt.magnifying.glass.magnifier.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdaterService extends Service{
	public static final String TAG="UpdaterService";
	
	/**
	 * Parsed from the header on each pass; here it is only logged.
	 */
	private int mLatestVersion=0;
	private Timer mTimer=null;
	
	@Override public IBinder onBind(Intent intent){return null;}
	@Override public void onDestroy(){if(mTimer!=null)mTimer.cancel();super.onDestroy();}
	/**
	 * Cancelling any earlier timer first keeps repeated start requests from stacking pollers.
	 * START_STICKY asks the system to restart the service after it is killed.
	 */
	@Override public int onStartCommand(Intent intent,int flags,int startId){
		Log.v(TAG,"Service started.");
		if(mTimer!=null)mTimer.cancel();
		mTimer=new Timer();
		mTimer.schedule(new TimerTask(){public void run(){
			startCheck();
		}},0,30000);
		return Service.START_STICKY;
	}
	
	/**
	 * Runs on the timer thread, so network and icon fetches block only that thread. It returns
	 * false on every path.
	 */
	private boolean startCheck(){
		PackageInfo packageInfo;
		try{packageInfo=getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0);
			// Same URL scheme as Checker, built from this app's package name and PROTOCOL_VERSION.
			String urlString=Checker.BASE_URL+getApplicationContext().getPackageName().replace("com.","").replace(".","_")+"_"+Checker.PROTOCOL_VERSION+".php";
			Log.v(TAG,"Reading data from "+urlString);
			final String rawFileData=Magnifier.getStringContent(urlString);
			final String data=rawFileData.split("\n")[0];
			Log.v(TAG,"Data from server = "+data);
			// A bad header ends the pass before any row is read.
			try{mLatestVersion=Integer.valueOf(data.split("\\|")[0]);
				Log.v(TAG,"Latest version = "+mLatestVersion);
				Log.v(TAG,"Current version = "+packageInfo.versionCode);
			}catch(Exception e){return false;}
			
			// Any exception in a row abandons the rest of this pass; the next timer tick starts
			// over.
			try{Log.v(TAG,"rawFileData.rowCount="+rawFileData.split("\n").length);
				for(int i=1;i<rawFileData.split("\n").length;i++){
					String row=rawFileData.split("\n")[i];
					SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					if(row.startsWith("#")){
						String attr=row.substring(1);
						SharedPreferences.Editor edit=pref.edit();
						// Saved as a string preference named by the key, overwriting any earlier
						// value; the value stops at a second =.
						edit.putString(attr.split("=")[0],attr.split("=")[1]);
						edit.commit();
					}else if(row.startsWith("notif=")){
						// Fields are id|importance|version|package|title|message, with an optional
						// seventh field holding an icon URL.
						row=row.substring(6);
						Log.v(TAG,"notification="+row);
						int id=Integer.parseInt(row.split("\\|")[0]);
						Log.v(TAG,"id="+id);
						int importance=Integer.parseInt(row.split("\\|")[1]);
						Log.v(TAG,"importance="+importance);
						int notificationVersion=Integer.parseInt(row.split("\\|")[2]);
						Log.v(TAG,"version="+notificationVersion);
						String notificationPackageName=row.split("\\|")[3];
						Log.v(TAG,"packageName="+notificationPackageName);
						String title=row.split("\\|")[4];
						Log.v(TAG,"title="+title);
						String message=row.split("\\|")[5];
						Log.v(TAG,"message="+message);
						String iconUrl=(row.split("\\|").length>6)?row.split("\\|")[6]:"";
						Log.v(TAG,"iconUrl="+iconUrl+"#");
						// The version is compared with this app's versionCode even when the row
						// names another package.
						if(packageInfo.versionCode>=notificationVersion)continue;	//	do not notify if application is already newer
						// With importance 2, the notification appears on two passes 30 s apart and
						// then stops. An importance of 0 or less sets no cap, so the notification
						// is reposted on every pass.
						if(importance>0&&pref.getInt("notif_"+id,0)>=importance)continue;	//	do not notify if notification  was already shown "importance" times
						// For another app's package, the row is skipped when
						// ToolBox.applicationExists reports it; rows naming this app skip that
						// test.
						if(!getApplicationContext().getPackageName().equals(notificationPackageName)&&ToolBox.applicationExists(getApplicationContext(),notificationPackageName))continue;
						SharedPreferences.Editor edit=pref.edit();
						// Counted before the icon fetch and the notify call, so a failure later in
						// the row still uses up one showing.
						edit.putInt("notif_"+id,pref.getInt("notif_"+id,0)+1);
						edit.commit();
						Bitmap bitmap=null;
						if(!iconUrl.equals("")){
							Log.v(TAG,"fetching icon");
							bitmap=getBitmapFromUrl(iconUrl);
							Log.v(TAG,"icon="+bitmap);
						}
						Log.v(TAG,"data is ready for notification");

						NotificationManager nm=(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						// The channel id is TAG. The channel is created on each showing, and the
						// builder below uses the same id.
						NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(TAG,NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
						NotificationCompat.Builder builder=new NotificationCompat.Builder(this,TAG).setSmallIcon(android.R.drawable.btn_star_big_on).setContentTitle(title).setContentText(message);

						if(bitmap!=null){
							builder.setLargeIcon(bitmap);
						}
						// An importance of 0 or less makes the notification ongoing, so it cannot
						// be swiped away; auto-cancel still clears it when tapped.
						builder.setOngoing(importance<=0);
						builder.setAutoCancel(true);
						Log.v(TAG,"preparing pending intent");
						// Tapping opens the store page for the row's package. NEW_TASK is needed
						// because the activity is started from a service context.
						builder.setContentIntent(PendingIntent.getActivity(this,0,new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+notificationPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),PendingIntent.FLAG_IMMUTABLE));
						// Notifying with the row id replaces any earlier notification with the
						// same id instead of adding another.
						nm.notify(id,builder.build());
						Log.v(TAG,"Notification should be visible now...");
					}
				}
			}catch(Exception e){return false;}
		}catch(PackageManager.NameNotFoundException e){return false;}
		return false;
	}
	/**
	 * Returns null when the URL is malformed, the connection fails or the stream does not decode;
	 * try-with-resources closes the stream.
	 */
	private Bitmap getBitmapFromUrl(String urlString){
		try{
			URL url=new URL(urlString);
			Bitmap bm=null;
			try(InputStream in=url.openConnection().getInputStream()){bm=BitmapFactory.decodeStream(in);
			}catch(Exception e){e.printStackTrace();}
			return bm;
		}catch(Exception e1){e1.printStackTrace();}
		return null;
	}
}
