package com.ixvovio.wnet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import com.ixvovio.util.NetHelper;
import com.ixvovio.util.Utils;

/**
 * Builds, signs and sends POST requests
 *
 */
public class PostRequest {
    /**
     * Starts at a random value; the constructor never sets it. Only the low 16 bits go on the
     * wire.
     */
    private volatile int requestCounter = Utils.randomInt(0x7FFFFFFF);
    
    private byte requestKind;
    private byte requestGroup;
    private byte requestSubtype;
    private int applicationId;
    private byte protocolMarker;
    private int protocolVersion;
    private String key;
    private String defaultBaseUrl;
    
    /**
     * Constructor
     * 
     * @param initialRequestCounter - Initial request counter (not used)
     * @param requestKind           - Request Kind
     * @param requestGroup          - Request Group
     * @param requestSubtype        - Request Subtype
     * @param applicationId         - Application Id
     * @param protocolMarker        - Protocol marker
     * @param protocolVersion       - Protocol version
     * @param key                   - Device key
     * @param defaultBaseUrl        - Default base URL
     */
    public PostRequest(
        int initialRequestCounter,
        byte requestKind,
        byte requestGroup,
        byte requestSubtype,
        int applicationId,
        byte protocolMarker,
        int protocolVersion,
        String key,
        String defaultBaseUrl) {
  
        this.requestKind = requestKind;
        this.requestGroup = requestGroup;
        this.requestSubtype = requestSubtype;
        this.applicationId = applicationId;
        this.protocolMarker = protocolMarker;
        this.protocolVersion = protocolVersion;
        this.key = key;
        this.defaultBaseUrl = defaultBaseUrl;
    }
    
