/*
 * Decides when to ask the user to rate the app and shows that prompt. app_launched counts its
 * calls in the "rate_app" preferences. Once a call falls on a different day of month than the
 * stored one, with at least ten earlier calls counted, it passes its editor to showRateDialog. The
 * dialog's buttons write through that same editor, either silencing the prompt for good or
 * resetting the counter.
 */
package cancer.horoscope;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.util.Calendar;

public class AppRater {


    public static void app_launched(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

        Calendar calendar = Calendar.getInstance();

        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The count read here is the value before this call, so the prompt needs ten earlier
        // calls: with a stored count of 10 the dialog shows and 11 is written.
        long launch_count = prefs.getLong("launch_count", 0);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        editor.putLong("launch_count", launch_count + 1);

        // Only the day of month is compared, with today as the default, so the first call stores
        // it. Example: a first call on the 5th stores 5, and later calls on the 5th never prompt,
        // while a call on the 6th with a count of 10 or more does; the stored day is not rewritten
        // on other days.
        if (prefs.getInt("date_first_launch", day) == day) {

            editor.putInt("date_first_launch", day);
        } else
            if (launch_count >= 10) {
                showRateDialog(context, editor);
            }

        // The dialog shows without blocking, so the incremented count is committed here before any
        // button is pressed, and a later click on Later overwrites it with zero.
        editor.commit();
    }

    @SuppressWarnings("deprecation")
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

        // The dialog is not cancelable, so it closes only through one of its three buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage("If you enjoy using Cancer Horoscope Daily, please take a moment to rate the app." +
                " Thank you for your support!")
                .setTitle("Rate Cancer Horoscope Daily")
                .setIcon(mContext.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {


                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                        //Starting Your Rating Activity
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cancer.horoscope")));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "You have pressed Rate Now button",
                                    Toast.LENGTH_SHORT).show();
                        }
                        d.dismiss();
                    }
                })

                .setNeutralButton("Later", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Resetting the count means at least ten more calls before the prompt can
                        // come back.
                        editor.putLong("launch_count", 0);
                        editor.commit();
                        d.dismiss();
                    }
                })
                .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }

                        Toast.makeText(mContext, "You have pressed No, Thanks button",
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

}
