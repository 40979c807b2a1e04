/*
 * Shows a no-network image and, when it is tapped, asks the host activity to reload, which in
 * MainActivity checks connectivity again and puts either the list or a fresh copy of this screen
 * in its place.
 */
package mibemex.theminecraftmods;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ErrNetFragment extends Fragment {
    private ImageView mNetworkImageView;
    private Refresher mRefresher;


    public static ErrNetFragment newInstance() {
        return new ErrNetFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must implement Refresher; any other activity makes this cast throw when the
        // fragment is created.
        mRefresher = (Refresher) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_error_fragment, container, false);

        mNetworkImageView = (ImageView) view.findViewById(R.id.imageview_no_network);
        mNetworkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefresher.reload();
            }
        });

        return view;
    }

    /**
     * Implemented by the host activity; reload is called once for each tap on the image.
     */
    protected interface Refresher {
        void reload();
    }
}
