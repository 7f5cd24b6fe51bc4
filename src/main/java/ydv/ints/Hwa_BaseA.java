package ydv.ints;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import frags.base.Hwd_EventFrag;
import sers.Hwf_ActUtil;
import sers.MyHwe_App;

/**
 * <功能描述>     基础activity
 * Screens are fragments on android.R.id.content: the first one is added without back stack,
 * later ones come through Hwd_EventFrag.show.
 */
public class Hwa_BaseA extends FragmentActivity {

    protected Hwf_ActUtil actUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can use actUtil once super.onCreate has returned.
        actUtil = new Hwf_ActUtil(this);
    }

    public String getV() {
        return ((MyHwe_App) getApplication()).getVersion();
    }

    protected void showRoot(Hwd_EventFrag frag) {
        // With no back stack entry, back on the root screen reaches super.onBackPressed and leaves
        // the activity.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
    }

    /**
     * The top screen may use the key first, e.g. to close its picker or keyboard panel.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A true from onKeydown means the screen used the key, so the activity stays.
        if (!(top instanceof Hwd_EventFrag) || !((Hwd_EventFrag) top).onKeydown()) {
            super.onBackPressed();
        }
    }
}
