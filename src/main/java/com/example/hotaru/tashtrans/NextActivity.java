/*
 * Hosts the app's start-up flow and then its main screen, a drawer, a tabbed pager and toolbar
 * menus that open the other activities. onCreate first shows a progress layout and reads stored
 * preferences to decide whether the bundled route data must be reset or downloaded again. A route
 * download runs in RouteUpdateTask and ends by exiting the process. Otherwise ConfigLoadTask
 * fetches start-up settings on the first run of the shared BusDataManager, and setupMainScreen
 * then swaps in the main layout. The flags updateRequired, restartPending and localeMissing carry
 * decisions from onCreate to the dialogs and to setupMainScreen.
 */
package com.example.hotaru.tashtrans;

import app.api.AppPrefs;
import app.api.AssetDbHelper;
import app.api.BusApi;
import app.api.BusDataManager;
import app.api.MainPagerAdapter;
import app.model.Station;
import app.model.TimeSlot;
import app.model.Trip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NextActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared data manager; set in onCreate, either as a type-1 instance before a route update or
     * as the plain instance, and read by both background tasks and the language dialog.
     */
    private BusDataManager repository;
    /**
     * Locale last applied by setLocale; it stays unset when setLocale returns early on an empty
     * language code.
     */
    private Locale locale;
    /**
     * Set in onCreate when the stored key matches the reset list or the info counter is below 19;
     * it forces BusDataManager.forceRefresh and makes setupMainScreen show the update dialog.
     */
    private boolean updateRequired = false;
    /**
     * True once setLocale was called with null and fell back to "ru".
     */
    private boolean localeMissing = false;
    /**
     * True while a route download is pending; onCreate then skips the normal repository set-up and
     * main-screen build, leaving the start-up layout on screen.
     */
    private boolean restartPending = false;
    private String message = "";
    /**
     * Computed at the end of onCreate from the stored flag, or forced true when the repository
     * reports routes not loaded.
     */
    private boolean needsSetup = false;
    /**
     * Progress bar from the start-up layout, driven by RouteUpdateTask; it is found only in
     * onCreate, before the main layout replaces the view tree.
     */
    private ProgressBar progressBar;

    /**
     * Callers use this to restart the activity, as the language dialog does after storing a new
     * locale.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NextActivity.class);
    }

    /**
     * Replaces the start-up layout with the main UI. It is reached directly from onCreate when the
     * repository is already synced, or from ConfigLoadTask after the start-up fetch. The locale is
     * applied before setContentView so the inflated views pick up strings for the chosen language.
     */
    private void setupMainScreen() {
        // Lets the repository refresh its language state before the activity locale is set from
        // the stored preference.
        repository.reloadLanguage();
        setLocale(AppPrefs.getLocale(getApplicationContext()));
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        Log.i("Find", "On Create 4");

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button, using the two strings as
        // accessibility descriptions for the open and closed states.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Matches the toolbar icon to the drawer's current open or closed state; without it the
        // icon can show the wrong state after the layout is set.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps are routed to onNavigationItemSelected in this class.
        navigationView.setNavigationItemSelectedListener(this);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // The pager's pages come from MainPagerAdapter, built with the support fragment manager
        // and this activity.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tabs are generated from the pager's pages and stay in step with swipes.
        tabLayout.setupWithViewPager(viewPager);

        Log.i("Find", "On Create 5");

        // The update notice is shown once per launch that set updateRequired, after the main
        // layout is present, and the stored version marker is then set to 1.
        if (updateRequired) {
            showUpdateDialog();
            AppPrefs.setVersion340(this, 1);
        }
    }

    /**
     * Applies a language code to the process default locale and to the base context resources, and
     * stores it. A null code marks localeMissing and falls back to "ru". An empty code returns
     * before anything is stored or applied, so the previous locale stays in effect.
     */
    public void setLocale(String lang) {
        if (lang == null) {
            localeMissing = true;
        }
        if (lang == null) {
            lang = "ru";
        }
        // An empty stored value, for example "", stops here; locale and the stored preference keep
        // their previous values.
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        locale = new Locale(lang);
        AppPrefs.setLocale(getApplicationContext(), lang);
        // Setting the JVM default as well keeps Locale-dependent formatting consistent with the
        // resources updated below.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Resources are updated in place, so views inflated afterwards use the new language; views
        // already on screen keep their old text until the activity is recreated.
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics()
        );
    }

    /**
     * Lets the user pick one of two languages. Each button stores the code, sets the repository's
     * serverType (0 for "ru", 1 for "uz"), starts a fresh instance of this activity and finishes
     * the current one, so the new instance applies the locale in setupMainScreen.
     */
    public void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.lang_title));
        builder.setMessage(getResources().getString(R.string.lang_info));
        builder.setPositiveButton(getResources().getString(R.string.lang_rus),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppPrefs.setLocale(getBaseContext(), "ru");
                        // The null check covers the case where the dialog opens before onCreate
                        // has assigned repository.
                        if (repository != null) repository.serverType = 0;
                        Intent intent = NextActivity.createIntent(getBaseContext());
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.lang_uz),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppPrefs.setLocale(getBaseContext(), "uz");
                        if (repository != null) repository.serverType = 1;
                        Intent intent = NextActivity.createIntent(getBaseContext());
                        startActivity(intent);
                        finish();
                    }
                });

        builder.show();
    }

    /**
     * Shows a fixed update notice made of two hard-coded message strings. One button opens an
     * external link through a view intent, and the other only dismisses the dialog.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Лето - 5!");
        String text = "У нас обновление\nОбновлены все измененные маршруты\nВажно! Проезд оплачивается только при входе. Используйте карту или QR-билет.\n" +
                "Присоединяйтесь к нашему telegram каналу\n";
        String uzText = "Va nihoyat!  Biz eng bezovta qiluvchi xatoni bartaraf ettik. Endi avtobus yo`nalishlari bilan muammo yo`q va avtobuslar endi turli yo'nalishlarga chiqib ketmaydi!\n\n";
        text += uzText;
        builder.setMessage(text);
        builder.setPositiveButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (localeMissing) {
                } else {
                }
            }
        });
        builder.setNegativeButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Uri address = Uri.parse("https://t.me/example_channel");
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
                startActivity(openLinkIntent);
                if (localeMissing) {
                } else {
                }
            }
        });
        builder.show();
        // The counter is written to 20 as soon as the dialog is shown, whichever button is
        // pressed; since 20 is not below 19, the info-counter check in onCreate no longer sets
        // updateRequired on later launches.
        AppPrefs.setInfoStat(getApplicationContext(), 20);
    }

    /**
     * Displays the note text of the start-up settings object with a single button that only
     * dismisses the dialog.
     */
    public void showNewsDialog(TimeSlot logMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("У нас немного новостей");
        builder.setMessage(logMsg.getNote());
        builder.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * Asks the user to confirm a route download. The neutral button starts RouteUpdateTask, which
     * later exits the process. The negative button closes the activity and removes its task. The
     * message comes from the caller, and onCreate passes a string resource.
     */
    public void showWarningDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Внимание!");
        builder.setMessage(message);
        builder.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new RouteUpdateTask().execute();
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishAndRemoveTask();
            }
        });
        builder.show();
    }

    /**
     * Every branch opens at most one activity or dialog, and the drawer is closed and true
     * returned for all ids, including unknown ones, so the tap always counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_logout) {
            // this item opens nothing, the drawer just closes
        } else if (id == R.id.nav_favorite_list) {
            startActivity(FavoriteListActivity.newIntent(this));
        } else if (id == R.id.nav_favorite_add) {
            startActivity(NewFavoriteActivity.createIntent(this, false));
        } else if (id == R.id.nav_settings) {
            startActivity(SessionActivity.createIntent(this));
        } else if (id == R.id.nav_add_bus_station) {
            startActivity(FavoriteAddActivity.newIntent(this));
        } else if (id == R.id.nav_language_dialog) {
            showLanguageDialog();
        } else if (id == R.id.nav_news_dialog) {
            startActivity(NewsItemActivity.createIntent(this));
        } else if (id == R.id.nav_infotrans) {
            startActivity(InfoTransActivity.newIntent(this));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * If the layout has no drawer_layout view, for example while the start-up layout is shown, the
     * press is consumed with no action. Otherwise an open drawer is closed first and only a closed
     * drawer lets the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Start-up decision path. First a UUID is stored if none exists. A stored key found in the
     * fixed list triggers data maintenance. On newer SDKs that means a route download when the
     * stored counter is below 1; on older ones it means an asset reset and writing "KM_161".
     * Unless a download is pending, the shared repository is obtained and either ConfigLoadTask or
     * setupMainScreen builds the main screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_up);
        // Looked up while the start-up layout is current; RouteUpdateTask depends on this
        // reference after later layout changes.
        progressBar = findViewById(R.id.route_update_progress);

        // A random identifier is generated only when none is stored, so it persists across
        // launches.
        if (AppPrefs.getUuid(this) == null) {
            AppPrefs.setUuid(this, UUID.randomUUID().toString());
        }
        // The key is read again for each comparison, and a null value is checked first so equals
        // is never called on null. The list is not a continuous range: "KM_40", "KM_54", "KM_140"
        // and "KM_161" are absent and skip this block.
        if (AppPrefs.getSecurityKeyDb(getApplicationContext()) == null ||
                AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_1")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_2")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_3")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_4")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_5")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_6")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_7")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_8")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_9")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_10")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_11")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_12")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_13")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_14")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_15")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_16")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_17")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_18")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_19")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_20")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_21")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_22")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_23")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_24")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_25")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_26")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_27")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_28")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_29")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_30")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_31")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_32")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_33")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_34")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_35")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_36")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_37")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_38")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_39")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_41")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_42")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_43")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_44")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_45")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_46")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_47")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_48")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_49")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_50")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_51")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_52")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_53")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_55")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_56")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_57")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_58")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_59")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_60")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_61")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_62")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_63")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_64")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_65")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_66")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_67")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_68")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_69")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_70")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_71")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_72")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_73")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_74")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_75")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_76")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_77")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_78")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_79")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_80")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_81")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_82")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_83")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_84")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_85")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_86")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_87")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_88")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_89")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_90")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_91")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_92")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_93")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_94")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_95")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_96")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_97")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_98")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_99")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_100")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_101")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_102")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_103")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_104")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_105")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_106")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_107")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_108")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_109")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_110")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_111")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_112")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_113")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_114")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_115")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_116")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_117")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_118")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_119")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_120")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_121")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_122")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_123")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_124")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_125")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_126")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_127")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_128")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_129")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_130")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_131")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_132")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_133")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_134")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_135")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_136")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_137")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_138")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_139")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_141")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_142")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_143")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_144")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_145")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_146")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_147")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_148")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_149")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_150")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_151")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_152")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_153")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_154")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_155")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_156")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_157")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_158")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_159")
                || AppPrefs.getSecurityKeyDb(getApplicationContext()).equals("KM_160")
                ) {

            // Stored counter that RouteUpdateTask sets to 1 on completion; a value below 1 means
            // the route download has not finished yet.
            int routesUpdated = AppPrefs.getPie(getApplicationContext());
            // Only SDK levels strictly above BusDataManager.sdkThreshold take the download path;
            // at or below it the bundled asset data is reset instead.
            if (Build.VERSION.SDK_INT > BusDataManager.sdkThreshold) {
                if (routesUpdated < 1) {
                    // With a counter of 0 the repository is created with type 1, restartPending is
                    // set so the normal set-up below is skipped, and the user is asked to confirm
                    // the download.
                    repository = BusDataManager.getInstanceWithType(getApplicationContext(), 1);
                    restartPending = true;
                    showWarningDialog(getResources().getString(R.string.lets_update_routes));
                }
            } else {
                AssetDbHelper helper = new AssetDbHelper(getApplicationContext());
                helper.resetData();
            }

            Log.i("BusService", "this3");

            // On these SDKs the key is rewritten at once to "KM_161", which is absent from the
            // list, so the reset runs once. On newer SDKs the key is only rewritten when
            // RouteUpdateTask completes.
            if (Build.VERSION.SDK_INT <= BusDataManager.sdkThreshold) {
                AppPrefs.setSecurityKeyDb(getApplicationContext(), "KM_161");
            }
            Log.i("BusService", "this4");
            updateRequired = true;
        }

        // A stored counter below 19 also requests the update notice; showUpdateDialog writes 20,
        // so this stops firing after the dialog has been shown once.
        if (AppPrefs.getInfoStat(getApplicationContext()) < 19) {
            updateRequired = true;
        }

        Log.i("Find", "On Create 1");

        if (updateRequired) {
            // Static flag on BusDataManager, set before getInstance below so the shared manager
            // sees it.
            BusDataManager.forceRefresh = true;
        }

        // Skipped while a route download is pending; repository already holds the type-1 instance
        // in that case, so the checks below still have a manager to call.
        if (!restartPending) {
            repository = BusDataManager.getInstance(getApplicationContext());
            // The synced flag is set before the fetch starts, so the start-up settings are
            // requested only on the first unsynced launch; later launches go straight to
            // setupMainScreen.
            if (!repository.isSynced()) {
                repository.setSynced(true);

                Log.i("Find", "On Create 2");
                // The main layout is built only after the task's result arrives on the main
                // thread, in onConfigLoaded.
                new ConfigLoadTask().execute("");
            } else {
                Log.i("Find", "On Create 3");
                setupMainScreen();
            }
        }

        // The stored flag is read first and only widened to true, never cleared, by the routes
        // check.
        needsSetup = AppPrefs.isShowRkl(this);

        if (!repository.isRoutesLoaded()) {
            needsSetup = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    /**
     * Each matching id starts one activity, and the superclass result is still returned for all
     * items, including handled ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(SearchAnalyzeActivity.createIntent(this));
        }
        if (id == R.id.action_search) {
            startActivity(NewFavoriteActivity.createIntent(this, false));
        }
        if (id == R.id.action_map) {
            startActivity(SimpleMapActivity.createIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Downloads all routes and their coordinates on a worker thread, rebuilds local route and
     * station data for serverType 0 and then 1, and reports progress to the start-up bar. On
     * completion it stores the done markers and ends the process.
     */
    private class RouteUpdateTask extends AsyncTask<Void, Integer, List<Station>> {

        /**
         * Runs on the worker thread. It exports the helper's data, fetches the route list, then
         * fetches coordinates for each route with a fresh BusApi. The merged routes are loaded,
         * and stations are requested with arguments "1" and "0" for each route. Progress is
         * counted per route: with 100 routes the first loop publishes 1 to 100 and the station
         * loop 101 to 200, against the bar maximum of 270.
         */
        protected List<Station> updateRoutes(Void... params) {
            AssetDbHelper helper = new AssetDbHelper(getBaseContext());
            helper.exportToDownloads();
            publishProgress(5);
            BusApi api = new BusApi(repository.getSessionId(),
                    repository.isLocationEnabled());
            // Fetches the route list with argument 0; it is iterated directly, so a null result
            // would throw here.
            List<Station> busStations = api.fetchAllRoutes(0);
            Map<String, Trip> coordsList = new HashMap<>();
            int i = 0;
            for (Station route : busStations) {
                i++;
                BusApi coordApi = new BusApi(repository.getSessionId(),
                        repository.isLocationEnabled());
                Trip coords = coordApi.fetchRouteCoords(route.getStationId(), true);
                // Keyed by station id, so a repeated id keeps only the last fetched coordinates.
                coordsList.put(route.getStationId(), coords);
                publishProgress(i);
            }
            // The coordinate map is merged back through the repository, and its result replaces
            // busStations; this list is what the task returns.
            busStations = repository.loadRoutesWithCoords(coordsList);
            for (Station route : busStations) {
                i++;
                publishProgress(i);
                repository.getStations(route.getStationId(), "1");
                repository.getStations(route.getStationId(), "0");
                Log.e("BusService", "Route " + route.getStopCode() + " complete");
            }
            repository.loadBusStations();

            // the second pass loads the routes for language 1
            repository.serverType = 1;

            // Uses the same coordinate map after serverType was switched to 1, so no coordinates
            // are downloaded again; progress is not published in this pass.
            for (Station route : (List<Station>) repository.loadRoutesWithCoords(coordsList)) {
                repository.getStations(route.getStationId(), "1");
                repository.getStations(route.getStationId(), "0");
                Log.e("BusService", "Route " + route.getStopCode() + " complete");
            }
            repository.loadBusStations();

            return busStations;
        }

        /**
         * Runs on the main thread after the download. Storing 1 as the counter and "KM_161" as the
         * key makes onCreate skip both the download and the key-list branch on the next launch.
         * The process then exits.
         */
        protected void onRoutesUpdated(List<Station> busStations) {
            AppPrefs.setPie(getApplicationContext(), 1);
            restartPending = true;
            AppPrefs.setSecurityKeyDb(getApplicationContext(), "KM_161");
            System.exit(0);
        }

        /**
         * Called from onProgressUpdate on the main thread; only the first published value is used.
         */
        public void setProgressValue(Integer... progress) {
            int progressValue = progress[0];
            progressBar.setProgress(progressValue);
        }

        @Override
        protected List<Station> doInBackground(Void... params) {
            return updateRoutes(params);
        }

        @Override
        protected void onPostExecute(List<Station> result) {
            onRoutesUpdated(result);
        }

        /**
         * Switches the bar to determinate mode with a maximum of 270 before any progress arrives;
         * a null bar is skipped here, but setProgressValue does not check for null.
         */
        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                progressBar.setMax(270);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            setProgressValue(progress);
        }
    }


    /**
     * Fetches start-up settings on a worker thread and, on the main thread, applies them to
     * BusDataManager, may show a news dialog, and then builds the main screen. setupMainScreen is
     * called whether or not the fetch returned a result.
     */
    private class ConfigLoadTask extends AsyncTask<String, Void, TimeSlot> {

        /**
         * Runs on the worker thread, using the repository's session id and location setting plus
         * false as the third BusApi argument.
         */
        protected TimeSlot fetchConfig(String... params) {
            boolean locationEnabled = repository.isLocationEnabled();
            BusApi api = new BusApi(repository.getSessionId(), locationEnabled, false);
            TimeSlot timeSlot = api.fetchStartInfo();
            return timeSlot;
        }

        /**
         * A null result, such as a failed fetch, only disables location and builds the main
         * screen. Otherwise the title is passed to BusDataManager.setBaseUrl, and a minute value
         * above 50020, for example 50021, replaces the note with a fixed update notice. A note
         * longer than 3 characters is shown as news. An enabled result sets BusDataManager busy,
         * and location is always disabled before setupMainScreen.
         */
        protected void onConfigLoaded(TimeSlot timeSlot) {
            if (null == timeSlot) {
                repository.setLocationEnabled(false);
                setupMainScreen();
                return;
            }
            String url = timeSlot.getTitle();
            BusDataManager.setBaseUrl(url);
            if (timeSlot.getMinute() > 50020) {
                timeSlot.setNote("Ваша версия приложения устарела. Обновитесь! \n Sizda o'rnatilgan dastur versiyasi eskirgan. Iltimos, yangisini yuklab oling.");
            }
            // The length check skips notes of up to 3 characters, so "ok" is not shown while the
            // longer replacement notice is.
            if (!(timeSlot.getNote() == null) && timeSlot.getNote().length() > 3) {
                showNewsDialog(timeSlot);
            }
            if (timeSlot.isEnabled()) {
                BusDataManager.setBusy(true);
            }
            repository.setLocationEnabled(false);
            setupMainScreen();
        }

        @Override
        protected TimeSlot doInBackground(String... params) {
            return fetchConfig(params);
        }

        @Override
        protected void onPostExecute(TimeSlot timeSlot) {
            onConfigLoaded(timeSlot);
        }
    }
}
