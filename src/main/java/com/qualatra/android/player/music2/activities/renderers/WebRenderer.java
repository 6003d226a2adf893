/*
 * Shows an HTML ad in a Web fragment and decides when it counts as ready. By default, ready fires
 * 3 s after a page finishes loading. A page that calls init through the JavaScript bridge switches
 * to an external flow: it signals ready itself, and a 30 s fallback fires ready if it never does.
 * render shows the fragment and finishes after the ad's duration unless hidden; repeated ready
 * calls from these paths collapse into one through BaseRenderer.
 */
package com.qualatra.android.player.music2.activities.renderers;

import android.app.Fragment;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualatra.android.player.music2.activities.EnhancedPlayer;
import com.qualatra.android.player.music2.activities.fragments.Web;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.renderer.Controller;

public class WebRenderer extends BaseRenderer {

    Web web;
    Boolean externalFlow = false;
    Boolean delayedReadyCalled = false;

    public WebRenderer(Component component, Ad ad, Controller controller, EnhancedPlayer player) {
        super(component, ad, controller, player);
    }

    @Override
    public Fragment getFragment() {
        return web;
    }

    @Override
    public void load() {
        Log.i(WebRenderer.class.getSimpleName(), "CARGANDO PAGINA WEB");
        web = Web.newInstance(getAd().getDownloadPagePlayLocally() ? "file://" + getAd().getLink() : getAd().getLink(), false);
        web.setJavascriptInterface(new JavaScriptInterface());
        web.setWebClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getPlayer().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped once init has run, which leaves readiness to the page.
                                // Each finished page load schedules its own check, and only the
                                // first ready counts.
                                if( !externalFlow ){
                                    Log.i(WebRenderer.class.getSimpleName(), "LLAMANDO READY NATIVO");
                                    ready();
                                }
                            }
                        }, 3000);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(WebRenderer.class.getSimpleName(), "SE HA OBTENIDO UN ERROR");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // isForMainFrame exists only from Lollipop on, so the call is guarded by the SDK
                // check.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    request.isForMainFrame();
                }
            }
        });


        getPlayer().addFragment(web);
    }

    public class JavaScriptInterface {

        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void init() {
            Log.i(WebRenderer.class.getSimpleName(), "INICIALIZANDO FLUJO EXTERNO");
            initExternalFlow();
        }

        @JavascriptInterface
        public void ready() {
            Log.i(WebRenderer.class.getSimpleName(), "FLUJO EXTERNO LISTO");
            WebRenderer.this.ready();
        }
    }

    public void initExternalFlow() {
        externalFlow = true;

        // A Handler needs a looper, so it is created on the UI thread. The 30000 ms fallback calls
        // ready only if nothing has made the renderer ready by then.
        getPlayer().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReady()) {
                            ready();
                        }
                    }
                }, 30000);

            }
        });
    }


    /**
     * Runs at most once per renderer, guarded by delayedReadyCalled, and schedules a 20000 ms
     * fallback ready on the UI thread.
     */
    private synchronized void delayedReady() {
        if (delayedReadyCalled) return;

        delayedReadyCalled = true;

        getPlayer().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReady()) {
                            ready();
                        }
                    }
                }, 20000);

            }
        });

    }

    @Override
    public void render() {
        Long lastDuration = 300L;

        getPlayer().showFragment(web);

        // The duration comes from the video presentation first, then from the ad, and otherwise
        // defaults to 300 s. An ad with no presentation duration and a duration of 45 finishes
        // after 45000 ms.
        if (getAd().findVideoPresentacion() != null && getAd().findVideoPresentacion().getDuracion() != null) {
            lastDuration = getAd().findVideoPresentacion().getDuracion();
        } else if (getAd().getDuration() != null) {
            lastDuration = Long.valueOf(getAd().getDuration());
        }

        final Long duration = lastDuration;
        getPlayer().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( !getHidden() )finish();
                    }
                }, duration * 1000);

            }
        });
    }

    @Override
    public void fullscreenMode() {
    }

    @Override
    public void normalMode() {
    }

}
