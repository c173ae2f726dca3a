/*
 * Keeps a licence in a record store named "license" and renews it from a server over HTTP. The
 * state is one byte plus three longs (credits, lastCheck and expiry), read by the constructor and
 * rewritten by saveState after each successful check or renewal. checkLicense either spends a
 * credit or tests the time window, and refreshLicense turns the key in the server's XML reply into
 * credits or a new expiry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LicenseClient {
    private String locale = "en-GB";
    /**
     * Text of the last server message element or storage exception; reset to null at the start of
     * each check, save and request.
     */
    public String lastError = null;
    // 49: limited number of uses, 50: valid within a time span, anything else: no licence
    private byte licenseState = 48;
    private long credits;
    private long lastCheck;
    private long expiry;
    /**
     * Taken from the Date header of the last reply and used by refreshLicense to adjust the key
     * duration.
     */
    private long serverDate;

    public LicenseClient() {
        this.locale = System.getProperty("microedition.locale");
        if (this.locale == null || this.locale.length() == 0) {
            this.locale = "en-GB";
        }
        RecordStore store = null;

        try {
            // With create set to false, a missing store throws and the defaults stay: state 48 and
            // no credits.
            store = RecordStore.openRecordStore("license", false);
            if (store != null) {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                // Only the first enumerated record is read, in saveState's layout; a short record
                // leaves the later fields at their defaults.
                ByteArrayInputStream byteStream = new ByteArrayInputStream(records.nextRecord());
                DataInputStream dataStream = new DataInputStream(byteStream);
                this.licenseState = dataStream.readByte();
                this.credits = dataStream.readLong();
                this.lastCheck = dataStream.readLong();
                this.expiry = dataStream.readLong();
            }
        } catch (Exception e) {
        }

        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Returns 200 when use is allowed and saved, 6 when saving fails and 5 otherwise. With 3
     * credits a call leaves 2. On the time plan, a clock earlier than lastCheck fails, because
     * saveState moves that stamp forward on each success.
     */
    public final int checkLicense() {
        long now = System.currentTimeMillis();
        this.lastError = null;
        switch (this.licenseState) {
            case 49:
                if (this.credits <= 0L) {
                    return 5;
                } else {
                    --this.credits;
                    return this.saveState();
                }
            case 50:
                if (now >= this.lastCheck && now < this.expiry) {
                    return this.saveState();
                }
                return 5;
            default:
                return 5;
        }
    }

    public final int login(String url) {
        StringBuffer body = new StringBuffer();
        int queryStart;
        // Any query string from the first '?' on moves into the POST body ahead of the fixed
        // fields, and the URL keeps only the part before it.
        if ((queryStart = url.indexOf(63)) > -1) {
            body.append(url.substring(queryStart + 1));
            body.append('&');
            url = url.substring(0, queryStart);
        }

        body.append("clientversion=4&clienttype=licensed");
        body.append("&getpriceadvice=true");
        StringBuffer response = new StringBuffer();
        return this.postRequest(url + "/login", body.toString().getBytes(), response);
    }

    public final int refreshLicense(String url) {
        StringBuffer body = new StringBuffer();
        int queryStart;
        if ((queryStart = url.indexOf(63)) > -1) {
            body.append(url.substring(queryStart + 1));
            body.append('&');
            url = url.substring(0, queryStart);
        }

        body.append("clientversion=4&clienttype=licensed");
        StringBuffer response = new StringBuffer();
        int status;
        // A 400, which postRequest also returns for any I/O failure, gets one retry.
        if ((status = this.postRequest(url + "/login", body.toString().getBytes(), response)) == 400) {
            status = this.postRequest(url + "/login", body.toString().getBytes(), response);
        }

        if (status == 200) {
            String responseText = response.toString();
            String key;
            if ((key = extractTag(responseText, "<key>", "</key>")) != null) {
                // the key holds fixed-width numeric fields at fixed offsets
                long period = Long.parseLong(key.substring(34, 44));
                long now = System.currentTimeMillis();
                // A zero period field means a credit pack: the count at offsets 45 to 54 is added
                // to the existing credits.
                if (period == 0L) {
                    this.licenseState = 49;
                    this.credits += Long.parseLong(key.substring(45, 55));
                } else {
                    long duration;
                    // A value above serverDate has serverDate subtracted, otherwise it is used as
                    // is: with serverDate 1000, 1500 becomes 500 and 800 stays 800.
                    if ((duration = Long.parseLong(key.substring(13, 33))) > this.serverDate) {
                        duration -= this.serverDate;
                    }

                    // A window that is still running is extended from its old end, otherwise the
                    // span starts now. With lastCheck 1000 and expiry 5000, a duration of 2000
                    // gives 7000 at now 3000 but 8000 at now 6000.
                    this.expiry = (now >= this.lastCheck && now <= this.expiry ? this.expiry : now) + duration;
                    this.lastCheck = now;
                    this.credits = 0L;
                    this.licenseState = 50;
                }

                status = this.saveState();
            } else {
                // A 200 reply without a non-empty key element gives 590.
                status = 590;
            }
        }

        return status;
    }

    private int saveState() {
        int result = 200;
        this.lastError = null;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("license", true);
            RecordEnumeration records;
            records = store.enumerateRecords(null, null, false);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            long now = System.currentTimeMillis();
            // The stamp only moves forward: a clock reading earlier than the stored lastCheck
            // leaves it unchanged.
            if (this.licenseState == 50 && this.lastCheck <= now) {
                this.lastCheck = now;
            }

            dataStream.writeByte(this.licenseState);
            dataStream.writeLong(this.credits);
            dataStream.writeLong(this.lastCheck);
            dataStream.writeLong(this.expiry);
            // The store holds a single 25-byte record, added on the first save and overwritten in
            // place afterwards.
            if (store.getNumRecords() == 0) {
                store.addRecord(byteStream.toByteArray(), 0, byteStream.size());
            } else {
                store.setRecord(records.nextRecordId(), byteStream.toByteArray(), 0, byteStream.size());
            }
        } catch (Exception e) {
            result = 6;
            this.lastError = e.getMessage();
        }

        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }

        return result;
    }

    private int postRequest(String url, byte[] body, StringBuffer response) {
        int result = 0;
        this.lastError = null;
        HttpConnection connection = null;
        InputStream input = null;
        OutputStream output = null;

        try {
            connection = (HttpConnection)Connector.open(url, 3, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", this.locale);
            connection.setRequestProperty("Accept", "application/xml");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "close");
            String contentLength = Integer.toString(body.length);
            connection.setRequestProperty("Content-Length", contentLength);
            String date = Long.toString(System.currentTimeMillis());
            connection.setRequestProperty("Date", date);
            output = connection.openOutputStream();
            output.write(body);
            output.flush();
            int responseCode = connection.getResponseCode();
            this.serverDate = connection.getDate();
            input = connection.openInputStream();
            int length;
            // With a known length, exactly that many bytes are read; otherwise reading runs to the
            // end of the stream. Each byte becomes one char, with no character decoding.
            if ((length = (int)connection.getLength()) > 0) {
                for(int i = 0; i < length; ++i) {
                    response.append((char)input.read());
                }
            } else {
                int read;
                while((read = input.read()) != -1) {
                    response.append((char)read);
                }
            }

            if (response.toString() != null) {
                this.lastError = extractTag(response.toString(), "<message>", "</message>");
            }

            if (responseCode == 200) {
                // A successful reply may carry its own result code in this header, which then
                // replaces 200.
                responseCode = connection.getHeaderFieldInt("X-H3G-PROD-RESPONSE-CODE", responseCode);
            }

            result = responseCode;
        } catch (IOException e) {
            // An I/O failure at any point, even after a status arrived, reports 400.
            result = 400;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }

                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }

        }

        return result;
    }

    /**
     * Uses the first occurrence of each tag and returns null when either is missing, the end tag
     * comes first, or the content is empty, so "<key></key>" gives null.
     */
    private static String extractTag(String text, String startTag, String endTag) {
        String value = null;
        int start = text.indexOf(startTag);
        int end = text.indexOf(endTag);
        if (start > -1 && end > start + startTag.length()) {
            value = text.substring(start + startTag.length(), end);
        }

        return value;
    }
}
