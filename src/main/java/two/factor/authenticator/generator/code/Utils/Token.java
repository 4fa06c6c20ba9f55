/*
 * Parses an otpauth URI into a token, computes its one-time codes and writes it back as a URI. The
 * same fields are stored under the Column names, passed through a Parcel and compared in equals.
 * The constructor refuses a wrong scheme, an unknown type, a secret that does not decode, an
 * unknown HMAC algorithm and bad numbers, and it fills in the defaults SHA1, 6 digits and 30
 * seconds. getCode and getProgress read the clock on each call, so their results change as time
 * passes, while an HOTP code changes only through increaseCounter.
 */
package two.factor.authenticator.generator.code.Utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.qbusict.cupboard.annotation.Column;

import two.factor.authenticator.generator.code.Interface.MainTokenType;

/**
 * One stored account: the Cupboard entity of table Token, read from and written as an otpauth URI
 * (otpauth://totp|hotp/[issuer:]label?secret=BASE32&issuer=&algorithm=&digits=&period=&counter=&icon=).
 * The label's issuer prefix is kept in mIssuerExt and the issuer parameter in mIssuerInt, so an
 * edited name (mIssuerInt) shows while the original issuer (mIssuerExt) stays.
 */
public class Token implements Parcelable, Serializable {

    @Column("_id")
    private Long mId;
    @Column("label")
    public String mLabel;
    @Column("issuer_int")
    public String mIssuerInt;
    @Column("issuer_ext")
    public String mIssuerExt;
    @Column("secret")
    private String mSecret;
    @Column("type")
    private MainTokenType mType;
    @Column("algorithm")
    private String mAlgorithm;
    @Column("digits")
    private int mDigits;
    @Column("period")
    private int mPeriod;
    @Column("counter")
    private long mCounter;
    @Column("icon")
    private String mIcon;
    @Column("hidden")
    private boolean mHidden;
    @Column("sortOrder")
    private int mSortOrder;
    @Column("delete_token")
    private boolean mDeleteToken;

    /**
     * Used by Cupboard to build a token from a row.
     */
    public Token() {
    }

    public Token(String uri) throws MalformedTokenException {
        if (uri == null) {
            throw new MalformedTokenException("No URI");
        }
        Uri u = Uri.parse(uri);
        if (!"otpauth".equalsIgnoreCase(u.getScheme())) {
            throw new MalformedTokenException("Not an otpauth URI: " + u.getScheme());
        }
        // The authority names the token type; a missing authority becomes "" and fails as an
        // unknown type.
        String type = u.getAuthority() == null ? "" : u.getAuthority().toLowerCase(Locale.US);
        if (type.equals("totp")) {
            mType = MainTokenType.TOTP;
        } else if (type.equals("hotp")) {
            mType = MainTokenType.HOTP;
        } else {
            throw new MalformedTokenException("Unknown token type: " + type);
        }

        // "/Issuer:label" or "/label"; only the first colon splits.
        String path = u.getPath() == null ? "" : u.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Example: path "/Issuer:user" gives mIssuerExt "Issuer" and mLabel "user"; "/user" gives
        // an empty issuer; "/a:b:c" gives issuer "a" and label "b:c".
        int colon = path.indexOf(':');
        if (colon >= 0) {
            mIssuerExt = path.substring(0, colon);
            mLabel = path.substring(colon + 1);
        } else {
            mIssuerExt = "";
            mLabel = path;
        }
        // Null when the URI has no issuer parameter; toUri then leaves the parameter out.
        mIssuerInt = u.getQueryParameter("issuer");

        mSecret = u.getQueryParameter("secret");
        // Decoding here only checks the secret. An invalid character throws, and a secret of
        // nothing but spaces or '=' decodes to no bytes and is refused. The base32 text is stored,
        // not the bytes.
        if (mSecret == null || base32Decode(mSecret).length == 0) {
            throw new MalformedTokenException("No usable secret");
        }

        String algorithm = u.getQueryParameter("algorithm");
        mAlgorithm = algorithm == null ? "SHA1" : algorithm.toUpperCase(Locale.US);
        try {
            // The Mac is requested only to prove that the algorithm exists; an unknown name throws
            // and becomes a MalformedTokenException.
            Mac.getInstance("Hmac" + mAlgorithm);
            mDigits = Integer.parseInt(valueOrDefault(u.getQueryParameter("digits"), "6"));
            mPeriod = Integer.parseInt(valueOrDefault(u.getQueryParameter("period"), "30"));
            if (mType == MainTokenType.HOTP) {
                // TOTP tokens leave the counter at 0, and getCode does not read it for them.
                mCounter = Long.parseLong(valueOrDefault(u.getQueryParameter("counter"), "0"));
            }
        } catch (GeneralSecurityException | NumberFormatException e) {
            throw new MalformedTokenException(e.toString());
        }
        // Zero and negative values are refused because getCode divides by the period and pads to
        // the digit count.
        if (mPeriod < 1 || mDigits < 1) {
            throw new MalformedTokenException("Bad period or digits: " + mPeriod + ", " + mDigits);
        }
        mIcon = valueOrDefault(u.getQueryParameter("icon"), "");
    }

