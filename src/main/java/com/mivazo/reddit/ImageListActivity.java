/*
 * Shows a scrollable gallery of pictures from one subreddit, with vote, comment, save and login
 * actions for the picture currently selected. Loading runs through SyncService, which answers
 * through the DetachableResultReceiver held in State. onReceiveResult then splits the returned
 * strings into parallel per-picture lists that share one index and hands the URLs to ImageAdapter.
 * Voting, login and commenting run as background tasks whose onPostExecute updates those lists and
 * the views. Before child screens are opened, a "dontload" flag is written to shared preferences
 * so that onStart does not refetch and reset the gallery when the user comes back.
 */
package com.mivazo.reddit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the receiver for sync results through onReceiveResult and keeps all gallery state in the
 * fields below, which are read and written on the UI thread.
 */
public class ImageListActivity extends Activity implements DetachableResultReceiver.Receiver,
        OnClickListener {
    /**
     * Frame animation of the splash dialog; started when the splash appears and stopped before the
     * splash is dismissed.
     */
    private AnimationDrawable frameAnimation;
    /**
     * Folder on external storage that saveImage creates.
     */
    private File mPath = new File(Environment.getExternalStorageDirectory()
            + "/Reddit");
    /**
     * Display names and full paths that getDir fills in step with each other, starting from root.
     */
    private List<String> item = null;
    private List<String> path = null;
    private String root = "/mnt/sdcard/";
    private String mChosenFile;
    private static final int DIALOG_LOGIN = 1;
    private static final int DIALOG_SAVE = 2;
    private static final int DIALOG_COMMENT = 3;
    private static final int DIALOG_LOGOUT = 4;
    /**
     * Buffer of 8 * 1024 = 8192 bytes for reading picture streams.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private Setting mSetting;
    private State mState;
    private DefaultHttpClient mClient;
    private mygallery gallery;
    /**
     * picUrl, picTitle, picName, upVote, downVote, id and num_comments are parallel lists, so one
     * gallery position indexes all of them. onReceiveResult fills them in the same order, and
     * callers guard with a size check before they index.
     */
    private ArrayList<String> picUrl;
    private ArrayList<String> picTitle;
    private ArrayList<String> picName;
    private TextView mTextView;
    /**
     * Raw "@"-joined strings from the sync result bundle, kept until they are split into the
     * parallel lists.
     */
    private ArrayList<String> resultURLArray;
    private ArrayList<String> resultVOTEArray;
    private ArrayList<String> resultIDArray;
    private ArrayList<String> upVote;
    private ArrayList<String> downVote;
    private ArrayList<String> id;
    private ArrayList<String> num_comments;
    /**
     * Set only by the login dialog's OK button, so the automatic login in onResume finishes
     * without a success toast.
     */
    private boolean showToastForLogin;
    /**
     * Quality level passed to ImageAdapter; onStart maps the preference High/Medium/Low/Default to
     * 0/2/4/-1.
     */
    private int imageQuality;
    private String border;
    /**
     * Static, so other screens can read which subreddit is loaded; onStart sets it from
     * preferences.
     */
    public static String subReddit = null;
    /**
     * Index of the gallery item last reported by onItemSelected; the action handlers use it to
     * pick the picture they act on.
     */
    private int mCurrentPosition;
    private ImageView mUpVote;
    private ImageView mDownVote;
    private EditText mUsername;
    private EditText mPassword;
    private EditText mComment;
    private ProgressDialog mProgressDialog;
    private Dialog mSplashDialog;
    private ImageView splashImageView;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private RotateAnimation mAnimation;
    private TextView mUpVoteView;
    private TextView mDownVoteView;
    /**
     * Preferences file that holds only the "dontload" flag, which onStart reads and resets.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * currentUrl and currentId are static hand-offs, set just before webActivity or
     * ShowCommentsActivity is started.
     */
    public static String currentUrl = null;
    public static String currentId = null;
    /**
     * Each name serves both as a preferences file name and as a key; saved credentials live in the
     * file RPZUN under the keys RPZUN and RPZPD.
     */
    public static final String RPZUN = "RPZUN";
    public static final String RPZPD = "RPZPD";

    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Swipe sensitivity given to the gallery; onStart maps High/Medium/Low to 1/2/3.
     */
    private int slideSensitivity;
    /**
     * Maps a gallery position to 1 once a vote on that post succeeds; the vote buttons check it to
     * refuse a repeat vote, and onReceiveResult clears it because positions then refer to a new
     * page.
     */
    private TreeMap<Integer, Integer> tMap;
    private AdRequest adRequest;
    /**
     * The HTTP client is made once per activity instance and shared by the vote, login, comment
     * and logout calls, so session state stays with one client.
     */
    public ImageListActivity() {
        mClient = Common.getGzipHttpClient();
    }

    private String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below must run before setContentView, or the platform throws.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        System.out.println("oncreate");

        // Installs the menu layout factory before anything is inflated, because a LayoutInflater
        // accepts only one factory.
        setMenuBackground();
        mSplashDialog = new Dialog(this);
        mSplashDialog.setTitle("Loading. Please wait ...");
        mSplashDialog.setContentView(R.layout.splash);
        splashImageView = (ImageView) mSplashDialog
                .findViewById(R.id.SplashImageView);
        splashImageView.setBackgroundResource(R.drawable.flag);
        frameAnimation = (AnimationDrawable) splashImageView
                .getBackground();
        // Starting an AnimationDrawable before its view is attached has no effect, so the start is
        // posted to run after the dialog has laid out the view.
        splashImageView.post(new Runnable() {
     	     public void run() {
     	        frameAnimation.start();
     	     }
     	});
        // The splash cannot be cancelled; it is closed only by showImage, by an empty result in
        // onReceiveResult, or by the offline path of createIntent.
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();

        // These lists must exist before the receiver is registered below, because onReceiveResult
        // clears and fills them.
        resultURLArray = new ArrayList<String>();
        resultVOTEArray = new ArrayList<String>();
        resultIDArray = new ArrayList<String>();
        picUrl = new ArrayList<String>();
        picTitle = new ArrayList<String>();
        picName = new ArrayList<String>();
        upVote = new ArrayList<String>();
        downVote = new ArrayList<String>();
        id = new ArrayList<String>();
        num_comments = new ArrayList<String>();
        tMap = new TreeMap<Integer,Integer>();
        mState = new State();
        // Routes SyncService results to onReceiveResult on this activity.
        mState.mReceiver.setReceiver(this);
        setContentView(R.layout.imagelist);
        mTextView = (TextView) findViewById(R.id.title);
        mUpVoteView = (TextView) findViewById(R.id.up);
        mDownVoteView = (TextView) findViewById(R.id.down);
        mUpVote = (ImageView) findViewById(R.id.firstImage);
        mDownVote = (ImageView) findViewById(R.id.secondImage);
        mSetting = new Setting();
        // Creates the cookie sync singleton, which must exist before any
        // CookieSyncManager.getInstance call.
        CookieSyncManager.createInstance(getApplicationContext());
        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size is kept so loadPhoto can scale saved pictures to the display.
        mDisplayWidth = mWinMgr.getDefaultDisplay().getWidth();
        mDisplayHeight = mWinMgr.getDefaultDisplay().getHeight();
        // Spins the vote icon from 0 to 350 degrees around the pixel point (15, 15), one turn per
        // 700 ms, repeating until MyVoteTask.onPostExecute clears the animation.
        mAnimation = new RotateAnimation(0f, 350f, 15f, 15f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setDuration(700);
        gallery = (mygallery) findViewById(R.id.gallery);
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            // Updates the title, comment count and vote counts for the selected position. With 25
            // pictures, selecting position 24 triggers createIntent, so the next page replaces the
            // whole gallery.
            public void onItemSelected(AdapterView parent, View v, int position,
                    long id) {
                mTextView.setText(picTitle.get(position) + " (" + num_comments.get(position) + ")");
                mUpVoteView.setText(upVote.get(position));
                mDownVoteView.setText(downVote.get(position));
                mCurrentPosition = position;
                // If reached end of list, load the next list
                if (position == picUrl.size() - 1) {
                   createIntent();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {}

        });

        mUpVote.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Before the first result arrives picName is empty, so any position would be out
                // of range; the click is ignored.
                if (mCurrentPosition >= picName.size())
                    return;

                // A post already marked 1 in tMap gets a toast instead of a second vote request;
                // with no entry, the vote is sent straight away.
                if (tMap.get(mCurrentPosition) != null) {
                    int voted = tMap.get(mCurrentPosition);
                    if (voted != 1) {
                        mUpVote.startAnimation(mAnimation);
                        // The icon spins while the request runs. The task carries the post's name,
                        // direction 1 and the fixed subreddit argument "pics".
                        new MyVoteTask(picName.get(mCurrentPosition), 1, "pics").execute();
                    }
                    else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Vote for this post was registered already", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.LEFT | Gravity.TOP,0,0);
                        toast.show();
                    }
                } else {
                    mUpVote.startAnimation(mAnimation);
                    new MyVoteTask(picName.get(mCurrentPosition), 1, "pics").execute();
                }
            }
        });

        mDownVote.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same guard as the up-vote button: nothing happens until data is loaded.
                if (mCurrentPosition >= picName.size())
                    return;
                if (tMap.get(mCurrentPosition) != null) {
                    int voted = tMap.get(mCurrentPosition);
                    if (voted != 1) {
                        mDownVote.startAnimation(mAnimation);
                        // Direction -1 marks a down-vote; the toast sits at the top right to match
                        // the button side.
                        new MyVoteTask(picName.get(mCurrentPosition), -1, "pics").execute();
                    }
                    else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Vote for this post was registered already", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.RIGHT | Gravity.TOP,0,0);
                        toast.show();
                    }
                } else {
                    mDownVote.startAnimation(mAnimation);
                    new MyVoteTask(picName.get(mCurrentPosition), -1, "pics").execute();
                }

            }
        });

        // Tapping the title opens the comments screen for the current picture.
        mTextView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                callShowCommentsActivity();
            }
        });

        // Double taps on the gallery go to MyGestureDetector; returning true consumes the touch,
        // and false leaves it to the gallery for scrolling.
        gestureDetector = new GestureDetector(new MyGestureDetector(this));
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };
        gallery.setOnTouchListener(gestureListener);

        // Create the adView
	    adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
	    // The banner is added to the adLayout container and asked to load once; onDestroy releases
	    // it.
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.adLayout);
	    // Add the adView to it
	    layout.addView(adView);
	    // Initiate a generic request to load it with an ad
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);

    }
    /**
     * Required by the OnClickListener interface; each view has its own listener above.
     */
    public void onClick(View v) {}

    /**
     * Hides the title, both vote buttons and the gallery together.
     */
    public void hideAll() {
        mTextView.setVisibility(View.INVISIBLE);
        mUpVote.setVisibility(View.INVISIBLE);
        mDownVote.setVisibility(View.INVISIBLE);
        gallery.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows again the four views that hideAll hides.
     */
    public void showAll() {
        mTextView.setVisibility(View.VISIBLE);
        mUpVote.setVisibility(View.VISIBLE);
        mDownVote.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.VISIBLE);
    }

    /**
     * Back is intercepted and answered with a confirmation dialog; returning true consumes the
     * key, so the activity closes only through finish() on "Yes".
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(ImageListActivity.this).setIcon(
                    android.R.drawable.ic_dialog_alert).setTitle(R.string.quit)
                    .setMessage("Do you want to exit?").setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            }).setNegativeButton("No", null).show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    @Override
    protected void onStart() {
        // Runs on first start and each time the user returns. When "dontload" is true a child
        // screen was open, so the flag is reset and the loaded gallery is kept; otherwise
        // preferences are re-read and a fresh fetch starts.
        super.onStart();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean loadNotRequired = settings.getBoolean("dontload", false);
        if (!loadNotRequired) {
            // On a return the splash may be closed already, so it is reopened and its animation
            // restarted before loading.
            if (!mSplashDialog.isShowing()) {
                splashImageView.post(new Runnable() {
             	     public void run() {
             	        frameAnimation.start();
             	     }
             	});
                mSplashDialog.show();
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Preference.selection names which preference holds the subreddit; when it is null, or
            // holds an unknown name, the value is either "pics" or left as before.
            if (Preference.selection != null) {
                if (Preference.selection.equals("listPrefSFW")) {
                    subReddit = sp.getString("listPrefSFW", "pics");
                } else if (Preference.selection.equals("listPrefNSFW")) {
                    subReddit = sp.getString("listPrefNSFW", "nsfw");
                } else if (Preference.selection.equals("editPref")) {
                    subReddit = sp.getString("editPref", "pics");
                    // A custom name made only of spaces, or empty, falls back to "pics".
                    if (isWhitespace(subReddit))
                        subReddit = "pics";
                }
            } else {
                subReddit = "pics";
            }

            // Clears the stored "after" value before every fresh load.
            sp.edit().putString("after", null).commit();
            // Unmatched quality strings keep the default 2, the same value as "Medium".
            imageQuality = 2;
            String iq = sp.getString("imageQualityPref", "Medium");
            if (iq.equalsIgnoreCase("High"))
                imageQuality = 0;
            else if (iq.equalsIgnoreCase("Medium"))
                imageQuality = 2;
            else if (iq.equalsIgnoreCase("Low"))
                imageQuality = 4;
            else if (iq.equalsIgnoreCase("Default"))
                imageQuality = -1;

            // Unmatched sensitivity strings keep 2, the same value as "Medium".
            slideSensitivity = 2;
            String slide = sp.getString("slidePref", "Medium");
            if (slide.equalsIgnoreCase("High"))
                slideSensitivity = 1;
            else if (slide.equalsIgnoreCase("Medium"))
                slideSensitivity = 2;
            else if (slide.equalsIgnoreCase("Low"))
                slideSensitivity = 3;

            gallery.setSensitivity(slideSensitivity);

            border = sp.getString("borderPref", "Show");
            createIntent();
        } else {
            Editor editor = settings.edit();
            editor.putBoolean("dontload", false);
            editor.commit();
        }

    }

    /**
     * Returns true for an empty string, because the loop never runs, and for all-whitespace text;
     * returns false for null. Example: "  " gives true, while " a" returns false at index 1.
     */
    public static boolean isWhitespace(String str)
    {
        boolean result = false;
        if (str != null) {
            int sz = str.length();
            for (int i = 0; i < sz; i++) {
                if (Character.isWhitespace(str.charAt(i)) == false)
                    return result;
            }
            return true;
        }
        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Not logged in: credentials saved by a past MyLoginTask are read back and a silent login
        // is tried. An empty saved name means none was stored.
        if(!mSetting.isLoggedIn()) {
            SharedPreferences settings = getSharedPreferences(RPZUN, MODE_PRIVATE);
            String username = settings.getString(RPZUN, "");
            String password = settings.getString(RPZPD, "");
            if (username != "")
                new MyLoginTask(username, password).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the VM for a collection when the screen goes to the background; the VM may ignore
        // it.
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner view made in onCreate.
        adView.destroy();
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu comes from R.xml.appmenu; onPrepareOptionsMenu then sets which items are
        // visible.
        inflater.inflate(R.xml.appmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.showcomment:
                callShowCommentsActivity();
                break;
            case R.id.login:
                showDialog(DIALOG_LOGIN);
                break;
            case R.id.logout:
                // removeDialog drops the cached dialog so onCreateDialog runs again; the logout
                // itself happens there, so without this only the first choice would log out.
                removeDialog(DIALOG_LOGOUT);
                showDialog(DIALOG_LOGOUT);
                break;
            case R.id.save:
                callFileExploreActivity();
                break;
            case R.id.setting:
                callPrefActivity();
                break;
            case R.id.comment:
                // The comment dialog opens only when a picture is loaded at the current position.
                if (mCurrentPosition < picName.size())
                    showDialog(DIALOG_COMMENT);
                break;
            case R.id.help:
                callHelpActivity();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of login and logout is visible, following mSetting.isLoggedIn().
        if (mSetting.isLoggedIn()) {
            menu.findItem(R.id.login).setVisible(false);
            menu.findItem(R.id.logout).setVisible(true);
        } else {
            menu.findItem(R.id.login).setVisible(true);
            menu.findItem(R.id.logout).setVisible(false);
        }
        menu.findItem(R.id.save).setVisible(true);
        menu.findItem(R.id.setting).setVisible(true);
        menu.findItem(R.id.comment).setVisible(true);
        return true;
    }


	/**
	 * Sets "dontload" before leaving, so returning from help does not reload the gallery.
	 */
	public void callHelpActivity() {
		Intent i = new Intent(this, helpActivity.class);
		int requestCode = 0;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		Editor editor = settings.edit();
        editor.putBoolean("dontload", true);
        editor.commit();
        startActivityForResult(i, requestCode);
	}


	/**
	 * Up-votes the current picture without the repeat check or spinning icon the button path has.
	 */
	public void userVote() {
	    new MyVoteTask(picName.get(mCurrentPosition), 1, "pics").execute();
	}

    public void callPrefActivity() {
        Intent i = new Intent(this, Preference.class);
        int requestCode = 0;
        startActivityForResult(i, requestCode);
    }

    /**
     * A result code of 1 means the file browser returned a folder in the "CHOOSENFILE" extra;
     * saveFile writes the current picture there. Other codes, such as returning from preferences,
     * do nothing here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       if (resultCode == 1) {
           String s = data.getStringExtra("CHOOSENFILE");
           try {
               saveFile(s);
           } catch (IOException e) {
               e.printStackTrace();
           } catch (InterruptedException e) {
               e.printStackTrace();
           } catch (ExecutionException e) {
               e.printStackTrace();
           }
       }
    }

    /**
     * Guarded so the browser opens only when a picture exists to be saved; "dontload" keeps the
     * gallery in place on return.
     */
    public void callFileExploreActivity() {
        if (mCurrentPosition >= picUrl.size())
            return;
        Intent i = new Intent(this, FileExplore.class);
        int requestCode = 0;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("dontload", true);
        editor.commit();
        startActivityForResult(i, requestCode);
    }

    /**
     * The comment screen takes the post id from the static currentId rather than from an intent
     * extra, so it is set just before startActivity.
     */
    public void callShowCommentsActivity() {
        if (mCurrentPosition >= id.size())
            return;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("dontload", true);
        editor.commit();
        Intent i = new Intent(this, ShowCommentsActivity.class);
        currentId = id.get(mCurrentPosition);
        startActivity(i);
    }

    /**
     * Starts SyncService with the result receiver and, when a session cookie exists, the cookie;
     * results come back through onReceiveResult. With no network the splash is closed and an error
     * dialog finishes the activity.
     */
    public void createIntent() {
        if(isOnline()) {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
            // Receiver for the results sent back by the sync service
            intent.putExtra("com.google.android.iosched.extra.STATUS_RECEIVER", mState.mReceiver);

            if (mSetting.getRedditSessionCookie() != null){
                intent.putExtra("cookie", mSetting.getRedditSessionCookie().toString());
            }

            Toast.makeText(getApplicationContext(), "Loading r/" + subReddit, Toast.LENGTH_SHORT).show();

            startService(intent);
        }
        else {
            if (mSplashDialog.isShowing()) {
                frameAnimation.stop();
                mSplashDialog.dismiss();
            }
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("A connection failure has occurred. Please check your network settings.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show(); 
       }

    }

    /**
     * Swaps in white backgrounds and black 18-size text for items of the platform icon menu.
     * Returning null for every other tag name leaves those to normal inflation.
     */
    protected void setMenuBackground(){
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
                    try {
                        LayoutInflater li = getLayoutInflater();
                        final View view = li.createView( name, null, attrs );
                        // The styling is posted so it runs after the inflater has finished setting
                        // up the view from its attributes.
                        new Handler().post(new Runnable() {
                                public void run() {
                                    view.setBackgroundColor(Color.WHITE);
                                    ((TextView) view).setTextColor(Color.BLACK);
                                    ((TextView) view).setTextSize(18);
                                }
                        });
                        // If creating the view fails, both exceptions fall through to return null,
                        // so default inflation still runs.
                        return view;
                    } catch ( InflateException e ) {
                    } catch ( ClassNotFoundException e ) {
                    }
                }
                return null;
            }
        });
    }

    /**
     * True only when an active network exists and reports connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Only code 3 is handled. URL entries alternate: an even index holds "url@name" and an odd
     * index holds a title. So ["a.jpg@n1", "T1", "b.jpg@n2", "T2"] gives picUrl [a.jpg, b.jpg],
     * picName [n1, n2] and picTitle [T1, T2]. VOTE "12@3" gives up "12" and down "3", and ID
     * "x1@5" gives id "x1" with 5 comments.
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 3:
                // The old page is dropped entirely; tMap is cleared too because its positions
                // pointed into that page.
                resultURLArray.clear();
                resultVOTEArray.clear();
                resultIDArray.clear();
                picUrl.clear();
                picTitle.clear();
                picName.clear();
                upVote.clear();
                downVote.clear();
                id.clear();
                num_comments.clear();
                tMap.clear();
                // The three result fields now point to the lists inside the bundle; the clears
                // above acted on the previous lists.
                resultURLArray = resultData.getStringArrayList("URL");
                resultVOTEArray = resultData.getStringArrayList("VOTE");
                resultIDArray = resultData.getStringArrayList("ID");
                // An empty page closes the splash and suggests another subreddit; the gallery
                // keeps its old adapter, whose lists are now empty.
                if (resultURLArray.size() == 0) {
                    if (mSplashDialog.isShowing()) {
                        frameAnimation.stop();
                        mSplashDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "No images found in r/" + subReddit + " at this moment. Please select a different subreddit", Toast.LENGTH_LONG).show();
                }
                else {
                    int i;
                    for (i = 0; i < resultURLArray.size(); i++) {
                        if (i % 2 == 0) {
                            String s[] = resultURLArray.get(i).split("@");
                            picUrl.add(s[0]);
                            picName.add(s[1]);
                        } else {
                            picTitle.add(resultURLArray.get(i));
                        }
                    }
                    for (i = 0; i < resultVOTEArray.size(); i++) {
                        String s[] = resultVOTEArray.get(i).split("@");
                        upVote.add(s[0]);
                        downVote.add(s[1]);
                    }
                    for (i = 0; i < resultIDArray.size(); i++) {
                        String s[] = resultIDArray.get(i).split("@");
                        id.add(s[0]);
                        num_comments.add(s[1]);
                    }
    
                    // Runs only after all parallel lists are filled, so the adapter and
                    // onItemSelected see matching sizes.
                    showImage();
                }
                break;
        }
    }
    /**
     * A new adapter replaces the gallery content, and its selection starts over at the first
     * picture.
     */
    public void showImage() {
        if (mSplashDialog.isShowing()) {
            frameAnimation.stop();
            mSplashDialog.dismiss();
        }
        gallery.setAdapter(new ImageAdapter(this, picUrl, imageQuality, border));
    }

    /**
     * Creates the Reddit folder, then shows the DIALOG_SAVE dialog.
     */
    public void saveImage() {
        mPath.mkdir();
        showDialog(DIALOG_SAVE);
    }

    /**
     * Runs the download and write on a new thread so the UI stays responsive, with a spinner that
     * cannot be cancelled. The URL is read now, so swiping during the download does not change
     * which picture is saved.
     */
    public void saveFile(final String path) throws IOException,
            InterruptedException, ExecutionException {

        mProgressDialog = new ProgressDialog(ImageListActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        final String url = picUrl.get(mCurrentPosition);
        Thread t = new Thread() {
            public void run() {
                boolean written = false;
                try {
                    String fileName = url;
                    String[] arr = fileName.split("/");
                    for (int i = 0; i < arr.length; i++) {
                        if (i == arr.length - 1) {
                            fileName = arr[i];
                        }
                    }
                    Bitmap bp = loadPhoto(new URL(url));
                    File file = new File(path, fileName);
                    OutputStream fOut = new FileOutputStream(file);
                    // The picture is always re-encoded as JPEG at quality 85 after scaling,
                    // whatever the source format.
                    bp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    written = true;
                    // Adds the written file to the device media store so gallery apps can list it.
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            file.getAbsolutePath(), file.getName(),
                            file.getName());
                } catch (Exception e) {
                    // The picture is saved once its file is written; the media index is extra.
                    if (!written) runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Could not save the picture", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs after success and failure alike: the spinner closes and "dontload" is
                // reset, since the browser left it set to true.
                mProgressDialog.dismiss();
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                Editor editor = settings.edit();
                editor.putBoolean("dontload", false);
                editor.commit();

            }
        };

        t.start();
    }

    /**
     * Decodes the whole stream, then scales the picture to the display width and 100 pixels less
     * than the display height, for example 480 x 700 on a 480 x 800 screen. The unscaled bitmap is
     * recycled so only the scaled copy stays in memory.
     */
    public Bitmap loadPhoto(URL url) throws IOException {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);
            final BitmapFactory.Options o = new BitmapFactory.Options();

            bitmap = BitmapFactory.decodeStream(in, null, o);
            Bitmap b2 = Bitmap.createScaledBitmap(bitmap, mDisplayWidth, mDisplayHeight-100,
                        true);
             bitmap.recycle();
             return b2;
        } finally {
            // The stream is closed on every exit, including when decoding throws.
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Fills item and path with the entries of root. When dirPath differs from root, the lists
     * start with root itself and "../" (which maps to root's parent). Directory names get a
     * trailing "/". If the File for root reports length 0, root switches to "/mnt/" first.
     */
    private void getDir(String dirPath) {
        item = new ArrayList<String>();
        path = new ArrayList<String>();
        File f = new File(root);
        if (f.length() == 0) {
            root = "/mnt/";
            f = new File(root);
        }
        File[] files = f.listFiles();

        if (!dirPath.equals(root)) {

            item.add(root);
            path.add(root);

            item.add("../");
            path.add(f.getParent());

        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            path.add(file.getPath());
            if (file.isDirectory())
                item.add(file.getName() + "/");
            else
                item.add(file.getName());
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater factory;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View textEntryView;
        switch (id) {
        case DIALOG_LOGIN:
            factory = LayoutInflater.from(this);
            textEntryView = factory.inflate(R.layout.alert_dialog_text_entry,
                    null);
            mUsername = (EditText) textEntryView.findViewById(R.id.username_edit);
            mPassword = (EditText) textEntryView.findViewById(R.id.password_edit);
            dialog = new AlertDialog.Builder(this).setTitle("Login to reddit")
                    .setView(textEntryView).setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Marks this as a manual login so MyLoginTask shows a success
                                    // toast; both fields are cleared after the task is created, so
                                    // the dialog opens empty next time.
                                    showToastForLogin = true;
                                    new MyLoginTask(mUsername.getText()
                                    .toString().trim(), mPassword.getText().toString()).execute();
                                    mUsername.setText("");
                                    mPassword.setText("");
                                }

                            }).setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            mUsername.setText("");
                                            mPassword.setText("");
                                        }
                    }).create();
            break;

        case DIALOG_SAVE:
            dialog = builder.show();
            break;

        case DIALOG_COMMENT:
            factory = LayoutInflater.from(this);
            textEntryView = factory.inflate(R.layout.comment_dialog,
                    null);
            mComment = (EditText) textEntryView.findViewById(R.id.comment);
            dialog = new AlertDialog.Builder(this).setTitle("Write your comment")
                    .setView(textEntryView).setPositiveButton("save",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // The comment goes to the post at mCurrentPosition at the
                                    // moment "save" is pressed, with the text trimmed.
                                    new MyCommentTask(picName
                                    .get(mCurrentPosition), -1, "pics")
                                            .execute(mComment.getText()
                                                    .toString().trim());
                                }

                            }).setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                        }
                    }).create();
            break;

        case DIALOG_LOGOUT:
            // Logout runs while the dialog is built; the onOptionsItemSelected path removes the
            // cached dialog first, so each logout choice reaches this code.
            Common.doLogout(mSetting, mClient, getApplicationContext());
            mSetting.reset();
            mSetting.setLoggedIn(false);
            dialog = new AlertDialog.Builder(this).setMessage("Logged out successfully").setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                    }).create();
            break;

        default:
                dialog = builder.show();
        }
        return dialog;
    }


    /**
     * Holds the result receiver. Its Handler is built on the thread that creates State, which is
     * the UI thread in onCreate, so results arrive there.
     */
    private static class State {
        public DetachableResultReceiver mReceiver;
        public State() {
            mReceiver = new DetachableResultReceiver(new Handler());
        }
    }

    /**
     * Votes on one post by its name and updates the counts when the request ends.
     */
    private class MyVoteTask extends VoteTask {

        private String _mTargetThingInfo;
        private int _mPreviousScore;
        private Boolean _mPreviousLikes;
        private int mDirection;
        public MyVoteTask(String thingInfo, int direction, String subreddit) {
            super(thingInfo, direction, subreddit, getApplicationContext(), mSetting, mClient);
            _mTargetThingInfo = thingInfo;
            mDirection = direction;
        }

        @Override
        public void onPreExecute() {
        }

        /**
         * Finds the post again by name, because the user may have swiped, or a new page may have
         * replaced the lists, while the request ran.
         */
        @Override
        public void onPostExecute(Boolean success) {
            // The voted post, wherever the user has swiped meanwhile; gone if a new page replaced it.
            int position = picName.indexOf(_mTargetThingInfo);
            // A successful vote marks the position in tMap and stores the new count; the visible
            // count changes only if that post is still selected.
            if (success && position >= 0) {
                if (mDirection == 1) {
                    tMap.put(position, 1);
                    int num = Integer.parseInt(upVote.get(position)) + 1;
                    String upText = Integer.toString(num);
                    if (position == mCurrentPosition) mUpVoteView.setText(upText);
                    upVote.set(position, upText);
                }
                else {
                    tMap.put(position, 1);
                    int num = Integer.parseInt(downVote.get(position)) - 1;
                    String downText = Integer.toString(num);
                    if (position == mCurrentPosition) mDownVoteView.setText(downText);
                    downVote.set(position, downText);
                }
            } else if (!success) {
                Toast toast =  Toast.makeText(_mContext, "You must login to vote", Toast.LENGTH_LONG);
                if (mDirection == 1)
                    toast.setGravity(Gravity.LEFT | Gravity.TOP,0,0);
                else
                    toast.setGravity(Gravity.RIGHT | Gravity.TOP,0,0);
                toast.show();
            }
            // Clearing the animation stops the endless spin started by the click, whatever the
            // outcome.
            mUpVote.setAnimation(null);
            mDownVote.setAnimation(null);

        }

    }

    /**
     * Logs in and, on success, writes the same name and password to the RPZUN preferences that
     * onResume reads on later starts.
     */
    private class MyLoginTask extends LoginTask {
        private String mUser, mPass;

        public MyLoginTask(String username, String password) {
            super(username, password, mSetting, mClient, getApplicationContext());
            mUser = username;
            mPass = password;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                mSetting.setLoggedIn(true);
                if (showToastForLogin) {
                    Toast toast =  Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG);
                    toast.show();
                    showToastForLogin = false;
                }
                SharedPreferences settings = getSharedPreferences(RPZUN, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(RPZUN, mUser);
                editor.putString(RPZPD, mPass);
                editor.commit();
            } else {
                    Toast toast =  Toast.makeText(getApplicationContext(), "Invalid username/password", Toast.LENGTH_LONG);
                    toast.show();
            }
        }
    }

    /**
     * Posts a comment on the post named by thingInfo.
     */
    private class MyCommentTask extends CommentReply {

        private String _mTargetThingInfo;
        private int _mPreviousScore;
        private Boolean _mPreviousLikes;
        public MyCommentTask(String thingInfo, int direction, String subreddit) {
            super(thingInfo, subreddit, mSetting, mClient);
            _mTargetThingInfo = thingInfo;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(String success) {
            // A null result is read as failure: the message says to log in when no session exists,
            // and otherwise says the user submitted too fast.
            if (success != null) {
                mComment.setText(" ");
                Toast toast =  Toast.makeText(getApplicationContext(), "Your comment is posted", Toast.LENGTH_LONG);
                toast.show();
            } else {
                if (!mSetting.isLoggedIn()) {
                    Toast toast = Toast.makeText(getApplicationContext(), "You must login to post comments", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(getApplicationContext(), "You are trying to submit too fast. Try again in a few minutes.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }


    /**
     * A double tap stores the current picture's URL in currentUrl, sets "dontload" and opens
     * webActivity. Returning true marks the event as handled.
     */
    class MyGestureDetector extends SimpleOnGestureListener {

        private Context mContext;
        public MyGestureDetector(Context context)
        {
            mContext = context;
        }

        @Override
        public boolean onDoubleTap (MotionEvent ev) {
            Log.d("onLongPress", ev.toString());
            currentUrl = picUrl.get(mCurrentPosition);
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            Editor editor = settings.edit();
            editor.putBoolean("dontload", true);
            editor.commit();
            startActivity(new Intent(mContext, webActivity.class));
            return true;
       }
    }

    /**
     * Handles a double tap by logging it and reporting it consumed.
     */
    class LearnGestureListener extends SimpleOnGestureListener {
        public boolean onDoubleTap (MotionEvent ev) {
            Log.d("onLongPress", ev.toString());
            return true;
        }
    }

    /**
     * Does the same fetch, decode and scale as loadPhoto, but catches IOException. When opening or
     * reading the stream fails, it returns the unscaled bitmap, which is null if nothing was
     * decoded.
     */
    private class LoadPhoto extends UserTask<URL, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(URL... params) throws IOException {
            Bitmap bitmap = null;
            InputStream in = null;
            BufferedOutputStream out = null;
            URL url = params[0];
            try {
                in = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);
                final BitmapFactory.Options o = new BitmapFactory.Options();

                bitmap = BitmapFactory.decodeStream(in, null, o);
                Bitmap b2 = Bitmap.createScaledBitmap(bitmap, mDisplayWidth, mDisplayHeight-100,
                            true);
                 bitmap.recycle();
                 return b2;
            } catch (IOException e) {
            } finally {
                closeStream(in);
                closeStream(out);
            }
            return bitmap;
        }

    }

    /**
     * Null-safe close that ignores errors, so cleanup in finally blocks never throws over the
     * first exception.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

}
