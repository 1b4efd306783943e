package com.VelleLin.pdn.common;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class gets the external IP address by querying one of a series of plain text IP echo providers.
 * 
 */
public class PDNExternalIPFinder {
	private static final String					DEFAULT_ADDRESS			= "127.0.0.1";
	/**
	 * Refresh interval in milliseconds: 5 * 60 * 1000 = 300000, so at most one successful lookup
	 * every five minutes.
	 */
	private static final int					UPDATE_THRESHOLD		= 5 * 60 * 1000;	// 5 minutes
	/**
	 * Providers are used in this order. currentIpEcho moves to the next one only after a failed
	 * lookup, and getIPAddress wraps it back to 0.
	 */
	private String[]							aryIpEchoes				= { "http://ifcfg.me/ip", "http://ipecho.net/plain", "http://whatismyip.akamai.com" };
	private int								currentIpEcho			= 0;
	/**
	 * Returned until the first lookup succeeds, and kept when later lookups fail.
	 */
	private String								lastKnownIPAddress		= DEFAULT_ADDRESS;
	/**
	 * Zero makes the first getLastIPAddress call start a lookup.
	 */
	private long 								lastUpdate 				= 0;
	private boolean 							isUpdatingAddress 		= false;
	private static PDNExternalIPFinder 			instance 				= null;

	/**
	 * Returns a singleton instance of this class.
	 * 
	 * @return	The singleton instance.
	 */
	public static PDNExternalIPFinder getInstance()
	{
		if (instance == null)
		{
			instance = new PDNExternalIPFinder();
		}
		
		return instance;
	}
	
	private PDNExternalIPFinder()
	{
	}
	
	/**
	 * Gets the last known IP address. If the last IP lookup was more than UPDATE_THRESHOLD
	 * ms ago, then this will also fire up a new IP lookup process asynchronously.
	 * 
	 */
	public String getLastIPAddress()
	{
		// If it's time to get a new IP address, then execute an asynchronous task to get it.		
		if ((System.currentTimeMillis() - UPDATE_THRESHOLD) > lastUpdate)
		{
			// The flag keeps at most one lookup running. onPostExecute clears it whether or not
			// the lookup succeeded.
			if (!isUpdatingAddress)
			{
				// From Honeycomb on, execute() runs tasks one at a time on a shared thread. The
				// thread pool keeps this lookup from waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					new GetIPAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					new GetIPAsync().execute();
				}
				
				isUpdatingAddress = true;
			}
		}
		
		// Returns the cached value at once. A lookup started above only affects later calls.
		return lastKnownIPAddress;
	}
	
	//	
	// AsyncTask implementation to set up a thread to execute the operation in.
	//
	
	/**
	 * Async task implementation that gets the public IP assigned by the ISP 
	 * by sending a request to one of several plain-text IP echo providers.  
	 * The operation happens asynchronously off the main thread.
	 * 
	 */
	private class GetIPAsync extends AsyncTask<Void, Void, String> 
	{
		
		/**
		 * Constructor
		 */
		public GetIPAsync()
		{
		}
		
		@Override 
		public String doInBackground(Void... arg0) 
		{
			return getIPAddress();
		}
		
		@Override
		public void onPostExecute(String result)
		{
			// Null means the request failed. lastUpdate stays unchanged, so the next call retries
			// at once with the next provider.
			if (result != null)
			{
				lastKnownIPAddress = result;
				lastUpdate = System.currentTimeMillis();
			}
			else
			{
				currentIpEcho += 1;
			}
			
			isUpdatingAddress = false;
		}
				
		private String getIPAddress()
		{
			String strResponse = null;
			
			if (aryIpEchoes.length > 0)
			{
				// Wraps to the first provider once the index runs past the end.
				if (currentIpEcho < 0 || currentIpEcho >= aryIpEchoes.length)
				{
					currentIpEcho = 0;
				}
				
				InputStream is = null;
				BufferedReader br = null;
				try 
				{
					URL url = new URL(aryIpEchoes[currentIpEcho]);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(UPDATE_THRESHOLD);
					connection.setReadTimeout(UPDATE_THRESHOLD);
					is = connection.getInputStream();
					br = new BufferedReader(new InputStreamReader(is));
					
					StringBuilder builder = new StringBuilder(); 
					String line = null; 
					
					// readLine drops line breaks, so a multi-line response is joined into one
					// string.
					while ((line = br.readLine()) != null) 
						builder.append(line); 
	
					strResponse = builder.toString();
				} 
				catch (Exception e)
				{
					// A failure before the response is read leaves strResponse null, which
					// onPostExecute counts as a failed provider.
					Logger.log("PDNExternalIPFinder.GetIPAsync().getIPAddress() error: General error.");
				}
				finally
				{
					try
					{
						if (br != null)
							br.close();
						if (is != null)
							is.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				Logger.log("PDNExternalIPFinder.GetIPAsync().getIPAddress() error: No IP echo providers defined.");
			}
			
			return strResponse;
		}
	}
}
