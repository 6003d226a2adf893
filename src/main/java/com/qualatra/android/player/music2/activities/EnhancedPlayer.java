/*
 * Runs a full-screen advertising player on a single screen: a controller plays the ads from the
 * synchronized configuration through fragments, and a bouncing image invites touches that open an
 * interactive web page. onCreate builds the services, dialogs and fragment handler once. onStart
 * then starts the player and one scheduled executor per background job: inactivity checks, stats
 * upload, screenshots, restart checks and the ball animation. onStop shuts all of them down and
 * drops the controller, so each new onStart rebuilds them from scratch. A touch pauses the
 * controller and shows the page. A tap on the ball, a page-load timeout or two minutes without
 * touches resumes play.
 */
package com.qualatra.android.player.music2.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qualatra.android.player.music2.R;
import com.qualatra.android.player.music2.activities.exception.CrashExceptionHandler;
import com.qualatra.android.player.music2.activities.fragment.DualFragmentHandler;
import com.qualatra.android.player.music2.activities.fragment.FragmentHandler;
import com.qualatra.android.player.music2.activities.fragment.SimpleFragmentHandler;
import com.qualatra.android.player.music2.activities.fragments.Image;
import com.qualatra.android.player.music2.activities.fragments.Music;
import com.qualatra.android.player.music2.activities.fragments.Video;
import com.qualatra.android.player.music2.activities.fragments.VideoNoFill;
import com.qualatra.android.player.music2.activities.fragments.Web;
import com.qualatra.android.player.music2.activities.renderers.RendererFactoryImpl;
import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ReOpenQualatraService;
import com.qualatra.android.player.music2.services.ScreenshotSenderService;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.services.StatsSenderService;
import com.qualatra.android.player.music2.synchronizer.SynchronizerBaseActivity;
import com.qualatra.android.player.music2.synchronizer.SynchronizerService;
import com.qualatra.android.player.music2.util.ApManager;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.android.player.music2.util.InteractiveAnimation;
import com.qualatra.player.model.MultipleSampleSource;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.integration.PlayerInfo;
import com.qualatra.player.model.renderer.Controller;
import com.qualatra.player.model.renderer.RendererEvent;
import com.qualatra.player.model.renderer.RendererFactory;
import com.qualatra.player.model.renderer.RendererListener;
import com.qualatra.player.model.renderer.SimpleController;
import com.qualatra.player.model.svc.ConfigurationSvc;
import com.qualatra.player.model.svc.FileStatStoreSvcImpl;
import com.qualatra.player.model.svc.ServiceFacade;
import com.qualatra.player.model.svc.StatStoreSvc;
import com.qualatra.player.model.util.InternetUtil;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receives callbacks from the fragments, renderer events from the controller, and synchronizer
 * results from the base activity. The flags webActivityStarted and paused are shared between the
 * UI thread and the executor threads.
 */
