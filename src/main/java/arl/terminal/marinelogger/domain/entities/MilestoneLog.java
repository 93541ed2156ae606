/*
 * Holds one milestone log row as read by MilestoneLogDBRepository and cannot change once built. A
 * log is a parent, a standalone log, or a child whose parentGroupLogId names its parent; the
 * repository's ordering puts each parent just before its children. The photo count is fixed when
 * the row is loaded. It does not follow later photo saves until the log is read again.
 */
package arl.terminal.marinelogger.domain.entities;

import org.joda.time.DateTime;

/**
 * A milestone logged during a port call. A parent log groups the logs whose parentGroupLogId is
 * its id.
 */
public class MilestoneLog {
    private final String id;
    private final String milestoneName;
    private final DateTime logTime;
    private final boolean isParent;
    /**
     * Null for a log that belongs to no group.
     */
    private final String parentGroupLogId;
    /**
     * Read from the planned_changed column as != 0.
     */
    private final boolean isPlannedChanged;
    private final String comment;
    /**
     * LoggedMilestoneDetailsPresentation uses this count to decide whether the row may expand.
     */
    private final int photoCount;

    public MilestoneLog(String id, String milestoneName, DateTime logTime, boolean isParent,
                        String parentGroupLogId, boolean isPlannedChanged, String comment, int photoCount) {
        this.id = id;
        this.milestoneName = milestoneName;
        this.logTime = logTime;
        this.isParent = isParent;
        this.parentGroupLogId = parentGroupLogId;
        this.isPlannedChanged = isPlannedChanged;
        this.comment = comment;
        this.photoCount = photoCount;
    }

    public String getId() {
        return id;
    }

    public String getMilestoneName() {
        return milestoneName;
    }

    public DateTime getLogTime() {
        return logTime;
    }

    public boolean getIsParent() {
        return isParent;
    }

    public String getParentGroupLogId() {
        return parentGroupLogId;
    }

    public boolean getIsPlannedChanged() {
        return isPlannedChanged;
    }

    public String getComment() {
        return comment;
    }

    /**
     * How many photos were kept for the log when it was loaded.
     */
    public int getPhotoCount() {
        return photoCount;
    }
}
