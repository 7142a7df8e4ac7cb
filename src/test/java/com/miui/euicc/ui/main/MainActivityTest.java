package com.miui.euicc.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.euicc.Await;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J1: the launcher opens the profile list of a single-port device with the eUICC's profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherShowsTheProfilesOfTheEuicc() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LpaApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ProfileListActivity list = Await.next(main);
        List<String> texts = new ArrayList<>();
        Await.until(() -> {
            texts.clear();
            collect(list.findViewById(R.id.esim_list_layout), texts);
            return texts.contains("Stand-in Travel");
        });
        assertEquals(List.of("Work", "Enabled", "Stand-in Travel", "Disabled"), texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