public class EnhancedPlayer extends SynchronizerBaseActivity implements Image.OnFragmentInteractionListener,
        Video.OnFragmentInteractionListener, VideoNoFill.OnFragmentInteractionListener,
        Web.OnFragmentInteractionListener, Music.OnFragmentInteractionListener, RendererListener {

    /**
     * Built in onCreate from the Application object, which must be a ConfigurationUtil, and used
     * by every later step.
     */
    private ConfigurationUtil configurationUtil;
    private ConfigurationSvc configurationSvc;
    private StatStoreSvc statStoreSvc;

    /**
     * Set to false at the end of onStart and to true in onStop. While it is true, addFragment,
     * showFragment and closeAllFragments return without doing anything.
     */
    private Boolean paused;

    private RendererFactory factory;

    private Player player;

    private InteractiveAnimation ball;


    /**
     * True while the interactive page is showing. It is set in processInteraction and cleared in
     * continuePresentation, and it blocks a second page from opening.
     */
    private Boolean webActivityStarted = false;

    /**
     * Created once in updatePlayer and set to null in onStop, so the next start builds a fresh
     * controller and calls nextAd again.
     */
    private Controller controller;

    /**
     * Transparent loading dialog that cannot be cancelled. It stays up from the start of a web
     * page load until the page finishes or the presentation resumes.
     */
    private AlertDialog dialog;

    /**
     * Shown when a web page takes more than 60 seconds to load, then hidden 5 seconds later by
     * prepareNoInternetDialogClose.
     */
    private AlertDialog noInternetReachable;

    /**
     * Wall-clock time in milliseconds of the most recent touch. The inactivity timer compares it
     * against 120000 ms to leave the web page.
     */
    private Long lastInteraction = 0l;

    /**
     * Every executor below is created in onStart or on demand, and onStop shuts it down and sets
     * it to null so it can be created again.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    private ScheduledExecutorService statsSenderSchedule;

    private ScheduledExecutorService screenshotsSenderSchedule;

    private ScheduledExecutorService restartSchedule;

    private Date startupDate;

    /**
     * Chosen in onCreate by API level and configuration. It performs the actual fragment
     * transactions for addFragment, showFragment and closeAllFragments.
     */
    private FragmentHandler fragmentsHandler;

    private int focusedElement = R.id.fragment_container;

    private Boolean executeInteraction = true;

    /**
     * Drives the ball animation. It is created only when null, so repeated updatePlayer calls
     * reuse one schedule until onStop.
     */
    private ScheduledExecutorService scheduleVideoAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.configurationUtil = (ConfigurationUtil)getApplication();
        this.configurationSvc = new ConfigurationSvcImpl(configurationUtil);
        this.statStoreSvc = new FileStatStoreSvcImpl(ConfigurationUtil.getStatsFolder());

        // The no-title feature must be requested before setContentView, or the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_enhanced_player);


        // The dual handler is used only on API 16 or newer and only when the configuration does
        // not ask for the simple controller. Every other case falls back to the simple handler.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN && !this.configurationUtil.
                getAppConfiguration().getUseSimpleController()) {
            this.fragmentsHandler = new DualFragmentHandler(this);
        } else {
            this.fragmentsHandler = new SimpleFragmentHandler(this);
        }

        // Installed as the default handler, so an uncaught exception on any thread of the process
        // goes to CrashExceptionHandler with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(EnhancedPlayer.this));

        // The loading layout is shown with a transparent background and cannot be dismissed by the
        // user. Only code paths call hide on it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        AlertDialog.Builder dialogBuilderInternet = new AlertDialog.Builder(this);

        dialogBuilderInternet.setMessage("No es posible acceder al sitio en este momento").
                setTitle("Lo sentimos");



        // Also called again on every tick of the screenshot timer.
        this.configurationUtil.startSystemThreads();

        FrameLayout fragmentsContainer = findViewById(R.id.fragments_container);


        // Without fill-screen, the fragments container takes the advertiser's size and offset in
        // pixels. For example, width 800, height 600, x 100 and y 50 give an 800×600 area placed
        // 100 px from the left and 50 px from the top.
        if(!this.configurationUtil.getAnunciante().getFillScreen()){
            FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(this.configurationUtil.getAnunciante().getWidth(),
                    this.configurationUtil.getAnunciante().getHeight());
            parameters.leftMargin = this.configurationUtil.getAnunciante().getX();
            parameters.topMargin = this.configurationUtil.getAnunciante().getY();
            fragmentsContainer.setLayoutParams(parameters);
        }

        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        noInternetReachable = dialogBuilderInternet.create();
        // The ball starts with no listeners or animation; startBallAnimation sets its position,
        // image and visibility once a player exists.
        ball = findViewById(R.id.bouncing_ball);
        mVisible = true;

        startupDate = new Date();

        this.factory = new RendererFactoryImpl(this);

        // Installs a handler that reports every URL as reachable, so any reachability checks made
        // through InternetUtil always succeed.
        InternetUtil.setInternetHandler(new InternetUtil.InternetHandler() {
            @Override
            public boolean isInternetReachable(String url) {

                return true;
            }
        });

        // A tap on the ball while the web page is open returns to the presentation and consumes
        // the touch. Otherwise it returns false, so the touch continues to the layout listener and
        // processInteraction.
        ball.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.i(EnhancedPlayer.class.getSimpleName(), "Procesando evento en mensaje");
                if(webActivityStarted){
                    Log.i(EnhancedPlayer.class.getSimpleName(), "Continuando presentacion");
                    continuePresentation();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Posting to the current looper delays updatePlayer and the screenshot timer until onStart has
     * returned, which is after paused has been set to false. The touch listener is attached right
     * away.
     */
    private void init(){

        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                updatePlayer();
                prepareScreenshotSenderTimer();
            }
        });

        addTouchListener();
    }


    /**
     * Applies the fullscreen and hide-navigation flags 5 seconds after each start, once the window
     * is laid out.
     */
    private void hideNavigation() {

        final Handler handler = new Handler(Looper.myLooper());
        Runnable hideSystemUi = new Runnable() {
            @Override
            public void run() {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                decorView.setSystemUiVisibility(uiOptions);
            }
        };
        handler.postDelayed(hideSystemUi, 5000);
    }


    @Override
    protected void onStart() {
        // The order matters for the screenshot timer. The direct prepareScreenshotSenderTimer call
        // here does nothing while player is still null on the first start, and the call posted by
        // init creates the timer after updatePlayer has built the player.
        super.onStart();
        Log.i(EnhancedPlayer.class.getSimpleName(), "INICIANDO SCHEDULERES");
        init();
        prepareTimers();
        prepareStatsSenderTimer();
        prepareScreenshotSenderTimer();
        prepareRestartTimer();

        hideNavigation();

        paused = false;

        setSystemVolume();
    }

    /**
     * Runs on a new thread so the card integration call does not block onStart.
     */
    public void setSystemVolume() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                configurationUtil.getCardIntegration().setSystemVolume(configurationUtil.getAnunciante().getSystemVolume());
            }
        }).start();
    }

    @Override
    protected void onStop() {
        // Each executor is shut down with shutdownNow, which interrupts running tasks, and then
        // set to null. The null checks in startBallAnimation and prepareScreenshotSenderTimer then
        // let the next onStart create them again.
        super.onStop();
        paused = true;

        Log.i(EnhancedPlayer.class.getSimpleName(), "SE HA DETENIDO EL PLAYER LAS LOS SCHEDULERS SE DETENDRAN");

        if(this.scheduleTaskExecutor!=null){
            this.scheduleTaskExecutor.shutdownNow();
            this.scheduleTaskExecutor = null;
        }

        if(this.statsSenderSchedule!=null){
            this.statsSenderSchedule.shutdownNow();
            this.statsSenderSchedule = null;
        }

        if(this.screenshotsSenderSchedule!=null){
            this.screenshotsSenderSchedule.shutdownNow();
            this.screenshotsSenderSchedule = null;
        }

        if(this.restartSchedule!=null){
            this.restartSchedule.shutdownNow();
            this.restartSchedule = null;
        }

        if(this.scheduleVideoAnimation!=null){
            this.scheduleVideoAnimation.shutdownNow();
            this.scheduleVideoAnimation = null;
        }

        // The ad is paused before the reference is dropped, and updatePlayer creates a new
        // controller on the next start.
        controller.pause();
        controller = null;
    }

    /**
     * Reports false until updatePlayer has created a player, then delegates to the player's own
     * conditions. The base activity, the restart timer and the screenshot timer all use it.
     */
    @Override
    protected boolean meetsCondition(){

        if(player==null)
            return false;

        return player.meetConditions();
    }

    /**
     * The root layout consumes every touch it receives and treats each one as a request to open
     * the interactive page.
     */
    public void addTouchListener(){

        View view = findViewById(R.id.activity_enhanced_player);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                processInteraction();
                return true;
            }
        });
    }

    /**
     * Records the touch time first, even when nothing opens, so the inactivity timer counts from
     * the last touch. The flag is checked again inside synchronized(this), so two touches that
     * arrive together open only one page. Before the ball is hidden, the controller is paused and
     * the page is shown.
     */
    public void processInteraction(){
        lastInteraction = Calendar.getInstance().getTimeInMillis();
        Log.i("EnhancedPlayer", "Interaccion!!!");
        if(player.getInteractive() != null && player.getInteractive() && !webActivityStarted) {
            if (player.meetConditions()) {

                synchronized (this) {
                    if (!webActivityStarted) {
                        Log.i("EnhancedPlayer", "Iniciando vista web");
                        webActivityStarted = true;
                        controller.pause();
                        Log.i("EnhancedPlayer", "Deteniendo animacion pelota");
                        showInteractiveWebApp();
                        stopBallAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Hides the no-internet dialog 5 seconds after it is posted, on the looper of the calling
     * thread.
     */
    private void prepareNoInternetDialogClose()
    {
        Runnable hideDialog = new Runnable() {
            @Override
            public void run() {

                noInternetReachable.hide();
            }
        };
        final Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(hideDialog, 5000);
    }

    /**
     * When the configuration asks for a separate window, the helper service is started and the
     * interactive URL is opened in the Chrome package. If Chrome is missing, the same intent is
     * sent to any app that can view it. Otherwise a Web fragment loads the page inside the
     * activity, behind the loading dialog, until the page finishes or times out.
     */
    public void showInteractiveWebApp(){

        Log.i("EnhancedPlayer", "Creando fragmento web");

        if(this.configurationUtil.getAppConfiguration().getOpenBrowserAsNewWindow()){
            // Starts ReOpenQualatraService before leaving for the browser.
            startService(new Intent(this, ReOpenQualatraService.class));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.configurationUtil.getAnunciante().getInteractivePage()));
            browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setPackage("com.android.chrome");

            try {
                startActivity(browserIntent);
            }
            catch(ActivityNotFoundException ex){
                browserIntent.setPackage(null);
                startActivity(browserIntent);
            }
        }
        else {
            // The hardware-acceleration setting from the configuration is passed to the fragment
            // together with the URL.
            Web web = Web.newInstance(this.configurationUtil.getAnunciante().getInteractivePage(),
                    configurationUtil.getAppConfiguration().getDisableHardwareAcceleration());
            dialog.show();
            web.setWebClient(new WebViewClient() {

                // Belongs to this client instance and stays true until any page finishes loading.
                // Every pending timeout check reads it.
                boolean timeout = true;

                @Override
                public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                    Log.i("EnhancedPlayer", "INICIANDO A CARGAR LA PAGINA");
                    // Every page start schedules its own check 60 seconds later. For example, if a
                    // page starts at t=0 s and finishes at t=3 s, timeout is already false when
                    // the check runs at t=60 s, so nothing happens. If the page never finishes,
                    // the error dialog appears and play resumes.
                    Runnable pageLoadTimeout = new Runnable() {
                        @Override
                        public void run() {

                            if (timeout) {
                                Log.i("EnhancedPlayer", "Timeout al momento de cargar la pagina");
                                noInternetReachable.show();
                                prepareNoInternetDialogClose();
                                continuePresentation();
                            }
                        }
                    };
                    final Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(pageLoadTimeout, 60000);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Clearing the flag here cancels the effect of every timeout check posted
                    // earlier, including those for redirects.
                    timeout = false;
                    dialog.hide();
                    Log.i("EnhancedPlayer", "La pagina termino de cargar exitosamente");
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                }
            });

            Log.i("EnhancedPlayer", "Fragment web creado");
            Log.i("EnhancedPlayer", "Agregando fragmento");
            // The fragment is added before it is shown. Both calls are ignored while the activity
            // is stopped.
            addFragment(web);
            Log.i("EnhancedPlayer", "Mostrando fragmento");
            showFragment(web);
        }
    }

    /**
     * Every touch updates lastInteraction before the views see it. A touch that no view consumes
     * is still treated as an interaction and reported as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        Log.i(EnhancedPlayer.class.getSimpleName(), "Procesando evento general de touch");
        lastInteraction = Calendar.getInstance().getTimeInMillis();
        if(!super.dispatchTouchEvent( event )) {
            Log.i(EnhancedPlayer.class.getSimpleName(), "Evento general de touch interaccion");
            processInteraction();
            return true;
        }

        return false;
    }



    private static final boolean AUTO_HIDE = true;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Delay in milliseconds between show() and the moment the action bar actually appears.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (EnhancedPlayer.AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };
    /**
     * Tracks whether the action bar is meant to be visible; hide and show update it.
     */
    private boolean mVisible;
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    /**
     * Created together with the activity on the main thread, so the show and hide runnables run on
     * the UI thread.
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Hides the action bar 100 ms after creation so it does not cover the player.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        delayedHide(100);
    }

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Cancels any pending show, so a show that was posted earlier cannot bring the bar back after
     * this hide.
     */
    private void hide() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;

        mHideHandler.removeCallbacks(mShowPart2Runnable);
    }

    private void show() {
        mVisible = true;
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Removes any pending hide before posting a new one, so only the latest deadline counts. For
     * example, delayedHide(100) followed by delayedHide(3000) 50 ms later hides the bar at 3050
     * ms, not at 100 ms.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }




    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Can be called from any thread. The last-reproduction time is updated on the caller's thread,
     * and the fragment transaction is posted to the UI thread.
     */
    public void addFragment(final Fragment fragment){

        if(paused)
            return;

        this.configurationUtil.updateLastReproduction();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentsHandler.addFragment(fragment);

            }
        });

    }

    /**
     * After the fragment is shown, a visible ball is brought to the front again so the new
     * fragment does not cover it.
     */
    public void showFragment(final Fragment fragment){

        if(paused)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentsHandler.showFragment(fragment);
                if(ball.getVisibility()==View.VISIBLE)
                    ball.bringToFront();
            }
        });

    }

    /**
     * Unlike addFragment and showFragment, this runs the handler call on the calling thread.
     */
    public void closeAllFragments(){

        if(paused)
            return;

        fragmentsHandler.closeAllFragments();
    }

    /**
     * The Gson round trip copies every field of the advertiser configuration whose name matches a
     * Player field into a new Player object. That object then gets the device number as its id.
     * The first call creates the controller and starts the first ad. Later calls pass the new
     * player to the existing controller, and each call refreshes the ball.
     */
    public void updatePlayer(){

        Gson gson = new Gson();
        String json = gson.toJson(configurationUtil.getAnunciante());
        player = gson.fromJson(json, Player.class);
        player.setId(configurationUtil.getAppConfiguration().getDeviceNumber().toString());

        if(controller==null){
            controller = new SimpleController(factory, new MultipleSampleSource(player), player, this.configurationSvc, this.statStoreSvc, null);
            configurationUtil.setPlayerController((SimpleController)controller);
            controller.nextAd();

        }
        else{
            controller.setComponent(player);
        }

        startBallAnimation();
    }

    /**
     * Acts only when the synchronization both succeeded and brought changes. The player is rebuilt
     * first. The screenshot timer is then shut down and recreated, because its interval comes from
     * the player and is read only when the timer is created. Volume and device information are
     * sent again afterwards.
     */
    @Override
    public void onSynchronizerComplete() {
        if(SynchronizerService.result.isSuccessfulSynchronization() && SynchronizerService.result.isPendingChanges()){
            updatePlayer();
            if(screenshotsSenderSchedule!=null){
                screenshotsSenderSchedule.shutdownNow();
                screenshotsSenderSchedule = null;
            }

            prepareScreenshotSenderTimer();

            configurationUtil.getCardIntegration().setSystemVolume(configurationUtil.getAnunciante().
                    getSystemVolume());

            sendPlayerInfo();

            if(player!=null && player.getInteractive() !=null && player.getInteractive())
            {

                ball.setPosX(player.getInteractiveImageLocationX());
                ball.setPosY(player.getInteractiveImageLocationY());
                ball.setImageUrl(player.getInteractiveImageURL());
                ball.setType(player.getInteractiveImageType());
            }
        }
    }

    /**
     * Logs the event type and the title of the ad being rendered.
     */
    @Override
    public void onEvent(RendererEvent event) {

        Log.i("EnhancedPlayer", "Evento [" + event.getEventType().name() + "]"
                +"[" + event.getRenderer().getAd().getTitle() + "]");

        switch(event.getEventType()){
            case ON_SKIP:
            case ON_FINISH:
            case ON_ERROR:
                break;
        }
    }


    private static class InternetChecker implements Callable<Boolean> {
        private final String url;

        private static final int DEFAULT_TIMEOUT_SECONDS = 6;


        public InternetChecker(String url){
            this.url = url;
        }

        @Override
        public Boolean call() throws Exception {

            try {
                Log.i("InternetChecker", "Revisando connexion a internet");
                URL url = new URL(this.url);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(DEFAULT_TIMEOUT_SECONDS * 1000);
                urlc.getContent();
                if(urlc.getResponseCode()>300){
                    Log.i("InternetChecker", "!!!SIN CONEXION!!!");
                    return false;
                }
            } catch (UnknownHostException e) {
                return false;
            } catch (IOException e) {
                return false;
            }

            Log.i("InternetChecker", "!!!CON CONEXION!!!");
            return true;
        }
    }


    /**
     * Shows and places the ball only when the player is marked interactive; otherwise it hides the
     * ball. The position, image and type are applied on every call, even when the animation
     * schedule already exists.
     */
    private void startBallAnimation(){
        if(player!=null && player.getInteractive() !=null && player.getInteractive())
        {
            ball.setPosX(player.getInteractiveImageLocationX());
            ball.setPosY(player.getInteractiveImageLocationY());
            ball.setImageUrl(player.getInteractiveImageURL());
            ball.setType(player.getInteractiveImageType());

            ball.setVisibility(View.VISIBLE);
            ball.bringToFront();

            // Created once and reused until onStop shuts it down. The ball ticks every 100 ms after a
            // 50 ms start, about 10 frames per second, and each tick is posted to the UI thread.
            if(scheduleVideoAnimation==null) {
                scheduleVideoAnimation = Executors.newSingleThreadScheduledExecutor();
                scheduleVideoAnimation.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ball.tick();
                                    ball.bringToFront();
                                    // setZ exists only from API 21 onward. A z of 10 keeps the
                                    // ball above the fragment views on those versions.
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        ball.setZ(10);
                                    }
                                }
                            });
                        }
                        catch (Throwable e){

                        }
                    }
                }, 50, 100, TimeUnit.MILLISECONDS);
            }

        }
        else{
            ball.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Only hides the ball; the tick schedule keeps running. The inactivity timer shows the ball
     * again once the page closes and the player conditions hold.
     */
    private void stopBallAnimation(){
        ball.setVisibility(View.INVISIBLE);
    }

    private void changeSystemTime(String value) {
        Process p;
        try {
            p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            String toRun = "date -s " + value + "\n";
            Log.e("command", toRun);
            os.writeBytes(toRun);
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            p.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does its work only while the web page is open. It then shows the ball, hides the loading
     * dialog, resumes the controller and clears the flag, so a second call does nothing. It is
     * reached from a tap on the ball, the 60-second page timeout, and the inactivity timer through
     * runOnUiThread. The keyboard is hidden in every case.
     */
    private void continuePresentation() {


        if(webActivityStarted) {

            ball.setVisibility(View.VISIBLE);

            dialog.hide();
            controller.continuePlay();
            webActivityStarted = false;
        }
        hideKeyboard(EnhancedPlayer.this);
    }

    /**
     * Uses the focused view's window token, or a new detached view when nothing has focus. The
     * request to hide the soft keyboard is made with no extra flags.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts StatsSenderService 15 seconds after the start and then every 3600 seconds, which is
     * once an hour, until onStop.
     */
    public void prepareStatsSenderTimer() {
        statsSenderSchedule = Executors.newSingleThreadScheduledExecutor();
        statsSenderSchedule.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        Intent mServiceIntent = new Intent(EnhancedPlayer.this,
                                StatsSenderService.class);
                        startService(mServiceIntent);
                    }
                }, 15, 3600, TimeUnit.SECONDS);
    }


    /**
     * The first check runs 3 hours (10800 s) after the start and then every 10 minutes (600 s). A
     * start at 08:00 checks at 11:00, 11:10 and so on. A restart is requested only when the player
     * restarts daily, the configuration allows reboots and the player conditions hold.
     */
    private void prepareRestartTimer(){
        restartSchedule = Executors.newSingleThreadScheduledExecutor();
        restartSchedule.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                if(player.getRestartsEveryDay() && configurationUtil.getAppConfiguration().getRebootsEvery3Hours())
                {
                    if(meetsCondition())
                        configurationSvc.restart();
                }
            }
        }, 3 * 3600, 10 * 60, TimeUnit.SECONDS);
    }


    /**
     * Synchronized and guarded by the null check because it is called from onStart, from the
     * runnable posted by init and from onSynchronizerComplete, and only one schedule may exist. It
     * does nothing until a player exists. The first run is after 40 seconds, and later runs follow
     * the player's interval in seconds. When the conditions hold, each run takes a screenshot and
     * starts the sender service; otherwise it closes every fragment.
     */
    public synchronized void prepareScreenshotSenderTimer()
    {
        if(screenshotsSenderSchedule == null && player!=null){
            screenshotsSenderSchedule = Executors.newSingleThreadScheduledExecutor();
            screenshotsSenderSchedule.scheduleAtFixedRate(
                    new Runnable() {
                        public void run() {
                            EnhancedPlayer.this.configurationUtil.startSystemThreads();

                            if(EnhancedPlayer.this.meetsCondition()){
                                takeScreenshot();
                                Intent mServiceIntent = new Intent(EnhancedPlayer.this,
                                        ScreenshotSenderService.class);
                                startService(mServiceIntent);
                            }
                            else{
                                EnhancedPlayer.this.closeAllFragments();
                            }
                        }
                    }, 40, player.getScreenshotIntervalDuration(), TimeUnit.SECONDS);
        }
    }

    private void activateHotSpot() {
        try {
            ApManager.configApState(EnhancedPlayer.this);
        }
        catch(Throwable e){

        }
    }


    /**
     * Runs every 5 seconds after an initial 5-second delay. While the page is open and more than
     * 120000 ms have passed since the last touch, it returns to the presentation. Because checks
     * come every 5 s, that happens between 120 and 125 s after the touch. For interactive players
     * it also keeps the ball's visibility matched to the conditions, without showing it over an
     * open page.
     */
    public void prepareTimers() {
        //Tarea de disminución de inactividad
        scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduleTaskExecutor.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {
                        try {
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            Log.i("EnhancedPlayer", "Ejecutando timer: " + lastInteraction +", "+ currentTime +":"+ webActivityStarted);
                            if((currentTime - lastInteraction)>120000 && webActivityStarted)
                            {
                                Log.i("EnhancedPlayer", "Continuando con la presentacion por inactividad");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        continuePresentation();
                                    }
                                });
                            }

                            if(player!=null && player.getInteractive() !=null && player.getInteractive())
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!player.meetConditions())
                                            ball.setVisibility(View.INVISIBLE);
                                        else if(ball.getVisibility()== View.INVISIBLE && !webActivityStarted) {
                                            ball.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }, 5000, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * Captures the root view's drawing cache and copies it into a new bitmap before the cache is
     * disabled, since disabling it releases the cached bitmap. The copy is written as a JPEG at
     * quality 100 to one fixed file in the base folder, which each call overwrites.
     */
    private void takeScreenshot(){
        try {
            String path = ConfigurationUtil.getBaseFolder() + "screenshot.jpg";

            Bitmap bitmap;

            View view = getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            File pictureFile = new File(path);
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread because the facade sends the information over the network. The package
     * versionName must be a plain integer such as "42". Otherwise Integer.valueOf throws, the
     * catch discards the error, and nothing is sent.
     */
    private void sendPlayerInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceFacade facade = new ServiceFacadeImpl(EnhancedPlayer.this.configurationSvc);
                    PlayerInfo info = new PlayerInfo();
                    info.setCode(configurationSvc.getDeviceCode());
                    info.setPlatform("ANDROID");
                    info.setVersion(Integer.valueOf(configurationUtil.getPackageManager().
                            getPackageInfo(configurationUtil.getPackageName(), 0).versionName).longValue());
                    info.setSystemVersion(String.valueOf(Build.VERSION.SDK_INT));
                    facade.sendPlayerInfo(info);
                } catch (Throwable e){

                }
            }
        }).start();
    }

}
