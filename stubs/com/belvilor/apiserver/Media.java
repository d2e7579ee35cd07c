// Part of the API server stand-in (com.belvilor.apiserver): the media it serves, made at run time so that no
// binary is shipped. Images are small solid-colour PNGs (colour from the name). Videos are a tiny MP4-typed
// file (an ISO "ftyp" box and padding) that a real decoder would refuse; under Robolectric playback is
// simulated, so the player only needs a URL that answers. Dance show packages are zips of files from the data.
package com.belvilor.apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds served media in memory. png() writes a 32×18 RGB PNG in one colour from the name's hash,
 * with every channel at least 0x40 and each chunk's CRC-32 added by chunk(). video() returns 1024
 * bytes that open with ftyp and free box headers. zip() packs a JSON object's entries under one
 * folder. Stream failures are rethrown as IllegalStateException.
 */
final class Media {

    static final class File {
        final byte[] bytes;
        final String type;

        File(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private Media() {
    }

    static File png(String name) {
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        int w = 32;
        int h = 18;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return new File(out.toByteArray(), "image/png");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static File video() {
        byte[] b = new byte[1024];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, b, 0, ftyp.length);
        byte[] free = {0, 0, 3, (byte) 0xE8, 'f', 'r', 'e', 'e'};
        System.arraycopy(free, 0, b, ftyp.length, free.length);
        return new File(b, "video/mp4");
    }

    /** A zip of one folder: each file of the data under root/, its text or JSON as UTF-8, a .png drawn as png() draws it. */
    static File zip(String root, JsonObject files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(root + "/" + f.getKey()));
                JsonElement v = f.getValue();
                zip.write(f.getKey().endsWith(".png") ? png(root + "/" + f.getKey()).bytes
                        : (v.isJsonPrimitive() ? v.getAsString() : v.toString()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new File(out.toByteArray(), "application/zip");
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
