package com.melbelio.jinxingda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test helpers: JPEG frames for the drone stand-in, and waiting for what its threads bring.
 */
public final class Drones {
    public static final int WIDTH = 160, HEIGHT = 120;

    private Drones() {
    }

    /**
     * A WIDTH x HEIGHT JPEG filled with background, with an optional patch of patchColor.
     */
    public static byte[] frame(Color background, Color patchColor, int x, int y, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        if (patchColor != null) {
            g.setColor(patchColor);
            g.fillRect(x, y, w, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public static byte[] frame(Color background) throws IOException {
        return frame(background, null, 0, 0, 0, 0);
    }

    /**
     * Runs the main looper until condition holds; fails after timeoutMs.
     */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(20);
        }
    }

    /**
     * Lets ms pass on the main looper's clock and the wall clock.
     */
    public static void idle(long ms) {
        for (long step = Math.min(ms, 20); ms > 0; ms -= step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
