// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.utils;

import android.Manifest;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Collections;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * Asks for a permission through {@link RxPermissions} and reports the answer to a {@link RequestPermission}.
 */
public final class PermissionUtil {

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }

    private PermissionUtil() {
    }

    /** Write access to external storage. */
    public static void externalStorage(final RequestPermission requestPermission, RxPermissions rxPermissions, RxErrorHandler errorHandler) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        rxPermissions.request(permission).subscribe(new ErrorHandleSubscriber<Boolean>(errorHandler) {
            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    requestPermission.onRequestPermissionSuccess();
                } else {
                    // Every refusal is a plain failure here; MVPArms calls
                    // onRequestPermissionFailureWithAskNeverAgain instead when the user chose not
                    // to be asked again.
                    requestPermission.onRequestPermissionFailure(Collections.singletonList(permission));
                }
            }
        });
    }
}
