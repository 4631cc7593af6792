/*
 * Lets a caller in another process control and inspect a service over Binder. The caller can read
 * boolean status flags, a version string, a URL and a port, switch debug and enabled on or off,
 * stop the service, and register an IAgentCallback under an instance id so the service can send
 * messages back. The serving side subclasses ProxyStub and decodes each transaction code in
 * onTransact, and the caller holds a ProxyStubProxy that encodes the same calls. Codes are
 * assigned per method and do not follow the declaration order: getVersion is 3, getUrl 4 and
 * getPort 5. Any change must keep the stub and proxy codes matched. Proxy methods rethrow binder
 * failures unchecked.
 */
package com.xyz.module.playproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProxy extends IInterface
{
    void registerCallback(String instanceId, IAgentCallback callback);

    boolean isConnected();

    void stop();

    String getVersion();

    int getPort();

    String getUrl();

    boolean isRunning();

    boolean isReady();

    void setDebug(boolean enabled);

    void setEnabled(boolean enabled);

    public abstract static class ProxyStub extends Binder implements IProxy
    {
        public ProxyStub() {
            this.attachInterface(this, "com.xyz.module.playproxy.IProxy");
        }

        /**
         * A null binder stays null. A local binder returns the stub itself, so calls skip
         * parceling, and a remote one is wrapped in ProxyStubProxy.
         */
        public static IProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xyz.module.playproxy.IProxy");
                return (IProxy) (iin != null && iin instanceof IProxy ? (IProxy) iin : new IProxy.ProxyStub.ProxyStubProxy(obj));
            }
        }

        /**
         * Reads the static fallback kept on the proxy class. It is null until some code assigns
         * sDefaultImpl.
         */
        public static IProxy getDefaultImpl() {
            return ProxyStub.ProxyStubProxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by the three boolean getters below. Each one writes it as an int, 1 for true
            // and 0 for false.
            boolean _result;
            switch (code) {
                case 1: {
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    String _arg0 = data.readString();
                    // The callback arrives as a binder. asInterface turns it into a proxy that
                    // calls back into the registering process, or into the caller's own object
                    // when both share a process, and a null binder yields a null callback.
                    IAgentCallback _arg1 = IAgentCallback.AgentCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 2:
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    _result = this.isConnected();
                    reply.writeNoException();
                    // The exception status is written before the result because the proxy calls
                    // readException before readInt, so the two sides must keep this order.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 3: {
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    String _result1 = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    String _result1 = this.getUrl();
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                }
                case 5:
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    int _result2 = this.getPort();
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case 6:
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    this.stop();
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    _result = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    _result = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 9: {
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    // Any nonzero int counts as true, which matches the proxy's 1 or 0 encoding.
                    boolean _arg0 = data.readInt() != 0;
                    this.setDebug(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.xyz.module.playproxy.IProxy");
                    boolean _arg0 = data.readInt() != 0;
                    this.setEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query with the interface name, so a caller can check which
                // interface this binder implements.
                case 1598968902:
                    reply.writeString("com.xyz.module.playproxy.IProxy");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Held by a caller in another process. Each method writes the interface token and its
         * arguments, sends a synchronous transaction on mRemote, and decodes the reply before the
         * parcels are recycled.
         */
        private static class ProxyStubProxy implements IProxy {
            /**
             * Fallback used only when transact returns false. Nothing in these classes assigns it,
             * so it stays null unless outside code sets it.
             */
            public static IProxy sDefaultImpl;
            private IBinder mRemote;

            ProxyStubProxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this object, so passing the proxy into another
             * call forwards the original remote reference.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public void registerCallback(String instanceId, IAgentCallback callback) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        _data.writeString(instanceId);
                        // A null callback is sent as a null binder. Otherwise its binder is sent;
                        // for a stub that is the object itself, which the service can later call
                        // onMessage on.
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                        boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                        // A false transact result with a default set sends the registration to
                        // that default instead of reading the reply.
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            IProxy.ProxyStub.getDefaultImpl().registerCallback(instanceId, callback);
                            return;
                        }

                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }

            }

            public boolean isConnected() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    boolean _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            _result = IProxy.ProxyStub.getDefaultImpl().isConnected();
                            return _result;
                        }

                        _reply.readException();
                        // Decodes the int the stub wrote; only 0 means false.
                        _result = _reply.readInt() != 0;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    // The result was read before the finally block recycled the reply, so
                    // returning it here does not touch a recycled parcel.
                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public void stop() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        // Code 6 matches the stub's stop case, even though stop is declared third
                        // in the interface.
                        boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            IProxy.ProxyStub.getDefaultImpl().stop();
                            return;
                        }

                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }

            }

            public String getVersion() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    String _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        // getVersion travels as code 3. Sending the wrong code here would run a
                        // different method on the serving side and misread its reply.
                        boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            _result = IProxy.ProxyStub.getDefaultImpl().getVersion();
                            return _result;
                        }

                        _reply.readException();
                        // This can be null if the service returned null, because Parcel string
                        // writes and reads carry null through.
                        _result = _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public int getPort() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    int _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            _result = IProxy.ProxyStub.getDefaultImpl().getPort();
                            return _result;
                        }

                        _reply.readException();
                        // The port is returned as the raw int the service wrote, with no range
                        // check.
                        _result = _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public String getUrl() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    String _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            _result = IProxy.ProxyStub.getDefaultImpl().getUrl();
                            return _result;
                        }

                        _reply.readException();
                        _result = _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public boolean isRunning() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    boolean _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        boolean _status = this.mRemote.transact(7, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            _result = IProxy.ProxyStub.getDefaultImpl().isRunning();
                            return _result;
                        }

                        _reply.readException();
                        _result = _reply.readInt() != 0;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public void setDebug(boolean debug) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        // Booleans are sent as 1 or 0 because the stub decodes them with readInt()
                        // != 0.
                        _data.writeInt(debug ? 1 : 0);
                        boolean _status = this.mRemote.transact(9, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            IProxy.ProxyStub.getDefaultImpl().setDebug(debug);
                            return;
                        }

                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }

            }

            public void setEnabled(boolean enabled) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        _data.writeInt(enabled ? 1 : 0);
                        // Code 10 is the highest code this interface uses. Any new method needs a
                        // code that the stub's switch also handles.
                        boolean _status = this.mRemote.transact(10, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            IProxy.ProxyStub.getDefaultImpl().setEnabled(enabled);
                            return;
                        }

                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public boolean isReady() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    boolean _result;
                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IProxy");
                        // isReady uses code 8 and isRunning uses 7, the reverse of their order in
                        // this class.
                        boolean _status = this.mRemote.transact(8, _data, _reply, 0);
                        if (!_status && IProxy.ProxyStub.getDefaultImpl() != null) {
                            _result = IProxy.ProxyStub.getDefaultImpl().isReady();
                            return _result;
                        }

                        _reply.readException();
                        _result = _reply.readInt() != 0;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows checked exceptions from the binder without declaring them
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The unchecked cast to T is erased at runtime, so the original throwable leaves
                // unchanged. The RuntimeException return type only lets callers write throw
                // sneakyThrow(...) to end the path.
                throw (T) thrown;
            }
        }
    }
}
