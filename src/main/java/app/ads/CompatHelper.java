/*
 * Static helpers that each make one platform call. They cast a SecurityException to
 * RecoverableSecurityException and read its user action, switch contrast enforcement off for the
 * status bar and on for the navigation bar, save styleable attribute data on a ViewPager2, and
 * start the two recording services in the foreground with the microphone service type.
 */
package app.ads;

import android.app.Notification;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Window;

import androidx.viewpager2.widget.ViewPager2;

import com.zalledex.ringtone.myrecorder.RecorderService;
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordingService;

public abstract class CompatHelper {
    /**
     * The cast is not checked: passing a plain SecurityException throws ClassCastException, so
     * callers must already know the instance is recoverable.
     */
    public static RecoverableSecurityException toRecoverable(SecurityException securityException) {
        return (RecoverableSecurityException) securityException;
    }

    public static RemoteAction getRecoveryAction(RecoverableSecurityException recoverableSecurityException) {
        return recoverableSecurityException.getUserAction();
    }

    public static void unenforceStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void saveStyleableAttributes(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attrs, TypedArray attributes) {
        // The two trailing zeros are passed as the default style attribute and the default style
        // resource.
        viewPager2.saveAttributeDataForStyleable(context, iArr, attrs, attributes, 0, 0);
    }

    public static void startRecordingForeground(RecorderService recorderService, Notification notification) {
        // Each service passes its own fixed notification id. The two ids differ, so one service's
        // foreground notification does not replace the other's.
        recorderService.startForeground(62343234, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    public static void startVoiceForeground(VoiceChangerRecordingService voiceChangerRecordingService, Notification notification) {
        voiceChangerRecordingService.startForeground(22083, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    public static void enforceNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }
}
