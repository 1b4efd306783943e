package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.listeners.PDNMapStoreHelperListener;
import com.VelleLin.pdn.webservice.PDNGetMapStoreServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListenerExtended;
import com.VelleLin.pdn.webservice.requests.PDNGetMapStoreRequest;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Wrapper class to handle a pack of calls for store mapping. It will validate when all has finished and then send an event.
 * 
 */
public class PDNMapStoreHelper 
{
	/**
	 * Calls that have not reported yet. Every callback removes its call before notifying, so the
	 * list is empty only after the last one.
	 */
	private ArrayList<PDNGetMapStoreServiceCall>								requestLists 				= new ArrayList<PDNGetMapStoreServiceCall>();
	private PDNMapStoreHelperListener 											listener 					= null;
	private PDNStoreInfo 														slStoreToMap 				= null;
	private String 																hash 						= null;
	private Context 															mContext					= null;
	
	/**
	 * Constructor.
	 * 
	 * @param	ctx		Application context.
	 */
	public PDNMapStoreHelper(Context ctx)
	{
		mContext = ctx;
		hash = UUID.randomUUID().toString(); 
	}
	
	/**
	 * Add a listener to get the callback from the mapping calls.
	 * 
	 * @param	mapStoreHelperlistener	Listener to receive status information with respect to the mapping calls.
	 */
	public void setMapStoreHelperListener(PDNMapStoreHelperListener mapStoreHelperlistener)
	{
		listener = mapStoreHelperlistener;
	}
	
	/**
	 * Maps one store to others.
	 * 
	 * @param		storeToMap		PDNStoreInfo to map to others.
	 */
	public void mapStore(PDNStoreInfo storeToMap)
	{
		if (storeToMap != null)
		{
			PDNGetMapStoreServiceCall mapStoreCall = new PDNGetMapStoreServiceCall(mContext, new InvokeListenerExtended()
			{
				@Override
				public void onCallSuccess(Object tag, long identifier, Object result)
				{
					// The tag is the call itself. It is removed from requestLists before the
					// listener hears of it, so validateAllDone counts only the calls still
					// pending.
					PDNGetMapStoreServiceCall call = (PDNGetMapStoreServiceCall)tag;
					cancelMapStoreCall(call);
					if (result != null)
					{
						ArrayList<PDNStoreInfo> listOfStores = (ArrayList<PDNStoreInfo>)result;
						sendStoreMappingSuccessForStore(call, listOfStores);
					}
					else
					{
						// A null result is reported as a success with an empty list, not as an
						// error.
						ArrayList<PDNStoreInfo> listOfStores = new ArrayList<PDNStoreInfo>();
						sendStoreMappingSuccessForStore(call, listOfStores);
					}
				}
				
				@Override
				public void onCallNotSuccess(Object tag, long identifier, String msg)
				{
					PDNGetMapStoreServiceCall call = (PDNGetMapStoreServiceCall)tag;
					cancelMapStoreCall(call);
					sendStoreMappingErrorForStore(call);
				}
				
				@Override
				public void onCancel(java.lang.Object tag)
				{
					Logger.log("MapStoreHelper.onCancel() MapsStoreServiceCall ");
					PDNGetMapStoreServiceCall call = (PDNGetMapStoreServiceCall)tag;
					cancelMapStoreCall(call);
					// A cancelled call skips the per-store callback and reports finished only
					// once no other calls are pending.
					validateAllDone();
				}
			}, storeToMap);
			
			DeviceInfo deviceInfo = DeviceInfoManager.getUsageDeviceInfo();

			// From Honeycomb on, the thread pool lets several store calls run at the same time
			// instead of one after another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mapStoreCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PDNGetMapStoreRequest(mContext, deviceInfo, storeToMap));
			}
			else
			{
				mapStoreCall.execute(new PDNGetMapStoreRequest(mContext, deviceInfo, storeToMap));
			}	
			
			requestLists.add(mapStoreCall);
		}
	}
	
	/**
	 * Cancels all pending calls and clears the list of requests.
	 * 
	 */
	public void cancelMapStoreCalls()
	{
		try
		{
			for (PDNGetMapStoreServiceCall call : requestLists)
			{
				// cancel(true) may interrupt a request that is already running.
				call.cancel(true);
			}
	
			// Cleared after the loop, because removing inside the for-each would throw
			// ConcurrentModificationException.
			requestLists.clear();
		}
		catch (Exception e) 
		{
			Logger.log("MapStoreHelper.cancelMapStoreCall() " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Cancel a specific call
	 * 
	 * @param call	The call to cancel and remove from the pending requests.
	 */
	public void cancelMapStoreCall(PDNGetMapStoreServiceCall call)
	{
		if (call != null)
		{
			try
			{
				call.cancel(true);
				requestLists.remove(call);
			}
			catch (Exception e) 
			{
				Logger.log("MapStoreHelper.cancelMapStoreCall() " + e.getLocalizedMessage());
			}
		}
	}
	
	/******************
	 * MARK: Private functions
	 ******************/
	
	private void sendStoreMappingLookupFinished()
	{
		if (listener != null)
		{
			listener.pdnMapStoreHelperDidFinish();
		}
	}
	
	private void sendStoreMappingErrorForStore(PDNGetMapStoreServiceCall callObj)
	{
		if (listener != null)
		{
			listener.pdnMapStoreHelperDidFailForStore(callObj.localStore, null);
		}
		validateAllDone();
	}
	
	private void sendStoreMappingSuccessForStore(PDNGetMapStoreServiceCall callObj, ArrayList<PDNStoreInfo> listOfStores)
	{
		if (listener != null)
		{
			listener.pdnMapStoreHelperDidSucceedForStore(callObj.localStore, listOfStores);
		}
		validateAllDone();
	}
	
	private void sendStoreMappingSuccessForStore(PDNStoreInfo storeToMap, ArrayList<PDNStoreInfo> listOfStores)
	{
		if (listener != null)
		{
			listener.pdnMapStoreHelperDidSucceedForStore(storeToMap, listOfStores);
		}
		validateAllDone();
	}
	
	private void validateAllDone()
	{
		try
		{
			// Each success or failure reports its own store. Only the one that empties the list
			// also sends pdnMapStoreHelperDidFinish.
			if (requestLists.size() > 0)
			{
				return;
			}
	
			sendStoreMappingLookupFinished();
		}
		catch (Exception e) 
		{
		}
	}
}