    /**
     * Sends HTTP POST request
     * 
     * @param requestKind        - Request kind of payload
     * @param baseUrl            - Base URL
     * @param timeout            - Timeout
     * @param effectiveId        - Effective id
     * @param payloadHeaders     - Payload headers (may be null)
     * @param data               - Request payload data
     * 
     * @return Response
     */
    public Response send(byte requestKind, String baseUrl, int timeout, int effectiveId, byte[] payloadHeaders, byte[] data) {
        
        Response response = null;

        // Increment request counter while sending
        requestCounter += 1;
        // Wraps to 1 rather than overflowing to a negative value. The header carries only the low
        // 16 bits, so the wire value already repeats every 65536 requests.
        if (requestCounter == Integer.MAX_VALUE) {
            // wrap around
            requestCounter = 1;
        }                        
        
        // The fixed header is 18 bytes, matching the writes below. The length octet stores this
        // total in 2-octet words, so payload headers should have an even length and the total must
        // stay at most 510. With no payload headers it is 18, written as 9.
        int headersLength = 18 + ((payloadHeaders == null) ? 0 : payloadHeaders.length);
        final ByteArrayOutputStream headersStream = new ByteArrayOutputStream(headersLength + data.length);
        final DataOutputStream headersWriter = new DataOutputStream(headersStream);
        
        try {
            // V1 protocol header
            headersWriter.writeByte(1); // protocol version
            // For example, 18 >> 1 = 9. An odd total loses its last byte here.
            headersWriter.writeByte((headersLength >> 1)); // protocol length
            headersWriter.writeShort(data.length); // body length
            headersWriter.writeByte(this.requestKind); // entity kind
            headersWriter.writeByte(requestGroup); // entity group
            headersWriter.writeByte(requestSubtype); // entity subtype
            headersWriter.writeByte(protocolMarker); // protocol marker
            headersWriter.writeShort(applicationId); // application id            
            headersWriter.writeShort(protocolVersion); // protocol version            
            headersWriter.writeShort(requestCounter); // Current request index
            // Must be zero while the digest is computed below, so the sender and the checker hash
            // the same bytes.
            headersWriter.writeShort(0); // signature slot, filled in below
            headersWriter.writeByte(requestKind); // request kind of payload
            headersWriter.writeByte(0); // payload headers length in 2 octet words
        } catch (Exception exc) {
            // should never happen
        }
        
        // Copied before signing; the signature is patched into this copy, not into the stream.
        final byte[] headersArray = headersStream.toByteArray();
        
        // close
        
        try {
            headersStream.close();
        } catch (Exception exc) {
            // should never happen
        }
                
        // Prepare signature
        
        final byte[] signatureBytes = NetHelper.makeSignature(applicationId, protocolMarker, this.requestKind, requestGroup, protocolVersion, requestSubtype, key);            
        // Must run before the digest is written below, while offsets 14 and 15 are still zero.
        final int digestBytes = NetHelper.hashAll(signatureBytes, headersArray, payloadHeaders, data);            
        // Offset 14 is the signature slot: version 0, length 1, body length 2 and 3, four entity
        // octets 4 to 7, application id 8 and 9, protocol version 10 and 11, counter 12 and 13.
        NetHelper.writeBigEndian(digestBytes, 2, headersArray, 14);
                  
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        
        int bytesRead = 0;
        byte[] buffer = null;
        
        // Send request        
        try {
            // Casts throughout assume an HTTP connection; a failed cast lands in the catch as
            // DISCONNECTED.
            connection = (HttpConnection) Connector.open(NetHelper.buildUrl(defaultBaseUrl, baseUrl, timeout, effectiveId));
            
            connection.setRequestMethod(HttpConnection.POST);            
            
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            
            outputStream = ((OutputConnection) connection).openOutputStream();                        
            outputStream.write(headersArray);
            
            if (payloadHeaders != null) {
                outputStream.write(payloadHeaders);
            }
            
            outputStream.write(data);
            
            // Opening the input stream completes the request, so all output must be written first.
            inputStream = ((InputConnection) connection).openInputStream();
                        
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                // The finally block still closes the streams and connection on this early return.
                return new Response(Response.ERROR);
            }
            
            final int INTERNAL_HEADER = 6;
            
            // Largest message the protocol can describe: header length in
            // 2 octet words (one octet) plus body length (unsigned short)
            final int MAX_MESSAGE_LENGTH = (0xFF << 1) + 0xFFFF;
            
            // Read and check headers
            
            final int contentLength = (int) ((ContentConnection) connection).getLength();
            
            // A length the server states is used only when positive and describable. Otherwise the
            // size comes from the response's own header.
            if (contentLength > 0 && contentLength <= MAX_MESSAGE_LENGTH) {
                // Read full message
                buffer = new byte[contentLength];
                bytesRead = readFully(buffer, 0, buffer.length, inputStream);
            } else {
                // Read headers first and then the rest if present
                buffer = new byte[INTERNAL_HEADER];
                bytesRead = readFully(buffer, 0, buffer.length, inputStream);
                if (bytesRead == INTERNAL_HEADER) {
                    // These are header bytes beyond the 6 already read. For example, a length
                    // octet of 9 gives 18 - 6 = 12.
                    final int signatureLength = ((buffer[1] & 0xFF) << 1) - INTERNAL_HEADER;
                    final int payloadLength = NetHelper.unsignedShortAt(buffer, 2);
                    final int totalLength = signatureLength + payloadLength;                    
                    // A header shorter than 6 bytes gives a negative length; if the total is not
                    // positive, no more is read.
                    if (totalLength > 0) {
                        final byte[] incompleteBuffer = buffer;
                        buffer = new byte[totalLength + INTERNAL_HEADER];
                        System.arraycopy(incompleteBuffer, 0, buffer, 0, incompleteBuffer.length);
                        bytesRead += readFully(buffer, INTERNAL_HEADER, totalLength, inputStream);
                    }                    
                }
            }

            // A short or empty response never reaches the Response parser, which reads index 4.
            if (bytesRead < INTERNAL_HEADER) {
                return new Response(Response.FAILED);
            }
            
            final int bodyOffset = (buffer[1] & 0xFF) << 1;
            // This guarantees the Response constructor copies a non-negative body length from
            // inside the buffer.
            if (bodyOffset < INTERNAL_HEADER || bodyOffset > buffer.length) {
                return new Response(Response.FAILED);
            }
                
        } catch (Exception exception) {
            // Any failure to connect, write, read or cast ends here. The response stays non-null,
            // so the buffer is not parsed.
            response = new Response(Response.DISCONNECTED);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exc) {
                // never mind
            }
        }
                    
        //
        // Process response
        //
        
        if (response == null) {            
            // The response
            response = new Response(buffer);                                
        }
        
        //
        // Return final response
        //
        
        return response;
    }
    
    /**
     * Returns the bytes actually read. This is fewer than requested only when end of stream comes
     * first.
     */
    private static int readFully(byte[] buffer, int offset, int read, InputStream input) throws IOException {
        final int needed = read;
        while (read > 0) {
            int current = input.read(buffer, offset, read);
            if (current < 0) {
                // quit on EOF
                break;
            }
            read -= current;
            offset += current;
        }
        return needed - read;
    }    
}
