package app.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.ringtone.player.FullScreenCallback as InterstitialCallback
import model.ContactFilterParams
import app.permission.PermissionListener
import app.permission.PermissionType
import androidx.preference.PreferenceManager
import androidx.core.content.IntentCompat
import app.ringtone.AppConstants
import app.ringtone.AppConstants as AdsState
import app.ringtone.ThemeManager
import com.google.android.ump.UserMessagingPlatform
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import kotlinx.coroutines.launch

/**
 * Callbacks of [EvneViaActivity]; for activity results, [kind] selects the handled result.
 */
class EvneViaCallbacks(private val activity: EvneViaActivity, private val kind: Int) : PermissionListener, ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentInformation.OnConsentInfoUpdateFailureListener, ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            // Result of the system delete confirmation: runs the pending delete.
            3 -> {
                val resultOk = result.resultCode == Activity.RESULT_OK
                val viewModel = activity.viewModel
                val saved = viewModel.savedState
                val item = saved.get<ContactFilterParams>("pending_delete_item")
                val retry = saved.get<Boolean>("pending_delete_retry") ?: false
                if (resultOk && item != null) {
                    // Both keys are removed whether or not the delete runs, so a later result
                    // never replays a stale item.
                    saved.remove<Any>("pending_delete_item")
                    saved.remove<Any>("pending_delete_retry")
                    // This runs in viewModelScope rather than the activity scope, so the delete
                    // keeps going if the activity is recreated.
                    viewModel.viewModelScope.launch { pendingDeleteJob(retry, viewModel, item) }
                } else {
                    saved.remove<Any>("pending_delete_item")
                    saved.remove<Any>("pending_delete_retry")
                }
                // This toast depends only on RESULT_OK. It is shown even when no pending item was
                // stored.
                if (resultOk) {
                    Toast.makeText(activity, R.string.voice_changer_preview_delete_success, Toast.LENGTH_SHORT).show()
                }
            }

            4 -> if (result.resultCode == Activity.RESULT_OK) {
                activity.pendingReturnFromSettings = true
            }

            // Theme settings result: recreates the activity when the palette changed or the result is OK.
            5 -> {
                // A null stored value falls back to the default palette.
                val storedPalette = PreferenceManager.getDefaultSharedPreferences(activity).getString("color_palette_preference", ThemeManager.getDefaultPaletteValue()) ?: ThemeManager.getDefaultPaletteValue()
                val paletteUnchanged = storedPalette == activity.colorPalette
                val scheme = AppConstants.themeMode
                val schemeUnchanged = scheme == activity.colorScheme
                val index = ThemeManager.getCustomColor(activity)
                // The color index is compared only for the "custom" palette. For other palettes an
                // index change is ignored.
                val customColorChanged = "custom" == storedPalette && index != activity.colorIndex
                // With nothing changed, the activity is recreated only on RESULT_OK. Any change
                // forces a recreate whatever the result code. The new values are stored first, so
                // the next comparison starts from them.
                if (paletteUnchanged && schemeUnchanged && !customColorChanged) {
                    if (result.resultCode == Activity.RESULT_OK) {
                        activity.colorPalette = storedPalette
                        activity.colorScheme = scheme
                        activity.colorIndex = index
                        activity.recreate()
                    }
                } else {
                    activity.colorPalette = storedPalette
                    activity.colorScheme = scheme
                    activity.colorIndex = index
                    activity.recreate()
                }
            }

            6 -> if (result.resultCode == Activity.RESULT_OK) {
                activity.pendingReturnFromSettings = true
                // Unlike kind 4, this also resets returnFromSettingsDepth to 0.
                activity.returnFromSettingsDepth = 0L
                activity.viewModel.setSortType(activity.viewModel.savedSortType())
            }

            7 -> if (result.resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity, R.string.contact_ringtone_success, Toast.LENGTH_SHORT).show()
            }

            // Shows the loaded interstitial ad, whatever the result code.
            8 -> activity.interstitialAd?.apply {
                setFullScreenContentCallback(InterstitialCallback(activity, 2))
                show(activity)
            }

            // Opens the returned audio in the ringtone editor.
            else -> if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val filepath = data.getStringExtra("FileName")
                    // Before API 33 the "uri" extra is read directly. A value that is not a Uri
                    // becomes null.
                    val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) IntentCompat.getParcelableExtra(data, "uri", Uri::class.java) else data.getParcelableExtra<Parcelable>("uri") as? Uri
                    // Falls back to the result's data Uri when no "uri" extra is present.
                    val editUri = uri ?: data.data
                    if (editUri != null || filepath != null) {
                        try {
                            val editIntent = Intent("android.intent.action.EDIT").apply {
                                // The Uri wins over the file path. The path is still sent as the
                                // "file_path" extra.
                                if (editUri != null) {
                                    setDataAndType(editUri, "audio/*")
                                } else if (filepath != null) {
                                    setDataAndType(Uri.parse(filepath), "audio/*")
                                }
                                putExtra("was_get_content_intent", false)
                                if (filepath != null) putExtra("file_path", filepath)
                                setClassName("com.zalledex.ringtone", "com.zalledex.ringtone.RingdroidEditActivity")
                            }
                            activity.editorLauncher.launch(editIntent)
                        } catch (e: Exception) {
                            Log.e("EvneViaActivity", "Failed to start editor", e)
                            Toast.makeText(activity, R.string.error_app_internal, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // This is set for any OK result, even with null data or a failed editor launch.
                activity.pendingReturnFromSettings = true
            }
        }
    }

    override fun onRequestHandled(type: PermissionType, granted: Boolean) {
        when (type) {
            PermissionType.STORAGE -> if (granted) {
                activity.storagePermissionGranted = true
                activity.hideEmptyState()
                activity.viewModel.refresh()
                activity.renderState(activity.viewModel.uiState.value)
                // A grant records the current time and clears the pending flag. A denial leaves
                // both untouched.
                activity.returnFromSettingsDepth = System.currentTimeMillis()
                activity.pendingReturnFromSettings = false
                activity.firebaseAnalytics.logEvent("Permission", Bundle().apply { putString("Storage", "Granted") })
            } else {
                activity.storagePermissionGranted = false
                activity.showPermissionDenied()
                activity.firebaseAnalytics.logEvent("Permission", Bundle().apply { putString("Storage", "Denied") })
            }

            PermissionType.WRITE_SETTINGS -> if (granted) {
                Log.i("EvneViaActivity", "    -> WRITE_SETTINGS granted")
                val item = activity.pendingRingtoneItem
                val type = activity.pendingRingtoneType
                Log.i("EvneViaActivity", "    -> pending item=${item?.id}, type=$type before apply")
                // The pending item is cleared before launching, so a repeated grant callback
                // cannot apply it twice. -1 marks "no type".
                activity.pendingRingtoneItem = null
                activity.pendingRingtoneType = -1
                if (item != null && type != -1) {
                    activity.lifecycleScope.launch { SetRingtoneTask(type, activity, item).run() }
                } else {
                    Log.i("EvneViaActivity", "    -> nothing to apply after WRITE_SETTINGS grant")
                }
            } else {
                // On denial the pending item and type are kept, so a later grant can still apply
                // them.
                val item = activity.pendingRingtoneItem
                val type = activity.pendingRingtoneType
                Log.i("EvneViaActivity", "    -> WRITE_SETTINGS denied; pending kept (item=${item?.id}, type=$type)")
                Toast.makeText(activity, R.string.permission_write_setting_denied, Toast.LENGTH_SHORT).show()
            }

            else -> {}
        }
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        Log.w("EvneViaActivity", "Consent info update failed: ${error.errorCode}: ${error.message}")
        // A failed update is treated as no consent, and the pending flag is cleared.
        AdsState.adsConsentPending = false
        activity.saveUserConsent(false)
    }

    override fun onConsentInfoUpdateSuccess() {
        val listener = ConsentCallback(activity)
        val consent = UserMessagingPlatform.getConsentInformation(activity)
        // When ads can already be requested, data loads at once without showing a form. Otherwise
        // the form is shown if required and the same listener handles its dismissal.
        if (consent.canRequestAds()) {
            listener.onConsentFormDismissed(null)
            return
        }
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity,
            listener
        )
    }
}
