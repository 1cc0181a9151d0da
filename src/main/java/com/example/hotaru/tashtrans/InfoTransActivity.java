/*
 * Info and settings screen. On creation it shows two status lines from the shared store and
 * AppPrefs, and wires a text field and button that set the ad preference. Several buttons open
 * external channels through ACTION_VIEW intents, and a help page loads into a WebView on demand.
 * Taps on a text view are counted to trigger hidden actions. A button that onCreate hides can
 * start KeyUpdateTask, which asks BusApi for a new key off the main thread and stores it only if
 * it passes length and change checks.
 */
package com.example.hotaru.tashtrans;

import app.api.AppPrefs;
import app.api.BusApi;
import app.api.BusDataManager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


public class InfoTransActivity extends AppCompatActivity {

    /**
     * Obtained through getInstance(this). It is read for the sync flag, session id and location
     * flag, and written for the notify flag and session id.
     */
    private BusDataManager favoriteStore;
    private TextView adStatusView;
    private TextView adToggleView;
    /**
     * Tap counter for the help text. It is reset to 0 on every creation, and only the exact values
     * 4 and 16 trigger anything.
     */
    private int tapCount = 0;
    private TextView supportTitleView;
    private TextView extraInfoView;

    public static Intent newIntent(Context context) {
        return new Intent(context, InfoTransActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infotrans);

        tapCount = 0;

        favoriteStore = BusDataManager.getInstance(this);

        Button buttonUpdateKey;
        Button buttonHelp;
        Button buttonSupport;
        Button buttonUzRoutes;
        Button buttonKoDnu;
        Button buttonTashTrans;
        Button buttonAviation;
        WebView myWebView;

        buttonHelp = findViewById(R.id.buttonHelp);
        buttonSupport = findViewById(R.id.buttonSupport);
        buttonUzRoutes = findViewById(R.id.buttonTelUZ);
        buttonKoDnu = findViewById(R.id.buttonTelOD);
        buttonTashTrans = findViewById(R.id.buttonTelTT);
        buttonAviation = findViewById(R.id.buttonTelAV);
        myWebView = findViewById(R.id.webviewHelp);
        buttonUpdateKey = findViewById(R.id.buttonRepeatKey);
        final EditText pwdAds = findViewById(R.id.ratepwd);
        Button showAds = findViewById(R.id.showads);
        final TextView showLogo = findViewById(R.id.helptext);
        final TextView hideLogo = findViewById(R.id.helpimg);
        final ImageView helpImg = findViewById(R.id.helpimg2);
        supportTitleView = findViewById(R.id.supporttitle);
        extraInfoView = findViewById(R.id.helptext2);


        adToggleView = findViewById(R.id.valshowads);
        adStatusView = findViewById(R.id.valshowadscheck);

        // This status line reflects isSynced at creation time only and is not refreshed
        // afterwards.
        if (favoriteStore.isSynced()) {
            adStatusView.setText("Реклама: Уже показана");
        } else {
            adStatusView.setText("Реклама: Еще не показана");
        }

        // A true isShowRkl is shown as ads disabled and false as enabled; the click handler below
        // keeps the same mapping.
        if (AppPrefs.isShowRkl(this)) {
            adToggleView.setText("Реклама: Отключена");
        } else {
            adToggleView.setText("Реклама: Включена");
        }

        showAds.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preference is written on every click. If the entered text contains
                        // the code string anywhere it is stored true, otherwise false, so a wrong
                        // entry turns an earlier true back to false.
                        if (pwdAds.getText().toString().contains("AD_CODE_PLACEHOLDER")) {
                            AppPrefs.setShowRkl(getApplicationContext(), true);
                            adToggleView.setText("Реклама: Отключена");
                        }  else {
                            AppPrefs.setShowRkl(getApplicationContext(), false);
                            adToggleView.setText("Реклама: Включена");
                        }
                    }
                }
        );

        // Only a value of exactly 6 sets the first_support_title text and hides extraInfoView. Any
        // other value keeps the layout's defaults, and the support button opens a different
        // channel.
        if (BusDataManager.getDbVersion() == 6) {
            supportTitleView.setText(getResources().getString(R.string.first_support_title));

            buttonSupport.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Uri uri = Uri.parse("https://t.me/example_transport");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
            );

            extraInfoView.setVisibility(View.GONE);

        } else {
            buttonSupport.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Uri uri = Uri.parse("https://t.me/example_support");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
            );
        }


        // With the button GONE the user cannot tap it, so the listener below is not reached while
        // it stays hidden.
        buttonUpdateKey.setVisibility(View.GONE);

        buttonUpdateKey.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled before the task starts, and the task never
                        // re-enables it, so one screen instance runs at most one key update.
                        buttonUpdateKey.setEnabled(false);
                        new KeyUpdateTask().execute();
                    }
                }
        );

        buttonHelp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled and relabelled before loading, and nothing here
                        // restores it, so the help page is requested at most once per creation.
                        buttonHelp.setEnabled(false);
                        myWebView.setVisibility(View.VISIBLE);
                        buttonHelp.setText("Подождите, идет загрузка");
                        myWebView.loadUrl("http://203.0.113.10/xml/hlp");
                    }
                }
        );

        // These labels are set in code and override any text given in the layout.
        buttonUzRoutes.setText("UzRoutes - как добраться");
        buttonTashTrans.setText("TashTrans");
        buttonKoDnu.setText("Ко дну - всё об ОТ");
        buttonAviation.setText("Aviation Data");

        // Each of these four listeners builds a view intent for its channel and lets the system
        // choose the app that handles it.
        buttonUzRoutes.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://t.me/example_routes");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
        );

        buttonKoDnu.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://t.me/example_transport");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
        );

        buttonTashTrans.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://t.me/example_app");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
        );

        buttonAviation.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://t.me/example_aviation");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
        );


        // скрытые действия по количеству нажатий на текст
        showLogo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The count keeps rising past 16 and is never reset here, so each hidden
                        // action fires at most once per creation.
                        tapCount++;
                        if (tapCount == 4) {
                            Toast.makeText(getBaseContext(), "Лиза включена", Toast.LENGTH_SHORT).show();
                            // On the fourth tap a toast is shown and the store's notify flag is
                            // set true; nothing on this screen sets it back.
                            favoriteStore.setNotifyEnabled(true);
                        }
                        // On the sixteenth tap an ownership notice is shown as a toast.
                        if (tapCount == 16) {
                            Toast.makeText(getBaseContext(), "Программа является исключительной интеллектуальной собственностью Northwind. contact@devteam.example", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        hideLogo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Every tap repeats the toast, while helpImg simply stays visible after
                        // the first tap.
                        Toast.makeText(getBaseContext(), ";)", Toast.LENGTH_SHORT).show();
                        helpImg.setVisibility(View.VISIBLE);
                    }
                }
        );
    }


    /**
     * Fetches a key on a background thread. The result is delivered to onPostExecute on the main
     * thread, which may update the store and shows a toast.
     */
    private class KeyUpdateTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            if (urls.length != 0) {
                String url = urls[0];
            }
            // The location flag and the current session id are read from the store and passed to
            // the BusApi constructor before fetchKey is called.
            boolean serv = favoriteStore.isLocationEnabled();
            BusApi webapi = new BusApi(favoriteStore.getSessionId(), serv);
            return webapi.fetchKey();
        }

        protected void onPostExecute(String key) {
            // Only keys of 4 to 49 characters that differ from the current session id are stored.
            // For example, a 3-character key, or one equal to the stored id, shows the "not
            // changed" toast and leaves the store untouched.
            if ((key.length() <= 3) || (key.length() >= 50) || key.equals(favoriteStore.getSessionId())) {
                Toast.makeText(getApplicationContext(), "Ключ не изменен", Toast.LENGTH_SHORT).show();
            } else {
                favoriteStore.setSessionId(key);
                Toast.makeText(getApplicationContext(), "Ключ успешно заменен", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
