/*
 * Binder returned to bound clients: it keeps the IMyServiceMethod passed at construction and
 * returns it from getService, so clients can call addBubulle.
 */
package com.belvotor.gui.chatHeadService;

import android.os.Binder;

public class BackgroundServiceBinder extends Binder {

    private IMyServiceMethod mService;

    public interface IMyServiceMethod
    {
        public abstract void addBubulle();
    }

    public BackgroundServiceBinder(IMyServiceMethod service)
    {
        mService = service;
    }

    public IMyServiceMethod getService() {
        return mService;
    }

}
