// Stand-in for the maker's voice-language AIDL interface (voice.language.api, served by another installed app):
// the called members, in AIDL's plain Binder form.
package voice.language.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder form of an interface that reads and writes one tag string. For a binder in this process,
 * asInterface returns the local Stub; otherwise it returns a Proxy that writes the descriptor and
 * arguments into a Parcel and transacts. On the serving side, onTransact checks the descriptor and
 * reads the values back in the same order.
 */
public interface IVoiceLanguageApi extends IInterface {
    String getTag() throws RemoteException;

    void setTag(String tag) throws RemoteException;

    abstract class Stub extends Binder implements IVoiceLanguageApi {
        private static final String DESCRIPTOR = "voice.language.api.IVoiceLanguageApi";
        static final int TRANSACTION_getTag = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setTag = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoiceLanguageApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVoiceLanguageApi) {
                return (IVoiceLanguageApi) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getTag:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getTag());
                    return true;
                case TRANSACTION_setTag:
                    data.enforceInterface(DESCRIPTOR);
                    setTag(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVoiceLanguageApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getTag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTag, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTag(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    remote.transact(TRANSACTION_setTag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
