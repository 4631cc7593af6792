/*
 * Carries a single string message from one process to another over Android Binder, so a service
 * can push text back to a client that registered this callback. The receiving side subclasses
 * AgentCallbackStub and implements onMessage. The sending side turns its IBinder into an
 * IAgentCallback through asInterface and calls onMessage. The proxy writes the descriptor token
 * and the string into a Parcel and sends them as code 1, and the stub's onTransact reads them back
 * in the same order. Both sides must use the identical descriptor string, because attachInterface,
 * writeInterfaceToken and enforceInterface all compare against it.
 */
package com.xyz.module.playproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAgentCallback extends IInterface
{
    void onMessage(String message);

    public static abstract class AgentCallbackStub extends Binder implements IAgentCallback {
        public AgentCallbackStub() {
            this.attachInterface(this, "com.xyz.module.playproxy.IAgentCallback");
        }

        /**
         * A null binder gives null. A binder in this process resolves through queryLocalInterface
         * to the stub itself, so calls run directly with no parceling. Any other binder is wrapped
         * in a proxy that marshals each call.
         */
        public static IAgentCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xyz.module.playproxy.IAgentCallback");
                return (IAgentCallback) (iin != null && iin instanceof IAgentCallback ? (IAgentCallback) iin : new IAgentCallback.AgentCallbackStub.AgentCallbackProxy(obj));
            }
        }

        public static IAgentCallback getDefaultImpl() {
            return AgentCallbackStub.AgentCallbackProxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects the parcel unless it begins with this interface's token, which the
                    // proxy always writes first.
                    data.enforceInterface("com.xyz.module.playproxy.IAgentCallback");
                    String _arg0 = data.readString();
                    this.onMessage(_arg0);
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query with the interface name, so a caller can check which
                // interface the binder serves.
                case 1598968902:
                    reply.writeString("com.xyz.module.playproxy.IAgentCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class AgentCallbackProxy implements IAgentCallback {
            public static IAgentCallback sDefaultImpl;
            private IBinder mRemote;

            AgentCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onMessage(String data) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    try {
                        _data.writeInterfaceToken("com.xyz.module.playproxy.IAgentCallback");
                        _data.writeString(data);
                        boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                        // A false result means the remote side did not handle code 1. Only then,
                        // and only if sDefaultImpl has been assigned, the message is delivered to
                        // that default instead of reading the reply.
                        if (!_status && IAgentCallback.AgentCallbackStub.getDefaultImpl() != null) {
                            IAgentCallback.AgentCallbackStub.getDefaultImpl().onMessage(data);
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

            // Rethrows checked exceptions from the binder without declaring them
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
