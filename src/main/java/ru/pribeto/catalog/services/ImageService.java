/*
 * Downloads missing coin-side images for the coins in the local database and reports progress
 * through broadcasts limited to this app's package. Work runs on the IntentService worker thread,
 * one coin at a time. For each coin, a two-thread pool runs up to two Task callables, and the
 * returned file names are saved into the coin. onStartCommand sets the shared static isRunning
 * flag and onDestroy clears it. The loop checks that flag before each coin, so it can stop early.
 */
package ru.pribeto.catalog.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.NetworkUtils;
import ru.pribeto.catalog.utils.PrefUtils;

public class ImageService extends IntentService {
	/**
	 * Status codes sent in EXTRA_BROADCAST_STATUS. IGNORE is also the default final status, and it
	 * stays so when the loop is stopped from outside.
	 */
	public static final int BROADCAST_STATUS_IGNORE = 0;
	public static final int BROADCAST_STATUS_OK = 1;
	public static final int BROADCAST_STATUS_ERROR = 2;
	public static final int BROADCAST_STATUS_START = 3;
	public static final int BROADCAST_STATUS_PROGRESS = 4;

	public static final String EXTRA_BROADCAST_STATUS = "status";
	public static final String EXTRA_BROADCAST_MESSAGE = "message";
	public static final String EXTRA_BROADCAST_OUTPUT = "output";

	public static final String ACTION_DOWNLOAD = "ru.pribeto.catalog.image.download";
	public static final String ACTION_BROADCAST_DOWNLOADED = "ru.pribeto.catalog.image.downloaded";

	public static final String LOG_TAG = "Catalog:ImageService:";

	/**
	 * Number of processed coins between progress broadcasts. For example, 25 coins give progress
	 * at 0, 10 and 20, then the final broadcast.
	 */
	public static final int BATCH_SIZE = 10;

	private static final String SERVICENAME = "ImageService";

	/**
	 * Volatile because the main thread writes it in onStartCommand and onDestroy, while the worker
	 * thread reads it inside the download loop.
	 */
	public static volatile boolean isRunning = false;

	/**
	 * Asks the system for its list of running services and matches this class name. This does not
	 * depend on the isRunning flag.
	 */
	public static boolean checkServiceIsRunning() {
		Context context = UILApplication.getContext();
		String className = ImageService.class.getName();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public ImageService () {
		super(SERVICENAME);
		// This is a static setting, so it affects every HttpURLConnection created afterwards in
		// the process.
		HttpURLConnection.setFollowRedirects(true);
	}

	/**
	 * Returns the stored file name, or null when the download throws IOException. Any other
	 * exception reaches future.get() as an ExecutionException, which the outer catch in
	 * onHandleIntent handles.
	 */
	class Task implements Callable<String> {
		private String src;
		private String auth;
		private long id;

		public Task(String src, long id) {
			this.src = src;
			this.id = id;
			this.auth = auth;
		}

	    @Override
	    public String call() throws Exception {
	    	String fname = null;
	    	try {
	    		fname = NetworkUtils.download_image(src, id, "Basic YOUR_BASIC_AUTH_TOKEN");
		        MLog.d(LOG_TAG, "image name=" + fname);
		    }
			catch (IOException e) {
		        MLog.d(LOG_TAG, "IOException: " + e.getMessage());
			}
	        return fname;
	    }
	}    

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set before the base class queues the intent, so the flag is already true when
		// onHandleIntent runs.
		isRunning = true;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		MLog.d(LOG_TAG, "onDestroy");
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		MLog.d(LOG_TAG, "onHandleIntent start");

		// One intent is reused for every broadcast. Extras are overwritten each time, so an
		// earlier message or output bundle stays attached until it is replaced.
		Intent bi = new Intent();
		bi.setPackage(getPackageName());
		bi.setAction(ACTION_BROADCAST_DOWNLOADED);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_START);
		bi.putExtra(EXTRA_BROADCAST_MESSAGE, getString(R.string.wait_for_task));
		sendBroadcast(bi);

