package miuix.appcompat.app;

/**
 * Stand-in for the maker's miuix AppCompatActivity (the library can't be had): androidx's
 * AppCompatActivity with the miuix action bar accessor.
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar appCompatActionBar;

    /**
     * The action bar of the window, or null when the theme has none.
     */
    public ActionBar getAppCompatActionBar() {
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return null;
        }
        if (appCompatActionBar == null || !appCompatActionBar.wraps(supportActionBar)) {
            appCompatActionBar = new ActionBar(supportActionBar);
        }
        return appCompatActionBar;
    }
}
