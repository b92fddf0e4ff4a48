/*
 * Shows a daily horoscope for one fixed sign in four tabs (Sun, Health, Love, Money) and lets the
 * user pick the day from a spinner. onCreate sets up ads, the loading dialog, the tabs and the
 * store and policy links, then requests today's text. ChangeDay fetches the text with Volley,
 * PutData splits the reply into the shared horoscope map, and changeTab shows the entry for the
 * chosen tab. Each tab switch also counts toward the rating prompt, and the first response,
 * success or failure, starts a two-step tutorial covering the swipe area and the day spinner.
 */
package cancer.horoscope;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class CancerHoroscope extends AppCompatActivity {

    AdView mAdView;

    ProgressDialog progress;

    RequestQueue reqQueue;
    StringRequest stringRequest;
    FancyShowCaseView fancy;
    /**
     * Maps each sign name to a 1-based index into signsDate and is filled in the constructor.
     */
    Map<String, Integer> signs = new HashMap<>();
    /**
     * Holds the text for each tab title; it is replaced on every response and read by changeTab.
     */
    Map<String, String> horoscope = new HashMap<>();
    SharedPreferences prefs = null;
    /**
     * Spinner position of the last request; it starts at 1 to match the initial selection and the
     * first ChangeDay("1").
     */
    int currentDay = 1;
    String sign = "cancer";

    Boolean show = true;
    private InterstitialAd mInterstitialAd;
    /**
     * Repeated four times and joined by underscores so that every tab is filled when the request
     * fails.
     */
    String serverError = "   We are experiencing some difficulties with our server. We'll fix them as soon as possible.";
    String[] tabs = {"Sun", "Health", "Love", "Money"};


    /**
     * Entry 0 is blank so the 1-based indices in signs line up; cancer maps to 4, the fourth
     * range.
     */
    String[] signsDate = {"", "21/03 - 19/04", "20/04 - 20/05", "21/05 - 20/06", "21/06 - 22/07", "23/07 - 22/08"
            , "23/08 - 22/09", "23/09 - 22/10", "23/10 - 21/11", "22/11 - 21/12", "22/12 - 19/01", "20/01 - 18/02"
            , "19/02 - 20/03"
    };


    public CancerHoroscope() {
        signs.put("aries", 1);
        signs.put("taurus", 2);
        signs.put("gemini", 3);
        signs.put("cancer", 4);
        signs.put("leo", 5);
        signs.put("virgo", 6);
        signs.put("libra", 7);
        signs.put("scorpio", 8);
        signs.put("sagittarius", 9);
        signs.put("capricorn", 10);
        signs.put("aquarius", 11);
        signs.put("pisces", 12);
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        MobileAds.initialize(this, getResources().getString(R.string.app));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.addmob_interstitial));

        AdRequest adRequest1 = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest1);

        // The "first" preferences hold the firstrun flag that gates the tutorial.
        prefs = getSharedPreferences("first", Context.MODE_PRIVATE);


        setContentView(R.layout.cancer_horoscope);


        ((TextView) findViewById(R.id.signDate)).setText(signsDate[signs.get(sign)]);

        reqQueue = Volley.newRequestQueue(this);

        mAdView = findViewById(R.id.anunt);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // One dialog is reused for every load: ChangeDay shows it and StopSplash dismisses it.
        progress = new ProgressDialog(this, R.style.prog);


        progress.setCancelable(false);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading horoscope.\nCheck connection if takes longer than 10 seconds!");

        // Because the dialog is not cancelable, this button is the only way out of a load that
        // hangs, and it closes the activity.
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        TabLayout tabLayout = findViewById(R.id.tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's visible title is the key into horoscope, so tab titles must match the
                // keys Sun, Health, Love and Money.
                changeTab(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Opens the store page for this package and falls back to the web store when no app
        // handles the market URI.
        findViewById(R.id.rateImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
// To count with Play market backstack, After pressing back button,
// to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        setSpinner();


        TextView policy = findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/privacy"));
                startActivity(intent);

            }
        });


        // Loads today's text (position 1). The spinner's initial selection callback does not
        // request again because currentDay is already 1.
        ChangeDay("1");

    }


    /**
     * The day is the spinner position as a string (0 tomorrow, 1 today, 2 yesterday, 3 weekly) and
     * is appended to the URL after the sign. Without a connected network only a toast appears and
     * the current text stays.
     */
    public void ChangeDay(String day) {
        if (isNetworkAvailable()) {

            String url = "http://api-host.example/api/dailyhoroscope/" + sign + "/" + day;

            ((TabLayout) findViewById(R.id.tab)).getTabAt(0).select();
            progress.show();
            stringRequest = new StringRequest(Request.Method.GET, url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The flag is checked on both success and error, so the tutorial runs
                            // after the first response of any kind and the flag is then cleared.
                            if (prefs.getBoolean("firstrun", true)) {
                                ShowSwipe();
                                prefs.edit().putBoolean("firstrun", false).commit();
                            }
                            PutData(response);
                            StopSplash();
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (prefs.getBoolean("firstrun", true)) {
                                ShowSwipe();
                                prefs.edit().putBoolean("firstrun", false).commit();
                            }
                            // PutData shows the error text at once; overwriting Sun afterwards
                            // only changes what a later switch back to the Sun tab displays.
                            PutData(serverError + "_" + serverError + "_" + serverError + "_" + serverError);
                            horoscope.put("Sun", "No response from server! Try again!");
                            StopSplash();
                        }

                    }
            );
            reqQueue.add(stringRequest);
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection...", 2000).show();
        }
    }

    public void PutData(String response) {
        int size;
        // Only the last four underscore-separated pieces are used, in the order Sun, Health, Love,
        // Money. Example: "x_a_b_c_d" has length 5, so Sun is a (index 1) and Money is d (index
        // 4), and anything before them is ignored.
        String h[] = response.split("_");
        size = h.length;
        horoscope.put("Sun", h[size - 4]);
        horoscope.put("Health", h[size - 3]);
        horoscope.put("Love", h[size - 2]);
        horoscope.put("Money", h[size - 1]);

        ((TextView) findViewById(R.id.horoscopeEditText)).setText(horoscope.get("Sun"));

        // The interstitial loaded once in onCreate is shown after every data update, including
        // error fills.
        mInterstitialAd.show();

    }


    public void changeTab(String tab) {
        ((TextView) findViewById(R.id.horoscopeEditText)).setText(horoscope.get(tab));
        // Each tab switch counts as one launch for the rating prompt.
        AppRater.app_launched(CancerHoroscope.this);
    }


    public void StopSplash() {
        // Any exception thrown by dismiss is ignored.
        try {
            progress.dismiss();
        } catch (Exception e) {
        }
    }


    public void setSpinner() {
        Spinner spinner = findViewById(R.id.dateView);
        String[] dates = new String[]{
                "Tomorow", "Today", "Yesterday", "Weekly"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, dates);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapter);
        // Today is preselected, which matches the initial value of currentDay.
        spinner.setSelection(1);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // Comparing against currentDay skips a request when the day already loaded is
                // selected again.
                if (currentDay != position) {
                    ChangeDay(Integer.toString(position));
                    currentDay = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }


    /**
     * Returns true when any reported network of type WIFI or MOBILE is connected; other types are
     * ignored.
     */
    private boolean isNetworkAvailable() {


        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;


        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }

        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * First tutorial step: highlights the swipeable scroll area with a custom view whose close
     * button removes it and starts ShowChooseDay. closeOnTouch is off, so only that button moves
     * the tutorial on.
     */
    public void ShowSwipe() {
        final MyScrollView scrollView = findViewById(R.id.myScrollView);

        fancy = new FancyShowCaseView.Builder(CancerHoroscope.this)
                .focusOn(scrollView)
                .customView(R.layout.custom_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        Button button = findViewById(R.id.close);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // fancy still refers to this showcase here; ShowChooseDay replaces
                                // it next.
                                fancy.removeView();
                                ShowChooseDay();
                            }
                        });
                    }

                })

                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .closeOnTouch(false)
                .build();

        fancy.show();
    }

    /**
     * Second and last tutorial step, highlighting the day spinner.
     */
    public void ShowChooseDay() {
        Spinner spinner = findViewById(R.id.dateView);
        fancy = new FancyShowCaseView.Builder(this)
                .title("Choose the day! \n\n\n")
                .titleStyle(0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .focusOn(spinner)
                .focusBorderColor(Color.parseColor("#273f5a"))
                .focusBorderSize(15)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .build();
        fancy.show();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
