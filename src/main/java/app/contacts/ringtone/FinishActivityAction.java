/*
 * Closes the contact manager screen with a success result when invoked; both type branches do
 * exactly the same thing.
 */
package app.contacts.ringtone;

import android.app.Activity;

import com.zalledex.ringtone.ui.contact.ContactManagerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FinishActivityAction implements Function0<Unit> {
    public final int type;
    public final ContactManagerActivity activity;

    public FinishActivityAction(ContactManagerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        switch (type) {
            case 0: {
                ContactManagerActivity contactManagerActivity = this.activity;
                // The result is set before finish so the calling screen receives it.
                contactManagerActivity.setResult(Activity.RESULT_OK);
                contactManagerActivity.finish();
                break;
            }
            default: {
                ContactManagerActivity contactManagerActivity = this.activity;
                contactManagerActivity.setResult(Activity.RESULT_OK);
                contactManagerActivity.finish();
                break;
            }
        }
        // b7.q_2.a is the only value returned, whichever branch ran.
        return Unit.INSTANCE;
    }
}
