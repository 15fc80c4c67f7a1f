/*
 * Inflates a static layout found by resource name. Once the activity exists, it sets the host's
 * title bar text, which requires the host to be a CommonActivity.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.drariria.core.offerwall.adv.act.CommonActivity;
import com.fendabex.drariria.core.support.v4.app.Fragment;
import com.fendabex.drariria.util.ResId;

/**
 * The offerwall's frequently asked questions, under CommonActivity's title bar.
 */
public class FaqFragment extends Fragment {

    public static Fragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_faq"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A host activity that is not a CommonActivity makes this cast throw a ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((CommonActivity) getActivity()).showTitleBar(getString(ResId.getStringId(getActivity(), "nps_faq_title")));
    }
}
