/*
 * Tests three UI helpers over a started game activity. The custom dislike dialog lists only the
 * leaves of nested FilterWords and hands the tapped one to its listener. LoadingDialog shows
 * nothing without an activity and keeps one dialog per activity. SplashClickEyeManager first
 * leaves the splash view in the content parent, then moves it into the wrapper after looper time
 * passes.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellador.unionsdk.dialog.CustomDislikeDialog;
import com.mellador.unionsdk.utils.LoadingDialog;
import com.mellador.unionsdk.utils.SplashClickEyeManager;
import com.mellador.unionsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void dislikeDialogListsLeafWordsAndHandsTheTappedOneOn() {
        Activity activity = TestSupport.startGame();
        FilterWord dull = new FilterWord("1", "dull");
        FilterWord block = new FilterWord("2", "block");
        FilterWord author = new FilterWord("21", "author");
        FilterWord topic = new FilterWord("22", "topic");
        block.addOption(author);
        topic.addOption(new FilterWord("221", "sport"));
        block.addOption(topic);
        // dull has no options, so it is listed itself. block is replaced by its options, and topic
        // in turn by sport, which gives dull, author and sport.
        CustomDislikeDialog dialog = new CustomDislikeDialog(activity, Arrays.asList(dull, block));
        final List<FilterWord> picked = new ArrayList<>();
        dialog.setListener(picked::add);
        dialog.show();

        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(Arrays.asList("dull", "author", "sport"), rows);

        // Row 1 is author. Tapping it dismisses the dialog and passes that word to the listener.
        shadowOf(list).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(author), picked);
    }

    @Test
    public void loadingDialogShowsOverTheActivityUntilDismissed() {
        // With no activity, showLoading creates no dialog at all.
        Utils.setActivity(null);
        LoadingDialog.getInstance().showLoading();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestSupport.startGame();
        LoadingDialog.getInstance().showLoading();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getView() instanceof ProgressBar);

        LoadingDialog.getInstance().dismissLoading();
        assertFalse(dialog.isShowing());
        // Showing again for the same activity reuses the same dialog instance.
        LoadingDialog.getInstance().showDialog(false);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.isShowing());

        // A new activity after the first one finished gets a dialog of its own.
        LoadingDialog.getInstance().dismissLoading();
        Utils.getActivity().finish();
        Activity next = TestSupport.startGame();
        LoadingDialog.getInstance().showLoading();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertSame(next, again.getOwnerActivity());
        assertTrue(again.isShowing());
    }

    @Test
    public void clickEyeShrinksTheSplashViewInTheContentParentThenPinsItInTheWrapper() {
        Activity activity = TestSupport.startGame();
        FrameLayout wrapper = new FrameLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(wrapper);
        wrapper.addView(content);
        View splashView = new View(activity);
        // Every method of this proxy returns null, so the test relies only on the views passed to
        // bind.
        TTSplashAd splashAd = (TTSplashAd) Proxy.newProxyInstance(TTSplashAd.class.getClassLoader(),
                new Class<?>[]{TTSplashAd.class}, (proxy, method, args) -> null);
        SplashClickEyeManager.getInstance().bind(splashAd, splashView, content);
        SplashClickEyeManager.getInstance().showClickEye(wrapper, content, null);
        // Straight after showClickEye the view is still in content. After 500 ms of looper time
        // its parent sits inside the wrapper.
        assertSame(content, splashView.getParent());
        TestSupport.run(500);
        assertSame(wrapper, ((View) splashView.getParent()).getParent());
    }
}
