/*
 * Stand-in for a library no registry here serves: asks for photos or documents to be picked.
 * pickPhoto starts FilePickerActivity for result with request code 233, pickFile with 234; the
 * result Intent carries the chosen paths as the String array-list "SELECTED_PHOTOS" or
 * "SELECTED_DOCS". The picking itself is the device's part: the stand-in's activity picks
 * nothing and answers RESULT_CANCELED (see FilePickerActivity).
 * Only the builder calls the app makes.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilePickerBuilder {

    private int maxCount = -1;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private boolean cameraSupport;
    private boolean docSupport = true;
    private int theme;
    private final LinkedHashMap<String, String[]> fileTypes = new LinkedHashMap<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Paths already chosen, offered as preselected. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles == null ? new ArrayList<>() : new ArrayList<>(selectedFiles);
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        this.cameraSupport = enable;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    /** A document type the picker offers: its title and file extensions. */
    public FilePickerBuilder addFileSupport(String title, String[] extensions) {
        fileTypes.put(title, extensions);
        return this;
    }

    /** As addFileSupport(title, extensions); the icon is the picker's own business. */
    public FilePickerBuilder addFileSupport(String title, String[] extensions, int drawable) {
        return addFileSupport(title, extensions);
    }

    /** Whether the common document types (beside those added) are offered. */
    public FilePickerBuilder enableDocSupport(boolean enable) {
        this.docSupport = enable;
        return this;
    }

    public void pickPhoto(Activity activity) {
        Intent intent = intent(activity, FilePickerActivity.TYPE_MEDIA);
        intent.putStringArrayListExtra(FilePickerActivity.KEY_SELECTED_MEDIA, selectedFiles);
        intent.putExtra(FilePickerActivity.EXTRA_CAMERA, cameraSupport);
        activity.startActivityForResult(intent, FilePickerActivity.REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity) {
        Intent intent = intent(activity, FilePickerActivity.TYPE_DOCS);
        intent.putStringArrayListExtra(FilePickerActivity.KEY_SELECTED_DOCS, selectedFiles);
        intent.putExtra(FilePickerActivity.EXTRA_DOC_SUPPORT, docSupport);
        ArrayList<String> extensions = new ArrayList<>();
        for (Map.Entry<String, String[]> type : fileTypes.entrySet()) {
            for (String extension : type.getValue()) {
                extensions.add(extension);
            }
        }
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_EXTENSIONS, extensions);
        activity.startActivityForResult(intent, FilePickerActivity.REQUEST_CODE_DOC);
    }

    private Intent intent(Activity activity, int type) {
        return new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_TYPE, type)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(FilePickerActivity.EXTRA_THEME, theme);
    }
}
