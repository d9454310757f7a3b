/*
 * Runs TileOverlayTest's held-download scenario with HttpService bound and counts what crosses the
 * binder. Robolectric builds the service, and the service's own binder is wrapped in a counting
 * IHttpService.Stub. That stub is registered on the shadow application so the engine's bindService
 * receives it, which has to happen before MapTestSupport creates the map.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.obnofen.api.maps.model.TileOverlayOptions;
import com.obnofen.internal.driver.service.HttpService;
import com.obnofen.internal.driver.service.IHttpService;
import com.obnofen.internal.mapcore.KHttpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 35 through the bound HttpService: KMapInitializer binds it when the first MapView of the
 * process starts the engine, and then posts and cancels every request through it.
 * <p>
 * The engine starts once per process, so the binding has to be in place before the process's
 * first MapView; each test class runs in a JVM of its own. The other tile tests run where nothing
 * is bound, through the DownloadInvoke fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class TileServiceTest {

    @Test
    public void boundHttpServiceFetchesAndCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpService service = Robolectric.buildService(HttpService.class).create().get();
        // asInterface over the service's own binder gives the object the counting stub forwards
        // to, so requests still reach the real service.
        final IHttpService bound = IHttpService.Stub.asInterface(service.onBind(new Intent(app, HttpService.class)));
        final AtomicInteger posts = new AtomicInteger();
        final AtomicInteger closes = new AtomicInteger();
        // Counts what reaches the service, and hands it on to the service's own binder.
        IHttpService.Stub counting = new IHttpService.Stub() {
            @Override
            public void post(KHttpData data) throws RemoteException {
                posts.incrementAndGet();
                bound.post(data);
            }

            @Override
            public void close(KHttpData data) throws RemoteException {
                closes.incrementAndGet();
                bound.close(data);
            }
        };
        // Registered before the first MapView in this JVM, since the engine binds only when it
        // starts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HttpService.class), counting);

        MapTestSupport support = new MapTestSupport();
        try {
            TileOverlayTest.HeldTiles provider = new TileOverlayTest.HeldTiles();
            support.map.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
            int first = TileOverlayTest.visibleTiles(support).size();
            TileOverlayTest.await("downloads under way", () -> provider.held.get() == first);

            provider.hold = false;
            support.map.moveCamera(CameraUpdateFactory.changeLatLng(TileOverlayTest.ELSEWHERE));
            TileOverlayTest.await("downloads cancelled", () -> provider.interrupted.get() == first);
            // Waiting for the second view makes sure all its posts have gone out before the counts
            // are read.
            Set<String> second = TileOverlayTest.awaitVisible(support, TileOverlayTest.engineTileOverlays().get(0));
            // Every tile is posted once: with six tiles in each view, 6 + 6 = 12 posts, and only
            // the six first-view requests are closed.
            assertEquals(first + second.size(), posts.get());
            assertEquals(first, closes.get());
        } finally {
            // Runs even when an assertion fails, so the map is always torn down.
            support.destroy();
        }
    }
}
