/*
 * Wraps a native RTMP connection, referenced by a handle taken in the constructor, and adds
 * ordering checks before packets are written. Per-type bitmasks record which packet types have
 * sent a config frame (frameType 3) and a key frame (frameType 1). resetAndConnect clears both
 * masks, so each new connection must resend config before media. Native status codes -10000 and
 * -30000 from send or read, and any negative code other than -20000 from the readiness check,
 * become an IOException that sneakyThrow rethrows unchecked. Packet is a reusable carrier that
 * readPacket fills in place, and Chunk holds header bytes.
 */
package com.cylara.acsdk.rtmp;

import com.cylara.utils.LogFacade;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class RTMP {
   public static boolean debugLog;
   /**
    * Bit n is set once a key frame with packet type n has been written since the last connect; for
    * example, type 9 sets 1 << 9 = 512.
    */
   private int keyFrameMask;
   /**
    * Bit n is set once a config frame with packet type n has been written since the last connect.
    */
   private int configMask;
   private final long mNativeHandle;
   public final String url;

   public static native void nativeClassInit();

   private static native long nativeAlloc();

   private native void nativeFree();

   private native int nativeConnect(String url, int timeout, boolean fmsTransparent);

   private native void nativeClose();

   private native int nativeSendPacket(RTMP.Packet packet);

   private native int nativeReadPacket(RTMP.Packet packet);

   private native boolean nativeIsConnected();

   private native boolean nativeIsStreamConnected();

   private native int nativeIsReadable(int usec);

   public static native int nativeAvcType(ByteBuffer buffer);

   public static native String nativeAuthSign(String data);

   public native int nativeSendMetadata(ByteBuffer first, ByteBuffer second);

   public RTMP(String url) {
      this.url = url;
      this.mNativeHandle = nativeAlloc();
   }

   public void close() {
      this.nativeClose();
   }

   // close() keeps the handle, as a closed connection may be opened again; it is freed with this.
   @Override
   protected void finalize() throws Throwable {
      this.nativeFree();
      super.finalize();
   }

   /**
    * Delegates with fmsTransparent false, which also clears both masks.
    */
   public boolean connect(int timeout) {
      return this.resetAndConnect(timeout, false);
   }

   public boolean writePacket(RTMP.Packet packet) {
      try {
         byte type = packet.m_packetType;
         // A second config for the same type is dropped but still reported as success.
         if (packet.frameType == 3) {
            if (isBitSet(this.configMask, type)) {
               LogFacade.logWarn("RTMP", this.toString() + "already has config(" + type + ")");
               return true;
            }

            this.configMask = setBit(this.configMask, type);
         } else if (packet.frameType == 1) {
            // The bit is set before the checks below, so a key frame passes its own check.
            this.keyFrameMask = setBit(this.keyFrameMask, type);
         }

         if (type == 8) {
            if (!isBitSet(this.configMask, type)) {
               LogFacade.logWarn("RTMP", this.toString() + "config(" + type + ") not found");
               return false;
            }
         } else if (type == 9) {
            if (!isBitSet(this.configMask, type)) {
               LogFacade.logWarn("RTMP", this.toString() + "config(" + type + ") not found");
               return false;
            }

            // For type 9, frameType 0 is refused until a key frame of that type has been recorded,
            // while other frame types are not blocked. For example, config(3) then delta(0) fails,
            // but config, key(1), delta succeeds.
            if (!isBitSet(this.keyFrameMask, type) && packet.frameType == 0) {
               LogFacade.logWarn("RTMP", this.toString() + "keyFrame(" + packet.m_packetType + ") not found");
               return false;
            }
         }

         if (debugLog) {
            LogFacade.logInfo("RTMP", this.toString() + packet);
         }

         if (packet.frameType == 3) {
            LogFacade.logInfo("RTMP", this.toString() + "write cfgFrame=" + packet);
         } else if (packet.frameType == 1) {
            LogFacade.logInfo("RTMP", this.toString() + "write keyFrame=" + packet);
         }

         // Only 1 counts as success; any other status that is not a lost-connection code gives
         // false.
         int status = this.nativeSendPacket(packet);
         if (status != -10000 && status != -30000) {
            return status == 1;
         } else {
            throw new IOException(this.toString() + "Connection lost. " + status + "," + this.nativeIsConnected() + "," + this.nativeIsStreamConnected());
         }
      } catch (Throwable t) {
         // The IOException reaches callers unchecked, even though the method declares no throws.
         throw sneakyThrow(t);
      }
   }

   private static boolean isBitSet(int mask, int flag) {
      // Java masks the shift count to its low 5 bits, so types of 32 or more, or negative byte
      // values, alias lower bits.
      int data = 1 << flag;
      return (mask & data) == data;
   }

   private static int setBit(int mask, int flag) {
      int data = 1 << flag;
      return mask | data;
   }

   /**
    * Clearing the masks means the new session must resend config, and for type 9 a key frame,
    * before any media is accepted.
    */
   public boolean resetAndConnect(int timeout, boolean fmsTransparent) {
      this.keyFrameMask = 0;
      this.configMask = 0;
      return 1 == this.nativeConnect(this.url, timeout, fmsTransparent);
   }

   @Override
   public String toString() {
      return "[" + this.url + "]";
   }

   public boolean isReadable(int usec) {
      try {
         // -20000 means not readable, other negatives throw, 0 gives false and positive values
         // give true.
         int status = this.nativeIsReadable(usec);
         if (status == -20000) {
            return false;
         } else if (status < 0) {
            throw new IOException(this.toString() + "Connection lost. " + status + "," + this.nativeIsConnected() + "," + this.nativeIsStreamConnected());
         } else {
            return status > 0;
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public boolean isConnected() {
      return this.nativeIsConnected();
   }

   public RTMP.Packet readPacket(RTMP.Packet packet) {
      try {
         // Resetting first keeps fields from a previous read out of a failed or empty read.
         packet.reset();
         int status = this.nativeReadPacket(packet);
         if (status == -10000 || status == -30000) {
            throw new IOException(this.toString() + "Connection lost. " + status + "," + this.nativeIsConnected() + "," + this.nativeIsStreamConnected());
         } else {
            // Unlike isReadable, negative codes other than -10000 and -30000 give null here
            // instead of throwing.
            return status > 0 ? packet : null;
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static class Packet {
      /**
       * The field is declared null, so body handling in reset and copyFrom runs only when it is
       * non-null.
       */
      public final ByteBuffer m_body = (ByteBuffer)null;
      public int frameType;
      public byte m_headerType;
      public byte m_packetType;
      public byte m_hasAbsTimestamp;
      public int m_nChannel;
      public long m_nTimeStamp;
      public int m_nInfoField2;
      public int m_nBodySize;
      public int m_nBytesRead;
      public RTMP.Chunk m_chunk;

      public Packet() {
      }

      public Packet(int size) {
         // The boolean result of the allocation is ignored.
         this.nativeAlloc(size);
      }

      public native boolean nativeAlloc(int size);

      public native void nativeFree();

      public void reset() {
         this.m_headerType = 0;
         this.m_packetType = 0;
         this.m_hasAbsTimestamp = 0;
         this.m_nChannel = 0;
         this.m_nTimeStamp = 0L;
         this.m_nInfoField2 = 0;
         this.m_nBodySize = 0;
         this.m_nBytesRead = 0;
         if (this.m_body != null) {
            this.m_body.clear();
         }

      }

      /**
       * Copies the header fields, but not m_chunk, and the first m_nBodySize bytes of p's body.
       * With a size of 100, this body ends at position 0 with limit 100, and p's position and
       * limit are restored. If this body holds fewer bytes, put throws BufferOverflowException.
       */
      public RTMP.Packet copyFrom(RTMP.Packet p) {
         this.frameType = p.frameType;
         this.m_headerType = p.m_headerType;
         this.m_packetType = p.m_packetType;
         this.m_hasAbsTimestamp = p.m_hasAbsTimestamp;
         this.m_nChannel = p.m_nChannel;
         this.m_nTimeStamp = p.m_nTimeStamp;
         this.m_nInfoField2 = p.m_nInfoField2;
         this.m_nBodySize = p.m_nBodySize;
         this.m_nBytesRead = p.m_nBytesRead;
         if (this.m_body != null && p.m_body != null) {
            int oldPosition = p.m_body.position();
            int oldLimit = p.m_body.limit();
            this.m_body.clear();
            p.m_body.position(0).limit(p.m_nBodySize);
            this.m_body.put(p.m_body).flip();
            p.m_body.limit(oldLimit).position(oldPosition);
         }

         return this;
      }

      @Override
      public String toString() {
         // The output order is frameType, header type, packet type, timestamp, body size; for
         // example "1,0,9,40,512".
         return String.format("%d,%d,%d,%d,%d", this.frameType, this.m_headerType, this.m_packetType, this.m_nTimeStamp, this.m_nBodySize);
      }
   }

   public static class Chunk {
      public final byte[] c_header = new byte[18];
      public int c_headerSize;
      public int c_chunkSize;
      public ByteBuffer c_chunk;
   }
}
