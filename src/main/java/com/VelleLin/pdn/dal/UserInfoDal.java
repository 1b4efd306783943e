/*
 * Reads and saves the partner id through UserInfoStore, reading with the context from
 * PDN.getContext() and saving with the caller's context.
 */
package com.VelleLin.pdn.dal;

import android.content.Context;

import com.VelleLin.PDN;
import com.VelleLin.pdn.store.UserInfoStore;

public class UserInfoDal {

	/**
	 * Takes no context, so the read depends on whatever PDN.getContext() returns when called.
	 */
	public static String getPartnerId() {
		return UserInfoStore.getPartnerId(PDN.getContext());
	}
	
	public static void setPartnerId(Context context, String partnerId)
	{
		UserInfoStore.savePartnerId(context, partnerId);
	}
}
