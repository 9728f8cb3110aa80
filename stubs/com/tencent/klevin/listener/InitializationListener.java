// Stand-in for the Klevin (Tencent) ad SDK, for building and testing this SDK; not the vendor's code.
package com.tencent.klevin.listener;

public interface InitializationListener {
    void onSuccess();
    void onError(int code, String msg);
    void onIdentifier(boolean available, String identifier);
}
