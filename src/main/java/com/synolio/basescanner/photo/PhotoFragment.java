/*
 * Lets the user get a photo from the camera or the gallery, shows it in a frame and hands it to
 * the host activity. A button press goes through checkPermissionAndRun, which either requests the
 * needed permission or starts the camera or gallery intent. Request code 0 means camera and 1
 * means gallery for both permission and activity results, so onRequestPermissionsResult and
 * onActivityResult route on the same number. Results are decoded at reduced size into photo,
 * turned upright from EXIF by showPhoto, and passed to the host through PhotoSelectionListener
 * when Done is pressed. photoPath links createImageUri to the camera result and is saved across
 * recreation.
 */
package com.synolio.basescanner.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.synolio.lie_detector.R;

import java.io.File;
import java.io.IOException;

public class PhotoFragment extends Fragment {
    private ImageView cameraButton;
    private ImageView albumButton;
    private ImageView photoView;
    private ImageView polaroidView;
    /**
     * Path of the file the camera writes to; set by createImageUri and read when the camera result
     * arrives.
     */
    private String photoPath = "";
    PhotoSelectionListener listener;
    /**
     * Decoded, possibly rotated image; null before any decode and after one that fails, and
     * DoneClickListener passes whatever it holds.
     */
    Bitmap photo = null;
    /**
     * Shared press feedback for the three button listeners, fading from full to 30% opacity.
     */
    AlphaAnimation clickAnimation = new AlphaAnimation(1F, .3F);
    /**
     * Its 2000 ms duration is set in showPhoto before each start.
     */
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(0F, 1F);

