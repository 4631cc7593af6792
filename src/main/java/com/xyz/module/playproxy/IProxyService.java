/*
 * Acts as the entry binder from which a caller obtains, for a given game string, an IProxy and an
 * IPreloader, each of which is itself a binder passed back by reference. The caller wraps the
 * service binder with ProxyServiceStub.asInterface and calls getProxy or getPreloader. The proxy
 * sends the string as code 1 or 2, and the serving stub runs its implementation and writes the
 * returned object's binder into the reply. The caller turns that binder back into a typed
 * interface with the matching asInterface. Later calls on the returned objects go straight to
 * their own binders, not through this service.
 */
package com.xyz.module.playproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProxyService extends IInterface
{
    IProxy getProxy(String game);

    IPreloader getPreloader(String game);

    public abstract static class ProxyServiceStub extends Binder implements IProxyService {
        public ProxyServiceStub() {
            this.attachInterface(this, "com.xyz.module.playproxy.IProxyService");
        }

        /**
         * A null binder yields null. A local binder returns the stub itself; otherwise a
         * ProxyServiceProxy wraps it.
         */
        public static IProxyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xyz.module.playproxy.IProxyService");
                return (IProxyService) (iin != null && iin instanceof IProxyService ? (IProxyService) iin : new IProxyService.ProxyServiceStub.ProxyServiceProxy(obj));
            }
        }

        public static IProxyService getDefaultImpl() {
            return ProxyServiceStub.ProxyServiceProxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.xyz.module.playproxy.IProxyService");
                    String _arg0 = data.readString();
                    IProxy _result = this.getProxy(_arg0);
                    reply.writeNoException();
                    // A null result is written as a null binder, which the proxy's asInterface
                    // turns back into null.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.xyz.module.playproxy.IProxyService");
                    String _arg0 = data.readString();
                    IPreloader _result1 = this.getPreloader(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result1 != null ? _result1.asBinder() : null);
                    return true;
                }
                case 1598968902:
                    reply.writeString("com.xyz.module.playproxy.IProxyService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class ProxyServiceProxy implements IProxyService {
            public static IProxyService sDefaultImpl;
            private IBinder mRemote;

            ProxyServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder, so this proxy can be forwarded in other calls as the
                // original reference.
                return this.mRemote;
            }

            public IProxy getProxy(String game) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    IProxy _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxyService");
                        _data.writeString(game);
                        boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                        // Falls back to sDefaultImpl only when transact returns false and a
                        // default has been assigned.
                        if (!_status && IProxyService.ProxyServiceStub.getDefaultImpl() != null) {
                            _result = IProxyService.ProxyServiceStub.getDefaultImpl().getProxy(game);
                            return _result;
                        }

                        _reply.readException();
                        // readStrongBinder yields the service's IProxy binder. When the service
                        // and the caller share a process, asInterface returns the implementing
                        // object directly instead of a proxy.
                        _result = IProxy.ProxyStub.asInterface(_reply.readStrongBinder());
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public IPreloader getPreloader(String game) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    IPreloader _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxyService");
                        _data.writeString(game);
                        boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                        if (!_status && IProxyService.ProxyServiceStub.getDefaultImpl() != null) {
                            _result = IProxyService.ProxyServiceStub.getDefaultImpl().getPreloader(game);
                            return _result;
                        }

                        _reply.readException();
                        // Decodes the same way as getProxy, but through IPreloader's asInterface,
                        // whose proxy methods declare RemoteException.
                        _result = IPreloader.PreloaderStub.asInterface(_reply.readStrongBinder());
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    // Any failure, including a RemoteException from transact, leaves unchecked,
                    // since getPreloader declares no exceptions.
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows checked exceptions from the binder without declaring them
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
