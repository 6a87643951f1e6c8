/*
 * Main screen of the app. onCreate wires a navigation drawer (a NavDrawer helper plus an
 * ActionBarDrawerToggle), gives each tile or button a click listener that starts another activity,
 * and starts an AsyncTaskGetData. The public buildMain method then fills the screen. It takes a
 * list of key/value entries, the names of the sections present, a document list and a connection
 * flag, and uses them to show, hide, enable or disable views and to rebuild the drawer menu. The
 * loaded flag and the docList field, both set by buildMain, gate the document-download menu item.
 * The options menu also offers refresh (another AsyncTaskGetData run), opening the drawer, and a
 * logout dialog.
 */
package com.zalveria.mytonic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.classes.BasicDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskDownloadDoc;
import com.zalveria.mytonic.tasks.AsyncTaskGetData;
import com.zalveria.mytonic.utils.DocumentDownloader;
import com.zalveria.mytonic.utils.NavDrawer;
import com.zalveria.mytonic.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Activity showing main screen with all essential informations to user
public class MainActivity extends ActionBarActivity {

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    /**
     * Created in generateActionBarDrawerToggle. onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected all forward to it, so it must exist before any of them runs.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set to this activity in onCreate and used as the context for toasts and for the download
     * dialog.
     */
    Context ctx;
    /**
     * Set to false by the refresh menu item.
     */
    Boolean showNotif = true;
    /**
     * Documents for the download dialog. Only buildMain assigns it, and only when its entry list
     * is not empty, so it stays null until such a call and keeps the previous list after a call
     * with an empty list.
     */
    List<BasicDataClass> docList;
    ProgressBar progressBarPDF;
    public AsyncTaskDownloadDoc mTask;
    /**
     * Drawer panel view; onBackPressed closes the drawer through it.
     */
    private LinearLayout mLinearLayoutNavDrawer;
    /**
     * False until buildMain runs. The refresh item resets it, and the document item reads it,
     * showing a waiting toast while it is false.
     */
    Boolean loaded = false;
    /**
     * Drawer menu helper built in onCreate from the drawer layout, list and container; buildMain
     * hands it the list of menu labels to show.
     */
    NavDrawer menuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = this;

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mLinearLayoutNavDrawer = (LinearLayout) findViewById(R.id.linearLayoutNavDrawer);

        // The helper must exist before buildMain can call generateMenuDrawerNew on it.
        menuDrawer = new NavDrawer(this, mDrawerLayout, mDrawerList, mLinearLayoutNavDrawer);
        // Also enables the home button, and must run before onPostCreate, which calls syncState on
        // the toggle it creates.
        generateActionBarDrawerToggle();

