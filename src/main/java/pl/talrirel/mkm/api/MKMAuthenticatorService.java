/*
 * Service that exposes MKMAuthenticator to the system by returning its binder from onBind.
 */
package pl.talrirel.mkm.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MKMAuthenticatorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new MKMAuthenticator(this).getIBinder();
	}
}
