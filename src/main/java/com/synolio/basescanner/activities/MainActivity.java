/*
 * Runs the single screen of a two-outcome photo scanner. The start button either opens a photo
 * picker fragment or, when readyToScan is set, starts a scan: the needle and scanner arm sweep,
 * swingNeedle turns the needle toward side 1 or 2, and showSide recolors the screen and plays a
 * voice clip for that side. The chosen side is kept in needleSide. The volume keys or the menu can
 * set it during a scan, and swingNeedle picks one at random when it is still 0. Helper classes in
 * this package, such as animation listeners, runnables and ScanCompletionListener, call back into
 * the package-private members. A scan is ended by onScanComplete, PostScanRunnable or the fallback
 * branches of showSide and swingNeedle, each clearing scanning and re-enabling the buttons.
 */
package com.synolio.basescanner.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.synolio.basescanner.ConnectivityUtil;
import com.synolio.basescanner.notify.MessageDialog;
import com.synolio.basescanner.notify.RateDialog;
import com.synolio.basescanner.notify.SharePhotoDialog;
import com.synolio.basescanner.photo.PhotoFragment;
import com.synolio.lie_detector.R;
import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the photo picker, rate dialog and share dialog listener interfaces, so those
 * components report back here through onPhotoSelected, onRate, onShare and the overridden
 * showInterstitial.
 */
