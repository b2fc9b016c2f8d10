/*
 * Fallback screen for a failed load while offline. onCreate goes straight back to WebViewActivity
 * if a network is present, and otherwise shows the connection dialog. The button handler and the
 * dialog's positive button both check isOnline again, then either call redirect or show the dialog
 * again.
 */
package am.black.adam.black;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class no_connection extends AppCompatActivity {

    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        if (isOnline()) {
            startActivity(new Intent(this, WebViewActivity.class));
            this.finish();
        } else {
            noConnection();
        }


    }

    /**
     * Online, redirect relaunches this screen, and its fresh onCreate then opens WebViewActivity.
     */
    public void onMyButtonClick(View v) {
        if (isOnline())
            redirect();
        else
            noConnection();

    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
    }


    private void noConnection() {


        context = this;
        AlertDialog.Builder connectionDialog = new AlertDialog.Builder(
                context);
        connectionDialog.setTitle("Կապի խնդիր");
        connectionDialog.setMessage(getString(R.string.noConnection));

        connectionDialog.setPositiveButton(getString(R.string.good), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying while still offline shows a new dialog, so one stays up until the
                // network returns or the user exits.
                if (isOnline())
                    redirect();
                else
                    noConnection();
            }
        });

        connectionDialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        connectionDialog.show();


    }

    /**
     * Starts a new instance of this same activity and finishes this one; the new onCreate then
     * chooses again between WebViewActivity and the dialog.
     */
    public void redirect() {
        startActivity(new Intent(this, no_connection.class));
        this.finish();
    }
}
