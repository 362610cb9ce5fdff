/*
 * Runs HTTP transfers and location archive syncs on background threads and lets callers poll each
 * one by a numeric loader id. Each start method builds a LoaderTask thread, registers it in a
 * shared id map under the class lock, starts it and returns the id. The getters then read the
 * task's volatile state, where 0 to 99 is progress, 100 is done and a negative value is an error.
 * Location tasks reuse the same machinery: they start nested GET or POST tasks, poll them every
 * 100 ms, and fold their progress into their own. stopLoader interrupts a task and parks it in a
 * stopped list, and clearTasks later joins and drops one finished thread per call.
 */
package com.obtebex.naviginesdk;

import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

public class NetworkUtils
	{
	// Custom error codes (server errors are reported as negative HTTP status codes)
	public static final int ERROR_CANCELLED				= -1000;	// Task cancelled
	public static final int ERROR_INVALID_PARAMS		= -1010;	// Invalid method parameters
	public static final int ERROR_INVALID_RESPONSE		= -1020;	// Invalid server response
	public static final int ERROR_INVALID_URL			= -1030;	// Invalid url
	public static final int ERROR_UNKNOWN_HOST			= -1040;	// Unknown host
	public static final int ERROR_UNKNOWN_LOCATION		= -1050;	// Unknown location
	public static final int ERROR_SOCKET_TIMEOUT		= -1060;	// Socket timeout exception
	public static final int ERROR_SSL					= -1070;	// SSL subsystem error
	public static final int ERROR_IO					= -1080;	// other I/O error
	public static final int ERROR_ACCESS				= -1090;	// Access violation
	public static final int ERROR_INVALID_ARCHIVE		= -1035;	// Invalid archive
	/**
	 * All codes here are -1000 or below, so they never overlap a negated three-digit HTTP status
	 * (-100 to -999) or the -1 returned for an unknown loader id.
	 */
	public static final int ERROR_OTHER					= -1199;	// Other error

	private static final String TAG = "OBTEBEX_SDK.NetworkUtils";
	/**
	 * Shared by task id generation and multipart boundary generation.
	 */
	private static Random mRandom = new Random();
	/**
	 * Live tasks keyed by loader id; TreeMap is not thread-safe, so every access holds the
	 * NetworkUtils.class monitor.
	 */
	private static Map<Integer, LoaderTask> mTasks = new TreeMap<Integer, LoaderTask>();
	/**
	 * Interrupted tasks waiting to be joined by clearTasks.
	 */
	private static List<LoaderTask> mStoppedTasks = new ArrayList<LoaderTask>();

	/**
	 * Draws each character uniformly from 62 symbols: 0 to 9 become digits, 10 to 35 become 'A' to
	 * 'Z', and 36 to 61 become 'a' to 'z'. For example, 37 gives 'b' because 37 - 10 - 26 = 1.
	 */
	private static String getRandomString(int length)
		{
		StringBuilder builder = new StringBuilder();
		int i, value;
		for (i = 0; i < length; ++i)
			{
			value = mRandom.nextInt(62);
			if (value < 10)
				builder.append(String.valueOf(value));
			else if (value < 10+26)
				builder.append((char)('A' + value - 10));
			else if (value < 10+26+26)
				builder.append((char)('a' + value - 10 - 26));
			}
		return builder.toString();
		}

	/**
	 * Returns the id at once while the transfer runs on the task thread. A null file keeps the
	 * body in memory for getLoaderResponse; otherwise the body is written to that path.
	 */
	public static int startGetRequest(String url, String file)
		{
		LoaderTask task = LoaderTask.createGetRequest(url, file);
		int loaderId = task.getLoaderId();
		// The task is put in the map before start(), so a caller that gets the id back can find it
		// from the first poll.
		synchronized (NetworkUtils.class)
			{
			mTasks.put(new Integer(loaderId), task);
			}
		task.start();
		return loaderId;
		}

	/**
	 * content_data must not be null, since the task copies it by its length; because of the copy,
	 * later changes to the caller's array do not reach the request.
	 */
	public static int startPostRequest(String url, String content_type, byte[] content_data, String file)
		{
		LoaderTask task = LoaderTask.createPostRequest(url, content_type, content_data, file);
		int loaderId = task.getLoaderId();
		synchronized (NetworkUtils.class)
			{
			mTasks.put(new Integer(loaderId), task);
			}
		task.start();
		return loaderId;
		}

	public static int startPostMultipartRequest(String url, Map<String, String> data, String file)
		{
		// Each entry becomes a text part in the map's iteration order. Keys and values are
		// inserted as they are, and getBytes() below uses the platform default charset.
		String boundary = getRandomString(16);
		StringBuilder builder = new StringBuilder();
		
		// Add all data pairs one by one:
		for (Map.Entry<String, String> entry: data.entrySet())
			{
			String key = entry.getKey();
			String val = entry.getValue();
			builder.append(String.format(Locale.ENGLISH,
				"--%s\r\n" +
				"Content-Disposition: form-data; name=\"%s\"\r\n" +
				"\r\n" +
				"%s\r\n",
				boundary, key, val));
			}
		
		// Close the last boundary:
		builder.append(String.format(Locale.ENGLISH, "--%s--\r\n", boundary));
		String content = builder.toString();
		// Create task and run:
		LoaderTask task = LoaderTask.createPostRequest(
			url, "multipart/form-data; boundary=" + boundary, content.getBytes(), file);
		int loaderId = task.getLoaderId();
		synchronized (NetworkUtils.class)
			{
			mTasks.put(new Integer(task.getLoaderId()), task);
			}
		task.start();
		return loaderId;
		}

	public static int startLocationDownload(int locationId)
		{
		// Non-positive ids return -1, the same value getLoaderState gives for an unknown loader. A
		// valid id becomes the "#<id>" form, so 42 becomes "#42", which the task parses back
		// without a name lookup.
		if (locationId <= 0)
			{
			Logger.d(TAG, 1, "Invalid location id");
			return -1;
			}
		return startLocationDownload("#" + locationId);
		}

	public static int startLocationDownload(String location)
		{
		// The location is either "#<digits>" or a name that the task looks up in the server's
		// location list.
		if (location == null)
			{
			Logger.d(TAG, 1, "Invalid location");
			return -1;
			}
		LoaderTask task = LoaderTask.createLocationDownload(location);
		int loaderId = task.getLoaderId();
		synchronized (NetworkUtils.class)
			{
			mTasks.put(new Integer(loaderId), task);
			}
		task.start();
		return loaderId;
		}

	public static int startLocationUpload(int locationId)
		{
		if (locationId <= 0)
			{
			Logger.d(TAG, 1, "Invalid location id");
			return -1;
			}
		return startLocationUpload("#" + locationId);
		}

	public static int startLocationUpload(String location)
		{
		if (location == null)
			{
			Logger.d(TAG, 1, "Invalid location");
			return -1;
			}
		LoaderTask task = LoaderTask.createLocationUpload(location);
		int loaderId = task.getLoaderId();
		synchronized (NetworkUtils.class)
			{
			mTasks.put(new Integer(loaderId), task);
			}
		task.start();
		return loaderId;
		}

	public static int getLoaderState(int loaderId)
		{
		LoaderTask task = null;
		synchronized (NetworkUtils.class)
			{
			task = mTasks.get(new Integer(loaderId));
			}
		// Returns -1 for any id not in the map, which includes stopped tasks because stopLoader
		// removes them. The polling loops in this class stop on any negative value.
		return task == null ? -1 : task.getLoaderState();
		}

	public static String getLoaderError(int loaderId)
		{
		LoaderTask task = null;
		synchronized (NetworkUtils.class)
			{
			task = mTasks.get(new Integer(loaderId));
			}
		// Empty string until the task fails, then the error message, which can be null when the
		// exception had no message.
		return task == null ? null : task.getError();
		}

	public static String getLoaderFile(int loaderId)
		{
		LoaderTask task = null;
		synchronized (NetworkUtils.class)
			{
			task = mTasks.get(new Integer(loaderId));
			}
		return task == null ? null : task.getFile();
		}

	public static byte[] getLoaderResponse(int loaderId)
		{
		LoaderTask task = null;
		synchronized (NetworkUtils.class)
			{
			task = mTasks.get(new Integer(loaderId));
			}
		// Stays null for file downloads and until an in-memory request reaches 100. Each call
		// returns a fresh copy.
		return task == null ? null : task.getResponse();
		}

	public static int getLoaderTime(int loaderId)
		{
		LoaderTask task = null;
		synchronized (NetworkUtils.class)
			{
			task = mTasks.get(new Integer(loaderId));
			}
		// Milliseconds since the task object was created, not since it started, and the value
		// keeps growing after the task ends.
		return task == null ? -1 : task.getTime();
		}

	/**
	 * Interrupting only sets a flag. The task acts on it at its next interrupted() check, but its
	 * cancelled state is no longer visible here because the id leaves the map. The thread moves to
	 * mStoppedTasks so that clearTasks can join it.
	 */
	public static void stopLoader(int loaderId)
		{
		synchronized (NetworkUtils.class)
			{
			LoaderTask task = mTasks.get(new Integer(loaderId));
			if (task != null)
				{
				Logger.d(TAG, 3, "LoaderTask #" + loaderId + ": stopped");
				task.interrupt();
				mTasks.remove(new Integer(loaderId));
				mStoppedTasks.add(task);
				}
			}
		}

	/**
	 * Scans the stopped tasks for the first thread that has ended, then joins and removes only
	 * that one, so each call frees at most one entry. The join runs outside the lock so other
	 * callers of the class monitor are not held up, and the index found by the scan is reused for
	 * the removal.
	 */
	public static void clearTasks()
		{
		LoaderTask task = null;
		int i = 0;
		synchronized (NetworkUtils.class)
			{
			for (; i < mStoppedTasks.size(); ++i)
				{
				task = mStoppedTasks.get(i);
				if (!task.isAlive())
					break; // Found dead thread
				// Clearing task on each pass leaves it null when no finished thread is found,
				// which makes the method return early.
				task = null;
				}
			}
		if (task == null)
			return;
		try {
			task.join(100);
			Logger.d(TAG, 3, "LoaderTask #" + task.getLoaderId() + ": joined");
			synchronized (NetworkUtils.class)
				{
				mStoppedTasks.remove(i);
				}
			}
		catch(Throwable e)
			{
			Logger.d(TAG, 3, Log.getStackTraceString(e));
			}
		}

	/**
	 * One transfer per thread. The factory methods fill the fields, and any timeout change has to
	 * happen before start(), because run() reads the timeouts on the new thread.
	 */
	static class LoaderTask extends Thread
		{
		private int mId = 0;
		private String mType = null;
		private String mLoadUrl = null;
		private String mLocation = null;
		private String mFileName = null;	// null means that response need to be returned as response data
		private String mContentType = null;
		private byte[] mContentData = null;
		/**
		 * Assigned once, when an in-memory request completes, so readers see either null or the
		 * whole array.
		 */
		private volatile byte[] mResponse = null;
		private long mStartTime = 0;
		/**
		 * Both timeouts are in milliseconds, and HttpURLConnection treats 0 as no limit.
		 */
		private int mConnectTimeout = 10000;
		private int mReadTimeout = 10000;
		/**
		 * 0 means not yet connected, 1 to 99 is progress, 100 is success, and a negative value is
		 * an error code or a negated HTTP status.
		 */
		private volatile int mState = 0;
		private volatile String mErrMsg = "";

		private LoaderTask()
			{
			// nextInt(999999) yields 0 to 999998, which the modulo leaves unchanged, so ids range
			// from 1 to 999999 and 0 is never an id.
			int id = mRandom.nextInt(999999);
			mId = 1 + (id % 999999);
			mStartTime = ObtebexSDK.currentTimeMillis();
			}

		// Task creation:
		public static LoaderTask createGetRequest(String loadUrl, String fileName)
			{
			LoaderTask task = new LoaderTask();
			task.mType = "GET_REQUEST";
			task.mLoadUrl = loadUrl;
			task.mFileName = fileName;
			return task;
			}

		public static LoaderTask createPostRequest(String loadUrl, String content_type, byte[] content_data, String fileName)
			{
			LoaderTask task = new LoaderTask();
			task.mType = "POST_REQUEST";
			task.mLoadUrl = loadUrl;
			task.mFileName = fileName;
			task.mContentType = content_type;
			task.mContentData = Arrays.copyOf(content_data, content_data.length);
			return task;
			}

		public static LoaderTask createLocationDownload(String location)
			{
			LoaderTask task = new LoaderTask();
			task.mType = "LOCATION_DOWNLOAD";
			task.mLocation = location;
			return task;
			}

		public static LoaderTask createLocationUpload(String location)
			{
			LoaderTask task = new LoaderTask();
			task.mType = "LOCATION_UPLOAD";
			task.mLocation = location;
			return task;
			}

		// Job methods:
		public int    getLoaderId()      { return mId; }
		public int    getLoaderState()   { return mState; }
		public int    getTime()          { return (int)(ObtebexSDK.currentTimeMillis() - mStartTime); }
		public String getType()          { return mType; }
		public String getFile()          { return mFileName; }
		public String getError()         { return mErrMsg; }
		public byte[] getResponse()      { return mResponse == null ? null : Arrays.copyOf(mResponse, mResponse.length); }
		public int    getConnectTimeout(){ return mConnectTimeout; }
		public int    getReadTimeout()   { return mReadTimeout; }
		public void   setConnectTimeout(int value) { mConnectTimeout = value; }
		public void   setReadTimeout(int value)    { mReadTimeout = value; }

		@Override
		public void run()
			{
			// Gives this worker thread its own Looper. Looper.prepare throws if it is called twice
			// on one thread, but run executes only once per thread.
			Looper.prepare();

			// GET and POST share one routine, which branches on mType internally.
			if (mType.equals("GET_REQUEST"))
				{
				doRequestRoutine();
				}
			else if (mType.equals("POST_REQUEST"))
				{
				doRequestRoutine();
				}
			else if (mType.equals("LOCATION_DOWNLOAD"))
				{
				doLocationDownload();
				}
			else if (mType.equals("LOCATION_UPLOAD"))
				{
				doLocationUpload();
				}
			else
				{
				// Unknown task
				Looper.myLooper().quit();
				}
			}

		// Help method: set error state
		private void setErrorState(int state, String errMsg)
			{
			// The message is written before the volatile state, so a poller that sees the negative
			// state also sees its message.
			mErrMsg = errMsg;
			mState = state;
			Logger.d(TAG, 3, "LoaderTask #" + mId + ": " + errMsg);
			}

		// GET/POST Request routine
		private void doRequestRoutine()
			{
			// The user hash is masked in the logged url
			String logUrl = (mLoadUrl == null) ? null : mLoadUrl.replaceAll("userHash=[^&]*", "userHash=***");
			Logger.d(TAG, 3, "LoaderTask #" + mId + ": started: " + mType + ": " + logUrl);
			try {
				// General checks:
				if (mLoadUrl == null || mLoadUrl.length() == 0)
					{
					setErrorState(ERROR_INVALID_PARAMS, "Invalid url");
					return;
					}

				// Open http connection
				URL url = new URL(mLoadUrl);
				// Every request carries the app, device, library and user identification headers.
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setConnectTimeout(getConnectTimeout());
				urlConnection.setReadTimeout(getReadTimeout());
				urlConnection.setUseCaches(false);
				urlConnection.setRequestProperty("Obtebex-App-Name",      ObtebexSDK.getPackageName());
				urlConnection.setRequestProperty("Obtebex-App-Version",   ObtebexSDK.getVersionName());
				urlConnection.setRequestProperty("Obtebex-Device-Id",     ObtebexSDK.getDeviceId());
				urlConnection.setRequestProperty("Obtebex-Lib-Version",   ObtebexSDK.getLibraryVersion());
				urlConnection.setRequestProperty("Obtebex-SDK-Version",   ObtebexSDK.getBuildDate());
				urlConnection.setRequestProperty("Obtebex-User-Hash",     ObtebexSDK.getUserHash());

				// Session parameters for POST request:
				if (mType.equals("POST_REQUEST"))
					{
					// These must be set before connect(), because HttpURLConnection rejects a
					// method change once it is connected.
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Length", Integer.toString(mContentData.length));
					urlConnection.setRequestProperty("Content-Type", mContentType);
					Logger.d(TAG, 4, "Content-Length: " + mContentData.length);
					Logger.d(TAG, 4, "Content-Type: " + mContentType);
					}

				// interrupted() is the static Thread.interrupted(). It tests this thread and
				// clears the flag, so each cancellation is acted on once.
				if (interrupted())
					{
					setErrorState(ERROR_CANCELLED, "Task cancelled");
					return;
					}

				// Connecting to server
				Logger.d(TAG, 4, "LoaderTask #" + mId + ": connecting...");
				urlConnection.connect();
				Logger.d(TAG, 4, "LoaderTask #" + mId + ": connected");

				if (interrupted())
					{
					urlConnection.disconnect();
					setErrorState(ERROR_CANCELLED, "Task cancelled");
					return;
					}

				// Marks the connected phase. Progress below uses max(), so from here on the state
				// never drops back to 0.
				mState = 1;

				// POST send data
				if (mType.equals("POST_REQUEST"))
					{
					OutputStream out = urlConnection.getOutputStream();
					// The body is sent in 16 KiB chunks, with a flush and a cancellation check
					// after each chunk.
					int BUFF_SIZE = 16384;
					int contentOffset = 0;
					while (contentOffset < mContentData.length)
						{
						int nn = Math.min(BUFF_SIZE, mContentData.length - contentOffset);
						out.write(mContentData, contentOffset, nn);
						out.flush();
						contentOffset += nn;
						if (interrupted())
							{
							urlConnection.disconnect();
							setErrorState(ERROR_CANCELLED, "Task cancelled");
							return;
							}
						// Save upload progress.
						// The last 1 percent (99-100) must be changed when file has really loaded.
						mState = Math.max(mState, Math.min(99, (int)(100L * contentOffset / mContentData.length)));
						Logger.d(TAG, 4, "LoaderTask #" + mId + ": bytes send " + contentOffset + " of " + mContentData.length + " - " + mState + "%");
						}
					out.close();
					Logger.d(TAG, 4, "LoaderTask #" + mId + ": totalBytes = " + contentOffset);

					if (interrupted())
						{
						urlConnection.disconnect();
						setErrorState(ERROR_CANCELLED, "Task cancelled");
						return;
						}
				
					// 99 means the upload is done and the response is still pending.
					mState = 99;
					}

				// Check response code
				int code = urlConnection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK)
					{
					urlConnection.disconnect();
					setErrorState(-code, "Request status code: " + code);
					Logger.d(TAG, 3, "Server returned non-OK status: " + code);
					Logger.d(TAG, 3, "Response message: " + urlConnection.getResponseMessage());
					return;
					}

				// Create directory for output file
				if (mFileName != null)
					{
					File file = new File(mFileName);
					// Resolving the absolute path first makes getParentFile non-null even for a
					// bare name such as "a.bin".
					File parent = new File(file.getAbsolutePath()).getParentFile();
					parent.mkdirs();
					}

				// Read response
				int contentLength = urlConnection.getContentLength();
				InputStream in = urlConnection.getInputStream();
				String partFileName = (mFileName == null) ? null : (mFileName + "." + mId + ".part");
				OutputStream out = (mFileName == null) ? (new ByteArrayOutputStream()) : (new FileOutputStream(partFileName, false));
				byte[] buffer = new byte[16384];
				int nn = 0;
				int totalBytes = 0;
				try {
					while ((nn = in.read(buffer)) != -1)
						{
						out.write(buffer, 0, nn);
						totalBytes += nn;
						if (interrupted())
							{
							urlConnection.disconnect();
							if (partFileName != null)
								(new File(partFileName)).delete();
							setErrorState(ERROR_CANCELLED, "Task cancelled");
							return;
							}
						// Save download progress.
						// The last 1 percent (99-100) must be changed when file has really loaded.
						if (contentLength > 0)
							{
							mState = Math.max(mState, Math.min(99, (int)(100L * totalBytes / contentLength)));
							Logger.d(TAG, 4, "LoaderTask #" + mId + ": bytes received " + totalBytes + " of " + contentLength + " - " + mState + "%");
							}
						else
							Logger.d(TAG, 4, "LoaderTask #" + mId + ": bytes received " + totalBytes + " of unknown - " + mState + "%");
						}
					}
				finally
					{
					// The finally block closes both streams on every exit, including the
					// cancellation return and any exception.
					in.close();
					out.close();
					}
				urlConnection.disconnect();

				// A last cancellation check after the streams close, so a cancelled task never
				// publishes a result.
				if (interrupted())
					{
					if (partFileName != null)
						(new File(partFileName)).delete();
					setErrorState(ERROR_CANCELLED, "Task cancelled");
					return;
					}

				if (mFileName == null)
					mResponse = ((ByteArrayOutputStream)out).toByteArray();
				else
					{
					// The rename result is not checked. The delete that follows removes the part
					// file if the rename failed and does nothing if the rename moved it.
					File orig_file = new File(partFileName);
					if (orig_file.exists())
						orig_file.renameTo(new File(mFileName));
					(new File(partFileName)).delete();
					}
				// 100 is set only after the data is in mResponse or the file is in place, so a
				// poller that sees 100 can use the result at once.
				mState = 100;
				Logger.d(TAG, 3, "LoaderTask #" + mId + ": finished");
				}
			catch (SocketTimeoutException e)
				{
				// The IOException subclasses are caught before IOException so that each one maps
				// to its own code. e.getMessage() may be null, which then becomes the error text.
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_SOCKET_TIMEOUT, e.getMessage());
				}
			catch (SSLException e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_SSL, e.getMessage());
				}
			catch (UnknownHostException e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_UNKNOWN_HOST, e.getMessage());
				}
			catch (MalformedURLException e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_INVALID_URL, e.getMessage());
				}
			catch (SecurityException e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_ACCESS, e.getMessage());
				}
			catch (IOException e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_IO, e.getMessage());
				}
			catch (Throwable e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_OTHER, e.getMessage());
				}
			}

		// Location download routine
		private void doLocationDownload()
			{
			Logger.d(TAG, 3, "LoaderTask #" + mId + ": started: " + mType + ": location=" + mLocation);

			// Get location id from location name
			int locationId = 0;
			// "#7" yields 7. "#0", a value too large for parseInt, or a plain name leaves 0, which
			// falls back to the maps.xml lookup.
			boolean isDigitId = mLocation.matches("#[0-9]+");
			if (isDigitId)
				{
				try	{ locationId = Integer.parseInt(mLocation.substring(1)); }
				catch(Throwable e) { locationId = 0;  }
				}

			if (locationId == 0)
				{
				// Download maps.xml first
				String mapsFile = ObtebexSDK.getHomeDir() + "/maps.xml";
				try {
					String loadUrl  = String.format(Locale.ENGLISH, "%s/locations?userHash=%s&format=xml",
						ObtebexSDK.getServerUrl(), ObtebexSDK.getUserHash());
					// The location list is fetched by a nested GET task that writes maps.xml in
					// the home directory.
					int mapsLoaderId = startGetRequest(loadUrl, mapsFile);
					int loaderState;
					// Polling starts from 0, continues while the nested state is 0 to 99, and ends
					// at 100 or on any negative value, including -1 once the id has left the map.
					for (loaderState = 0; loaderState >= 0 && loaderState < 100; loaderState = NetworkUtils.getLoaderState(mapsLoaderId))
						{
						if (interrupted())
							{
							stopLoader(mapsLoaderId);
							setErrorState(ERROR_CANCELLED, "Task cancelled");
							return;
							}
						// The list phase fills 0 to 9; for example, a nested state of 55 gives
						// round(5.5) = 6.
						mState = Math.min(9, Math.round(loaderState * 0.1f));
						// The interrupted sleep clears the flag, so re-interrupting lets the next
						// check in the loop cancel the task.
						try { Thread.sleep(100); } catch (InterruptedException e) { this.interrupt(); }
						}
					if (loaderState != 100)
						{
						// The error is read before stopLoader removes the id; after the removal
						// getLoaderError would return null.
						String loadError = getLoaderError(mapsLoaderId);
						stopLoader(mapsLoaderId);
						setErrorState(loaderState, loadError);
						return;
						}
					stopLoader(mapsLoaderId);
					}
				catch(Throwable e)
					{
					Logger.d(TAG, 3, Log.getStackTraceString(e));
					setErrorState(ERROR_OTHER, e.getMessage());
					return;
					}
				// Now find location id by name
				byte[] xmlContent = ObtebexSDK.readFileData(mapsFile);
				List<Location.Info> locInfoList = Parser.parseMapsXml(xmlContent);
				if (locInfoList == null)
					{
					setErrorState(ERROR_INVALID_RESPONSE, "Invalid location list");
					return;
					}
				Location.Info locInfo = null;
				for (int i = 0; i < locInfoList.size() && locInfo == null; ++i)
					{
					Location.Info info = locInfoList.get(i);
					// A location matches on either its "#<id>" form or its name, and the first
					// match wins.
					if (mLocation.equals("#" + info.id) || mLocation.equals(info.name))
						locInfo = info;
					}
				if (locInfo == null)
					{
					setErrorState(ERROR_UNKNOWN_LOCATION, "Location not found");
					return;
					}
				else
					{
					int locVersion = ObtebexSDK.getLocationVersion(mLocation);
					// The version check happens only on this lookup path. A direct "#<id>" request
					// always asks the server.
					if (locVersion > 0 && locVersion == locInfo.version)	// No need to update:
						{
						mState = 100;
						return;
						}
					locationId = locInfo.id;
					}
				}

			mState = 10;

			try {
				// Download config archive
				int locationVersion = ObtebexSDK.getLocationVersion(mLocation);
				// A local version of 0 is sent as -1 in the query.
				if (locationVersion == 0) locationVersion = -1;
				String loadUrl = String.format(Locale.ENGLISH, "%s/locations?userHash=%s&locationId=%d&localVersion=%d",
					ObtebexSDK.getServerUrl(), ObtebexSDK.getUserHash(), locationId, locationVersion);
				String localFile  = ObtebexSDK.getLocationFile(mLocation);
				// The nested GET writes its own "<partialFile>.<id>.part" and renames it to
				// partialFile. This task moves partialFile to localFile only after the archive
				// passes validation.
				String partialFile = localFile + "." + mId + ".part";
				int configLoaderId = startGetRequest(loadUrl, partialFile);
				// Check is config archive downloaded successfully:
				int loaderState;
				for (loaderState = 0; loaderState >= 0 && loaderState < 100; loaderState = NetworkUtils.getLoaderState(configLoaderId))
					{
					if (interrupted())
						{
						stopLoader(configLoaderId);
						setErrorState(ERROR_CANCELLED, "Task cancelled");
						return;
						}
					// The archive phase fills 10 to 99; for example, a nested state of 50 gives 10
					// + 45 = 55.
					mState = Math.min(99, 10 + Math.round(loaderState * 0.9f));
					try { Thread.sleep(100); } catch (InterruptedException e) { this.interrupt(); }
					}
				// Besides 100, the negated 204 status is accepted here. A 204 means the local copy
				// is current and ends the task at 100.
				if (loaderState != 100 && loaderState != -204)
					{
					String loadError = getLoaderError(configLoaderId);
					stopLoader(configLoaderId);
					setErrorState(loaderState, loadError);
					return;
					}
				stopLoader(configLoaderId);
				if (loaderState == -204)
					{
					mState = 100;
					Logger.d(TAG, 3, "LoaderTask #" + mId + ": finished");
					return;
					}

				// Check config archive
				Location loc = new Location();
				// The archive is accepted only if its config.xml parses and names the requested
				// location id.
				byte[] configXml = NativeUtils.jniZipReadFile(partialFile, "config.xml");
				if (Parser.parseConfigXml(configXml, loc) && loc.id == locationId)
					{
					File orig_file = new File(partialFile);
					if (orig_file.exists()) orig_file.renameTo(new File(localFile));

					mState = 100;
					Logger.d(TAG, 3, "LoaderTask #" + mId + ": finished");
					}
				else	// ERROR: location config is invalid
					{
					// A failure to delete here is ignored so that the error state below is still
					// set.
					try { (new File(partialFile)).delete(); } catch (Throwable e) {}
					setErrorState(ERROR_INVALID_ARCHIVE, "Invalid location archive");
					}
				}
			catch(Throwable e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_OTHER, e.getMessage());
				}
			}

		// Location upload routine
		private void doLocationUpload()
			{
			Logger.d(TAG, 3, "LoaderTask #" + mId + ": started: " + mType + ": location=" + mLocation);

			int locationId = 0;
			// The id is parsed the same way as in doLocationDownload, but this path has no version
			// check to skip the work.
			boolean isDigitId = mLocation.matches("#[0-9]+");
			if (isDigitId)
				{
				try	{ locationId = Integer.parseInt(mLocation.substring(1)); }
				catch(Throwable e) { locationId = 0; }
				}
			if (locationId == 0)
				{
				// Download maps.xml first
				String mapsFile = ObtebexSDK.getHomeDir() + "/maps.xml";
				try {
					String loadUrl  = String.format(Locale.ENGLISH, "%s/locations?userHash=%s&format=xml",
						ObtebexSDK.getServerUrl(), ObtebexSDK.getUserHash());
					int mapsLoaderId = startGetRequest(loadUrl, mapsFile);
					int loaderState;
					for (loaderState = 0; loaderState >= 0 && loaderState < 100; loaderState = NetworkUtils.getLoaderState(mapsLoaderId))
						{
						if (interrupted())
							{
							stopLoader(mapsLoaderId);
							setErrorState(ERROR_CANCELLED, "Task cancelled");
							return;
							}
						mState = Math.min(9, Math.round(loaderState * 0.1f));
						try { Thread.sleep(100); } catch (InterruptedException e) { this.interrupt(); }
						}
					if (loaderState != 100)
						{
						String loadError = getLoaderError(mapsLoaderId);
						stopLoader(mapsLoaderId);
						setErrorState(loaderState, loadError);
						return;
						}
					stopLoader(mapsLoaderId);
					}
				catch(Throwable e)
					{
					Logger.d(TAG, 3, Log.getStackTraceString(e));
					setErrorState(ERROR_OTHER, e.getMessage());
					return;
					}
				// Now find location id by name
				byte[] xmlContent = ObtebexSDK.readFileData(mapsFile);
				List<Location.Info> locInfoList = Parser.parseMapsXml(xmlContent);
				if (locInfoList == null)
					{
					setErrorState(ERROR_INVALID_RESPONSE, "Invalid location list");
					return;
					}
				Location.Info locInfo = null;
				for (int i = 0; i < locInfoList.size() && locInfo == null; ++i)
					{
					Location.Info info = locInfoList.get(i);
					if (mLocation.equals("#" + info.id) || mLocation.equals(info.name))
						locInfo = info;
					}
				if (locInfo == null)
					{
					setErrorState(ERROR_UNKNOWN_LOCATION, "Location not found");
					return;
					}
				locationId = locInfo.id;
				}

			mState = 10;

			try {
				// Upload update file
				String updateFile = ObtebexSDK.getUpdateFile(mLocation);
				// The upload runs only when an update file exists; otherwise the task goes
				// straight to state 20.
				if ((new File(updateFile)).exists())
					{
					String url = String.format(Locale.ENGLISH, "%s/locations?userHash=%s&locationId=%d",
						ObtebexSDK.getServerUrl(), ObtebexSDK.getUserHash(), locationId);

					String boundary = getRandomString(16);
					String content_type = "multipart/form-data; boundary=" + boundary;

					// Collect all packet bytes:
					ByteArrayOutputStream packet = new ByteArrayOutputStream();

					// The whole body is built in memory: the part header, the raw file bytes, then
					// a CRLF and the closing boundary.
					String headers = String.format(Locale.ENGLISH,
						"--%s\r\n" +
						"Content-Disposition: form-data; name=\"file\"; filename=\"map.zip\"\r\n" +
						"\r\n",
						boundary);
					packet.write(headers.getBytes());

					try {
						FileInputStream fileIn = new FileInputStream(updateFile);
						try
							{
							byte[] buffer = new byte[1024];
							int bufferSize;
							while ((bufferSize = fileIn.read(buffer, 0, buffer.length)) > 0)
								packet.write(buffer, 0, bufferSize);
							}
						finally
							{
							fileIn.close();
							}
						}
					catch(Throwable e)
						{
						Logger.d(TAG, 3, Log.getStackTraceString(e));
						setErrorState(ERROR_IO, "Error reading update file");
						return;
						}
					packet.write(String.format(Locale.ENGLISH, "\r\n--%s--\r\n", boundary).getBytes());
					byte[] content_data = packet.toByteArray();
					// The task is created directly instead of through startPostRequest so that its
					// read timeout can be changed before start(). The null file keeps the server
					// reply in memory.
					LoaderTask task = LoaderTask.createPostRequest(url, content_type, content_data, null);
					int updateLoaderId = task.getLoaderId();
					synchronized (NetworkUtils.class)
						{
						mTasks.put(new Integer(updateLoaderId), task);
						}
					task.setReadTimeout(0); // Infinite read timeout
					task.start();
					packet.close();

					// Check is update file uploaded successfully:
					int loaderState;
					for (loaderState = 0; loaderState >= 0 && loaderState < 100; loaderState = NetworkUtils.getLoaderState(updateLoaderId))
						{
						if (interrupted())
							{
							stopLoader(updateLoaderId);
							setErrorState(ERROR_CANCELLED, "Task cancelled");
							return;
							}
						// The upload phase fills 10 to 19.
						mState = Math.min(19, 10 + Math.round(loaderState * 0.1f));
						try { Thread.sleep(100); } catch (InterruptedException e) { this.interrupt(); }
						}
					if (loaderState != 100)
						{
						String loadError = getLoaderError(updateLoaderId);
						stopLoader(updateLoaderId);
						setErrorState(loaderState, loadError);
						return;
						}
					stopLoader(updateLoaderId);
					(new File(updateFile)).delete();
					}
				}
			catch(Throwable e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_OTHER, e.getMessage());
				return;
				}

			mState = 20;

			try {
				// Download config archive
				String loadUrl = String.format(Locale.ENGLISH, "%s/locations?userHash=%s&locationId=%d&localVersion=-1",
					ObtebexSDK.getServerUrl(), ObtebexSDK.getUserHash(), locationId);
				String localFile = ObtebexSDK.getLocationFile(mLocation);
				String partialFile = localFile + "." + mId + ".part";
				int configLoaderId = startGetRequest(loadUrl, partialFile);
				int loaderState;
				for (loaderState = 0; loaderState >= 0 && loaderState < 100; loaderState = NetworkUtils.getLoaderState(configLoaderId))
					{
					if (interrupted())
						{
						stopLoader(configLoaderId);
						setErrorState(ERROR_CANCELLED, "Task cancelled");
						return;
						}
					// The archive phase fills 20 to 99; for example, a nested state of 50 gives 20
					// + 40 = 60.
					mState = Math.min(99, 20 + Math.round(loaderState * 0.8f));
					try { Thread.sleep(100); } catch (InterruptedException e) { this.interrupt(); }
					}
				if (loaderState != 100)
					{
					String loadError = getLoaderError(configLoaderId);
					stopLoader(configLoaderId);
					setErrorState(loaderState, loadError);
					return;
					}
				stopLoader(configLoaderId);

				// Check config archive
				Location loc = new Location();
				byte[] configXml = NativeUtils.jniZipReadFile(partialFile, "config.xml");
				if (Parser.parseConfigXml(configXml, loc) && loc.id == locationId)
					{
					File orig_file = new File(partialFile);
					if (orig_file.exists()) orig_file.renameTo(new File(localFile));

					mState = 100;
					Logger.d(TAG, 3, "LoaderTask #" + mId + ": finished");
					}
				else	// ERROR: location config is invalid
					{
					try { (new File(partialFile)).delete(); } catch (Throwable e) {}
					setErrorState(ERROR_INVALID_ARCHIVE, "Invalid location archive");
					}
				}
			catch(Throwable e)
				{
				Logger.d(TAG, 3, Log.getStackTraceString(e));
				setErrorState(ERROR_OTHER, e.getMessage());
				}
			}
		}
	}
