/*
 * Fetches a plain-text update manifest once, shortly after startCheck, then either offers an
 * upgrade dialog or works through the rest of the manifest for attributes and promo dialogs.
 * startCheck stores the listener and schedules startCheckInThread on a timer thread. That method
 * does the network read and the version parse, then posts all dialog work to the activity's UI
 * thread. suggestNewVersion and suggestPromo throttle themselves with counters in the default
 * SharedPreferences and report button presses to the listener. mLatestVersion carries the parsed
 * version from the background parse to the UI-thread dialogs.
 */
package com.ixbevia.magnifying.glass.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.ixbevia.magnifying.glass.Magnifier;
import com.ixbevia.magnifying.glass.util.ToolBox;

import java.util.Timer;
import java.util.TimerTask;

public class Checker{
	private static final String TAG="VersionChecker";
	public static final String BASE_URL="https://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER";
	public static final String PROTOCOL_VERSION="4";
	
	/**
	 * Set from the first manifest field on the timer thread and read on the UI thread. Button
	 * listeners read it when clicked, where it keys the upgrade preferences.
	 */
	private int mLatestVersion=0;
	/**
	 * Null until startCheck runs; every callback is guarded, so a null listener only means no
	 * notifications are sent.
	 */
	private AutoUpdateListener mListener=null;
	
	/**
	 * The check runs once, 3000 ms later, on the Timer's own thread so the network read stays off
	 * the UI thread. The task cancels the timer after running so that its thread ends.
	 */
	public void startCheck(final Activity activity,AutoUpdateListener listener){
		mListener=listener;
		Timer t=new Timer();
		t.schedule(new TimerTask(){public void run(){
			startCheckInThread(activity);
			t.cancel();
		}},3000);
	}
	
