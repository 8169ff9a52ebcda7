package cn.bralavia.stepearn.calendar;

/**
 * One event for CalendarProviderManager. Times are epoch millis; rRule is an RFC 5545 rule such as
 * "FREQ=DAILY;INTERVAL=1", or null for a single event.
 */
public class CalendarEvent {

    private final String title;
    private final String description;
    private final String eventLocation;
    private final long start;
    private final long end;
    /**
     * Minutes before the start at which the reminder fires.
     */
    private final int advanceTime;
    private final String rRule;

    public CalendarEvent(String title, String description, String eventLocation, long start, long end, int advanceTime, String rRule) {
        this.title = title;
        this.description = description;
        this.eventLocation = eventLocation;
        this.start = start;
        this.end = end;
        this.advanceTime = advanceTime;
        this.rRule = rRule;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getAdvanceTime() {
        return advanceTime;
    }

    public String getRRule() {
        return rRule;
    }
}
