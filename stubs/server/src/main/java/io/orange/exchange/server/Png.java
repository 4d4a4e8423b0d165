// The stand-in exchange server (the real backend can't be had): draws the small PNGs it serves
// (image-verification codes as digits in a 3x5 block font, banner and popup pictures as solid colours).
package io.orange.exchange.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Png {
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Png() {
    }

    static byte[] digits(String text) {
        int scale = 6, w = 3 * scale, gap = 2 * scale;
        BufferedImage img = new BufferedImage(gap + text.length() * (w + gap), 5 * scale + 2 * gap, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, img.getWidth(), img.getHeight(), 0xF2F2F2);
        for (int i = 0; i < text.length(); i++) {
            int d = Character.digit(text.charAt(i), 10);
            if (d < 0) continue;
            for (int p = 0; p < 15; p++) {
                if (DIGITS[d].charAt(p) == '1') {
                    fill(img, gap + i * (w + gap) + (p % 3) * scale, gap + (p / 3) * scale, scale, scale, 0x1F3A93);
                }
            }
        }
        return encode(img);
    }

    static byte[] solid(int width, int height, int rgb) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, width, height, rgb);
        return encode(img);
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) for (int j = y; j < y + h; j++) img.setRGB(i, j, rgb);
    }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