    private static String valueOrDefault(String value, String def) {
        return value == null ? def : value;
    }

    /**
     * RFC 4648 base32, case-insensitive; spaces and '=' padding are skipped. Throws
     * MalformedTokenException on any other character.
     */
    private static byte[] base32Decode(String text) throws MalformedTokenException {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        // Each character carries 5 bits, so n characters give at most n*5/8 bytes, and the extra
        // byte covers rounding: 16 characters give 80 bits, 10 bytes, with 11 allocated.
        ByteBuffer out = ByteBuffer.allocate(text.length() * 5 / 8 + 1);
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase(Locale.US).toCharArray()) {
            if (c == ' ' || c == '=') {
                continue;
            }
            int value = alphabet.indexOf(c);
            if (value < 0) {
                throw new MalformedTokenException("Bad base32 character: " + c);
            }
            // Bits collect in buffer. Older bits shift out at the top, and the byte cast keeps
            // only the low eight bits of each value written.
            buffer = (buffer << 5) | value;
            bits += 5;
            // A byte is written once 8 bits are held, and fewer than 8 bits left at the end are
            // dropped. For example, two characters give 10 bits: one byte, with 2 bits left over.
            if (bits >= 8) {
                bits -= 8;
                out.put((byte) (buffer >> bits));
            }
        }
        byte[] bytes = new byte[out.position()];
        out.flip();
        out.get(bytes);
        return bytes;
    }

    /**
     * The current code: RFC 6238 for TOTP (counter = seconds since the epoch / period), RFC 4226
     * for HOTP (the stored counter). Null if the code cannot be computed.
     */
    public String getCode() {
        // TOTP example: 90 seconds after the epoch with a period of 30, the counter is 3, and it
        // stays 3 until 120 seconds.
        long counter = mType == MainTokenType.TOTP ? System.currentTimeMillis() / 1000 / mPeriod : mCounter;
        try {
            Mac mac = Mac.getInstance("Hmac" + mAlgorithm);
            mac.init(new SecretKeySpec(base32Decode(mSecret), "Hmac" + mAlgorithm));
            // The counter is hashed as 8 big-endian bytes, which is ByteBuffer's default order.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low 4 bits of the last hash byte pick the point where 4 bytes are read. The top
            // bit is masked off, so the value is a non-negative 31-bit number.
            int offset = hash[hash.length - 1] & 0xf;
            long binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // The value is cut to mDigits decimal digits and padded on the left: with 6 digits,
            // 123456789 gives "456789" and 12345 gives "012345".
            StringBuilder code = new StringBuilder(Long.toString(binary % (long) Math.pow(10, mDigits)));
            while (code.length() < mDigits) {
                code.insert(0, '0');
            }
            return code.toString();
        } catch (GeneralSecurityException | MalformedTokenException e) {
            // A decoding or key error yields null instead of an exception, so callers must handle
            // a missing code.
            return null;
        }
    }

    /**
     * How far the current period has run, 0..1000 (TOTP); 0 for HOTP.
     */
    public int getProgress() {
        if (mType != MainTokenType.TOTP) {
            return 0;
        }
        long periodMillis = mPeriod * 1000L;
        // With a period of 30 and 15,000 ms into it, this gives 15000*1000/30000 = 500.
        return (int) ((System.currentTimeMillis() % periodMillis) * 1000 / periodMillis);
    }

    /**
     * Moves an HOTP token to its next code.
     */
    public void increaseCounter() {
        mCounter++;
    }

    /**
     * The otpauth URI of this token. With allParams false, algorithm, digits and period are left
     * out when they hold their defaults (SHA1, 6, 30).
     */
    public Uri toUri(boolean allParams) {
        // Issuer and label are encoded separately, so a ':' inside either is escaped and cannot be
        // read back as the separator.
        String label = TextUtils.isEmpty(mIssuerExt) ? Uri.encode(mLabel) : Uri.encode(mIssuerExt) + ":" + Uri.encode(mLabel);
        Uri.Builder builder = new Uri.Builder()
                .scheme("otpauth")
                .authority(mType == MainTokenType.TOTP ? "totp" : "hotp")
                .encodedPath("/" + label)
                .appendQueryParameter("secret", mSecret);
        if (mIssuerInt != null) {
            builder.appendQueryParameter("issuer", mIssuerInt);
        }
        // With allParams false, a TOTP token that has all defaults carries only secret and, if
        // set, issuer.
        if (allParams || !mAlgorithm.equals("SHA1")) {
            builder.appendQueryParameter("algorithm", mAlgorithm);
        }
        if (allParams || mDigits != 6) {
            builder.appendQueryParameter("digits", String.valueOf(mDigits));
        }
        if (allParams || mPeriod != 30) {
            builder.appendQueryParameter("period", String.valueOf(mPeriod));
        }
        // The counter is always written for HOTP because it holds the token's state.
        if (mType == MainTokenType.HOTP) {
            builder.appendQueryParameter("counter", String.valueOf(mCounter));
        }
        if (!TextUtils.isEmpty(mIcon)) {
            builder.appendQueryParameter("icon", mIcon);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        // Uses every parameter, so the text shows each setting even at its default.
        return toUri(true).toString();
    }

    /**
     * Two tokens are equal when every field of their URI is: a second scan of the same account
     * equals the stored one, while an edited token does not. Database id, hidden flag and sort
     * order are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Token)) {
            return false;
        }
        Token t = (Token) o;
        // Icons are compared through getStrIcon, so a null icon equals an empty one.
        return mType == t.mType && mDigits == t.mDigits && mPeriod == t.mPeriod && mCounter == t.mCounter
                && Objects.equals(mAlgorithm, t.mAlgorithm) && Objects.equals(mSecret, t.mSecret)
                && Objects.equals(mLabel, t.mLabel) && Objects.equals(mIssuerInt, t.mIssuerInt)
                && Objects.equals(mIssuerExt, t.mIssuerExt) && getStrIcon().equals(t.getStrIcon());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, with the same icon handling, so equal tokens hash
        // alike.
        return Objects.hash(mType, mDigits, mPeriod, mCounter, mAlgorithm, mSecret, mLabel, mIssuerInt, mIssuerExt, getStrIcon());
    }

    public long getId() {
        // -1 stands for a token with no id set.
        return mId == null ? -1 : mId;
    }

    public long getDatabaseId() {
        return getId();
    }

    public void setDatabaseId(long id) {
        mId = id;
    }

    public String getIssuer() {
        return mIssuerExt;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getSecret() {
        return mSecret;
    }

    public MainTokenType getType() {
        return mType;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    public int getDigits() {
        return mDigits;
    }

    public int getIntervalSec() {
        return mPeriod;
    }

    public long getCounter() {
        return mCounter;
    }

    public String getStrIcon() {
        // Rows from a tokens.db that gained its icon column on upgrade hold NULL there.
        return mIcon == null ? "" : mIcon;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    protected Token(Parcel in) {
        mId = (Long) in.readValue(Long.class.getClassLoader());
        mLabel = in.readString();
        mIssuerInt = in.readString();
        mIssuerExt = in.readString();
        mSecret = in.readString();
        // The read order must match writeToParcel field for field; the type travels as its enum
        // name.
        mType = MainTokenType.valueOf(in.readString());
        mAlgorithm = in.readString();
        mDigits = in.readInt();
        mPeriod = in.readInt();
        mCounter = in.readLong();
        mIcon = in.readString();
        mHidden = in.readInt() != 0;
        mSortOrder = in.readInt();
        mDeleteToken = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used so that a null id survives the trip, which writeLong could not carry.
        dest.writeValue(mId);
        dest.writeString(mLabel);
        dest.writeString(mIssuerInt);
        dest.writeString(mIssuerExt);
        dest.writeString(mSecret);
        dest.writeString(mType.name());
        dest.writeString(mAlgorithm);
        dest.writeInt(mDigits);
        dest.writeInt(mPeriod);
        dest.writeLong(mCounter);
        dest.writeString(mIcon);
        dest.writeInt(mHidden ? 1 : 0);
        dest.writeInt(mSortOrder);
        dest.writeInt(mDeleteToken ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
