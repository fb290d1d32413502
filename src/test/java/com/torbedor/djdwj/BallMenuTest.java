/*
 * Logs in twice, finds the floating ball by walking the content view tree, and drives it with
 * synthetic touches. A tap opens a two-item menu whose second item opens a browser page and clears
 * the badge. A drag ends with the ball at the left edge, and after a wait it tucks half out of
 * view. A drag to the middle hides the ball with a farewell toast. The badge count is read by
 * reflection, and every touch idles the main looper so posted animations and layout changes land
 * before the next assertion.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

/** The floating ball's menu, badge, drag to an edge, tuck and hide. */
@RunWith(RobolectricTestRunner.class)
public class BallMenuTest {

    /**
     * Depth-first search that returns the first MenuBallImageView under the view, the view itself
     * included, or null when there is none.
     */
    private static MenuBallImageView ball(View view) {
        if (view instanceof MenuBallImageView) {
            return (MenuBallImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MenuBallImageView found = ball(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds the event with down time, event time and meta state all 0 and sends it straight
        // to the view, bypassing the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Play.idle();
    }

    /**
     * Reads the private mBadgeCount by reflection because the view exposes no getter. Renaming
     * that field makes this helper throw NoSuchFieldException.
     */
    private static int badges(MenuBallImageView ball) throws Exception {
        Field count = MenuBallImageView.class.getDeclaredField("mBadgeCount");
        count.setAccessible(true);
        return count.getInt(ball);
    }

    private static int left(View ball) {
        // The position comes from the left margin, so the ball's layout params must be
        // RelativeLayout params or the cast throws.
        return ((RelativeLayout.LayoutParams) ball.getLayoutParams()).leftMargin;
    }

    @Test
    public void ballMenuOpensItemsSnapsTucksAndHides() throws Exception {
        SdkServer.start();
        MainActivity main = Play.start();
        Play.registerAndLogin(main);
        // Clears earlier game messages so that the waitToGame below matches the second login's
        // callback rather than the first.
        Play.engine().toGame.clear();
        Play.click(Play.openLogin(main), "xp_tv_login_now_login");
        Play.waitToGame("loginCallBack", "{");
        MenuBallImageView ball = ball(main.findViewById(android.R.id.content));
        assertNotNull(ball);
        // One badge is pending once the login has finished.
        assertEquals(1, badges(ball));

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(ball.popupWindow.isShowing());
        RadioGroup menu = (RadioGroup) ball.popupWindow.getContentView();
        assertEquals(2, menu.getChildCount());
        // The first item leaves the badge count unchanged.
        menu.getChildAt(0).performClick();
        assertEquals(1, badges(ball));
        // Drops any earlier started intents so the next one read is the one from the second menu
        // item.
        shadowOf(main).clearNextStartedActivities();
        menu.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://api.sdk.example/v1/page/gift", opened.getStringExtra("url"));
        // After the second item has been clicked twice, the badge count reads 0.
        menu.getChildAt(1).performClick();
        assertEquals(0, badges(ball));
        ball.popupWindow.dismiss();
        Play.idle();

        View root = main.findViewById(android.R.id.content);
        // Drags from (300, 300) to (100, 320). After release, the left margin is 0, so the ball
        // sits against the left edge.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 320);
        touch(ball, MotionEvent.ACTION_UP, 100, 320);
        assertEquals(0, left(ball));
        // After five idle seconds the ball tucks: with a width of 120, for example, the left
        // margin becomes -60, leaving half the ball out of view.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(-ball.getLayoutParams().width / 2, left(ball));

        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        // Dragging from the corner to the centre of the content view hides the ball's parent and
        // shows the farewell toast.
        touch(ball, MotionEvent.ACTION_MOVE, root.getWidth() / 2, root.getHeight() / 2);
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
        assertEquals("下次再见，奴家会想你的！~", ShadowToast.getTextOfLatestToast());
    }
}
