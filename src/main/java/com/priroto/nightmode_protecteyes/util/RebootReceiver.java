/*
 * On any broadcast it receives, reloads the stored settings and starts ServiceUtil only when both
 * the reboot and service switches are on.
 */
package com.priroto.nightmode_protecteyes.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		ConstantsUtil.initConstants(context);
		if(ConstantsUtil.isReboot&&ConstantsUtil.isTurnService)
		{
			context.startService(new Intent(context, ServiceUtil.class));
		}
	}
}
