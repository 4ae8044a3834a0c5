/*
 * Runs the start screen. It shows the app name in a custom font, loads a native ad that replaces
 * the logo once loaded, fetches a JSON list of other apps over HTTP to fill a horizontal list, and
 * preloads an interstitial ad. Buttons lead to MainActivity, MyAlbumActivity or the store listing.
 * On newer Android versions the start button first checks storage and audio permissions.
 * MainActivity is then reached directly, after the interstitial closes, or after the permission
 * result returns. Parsed apps reach the UI thread through the handler, which only acts on a
 * successful parse that yielded at least one app.
 */
package dj.name.mixer.djnamemixer.SplashPackage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dj.name.mixer.djnamemixer.ClassPackage.MainActivity;
import dj.name.mixer.djnamemixer.ClassPackage.MyAlbumActivity;
import dj.name.mixer.djnamemixer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own native ad listener, so the callbacks below receive the load result of nativeAd.
 */
public class Splash_Page extends AppCompatActivity implements NativeAdListener {

    TextView appNameView;
    LinearLayout nativeAdContainer, logoLayout, startButton, albumButton, rateButton,
            adsLayout;
    RecyclerView serviceRecycler;
    Typeface appTypeface;
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    /**
     * These colors are assigned in initAds and read by showNativeAd, so initAds must run before
     * any render.
     */
    private int backgroundColor, titleColor, buttonColor, descriptionColor, primaryColor;
    private NativeAdView.Type adType = NativeAdView.Type.HEIGHT_300;
    private final NativeAdViewAttributes adAttributes = new NativeAdViewAttributes();
    // 1: app list parsed, 2: invalid JSON, 3: missing response
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An absent or empty details array still sends message 1; this size check
                    // keeps the list hidden in that case.
                    if (apps.size() > 0) {
                        showApps();
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Filled by the background parsing thread, then handed by reference to the adapter in
     * showApps.
     */
    ArrayList<AppInfo> apps = new ArrayList<>();
    private AppListAdapter adapter;

    /**
     * True only when write storage, read storage and record audio are all granted; a single
     * missing grant sends the start button down the request path.
     */
    private boolean hasStoragePermissions() {

        int result0 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        return (result0 == PackageManager.PERMISSION_GRANTED) && (result1 == PackageManager.PERMISSION_GRANTED) && (result2 == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermissions() {

        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        // Request code 1 is the value onRequestPermissionsResult switches on, and the array order
        // (write, read, record) matches the three grantResults indexes checked there.
        ActivityCompat.requestPermissions(this, permissions, 1);

    }


    private void showNativeAd() {

        // Nothing is rendered until the ad has actually loaded; onAdLoaded is the normal caller.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }

        nativeAdContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps a repeated render from stacking ad views, and the logo is hidden
        // because the ad takes its place.
        nativeAdContainer.removeAllViews();
        logoLayout.setVisibility(View.GONE);

        adAttributes.setBackgroundColor(backgroundColor);
        adAttributes.setTitleTextColor(titleColor);
        adAttributes.setDescriptionTextColor(descriptionColor);
        adAttributes.setButtonBorderColor(buttonColor);
        adAttributes.setButtonTextColor(buttonColor);

        View adView = NativeAdView.render(this, nativeAd, adType, adAttributes);

        nativeAdContainer.addView(adView, 0);

        nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
    }


    private void showApps() {
        adsLayout.setVisibility(View.VISIBLE);
        adapter = new AppListAdapter(apps);
        serviceRecycler.setAdapter(adapter);

    }


    /**
     * Creates nativeAd, which onAdLoaded compares against, and sets the render colors. loadAd
     * starts an asynchronous request whose outcome arrives through this activity's listener
     * methods.
     */
    protected void initAds() {

        primaryColor = Color.BLACK;
        backgroundColor = Color.DKGRAY;
        titleColor = Color.WHITE;
        buttonColor = Color.GREEN;
        descriptionColor = Color.WHITE;

        nativeAd = new NativeAd(this, getString(R.string.fb_native));

        nativeAd.setAdListener(this);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_HASH"); // Demo Ads

        nativeAd.loadAd();


    }


    /**
     * Issues a GET through a new Volley queue. Volley delivers the response on the main thread,
     * and parsing is moved to a separate thread so that a large body does not block the UI.
     */
    public void loadApps() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://www.apps.example/utilityapps/utilityappstore.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    Log.d("JSON", "JSON");
                                    // A response without a details key still counts as success,
                                    // with no apps added.
                                    if (jsonObject.has("details")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("details");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject addDetails = jsonArray.getJSONObject(i);
                                            // If any of the three keys is missing, getString
                                            // throws JSONException and the loop stops. Apps added
                                            // before that stay in the list, but message 2 is sent
                                            // instead of 1, so the list is not shown.
                                            String name = addDetails.getString("apps_name");
                                            String image = addDetails.getString("app_icon");
                                            String links = addDetails.getString("app_links");
                                            AppInfo appInfo = new AppInfo(name, image, links);
                                            apps.add(appInfo);
                                        }

                                    }
                                    handler.sendEmptyMessage(1);
                                } catch (JSONException e) {
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    handler.sendEmptyMessage(3);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only printed; the app list then stays hidden.
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("JSON", "getParams");

                return params;
            }
        };
        // Each attempt waits up to 90000 ms (90 seconds) before timing out; the retry count and
        // backoff use Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(stringRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);

