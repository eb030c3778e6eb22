package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvaren.credit.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static com.velvaren.credit.activity.MarketSteps.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the profile tests: reaching a screen the way the app opens it, and waiting for what it shows. */
final class ProfileScreens {
    private ProfileScreens() {
    }

    static Callable<Boolean> shows(final TextView v, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(v.getText().toString());
            }
        };
    }

    /** The [My] tab of a logged-in user's main screen, its header loaded, the header tapped: the profile screen. */
    static ActivityController<CPersonActivity> openPerson() throws Exception {
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_my).performClick();
        TextView nickname = (TextView) main.findViewById(R.id.tv_user_nickname);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !CBaseActivity.sp.getNickname().isEmpty();
            }
        });
        nickname.performClick();
        final ShadowActivity shadow = shadowOf(main);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        return Robolectric.buildActivity(CPersonActivity.class, next(main, CPersonActivity.class)).setup();
    }

    /** The screen the activity started last, checked to be of the given class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The view under root whose text is the given one (views the code builds without ids). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
