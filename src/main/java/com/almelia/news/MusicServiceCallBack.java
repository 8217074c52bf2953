/*
 * Defines a Binder callback contract through which a music playback side reports duration,
 * buffering, progress, the current track, player status, play mode and a countdown to a listener,
 * which may be in another process. Stub is the receiving side: onTransact matches each transaction
 * code, checks the interface token, reads the arguments in the order Proxy wrote them and calls
 * the matching abstract method. Proxy is the sending side, and asInterface hands callers either
 * the local object itself or a Proxy around a remote binder. Each Proxy method marshals its
 * arguments, makes a blocking transact call and rethrows any exception the receiver reported. A
 * process-wide default implementation can be installed once and is used when a transaction reports
 * that it was not handled, and Default is a do-nothing implementation.
 */
package com.almelia.news;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.almelia.news.model.Music;

/**
 * Each method is a notification with no return value; callers must handle RemoteException, and
 * when a call comes from another process the implementation receives it on a Binder thread.
 */
public interface MusicServiceCallBack extends android.os.IInterface {
    public abstract void onDuration(int duration) throws RemoteException;

    public abstract void onBufferingPercent(int percent) throws RemoteException;

    public abstract void onCurrentProgress(int progress, int duration) throws RemoteException;

    public abstract void onCurrentMusic(Music music) throws RemoteException;

    public abstract void onPlayerStatus(int status, float speed, int duration) throws RemoteException;

    public abstract void onPlayerMode(int status) throws RemoteException;

    /**
     * This is the only callback with a long argument, marshalled with writeLong/readLong, so
     * sender and receiver must both use the 8-byte form.
     */
    public abstract void onCountdown(long status) throws RemoteException;

    public abstract static class Stub extends Binder implements MusicServiceCallBack {
        /**
         * Every Proxy call writes this token and every onTransact case checks it; the same string
         * also appears as literals throughout, and all copies must stay identical or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.almelia.news.MusicServiceCallBack";
        /**
         * The switch in onTransact and each Proxy method use the literal numbers 1 to 7 matching
         * these constants, so renumbering a call means changing all three places.
         */
        static final int TRANSACTION_onBufferingPercent = 2;
        static final int TRANSACTION_onCountdown = 7;
        static final int TRANSACTION_onCurrentMusic = 4;
        static final int TRANSACTION_onCurrentProgress = 3;
        static final int TRANSACTION_onDuration = 1;
        static final int TRANSACTION_onPlayerMode = 6;
        static final int TRANSACTION_onPlayerStatus = 5;

        /**
         * Registering this object as its own local interface under the descriptor lets asInterface
         * in the same process return it directly instead of wrapping it in a Proxy.
         */
        public Stub() {

            this.attachInterface(this, "com.almelia.news.MusicServiceCallBack");
        }

