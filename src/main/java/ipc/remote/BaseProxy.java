package ipc.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseProxy implements IInterface {

    private final IBinder remote;

    private final String descriptor;

    protected BaseProxy(final IBinder remote, final String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel transact(final int methodId, final Parcel data)
            throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(methodId, data, reply, 0);
            reply.readException();
        } catch (final RuntimeException re) {
            reply.recycle(); // Explicitly recycle reply on failure. On success, the caller owns it.
            throw re;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final Parcel createRequestParcel() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