        // A fresh launch passes "1" as the first task argument and a recreation from saved state
        // passes "0"; the second argument is "0" in both cases.
        if (savedInstanceState == null) {

            // executeOnExecutor exists only from API 11. With THREAD_POOL_EXECUTOR the task runs
            // alongside other AsyncTasks instead of queuing behind them on the serial default
            // executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AsyncTaskGetData(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "1", "0");
            } else {
                // Older platforms only offer execute().
                new AsyncTaskGetData(this).execute("1",
                        "0");
            }

        } else
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AsyncTaskGetData(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "0", "0");
            } else {
                new AsyncTaskGetData(this).execute("0",
                        "0");
            }

        // Navigate to Profilo activity
        LinearLayout linearLayoutProfilo = (LinearLayout) findViewById(R.id.linearLayoutProfilo);
        linearLayoutProfilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentProfilo = new Intent(MainActivity.this, ProfiloActivity.class);
                startActivity(intentProfilo);
            }
        });

        // Navigate to Forma activity
        ImageButton imageButtonForma = (ImageButton) findViewById(R.id.imageButtonForma);
        imageButtonForma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentForm = new Intent(MainActivity.this, FormaActivity.class);
                startActivity(intentForm);
            }
        });

        // Navigate to Corsi activity
        ImageButton imageButtonAddCred = (ImageButton) findViewById(R.id.imageButtonAddCredits);
        imageButtonAddCred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddCred = new Intent(MainActivity.this, CorsiActivity.class);
                startActivity(intentAddCred);
            }
        });

        // Navigate to Distintivi activity
        ImageButton imageButtonDist = (ImageButton) findViewById(R.id.imageButtonDist);
        imageButtonDist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDist = new Intent(MainActivity.this, DistintiviActivity.class);
                startActivity(intentDist);
            }
        });

        // Navigate to ScriviTonic activity
        ImageButton imageButtonScrivi = (ImageButton) findViewById(R.id.imageButtonScrivi);
        imageButtonScrivi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentScrivi = new Intent(MainActivity.this, ScriviTonicActivity.class);
                startActivity(intentScrivi);
            }
        });

        // Navigate to Ricarica activity
        ImageButton imageButtonRicarica = (ImageButton) findViewById(R.id.imageButtonRicarica);
        imageButtonRicarica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRicarica = new Intent(MainActivity.this, RicaricheActivity.class);
                startActivity(intentRicarica);
            }
        });

        // Navigate to list of activities filtered for a specific club
        Button buttonPrenota = (Button) findViewById(R.id.buttonPrenota);
        // Starts PrenotazioneActivity with extra "filtro" = "club". buildMain may disable this
        // button based on the "club" entry.
        buttonPrenota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent menuPlanAttivita = new Intent(MainActivity.this, PrenotazioneActivity.class);
                menuPlanAttivita.putExtra("filtro", "club");
                startActivity(menuPlanAttivita);
            }
        });

        // Navigate to list of activities filtered for all clubs
        Button btnListaAttivitaWeb = (Button) findViewById(R.id.btnListaActWeb);
        // Same target as buttonPrenota but with "filtro" = "web"; buildMain may disable it based
        // on the "web" entry.
        btnListaAttivitaWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent menuPalnAttivita = new Intent(MainActivity.this,
                        PrenotazioneActivity.class);
                menuPalnAttivita.putExtra("filtro", "web");
                startActivity(menuPalnAttivita);
            }
        });

        // No action assigned to this button
        ImageButton imageButtonGoTonic = (ImageButton) findViewById(R.id.imageButtonGoTonic);
        imageButtonGoTonic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Navigate to GoTonic activity
        ImageButton imageButtonReplay = (ImageButton) findViewById(R.id.imageButtonReplay);
        imageButtonReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GoTonicActivity.class));
            }
        });

        // Navigate to Allenamento activity
        LinearLayout linearLayoutAvatar = (LinearLayout) findViewById(R.id.linearLayoutAvatar);
        // buildMain hides this layout whenever it runs with a non-empty entry list, so this
        // listener can only fire while the layout is still visible.
        linearLayoutAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAllenamento = new Intent(MainActivity.this, AllenamentoActivity.class);
                startActivity(intentAllenamento);
            }
        });
    }

    /**
     * Only calls the superclass; data is loaded from onCreate and from the refresh item, not on
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void generateActionBarDrawerToggle() {

        // The two 0 arguments are the accessibility description resources for the open and close
        // states.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerClosed(View view) {
                // getSupportActionBar() is only called from API 14 on. Older devices keep the same title
                // whether the drawer is open or closed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getSupportActionBar().setTitle(R.string.app_name);
                    // invalidateOptionsMenu makes the framework rebuild the menu through
                    // onCreateOptionsMenu.
                    invalidateOptionsMenu();
                }

            }

            @SuppressLint("NewApi")
            @Override
            public void onDrawerOpened(View drawerView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // While the drawer is open the bar shows the menu title instead of the app
                    // name.
                    getSupportActionBar().setTitle(R.string.menu);
                    invalidateOptionsMenu();
                }
            }
        };

        // Without this listener the toggle would not see drawer slides, and the open/closed
        // callbacks above would never run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        setupActionBar();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Gated at API 14 like the drawer callbacks; below that the home button is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer indicator to the drawer's restored open or closed state, which is
        // only settled after onCreate has finished.
        mDrawerToggle.syncState();

        // Only API 18 exactly takes this branch, drawing the actionbar_shadow drawable as the
        // foreground of the content frame.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View v = findViewById(android.R.id.content);
            if (v instanceof FrameLayout) {
                FrameLayout content = (FrameLayout) v;
                content.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwarded so the toggle can reload its resources for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // API 14 and up inflate menu_main; older versions get menu_main_ginger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            inflater.inflate(R.menu.menu_main, menu);
        } else {
            inflater.inflate(R.menu.menu_main_ginger, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps by opening or closing the drawer; every other item
        // falls through to the switch.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
        // Refresh activity data
            case R.id.action_refresh:

                showNotif = false;
                // Clearing loaded makes the document item show the waiting toast until buildMain
                // runs again after this new task.
                loaded = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new AsyncTaskGetData(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "1", "0");
                } else {
                    new AsyncTaskGetData(this).execute("1",
                            "0");

                }
                break;
                // Show dialog to download documents
                case R.id.action_pdf:

                    // After a refresh and before buildMain runs, loaded is false and the waiting
                    // toast appears. If buildMain then ran with an empty entry list, loaded is
                    // true but docList can still be null, which gives the connection-error toast.
                    if (loaded ) {
                        if(docList != null ) {
                            // A new downloader is built on each tap from the current docList.
                            DocumentDownloader documentDownloader = new DocumentDownloader(this);
                            documentDownloader.inizializeDocList(docList);
                            documentDownloader.generateDownloadDialog(ctx);
                        }
                        else Toast.makeText(ctx, getString(R.string.conneccionError), Toast.LENGTH_SHORT).show();
                    // Short toast if remote call is still pending
                    } else
                        Toast.makeText(ctx, getString(R.string.aspetta_download),
                                Toast.LENGTH_SHORT).show();


                break;

                // Open menu drawer from Main options menu item
                case R.id.action_menu:

                    // Opens the drawer at the start/left edge and also tells the user the drawer
                    // can be opened by sliding.
                    mDrawerLayout.openDrawer(Gravity.START | Gravity.LEFT);
                    Toast.makeText(this, getString(R.string.main_toast_slide_to_open),
                            Toast.LENGTH_LONG).show();

                    break;

                // Show logout dialog
                case R.id.action_logout:

                    AlertDialog.Builder alertDialogLogout = new AlertDialog.Builder(this);

                    alertDialogLogout.setTitle(getString(R.string.main_alertdialog_title_sure));
                    // Cancelable lets back or a tap outside dismiss the dialog without logging
                    // out.
                    alertDialogLogout.setCancelable(true);

                    alertDialogLogout.setPositiveButton(getString(R.string.main_alertdialog_logout),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Cancello le shared preference in logout
                                    SharedPreferences sharedPreferences = getSharedPreferences(
                                            "login",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Clears every entry in the "login" preferences file. apply
                                    // writes to disk asynchronously, and LoginActivity starts
                                    // without waiting for it; this activity is not finished, so it
                                    // stays in the back stack.
                                    editor.clear().apply();

                                    // Faccio logout
                                    startActivity(new Intent(getApplicationContext(),
                                            LoginActivity.class));
                                }
                            });

                    alertDialogLogout.setNegativeButton(getString(R.string.main_alertdialog_annulla),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the dialog; nothing is changed.
                                    dialog.cancel();

                                }
                            });
                    alertDialogLogout.show();
                    break;

                default:
                    break;
        }

        // Every handled case breaks instead of returning, so the superclass result is returned
        // even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public and not called within this class. It sets loaded first, so even if a later step
     * throws, the document item stops showing the waiting toast. With an empty list only the
     * connection-header logic runs, and views, the drawer menu and docList stay as they were.
     */
    @SuppressWarnings("deprecation")
    public void buildMain(List<BasicDataClass> list, List<String> sections,
            List<BasicDataClass> docList, Boolean conn) {

        loaded = true;

        // Both constants are used below as insertion indexes into the menu label list.
        final int MENU_ITEM_GROUP_ID_USER = 1;
        final int MENU_ITEM_GROUP_ID_PHONE = 2;

         // Any exception in the body is printed and swallowed, which can leave the screen partly
         // updated.
         try {

             if (list.size() != 0) {

        TextView textViewName = (TextView) findViewById(R.id.textViewName);
        TextView textViewWelcome = (TextView) findViewById(R.id.textViewWelcome);
        ImageView imageViewProfilo = (ImageView) findViewById(R.id.imageViewProfilo);
        TextView textViewFinalita = (TextView) findViewById(R.id.textViewFinalita);
        TextView textViewStatoAtt = (TextView) findViewById(R.id.textViewStatoAtt);
        TextView textViewStatoAttSDF = (TextView) findViewById(R.id.textViewStatoAttSDF);
        TextView textViewObbGoal = (TextView) findViewById(R.id.textViewObbGoal);
        TextView textViewObbGoalSDF = (TextView) findViewById(R.id.textViewObbGoalSDF);
        TextView tvTuoDist = (TextView) findViewById(R.id.textViewTuoDist);
        TextView tvTuoDistValore = (TextView) findViewById(R.id.textViewTuoDistValue);
        Button btnListaActClub = (Button) findViewById(R.id.buttonPrenota);
        Button btnListaActWeb = (Button) findViewById(R.id.btnListaActWeb);


        //ArrayList di stringhe, indica le sezioni del menu' da mostrare a video
        ArrayList<String> menu = new ArrayList<String>();

        // Controlla se nella response è contenuta la lista dei filtri
        if (sections.contains("filtri")) {
            // containsId returns the first entry whose key matches exactly, or null.
            BasicDataClass filtroActClub = containsId(list, "club");
            BasicDataClass filtroActWeb = containsId(list, "web");

            // Controlla il filtro per la visualizzazione della lista attività per la club
            if (filtroActClub != null) {

                Log.d("Main", "Filtro attivita club: "
                        + filtroActClub.getValore());

                // Assegna all'attributo enabled del bottone corrispondente il
                // valore del filtro ricevuto
                boolean filtroActClubAttivo = Boolean.parseBoolean(filtroActClub.getValore());
                // Boolean.parseBoolean gives true only for "true" in any letter case: "TRUE"
                // enables the button, while "1" or "yes" disables it. A disabled button also stops
                // the click listener set in onCreate from firing.
                btnListaActClub.setEnabled(filtroActClubAttivo);
                btnListaActClub.setClickable(filtroActClubAttivo);
                // The text color follows the same value, switching between the disabled and
                // enabled orange text colors.
                if (!filtroActClubAttivo)
                    btnListaActClub.setTextColor(getApplication().getResources().getColor(
                            R.color.testo_bottoneorange_disabilitato));
                else
                    btnListaActClub.setTextColor(getApplication().getResources().getColor(
                            R.color.testo_bottoneOrange_abilitato));
            }

            // Controlla il filtro per la visualizzazione della lista attività per tutti i club
            if (filtroActWeb != null) {
                Log.d("Main", "Filtro attivita web: "
                        + filtroActWeb.getValore());

                // Assegna all'attributo enabled del bottone corrispondente il
                // valore del filtro ricevuto
                boolean filtroActWebAttivo = Boolean.parseBoolean(filtroActWeb.getValore());
                // Same rule as for the club button, applied to the "web" entry and btnListaActWeb.
                btnListaActWeb.setEnabled(filtroActWebAttivo);
                btnListaActWeb.setClickable(filtroActWebAttivo);

                if (!filtroActWebAttivo)
                    btnListaActWeb.setTextColor(getApplication().getResources().getColor(
                            R.color.testo_bottoneorange_disabilitato));
                else
                    btnListaActWeb.setTextColor(getApplication().getResources().getColor(
                            R.color.testo_bottoneOrange_abilitato));
            }
        }

        // Controlla se nella response è contenuta la lista delle informazioni
        // relative al profilo
        if (sections.contains("profilo")) {

            // Controlla il nome del profilo
            BasicDataClass profNam = containsId(list, "name");
            // String concatenation prints "null" when the key is absent.
            Log.d("Main", "Nome:" + profNam);
            if (profNam != null) {
                textViewName.setText(profNam.getValore());
                // The first label of menu_list is added only when a name entry exists; otherwise
                // it is missing from the drawer.
                menu.add(getResources().getStringArray(R.array.menu_list)[0]);
            }

            // Controlla il sesso del profilo
            BasicDataClass profSex = containsId(list, "sex");
            if (profSex != null) {

                // Only the exact value "F" selects the second welcome text and the girl drawable.
                // Any other value, including "f", gets the first text and the boy drawable. A null
                // value throws and ends buildMain through its catch.
                if (profSex.getValore().equals("F")) {
                    textViewWelcome.setText(getResources().getStringArray(R.array.welcome)[1]);
                    imageViewProfilo.setImageDrawable(getResources().getDrawable(R.drawable.girl));
                } else {
                    textViewWelcome.setText(getResources().getStringArray(R.array.welcome)[0]);
                    imageViewProfilo.setImageDrawable(getResources().getDrawable(R.drawable.boy));
                }
            }
        }

                 // Layout cerchio principale
        LinearLayout linearLayoutStatoDiForma = (LinearLayout) findViewById(R.id.linearLayoutStatoForma);
        LinearLayout linearLayoutCred = (LinearLayout) findViewById(R.id.linearLayoutAggiungiCrediti);

                 // Controlla se nella response è contenuta la lista delle informazioni
                 // relative alla Forma
        if (sections.contains("forma")) {

            // Controlla il valore attribuito all'oggetto final
            BasicDataClass profFinal = containsId(list, "final");
            if (profFinal != null) {

                // Any value containing "SLIM", for example "SLIM_2", shows the slim text; every
                // other value shows the power text.
                if (profFinal.getValore().contains("SLIM"))
                    textViewFinalita.setText(getString(R.string.main_finalita_slim));
                else
                    textViewFinalita.setText(getString(R.string.main_finalita_power));
            } else
                textViewFinalita.setVisibility(View.GONE);

            // Controlla il valore attribuito all'oggetto satt
            BasicDataClass profSatt = containsId(list, "satt");
            // The entry's label goes into the title view, and its value followed by the gradiForma
            // string goes into the second view. Without the entry both views are hidden.
            if (profSatt != null) {
                textViewStatoAtt.setText(profSatt.getLabel());
                textViewStatoAttSDF.setText(profSatt.getValore() + " "
                        + getResources().getString(R.string.main_text_gradiForma));
            } else {
                textViewStatoAtt.setVisibility(View.GONE);
                textViewStatoAttSDF.setVisibility(View.GONE);
            }

            // Controlla il valore attribuito all'oggetto obbgo
            BasicDataClass profObbl = containsId(list, "obbgo");
            // Same pattern as satt, applied to the obbgo entry and its two views.
            if (profObbl != null) {
                textViewObbGoal.setText(profObbl.getLabel());
                textViewObbGoalSDF.setText(profObbl.getValore() + " "
                        + getResources().getString(R.string.main_text_gradiForma));
            } else {
                textViewObbGoal.setVisibility(View.GONE);
                textViewObbGoalSDF.setVisibility(View.GONE);
            }

            // Se tutti e tre i campi della forma sono nulli si nasconde la sezione
            if (profFinal == null && profSatt == null && profObbl == null) {
                // Hidden only when all three entries are absent; if at least one exists, label 4
                // of menu_list joins the drawer menu instead.
                linearLayoutStatoDiForma.setVisibility(View.GONE);
                linearLayoutCred.setVisibility(View.GONE);
            } else
                menu.add(getResources().getStringArray(R.array.menu_list)[4]);

        } else {
            // Without a "forma" section the same two layouts are hidden.
            linearLayoutStatoDiForma.setVisibility(View.GONE);
            linearLayoutCred.setVisibility(View.GONE);
        }

        // Read regardless of the sections list; without a "distatt" entry the two views keep their
        // previous text.
        BasicDataClass profDist = containsId(list, "distatt");
        if (profDist != null) {
            tvTuoDist.setText(profDist.getLabel());
            tvTuoDistValore.setText(profDist.getValore());
        }

        if (sections.contains("allenamento")) {
            menu.add(getResources().getStringArray(R.array.menu_list)[5]);
            // Label 5 is appended, then label 1 is inserted at index 1, which is valid because the
            // list holds at least one item here. Example with name and forma present: [0, 4]
            // becomes [0, 4, 5], then [0, 1, 4, 5]. The next insert at min(2, 4) = 2 then gives
            // [0, 1, 2, 4, 5].
            menu.add(MENU_ITEM_GROUP_ID_USER, getResources().getStringArray(R.array.menu_list)[1]);
        }

                 // Nasconde il layout dell'avatar
        LinearLayout linearLayoutAvatar = (LinearLayout) findViewById(R.id.linearLayoutAvatar);
        linearLayoutAvatar.setVisibility(View.GONE);
        // This inserts at position 2, or at the end of a shorter menu.
        menu.add(Math.min(MENU_ITEM_GROUP_ID_PHONE, menu.size()), getResources().getStringArray(R.array.menu_list)[2]);

                 // Aggiunge per ultimi gli altri item del menù drawer
        menu.add(getResources().getStringArray(R.array.menu_list)[7]);
        // Labels 7 and then 6 always end the menu, so with no optional items it reads [2, 7, 6].
        menu.add(getResources().getStringArray(R.array.menu_list)[6]);
        // The full label list is passed to the drawer helper on each call that has entries.
        menuDrawer.generateMenuDrawerNew(menu);
        // Reached only with a non-empty list; the field then holds the documents the download
        // dialog uses.
        this.docList = docList;

             }

            // Senza connessione mostra l'header di errore di connessione,
            // altrimenti nasconde il contenitore
            if (!conn) {

                // Without a connection the header container is shown, and any earlier header is
                // removed first so that repeated calls do not stack messages. With a connection
                // the container is hidden instead.
                findViewById(R.id.frameLayoutMain).setVisibility(View.VISIBLE);

                if (findViewById(R.id.textViewNotificationHeader) != null) {
                    View tvHeader = findViewById(R.id.textViewNotificationHeader);
                    ((FrameLayout) tvHeader.getParent()).removeView(tvHeader);
                }

                FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMain);

                // Inflated with no parent and added to frameLayoutMain below; its text view is
                // looked up inside the inflated view.
                final View errConnMess = getLayoutInflater().inflate(
                        R.layout.notificatrion_header, null);
                TextView textView = (TextView) errConnMess
                        .findViewById(R.id.textViewNotificationHeader);

                textView.setText(getString(R.string.conneccionError));
                textView.setBackgroundColor(getResources().getColor(R.color.notification_error));

                frameLayoutMain.addView(errConnMess);

                Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.slide_top_bottom);
                animation.setStartOffset(0);
                errConnMess.startAnimation(animation);

                // When entries are present, the header slides out after 3000 ms and is made
                // invisible; with an empty list it stays on screen.
                if (list.size() != 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            try {

                                Animation animation = AnimationUtils.loadAnimation(
                                        getBaseContext(), R.anim.slide_bottom_top_hide);
                                animation.setStartOffset(0);
                                errConnMess.startAnimation(animation);
                                // INVISIBLE keeps the view attached, so the next call's lookup by
                                // id still finds it and removes it.
                                errConnMess.setVisibility(android.view.View.INVISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                }

            } else
                findViewById(R.id.frameLayoutMain).setVisibility(View.GONE);

        } catch (Exception e) {
            // Errors, including those from a null list or sections argument, are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Public and not called within this class. It resets preferences through Utils, shows the
     * message as a long toast and starts LoginActivity without finishing this one.
     */
    public void logout(String message) {

        Utils.resetAllSharedPref(this, true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer. Otherwise it starts PreMainActivity instead of doing the
        // default back action, and because super is not called, this activity is not finished.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(mLinearLayoutNavDrawer);
        } else
            startActivity(new Intent(MainActivity.this, PreMainActivity.class));
    }

    /**
     * Public and not called within this class; sets the given bitmap on imageViewAvatar.
     */
    public void setImage(Bitmap btmp) {
        ImageView imageViewAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
        imageViewAvatar.setImageBitmap(btmp);
    }

    /**
     * Linear scan that returns the first entry whose key equals id, or null when nothing matches
     * or the list is empty. A null list or a null key throws NullPointerException, which
     * buildMain's catch absorbs.
     */
    public static BasicDataClass containsId(List<BasicDataClass> list, String id) {
        for (BasicDataClass bdc : list)
            if (bdc.getChiave().equals(id)) {
                return bdc;
            }
        return null;
    }

}
