/*
 * Content of the recommended-apps screen. Which apps it recommends is not known, so it shows its
 * title only.
 */
package ringtone;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalledex.ringtone.R;

public class AppRecommendFragment extends Fragment {
    public final int kind;

    public AppRecommendFragment() {
        this(0);
    }

    public AppRecommendFragment(int kind) {
        this.kind = kind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText(R.string.app_recommend);
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
