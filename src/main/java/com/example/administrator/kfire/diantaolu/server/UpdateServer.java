/*
 * Downloads an update package from the URL in the start intent into an update folder under the
 * application's cache directory, shows its progress in a custom notification, then opens the
 * package installer. onStartCommand builds the notification and the handler, then calls downFile,
 * which streams the response body on a background thread. That thread never updates the
 * notification itself; it posts messages to MyHandler. Message 3 refreshes the progress, 2 cancels
 * the notification, installs the file and stops the service, and 4 cancels the notification, shows
 * an error, deletes the partial file and stops the service. download_percent is written by the
 * download thread and read by the handler.
 */
package com.example.administrator.kfire.diantaolu.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateServer extends Service{
	private MyHandler myHandler;
	private Context mContext;
	private String TAG = "UpdateServer";
	private File mRootFile = null;
	private File mTempFile = null;
	/**
	 * While this is true the read loop stops early, and the partial file is deleted instead of
	 * installed.
	 */
	private boolean cancelUpdate = false; 
	/**
	 * Last percentage reported to the notification. It is the baseline for the 5-point step check
	 * and is reset to 0 after a successful download.
	 */
	private int download_percent = 0;
	private String mUpdateUrl;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private RemoteViews views;
	/**
	 * A fixed id, so each notify replaces the same notification and cancel removes it.
	 */
	private int mNotificationId = 1234;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works when started.
		return null;
	}
	@Override
	public void onCreate() {
		mContext = getBaseContext();
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The URL must be present, because newFile takes its last path segment.
		mUpdateUrl = intent.getStringExtra("updateUr");
		mRootFile = new File(appDir());
		// For a URL ending in /files/app.apk, the target is the cache directory's update/app.apk.
		mTempFile = newFile(mUpdateUrl);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = android.R.drawable.stat_sys_download;
		mNotification.tickerText = "电陶炉更新";
		mNotification.when = System.currentTimeMillis();
		mNotification.defaults = Notification.DEFAULT_LIGHTS;
		views = new RemoteViews(getPackageName(), R.layout.server_update);
		mNotification.contentView = views;
		mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
		mNotificationManager.notify(mNotificationId, mNotification); 
		
		// Bound to the looper of the thread calling onStartCommand, which is the main thread, so
		// every notification change runs there.
		myHandler = new MyHandler(Looper.myLooper(), this);

		// Shows 0% at once; case 3 reads download_percent, not the message object.
		Message message  = myHandler.obtainMessage(3, 0);
		myHandler.sendMessage(message);
		
		// Returns at once; the transfer continues on its own thread.
		downFile(mUpdateUrl);
		// A restart after the system stops the service hands back this intent, never null.
		return START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class MyHandler extends Handler{
		private Context context;
		public MyHandler (Looper looper,Context c){
			super(looper);
			context = c;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null){
				switch(msg.what){
				case 0:
					NotificationUtil.showNotification(msg.obj.toString());
					
					break;
				case 3:
					views.setTextViewText(R.id.progress_tv, "已下载"+download_percent+"%");
					views.setProgressBar(R.id.progress_download, 100, download_percent, false);
					mNotification.contentView = views;
					mNotificationManager.notify(mNotificationId, mNotification);
					
					break;
				case 2:
					// Resets the percentage, so a later start begins its progress at zero.
					download_percent = 0;
					mNotificationManager.cancel(mNotificationId);
					// msg.obj is the finished temp file, and context is this service.
					install((File)msg.obj,context);
					stopSelf();
					break;
				case 4:
					mNotificationManager.cancel(mNotificationId);
					NotificationUtil.showNotification(msg.obj.toString());
					// Removes whatever partial data was written before the failure.
					mTempFile.delete();
					stopSelf();
					break;
				}
			}
		}
	}
	
	public String appDir() {  
		// The trailing slash matters because newFile appends the file name directly.
		return DianTaoLuApplication.cacheDir.getAbsolutePath()+"/update/";
    }
	
	private String getUrlFileName(String url) {  
        // Keeps the text after the last slash; a string without a slash gives -1 + 1 = 0 and is
        // returned whole.
        return url.substring(url.lastIndexOf('/') + 1);  
    } 
	private File newFile(String url) {  
		String path = appDir();
		String name = getUrlFileName(url);
        return new File(path + name);  
    }  
	private void downFile(String url) {  
		new Thread()
		{
			public void run() 
			{  
				InputStream is = null;
				BufferedOutputStream bos = null;
				try 
				{  
					HttpClient client = new DefaultHttpClient();  
					HttpGet get = new HttpGet(url);  
					HttpResponse response = client.execute(get);  
					// Only a 200 reply carries the file; an error page is no update.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) throw new IOException(response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();  
					// This is -1 when the server sends no length. The percentage then comes out
					// negative and no progress message is sent.
					long length = entity.getContentLength();  
					is = entity.getContent();  
					FileOutputStream fos = null;  
					if (is != null) 
					{  
						// mkdir creates only the last folder, so the cache directory itself must
						// already exist.
						if (!mRootFile.exists() && !mRootFile.isDirectory()) {  
							mRootFile.mkdir();  
						}  
						// Replaces any file left by an earlier run with the same name.
						if (mTempFile.exists()) {  
							mTempFile.delete();  
						}  
						mTempFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						
						fos = new FileOutputStream(mTempFile);
						bos =new BufferedOutputStream  (fos);
						// 每次读1K数据  
						long total = 0;  
						byte[] buf = new byte[1024];  
						
						int ch = -1;  
						while ((ch = bis.read(buf)) != -1 && !cancelUpdate) 
						{  
							bos.write(buf,0,ch);
							total += ch;  
							// With a length of 20480 bytes, after one full 1024-byte read this is
							// 1024/20480*100 = 5.
							int percent = (int) (((double)total/length)*100);
							ReleaseManager.printLog(TAG, String.valueOf(total) + ":" + String.valueOf(length)+":"+String.valueOf(percent));
							// Throttles the notification to steps of at least 5 points. From 0, a
							// reading of 3% sends nothing, while 5% is sent and becomes the new
							// baseline.
							if(percent - download_percent >= 5){
								download_percent = percent;
								Message mess = myHandler.obtainMessage(3, download_percent);
								myHandler.sendMessage(mess);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();  
						fos.close(); 	 
						is.close(); 
						bis.close();
					}  
					if(!cancelUpdate){
						ReleaseManager.printLog(TAG, "chj_update");
						Message mess = myHandler.obtainMessage(2, mTempFile);
						myHandler.sendMessage(mess);
					}else{
						mTempFile.delete();
					}
				} catch (ClientProtocolException e) {  
					// Every catch branch posts the same failure message 4, which ends the service.
					Message mess = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(mess);
				} catch (IOException e) {  
					Message mess = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(mess);
				}
				catch (Exception e) {  
					Message mess = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(mess);
				}
				finally {
					// After a failure the file and the connection are still open.
					try { if (bos != null) bos.close(); } catch (IOException e) { }
					try { if (is != null) is.close(); } catch (IOException e) { }
				}
			}
		}.start();
		
    }  
	private void install(File file,Context context) {  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        // A service is not an activity, so starting an activity from it needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);   
        // The archive MIME type lets the system package installer handle the file.
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        context.startActivity(intent);  
    }
}
