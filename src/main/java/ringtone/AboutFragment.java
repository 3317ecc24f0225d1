/*
 * Content of the About screen: the app name and its version, centred.
 */
package ringtone;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalledex.ringtone.R;

public class AboutFragment extends Fragment {
    public final int kind;

    /**
     * The no-argument constructor passes kind 0, and the platform needs a public no-argument
     * constructor to recreate the fragment after its state is restored.
     */
    public AboutFragment() {
        this(0);
    }

    public AboutFragment(int kind) {
        this.kind = kind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        String version = "";
        try {
            // The app reads its own package's versionName, and a NameNotFoundException leaves
            // version as the empty string.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A null or empty versionName shows the app name alone; otherwise the version goes on its
        // own second line below the name.
        text.setText(getString(R.string.app_name) + (version == null || version.isEmpty() ? "" : "\n" + version));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        return text;
    }
}
