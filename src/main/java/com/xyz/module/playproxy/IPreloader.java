/*
 * Sends preload requests across processes over Binder. A caller passes a URL with a long duration
 * and an int deviation, or asks to stop, and the implementing side receives them through a
 * PreloaderStub subclass. PreloaderProxy encodes each call under a fixed transaction code, 1 for
 * preload and 2 for stop, and the stub's onTransact decodes by the same code. Both sides must
 * therefore agree on the codes, the descriptor and the order of the arguments. Unlike the IProxy
 * and IAgentCallback proxies, these proxy methods let RemoteException out as a declared checked
 * exception, so callers must handle it.
 */
package com.xyz.module.playproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 提交预下载链接
 */
public interface IPreloader extends IInterface
{
    void preload(String url, long duration, int deviation) throws RemoteException;

    void stop() throws RemoteException;

    public static abstract class PreloaderStub extends Binder implements IPreloader {
        public PreloaderStub() {
            this.attachInterface(this, "com.xyz.module.playproxy.IPreloader");
        }

        public static IPreloader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xyz.module.playproxy.IPreloader");
                // A null binder gives null. A binder from this process resolves to its own stub,
                // and any other binder to a new PreloaderProxy.
                return (IPreloader) (iin != null && iin instanceof IPreloader ? (IPreloader) iin : new IPreloader.PreloaderStub.PreloaderProxy(obj));
            }
        }

        public static IPreloader getDefaultImpl() {
            return PreloaderStub.PreloaderProxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.xyz.module.playproxy.IPreloader");
                    // The reads must follow the proxy's write order exactly: string, then long,
                    // then int. Swapping any of them would silently misread the parcel.
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    int _arg2 = data.readInt();
                    this.preload(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.xyz.module.playproxy.IPreloader");
                    this.stop();
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.xyz.module.playproxy.IPreloader");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class PreloaderProxy implements IPreloader {
            public static IPreloader sDefaultImpl;
            private IBinder mRemote;

            PreloaderProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * The call is synchronous (flags 0), so the caller blocks until the remote preload
             * returns. readException then rethrows any exception the remote side recorded in the
             * reply.
             */
            public void preload(String url, long duration, int deviation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xyz.module.playproxy.IPreloader");
                    _data.writeString(url);
                    _data.writeLong(duration);
                    _data.writeInt(deviation);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && IPreloader.PreloaderStub.getDefaultImpl() != null) {
                        IPreloader.PreloaderStub.getDefaultImpl().preload(url, duration, deviation);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every exit path, including the early
                    // return to the default implementation, so they must not be touched after
                    // this.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xyz.module.playproxy.IPreloader");
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && IPreloader.PreloaderStub.getDefaultImpl() != null) {
                        IPreloader.PreloaderStub.getDefaultImpl().stop();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
