/*
 * Dialog holding a name field, a spinner of items and a reply Message; applySelection fills the
 * field with the prefix, a space and the selected item, and remembers that item's index.
 */
package app.ads;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;

public final class SpinnerNameDialog extends AppCompatDialog {

    public String prefix;
    public EditText nameField;
    public ArrayList items;
    public Spinner spinner;
    public int selectedIndex;
    public Message replyMessage;

    public final void applySelection(boolean onlyIfUnchanged) {
        Spinner spinner = this.spinner;
        ArrayList itemList = this.items;
        String prefixVal = this.prefix;
        EditText etName = this.nameField;
        // keep a name the user has edited
        if (onlyIfUnchanged) {
            Editable etNameText = etName.getText();
            StringBuilder sb = new StringBuilder().append(prefixVal).append(" ");
            // The comparison uses the previously stored selectedIndex, so the field counts as
            // unchanged only if it still shows the text built from the prefix and the old item.
            String selected = (String) itemList.get(selectedIndex);
            sb.append(selected);
            String compareStr = sb.toString();
            if (!compareStr.contentEquals(etNameText)) {
                return;
            }
        }
        // Example: prefix "Tone", items ["A","B"], field "Tone A", spinner moved to 1 gives "Tone
        // B" and selectedIndex 1; a field reading "My tone" is left alone when onlyIfUnchanged is
        // true.
        StringBuilder sb = new StringBuilder();
        sb.append(prefixVal);
        sb.append(" ");
        String selectedName = (String) itemList.get(spinner.getSelectedItemPosition());
        sb.append(selectedName);
        etName.setText(sb.toString());
        selectedIndex = spinner.getSelectedItemPosition();
    }

    public SpinnerNameDialog(Context paramContext, int paramInt) {
        super(paramContext, paramInt);
    }
}
