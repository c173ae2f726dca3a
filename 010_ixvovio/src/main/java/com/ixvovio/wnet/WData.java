/*
 * Holds the outcome of one network exchange: either a reply split into a result byte and a payload
 * following a header whose length comes from byte 1, or only an error code with no payload.
 */
package com.ixvovio.wnet;

public class WData
{
   public
   static
   final int
      S_ABORT=-1,
      S_ERROR=0,
      S_DONE=1,
      S_BUSY=2,
      S_SENT=3;
   public
   static
   final int
      ERR_UNKNOWN=-1,
      ERR_NO_ERROR=0x0000,
      ERR_CONN_FAILED=0x0001,
      ERR_READ_FAILED=0x0002,
      ERR_HTTP_ERROR=0x0003,
      ERR_NO_DATA=0x0004,
      ERR_BAD_DATA=0x0005,
      ERR_TIMEOUT=0x0006;
   private int m_error;
   private byte m_result;
   private byte[] m_payload;

   public
   WData(byte[] data)
   {
      // Header length is byte 1 doubled. For example, data[1]=3 gives a 6-byte header, so a
      // 10-byte reply yields a 4-byte payload and result data[4]. Null data, four or fewer bytes,
      // a negative byte 1 or an oversized header all give ERR_BAD_DATA.
      int headerLength=(data==null||data.length<=4)?-1:data[1]<<1;
      if(headerLength<0||headerLength>data.length)
      {
         m_result=-1;
         m_payload=null;
         m_error=ERR_BAD_DATA;
         return;
      }
      m_result=data[4];
      int bodyLength=data.length-headerLength;
      m_payload=new byte[bodyLength];
      System.arraycopy(data,headerLength,m_payload,0,bodyLength);
      m_error=ERR_NO_ERROR;
   }

   public
   byte getResult() { return m_result; }

   public
   byte[] getPayload() { return m_payload; }

   public int getError() { return m_error; }

   public
   boolean cancel() { return true; }

   public
   int getState() { return WData.S_DONE; }

   public
   WData(int error)
   {
      m_result=-1;
      m_payload=null;
      m_error=error;
   }
}