		// Defaults read by the finally block, which sends the final broadcast on every exit path.
		int broadcast_status = BROADCAST_STATUS_IGNORE;
		String broadcast_message = getString(R.string.fs_message_empty);
		Bundle broadcast_output = new Bundle();
		DB db = new DB();
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			// With no connected network, the database is never opened and an error status is
			// reported.
			if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {

				db.open();
				Coin.CoinIterator iterator = Coin.getIterator(db);
				int count = iterator.count();

				broadcast_output.putInt("total", count);
				broadcast_output.putInt("position", 0);
				bi.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_PROGRESS);
				bi.putExtra(EXTRA_BROADCAST_OUTPUT, broadcast_output);
				sendBroadcast(bi);

				int position = 0;
				for (Coin coin : iterator) {
					// Returning here still runs finally, which closes the database and broadcasts
					// IGNORE with this message.
					if (!isRunning) {
						broadcast_status = BROADCAST_STATUS_IGNORE;
						broadcast_message = "Service stopped outside.";
						return;
					}
					// A new pool is made for each coin. shutdown comes right after submitting, so
					// awaitTermination waits at most 300 s for this coin's one or two tasks.
					ExecutorService executor = Executors.newFixedThreadPool(2);
					Task task;
					Future<String> future1 = null;
					Future<String> future2 = null;

					// A side is fetched only if it has a source URL and no stored uri. Sides
					// fetched in earlier runs are skipped, and a side whose Task returned null is
					// tried again next run.
					if (coin.side1_src != null && !coin.side1_src.isEmpty() && (coin.side1_uri == null || coin.side1_uri.isEmpty())) {
						task = new Task(coin.side1_src, coin.cointype_id);
						future1 = executor.submit(task);
					}
					if (coin.side2_src != null && !coin.side2_src.isEmpty() && (coin.side2_uri == null || coin.side2_uri.isEmpty())) {
						task = new Task(coin.side2_src, coin.cointype_id);
						future2 = executor.submit(task);
					}

					boolean done = false;
					try {
						executor.shutdown();
						executor.awaitTermination(300, TimeUnit.SECONDS);

						// get still blocks if awaitTermination timed out. A null result still sets
						// done, so the coin is saved with that side empty.
						if (future1 != null) {
							coin.side1_uri = future1.get();
							MLog.d(LOG_TAG, "side1_src=" + coin.side1_src);
							done = true;
						}
						if (future2 != null) {
							coin.side2_uri = future2.get();
							MLog.d(LOG_TAG, "side2_src=" + coin.side2_src);
							done = true;
						}
					} catch (InterruptedException e) {
	        			MLog.d(LOG_TAG, "InterruptedException: " + e.getMessage());
					}

			    	// The coin is saved only when at least one side was attempted.
			    	if (done) {
			    		coin.save(db, false);
						MLog.d(LOG_TAG, "coin " + position + " from " + count);
					}
					position++;
					// position is counted after the coin is processed, so position 10 is broadcast
					// after the tenth coin.
					if (position % BATCH_SIZE == 0) {
						broadcast_output.putInt("total", count);
						broadcast_output.putInt("position", position);
						bi.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_PROGRESS);
						bi.putExtra(EXTRA_BROADCAST_OUTPUT, broadcast_output);
						sendBroadcast(bi);
					}
				}
				// decrement the counter of pending service starts
				int started = PrefUtils.getInt("image_service.started", 0);
				started--;
				// A missing or zero counter becomes -1 here, and the key is removed rather than
				// stored as negative.
				if (started > 0) {
					PrefUtils.putInt("image_service.started", started);
				} else {
					PrefUtils.remove("image_service.started");
				}
				broadcast_status = BROADCAST_STATUS_OK;
			}
			else {
				MLog.d(LOG_TAG, "There is no network connection.");
				broadcast_status = BROADCAST_STATUS_ERROR;
				broadcast_message = getString(R.string.connection_error);
				// Pause before the final error broadcast.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			MLog.d(LOG_TAG, "Exception: " + e.getMessage());
			broadcast_status = BROADCAST_STATUS_ERROR;
			broadcast_message = getString(R.string.connection_error);
			YandexMetrica.reportError("Error ", e);
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		finally {
			db.close();
			// The final broadcast carries the last total and position from broadcast_output, along
			// with the result status and message.
			bi.putExtra(EXTRA_BROADCAST_STATUS, broadcast_status);
			bi.putExtra(EXTRA_BROADCAST_MESSAGE, broadcast_message);
			bi.putExtra(EXTRA_BROADCAST_OUTPUT, broadcast_output);
			sendBroadcast(bi);
		}
	}
}
