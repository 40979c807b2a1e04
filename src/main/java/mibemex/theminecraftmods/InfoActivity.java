/*
 * Hosts InfoFragment as this activity's only content, opened through newIntent from the drawer's
 * first item.
 */
package mibemex.theminecraftmods;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class InfoActivity extends Activity{


    public static Intent newIntent(Context c) {
        return new Intent(c, InfoActivity.class);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        FragmentManager fm = getFragmentManager();
        Fragment f = fm.findFragmentById(R.id.info_fragment_container);
        // After recreation the FragmentManager has already restored the fragment, so a new one is
        // added only on first creation, which avoids a second copy.
        if (f == null) {
            f = InfoFragment.newInstance();
            fm.beginTransaction().add(R.id.info_fragment_container, f).commit();
        }
    }
}