	/**
	 * Returns false on every path; the outcome shows only through the dialogs and listener calls
	 * posted to the UI thread.
	 */
	private boolean startCheckInThread(final Activity activity){
		PackageInfo packageInfo;
		try{packageInfo=activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
			// For example, package com.example.app becomes example_app, and the URL is BASE_URL
			// followed by example_app_4.php.
			String urlString=Checker.BASE_URL+activity.getPackageName().replace("com.","").replace(".","_")+"_"+Checker.PROTOCOL_VERSION+".php";
			Log.v(TAG,"Reading data from "+urlString);
			final String rawFileData=Magnifier.getStringContent(urlString);
			// Only the first line holds the version header; the other lines are handled later as
			// rows.
			final String data=rawFileData.split("\n")[0];
			Log.v(TAG,"Data from server = "+data);
			// A non-numeric first field ends the check here with no UI work at all.
			try{mLatestVersion=Integer.valueOf(data.split("\\|")[0]);
				Log.v(TAG,"Latest version = "+mLatestVersion);
				Log.v(TAG,"Current version = "+packageInfo.versionCode);
			}catch(Exception e){return false;}
			
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					// Header fields are version|store id|flag|title|message, and a flag of exactly
					// ! is passed as canBeSkipped. When the upgrade dialog is shown, no rows are
					// processed on this check. A missing field throws, and the catch below drops
					// the whole pass.
					try{if(mLatestVersion>packageInfo.versionCode&&suggestNewVersion(activity,data.split("\\|")[3],data.split("\\|")[4],data.split("\\|")[1],data.split("\\|")[2].equals("!")))
							Log.v(TAG,"exiting...");
						else{
							Log.v(TAG,"rawFileData.rowCount="+rawFileData.split("\n").length);
							// Starts at 1 to skip the header; blank lines and lines starting with
							// // are treated as comments.
							for(int i=1;i<rawFileData.split("\n").length;i++){
								String row=rawFileData.split("\n")[i];
								Log.v(TAG,"line = "+row);
								if(row.equals("")||row.startsWith("//"))continue;
								if(row.startsWith("#")){
									String attr=row.substring(1);
									// Only the text between the first and second = becomes the
									// value. A row with nothing after = throws and ends the loop
									// through the catch.
									if(mListener!=null)mListener.OnAttributeSet(attr.split("=")[0],attr.split("=")[1]);
									continue;
								}
								if(row.startsWith("promo=")){
									String promo=row.substring(6);
									// Skips the promo when ToolBox.applicationExists is true for
									// its first field.
									if(ToolBox.applicationExists(activity,promo.split("\\|")[0]))continue;
									// Promo fields are package|store id|intervals|flag|yes
									// label|no label|never label|title|message. A flag starting
									// with ! hides the Never button, and a flag of exactly !! also
									// ignores a stored Never. Returning after the first shown
									// promo keeps it to one dialog per check.
									if(suggestPromo(activity,promo.split("\\|")[0],promo.split("\\|")[7],promo.split("\\|")[8],promo.split("\\|")[4],promo.split("\\|")[5],promo.split("\\|")[6],promo.split("\\|")[1],Integer.valueOf(promo.split("\\|")[2]),promo.split("\\|")[3].charAt(0)!='!',promo.split("\\|")[3].equals("!!")))return;
								}
							}
						}
					}catch(Exception e){}	//	malformed server data is ignored
				}
			});
			
		}catch(PackageManager.NameNotFoundException e){return false;}
		return false;
	}
	//	Show suggested PROMO dialog (if any)
	private boolean suggestPromo(final Activity activity,final String packageName,String dialogTitle,String dialogMessage,String yesButtonLabel,String noButtonLabel,String neverButtonLabel,final String intentUrl,int intervals,boolean canBeNever,boolean overrideNever){
		// The key counter_<package> lives in the same preferences as the upgrade counters, which
		// use counter_<version>.
		final SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(activity);
		Log.v(TAG,"counter_"+packageName+" = "+pref.getInt("counter_"+packageName,0));
		Log.v(TAG,"intervals = "+intervals);
		Log.v(TAG,"allowNever = "+canBeNever);
		Log.v(TAG,"overrideNever = "+overrideNever);
		// The counter is read before it is incremented. With intervals 3, the values 0, 1 and 2
		// are skipped and 3 shows, so the promo appears on the 4th, 7th and 10th calls. An
		// intervals of 0 makes the modulo throw ArithmeticException, which the caller's catch
		// swallows.
		if((pref.getInt("counter_"+packageName,0)%intervals!=0)||(pref.getInt("counter_"+packageName,0)==0&&intervals>0)){
			SharedPreferences.Editor edit=pref.edit();
			edit.putInt("counter_"+packageName,pref.getInt("counter_"+packageName,0)+1);
			edit.commit();
			return false;
		}
		// Also incremented on the showing path, so the next interval starts counting from here.
		SharedPreferences.Editor edit=pref.edit();
		edit.putInt("counter_"+packageName,pref.getInt("counter_"+packageName,0)+1);
		edit.commit();
		
		// -1 is the value the Never button stores. The counter has already advanced even when this
		// returns false.
		if(!overrideNever&&pref.getInt("clickedSuggestPromo_"+packageName,0)==-1)return false;
		Log.v(TAG,"Suggesting promo (package="+intentUrl+"...");
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle(dialogTitle);
		// Not cancelable, so the dialog closes only through one of its buttons.
		builder.setCancelable(false);
		// A message starting with http is loaded as a page in a WebView; otherwise ^ marks a line
		// break.
		if(dialogMessage.startsWith("http")){
			WebView web=new WebView(activity);
			web.loadUrl(dialogMessage);
			builder.setView(web);
		}else
			builder.setMessage(dialogMessage.replace("^","\n"));

		// Empty labels fall back to the platform yes and no strings, and to Never for the negative
		// button.
		builder.setPositiveButton(yesButtonLabel.equals("")?activity.getResources().getString(android.R.string.yes):yesButtonLabel,new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){
			SharedPreferences.Editor edit=pref.edit();
			// 1 records a Yes click. Only -1 is ever checked, so Yes does not suppress later
			// promos.
			edit.putInt("clickedSuggestPromo_"+packageName,1);
			edit.commit();
			if(mListener!=null)mListener.OnDialogClick(AutoUpdateListener.DialogButton.YES);
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+intentUrl)));
		}});
		
		builder.setNeutralButton(noButtonLabel.equals("")?activity.getResources().getString(android.R.string.no):noButtonLabel,new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){
			if(mListener!=null)mListener.OnDialogClick(AutoUpdateListener.DialogButton.NO);
		}});

		// The Never button exists only when canBeNever is true, so -1 can only be stored for a
		// flag that does not start with !.
		if(canBeNever){
			builder.setNegativeButton(neverButtonLabel.equals("")?"Never":neverButtonLabel,new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){
				SharedPreferences.Editor edit=pref.edit();
				edit.putInt("clickedSuggestPromo_"+packageName,-1);
				edit.commit();
				if(mListener!=null)mListener.OnDialogClick(AutoUpdateListener.DialogButton.NEVER);
			}});
		}

		builder.create().show();
		// True tells the caller a dialog is up and the row loop should stop.
		return true;
	}
	//	Show suggested UPGRADE dialog (if any)
	private boolean suggestNewVersion(final Activity activity,String dialogTitle,String dialogMessage,final String intentUrl,boolean canBeSkipped){
		// Counts calls per latest version under counter_<version>. The counter is incremented
		// before the test, so the first call sees 1.
		final SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit=pref.edit();
		edit.putInt("counter_"+mLatestVersion,pref.getInt("counter_"+mLatestVersion,0)+1);
		edit.commit();
		Log.v(TAG,"counter = "+pref.getInt("counter_"+mLatestVersion,0));
		Log.v(TAG,"important = "+canBeSkipped);
		// When canBeSkipped is false, the dialog shows only on counts 1, 6, 11 and so on. When it
		// is true, the dialog shows on every check that reaches here.
		if(!canBeSkipped){
			if(pref.getInt("counter_"+mLatestVersion,0)%5!=1)
				return false;

		}

		Log.v(TAG,"Suggesting upgrade (package="+intentUrl+"...");
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle(dialogTitle);
		builder.setCancelable(false);
		builder.setMessage(dialogMessage.replace("^","\n"));

		builder.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){
			SharedPreferences.Editor edit=pref.edit();
			// Stored under the version current at click time; nothing in this class reads it back.
			edit.putInt("clickedSuggestUpgrade_"+mLatestVersion,1);
			edit.commit();
			if(mListener!=null)mListener.OnDialogClick(AutoUpdateListener.DialogButton.YES);
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+intentUrl)));
		}});

		builder.setNeutralButton(android.R.string.no,new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){if(mListener!=null)mListener.OnDialogClick(AutoUpdateListener.DialogButton.NO);}});

		// Returning true stops the caller from processing rows or promos for this check.
		builder.create().show();
		return true;
	}
}
