/*
 * Holds the state of a suspended setRingtones call on the view model: the last result and a label.
 */
package app.contacts.ringtone;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetRingtoneContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ContactRingtoneViewModel viewModel;

    public SetRingtoneContinuation(ContactRingtoneViewModel contactRingtoneViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = contactRingtoneViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then calls setRingtones again with null arguments and this
        // continuation to resume.
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.setRingtones(null, null, this);
    }
}