        /**
         * Null in gives null out. A binder living in this process yields the local implementation
         * through queryLocalInterface, and any other binder is wrapped in a new Proxy, so those
         * calls go through Parcel marshalling.
         */
        public static MusicServiceCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.almelia.news.MusicServiceCallBack");
                return iin != null && iin instanceof MusicServiceCallBack ? (MusicServiceCallBack) iin : new MusicServiceCallBack.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case verifies the token, reads the arguments in the order the matching Proxy method
         * wrote them, calls the implementation and writes the no-exception header that Proxy's
         * readException expects. Returning true marks the code as handled, and unknown codes go to
         * Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.almelia.news.MusicServiceCallBack");
                    int _arg0 = data.readInt();
                    this.onDuration(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.almelia.news.MusicServiceCallBack");
                    int _arg1 = data.readInt();
                    this.onBufferingPercent(_arg1);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.almelia.news.MusicServiceCallBack");
                    int _arg2 = data.readInt();
                    // Progress is read before duration, matching Proxy's write order; swapping
                    // either side would silently swap the two values.
                    int _arg2_1 = data.readInt();
                    this.onCurrentProgress(_arg2, _arg2_1);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.almelia.news.MusicServiceCallBack");
                    Music _arg3;
                    // Proxy writes a presence flag of 1 before a serialised Music and 0 for null,
                    // so a zero flag gives a null track with no further reads.
                    if (0 != data.readInt()) {
                        _arg3 = Music.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }

                    this.onCurrentMusic(_arg3);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.almelia.news.MusicServiceCallBack");
                    // The order is int status, float speed, then int duration, and it must match
                    // onPlayerStatus in Proxy exactly because Parcel carries no field names.
                    int _arg4 = data.readInt();
                    float _arg5 = data.readFloat();
                    int _arg6 = data.readInt();
                    this.onPlayerStatus(_arg4, _arg5, _arg6);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.almelia.news.MusicServiceCallBack");
                    int _arg7 = data.readInt();
                    this.onPlayerMode(_arg7);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.almelia.news.MusicServiceCallBack");
                    long _arg8 = data.readLong();
                    this.onCountdown(_arg8);
                    reply.writeNoException();
                    return true;
                // A descriptor query gets the token string back without enforceInterface being
                // called, since the caller is asking which interface this binder implements.
                case 1598968902:
                    reply.writeString("com.almelia.news.MusicServiceCallBack");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MusicServiceCallBack {
            private IBinder mRemote;
            /**
             * One field is shared by all Proxy instances in the process; it is read through
             * Stub.getDefaultImpl and set through Stub.setDefaultImpl.
             */
            public static MusicServiceCallBack sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Every Proxy method follows this pattern. It obtains two pooled Parcels, writes the
             * token and the arguments, and calls transact with flags 0, so the caller waits for
             * the reply. Both Parcels are recycled in finally, even when transact throws.
             */
            public void onDuration(int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.almelia.news.MusicServiceCallBack");
                    _data.writeInt(duration);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // A false result means the receiver did not handle the code, and the call is
                    // then replayed on the default implementation if one is set. The early return
                    // still runs finally, so the Parcels are recycled on this path too.
                    if (!_status && MusicServiceCallBack.Stub.getDefaultImpl() != null) {
                        MusicServiceCallBack.Stub.getDefaultImpl().onDuration(duration);
                        return;
                    }

                    // Rethrows an exception that the receiving side recorded in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onBufferingPercent(int percent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.almelia.news.MusicServiceCallBack");
                    _data.writeInt(percent);
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && MusicServiceCallBack.Stub.getDefaultImpl() != null) {
                        MusicServiceCallBack.Stub.getDefaultImpl().onBufferingPercent(percent);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onCurrentProgress(int progress, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.almelia.news.MusicServiceCallBack");
                    _data.writeInt(progress);
                    _data.writeInt(duration);
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && MusicServiceCallBack.Stub.getDefaultImpl() != null) {
                        MusicServiceCallBack.Stub.getDefaultImpl().onCurrentProgress(progress, duration);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onCurrentMusic(Music music) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.almelia.news.MusicServiceCallBack");
                    // Mirrors the presence flag read in onTransact case 4: a null track is sent as
                    // the 0 flag alone.
                    if (music != null) {
                        _data.writeInt(1);
                        // Music's writeToParcel decides the byte layout, and that layout must
                        // match Music.CREATOR.createFromParcel on the receiving side.
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && MusicServiceCallBack.Stub.getDefaultImpl() != null) {
                        MusicServiceCallBack.Stub.getDefaultImpl().onCurrentMusic(music);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPlayerStatus(int status, float speed, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.almelia.news.MusicServiceCallBack");
                    _data.writeInt(status);
                    _data.writeFloat(speed);
                    _data.writeInt(duration);
                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (!_status && MusicServiceCallBack.Stub.getDefaultImpl() != null) {
                        MusicServiceCallBack.Stub.getDefaultImpl().onPlayerStatus(status, speed, duration);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onPlayerMode(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.almelia.news.MusicServiceCallBack");
                    _data.writeInt(status);
                    boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                    if (!_status && MusicServiceCallBack.Stub.getDefaultImpl() != null) {
                        MusicServiceCallBack.Stub.getDefaultImpl().onPlayerMode(status);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onCountdown(long time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.almelia.news.MusicServiceCallBack");
                    _data.writeLong(time);
                    boolean _status = this.mRemote.transact(7, _data, _reply, 0);
                    if (!_status && MusicServiceCallBack.Stub.getDefaultImpl() != null) {
                        MusicServiceCallBack.Stub.getDefaultImpl().onCountdown(time);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.almelia.news.MusicServiceCallBack";
            }
        }

        /**
         * Succeeds at most once per process: a call after a successful one throws
         * IllegalStateException. Passing null returns false and leaves no default set, so a later
         * call can still install one.
         */
        public static boolean setDefaultImpl(MusicServiceCallBack impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                MusicServiceCallBack.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static MusicServiceCallBack getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Every callback here ignores its arguments and asBinder returns null, so this object has no
     * binder to pass to another process; a subclass can override only the callbacks it needs.
     */
    public static class Default implements MusicServiceCallBack {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onBufferingPercent(int percent) throws RemoteException {
        }

        @Override
        public void onCountdown(long time) throws RemoteException {
        }

        @Override
        public void onCurrentMusic(Music music) throws RemoteException {
        }

        @Override
        public void onCurrentProgress(int progress, int duration) throws RemoteException {
        }

        @Override
        public void onDuration(int duration) throws RemoteException {
        }

        @Override
        public void onPlayerMode(int status) throws RemoteException {
        }

        @Override
        public void onPlayerStatus(int status, float speed, int duration) throws RemoteException {
        }
    }
}
