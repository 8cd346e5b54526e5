// Stand-in for EasyImage 1.x: a gallery chooser (ACTION_GET_CONTENT, image/*) whose picked content is
// copied into a file in the app's cache folder and handed to the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EasyImage {

    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x2d6c;

    private static final String KEY_FOLDER = "folder";
    private static final String KEY_TYPE = "type";

    public enum ImageSource {
        GALLERY
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        public Configuration setImagesFolderName(String folderName) {
            preferences(context).edit().putString(KEY_FOLDER, folderName).apply();
            return this;
        }
    }

    private EasyImage() {
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void openChooserWithGallery(androidx.fragment.app.Fragment fragment, String chooserTitle, int type) {
        preferences(fragment.requireContext()).edit().putInt(KEY_TYPE, type).apply();
        // The chooser offers only content pickers for images here, while EasyImage's
        // openChooserWithGallery also offers the camera.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        preferences(activity).edit().putInt(KEY_TYPE, type).apply();
        // As in the Fragment overload, no camera choice is offered, unlike EasyImage.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY) return;
        int type = preferences(activity).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) throw new IOException("No image picked");
            callbacks.onImagePicked(copyToFile(activity, uri), ImageSource.GALLERY, type);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(new Exception("Could not read the picked image", e), ImageSource.GALLERY, type);
        }
    }

    private static File copyToFile(Context context, Uri uri) throws IOException {
        File folder = new File(context.getCacheDir(), preferences(context).getString(KEY_FOLDER, "EasyImage"));
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(folder, "picked_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }
}