    private View rootView;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Kept so a camera result that arrives after the activity is recreated finds its file.
        savedInstanceState.putString("photoPath", photoPath);
    }

    /**
     * The result's size comes from the rotated bounds, so a 90 or 270 degree turn swaps width and
     * height, e.g. 1000x750 becomes 750x1000; filtering is on for smoother edges.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, nothing happens and no feedback is shown.
        if (cameraIntent.resolveActivity(getActivity().getPackageManager())!=null) {
            // createImageUri also sets photoPath, which onActivityResult needs once the camera app
            // has written the full picture to that URI.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            startActivityForResult(cameraIntent, 0);
        }
    }

    private void showPhoto(String fileName){
        // An image that could not be decoded leaves the buttons up, so another can be picked.
        if (photo == null)
            return;
        // Stays -1 if the file has no orientation tag; that value matches none of the cases below
        // and leaves the bitmap as decoded.
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(fileName);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    -1);
            // Only plain 90, 180 and 270 degree rotations are undone; mirrored orientations keep
            // the bitmap unchanged.
            if(orientation!= ExifInterface.ORIENTATION_NORMAL) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    photo = rotateBitmap(photo, 90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    photo = rotateBitmap(photo, 180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    photo = rotateBitmap(photo, 270);
                }
            }
            photo = Bitmap.createScaledBitmap(photo, photo.getWidth(), photo.getHeight(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even after a failure above, such as unreadable EXIF, so the buttons still hide.
        cameraButton.setVisibility(View.INVISIBLE);
        albumButton.setVisibility(View.INVISIBLE);
        photoView.setImageBitmap(photo);
        polaroidView.setVisibility(View.VISIBLE);

        fadeInAnimation.setDuration(2000);
        photoView.startAnimation(fadeInAnimation);
    }

    private Uri createImageUri(){
        File imagePath = null;
        try {
            File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdir();
            // A fixed name, so each capture replaces the previous file; createNewFile does not
            // fail when the file already exists.
            imagePath = new File(dir, "image.jpg");
            imagePath.createNewFile();
        } catch (IOException ignored) {}

        if(Build.VERSION.SDK_INT>23) {
            photoPath = imagePath.getAbsolutePath();
            return FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider), imagePath);
        }
        photoPath = imagePath.getPath();
        return Uri.fromFile(imagePath);
    }

    private void bindViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screen_height = metrics.heightPixels;
        int screen_width = metrics.widthPixels;

        polaroidView = rootView.findViewById(R.id.imgPolaroid);
        ViewGroup.LayoutParams imageLayParm = polaroidView.getLayoutParams();
        // The frame takes half the screen width and a third of its height, and the photo is inset
        // from it by a thirteenth of each screen dimension. On 1080x1920 that gives a 540x640
        // frame and, with integer division (83 and 147), a 457x493 photo.
        imageLayParm.width = screen_width / 2;
        imageLayParm.height = screen_height / 3;
        polaroidView.setLayoutParams(imageLayParm);

        photoView = rootView.findViewById(R.id.imgPhoto);
        ViewGroup.LayoutParams photoLayParm = photoView.getLayoutParams();
        photoLayParm.width = imageLayParm.width - screen_width / 13;
        photoLayParm.height = imageLayParm.height - screen_height / 13;
        photoView.setLayoutParams(photoLayParm);

        cameraButton = rootView.findViewById(R.id.btnTakePhoto);
        cameraButton.setOnClickListener(new CameraClickListener(this));

        albumButton = rootView.findViewById(R.id.btnPhotoAlbum);
        albumButton.setOnClickListener(new AlbumClickListener(this));

        ImageView okButton = rootView.findViewById(R.id.btnDone);
        okButton.setOnClickListener(new DoneClickListener(this));
    }

    /**
     * Maps request 0 to CAMERA and 1 to READ_EXTERNAL_STORAGE. The same code is the permission
     * request code, so a grant reaches onRequestPermissionsResult and starts the same action; if
     * already granted, the action runs at once.
     */
    void checkPermissionAndRun(int request) {
        String permission = "";
        switch (request) {
            case 0:
                permission = Manifest.permission.CAMERA;
                break;
            case 1:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
        }
        if (ContextCompat.checkSelfPermission(getActivity(),permission) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{permission}, request);
        else
            switch (request) {
                case 0:
                    launchCamera();
                    break;
                case 1:
                    pickFromGallery();
                    break;
            }
    }

    /**
     * Wrapped in a chooser titled Choose a Photo; request code 1 routes the result to the gallery
     * branch of onActivityResult.
     */
    private void pickFromGallery() {
        Intent intent_gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent_gallery.setType("image/*");
        Intent picker = Intent.createChooser(intent_gallery, "Choose a Photo");
        startActivityForResult(picker, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.frag_photo_picker, container, false);
        if (savedInstanceState != null)
            photoPath = savedInstanceState.getString("photoPath", "");
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request 1 or 0 does anything; a cancelled pick or capture leaves the
        // current photo and buttons as they are.
        String filePath = "";
        if (resultCode == Activity.RESULT_OK && requestCode == 1 ) {
            if(data !=null && data.getData()!=null) {

                Uri photoUri = data.getData();
                // Asks the content provider for the DATA column, a file path, because both
                // decoding and showPhoto's EXIF read work from a path rather than from the URI.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor_photo = getActivity().getContentResolver().query(photoUri, filePathColumn, null, null, null);
                if(cursor_photo!=null) {
                    if (cursor_photo.moveToFirst()) {
                        int columnIndex = cursor_photo.getColumnIndex(
                                filePathColumn[0]);
                        // If several rows come back, the path from the last one is kept.
                        do {
                            filePath = cursor_photo.getString(columnIndex);
                        } while (cursor_photo.moveToNext());
                    }
                    cursor_photo.close();

                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    // inSampleSize 4 decodes a quarter of the width and height, e.g. a 4000x3000
                    // image as 1000x750, a sixteenth of the pixels.
                    bfOptions.inSampleSize = 4;
                    photo = BitmapFactory.decodeFile(filePath, bfOptions);
                    showPhoto(filePath);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 0 ) {
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inSampleSize = 4;
            // The camera app wrote the full image to photoPath through EXTRA_OUTPUT, so the intent
            // data is not used here.
            photo = BitmapFactory.decodeFile(photoPath, bfOptions);
            showPhoto(photoPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // One permission is asked at a time, so only the first result is checked; a denial, or an
        // empty array from a cancelled request, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode){
                case 0:
                    launchCamera();
                    break;
                case 1:
                    pickFromGallery();
                    break;
            }
        }
    }

    /**
     * Both onAttach(Activity) and onAttach(Context) require the host to implement PhotoSelectionListener, and
     * fail with ClassCastException otherwise.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // This listener is what DoneClickListener calls with the current photo.
            listener = (PhotoSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PhotoSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Listener");
        }
    }

    /**
     * Implemented by the host activity to receive the bitmap when Done is pressed.
     */
    public interface PhotoSelectionListener{
        void onPhotoSelected(Bitmap img);
    }
}