        nativeAdContainer = findViewById(R.id.native_fb);
        logoLayout = findViewById(R.id.lin_logo);
        startButton = findViewById(R.id.rec_photo);
        albumButton = findViewById(R.id.rec_album);
        rateButton = findViewById(R.id.rate);
        appNameView = findViewById(R.id.app_name);
        appTypeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Bold.ttf");
        appNameView.setTypeface(appTypeface);
        adsLayout = findViewById(R.id.linear_ads);
        serviceRecycler = findViewById(R.id.recy_service);
        // Horizontal layout, so the fetched apps scroll sideways in one row.
        serviceRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        // Both requests start here, after every view above is bound; their results arrive later
        // through onAdLoaded and the handler.
        initAds();
        loadApps();



        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_Interstitial));
        // Preloaded so that it may be ready by the time the start button is pressed.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial for the next start click, then opens MainActivity, so
                // closing the ad is what completes the start action.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                Intent intent = new Intent(Splash_Page.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Above Lollipop, permissions are checked at runtime. A first click with any
                // permission missing only requests them; MainActivity then opens from
                // onRequestPermissionsResult once all three are granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

                    if (!hasStoragePermissions()) {
                        requestStoragePermissions();
                    }

                    else {

                        // With a loaded interstitial, MainActivity is opened later from
                        // onAdClosed; otherwise it opens right away.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent intent = new Intent(Splash_Page.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                } else {
                    // Older versions skip the permission check and go straight to the ad or to
                    // MainActivity.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(Splash_Page.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }


            }
        });


        albumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Splash_Page.this, MyAlbumActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tries the store app's market scheme for this package first; if no app handles
                // it, the catch falls back to the web listing for the same package.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());

                Intent GoToMarket = new Intent(android.content.Intent.ACTION_VIEW, uri);
                // The flags keep the store screen out of this task's history and open it as a
                // separate document task.
                GoToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(GoToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });


    }


    @Override
    public void onAdLoaded(Ad ad) {
        System.out.println("AD==1");
        // Ignores callbacks for any ad object other than the one created in initAds.
        if (nativeAd == null || nativeAd != ad) {
            return;
        } else {
            showNativeAd();
        }

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        System.out.println("AD==2");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Load errors are only printed, so the logo stays visible in place of the ad.
        System.out.println("AD==3" + adError.getErrorMessage());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                // All three grants are required, and grantResults follows the order of the array
                // sent by requestStoragePermissions.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Splash_Page.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else {

                    // Any denial leaves the user on this screen; the next start click runs the
                    // request again.
                    Toast.makeText(Splash_Page.this, "Permission Denied, You cannot access Write External Storage.", Toast.LENGTH_SHORT).show();

                }
                break;
        }

    }
}
