package app.ipc.aidl;

import android.os.IInterface;

/**
 * Holds a binder (given by asBinder).
 */
public interface IBinderHolder extends IInterface {
}
