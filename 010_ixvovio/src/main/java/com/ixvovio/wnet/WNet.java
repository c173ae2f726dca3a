/*
 * Posts binary request packets to a server over MIDP HTTP and wraps each reply in a WData.
 * sendPacketSync builds a header from the identity fields fixed in the constructor and a sequence
 * number, and stamps an INet MAC into it. It then sends header, optional param and params, and
 * reads the reply by its declared length or by the lengths in the reply's own header. The sequence
 * counter is the only state that changes between calls.
 */
package com.ixvovio.wnet;

import com.ixvovio.util.INet;
import com.ixvovio.util.SUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public
class WNet extends Object
{
   private static final int HDR_SIZE=4;
   private static final int REQ_HDR_SIZE=10+HDR_SIZE;
   private static final int RSP_HDR_SIZE=2;
   private static final int PROT_VERSION=1;
   /**
    * Only the low 16 bits reach the wire, because it is written with writeShort.
    */
   private volatile int m_Sequence=SUtil.getRandom(0x7FFFFFFF);
   private byte m_vendorID;
   private byte m_carrierID;
   private byte m_localeID;
   private int m_gameID;
   private byte m_gameVer;
   private int m_deviceID;
   private String m_password;
   private String m_baseURL;
   private String m_xSorSubno;

   public
   WNet(int maxThreads,byte vendorID,byte carrierID,byte localeID,int gameID,byte gameVer,int deviceID,String password,String baseURL)
   {
      m_vendorID=vendorID;
      m_carrierID=carrierID;
      m_localeID=localeID;
      m_gameID=gameID;
      m_gameVer=gameVer;
      m_deviceID=deviceID;
      m_password=password;
      m_baseURL=baseURL;
   }

   public
   void shutdown() { }

   public
   void setXSorSubno(String subno) { m_xSorSubno=subno; }

   public
   void startNewSequence()
   {
      // 0x7FFFFF9B plus 100 is exactly 0x7FFFFFFF, so the jump never overflows; above that it
      // restarts at 1.
      if(m_Sequence>0x7FFFFF9B)
         m_Sequence=0x00000001;
      else
         m_Sequence+=100;
   }

   public
   WData sendPacketAsync(byte cmd,String uri,int connectTimeout,int readTimeout,byte[] param,byte[] params,Object data,byte type)
   {
      return null;
   }

   public
   WData sendPacketSync(byte ver,String uri,int connectTimeout,int readTimeout,byte[] param,byte[] params)
   {
      byte[] buf,rxBuf;
      rxBuf=null;
      m_Sequence++;
      if(m_Sequence==0x7FFFFFFF)
         m_Sequence=0x00000001;
      // the request header written below is 18 bytes long
      int headerBytes=REQ_HDR_SIZE+HDR_SIZE+(param==null?0:param.length);
      // params must not be null, since its length is read here outside any try; param may be null.
      ByteArrayOutputStream baos=new ByteArrayOutputStream(headerBytes+params.length);
      DataOutputStream dos=new DataOutputStream(baos);
      try{
      dos.writeByte(PROT_VERSION);
      // Header length, including param, counted in two-byte units; WData doubles this byte back
      // when parsing.
      dos.writeByte(headerBytes>>1);
      dos.writeShort(params.length);
      dos.writeByte(m_vendorID);
      dos.writeByte(m_carrierID);
      dos.writeByte(m_localeID);
      dos.writeByte(m_gameVer);
      dos.writeShort(m_gameID);
      dos.writeShort(m_deviceID);
      dos.writeShort(m_Sequence);
      // Zero short at offset REQ_HDR_SIZE (14), the position later handed to INet.putInNO with the
      // MAC.
      dos.writeShort(0);
      dos.writeByte(ver);
      dos.writeByte(0);
      }
      catch(Exception e) { }
      buf=baos.toByteArray();
      try{baos.close();}catch(Exception e){}
      // The MAC is calculated over the header while that slot is still zero, together with param
      // and params.
      INet.putInNO(INet.calculateMAC(INet.createMacPW(m_gameID,m_gameVer,m_vendorID,m_carrierID,m_deviceID,m_localeID,m_password),buf,param,params),2,buf,REQ_HDR_SIZE);
      HttpConnection con=null;
      OutputStream dout=null;
      InputStream din=null;
      try
      {
         con=(HttpConnection)Connector.open(INet.makeServerName(m_baseURL,uri,connectTimeout,readTimeout));
         con.setRequestMethod(HttpConnection.POST);
         con.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
         con.setRequestProperty("Content-Type","application/octet-stream");
         if(m_xSorSubno!=null)
            con.setRequestProperty("x-sor-subno",m_xSorSubno);
         dout=con.openOutputStream();
         dout.write(buf);
         if(param!=null)
            dout.write(param);
         dout.write(params);
         din=con.openInputStream();
         // Any status other than 200 becomes ERR_HTTP_ERROR, and no body is read.
         if(con.getResponseCode()!=HttpConnection.HTTP_OK) { return new WData(WData.ERR_HTTP_ERROR); }
         // Six bytes cover the reply's header-length byte and its two-byte body length at offset
         // 2.
         int required=6;
         int contentLen=(int)con.getLength();
         int received;
         if(contentLen>0)
         {
            rxBuf=new byte[contentLen];
            received=read(rxBuf,0,contentLen,din);
         }
         else
         {
            // no content length: read the header first to learn the total size
            rxBuf=new byte[required];
            received=read(rxBuf,0,required,din);
            contentLen=required;
            if(received==required)
            {
               // Total size is byte 1 doubled plus the short at offset 2. For example, 4 and 20
               // give 8+20=28, so 22 bytes remain after the first 6.
               int remaining=INet.getShort(rxBuf,2)+((rxBuf[1]<<1)-required);
               if(remaining>0)
               {
                  contentLen+=remaining;
                  buf=new byte[remaining+required];
                  System.arraycopy(rxBuf,0,buf,0,required);
                  int more=read(buf,required,remaining,din);
                  rxBuf=buf;
                  received+=more;
               }
            }
         }
         // A short read, including an early end of stream, discards the partial buffer.
         if(received<contentLen) { return new WData(WData.ERR_NO_DATA); }
      }
      catch(Exception e) { return new WData(WData.ERR_BAD_DATA); }
      finally {
         // Also runs on the early returns; close failures are ignored.
         try{
             if(din!=null)
         din.close();
         if(dout!=null)
         dout.close();
         if(con!=null)
         con.close();
         }catch(Exception ex){}
         }
      return new WData(rxBuf);
   }

   private static int read(byte[] buf,int off,int len,InputStream in) throws IOException
   {
      // Loops until len bytes arrive or the stream ends, and returns how many were read for the
      // caller to compare.
      int olen=len,n;
      while(len>0)
      {
         n=in.read(buf,off,len);
         if(n<0) break;
         off+=n;
         len-=n;
      }
      return olen-len;
   }
}
