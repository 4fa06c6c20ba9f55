/*
 * Decodes a Google Authenticator migration export and turns each account into an otpauth URI
 * posted on the app's bus. parseExportUri base64-decodes the data parameter and walks the outer
 * protobuf with ProtoReader. Each field 1 goes to readOtpParameters, which maps the numeric enums
 * to URI parameters and encodes the secret with base32. Unknown fields are skipped by their wire
 * type.
 */
package two.factor.authenticator.generator.code.GoogleImport;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

/**
 * Reads a Google Authenticator export ("otpauth-migration://offline?data=...") and hands each
 * account in it to the token list as an otpauth URI.
 */
public class GoogleAuthInfo {

    /**
     * Indexed by the export's algorithm enum, so slot 0 (unspecified) also means SHA1.
     */
    private static final String[] ALGORITHMS = {"SHA1", "SHA1", "SHA256", "SHA512", "MD5"};
    private static final char[] BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

    /**
     * The data parameter is the base64 of a MigrationPayload protobuf: repeated otp_parameters = 1
     * {bytes secret = 1; string name = 2; string issuer = 3; enum algorithm = 4; enum digits = 5;
     * enum type = 6; int64 counter = 7}. Every account is posted on the bus as a TokenCodeEvent,
     * which must happen on the main thread.
     */
    public static void parseExportUri(String exportUri) {
        String data = Uri.parse(exportUri).getQueryParameter("data");
        // getQueryParameter turns an unescaped '+' of the base64 text into a space.
        byte[] payload = Base64.decode(data.replace(' ', '+'), Base64.DEFAULT);

        List<String> uris = new ArrayList<>();
        ProtoReader reader = new ProtoReader(payload);
        while (reader.hasMore()) {
            long key = reader.readVarint();
            // A protobuf key holds the field number above the low three bits and the wire type in
            // them; key 10 is field 1, wire type 2, an account.
            if ((key >>> 3) == 1 && (key & 7) == 2) {
                uris.add(readOtpParameters(new ProtoReader(reader.readBytes())));
            } else {
                reader.skip((int) (key & 7));
            }
        }
        // Posting starts only after the whole payload is parsed, so a parse failure posts no
        // account.
        for (String uri : uris) {
            MainApplication.getBus().post(new TokenCodeEvent(uri));
        }
    }

    private static String readOtpParameters(ProtoReader reader) {
        byte[] secret = new byte[0];
        String name = "";
        String issuer = "";
        int algorithm = 0;
        int digits = 0;
        int type = 0;
        long counter = 0;
        while (reader.hasMore()) {
            long key = reader.readVarint();
            int field = (int) (key >>> 3);
            int wireType = (int) (key & 7);
            if (field == 1 && wireType == 2) {
                secret = reader.readBytes();
            } else if (field == 2 && wireType == 2) {
                name = new String(reader.readBytes(), StandardCharsets.UTF_8);
            } else if (field == 3 && wireType == 2) {
                issuer = new String(reader.readBytes(), StandardCharsets.UTF_8);
            } else if (field == 4 && wireType == 0) {
                algorithm = (int) reader.readVarint();
            } else if (field == 5 && wireType == 0) {
                digits = (int) reader.readVarint();
            } else if (field == 6 && wireType == 0) {
                type = (int) reader.readVarint();
            } else if (field == 7 && wireType == 0) {
                counter = reader.readVarint();
            } else {
                reader.skip(wireType);
            }
        }

        // type: 1 HOTP, 2 TOTP (0 unspecified is read as TOTP); digits: 2 EIGHT, else six.
        boolean hotp = type == 1;
        // Issuer "Example" and name "alice" give "Example:alice"; a name that already has a colon,
        // or an empty issuer, keeps the name as is.
        String label = issuer.isEmpty() || name.contains(":") ? name : issuer + ":" + name;
        Uri.Builder builder = new Uri.Builder()
                .scheme("otpauth")
                .authority(hotp ? "hotp" : "totp")
                .appendPath(label)
                .appendQueryParameter("secret", base32(secret));
        if (!issuer.isEmpty()) {
            builder.appendQueryParameter("issuer", issuer);
        }
        // An algorithm value outside 0 to 4 falls back to SHA1.
        builder.appendQueryParameter("algorithm", algorithm >= 0 && algorithm < ALGORITHMS.length ? ALGORITHMS[algorithm] : "SHA1")
                .appendQueryParameter("digits", digits == 2 ? "8" : "6");
        if (hotp) {
            builder.appendQueryParameter("counter", String.valueOf(counter));
        } else {
            // Every TOTP account gets a fixed 30 second period.
            builder.appendQueryParameter("period", "30");
        }
        return builder.build().toString();
    }

    /**
     * RFC 4648 base32 without padding.
     */
    private static String base32(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            // Bits not yet emitted sit in the low bits of buffer, at most 12 at a time, so bits
            // pushed past 32 by later shifts were already written and the overflow does not change
            // the output.
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                sb.append(BASE32[(buffer >> (bits - 5)) & 31]);
                bits -= 5;
            }
        }
        // Leftover bits are padded with zeros on the right: byte 0xFF gives 11111, 31 ('7'), then
        // 111 padded to 11100, 28 ('4'), so "74".
        if (bits > 0) {
            sb.append(BASE32[(buffer << (5 - bits)) & 31]);
        }
        return sb.toString();
    }

    /**
     * Protobuf wire format: varints, length-delimited fields, and skipping of the others.
     */
    private static class ProtoReader {
        private final byte[] buf;
        private int pos;

        ProtoReader(byte[] buf) {
            this.buf = buf;
        }

        boolean hasMore() {
            return pos < buf.length;
        }

        /**
         * Seven data bits per byte, lowest group first, continuing while the high bit is set:
         * bytes 0x96 0x01 read as 22 + (1 << 7) = 150.
         */
        long readVarint() {
            long result = 0;
            int shift = 0;
            while (true) {
                byte b = buf[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
                shift += 7;
            }
        }

        byte[] readBytes() {
            // A length-delimited field starts with a varint byte count, and the reader moves past
            // the copied bytes.
            int length = (int) readVarint();
            byte[] bytes = new byte[length];
            System.arraycopy(buf, pos, bytes, 0, length);
            pos += length;
            return bytes;
        }

        /**
         * Wire type 0 is a varint, 1 a fixed 8 bytes, 2 length-delimited and 5 a fixed 4 bytes;
         * group types 3 and 4, or any other value, throw.
         */
        void skip(int wireType) {
            switch (wireType) {
                case 0:
                    readVarint();
                    break;
                case 1:
                    pos += 8;
                    break;
                case 2:
                    readBytes();
                    break;
                case 5:
                    pos += 4;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported wire type " + wireType);
            }
        }
    }
}
