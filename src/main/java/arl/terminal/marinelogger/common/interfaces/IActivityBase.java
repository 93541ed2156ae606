package arl.terminal.marinelogger.common.interfaces;

public interface IActivityBase {
    /**
     * Shows whether the current port call has changes that are not synced yet.
     */
    void invalidateSyncButtonState();
}
