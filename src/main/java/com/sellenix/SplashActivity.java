/*
 * Shows a fading logo with a spinner and, when a network is available, starts loading an
 * interstitial ad and asks the web service (through RestClient) for this app's config, keyed by
 * package name and network country. A successful response is cached still encrypted in
 * SecurePreferences and then decrypted by Decrypt. On failure the cached copy is used instead, or
 * the built-in localConfig when nothing is cached. The decrypted values go to CreateAppConfig,
 * which builds an AppConfig, saves the interstitial unit for the next launch, may show the ad
 * after a 3.5 s wait, and then opens MainActivity with the config and finishes. When offline, or
 * when the built-in config cannot be decrypted, a dialog is shown that closes the activity.
 */
package com.sellenix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created in onCreate only on the online path. Its ad unit comes from the backup saved by
     * SetBkpAd on an earlier launch, so when GetBkpAd returns null no ad is requested and
     * CreateAppConfig's delayed check finds it not loaded.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set only on the online path. hello, LocalPostHello and PostHello all use it, so none of them
     * may run before onCreate assigns it.
     */
    RestClient MyRestClient;
    /**
     * Encrypted built-in config, passed through Decrypt when the web service call fails and no
     * earlier response is cached.
     */
    String localConfig ="7503be04062b8b0485b82c0e4f0b0e85cdccd9b42660740e0db60e6ea34e88a2c9212bb86154d3c49401c6339af7e4f89511259d8006a3d29bde0973c5231016b0bba2673574cff7ef6da9095705ac1830271a478473ec8f798b8241148dd4e5dad5e8e1dbaccd2b764e9c6f7434216fa3c7a087540789ce0caed9171217f34422315009f1f05aafa240f15b071b246001d26a50863440d2bd6655dc7fb535563bf5e6af08ca070898f2b4c7c5883995e5905e5f910634ff7869937336259ef71ae0976b5899fde598aa330d7f5feba59a163a2af964ee96e6c6895eba716ec47fdd76dfa4530b1db0898460f0e508b9aa7d82353f0e814236cf77bcb0b90ae2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ImageView logoimage = (ImageView) findViewById(R.id.logo);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        logoimage.startAnimation(myFadeInAnimation);
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // ISO code of the registered mobile network's country, such as "us". It can be empty, for
        // example on a device with no cellular network.
        String countryCodeValue = tm.getNetworkCountryIso();
        String countryCode ="";
        try
        {
            // The encoded bytes are discarded. The call only decides between passing
            // countryCodeValue through unchanged and taking the "unk" branch if UTF-8 were
            // unsupported.
            countryCodeValue.getBytes("UTF-8");
            countryCode = countryCodeValue;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            countryCode = "unk";
        }
        // An empty country is sent to the service as "unk".
        if(countryCode.isEmpty()){
            countryCode = "unk";
        }
        progress.setIndeterminate(true);
        progress.setVisibility(View.VISIBLE);
        // Offline launches skip both the ad and the config request. They only show the dialog,
        // which finishes the activity.
        if (checkInternet()){
            mInterstitialAd = new InterstitialAd(this);
            // The unit stored by the previous launch lets the ad load during the config request,
            // before this launch's config is known.
            String  bkp_ad = GetBkpAd();
            if(bkp_ad != null){
                mInterstitialAd.setAdUnitId(bkp_ad);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);}
            // Must exist before hello, whose callbacks use it to read config values.
            MyRestClient = new RestClient();
            // Calling the webservice to get app config.
            hello(getApplicationContext().getPackageName(), countryCode);

        }
        else
        {
            internet_down_dialog();
        }
    }

    /**
     * The callback runs after onCreate has returned, so the config arrives later. Success caches
     * the raw body and parses it. Failure reuses the last cached body, or localConfig when none is
     * cached.
     */
    public  void hello(String packagename, String countryCode)
    {
        MyRestClient.APICONTROL.hello(packagename,countryCode, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement s, Response response) {
                // Reads the raw response bytes rather than the parsed JsonElement, so the exact
                // encrypted text can be cached and decrypted. The bytes are decoded with the
                // platform default charset.
                String strObj = new String(((TypedByteArray) response.getBody()).getBytes());
                // Cached before decryption, so even a body that later fails to decrypt replaces
                // the earlier cache entry.
                AddToPrefs(strObj);//SAVE IN SHARED PREFS
                PostHello(strObj);
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                retrofitError.printStackTrace();
                // The body stored by AddToPrefs on the last successful call, still encrypted.
                // PostHello decrypts it the same way as a fresh response.
                String strObj = GetPrefs();
                if(strObj == null || strObj.isEmpty()) //NO DATA IN SHARED PREFS?
                {
                    // IF SOMEHOW USER HAS STILL NOT HIS DATA, LETS SHOW HIM LOCAL DATA
                    LocalPostHello(localConfig);
                }
                else
                {
                    PostHello(strObj);
                }
            }
        });

    }

    /**
     * Runs only when neither the network nor the cache supplied a config. It reads just the ad
     * units and virality, so more-apps and the menu items stay unset.
     */
    public void LocalPostHello(String data)
    {

        String strObj = Decrypt(data);
        // A null result means decryption or URL decoding threw inside Decrypt, so the server-down
        // dialog is shown instead.
        if(strObj == null || strObj.isEmpty())
        {
            Log.e("ERROR","CANNOT UNSEE");
            Start_DownDialog();
        }
        else
        {
            Random rand = new Random();
            // A coin flip on each launch. When it comes up true, banner and interstitial are read
            // from the AdmobBanner1/AdmobInterstitial1 keys instead, while Virality comes from the
            // same key either way.
            boolean useAlternateUnits = rand.nextBoolean();
            String AdmobBanner = MyRestClient.GetValue(strObj,"AdmobBanner");
            String AdmobInterstitial = MyRestClient.GetValue(strObj,"AdmobInterstitial");
            String Virality = MyRestClient.GetValue(strObj,"Virality");


            // Randomly pick the alternative ad units
            if(useAlternateUnits)
            {
                AdmobBanner = MyRestClient.GetValue(strObj,"AdmobBanner1");
                AdmobInterstitial = MyRestClient.GetValue(strObj,"AdmobInterstitial1");
            }

            // The nulls make CreateAppConfig turn more apps off and leave all three menu items
            // unset.
            CreateAppConfig(AdmobBanner, AdmobInterstitial,Virality,null,null,null,null,null,null,null);


        }

    }

    /**
     * Decrypts a server or cached body. If that yields nothing, it tries a second built-in config
     * holding only ad and virality values. If that also fails, it returns without calling
     * CreateAppConfig, so MainActivity is not started from here.
     */
    public void PostHello(String data)
    {

        String strObj = Decrypt(data);
        if(strObj == null || strObj.isEmpty())
        {
            String fallbackConfig = "7503be04062b8b0485b82c0e4f0b0e85efeaff931187223e63508fb838fcfbc875139310221f99caf84812d9544dec0dd3b2ec12d04305fbaae19deb9f78fe37f1114a3c58aadcc19aa4f6ed0e29d64859829d29ce6574ae0f407e9251b2cb97ffc1450cc644290bde24192d98209f57e353a4ca39c5860ce4450ddaa0144c71009196c6acd89ff4d5312a22519db031";
            strObj = Decrypt(fallbackConfig);
            if(strObj == null || strObj.isEmpty())
            {
                return;
            }
            else
            {
                String AdmobBanner = MyRestClient.GetValue(strObj,"AdmobBanner");
                String AdmobInterstitial = MyRestClient.GetValue(strObj,"AdmobInterstitial");
                String Virality = MyRestClient.GetValue(strObj,"Virality");
                CreateAppConfig(AdmobBanner, AdmobInterstitial,Virality,null,null,null,null,null,null,null);
            }

        }
        else
        {
            // Each key is looked up in the decrypted text by RestClient.GetValue. Whatever it
            // returns for a missing key is passed on, and CreateAppConfig treats null or empty as
            // off.
            String AdmobBanner = MyRestClient.GetValue(strObj,"AdmobBanner");
            String AdmobInterstitial = MyRestClient.GetValue(strObj,"AdmobInterstitial");
            String Virality = MyRestClient.GetValue(strObj,"Virality");
            String MoreAppsUrl = MyRestClient.GetValue(strObj,"MoreAppsUrl");
            String MenuItem1Text = MyRestClient.GetValue(strObj,"item1_text");
            String MenuItem2Text = MyRestClient.GetValue(strObj,"item2_text");
            String MenuItem3Text = MyRestClient.GetValue(strObj,"item3_text");
            String MenuItem1Url = MyRestClient.GetValue(strObj,"item1_url");
            String MenuItem2Url = MyRestClient.GetValue(strObj,"item2_url");
            String MenuItem3Url = MyRestClient.GetValue(strObj,"item3_url");
            CreateAppConfig(AdmobBanner, AdmobInterstitial,Virality, MoreAppsUrl,MenuItem1Text,MenuItem2Text,MenuItem3Text,MenuItem1Url,MenuItem2Url,MenuItem3Url);


        }

    }

    /**
     * A value counts as present when it is non-null and non-empty; for Virality and MoreAppsUrl it
     * must also not be "0". After building the config, this either waits and shows the
     * interstitial before PassToActivity or calls PassToActivity directly.
     */
    public void CreateAppConfig(String AdmobBanner,String AdmobInterstitial,String Virality, String MoreAppsUrl,String MenuItem1Text,String MenuItem2Text,String MenuItem3Text,String MenuItem1Url,String MenuItem2Url,String MenuItem3Url){
        // Check if we need to show admob banner
        final AppConfig CurrentConfig = new AppConfig();
        if(AdmobBanner != null && !AdmobBanner.isEmpty())
        {
            CurrentConfig.setHasAdmobBanner(true);
            CurrentConfig.setAdmobBanner(AdmobBanner);
        }
        else
        {
            CurrentConfig.setHasAdmobBanner(false);
        }
        // Check if we need to show admob interstitial
        if(AdmobInterstitial != null && !AdmobInterstitial.isEmpty())
        {
            CurrentConfig.setHasAdmobInterstitial(true);
            CurrentConfig.setAdmobInterstitial(AdmobInterstitial);
            // Saved so the next launch's onCreate can start loading this unit before the service
            // answers.
            SetBkpAd(AdmobInterstitial); //sET BACKUP AD for admob

        }else{
            CurrentConfig.setHasAdmobInterstitial(false);
        }

        // Check if we need to show share button
        if(Virality != null && !Virality.isEmpty() && !Virality.equalsIgnoreCase("0"))
        {
            if(Virality.equalsIgnoreCase("1"))
            {
                CurrentConfig.setHasVirality(true);
            }
        }
        else
        {
            CurrentConfig.setHasVirality(false);
        }
        // Check if we need to show more apps button
        if(MoreAppsUrl != null && !MoreAppsUrl.isEmpty() && !MoreAppsUrl.equalsIgnoreCase("0"))
        {
            CurrentConfig.setHasMoreApps(true);
            CurrentConfig.setMoreAppsUrl(MoreAppsUrl);
        }
        else
        {
            CurrentConfig.setHasMoreApps(false);
        }

        // Set the text and urls for menu items when both are present.
        if(MenuItem1Text != null && MenuItem1Url != null)
        {
            CurrentConfig.setTextMenuItem1(MenuItem1Text);
            CurrentConfig.setUrlMenuItem1(MenuItem1Url);
        }
        if(MenuItem2Text != null && MenuItem2Url != null)
        {
            CurrentConfig.setTextMenuItem2(MenuItem2Text);
            CurrentConfig.setUrlMenuItem2(MenuItem2Url);
        }
        if(MenuItem3Text != null && MenuItem3Url != null)
        {
            CurrentConfig.setTextMenuItem3(MenuItem3Text);
            CurrentConfig.setUrlMenuItem3(MenuItem3Url);
        }
        // Waits 3500 ms so the ad requested in onCreate has time to load. A loaded ad is shown and
        // closing it moves on; otherwise MainActivity opens at once.
        if(CurrentConfig.hasAdmobInterstitial)
        {
            final Handler handler = new Handler();
            // Set before the delayed show, so closing the ad is what leads to MainActivity.
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    PassToActivity(CurrentConfig);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }else
                    {
                        PassToActivity(CurrentConfig);
                    }
                }
            }, 3500);
        }
        else
        {
            PassToActivity(CurrentConfig);
        }
    }

    /**
     * putExtra with an AppConfig needs it to be Serializable or Parcelable. Finishing also means
     * Back from MainActivity does not return to the splash screen.
     */
    public void PassToActivity(AppConfig currconfig)
    {
        Intent startActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivityIntent.putExtra("config", currconfig);
        startActivity(startActivityIntent);
        //Finish the current activity so it is not in memory.
        finish();
    }

    /**
     * GetBkpAd, SetBkpAd, AddToPrefs and GetPrefs all open the "preferences" store with the same
     * name and key, which they must share to read each other's entries.
     */
    public String GetBkpAd()
    {
        String key="PREFS_KEY_PLACEHOLDER";
        SecurePreferences preferences = new SecurePreferences(getApplicationContext(), "preferences", key, true);
        return preferences.getString("bkpad");
    }


    public void SetBkpAd(String adUnit)
    {
        String key="PREFS_KEY_PLACEHOLDER";
        SecurePreferences preferences = new SecurePreferences(getApplicationContext(), "preferences", key, true);
        preferences.put("bkpad", adUnit);
    }

    /**
     * Counts "connecting" as connected and says nothing about whether the service is reachable;
     * hello's failure path covers that case. Reading network state requires the
     * ACCESS_NETWORK_STATE permission.
     */
    public boolean checkInternet(){
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Both Okay and cancelling, for example with Back, finish the activity, so the app closes
     * without a config.
     */
    public void internet_down_dialog(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Your device is not connected to the internet. Please check your internet connection and try again.")
                .setPositiveButton("Okay",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();

                    }
                });

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();


    }
    /**
     * ApiCrypter's output bytes are read as UTF-8 and then URL-decoded. Any exception leaves
     * FinalData null, which every caller treats like an empty result.
     */
    public String Decrypt(String data) {
        ApiCrypter crypter = new ApiCrypter();
        String decrypted;
        String FinalData = null;

        try {

            decrypted = new String(crypter.decrypt(data), "UTF-8");
            // For example, "a%20b\/c" becomes "a b\/c" after decoding and then "a b/c". URLDecoder
            // also turns "+" into a space.
            FinalData = URLDecoder.decode(decrypted, "UTF-8").replace("\\/","/");


        } catch (Exception e) {
            e.printStackTrace();
        }

        return FinalData;


    }



    /**
     * Stores the still-encrypted response under "data", overwriting the previous one.
     */
    public void AddToPrefs(String data)
    {
        String key="PREFS_KEY_PLACEHOLDER";
        SecurePreferences preferences = new SecurePreferences(getApplicationContext(), "preferences", key, true);
        preferences.put("data", data);
    }

    public String GetPrefs()
    {
        String key="PREFS_KEY_PLACEHOLDER";
        SecurePreferences preferences = new SecurePreferences(getApplicationContext(), "preferences", key, true);
        return preferences.getString("data");
    }
    /**
     * Called only by LocalPostHello. Like internet_down_dialog, it finishes the activity on Okay
     * or cancel.
     */
    public void Start_DownDialog(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Oops, our server is down for maintenance. Please check back later, thank you!")
                .setPositiveButton("Okay",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();

                    }
                });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

}
