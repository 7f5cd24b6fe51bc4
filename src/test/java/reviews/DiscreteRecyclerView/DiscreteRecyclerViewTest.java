package reviews.DiscreteRecyclerView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.jiangteng.fjtljy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import acts.Hwb_LoginAct;
import born.join.HwFavFrag;
import support.AppTest;

public class DiscreteRecyclerViewTest extends AppTest {

    @Test
    public void theInterestPageDotsFollowTheSettledPageFromTheFirstLayout() throws Exception {
        Hwb_LoginAct host = Robolectric.buildActivity(Hwb_LoginAct.class).setup().get();
        HwFavFrag fav = new HwFavFrag();
        fav.setListener(new Handler());
        fav.show(host.getSupportFragmentManager(), android.R.id.content, null);
        // Idling runs the pending transaction and the first layout, so dot 0 is selected before
        // any scroll.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout dots = fav.getView().findViewById(R.id.h_r_bl);
        assertTrue(dots.getChildAt(0).isSelected());
        assertFalse(dots.getChildAt(1).isSelected());
        ((RecyclerView) fav.getView().findViewById(R.id.h_f_rv)).smoothScrollToPosition(1);
        // Dot 1 is selected only once the smooth scroll settles, so the looper clock has to run.
        waitFor(() -> dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
    }
}
