/*
 * Runs SimpleController over three image ads with a factory whose TestRenderer reports ready as
 * soon as it is loaded. Every renderer the controller asks for is collected in loaded, and the
 * newest one is the current renderer. The ads that the reproduction callback receives are
 * collected in counted. The test checks that only the current renderer's finish, skip or error
 * moves on and that only a finish is counted. It also checks that an empty player leaves
 * MultipleSampleSource with no active source.
 */
package com.qualatra.player.model.renderer;

import com.qualatra.android.player.music2.AppTest;
import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.player.model.MultipleSampleSource;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.inner.Presentation;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How the controller moves through the ads on its renderers' events. */
public class SimpleControllerTest extends AppTest {

    /** A renderer that shows nothing: the test says when it is ready, finished, skipped or failed. */
    private static class TestRenderer extends AbstractRenderer {
        TestRenderer(Component component, Ad ad, Controller controller) {
            super(component, ad, controller);
        }

        @Override
        public void load() {
            // Reporting ready from load lets the controller carry on synchronously, without any
            // real image loading.
            ready();
        }

        @Override
        public void render() {
        }

        @Override
        public void hide() {
        }

        @Override
        public void fullscreenMode() {
        }

        @Override
        public void normalMode() {
        }
    }

    /**
     * Every renderer the factory has handed out, in order; the last is the current one.
     */
    private final List<TestRenderer> loaded = new ArrayList<>();
    /**
     * Ads passed to the reproduction callback; their durations are ignored.
     */
    private final List<Ad> counted = new ArrayList<>();

    private final RendererFactory factory = new RendererFactory() {
        @Override
        public Renderer getRendererInstance(Ad ad, Component component, Controller controller) {
            TestRenderer renderer = new TestRenderer(component, ad, controller);
            loaded.add(renderer);
            return renderer;
        }

        @Override
        public Renderer getWatermarkRenderer(Ad ad, Component component, Controller controller) {
            // No watermark or touch-screen renderer is supplied; both getters give null.
            return null;
        }

        @Override
        public Renderer getTouchableScreenRenderer(Ad ad, Component component, Controller controller) {
            return null;
        }
    };

    private static Ad image(String id) {
        Ad ad = new Ad();
        ad.setId(id);
        ad.setTitle("Imagen " + id);
        ad.setType("MEDIA");
        Presentation presentation = new Presentation();
        presentation.setTipo(Presentation.Tipo.IMAGEN);
        presentation.setFullview("/ads/" + id + "/1.png");
        ad.setPresentations(List.of(presentation));
        return ad;
    }

    private TestRenderer current() {
        return loaded.get(loaded.size() - 1);
    }

    @Test
    public void onlyTheCurrentRenderersFinishSkipOrErrorMovesToTheNextAd() {
        Player player = new Player();
        player.setId("1001");
        player.setReportsStats(true);
        player.setAds(new ArrayList<>(List.of(image("1"), image("2"), image("3"))));
        // The player is stored in the app and also handed to the controller and its sample source.
        app.saveAnunciante(player);
        SimpleController controller = new SimpleController(factory, new MultipleSampleSource(player), player,
                new ConfigurationSvcImpl(app), (ad, duration) -> counted.add(ad), null);

        controller.nextAd();
        TestRenderer first = current();
        controller.pause();
        controller.continuePlay();
        // After nextAd, pause and continuePlay, two renderers exist, so the first is no longer
        // current and its finish below must change nothing.
        assertEquals(2, loaded.size());
        first.finish();
        assertEquals(2, loaded.size());
        assertEquals(0, counted.size());

        // Finishing the current renderer loads the next one and counts the ad of the renderer that
        // finished, loaded.get(1).
        current().finish();
        assertEquals(3, loaded.size());
        assertEquals(List.of(loaded.get(1).getAd()), counted);
        // Skip and error each load one more renderer but add nothing to counted.
        current().skip();
        assertEquals(4, loaded.size());
        current().error();
        assertEquals(5, loaded.size());
        assertEquals(1, counted.size());
        controller.pause();
        controller.close();

        MultipleSampleSource nothingToPlay = new MultipleSampleSource(new Player());
        // With no ads at all, moving to the next source still leaves a null active source instead
        // of failing.
        nothingToPlay.goToNextSource();
        assertNull(nothingToPlay.getActiveSource());
    }
}