public class MainActivity extends AppCompatActivity implements PhotoFragment.PhotoSelectionListener,
        RateDialog.RateDialogListener, SharePhotoDialog.SharePhotoDialogListener {

    private InterstitialAd interstitialAd;
    /**
     * Filled in bindViews with the save, reset, facebook, twitter and start buttons.
     * setButtonsEnabled toggles every entry together, so a view not added here stays clickable
     * during a scan.
     */
    private ArrayList<ImageView> buttons = new ArrayList<>();
    /**
     * Raised once per resetScan, so it counts picker openings; shouldShowRatePrompt uses it to
     * offer rating on every third one.
     */
    private int scanCount;
    private ConstraintLayout rootLayout;
    ImageView startButton;
    private ImageView needle;
    ImageView photo;
    ImageView polaroid;
    Toolbar toolbar;

    SharedPreferences prefs;
    private ImageView scannerArm;

    AlphaAnimation fadeAnimation = new AlphaAnimation(1,0.3f);
    AlphaAnimation blinkAnimation = new AlphaAnimation(1,0.3f);

    /**
     * True from onStartPressed until the scan ends; while it is set, onKeyDown consumes every key
     * press.
     */
    boolean scanning;
    /**
     * Decides which branch onStartPressed takes; both resetScan and the scan start clear it.
     */
    boolean readyToScan;
    /**
     * 0 means no side chosen yet, 1 is the left result and 2 the right. swingNeedle also
     * accepts 3 and 4 as wider swings. showSide ends the scan for anything but 1 or 2.
     */
    int needleSide;
    /**
     * Follows onResume and onPause so the end-of-scan code opens a dialog only while the activity
     * is in the foreground.
     */
    boolean resumed;
    /**
     * Set by the first onPhotoSelected call; while it is set, further selections schedule nothing.
     */
    boolean photoCaptured;


    private MediaPlayer mediaPlayer;
    /**
     * Round-robin indexes from 0 to 2 that choose which of three clip variants plays next for each
     * sound group; playSound advances and wraps them.
     */
    private int doneSoundIndex;
    private int leftSoundIndex;
    private int pickerSoundIndex;
    private int rightSoundIndex;

    /**
     * Each value selects one branch of the switch in playSound.
     */
    final static int INTRO_SOUND = 0;
    final static int PICKER_START_SOUND = 1;
    final static int PICKER_DONE_SOUND = 2;
    final static int SCAN_SOUND = 3;
    final static int SCAN_VOICE_SOUND = 4;
    final static int RESET_SOUND = 5;
    final static int SAVE_SOUND = 6;
    final static int FACEBOOK_SOUND = 7;
    final static int TWITTER_SOUND = 8;

    /**
     * Also used as the permission request code, which onRequestPermissionsResult checks before
     * saving.
     */
    final static int MODE_SAVE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Private preferences file holding the app's flags: IsFirstGo, isPressScanShown,
        // non_personalized, inEU, isRated and the recordingLeft and recordingRight choices.
        prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // Views must be bound before the later steps, which touch the layout, buttons and ad
        // banner container.
        bindViews();
        // Only builds the interstitial object; the ad itself is requested at each scan start in
        // requestInterstitialAd.
        loadInterstitial();
        showFirstRunIntro();
        requestAdConsent();
        setupBlinkAnimation();
        // Plays intro_1 until isPressScanShown is stored, and one of two alternates at random
        // after that.
        playSound(INTRO_SOUND);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // During a scan every key is consumed, back included. Volume down forces side 1 and volume
        // up side 2 for the coming needle swing; other keys change nothing.
        if(scanning) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                needleSide = 1;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                needleSide = 2;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            // Menu choices set the side the same way the volume keys do. Cancel returns to 0,
            // which lets swingNeedle pick at random.
            case R.id.go_left:
                needleSide=1;
                break;
            case R.id.go_right:
                needleSide=2;
                break;
            case R.id.cancel:
                needleSide=0;
                break;
            case R.id.more_apps:
                // hasInternet shows its own message when offline, so the store search is simply
                // skipped in that case.
                if(hasInternet()) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast toast = Toast.makeText(this, "Unable to open", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            case R.id.privacy:
                showPrivacyOptions();
                break;
            case R.id.info:
                new MessageDialog(this, getString(R.string.intro_message));
                break;
            default:
                break;
        }

        // Returning the superclass result lets default handling run for every item, including the
        // ones handled above.
        return super.onOptionsItemSelected(item);
    }

     @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         // Saves only when the first requested permission was granted and the request code is
         // MODE_SAVE, the code requestStoragePermission passes.
         if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == MODE_SAVE) {
            saveToAlbum();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPhotoSelected(Bitmap bitmap) {
        // The flag keeps a second selection from scheduling another ScanResultRunnable; the
        // Handler runs it 2 seconds later on the thread that called here.
        if(!photoCaptured) {
            photoCaptured = true;
            new Handler().postDelayed(new ScanResultRunnable(this, bitmap), 2000);
        }
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.rootLayout);
        needle = findViewById(R.id.imgNeedle);
        // Keeps the display awake for as long as the needle view is shown.
        needle.setKeepScreenOn(true);
        scannerArm = findViewById(R.id.imgScannerArm);
        int h, w;
        // Sizes come from the full display metrics. On a 1080x1920 screen the polaroid is 540x640
        // and the photo 457x493 (540-83 and 640-147 in integer division), leaving a margin for the
        // frame.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        h = metrics.heightPixels;
        w = metrics.widthPixels;
        ViewGroup.LayoutParams params;
        polaroid = findViewById(R.id.imgPolaroid);
        params = polaroid.getLayoutParams();
        params.width = w / 2;
        params.height = h / 3;
        polaroid.setLayoutParams(params);
        photo = findViewById(R.id.imgPhoto);
        params = photo.getLayoutParams();
        params.width = (w / 2) - (w / 13);
        params.height = (h / 3) - (h / 13);
        photo.setLayoutParams(params);
        ImageView saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new SaveButtonListener(this));
        ImageView resetButton = findViewById(R.id.btnReset);
        resetButton.setOnClickListener(new ResetButtonListener(this));
        ImageView facebookButton = findViewById(R.id.btnFacebook);
        facebookButton.setOnClickListener(new FacebookButtonListener(this));
        ImageView twitterButton = findViewById(R.id.btnTwitter);
        twitterButton.setOnClickListener(new TwitterButtonListener(this));
        startButton = findViewById(R.id.btnStart);
        startButton.setOnClickListener(new StartButtonListener(this));
        buttons.add(saveButton);
        buttons.add(resetButton);
        buttons.add(facebookButton);
        buttons.add(twitterButton);
        buttons.add(startButton);
    }

    /**
     * Save the scan to the device album.
     */
    private void saveToAlbum() {
        try {

            // The root layout must already be measured, since a zero width or height makes
            // Bitmap.createBitmap throw, which ends in the catch below.
            Bitmap bitmap = captureScanBitmap();
            if(bitmap!=null && !bitmap.isRecycled()) {

                // Writes to a folder named after the app at the top of shared external storage,
                // which needs WRITE_EXTERNAL_STORAGE; requestStoragePermission obtains it before
                // calling here.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/");
                if (!file.exists()) {
                    file.mkdirs();
                }

                String title = "SavedScan";
                // The number is the folder's entry count plus one, raised past any name already
                // taken; a folder with 4 entries gives SavedScan5.jpg unless that file exists.
                int number = file.list().length + 1;
                while (new File(file, title + number + ".jpg").exists())
                    number++;
                title = title + number;
                file = new File(file, String.format("%s.jpg", title));

                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    // compress reports a failed write, such as a full disk, by returning false.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream))
                        throw new IOException("not written");
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                // Registering the path with MediaStore makes the file appear in gallery apps; the
                // DATA column carries its absolute path.
                ContentValues content = new ContentValues(3);
                content.put(MediaStore.Images.Media.TITLE, title);
                content.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                content.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);

                Toast toast = Toast.makeText(this, "Saved to album", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        catch (Exception e) {
            Toast toast = Toast.makeText(this, "Error: not saved", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    public void onStartPressed() {
        // With readyToScan set the press starts the scan; otherwise it resets the screen and opens
        // the photo picker.
        if(readyToScan) {
            readyToScan = false;
            scanning = true;
            // The interstitial is requested now so it can load during the scan and be shown later
            // through showInterstitial.
            requestInterstitialAd();
            blinkAnimation.cancel();
            startButton.setImageResource(R.drawable.btn_start);
            // Buttons stay disabled until the scan ends, in showSide, swingNeedle,
            // onScanComplete or PostScanRunnable.
            setButtonsEnabled(false);
            playSound(SCAN_SOUND);
            // The lit arm image is swapped back to the plain one in swingNeedle.
            scannerArm.setImageResource(R.drawable.scanner_arm_lit);
            animatePhotoScan();
        }
        else
        {
            resetScan();
            playSound(PICKER_START_SOUND);
            // The picker is added under the tag fragPhotoPicker, so removeFragment can find it by
            // that tag.
            PhotoFragment frag = new PhotoFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frag_container, frag, "fragPhotoPicker");
            transaction.commit();
        }
    }

    public void resetScan() {
        startButton.setImageResource(R.drawable.btn_start);
        blinkAnimation.cancel();
        polaroid.setBackgroundResource(R.drawable.polaroid_plain);
        polaroid.setVisibility(View.INVISIBLE);
        photo.setImageBitmap(null);
        rootLayout.setBackgroundResource(R.drawable.background_neutral);
        // Rotating to 0 without a listener returns the needle to upright with no
        // SecondAnimationEndListener, so no end-of-swing handling runs.
        rotateNeedle(0, false);
        // Counting here ties the rate prompt to picker openings rather than to finished scans.
        scanCount++;
        readyToScan = false;
    }

    private void setupBlinkAnimation() {
        // Fades between full and 0.3 alpha every 2 seconds, reversing endlessly until cancel is
        // called in onStartPressed or resetScan.
        blinkAnimation.setDuration(2000);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
    }

    final void initCrashlytics() {
      // Starts crash reporting; requestAdConsent calls it directly only below KitKat.
      Fabric.with(this, new Crashlytics());
    }

    final void loadBannerAd() {
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        LinearLayout layout = findViewById(R.id.layoutAdBanner);
        // A smart banner sizes itself to the screen width; it is added to layoutAdBanner before
        // its request is made.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        layout.addView(adView);
        // Users who chose non-personalized ads get the npa=1 network extra on the request;
        // everyone else gets a plain request.
        if (prefs.getBoolean("non_personalized",false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adView.loadAd(builder.build());
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Loads a new interstitial ad, non-personalized if the user chose so.
     */
    private void requestInterstitialAd() {
        AdRequest request;
        if (prefs.getBoolean("non_personalized",false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = builder.build();
        } else {
            request = new AdRequest.Builder().build();
        }
        // Depends on the object built in loadInterstitial; each scan start issues a fresh load.
        interstitialAd.loadAd(request);
    }

    /*
       * Sets the root layout background and the polaroid frame
       * for the chosen side and plays the voice for that side.
       */
    final void showSide() {
        // Needle sides 1 and 2 set both drawables. Any other value ends the scan and re-enables
        // the buttons, and the ids stay 0, which clears both backgrounds below.
        int resId = 0;
        int polaroidResId = 0;
        switch(needleSide) {
            case 1:
                resId = R.drawable.background_left;
                polaroidResId = R.drawable.polaroid_left;
                break;
            case 2:
                resId = R.drawable.background_right;
                polaroidResId = R.drawable.polaroid_right;
                break;
            default:
                scanning = false;
                setButtonsEnabled(true);
                break;
        }
        rootLayout.setBackgroundResource(resId);
        polaroid.setBackgroundResource(polaroidResId);

        // playSound reads needleSide to choose the left or right voice, so it has to run before
        // the reset below. When a built-in clip plays, its completion ends the scan through
        // ScanCompletionListener.
        playSound(SCAN_VOICE_SOUND);
        // Clearing the side means the next scan starts with no choice made unless a key or menu
        // item sets one.
        needleSide = 0;
    }

    /**
     * Plays the appropriate sound depending on the activity.
     * @param mode the int flag representing the sound to play
     */
     void playSound(int mode) {

        // Only one MediaPlayer clip plays at a time; a new sound stops and releases the previous one.
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // resId stays 0 when no built-in clip applies, as for a voice with no side 1 or 2 or a
        // recorded voice file, and the check further down then skips MediaPlayer.
        int resId = 0;
        boolean isComplete = false;
        switch(mode) {
            case INTRO_SOUND:
                if (prefs.getBoolean("isPressScanShown", false))
                    if (new Random().nextInt(2) == 0)
                        resId = R.raw.intro_2;
                    else
                        resId = R.raw.intro_3;
                else
                    resId = R.raw.intro_1;
                break;
            case PICKER_START_SOUND:
                // Example: with pickerSoundIndex 2 this plays start_3, the index reaches 3 and
                // wraps to 0, and the next call plays start_1.
                switch (pickerSoundIndex) {
                    case 0:
                        resId = R.raw.photo_picker_start_1;
                        break;
                    case 1:
                        resId = R.raw.photo_picker_start_2;
                        break;
                    default:
                        resId = R.raw.photo_picker_start_3;
                        break;
                }
                pickerSoundIndex += 1;
                if (pickerSoundIndex == 3)
                    pickerSoundIndex = 0;
                break;
            case PICKER_DONE_SOUND:
                switch (doneSoundIndex) {
                    case 0:
                        resId = R.raw.photo_picker_done_1;
                        break;
                    case 1:
                        resId = R.raw.photo_picker_done_2;
                        break;
                    default:
                        resId = R.raw.photo_picker_done_3;
                        break;
                }
                doneSoundIndex += 1;
                if (doneSoundIndex == 3)
                    doneSoundIndex = 0;
                break;
            case RESET_SOUND:
                resId = R.raw.reset;
                break;
            case SCAN_SOUND:
                resId = R.raw.scan_sound;
                break;
            case SCAN_VOICE_SOUND:
                switch (needleSide) {
                    case 1:
                        // A stored recordingLeft flag swaps the stock clip for the user file
                        // recordingLeft.3gp played through SoundPool. That path leaves resId at 0,
                        // so no ScanCompletionListener is attached here.
                        if(prefs.getBoolean("recordingLeft",false))
                            playSoundFile("/recordingLeft.3gp");
                        else {
                            switch (leftSoundIndex) {
                                case 0:
                                    resId = R.raw.left_1;
                                    break;
                                case 1:
                                    resId = R.raw.left_2;
                                    break;
                                default:
                                    resId = R.raw.left_3;
                                    break;
                            }
                            leftSoundIndex += 1;
                            if (leftSoundIndex == 3)
                                leftSoundIndex = 0;
                        }
                        // isComplete marks the side's voice as the clip whose end finishes the
                        // scan.
                        isComplete = true;
                        break;
                    case 2:
                        if(prefs.getBoolean("recordingRight",false))
                            playSoundFile("/recordingRight.3gp");
                        else {
                            switch (rightSoundIndex) {
                                case 0:
                                    resId = R.raw.right_1;
                                    break;
                                case 1:
                                    resId = R.raw.right_2;
                                    break;
                                default:
                                    resId = R.raw.right_3;
                                    break;
                            }
                            rightSoundIndex += 1;
                            if (rightSoundIndex == 3)
                                rightSoundIndex = 0;
                        }
                        isComplete = true;
                        break;
                }
                break;
            case SAVE_SOUND:
                resId = R.raw.save;
                break;
            case FACEBOOK_SOUND:
                resId = R.raw.facebook;
                break;
            case TWITTER_SOUND:
                resId = R.raw.twitter;
                break;
        }
        if( resId > 0) {
            // MediaPlayer.create returns null when the resource can't be prepared; then nothing
            // plays and no completion listener is attached.
            mediaPlayer = MediaPlayer.create(this, resId);
            if (mediaPlayer != null) {
                mediaPlayer.start();
                if(isComplete)
                    mediaPlayer.setOnCompletionListener(new ScanCompletionListener(this));
            }
        }
    }

    @TargetApi(21)
    protected void playSoundFile(String fileName) {
        SoundPool soundPool ;
        // API 21 and later build the pool from AudioAttributes; older versions use the older
        // constructor with up to 5 streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setUsage(AudioAttributes.USAGE_GAME);
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();

        } else {
            //noinspection all
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // The file lies in the app's internal files directory, so fileName must begin with a
        // slash, as the names passed by playSound do.
        final String filePath = getFilesDir() + fileName;
        // load works asynchronously; SoundLoadListener is given this sound's id and is notified
        // when loading ends.
        int soundId = soundPool.load(filePath,0);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this,soundId));
    }

    private void animatePhotoScan() {
        // Moves the views down by half the parent's height over 5 seconds, then reverses once, so
        // the sweep lasts 10 seconds and ends back at the start.
        Animation anim = new TranslateAnimation(  Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.5f);
        anim.setDuration(5000);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new LinearInterpolator());
        needle.startAnimation(anim);
        scannerArm.startAnimation(anim);
        needle.startAnimation(anim);
        scannerArm.startAnimation(anim);
        // FirstAnimationEndListener is notified when the shared animation ends.
        anim.setAnimationListener(new FirstAnimationEndListener(this));

    }

     final void swingNeedle() {
        // With no side forced by a key or menu choice, nextInt(2)+1 gives 1 or 2 with equal
        // chance.
        if (needleSide == 0)
            needleSide = new Random().nextInt(2) + 1;
        float degrees = 0;
        scannerArm.setImageResource(R.drawable.scanner_arm);
        // Sides 1 and 2 tilt the needle 20 degrees left or right, and 3 and 4 tilt it 25. Any
        // other value ends the scan without a swing.
        switch (needleSide) {
            case 1:
                degrees = -20;
                break;
            case 2:
                degrees = 20;
                break;
            case 3:
                degrees = -25;
                break;
            case 4:
                degrees = 25;
                break;
            default:
                scanning = false;
                setButtonsEnabled(true);
                return;
        }
        // The animated rotation attaches SecondAnimationEndListener, which is notified when the
        // swing ends.
        rotateNeedle(degrees, true);
    }

    private void rotateNeedle(float degrees,boolean isAnimate) {
        // Pivots at the horizontal centre of the needle's bottom edge, in pixels, so it turns like
        // a gauge hand. Each call starts from 0 degrees, not from the last angle.
        RotateAnimation anim  = new RotateAnimation(0,degrees, RotateAnimation.ABSOLUTE, needle.getWidth()/2, RotateAnimation.ABSOLUTE, needle.getHeight());
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        // fillAfter holds the final angle once the animation ends; without it the needle would
        // spring back upright.
        anim.setFillAfter(true);
        needle.startAnimation(anim);
        if(isAnimate)
            anim.setAnimationListener(new SecondAnimationEndListener(this));
    }

    void setButtonsEnabled(boolean isEnabled) {
        // Affects only the views in buttons; menu items and volume keys stay active.
        for(ImageView image : buttons)
            image.setEnabled(isEnabled);
    }

    /**
     * Removes the fragment with the given tag, if it is shown.
     */
    void removeFragment(String tag) {
        // Does nothing when no fragment has the tag; the removal is committed asynchronously.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    public Bitmap captureScanBitmap() {
        // Draws the whole root layout, with background, polaroid and needle, into a newly
        // allocated ARGB_8888 bitmap of the layout's current size.
        Bitmap b = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        rootLayout.draw(c);
        return b;
    }

    /**
     * @return whether or not a user is connected to a network
     */
    private boolean hasInternet() {
        // When offline it shows a message dialog before returning false, so callers need no
        // message of their own.
        if(ConnectivityUtil.isConnected(this))
            return true;
        new MessageDialog(this,"Please connect to the internet to perform this action");
        return false;
    }

    final void showConsentDialog() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The wording depends on the stored non_personalized choice; each of the three buttons
        // gets a listener holding the ConsentInformation instance.
        builder.setTitle("This free app is supported by ads")
                .setMessage(prefs.getBoolean("non_personalized",false)?
                        "Can we use your data to show you relevant ads & for analytics? Completely close the app for any changes to take effect."
                        :"Can we continue to use your data to show you relevant ads & for analytics? Completely close the app for any changes to take effect.")
                .setNeutralButton("Revoke consent", new UnknownConsentListener(this,consentInformation))
                .setPositiveButton("Yes, see relevant ads", new PersonalizedConsentListener(this,consentInformation))
                .setNegativeButton("No, see less relevant ads", new NonPersonalizedConsentListener(this,consentInformation));
        // Dismissing the dialog by cancelling it calls none of the three listeners.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Saves the current scan image, then after 3 seconds re-enables
     * the buttons and shows the rate or share dialog.
     */
    final void saveThenFinishScan() {
        // Does the same end work as onScanComplete, except that only the save happens now and the
        // rest is delayed.
        saveImageToFile();
        new Handler().postDelayed(new PostScanRunnable(this), 3000);
    }

    /**
     * Requests the ad consent info; on older devices loads the
     * banner ad and crash reporting directly.
     */
    private void requestAdConsent() {
        // The consent lookup runs only on KitKat and later; ConsentInfoCallback receives the
        // consent instance and a preferences editor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            String[] gdprIds = { getString(R.string.gdpr_id) };
            final SharedPreferences.Editor editor = prefs.edit();
            consentInformation.requestConsentInfoUpdate(gdprIds, new ConsentInfoCallback(this,consentInformation,editor));
        }
        else
        {
            loadBannerAd();
            initCrashlytics();
        }
    }

    private void showFirstRunIntro() {
        // IsFirstGo defaults to false, so this runs only until the flag is saved; apply writes it
        // in the background.
        if(!prefs.getBoolean("IsFirstGo", false))
        {
            // OverlayRunnable runs half a second later, after the intro dialog below has been
            // opened.
            new Handler().postDelayed(new OverlayRunnable(this), 500);
            new MessageDialog(this, getString(R.string.intro_message));
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IsFirstGo", true);
            editor.apply();
        }
    }

    @Override
    public void showInterstitial() {
        // Shows nothing if the load started at scan start has not finished.
        if(interstitialAd.isLoaded())
            interstitialAd.show();
    }

    private void loadInterstitial() {
        // Only the object and its unit id are set; no request is made until requestInterstitialAd.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    final void onScanComplete() {
        // The share image is written before any dialog opens, so onShare finds the current scan.
        scanning = false;
        saveImageToFile();
        setButtonsEnabled(true);
        if(!isFinishing()){
            // resumed follows onResume and onPause, so no dialog opens while the activity is
            // finishing or in the background.
            if(resumed) {
                if (shouldShowRatePrompt())
                    new RateDialog(this);
                else
                    new SharePhotoDialog(this);
            }
        }
    }

    /**
     * @return Whether the rate prompt should be shown: only if the user
     * is connected to the internet, has not rated yet and on every 3rd scan.
     */
    final boolean shouldShowRatePrompt() {
        // Example: scanCount 3 or 6, with a connection and no isRated flag, gives true. scanCount
        // 0 or 4, or any count after onRate, gives false, and the share dialog opens instead.
        return ConnectivityUtil.isConnected(this) && scanCount !=0 && scanCount % 3 == 0 && !prefs.getBoolean("isRated", false);
    }
    /**
     * Saves the current scan bitmap to a file. This is the image
     * sent when the user chooses to share it.
     */
    private void saveImageToFile() {
        try {
            // Uses the app's own external Pictures folder and always the name image.png, so each
            // scan overwrites the last; getShareImageUri points at this same file.
            File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            path.mkdirs();
            FileOutputStream stream = new FileOutputStream(path + "/image.png");
            try {
                Bitmap bitmap = captureScanBitmap();
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the permission needed for the given mode, or saves
     * to the album right away if it is already granted.
     * @param mode the flag int representing the requested action
     */
    final void requestStoragePermission(int mode) {
        // MODE_SAVE is the only mode mapped to a permission.
        String permissionString = "";
        switch(mode)
        {
            case MODE_SAVE:
                permissionString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
        }
        int permission = ContextCompat.checkSelfPermission(this,
                permissionString);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The mode is passed as the request code so onRequestPermissionsResult can resume the
            // save once access is granted.
            ActivityCompat.requestPermissions(this,
                    new String[] { permissionString }, mode
            );
        }
        else if (mode == MODE_SAVE)
            saveToAlbum();
    }


    private void showPrivacyOptions() {
        // Users flagged inEU choose between the policy and the ad settings; others go straight to
        // the privacy policy page.
        if(prefs.getBoolean("inEU",false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Privacy")
                    .setMessage("Please choose")
                    .setPositiveButton("Show Privacy Policy", new PrivacyPolicyListener(this))
                    .setNeutralButton("Show advert settings", new AdvertSettingsListener(this));
            builder.show();
        }
        else {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast toast = Toast.makeText(this, "Unable to open", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Opens Facebook either in the app or on the web depending
     * on whether the user has the app installed.
     */
    final void openFacebook() {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = facebookLink(this);
        facebookIntent.setData(Uri.parse(facebookUrl));
        // Starts only when some activity can handle the link; otherwise the press does nothing.
        if (facebookIntent.resolveActivity(getPackageManager()) != null)
            startActivity(facebookIntent);
    }

    /**
     * @return the app link if user has Facebook installed, else the web url
     */
    private String facebookLink(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the app is not installed, which
            // selects the web URL below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                //newer versions of fb app, open the facebook web url
                return "fb://facewebmodal/f?href=" + getString(R.string.facebook_url);
            } else {
                //older versions of fb app, open page
                return "fb://page/" + getString(R.string.facebook_page_id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            //fb app not installed, open the web url
            return getString(R.string.facebook_url);
        }
    }

    /**
     * Opens in the mobile app if user has Twitter installed
     * or opens in the web if the user does not have Twitter.
     */
    final void openTwitter() {
        Intent twitterIntent;
        try {
            // Used only to test whether the app is installed; any exception falls back to the web
            // URL.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse (getString(R.string.twitter_app_url)));
            twitterIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (Exception e){
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_web_url)));
        }
        // Same guard as in openFacebook: nothing starts when no activity handles the intent.
        if (twitterIntent.resolveActivity(getPackageManager()) != null)
            startActivity(twitterIntent);
    }

    @Override
    public void onShare() {
        // Sends image.png through a chooser; the file holds the screen saved by saveImageToFile
        // when the scan ended.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        // A content URI is passed because file URIs handed to other apps are rejected from Android
        // 7.0 on.
        sendIntent.putExtra(Intent.EXTRA_STREAM, getShareImageUri());
        startActivity(Intent.createChooser(sendIntent, "Share Image"));
    }

    /**
     * @return the content provider uri of the shared image file
     */
    private Uri getShareImageUri() {
        File imagePath = null;
        try {
            File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // createNewFile leaves an existing file untouched, so a saved scan is kept; it only
            // creates an empty file when none exists.
            picturesDir.mkdir();
            imagePath = new File(picturesDir, "image.png");
            imagePath.createNewFile();
        } catch (IOException e) {
            Toast toast = Toast.makeText(this, "Error", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(this, getString(R.string.file_provider), imagePath);
    }

    /**
     * Marks the app as rated and opens the rating page.
     */
    @Override
    public void onRate() {
        // isRated is stored before the page opens, so the rate prompt stops appearing even if
        // opening fails.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRated", true);
        editor.apply();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.rate_address)));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(this, "Unable to open", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
