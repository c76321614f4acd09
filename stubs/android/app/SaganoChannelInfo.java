/*
 * Stand-in for the set-top box framework's channel record, which the box's system image holds and
 * this project cannot have: only the members that the settings app and the service stand-in call.
 */
package android.app;

public class SaganoChannelInfo {
    private int type;
    private int channelNo;
    private String channelName;
    private int remokonNo;
    private int visible;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getChannelNo() { return channelNo; }
    public void setChannelNo(int channelNo) { this.channelNo = channelNo; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public int getRemokonNo() { return remokonNo; }
    public void setRemokonNo(int remokonNo) { this.remokonNo = remokonNo; }
    public int getVisible() { return visible; }
    public void setVisible(int visible) { this.visible = visible; }
}
