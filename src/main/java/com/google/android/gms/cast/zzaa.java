package com.google.android.gms.cast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion callback for stopping the remote display: it hands the service a success or failure
 * message through zzdo, then calls access$7300 with null.
 */
final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzemo;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzemo = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            this.zzemo.zzdo("remote display stopped");
        } else {
            this.zzemo.zzdo("Unable to stop the remote display, result unsuccessful");
        }
        // This runs after either branch, so null is passed whether or not the stop succeeded.
        CastRemoteDisplayLocalService.access$7300(this.zzemo, null);
    }
}
