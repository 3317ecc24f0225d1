/*
 * The kinds of permission the app asks for, in the order PermissionHelper's messages are chosen
 * by: storage, record audio, contacts, notifications and write settings. Each kind has the key its
 * request state is stored under, the Android permissions it stands for on this device, and the
 * rationale shown before asking.
 */
package app.permission;

import android.Manifest;
import android.os.Build;

import com.zalledex.ringtone.R;

public enum PermissionType {
    STORAGE("storage", R.string.permission_storage_rationale),
    RECORD_AUDIO("record_audio", R.string.permission_record_audio_rationale),
    CONTACTS("contacts", R.string.permission_contacts_rationale),
    NOTIFICATION("notification", R.string.permission_notification_rationale),
    WRITE_SETTINGS("write_settings", R.string.permission_write_settings_rationale);

    private final String key;
    private final int rationale;

    PermissionType(String key, int rationale) {
        this.key = key;
        this.rationale = rationale;
    }

    public String getKey() {
        return key;
    }

    public int getRationale() {
        return rationale;
    }

    /** The runtime permissions this kind needs here; WRITE_SETTINGS is granted in the system settings instead. */
    public String[] getPermissions() {
        int sdk = Build.VERSION.SDK_INT;
        switch (this) {
            case STORAGE:
                if (sdk >= 33) return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                if (sdk >= 29) return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case RECORD_AUDIO:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            case NOTIFICATION:
                return sdk >= 33 ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
            default:
                return new String[0];
        }
    }
}
