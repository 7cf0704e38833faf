package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class mymodel_push
{

	public static String TAG = "mm_push" ;

	/**
	 * Fetches the current Firebase token and stores it under "regid". Any failure, or a null
	 * token, yields "".
	 */
	public static String get_token(Context context)
	{

		String regid = "";

		try{

			regid = FirebaseInstanceId.getInstance().getToken();

			// This step is skipped when getToken throws, so the stored value is kept.
			mymodel_pref.put_my_value_string_preference(context,"regid",regid) ;

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		if (regid == null)   { regid = "" ; }
		if (regid.equals("")){ Log.e(TAG,"DeviceToken erreur"); }

		Log.d("DeviceToken ==> ",regid);

		return regid;

	}


	/**
	 * onTokenRefresh only logs the new token. It does not write it to "regid".
	 */
	public class GettingDeviceTokenService extends FirebaseInstanceIdService
	{
		@Override
		public void onTokenRefresh()
		{
			//Called if InstanceID token is updated. This may occur if the security of the previous token had been compromised. Note that this is called when the InstanceID token is initially generated so this is where you would retrieve the token.

			String token = FirebaseInstanceId.getInstance().getToken();
			Log.d("DeviceToken ==> ",token);
		}

	}

}
