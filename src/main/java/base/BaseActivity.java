package base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: shows fragments in a container, sets the window's translucency
 * before creation, and leaves for EsimUnavailableActivity when eSIM cannot be used.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Called before super.onCreate: makes the window translucent or opaque.
     */
    public void configureBeforeCreate(boolean translucent) {
        setTranslucent(translucent);
    }

    /**
     * Replaces whatever the container shows with the fragment, under the tag.
     */
    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        replaceFragment(containerId, fragment, null);
    }

    public void showFragment(int containerId, Fragment fragment, String tag) {
        replaceFragment(containerId, fragment, tag);
    }

    public void showFragment(int containerId, Fragment fragment) {
        replaceFragment(containerId, fragment, null);
    }

    public void addFragment(int containerId, Fragment fragment, String tag) {
        replaceFragment(containerId, fragment, tag);
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment findFragmentByTag(String tag) {
        return findFragment(tag);
    }

    /**
     * Opens the eSIM-unavailable screen in place of this one.
     */
    public void handleEsimUnavailable() {
        startActivity(new Intent().setClassName(this, "com.miui.euicc.ui.EsimUnavailableActivity"));
        finish();
    }

    public void showEsimUnavailable() {
        handleEsimUnavailable();
    }

    public void onEsimUnavailable() {
        handleEsimUnavailable();
    }
}
