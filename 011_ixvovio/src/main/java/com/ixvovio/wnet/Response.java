package com.ixvovio.wnet;

/**
 * Response from the server contains body and marker only. On failure the
 * body is null and the code tells the reason.
 */
public class Response {
    private int code;
    
    private byte marker;
    private byte[] body;
    
    /**
     * Expects at least 5 bytes and a header length, in 2-octet words, that does not exceed the
     * array. The send method checks both before calling this.
     */
    public Response(byte[] rawResponse) {
        marker = rawResponse[4];
        final int bodyOffset = ((rawResponse[1] & 0xFF) << 1);
        // Everything after the header is the body, including any bytes past the declared body
        // length.
        final int bodyLength = rawResponse.length - bodyOffset;
        body = new byte[bodyLength];
        System.arraycopy(rawResponse, bodyOffset, body, 0, bodyLength);
        code = SUCCESS;
    }

    public Response(int code) {
        body = null;
        // -1 marks that no server marker exists; callers should check the code first.
        marker = -1;
        this.code = code;
    }
    
    public byte getMarker() {
        return marker;
    }
    
    public byte[] getBody() {
        return body;
    }
    
    public int getCode() {
        return code;
    }
    
    public static final int SUCCESS = 0;
    
    public static final int ERROR = 3;
    
    public static final int FAILED = 4;
    
    public static final int DISCONNECTED = 5;

}
