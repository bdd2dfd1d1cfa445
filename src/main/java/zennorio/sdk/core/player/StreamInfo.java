package zennorio.sdk.core.player;

public class StreamInfo {
    public int streamType;
    public String codec;
    public String profile;

    public StreamInfo() {
    }

    @Override
    public String toString() {
        // Format is type,codec,profile; null fields print as null, e.g. "1,h264,null".
        StringBuffer temp = new StringBuffer();
        temp.append(this.streamType);
        temp.append(",").append(this.codec);
        temp.append(",").append(this.profile);
        return temp.toString();
    }
}
