package com.google.android.gms.cast;

/**
 * Runnable that holds a service and its notification settings and, when run, passes both to the
 * service's access$6400, so that call happens on whatever executes it.
 */
final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzemo;
    private CastRemoteDisplayLocalService.NotificationSettings zzemr;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzemo = castRemoteDisplayLocalService;
        this.zzemr = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$6400(this.zzemo, this.zzemr);
    }
}
