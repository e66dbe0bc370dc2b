/*
 * Stand-in for a library no registry here serves: the target of FilePickerBuilder's pick
 * Intent. Browsing the device's photos and documents is the device's part, which the stand-in
 * does not do: it closes at once with RESULT_CANCELED, so the caller's list stays as it was.
 * A result, when there is one, carries the paths as the String array-list KEY_SELECTED_MEDIA
 * (request code 233) or KEY_SELECTED_DOCS (234). The app's manifest must declare this activity.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.os.Bundle;

public class FilePickerActivity extends Activity {

    public static final int REQUEST_CODE_PHOTO = 233;
    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    static final int TYPE_MEDIA = 17;
    static final int TYPE_DOCS = 18;
    static final String EXTRA_TYPE = "EXTRA_PICKER_TYPE";
    static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    static final String EXTRA_THEME = "EXTRA_THEME";
    static final String EXTRA_CAMERA = "EXTRA_CAMERA";
    static final String EXTRA_DOC_SUPPORT = "EXTRA_DOC_SUPPORT";
    static final String EXTRA_EXTENSIONS = "EXTRA_EXTENSIONS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
