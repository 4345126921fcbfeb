/*
 * Stands in for the backend's pictures: the captcha image (digits drawn from a small bitmap font
 * over noise) and the plain one-colour discs used as bank logos and promotion/prompt images.
 * Written as real PNG files by hand, so no AWT or font is needed.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {
    /** 5x7 digits 0-9: seven rows of five bits each (0x10 = leftmost column), two hex digits a row. */
    private static final String[] DIGITS = {"0E11131519110E", "040C040404040E", "0E11010204081F",
            "1F02040201110E", "02060A121F0202", "1F101E0101110E", "0608101E11110E", "1F010204080808",
            "0E11110E11110E", "0E11110F01020C"};

    private Images() {
    }

    /** A 120x44 picture of the given digits, each scaled four times, shifted and tinted at random. */
    static byte[] captcha(String text, Random rnd) {
        int w = 120, h = 44, scale = 4;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xFFF4EFDC);
        for (int i = 0; i < 260; i++) {
            px[rnd.nextInt(w * h)] = 0xFF000000 | (rnd.nextInt(0x808080) + 0x404040);
        }
        for (int i = 0; i < text.length(); i++) {
            String glyph = DIGITS[text.charAt(i) - '0'];
            int x0 = 8 + i * 27 + rnd.nextInt(4), y0 = 3 + rnd.nextInt(10);
            int color = 0xFF000000 | (rnd.nextInt(0x60) << 16) | (rnd.nextInt(0x60) << 8) | rnd.nextInt(0xA0);
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(glyph.substring(row * 2, row * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (0x10 >> col)) == 0) continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            px[(y0 + row * scale + dy) * w + x0 + col * scale + dx] = color;
                        }
                    }
                }
            }
        }
        for (int line = 0; line < 2; line++) {
            int y = rnd.nextInt(h), y2 = rnd.nextInt(h), color = 0xFF000000 | rnd.nextInt(0xFFFFFF);
            for (int x = 0; x < w; x++) {
                px[(y + (y2 - y) * x / w) * w + x] = color;
            }
        }
        return png(w, h, px);
    }

    /** A filled disc of the given colour ("#RRGGBB") on a transparent square. */
    static byte[] disc(int size, String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        int[] px = new int[size * size];
        double r = size / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double dx = x + 0.5 - r, dy = y + 0.5 - r;
                px[y * size + x] = dx * dx + dy * dy <= r * r ? 0xFF000000 | rgb : 0;
            }
        }
        return png(size, size, px);
    }

    /** PNG of ARGB pixels: IHDR (8-bit RGBA), one IDAT of unfiltered rows, IEND. */
    static byte[] png(int w, int h, int[] argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = argb[y * w + x];
                        z.write(p >> 16);
                        z.write(p >> 8);
                        z.write(p);
                        z.write(p >>> 24);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            new DataOutputStream(ihdr).writeInt(w);
            new DataOutputStream(ihdr).writeInt(h);
            ihdr.write(new byte[]{8, 6, 0, 0, 0});
            chunk(data, "IHDR", ihdr.toByteArray());
            chunk(data, "IDAT", raw.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
