package cn.bralavia.stepearn.model.look;

/**
 * News channel; channelId is passed to getNewsListById.
 */
public class NewsTab {
    private String channelId;
    private String name;

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }
}
